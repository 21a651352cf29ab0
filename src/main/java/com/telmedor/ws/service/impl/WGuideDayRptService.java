/*
 * Reads and writes daily guide report rows, identified by the composite WGuidedayrptKey, by
 * forwarding each call to WGuidedayrptMapper. storeData also hands a table name, a field, a date
 * and a department id to the mapper and returns its HashMap result unchanged.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WGuidedayrptMapper;
import com.telmedor.ws.data.entity.WGuidedayrpt;
import com.telmedor.ws.data.entity.WGuidedayrptExample;
import com.telmedor.ws.data.entity.WGuidedayrptKey;
import com.telmedor.ws.service.IWGuideDayRptService;

import java.util.HashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("WGuideDayRptService")
public class WGuideDayRptService implements IWGuideDayRptService {
    /**
     * Spring injects this mapper, so the service must come from the container rather than from
     * new.
     */
    @Autowired
    WGuidedayrptMapper wGuidedayrptMapper;

    @Override
    public int countByExample(WGuidedayrptExample example) {
        return wGuidedayrptMapper.countByExample(example);
    }

    /**
     * The key-based methods take the whole composite key object rather than a single id and pass
     * it through untouched.
     */
    @Override
    public int deleteByPrimaryKey(WGuidedayrptKey key) {
        return wGuidedayrptMapper.deleteByPrimaryKey(key);
    }

    @Override
    public int insert(WGuidedayrpt record) {
        return wGuidedayrptMapper.insert(record);
    }

    @Override
    public int insertSelective(WGuidedayrpt record) {
        return wGuidedayrptMapper.insertSelective(record);
    }

    @Override
    public List<WGuidedayrpt> selectByExample(WGuidedayrptExample example) {
        return wGuidedayrptMapper.selectByExample(example);
    }

    @Override
    public WGuidedayrpt selectByPrimaryKey(WGuidedayrptKey key) {
        return wGuidedayrptMapper.selectByPrimaryKey(key);
    }

    @Override
    public int updateByPrimaryKeySelective(WGuidedayrpt record) {
        return wGuidedayrptMapper.updateByPrimaryKeySelective(record);
    }

    @Override
    public int updateByPrimaryKey(WGuidedayrpt record) {
        return wGuidedayrptMapper.updateByPrimaryKey(record);
    }

    /**
     * All four strings, including the table and field names, are forwarded without checks, so what
     * is read and which entries the returned map holds depend entirely on the mapper's statement.
     */
    @Override
    public HashMap<String, Object> storeData(String tablename, String field, String date, String departmentid) {
        return wGuidedayrptMapper.storeData(tablename,field,date,departmentid);
    }

}
