/*
 * Declares the MyBatis mapper for WVipgift rows, keyed by an Integer id, with example-based and
 * key-based access plus one paged listing returned as column maps.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WVipgift;
import com.telmedor.ws.data.entity.WVipgiftExample;
import com.telmedor.ws.util.PagingView;

import java.util.LinkedHashMap;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface WVipgiftMapper {
    int countByExample(WVipgiftExample example);

    int deleteByPrimaryKey(Integer id);

    int insert(WVipgift record);

    int insertSelective(WVipgift record);

    List<WVipgift> selectByExample(WVipgiftExample example);

    WVipgift selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(WVipgift record);

    int updateByPrimaryKey(WVipgift record);

    List<LinkedHashMap<String,Object>> myGifts(@Param("sql") String sql, @Param("page")PagingView pagingView);


}
