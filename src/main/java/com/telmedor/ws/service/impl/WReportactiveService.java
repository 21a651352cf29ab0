/*
 * Spring service for WReportactive records: pass-through CRUD plus goodsData, which gathers chart
 * series for the requested activity measures. goodsData checks nine string flags and, for each one
 * equal to "true", asks the mapper for the series of one fixed column over the d1 to d2 range.
 * Each series is stored under the flag's name in the returned HashMap, so the map holds only the
 * requested series.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WReportactiveMapper;
import com.telmedor.ws.data.entity.WReportactive;
import com.telmedor.ws.data.entity.WReportactiveExample;
import com.telmedor.ws.data.entity.WReportactiveKey;
import com.telmedor.ws.service.IWReportactiveService;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("WReportactiveService")
public class WReportactiveService implements IWReportactiveService {
    @Autowired
    WReportactiveMapper wReportactiveMapper;

    @Override
    public int countByExample(WReportactiveExample example) {
        return wReportactiveMapper.countByExample(example);
    }

    @Override
    public int deleteByPrimaryKey(WReportactiveKey key) {
        return wReportactiveMapper.deleteByPrimaryKey(key);
    }

    @Override
    public int insert(WReportactive record) {
        return wReportactiveMapper.insert(record);
    }

    @Override
    public int insertSelective(WReportactive record) {
        return wReportactiveMapper.insertSelective(record);
    }

    @Override
    public List<WReportactive> selectByExample(WReportactiveExample example) {
        return wReportactiveMapper.selectByExample(example);
    }

    @Override
    public WReportactive selectByPrimaryKey(WReportactiveKey key) {
        return wReportactiveMapper.selectByPrimaryKey(key);
    }

    @Override
    public int updateByPrimaryKeySelective(WReportactive record) {
        return wReportactiveMapper.updateByPrimaryKeySelective(record);
    }

    @Override
    public int updateByPrimaryKey(WReportactive record) {
        return wReportactiveMapper.updateByPrimaryKey(record);
    }

    /**
     * Flags are compared case-sensitively with equals, so only the exact text true selects a
     * series, e.g. pv="true" and buy="TRUE" give a map with only the pv key. A null flag throws
     * NullPointerException, and with no flag set the map is empty.
     */
    @Override
    public HashMap<String, List<LinkedHashMap<String, Object>>> goodsData(String pv, String uv, String zan, String share, String appointment, String collect, String consult, String cart, String buy, Date d1, Date d2) {

        HashMap<String, List<LinkedHashMap<String, Object>>> map = new HashMap<>();
        if (pv.equals("true")) {
            // Each call runs the same mapper query with a different column name as its first
            // argument. The column strings are fixed here, not derived from the flag names.
            map.put("pv", wReportactiveMapper.getCharts("PVUum", d1, d2));
        }
        if (uv.equals("true")) {
            map.put("uv", wReportactiveMapper.getCharts("UVUum", d1, d2));
        }
        if (zan.equals("true")) {
            map.put("zan", wReportactiveMapper.getCharts("DZNum", d1, d2));
        }
        if (share.equals("true")) {
            map.put("share", wReportactiveMapper.getCharts("FXNum", d1, d2));
        }
        if (appointment.equals("true")) {
            map.put("appointment", wReportactiveMapper.getCharts("YYNum", d1, d2));
        }
        if (collect.equals("true")) {
            map.put("collect", wReportactiveMapper.getCharts("SCNum", d1, d2));
        }
        if (consult.equals("true")) {
            map.put("consult", wReportactiveMapper.getCharts("ZXNum", d1, d2));
        }
        if (cart.equals("true")) {
            map.put("cart", wReportactiveMapper.getCharts("GWCNum", d1, d2));
        }
        if (buy.equals("true")) {
            map.put("buy", wReportactiveMapper.getCharts("GMNum", d1, d2));
        }
        return map;
    }
}
