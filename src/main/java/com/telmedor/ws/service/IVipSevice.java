/*
 * Declares the Vip service, the widest contract among these services. It covers CRUD and Example
 * queries by a String vipid, paged and export listings, and searches by type, label, area and
 * purchase filters. It also covers batch gift and label actions, point and amount exchange,
 * sign-in rewards, and employee sales lists. Several methods take the servlet request. Listing
 * methods return LinkedHashMap rows or HashMap pages built by the implementation.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.VipExample;
import com.telmedor.ws.data.entity.WSignin;
import com.telmedor.ws.data.entity.WUser;
import com.telmedor.ws.util.PagingView;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.ibatis.annotations.Param;

public interface IVipSevice {
    int countByExample(VipExample example);

    int deleteByPrimaryKey(String vipid);

    int insert(Vip record);

    int insertSelective(Vip record);

    List<Vip> selectByExampleWithBLOBs(VipExample example);

    List<Vip> selectByExample(VipExample example);

    Vip selectByPrimaryKey(String vipid);

    int updateByPrimaryKeySelective(Vip record);

    int updateByPrimaryKeyWithBLOBs(Vip record);

    int updateByPrimaryKey(Vip record);

    Vip selectVipAmount(String vipId);

    /**
     * selectViplist and selectnoViplist share one signature: a conditions String plus int page
     * number and size, returning a HashMap.
     */
    HashMap<String,Object> selectViplist(String conditions, int page_num, int page_size);

    HashMap<String,Object> selectnoViplist(String conditions, int page_num, int page_size);

    void updateVipNo(String vipid, String vipno);

    /**
     * Takes the HttpServletRequest with the Excel file name and declares Exception, so callers
     * need both a live request and a handler for the checked exception.
     */
    String inputVip(HttpServletRequest request, String excelFileName) throws Exception;
    LinkedHashMap<String, Object> vipdetail(@Param("vipid") String vipId);
    List<LinkedHashMap<String, Object>> vipLabels(String vipId);
    /**
     * Takes its labels as Strings, whereas searchViplist takes labellist as Integers.
     */
    List<LinkedHashMap<String, Object>> noSelectLabel(List<String> s_labels);
    /**
     * Takes fifteen arguments in a fixed order, many of them adjacent Strings. Swapping two
     * of them still compiles, so match the order exactly.
     */
    HashMap<String,Object> searchViplist(List<String> typelist, List<Integer> labellist, List<String> arealist, String props, String expens, String department, String birthday, String status, int pageNum, int page_size, String Province, String City,String buynumber, String buymoney, String buyprice);
    /**
     * Unlike searchViplist, this drops pageNum and page_size.
     */
    List<LinkedHashMap<String,Object>> oupputSearchViplist(List<String> typelist, List<Integer> labellist, List<String> arealist, String props, String expens, String department, String birthday, String status, String Province, String City,String buynumber,String buymoney,String buyprice);
    /**
     * Takes the member rows as maps together with the acting WUser and returns a JsonMessage;
     * ticketid, points and moneys all arrive as Strings.
     */
    JsonMessage doPressent(List<LinkedHashMap<String, Object>> viplist,String ticketid,String points,String moneys,WUser user,String cdndec);
    String exchange(Vip vip, BigDecimal exchangepoint, BigDecimal exchangeamt);
    LinkedHashMap<String, Object> selectalterinfo(String vipId);
    List<LinkedHashMap<String, Object>> outputViplist(String conditions);
    List<LinkedHashMap<String, Object>> vipinfo(String vipId);
    List<LinkedHashMap<String, Object>> vippreference(String vipId);
    List<LinkedHashMap<String, Object>> vipstyle(String vipId);
    /**
     * viprecommend and purchasedate take a PagingView instead of int page arguments; viprecommend
     * returns a Map and purchasedate returns a list of rows.
     */
    Map<String,Object> viprecommend(String vipId,PagingView page);
    List<LinkedHashMap<String, Object>> purchasedate(String vipId,PagingView page);
    List<LinkedHashMap<String, Object>> purchasehistory(String vipId,String dates,String departments);

    /**
     * All three sign-in reward methods share one argument order: sign-in item, current member, reward
     * interval, reward.
     */
    void signsentpoint(WSignin wSignin,Vip curVip,String signday,String signpoint) ;
    void signsentamt(WSignin wSignin,Vip curVip,String signday,String signamt);
    void signsentcoupon(WSignin wSignin,Vip curVip,String signday,String signcoupon);
    String vipsign(Vip vip);
    /**
     * There is no paging and no buynumber, buymoney or buyprice here; status is followed
     * directly by Province and City.
     */
    List<LinkedHashMap<String, Object>> searchVipBaselist(List<String> typelist, List<Integer> labellist, List<String> arealist, String props, String expens, String department, String birthday, String status,  String Province, String City);

    /**
     * Takes a String named sql and returns rows as maps, the same shape as getAmountSum in
     * IViptypeService.
     */
    List<LinkedHashMap<String,Object>> getRegentData(String sql);
    Vip getRegentVip(Vip vip);
    Vip getVipIntegral(Vip vip);

    void setvipsession(HttpServletRequest request,Vip vip);

    /**
     * The giftcard_ and percentage_ methods come in pairs: the salesdate form pages with a
     * PagingView, and the saleslist form takes a dates String instead.
     */
    List<LinkedHashMap<String,Object>> giftcard_salesdate(String employeeid, String giftcardid, PagingView page);
    List<LinkedHashMap<String,Object>> giftcard_saleslist(String employeeid, String giftcardid, String dates);
    List<LinkedHashMap<String,Object>> percentage_salesdate(String employeeid, PagingView page);
    List<LinkedHashMap<String,Object>> percentage_saleslist(String employeeid, String dates);

    List<LinkedHashMap<String,Object>> getnews(String vipid);
    void refrashVip(Vip curVip);
    /**
     * Like doPressent, it takes member rows as maps and the acting WUser and returns a
     * JsonMessage; vips and addtype are extra Strings.
     */
    JsonMessage doSetLable(List<LinkedHashMap<String, Object>> viplist,String labelid,WUser user,String vips,String addtype);
    LinkedHashMap<String, Object> getVipsNum(String day);
    /**
     * There are two overloads of getGroupVipsList. This one pages, taking pagesize as an int but
     * pageno as a String.
     */
    HashMap<String,Object> getGroupVipsList(String pageno, int pagesize, String type, String day);
    /**
     * This overload takes a type and a day, with no paging.
     */
    List<LinkedHashMap<String, Object>> getGroupVipsList(String type, String day);

}
