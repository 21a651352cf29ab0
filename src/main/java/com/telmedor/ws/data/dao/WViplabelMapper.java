/*
 * Declares the MyBatis mapper for WViplabel rows, whose insert and select both use WViplabelKey,
 * so a row here is just its key. Several label queries by vipid return column maps.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WViplabelExample;
import com.telmedor.ws.data.entity.WViplabelKey;

import java.util.LinkedHashMap;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface WViplabelMapper {
    int countByExample(WViplabelExample example);

    int deleteByPrimaryKey(WViplabelKey key);

    int insert(WViplabelKey record);

    int insertSelective(WViplabelKey record);

    List<WViplabelKey> selectByExample(WViplabelExample example);

    List<LinkedHashMap<String,Object>> vipLabels(@Param("vipid") String vipid);

    List<LinkedHashMap<String,Object>> getvipLabel(@Param("vipid") String vipid);

    List<LinkedHashMap<String,Object>> getvipLabelsByID(List<String> vipIds);

    int delotherlabel();

    List<LinkedHashMap<String,Object>> updateVIPLabelTask(@Param("paramSQL") String paramSQL);
}
