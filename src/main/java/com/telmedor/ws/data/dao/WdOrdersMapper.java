/*
 * Declares the MyBatis mapper for WdOrders rows, keyed by a Long id. Three paged queries build
 * their SQL at call time through SqlProvider instead of a mapped statement, and one returns a
 * single summary map for a vipid.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WdOrders;
import com.telmedor.ws.data.entity.WdOrdersExample;
import com.telmedor.ws.provider.SqlProvider;
import com.telmedor.ws.util.PagingView;

import java.util.LinkedHashMap;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.SelectProvider;

public interface WdOrdersMapper {
    int countByExample(WdOrdersExample example);

    int deleteByPrimaryKey(Long id);

    int insert(WdOrders record);

    int insertSelective(WdOrders record);

    List<WdOrders> selectByExample(WdOrdersExample example);

    WdOrders selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(WdOrders record);

    int updateByPrimaryKey(WdOrders record);

    /**
     * MyBatis calls SqlProvider.vipBuy with the named arguments vipid and page on each call and
     * runs the SQL string it returns. Renaming the provider method breaks this binding, and
     * nothing checks it until runtime.
     */
    @SelectProvider(type = SqlProvider.class, method = "vipBuy")
    List<LinkedHashMap<String,Object>> vipBuy(@Param("vipid") String vipid, @Param("page") PagingView pagingView);

    @SelectProvider(type = SqlProvider.class, method = "newVipBuy")
    List<LinkedHashMap<String,Object>> newVipBuy(@Param("vipid") String vipid, @Param("page") PagingView pagingView);

    @SelectProvider(type = SqlProvider.class, method = "vipWardrobe")
    List<LinkedHashMap<String,Object>> vipWardrobe(@Param("vipid") String vipid,@Param("page") PagingView pagingView);

    /**
     * A single-row result; MyBatis returns null if the statement yields no row.
     */
    LinkedHashMap<String,Object> vipReturnSum(@Param("vipid") String vipid);
}
