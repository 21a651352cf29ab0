/*
 * Gives MyBatis access to WReportactive rows keyed by WReportactiveKey, plus a getCharts query.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WReportactive;
import com.telmedor.ws.data.entity.WReportactiveExample;
import com.telmedor.ws.data.entity.WReportactiveKey;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface WReportactiveMapper {
    int countByExample(WReportactiveExample example);

    int deleteByPrimaryKey(WReportactiveKey key);

    int insert(WReportactive record);

    int insertSelective(WReportactive record);

    List<WReportactive> selectByExample(WReportactiveExample example);

    WReportactive selectByPrimaryKey(WReportactiveKey key);

    int updateByPrimaryKeySelective(WReportactive record);

    int updateByPrimaryKey(WReportactive record);

    List<LinkedHashMap<String, Object>> getCharts(@Param("field") String field,@Param("d1")Date d1,@Param("d2")Date d2);
}
