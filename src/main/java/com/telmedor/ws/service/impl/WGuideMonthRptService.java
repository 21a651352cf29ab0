/*
 * Exposes monthly guide report rows, identified by the composite WGuidemonthrptKey, through a
 * Spring service that forwards every call unchanged to WGuidemonthrptMapper and returns its
 * result. Unlike the daily report service, it offers only the standard count, insert, select,
 * update and delete methods.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WGuidemonthrptMapper;
import com.telmedor.ws.data.entity.WGuidemonthrpt;
import com.telmedor.ws.data.entity.WGuidemonthrptExample;
import com.telmedor.ws.data.entity.WGuidemonthrptKey;
import com.telmedor.ws.service.IWGuideMonthRptService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("WGuideMonthRptService")
public class WGuideMonthRptService implements IWGuideMonthRptService {

    /**
     * Field injection supplies the mapper, so this service has to be obtained from the Spring
     * container.
     */
    @Autowired
    WGuidemonthrptMapper wGuidemonthrptMapper;

    @Override
    public int countByExample(WGuidemonthrptExample example) {
        return wGuidemonthrptMapper.countByExample(example);
    }

    /**
     * Deletion and lookup take the whole composite key object rather than a single id, and pass it
     * through unchanged.
     */
    @Override
    public int deleteByPrimaryKey(WGuidemonthrptKey key) {
        return wGuidemonthrptMapper.deleteByPrimaryKey(key);
    }

    @Override
    public int insert(WGuidemonthrpt record) {
        return wGuidemonthrptMapper.insert(record);
    }

    @Override
    public int insertSelective(WGuidemonthrpt record) {
        return wGuidemonthrptMapper.insertSelective(record);
    }

    @Override
    public List<WGuidemonthrpt> selectByExample(WGuidemonthrptExample example) {
        return wGuidemonthrptMapper.selectByExample(example);
    }

    @Override
    public WGuidemonthrpt selectByPrimaryKey(WGuidemonthrptKey key) {
        return wGuidemonthrptMapper.selectByPrimaryKey(key);
    }

    @Override
    public int updateByPrimaryKeySelective(WGuidemonthrpt record) {
        return wGuidemonthrptMapper.updateByPrimaryKeySelective(record);
    }

    @Override
    public int updateByPrimaryKey(WGuidemonthrpt record) {
        return wGuidemonthrptMapper.updateByPrimaryKey(record);
    }
}
