/*
 * Inserts, updates, deletes and reads WApply rows keyed by String applyid, plus criteria-object
 * count and select.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WApply;
import com.telmedor.ws.data.entity.WApplyExample;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public interface WApplyMapper {
    int countByExample(WApplyExample example);

    int deleteByPrimaryKey(String applyid);

    int insert(WApply record);

    int insertSelective(WApply record);

    List<WApply> selectByExample(WApplyExample example);

    WApply selectByPrimaryKey(String applyid);

    int updateByPrimaryKeySelective(WApply record);

    int updateByPrimaryKey(WApply record);

    /**
     * Filters arrive as a HashMap of named values, and rows return as LinkedHashMaps in selected
     * column order.
     */
    List<LinkedHashMap<String, Object>>  selectApplylist(HashMap<String, Object> params);
}
