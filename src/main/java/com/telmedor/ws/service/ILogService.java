/*
 * Declares record operations on WLogs, keyed by a Long logId or driven by a WLogsExample.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WLogs;
import com.telmedor.ws.data.entity.WLogsExample;

import java.util.LinkedHashMap;
import java.util.List;

public interface ILogService {
    int countByExample(WLogsExample example);

    int deleteByPrimaryKey(Long logId);

    int insert(WLogs record);

    int insertSelective(WLogs record);

    List<WLogs> selectByExample(WLogsExample example);

    WLogs selectByPrimaryKey(Long logId);

    int updateByPrimaryKeySelective(WLogs record);

    int updateByPrimaryKey(WLogs record);

    /**
     * Takes the String getnLogLevel and returns LinkedHashMap rows rather than WLogs entities.
     */
    List<LinkedHashMap<String, Object>> selectLogData(String getnLogLevel);
}
