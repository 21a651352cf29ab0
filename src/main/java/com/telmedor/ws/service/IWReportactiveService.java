/*
 * Declares active-report operations: row access by composite key or criteria, plus goodsData,
 * which returns grouped row lists over a date range.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WReportactive;
import com.telmedor.ws.data.entity.WReportactiveExample;
import com.telmedor.ws.data.entity.WReportactiveKey;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * goodsData takes nine String flags before its two Dates. All the flags share one type, so a
 * misplaced flag still compiles.
 */
public interface IWReportactiveService {
    int countByExample(WReportactiveExample example);

    int deleteByPrimaryKey(WReportactiveKey key);

    int insert(WReportactive record);

    int insertSelective(WReportactive record);

    List<WReportactive> selectByExample(WReportactiveExample example);

    WReportactive selectByPrimaryKey(WReportactiveKey key);

    int updateByPrimaryKeySelective(WReportactive record);

    int updateByPrimaryKey(WReportactive record);

    /**
     * The range arrives as Dates, and the chart flags are Strings here. The
     * result groups row lists under String keys.
     */
    HashMap<String,List<LinkedHashMap<String,Object>>> goodsData(String pv,String uv,String zan,String share
            , String appointment, String collect, String consult,String cart,String buy, Date beginDates,Date endDates);
}
