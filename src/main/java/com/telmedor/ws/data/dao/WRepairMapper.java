/*
 * Gives MyBatis access to WRepair rows keyed by a Long id, plus five list queries that each take a
 * HashMap of filters and return column-label maps.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WRepair;
import com.telmedor.ws.data.entity.WRepairExample;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public interface WRepairMapper {
    int countByExample(WRepairExample example);

    int deleteByPrimaryKey(Long id);

    int insert(WRepair record);

    int insertSelective(WRepair record);

    List<WRepair> selectByExample(WRepairExample example);

    WRepair selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(WRepair record);

    int updateByPrimaryKey(WRepair record);

    /**
     * Each map entry is visible to the statement under its key, so callers must use the key names
     * the statement reads, and absent keys are seen as null.
     */
    List<LinkedHashMap<String, Object>> repairlist(HashMap<String, Object> paramToMaps);

    List<LinkedHashMap<String, Object>> repairinfo(HashMap<String, Object> paramToMaps);

    List<LinkedHashMap<String, Object>> repairgoodsdtl(HashMap<String, Object> paramToMaps);

    List<LinkedHashMap<String, Object>> repairOut(HashMap<String, Object> paramToMaps);
    List<LinkedHashMap<String, Object>> repairdtlOut(HashMap<String, Object> paramToMaps);
}
