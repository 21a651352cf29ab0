package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WProfitshar;
import com.telmedor.ws.data.entity.WProfitsharExample;
import com.telmedor.ws.data.entity.WProfitsharKey;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Service over WProfitshar rows, addressed by the composite WProfitsharKey. The Example type
 * carries the criteria for count and select.
 */
public interface IWProfitsharService {
    int countByExample(WProfitsharExample example);

    int deleteByPrimaryKey(WProfitsharKey key);

    int insert(WProfitshar record);

    int insertSelective(WProfitshar record);

    List<WProfitshar> selectByExample(WProfitsharExample example);

    WProfitshar selectByPrimaryKey(WProfitsharKey key);

    int updateByPrimaryKeySelective(WProfitshar record);

    int updateByPrimaryKey(WProfitshar record);
    
    /**
     * Dates and filters arrive as strings, and page and rows drive paging. The result is a keyed
     * map, so callers depend on the key names the implementation sets.
     */
    HashMap<String,Object> selectProfitshar(String beginDate, String endDate, String shopId, String type, String name
    		, String profit, int page ,int rows);
    
    HashMap<String,Object> myWalletIncome(String userId, int type);
    
    /**
     * Same filters as selectProfitshar but without paging, so totals cover the whole filtered set.
     */
    HashMap<String,Object> selectProfitsharTotal(String beginDate, String endDate, String shopId, String type, String name
    		, String profit);
    
    /**
     * Drops type and paging. Each LinkedHashMap row keeps its columns in insertion order.
     */
    List<LinkedHashMap<String,Object>> selectProfout(String beginDate, String endDate, String shopId, String name
    		, String profit);
	
    HashMap<String,Object> vipProfitshar(String beginDate, String endDate, String shopId, String type, String name
    		, int pageNum , int pageSize);
    
    HashMap<String,Object> vipProfitsharTotal(String beginDate, String endDate, String shopId, String type, String name);
    
    List<LinkedHashMap<String,Object>> vipProfout(String beginDate, String endDate, String shopId, String type);
    
    /**
     * Paging here uses pageNum and pageSize, not page and rows as in selectProfitshar.
     */
    HashMap<String,Object> profitsharsum (String beginDate,String endDate,int pageNum,int pageSize,String guidid);
    
    List<LinkedHashMap<String, Object>> outputprofitsharsum (String beginDate, String endDate);
    
    List<LinkedHashMap<String, Object>> outputprofitsharsumdtl (String guideId);
    
    HashMap<String,Object> vipincome(String userId,int pageNum,int pageSize);
    
    HashMap<String,Object> guideMoney (String name, String profit, String beginDate, String endDate);
}
