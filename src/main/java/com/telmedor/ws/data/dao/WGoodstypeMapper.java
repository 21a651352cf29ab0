/*
 * Maps WGoodstype rows through MyBatis, keyed by an Integer id. It adds one query that takes a
 * parameter map and returns ordered-map rows.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WGoodstype;
import com.telmedor.ws.data.entity.WGoodstypeExample;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public interface WGoodstypeMapper {
    int countByExample(WGoodstypeExample example);

    int deleteByPrimaryKey(Integer id);

    int insert(WGoodstype record);

    int insertSelective(WGoodstype record);

    List<WGoodstype> selectByExample(WGoodstypeExample example);

    WGoodstype selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(WGoodstype record);

    int updateByPrimaryKey(WGoodstype record);

    /**
     * The HashMap's keys become the parameter names the statement can reference, so callers must
     * use the names it expects.
     */
    List<LinkedHashMap<String,Object>> getgoodtype(HashMap<String,Object> hashMap);
}
