/*
 * Spring service that passes WReportorder CRUD calls, keyed by a report Date, straight to
 * WReportorderMapper and exposes two range queries, getData and getCharts, whose results are
 * returned exactly as the mapper builds them.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WReportorderMapper;
import com.telmedor.ws.data.entity.WReportorder;
import com.telmedor.ws.data.entity.WReportorderExample;
import com.telmedor.ws.service.IWReportOrderService;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("WReportOrderService")
public class WReportOrderService implements IWReportOrderService {
    @Autowired
    WReportorderMapper wReportorderMapper;

    @Override
    public int countByExample(WReportorderExample example) {
        return wReportorderMapper.countByExample(example);
    }

    /**
     * The primary key is a single Date, so at most one record exists per reportdate value.
     */
    @Override
    public int deleteByPrimaryKey(Date reportdate) {
        return wReportorderMapper.deleteByPrimaryKey(reportdate);
    }

    @Override
    public int insert(WReportorder record) {
        return wReportorderMapper.insert(record);
    }

    @Override
    public int insertSelective(WReportorder record) {
        return wReportorderMapper.insertSelective(record);
    }

    @Override
    public List<WReportorder> selectByExample(WReportorderExample example) {
        return wReportorderMapper.selectByExample(example);
    }

    @Override
    public WReportorder selectByPrimaryKey(Date reportdate) {
        return wReportorderMapper.selectByPrimaryKey(reportdate);
    }

    @Override
    public int updateByPrimaryKeySelective(WReportorder record) {
        return wReportorderMapper.updateByPrimaryKeySelective(record);
    }

    @Override
    public int updateByPrimaryKey(WReportorder record) {
        return wReportorderMapper.updateByPrimaryKey(record);
    }

    /**
     * Both range methods pass d1 and d2 through unchanged. getData returns a single map, while
     * getCharts returns a list of row maps whose LinkedHashMap keeps column order.
     */
    @Override
    public HashMap<String, Object> getData(Date d1, Date d2) {
        return wReportorderMapper.getData(d1, d2);
    }

    @Override
    public List<LinkedHashMap<String, Object>> getCharts(Date d1, Date d2) {
        return wReportorderMapper.getCharts(d1, d2);
    }


}
