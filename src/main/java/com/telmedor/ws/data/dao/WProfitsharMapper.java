/*
 * Gives MyBatis-bound access to WProfitshar rows, keyed by a WProfitsharKey object, and to the
 * income reports built on them. Per-vipid money figures come back as Strings, null when nothing is
 * found, and their time argument is bound as receiveTime. Detail queries, total queries and
 * grouped sums read their filters from a HashMap by key, and myWalletIncome pages through a
 * PagingView bound as page. The guide commission query gets its SQL from SqlProvider.guideMoney,
 * which MyBatis calls at run time with the named arguments.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WProfitshar;
import com.telmedor.ws.data.entity.WProfitsharExample;
import com.telmedor.ws.data.entity.WProfitsharKey;
import com.telmedor.ws.provider.SqlProvider;
import com.telmedor.ws.util.PagingView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.SelectProvider;

public interface WProfitsharMapper {
	
    int countByExample(WProfitsharExample example);

    int deleteByPrimaryKey(WProfitsharKey key);

    int insert(WProfitshar record);

    int insertSelective(WProfitshar record);

    List<WProfitshar> selectByExample(WProfitsharExample example);

    WProfitshar selectByPrimaryKey(WProfitsharKey key);

    int updateByPrimaryKeySelective(WProfitshar record);

    int updateByPrimaryKey(WProfitshar record);
    //累计收入
    String totalIncome(@Param("vipid")String vipid);
    //待提现
    String stayWithdraw(@Param("vipid")String vipid,@Param("receiveTime")String receivetime);
    //可提现
    String usableWithdraw(@Param("vipid")String vipid,@Param("receiveTime")String receivetime);
    
    List<LinkedHashMap<String,Object>> selectProfitshar(HashMap<String,Object> params);
    
	/**
	 * There are two arguments, so both are named, and the statement reaches the paging fields
	 * through page.
	 */
	List<LinkedHashMap<String,Object>> myWalletIncome(@Param("vipid")String vipid,@Param("page")PagingView pagingview);
    
    /**
     * Returns one row as a map, or null if the statement finds none.
     */
    HashMap<String,Object> selectProfitsharTotal(HashMap<String, Object> params);
    
    List<LinkedHashMap<String,Object>> vipProfitshar(HashMap<String,Object> params);
    
    /**
     * Returns a single row as a map, or null when none is found.
     */
    HashMap<String,Object> vipProfitsharTotal(HashMap<String, Object> params);

    /**
     * Each Sum query below takes a filter map and returns one ordered column map per result row.
     */
    List<LinkedHashMap<String, Object>> OwnerDeptSum(HashMap<String, Object> params);

    List<LinkedHashMap<String, Object>> BusinessDeptSum(HashMap<String, Object> params);

    List<LinkedHashMap<String,Object>> EmployeeSum(HashMap<String, Object> params);

    List<LinkedHashMap<String,Object>> SendDeptSum(HashMap<String, Object> params);
    
    List<LinkedHashMap<String,Object>> GuideSum(HashMap<String, Object> params);

    List<LinkedHashMap<String,Object>> DistributerSum(HashMap<String, Object> params);

    List<LinkedHashMap<String,Object>> ParentDistributerSum(HashMap<String, Object> params);
    
    List<LinkedHashMap<String,Object>> RecommenderVIPSum(HashMap<String, Object> params);

    List<LinkedHashMap<String,Object>> DistribShopSum(HashMap<String, Object> params);

    // APP端累计收入
    String viptotalIncome(@Param("vipid")String vipid);

    //APP端待提现
    String vipstayWithdraw(@Param("vipid")String vipid,@Param("receiveTime")String receivetime);
    //APP端可提现
    String vipusableWithdraw(@Param("vipid")String vipid,@Param("receiveTime")String receivetime);

    /**
     * Rows come back as LinkedHashMaps, which keep column keys in insertion order.
     */
    List<LinkedHashMap<String, Object>> vipincome(HashMap<String, Object> param);

	//导购提成
    @SelectProvider(type = SqlProvider.class, method = "guideMoney")
	public List<HashMap<String,Object>> guideMoney(@Param("employeeid")String employeeId,
			@Param("vip")String vipId, @Param("last")String last,
			@Param("next")String next,@Param("page")PagingView pagingView);

}
