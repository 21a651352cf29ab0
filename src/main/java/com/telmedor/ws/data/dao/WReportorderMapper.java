/*
 * Gives MyBatis access to WReportorder rows, whose primary key is a Date, so each date value
 * identifies one row. getData and getCharts both read over a d1 to d2 range.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WReportorder;
import com.telmedor.ws.data.entity.WReportorderExample;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface WReportorderMapper {
    int countByExample(WReportorderExample example);

    int deleteByPrimaryKey(Date id);

    int insert(WReportorder record);

    int insertSelective(WReportorder record);

    List<WReportorder> selectByExample(WReportorderExample example);

    WReportorder selectByPrimaryKey(Date id);

    int updateByPrimaryKeySelective(WReportorder record);

    int updateByPrimaryKey(WReportorder record);

    /**
     * Returns one row as a map; MyBatis throws if the statement yields several rows and returns
     * null if it yields none.
     */
    HashMap<String, Object> getData(@Param("d1") Date d1, @Param("d2") Date d2);

    List<LinkedHashMap<String, Object>> getCharts(@Param("d1") Date d1,@Param("d2")Date d2);
}
