/*
 * Inserts, updates, deletes and reads Size rows keyed by String sizeid, plus count and select
 * driven by a SizeExample criteria object.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.Size;
import com.telmedor.ws.data.entity.SizeExample;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public interface SizeMapper {
    int countByExample(SizeExample example);

    int deleteByPrimaryKey(String sizeid);

    int insert(Size record);

    int insertSelective(Size record);

    List<Size> selectByExample(SizeExample example);

    Size selectByPrimaryKey(String sizeid);

    int updateByPrimaryKeySelective(Size record);

    int updateByPrimaryKey(Size record);

    /**
     * Takes a HashMap of named parameters and returns rows as LinkedHashMaps, so each row keeps
     * its columns in selected order.
     */
    List<LinkedHashMap<String,Object>> getsize(HashMap<String, Object> params);
}
