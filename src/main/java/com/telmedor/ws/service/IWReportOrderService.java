/*
 * Declares report-order operations whose rows are keyed by a single Date, plus a summary and a
 * chart series over a begin and end date.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WReportorder;
import com.telmedor.ws.data.entity.WReportorderExample;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public interface IWReportOrderService {
    int countByExample(WReportorderExample example);

    /**
     * The key is the Date alone, so one reportdate identifies one row.
     */
    int deleteByPrimaryKey(Date reportdate);

    int insert(WReportorder record);

    int insertSelective(WReportorder record);

    List<WReportorder> selectByExample(WReportorderExample example);

    WReportorder selectByPrimaryKey(Date reportdate);

    int updateByPrimaryKeySelective(WReportorder record);

    int updateByPrimaryKey(WReportorder record);

    HashMap<String, Object> getData(Date beginDate, Date endDate);

    List<LinkedHashMap<String, Object>> getCharts(Date beginDate,Date endDate);
}
