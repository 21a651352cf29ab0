/*
 * Spring service that forwards each CRUD call for WMold rows, keyed by an Integer moldid,
 * unchanged to WMoldMapper. Results and exceptions pass straight back to the caller.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WMoldMapper;
import com.telmedor.ws.data.entity.WMold;
import com.telmedor.ws.data.entity.WMoldExample;
import com.telmedor.ws.service.IWMoldService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registered under the bean name "IWMoldService", the same text as its interface name. Lookups by
 * that name must use this exact spelling.
 */
@Service("IWMoldService")
public class WMoldService implements IWMoldService {
    @Autowired
    WMoldMapper wMoldMapper;
    @Override
    public int countByExample(WMoldExample example) {
        return wMoldMapper.countByExample(example);
    }

    @Override
    public int deleteByPrimaryKey(Integer moldid) {
        return wMoldMapper.deleteByPrimaryKey(moldid);
    }

    @Override
    public int insert(WMold record) {
        return wMoldMapper.insert(record);
    }

    @Override
    public int insertSelective(WMold record) {
        return wMoldMapper.insertSelective(record);
    }

    @Override
    public List<WMold> selectByExample(WMoldExample example) {
        return wMoldMapper.selectByExample(example);
    }

    @Override
    public WMold selectByPrimaryKey(Integer moldid) {
        return wMoldMapper.selectByPrimaryKey(moldid);
    }

    @Override
    public int updateByPrimaryKeySelective(WMold record) {
        return wMoldMapper.updateByPrimaryKeySelective(record);
    }

    @Override
    public int updateByPrimaryKey(WMold record) {
        return wMoldMapper.updateByPrimaryKey(record);
    }
}
