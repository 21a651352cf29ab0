/*
 * Maps Possales rows to and from the database by String salesid, with count and select driven by a
 * PossalesExample criteria object. It also offers reporting queries that return rows as
 * LinkedHashMaps, so column order is kept. The paged queries get a PagingView bound by @Param, so
 * the SQL reaches it by name alongside either a SQL text fragment or a vipid.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.Possales;
import com.telmedor.ws.data.entity.PossalesExample;
import com.telmedor.ws.util.PagingView;

import java.util.LinkedHashMap;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface PossalesMapper {
    int countByExample(PossalesExample example);

    int deleteByPrimaryKey(String salesid);

    int insert(Possales record);

    int insertSelective(Possales record);

    List<Possales> selectByExample(PossalesExample example);

    Possales selectByPrimaryKey(String salesid);

    int updateByPrimaryKeySelective(Possales record);

    int updateByPrimaryKey(Possales record);

    List<LinkedHashMap<String,Object>> queryPOSSalesAndDeductSalesPointBySql(@Param("pv") PagingView view,@Param("textSQL") String textSQL);

    List<LinkedHashMap<String,Object>> queryPOSSalesAndVIPDepositLogBySql(@Param("pv") PagingView view,@Param("textSQL") String textSQL);

    List<LinkedHashMap<String,Object>> vipBuy(@Param("vipid") String vipid,@Param("page") PagingView view);

    LinkedHashMap<String,Object> vipBuySum(@Param("vipid") String vipid);

    /**
     * Deletes by eshoporderid rather than salesid; the int is the affected-row count MyBatis
     * reports.
     */
    int deleteByEshoporderID(@Param("eshoporderid") String eshoporderid);
}
