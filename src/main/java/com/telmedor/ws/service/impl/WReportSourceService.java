/*
 * Spring service for WReportsource records: pass-through CRUD plus loadingData, which builds a
 * sales report query for the current month, day or week. loadingData works out a text time range
 * from the system calendar and builds a WHERE clause filtered by department, date range and order
 * status, adding an employee filter in per-employee mode, then wraps it in a grouped sum query.
 * The SQL string and a 20-row PagingView go to the mapper, and the rows and the page are returned
 * together in a two-element list. Department and employee ids are embedded as quoted literals
 * after escapeSqlLiteral doubles their single quotes.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WReportsourceMapper;
import com.telmedor.ws.data.entity.WReportsource;
import com.telmedor.ws.data.entity.WReportsourceExample;
import com.telmedor.ws.data.entity.WReportsourceKey;
import com.telmedor.ws.service.IWReportSourceService;
import com.telmedor.ws.util.PagingView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("WReportSourceService")
public class WReportSourceService implements IWReportSourceService {
    @Autowired
    WReportsourceMapper wReportsourceMapper;

    @Override
    public int countByExample(WReportsourceExample example) {
        return wReportsourceMapper.countByExample(example);
    }

    @Override
    public int deleteByPrimaryKey(WReportsourceKey key) {
        return wReportsourceMapper.deleteByPrimaryKey(key);
    }

    @Override
    public int insert(WReportsource record) {
        return wReportsourceMapper.insert(record);
    }

    @Override
    public int insertSelective(WReportsource record) {
        return wReportsourceMapper.insertSelective(record);
    }

    @Override
    public List<WReportsource> selectByExample(WReportsourceExample example) {
        return wReportsourceMapper.selectByExample(example);
    }

    @Override
    public WReportsource selectByPrimaryKey(WReportsourceKey key) {
        return wReportsourceMapper.selectByPrimaryKey(key);
    }

    @Override
    public int updateByPrimaryKeySelective(WReportsource record) {
        return wReportsourceMapper.updateByPrimaryKeySelective(record);
    }

    @Override
    public int updateByPrimaryKey(WReportsource record) {
        return wReportsourceMapper.updateByPrimaryKey(record);
    }

    /**
     * The returned list holds the row list at index 0 and the PagingView at index 1. type, f and
     * pageNo must be non-null, and pageNo must parse as an integer.
     */
    @Override
    public List<Object> loadingData(String pageNo, String type, String employeeid, String vipid, String f, String departmentid) {
        String conditions = "";
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, hence the +1. Month and day are not zero-padded, so the
        // range strings can hold single-digit parts.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String last = "";
        String next = "";
        // month runs from the first of the current month to the end of today, and day covers today
        // only; any other type value selects the current week.
        if (type.equals("month")) {
            last = year + "-" + month + "-01 00:00:00 ";
            next = year + "-" + month + "-" + day + " 23:59:59 ";
        } else if (type.equals("day")) {
            last = year + "-" + month + "-" + day + " 00:00:00 ";
            next = year + "-" + month + "-" + day + " 23:59:59 ";
        } else {
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so stepping back weekDate-1
            // days lands on Sunday and adding 6 lands on Saturday; on a Wednesday (4) it steps
            // back 3 days, then forward 6.
            int weekDate = calendar.get(Calendar.DAY_OF_WEEK);
            calendar.add(Calendar.DAY_OF_YEAR, -(weekDate - 1));
            Date d1 = calendar.getTime();
            calendar.add(Calendar.DAY_OF_YEAR, 6);
            Date d2 = calendar.getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            last = sdf.format(d1) + " 00:00:00 ";
            next = sdf.format(d2) + "  23:59:59 ";
        }
        // With f equal to "per" the department is matched on the employee row and the employee
        // join is inner, so only lines with a matching employee count. Otherwise the order's
        // department is matched and the join is left. Only orders with status above 3 are
        // included.
        conditions = " where " + (f.equals("per") ? "d" : "e") + ".departmentid='" + escapeSqlLiteral(departmentid) + "' and " +
                "(e.Date between '" + last + "' and '" + next + "') and e.Status > 3";
        if (f.equals("per")) {
            conditions += " and a.EmployeeID='" + escapeSqlLiteral(employeeid) + "'";
        }
        // Per-line AllotSales, with null taken as 0, are summed per day, VIP, photo and
        // department, newest day first.
        String sql = "select sum(t.AllotSales) AllotSales,t.Date,t.VIP,t.PhotoUrl,t.Department " +
                " from (select CONVERT(varchar(10),e.Date,121) Date,ISNULL(a.AllotSales,0) AllotSales,e.VIPName as VIP,e.VipPhoto as PhotoUrl,e.Department " +
                "from WD_OrdersDtl a inner join WD_Orders e on a.OrderID=e.OrderID " + (f.equals("per") ? "" : "left ") + "join Employee d on a.EmployeeID=d.EmployeeID " + conditions + ")t " +
                "group by t.Date,t.VIP,t.PhotoUrl,t.Department order by t.Date desc";
        // 每页显示20条
        PagingView page = new PagingView(20, Integer.valueOf(pageNo));
        List<LinkedHashMap<String, Object>> datas = wReportsourceMapper.loadingData(sql, page);
        List<Object> list = new ArrayList<>();
        list.add(datas);
        list.add(page);
        return list;
    }

    /**
     * Doubling each single quote keeps the value inside its quoted literal, e.g. a'b becomes a''b;
     * null is returned as null and is then concatenated as the text null.
     */
    private static String escapeSqlLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
