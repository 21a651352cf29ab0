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
     * @param logTime
     * @param type
     * @param userId
     * @param user
     * @param vipId
     * @param vip
     * @param deptId
     * @param department
     * @param content
     */
    int insert(Date logTime, Byte type, Integer userId, String user, Integer vipId, String vip, Integer deptId, String department, String content);

    /**
     * The paged form takes primitive page and pagesize and returns a HashMap. The overload below
     * returns every row from beginTime as a list.
     */
    HashMap<String, Object> selectLogData(String beginTime, int page, int pagesize);

    List<LinkedHashMap<String, Object>> selectLogData(String beginTime);
}
