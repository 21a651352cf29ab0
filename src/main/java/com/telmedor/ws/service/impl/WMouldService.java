/*
 * Spring service that forwards each CRUD call for WMould rows unchanged to WMouldMapper. Its
 * primary key is a Short mouldid, so callers holding an int must narrow it first.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WMouldMapper;
import com.telmedor.ws.data.entity.WMould;
import com.telmedor.ws.data.entity.WMouldExample;
import com.telmedor.ws.service.IWMouldService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Bean name "wMouldService". Injection by type through IWMouldService works regardless of this
 * name.
 */
@Service("wMouldService")
public class WMouldService implements IWMouldService {
    @Autowired
    WMouldMapper mouldMapper;
    @Override
    public int countByExample(WMouldExample example) {
        return mouldMapper.countByExample(example);
    }

    @Override
    public int deleteByPrimaryKey(Short mouldid) {
        return mouldMapper.deleteByPrimaryKey(mouldid);
    }

    @Override
    public int insert(WMould record) {
        return mouldMapper.insert(record);
    }

    @Override
    public int insertSelective(WMould record) {
        return mouldMapper.insertSelective(record);
    }

    @Override
    public List<WMould> selectByExample(WMouldExample example) {
        return mouldMapper.selectByExample(example);
    }

    @Override
    public WMould selectByPrimaryKey(Short mouldid) {
        return mouldMapper.selectByPrimaryKey(mouldid);
    }

    @Override
    public int updateByPrimaryKeySelective(WMould record) {
        return mouldMapper.updateByPrimaryKeySelective(record);
    }

    @Override
    public int updateByPrimaryKey(WMould record) {
        return mouldMapper.updateByPrimaryKey(record);
    }
}
