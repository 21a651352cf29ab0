/*
 * Declares the MyBatis mapper for WVipsummary rows, keyed by an Integer id. Besides generated
 * CRUD, it has a map-driven single-row lookup and a listing returned as ordered column maps.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WVipsummary;
import com.telmedor.ws.data.entity.WVipsummaryExample;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * No comment needed beyond the file overview.
 */
public interface WVipsummaryMapper {
    int countByExample(WVipsummaryExample example);

    int deleteByPrimaryKey(Integer id);

    int insert(WVipsummary record);

    int insertSelective(WVipsummary record);

    List<WVipsummary> selectByExample(WVipsummaryExample example);

    WVipsummary selectByPrimaryKey(Integer id);

    /**
     * The statement reads its criteria from the map's keys. It returns null when no row matches
     * and throws if several match.
     */
    WVipsummary selectByCurrentDateKey(Map<String,Object> paramMap);

    List<LinkedHashMap<String,Object>> selectWVipsummaryList(Map<String,Object> map);

    int updateByPrimaryKeySelective(WVipsummary record);

    int updateByPrimaryKey(WVipsummary record);
}
