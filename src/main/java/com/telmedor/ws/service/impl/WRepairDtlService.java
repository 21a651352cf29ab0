/*
 * Spring service that forwards each WRepairdtl call unchanged to WRepairdtlMapper, adding only
 * getRepairDtl, which returns the detail rows for one repair id as ordered column maps.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WRepairdtlMapper;
import com.telmedor.ws.data.entity.WRepairdtl;
import com.telmedor.ws.data.entity.WRepairdtlExample;
import com.telmedor.ws.data.entity.WRepairdtlKey;
import com.telmedor.ws.service.IWRepairDtlService;

import java.util.LinkedHashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("WRepairDtlService")
public class WRepairDtlService implements IWRepairDtlService {
    @Autowired
    WRepairdtlMapper wRepairdtlMapper;

    @Override
    public int countByExample(WRepairdtlExample example) {
        return wRepairdtlMapper.countByExample(example);
    }

    @Override
    public int deleteByPrimaryKey(WRepairdtlKey key) {
        return wRepairdtlMapper.deleteByPrimaryKey(key);
    }

    @Override
    public int insert(WRepairdtl record) {
        return wRepairdtlMapper.insert(record);
    }

    @Override
    public int insertSelective(WRepairdtl record) {
        return wRepairdtlMapper.insertSelective(record);
    }

    @Override
    public List<WRepairdtl> selectByExample(WRepairdtlExample example) {
        return wRepairdtlMapper.selectByExample(example);
    }

    @Override
    public WRepairdtl selectByPrimaryKey(WRepairdtlKey key) {
        return wRepairdtlMapper.selectByPrimaryKey(key);
    }

    @Override
    public int updateByPrimaryKeySelective(WRepairdtl record) {
        return wRepairdtlMapper.updateByPrimaryKeySelective(record);
    }

    @Override
    public int updateByPrimaryKey(WRepairdtl record) {
        return wRepairdtlMapper.updateByPrimaryKey(record);
    }

    @Override
    public List<LinkedHashMap<String, Object>> getRepairDtl(String repairid) {
        return wRepairdtlMapper.getRepairDtl(repairid);
    }
}
