/*
 * Passes department monthly-aim operations straight to the mapper, with no added logic or caching.
 * Key-based reads and deletes take the composite WDeptmonthaimKey, while inserts and updates take
 * the full record. Counts and lists are filtered by an example object built by the caller.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WDeptmonthaimMapper;
import com.telmedor.ws.data.entity.WDeptmonthaim;
import com.telmedor.ws.data.entity.WDeptmonthaimExample;
import com.telmedor.ws.data.entity.WDeptmonthaimKey;
import com.telmedor.ws.service.IWDeptmonthaimService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registered without an explicit name, so Spring names the bean wDeptmonthaimService, unlike the
 * quoted names on the sibling services.
 */
@Service
public class WDeptmonthaimService implements IWDeptmonthaimService {

    @Autowired
    WDeptmonthaimMapper wDeptmonthaimMapper;
    @Override
    public int countByExample(WDeptmonthaimExample example) {
        return wDeptmonthaimMapper.countByExample(example);
    }

    @Override
    public int deleteByPrimaryKey(WDeptmonthaimKey key) {
        return wDeptmonthaimMapper.deleteByPrimaryKey(key);
    }

    @Override
    public int insert(WDeptmonthaim record) {
        return wDeptmonthaimMapper.insert(record);
    }

    @Override
    public int insertSelective(WDeptmonthaim record) {
        return wDeptmonthaimMapper.insertSelective(record);
    }

    @Override
    public List<WDeptmonthaim> selectByExample(WDeptmonthaimExample example) {
        return wDeptmonthaimMapper.selectByExample(example);
    }

    @Override
    public WDeptmonthaim selectByPrimaryKey(WDeptmonthaimKey key) {
        return wDeptmonthaimMapper.selectByPrimaryKey(key);
    }

    @Override
    public int updateByPrimaryKeySelective(WDeptmonthaim record) {
        return wDeptmonthaimMapper.updateByPrimaryKeySelective(record);
    }

    @Override
    public int updateByPrimaryKey(WDeptmonthaim record) {
        return wDeptmonthaimMapper.updateByPrimaryKey(record);
    }
}
