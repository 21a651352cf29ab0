/*
 * Maps goods-to-web-type links through MyBatis, stored as the key type alone. It adds a grouping
 * query whose input is a single string.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WGoodswebtypeExample;
import com.telmedor.ws.data.entity.WGoodswebtypeKey;

import java.util.LinkedHashMap;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface WGoodswebtypeMapper {
    int countByExample(WGoodswebtypeExample example);

    int deleteByPrimaryKey(WGoodswebtypeKey key);

    int insert(WGoodswebtypeKey record);

    int insertSelective(WGoodswebtypeKey record);

    List<WGoodswebtypeKey> selectByExample(WGoodswebtypeExample example);

    /**
     * The string is bound under the name sql. Each result row is returned as an ordered map, and
     * no match gives an empty list.
     */
    List<LinkedHashMap<String,Object>> getGroups(@Param("sql")String sql);


}
