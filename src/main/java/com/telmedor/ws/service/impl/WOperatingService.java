/*
 * Spring service that forwards each CRUD call for WOperating rows, keyed by an Integer
 * operatingid, unchanged to WOperatingMapper. The one addition is selectByExmp, which runs a
 * separate mapper query with the same example type.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WOperatingMapper;
import com.telmedor.ws.data.entity.WOperating;
import com.telmedor.ws.data.entity.WOperatingExample;
import com.telmedor.ws.service.IWOperatingService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("operatingService")
public class WOperatingService implements IWOperatingService {
    /**
     * Injected by type. Every method returns the mapper's result as is.
     */
    @Autowired
    WOperatingMapper operatingMapper;
    @Override
    public int countByExample(WOperatingExample example) {
        return operatingMapper.countByExample(example);
    }

    @Override
    public int deleteByPrimaryKey(Integer operatingid) {
        return operatingMapper.deleteByPrimaryKey(operatingid);
    }

    @Override
    public int insert(WOperating record) {
        return operatingMapper.insert(record);
    }

    @Override
    public int insertSelective(WOperating record) {
        return operatingMapper.insertSelective(record);
    }

    @Override
    public List<WOperating> selectByExample(WOperatingExample example) {
        return operatingMapper.selectByExample(example);
    }

    @Override
    public WOperating selectByPrimaryKey(Integer operatingid) {
        return operatingMapper.selectByPrimaryKey(operatingid);
    }

    @Override
    public int updateByPrimaryKeySelective(WOperating record) {
        return operatingMapper.updateByPrimaryKeySelective(record);
    }

    @Override
    public int updateByPrimaryKey(WOperating record) {
        return operatingMapper.updateByPrimaryKey(record);
    }

    /**
     * Runs the mapper's selectByExmp statement rather than selectByExample. Both accept a
     * WOperatingExample, but the rows returned depend on each statement's own SQL.
     */
    @Override
    public List<WOperating> selectByExmp(WOperatingExample example) {
        return operatingMapper.selectByExmp(example);
    }

}
