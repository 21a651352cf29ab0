/*
 * Declares the TpAreas service: CRUD by a Long id, TpAreasExample-filtered reads and counts, and a
 * lookup of rows by parent id.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.TpAreas;
import com.telmedor.ws.data.entity.TpAreasExample;

import java.util.LinkedHashMap;
import java.util.List;

public interface ITpAreasService {
    int countByExample(TpAreasExample example);

    int deleteByPrimaryKey(Long id);

    int insert(TpAreas record);

    int insertSelective(TpAreas record);

    List<TpAreas> selectByExample(TpAreasExample example);

    TpAreas selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(TpAreas record);

    int updateByPrimaryKey(TpAreas record);

    /**
     * The parent id arrives as a String even though the primary key is a Long.
     */
    List<LinkedHashMap<String, Object>> getProvinces(String parentId);
}
