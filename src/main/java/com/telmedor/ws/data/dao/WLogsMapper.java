/*
 * Gives MyBatis-bound access to WLogs rows keyed by a Long id. It adds a map-driven log query
 * whose rows come back as ordered column maps.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WLogs;
import com.telmedor.ws.data.entity.WLogsExample;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public interface WLogsMapper {
    int countByExample(WLogsExample example);

    int deleteByPrimaryKey(Long id);

    int insert(WLogs record);

    int insertSelective(WLogs record);

    List<WLogs> selectByExample(WLogsExample example);

    WLogs selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(WLogs record);

    int updateByPrimaryKey(WLogs record);

    /**
     * The statement reads its filter values from the map by key; a missing entry reaches it as
     * null.
     */
    List<LinkedHashMap<String, Object>> selectLogData(HashMap<String, Object> param);
}
