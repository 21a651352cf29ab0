/*
 * Inserts, updates, deletes and reads WAutorunset rows keyed by Integer id, plus criteria-object
 * count and select.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WAutorunset;
import com.telmedor.ws.data.entity.WAutorunsetExample;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public interface WAutorunsetMapper {
    int countByExample(WAutorunsetExample example);

    int deleteByPrimaryKey(Integer id);

    int insert(WAutorunset record);

    int insertSelective(WAutorunset record);

    List<WAutorunset> selectByExample(WAutorunsetExample example);

    WAutorunset selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(WAutorunset record);

    int updateByPrimaryKey(WAutorunset record);

    /**
     * Takes its filters as a HashMap whose keys the SQL reads by name, and returns LinkedHashMap
     * rows.
     */
    List<LinkedHashMap<String,Object>> autorunsetList(HashMap<String,Object> params);
}
