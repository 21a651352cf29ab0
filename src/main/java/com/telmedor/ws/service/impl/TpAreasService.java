/*
 * Forwards create, read, update and delete calls for TpAreas rows, keyed by a Long ID, to
 * TpAreasMapper, and returns the mapper's results unchanged.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.TpAreasMapper;
import com.telmedor.ws.data.entity.TpAreas;
import com.telmedor.ws.data.entity.TpAreasExample;
import com.telmedor.ws.service.ITpAreasService;

import java.util.LinkedHashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 地址 接口实现类
 **/
@Service("ITpAreasService")
public class TpAreasService implements ITpAreasService {
    @Autowired
    TpAreasMapper tpAreasMapper;
    @Override
    public int countByExample(TpAreasExample example) {
        return tpAreasMapper.countByExample(example);
    }

    /**
     * The count returned by the mapper is passed through; this class makes no existence check
     * before a delete or update.
     */
    @Override
    public int deleteByPrimaryKey(Long id) {
        return tpAreasMapper.deleteByPrimaryKey(id);
    }

    @Override
    public int insert(TpAreas record) {
        return tpAreasMapper.insert(record);
    }

    @Override
    public int insertSelective(TpAreas record) {
        return tpAreasMapper.insertSelective(record);
    }

    @Override
    public List<TpAreas> selectByExample(TpAreasExample example) {
        return tpAreasMapper.selectByExample(example);
    }

    @Override
    public TpAreas selectByPrimaryKey(Long id) {
        return tpAreasMapper.selectByPrimaryKey(id);
    }

    @Override
    public int updateByPrimaryKeySelective(TpAreas record) {
        return tpAreasMapper.updateByPrimaryKeySelective(record);
    }

    @Override
    public int updateByPrimaryKey(TpAreas record) {
        return tpAreasMapper.updateByPrimaryKey(record);
    }

    /**
     * Hands parentid to the mapper's getProvinces query unchanged, with no null or empty check,
     * and returns its rows as ordered column maps.
     */
    @Override
    public List<LinkedHashMap<String, Object>> getProvinces(String parentid) {
        return tpAreasMapper.getProvinces(parentid);
    }
}
