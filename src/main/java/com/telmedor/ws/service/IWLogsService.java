package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WLogs;
import com.telmedor.ws.data.entity.WLogsExample;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * insert is overloaded: one form takes a WLogs record, the other takes nine separate fields whose
 * boxed ids may be null.
 */
public interface IWLogsService {
    int countByExample(WLogsExample example);

    int deleteByPrimaryKey(Long logId);

    int insert(WLogs record);

    int insertSelective(WLogs record);

    List<WLogs> selectByExample(WLogsExample example);

    WLogs selectByPrimaryKey(Long logId);

    int updateByPrimaryKeySelective(WLogs record);

    int updateByPrimaryKey(WLogs record);

    /**
     * 插入日志数据
     * @param LogDate
     * @param type
     * @param userId
     * @param user
     * @param PoperatingID
     * @param Poperating
     * @param OperatingID
     * @param Operating
     * @param content
     */
    int insert(Date LogDate, Byte type, Integer userId, String user, Integer PoperatingID, String Poperating, Integer OperatingID, String Operating, String content);

    /**
     * The paged form takes primitive page and pagesize and returns a HashMap. The overload below
     * returns every row matching the conditions as a list.
     */
    HashMap<String, Object> selectLogData(String conditions, int page, int pagesize);

    List<LinkedHashMap<String, Object>> selectLogData(String conditions);
}
