/*
 * Spring service that forwards each CRUD call for WMoldfloat rows, keyed by an Integer moldid,
 * unchanged to WMoldfloatMapper. There is no caching, no transaction and no checking of its own.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WMoldfloatMapper;
import com.telmedor.ws.data.entity.WMoldfloat;
import com.telmedor.ws.data.entity.WMoldfloatExample;
import com.telmedor.ws.service.IWMoldFloatService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("moldFloatService")
public class WMoldFloatService implements IWMoldFloatService{
    /**
     * Injected by type. Return values are whatever the mapper gives: row counts for writes and
     * entities or lists for reads.
     */
    @Autowired
    WMoldfloatMapper moldfloatMapper;
    @Override
    public int countByExample(WMoldfloatExample example) {
        return moldfloatMapper.countByExample(example);
    }

    @Override
    public int deleteByPrimaryKey(Integer moldid) {
        return moldfloatMapper.deleteByPrimaryKey(moldid);
    }

    /**
     * insert sends every field, including nulls. insertSelective sends only non-null fields, so
     * column defaults apply to the rest.
     */
    @Override
    public int insert(WMoldfloat record) {
        return moldfloatMapper.insert(record);
    }

    @Override
    public int insertSelective(WMoldfloat record) {
        return moldfloatMapper.insertSelective(record);
    }

    @Override
    public List<WMoldfloat> selectByExample(WMoldfloatExample example) {
        return moldfloatMapper.selectByExample(example);
    }

    @Override
    public WMoldfloat selectByPrimaryKey(Integer moldid) {
        return moldfloatMapper.selectByPrimaryKey(moldid);
    }

    @Override
    public int updateByPrimaryKeySelective(WMoldfloat record) {
        return moldfloatMapper.updateByPrimaryKeySelective(record);
    }

    @Override
    public int updateByPrimaryKey(WMoldfloat record) {
        return moldfloatMapper.updateByPrimaryKey(record);
    }
}
