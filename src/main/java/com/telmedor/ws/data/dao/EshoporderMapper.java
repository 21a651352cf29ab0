/*
 * MyBatis mapper for online shop orders keyed by an Integer id. Beyond the generated CRUD, it
 * offers per-vip lookups and list queries that take a HashMap of parameters, with the Out-suffixed
 * ones named for export. It also runs dashboard statistics over a d1 to d2 date range that return
 * counts, amounts and chart rows. List results are LinkedHashMaps, so each row keeps the column
 * order of its SQL. transaction and transactionOutput receive a caller-built SQL string as
 * paramSQL.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.Eshoporder;
import com.telmedor.ws.data.entity.EshoporderExample;
import com.telmedor.ws.util.PagingView;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface EshoporderMapper {
    int countByExample(EshoporderExample example);

    int deleteByPrimaryKey(Integer id);

    int insert(Eshoporder record);

    int insertSelective(Eshoporder record);

    List<Eshoporder> selectByExample(EshoporderExample example);

    Eshoporder selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(Eshoporder record);

    int updateByPrimaryKey(Eshoporder record);
    
    //查询订单各状态的数量
    Map<String,Object> selectOrderCount(String vipid);
    
    /**
     * The order id arrives as a String bound as orderid, although the primary-key methods above
     * use Integer.
     */
    List<LinkedHashMap<String, Object>> orderList(@Param("orderid") String orderid);
    
    // 店员线下订单列表
    List<LinkedHashMap<String, Object>> gorders(@Param("sql") String sql,
    		@Param("page") PagingView page);

	/**
	 * It looks orders up by one vip id, bound as vipid, and takes no paging argument.
	 */
	List<LinkedHashMap<String, Object>> uncommittedorder(@Param("vipid") String vipid);
	// 线上订单分布列表
	List<LinkedHashMap<String, Object>> eShopOrderlist(
			HashMap<String, Object> params);
	// 查询线上待农商定订单列表
	List<LinkedHashMap<String, Object>> SelecteShopOrder(
			HashMap<String, Object> params);
	// 查询导出线上待农商定订单列表
	List<LinkedHashMap<String, Object>> SelecteOrderOut(
			HashMap<String, Object> params);
	// 商品信息
	List<LinkedHashMap<String, Object>> eShopOrderdtl(
			HashMap<String, Object> params); 
	// 导出商品信息
	List<LinkedHashMap<String, Object>> eShopOrderdtlOut(
			HashMap<String, Object> params);
	
	/**
	 * The delivery queries all take a HashMap, so the parameter names are whatever keys the caller
	 * puts in it.
	 */
	List<LinkedHashMap<String, Object>> deliverylist(
			HashMap<String, Object> params);
	
	List<LinkedHashMap<String, Object>> SelecteDelivery(HashMap<String, Object> params);
	
	/**
	 * deliveryOut and deliverydtlOut follow the Out naming of the export queries SelecteOrderOut
	 * and eShopOrderdtlOut above.
	 */
	List<LinkedHashMap<String, Object>> deliveryOut(
			HashMap<String, Object> params);
	
	List<LinkedHashMap<String, Object>> deliverydtlOut(
			HashMap<String, Object> params);
	// 农商获利列表
	List<LinkedHashMap<String, Object>> profitsharlist(
			HashMap<String, Object> params);
	// 农商获利合计
	List<LinkedHashMap<String, Object>> profitsharsum(
			HashMap<String, Object> params);
	
	/**
	 * EshoporderdetailMapper declares a getorder with the same HashMap signature.
	 */
	List<LinkedHashMap<String, Object>> getorder(
			HashMap<String, Object> params);
    
	/**
	 * 下单用户数
	 */
    int order_pers(@Param("d1") Date starDate, @Param("d2") Date endDate);

    /**
     * 订单金额
     */
    double order_amt(@Param("d1") Date starDate, @Param("d2") Date endDate);
    
    /**
     * 付款用户数
     */
    int pay_pers(@Param("d1") Date starDate, @Param("d2") Date endDate);
    
    /**
     * 付款金额
     */
    double pay_amt(@Param("d1") Date starDate, @Param("d2") Date endDate);

    /**
     * 销量
     */
    int sellGoods(@Param("d1") Date starDate, @Param("d2") Date endDate);
    
    /**
     * 折线图-订单
     */
    List<LinkedHashMap<String, Object>> orders_chart(@Param("d1") Date starDate, @Param("d2") Date endDate);
    
    /**
     * 折线图-圆柱图
     */
    List<LinkedHashMap<String, Object>> pay_orders_chart(@Param("d1") Date starDate, @Param("d2") Date endDate);
    /**
     * This uses the same d1 and d2 Date pair as the other chart and total queries, bound by those
     * names.
     */
    List<LinkedHashMap<String, Object>> pay_amt_chart(@Param("d1") Date starDate, @Param("d2") Date endDate);
    
    /**
     * 流程图
     */
    List<LinkedHashMap<String, Object>> order_conversion_chart(@Param("d1") Date starDate, @Param("d2") Date endDate);
    /**
     * The store and pay conversion charts take the same d1 to d2 range as order_conversion_chart.
     */
    List<LinkedHashMap<String, Object>> store_conversion_chart(@Param("d1") Date starDate, @Param("d2") Date endDate);
    List<LinkedHashMap<String, Object>> pay_conversion_chart(@Param("d1") Date starDate, @Param("d2") Date endDate);

	/**店员给订单添加备注*/
	void updateMemoByKey(@Param("orderid") Integer orderid, @Param("sellmemo") String sellmemo);
	
	/**
	 * 根据会员id查询已返款农商获利
	 */
    Double SumAllotSales(@Param("vipid") String vipid);
    
    // 查询交易情况信息
	List<LinkedHashMap<String, Object>> transaction(
			@Param("paramSQL") String paramSQL,
			@Param("page") com.telmedor.ws.util.PagingView page);
    
    //查询交易情况信息导出
	List<LinkedHashMap<String, Object>> transactionOutput(
			@Param("paramSQL") String paramSQL);
}
