/*
 * Declares the profit-share operations a service must supply. They cover row access by key object
 * or criteria object, plus list, total and export queries over one filter set. Each paged list
 * returns a keyed map, its total takes the same filters without paging, and its export returns
 * ordered row maps. One family filters by vipid, nickname, mobile, status, source and
 * departmentid, and the vip family drops source.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WProfitshar;
import com.telmedor.ws.data.entity.WProfitsharExample;
import com.telmedor.ws.data.entity.WProfitsharKey;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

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
     * Filters arrive as strings, and page and rows drive paging. The result is a keyed
     * map, so callers depend on the key names the implementation sets.
     */
    HashMap<String,Object> selectProfitshar(String vipid, String nickname, String mobile, String status, String source
    		, String departmentid, int page ,int rows);
    
    /**
     * Takes a page number but no page size.
     */
    HashMap<String,Object> myWalletIncome(String vipid, int pageno);
    
    /**
     * Takes the same six filters as selectProfitshar, in the same order, only without page and
     * rows.
     */
    HashMap<String,Object> selectProfitsharTotal(String vipid, String nickname, String mobile, String status, String source
    		, String departmentid);
    
    /**
     * Drops paging. Each LinkedHashMap row keeps its columns in insertion order.
     */
    List<LinkedHashMap<String,Object>> selectProfout(String vipid, String nickname, String mobile, String status
    		, String source, String departmentid);
	
    HashMap<String,Object> vipProfitshar(String vipid, String nickname, String mobile, String status, String departmentid
    		, int pageNum , int pageSize);
    
    /**
     * Unlike vipProfitshar, mobile comes last here, after departmentid. All five are Strings, so a
     * call in the other order still compiles.
     */
    HashMap<String,Object> vipProfitsharTotal(String vipid, String nickname, String status, String departmentid, String mobile);
    
    List<LinkedHashMap<String,Object>> vipProfout(String vipid, String nickname, String mobile, String status, String departmentid);
    
    /**
     * Status is capitalised, and conditions and condition are separate String arguments that
     * callers must keep apart.
     */
    HashMap<String,Object> profitsharsum (String Status,String conditions,int pageNum,int pageSize,String condition);
    
    List<LinkedHashMap<String, Object>> outputprofitsharsum (String Status, String conditions);
    
    List<LinkedHashMap<String, Object>> outputprofitsharsumdtl (String conditions);
    
    HashMap<String,Object> vipincome(String vipid,int pageNum,int pageSize);
    
    /**
     * pageNo arrives as a String here, unlike the int page arguments of the other paged methods.
     */
    HashMap<String,Object> guideMoney (String pageNo, String type, String employeeid, String vipid);
}
