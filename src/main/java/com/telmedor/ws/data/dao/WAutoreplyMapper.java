/*
 * Inserts, updates, deletes and reads WAutoreply rows keyed by Integer id, plus criteria-object
 * count and select.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WAutoreply;
import com.telmedor.ws.data.entity.WAutoreplyExample;

import java.util.LinkedHashMap;
import java.util.List;

public interface WAutoreplyMapper {
    int countByExample(WAutoreplyExample example);

    int deleteByPrimaryKey(Integer id);

    int insert(WAutoreply record);

    int insertSelective(WAutoreply record);

    List<WAutoreply> selectByExample(WAutoreplyExample example);

    WAutoreply selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(WAutoreply record);

    int updateByPrimaryKey(WAutoreply record);

    /**
     * Takes no argument, so whatever filtering applies is fixed in its SQL; rows return as
     * LinkedHashMaps.
     */
    List<LinkedHashMap<String,Object>> kewordslist();
}
