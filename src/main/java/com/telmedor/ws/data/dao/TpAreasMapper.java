/*
 * Inserts, updates, deletes and reads TpAreas rows keyed by Long id, plus count and select driven
 * by a TpAreasExample criteria object.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.TpAreas;
import com.telmedor.ws.data.entity.TpAreasExample;

import java.util.LinkedHashMap;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface TpAreasMapper {
    int countByExample(TpAreasExample example);

    int deleteByPrimaryKey(Long id);

    int insert(TpAreas record);

    int insertSelective(TpAreas record);

    List<TpAreas> selectByExample(TpAreasExample example);

    TpAreas selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(TpAreas record);

    int updateByPrimaryKey(TpAreas record);

    List<LinkedHashMap<String,Object>> getProvinces(@Param("parentid") String parentid);
}
