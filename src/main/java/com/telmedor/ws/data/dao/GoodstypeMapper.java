/*
 * MyBatis mapper for goods types keyed by a string id. It pairs the generated CRUD with two list
 * queries that return ordered column maps.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.Goodstype;
import com.telmedor.ws.data.entity.GoodstypeExample;

import java.util.LinkedHashMap;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface GoodstypeMapper {
    int countByExample(GoodstypeExample example);

    int deleteByPrimaryKey(String id);

    int insert(Goodstype record);

    int insertSelective(Goodstype record);

    List<Goodstype> selectByExample(GoodstypeExample example);

    Goodstype selectByPrimaryKey(String id);

    int updateByPrimaryKeySelective(Goodstype record);

    int updateByPrimaryKey(Goodstype record);
    
	// 商品类型列表
    List<LinkedHashMap<String, Object>> getgoodstype(@Param("paramSQL") String paramSQL);
    
    /**
     * It takes no filter, unlike getgoodstype, which receives a caller-built SQL string as
     * paramSQL.
     */
    List<LinkedHashMap<String, Object>> selectgoodstype();
}
