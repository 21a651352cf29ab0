/*
 * Declares the service contract for guide records and for queries that link guides, members,
 * departments, chats, comments and labels. The first eight methods work on whole WGuide records,
 * found by a WGuideKey or matched by a WGuideExample. Most of the other methods return rows as
 * LinkedHashMap, whose iteration follows insertion order, or return a Map result. Paged queries
 * take a PagingView next to their string filters. Several methods take one raw conditions or SQL
 * string instead of separate filters.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.WGuide;
import com.telmedor.ws.data.entity.WGuideExample;
import com.telmedor.ws.data.entity.WGuideKey;
import com.telmedor.ws.util.PagingView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface IWGuideService {

    /**
     * Returns an int count, not a list, for the rows the example matches.
     */
    int countByExample(WGuideExample example);

    int deleteByPrimaryKey(WGuideKey key);

    int insert(WGuide record);

    int insertSelective(WGuide record);

    List<WGuide> selectByExample(WGuideExample example);

    WGuide selectByPrimaryKey(WGuideKey key);

    int updateByPrimaryKeySelective(WGuide record);

    int updateByPrimaryKey(WGuide record);


    /**
     * Paged lookup for one member id; PagingView is the only argument that is not a String.
     */
    List<LinkedHashMap<String, Object>> queryMyguideBySql(String vipid, PagingView page);

    /**
     * Every argument except page is a String, so swapped arguments still compile; keep the
     * order vipid, lang, lat, page, distance.
     */
    List<LinkedHashMap<String, Object>> queryguideByDistance(String vipid, String lang, String lat, PagingView page, String distance);

    /**
     * vipid, lang and lat are all Strings; passing them in the wrong order gives no
     * compile error.
     */
    List<LinkedHashMap<String, Object>> queryAddguideBySql(String vipid, String lang, String lat, PagingView page, String distance);

    /**
     * Takes vipid first and departmentid second, the same order as getExistGuide, delSameDeptGuide
     * and getguidebydeptandvip; both are Strings, so a swap still compiles.
     */
    List<LinkedHashMap<String, Object>> theirGuiders(String vipid, String departmentid);

    List<LinkedHashMap<String, Object>> getExistGuide(String vipid, String departmentid);



    //删除部门导购关系
    int delSameDeptGuide(String vipid, String departmentid);

    //共享关系删除
    int sharevipdel(String vipid, String employeeid) ;

    List<LinkedHashMap<String, Object>> news(String vipid);

    List<LinkedHashMap<String, Object>> consultation(String vipid,String keyword, String type);


    List<LinkedHashMap<String, Object>> queryguideByGeneralstore();

    List<LinkedHashMap<String, Object>> autoguide();

    List<LinkedHashMap<String, Object>> guideinfo(String guideId);

    /**
     * The whole filter arrives as one conditions String, so the caller builds it; guidevip and
     * searchvip take their filter the same way.
     */
    List<LinkedHashMap<String, Object>> selectvipsbyguideid(String conditions);

    /**
     * Returns a single Map rather than a list of rows, as do most of the paged guide and member
     * queries that follow.
     */
    Map<String, Object> guideallguides(String employeeid,String sort_dec, PagingView page, String type);

    /**
     * This overload and the one taking (guideId, day, page, type) differ only in where
     * PagingView sits. A call with null in both the third and fourth positions matches both and
     * will not compile unless a null is cast.
     */
    Map<String, Object> guidevips(String employeeid, String keyword, String sort_dec, PagingView page);

    /**
     * Two-argument form of guidevips; it takes only the guide id and the page.
     */
    Map<String, Object> guidevips(String guideId, PagingView page);

    Map<String, Object> guidevips(String guideId, String day, PagingView page, String type);

    Map<String, Object> guidecomments(String employeeid, PagingView page, String comlevel);

    /**
     * Four String arguments come before the page, in the order employeeid, viptypeid, keyword,
     * sort_dec; a swap among them still compiles.
     */
    Map<String, Object> viptypevips(String employeeid,String viptypeid, String keyword,String sort_dec, PagingView page);


    Map<String, Object> guideallvips(String employeeid,String keyword, String sort_dec, PagingView page);

    List<LinkedHashMap<String, Object>> vipslist(String employeeid, PagingView page, String type);

    Map<String, Object> vipslabel(String employeeid, PagingView page);

    Map<String, Object> vipsgroup(String guideId, PagingView page);

    Map<String, Object> vipsbirth(String employeeid,String birth_sort, PagingView page);

    Map<String, Object> vipsregister(String employeeid,String registerdate, PagingView page);

    /**
     * idlist is passed as one String, not a List, so several ids must be packed into it by the
     * caller.
     */
    Map<String, Object> vipsconsult(String employeeid, String keyword, String type, String idlist, PagingView page);

    Map<String, Object> labelvips(String employeeid, String labelid, String keyword, String sort_dec, PagingView page);

    Map<String, Object> rfmvips(String employeeid, String labelid,String keyword, String sort_dec, PagingView page);

    Map<String, Object> atvvips(String employeeid, String labelid, String keyword, String sort_dec, PagingView page);

    /**
     * Takes a complete SQL string together with paging.
     */
    List<LinkedHashMap<String, Object>> mapsrecord(String sql, PagingView page);

    List<LinkedHashMap<String, Object>> mapslist(String departmentid, PagingView page);

    List<LinkedHashMap<String, Object>> guidevip(String conditions);

    List<LinkedHashMap<String, Object>> searchvip(String conditions);

    /**
     * Takes a SQL string but no PagingView, unlike mapsrecord.
     */
    List<LinkedHashMap<String, Object>> sendvips(String sql);

    /**
     * Returns void and declares no checked exception, so a caller learns of failure only through
     * an unchecked exception.
     */
    void addguide(String guideId, Vip vip, String type);




    //赠卡信息列表
    Map<String, Object> giftcardlist(String employeeid, PagingView page);

    /**
     * Looks up the guides of one member by vipId alone, with no department filter.
     */
    List<LinkedHashMap<String, Object>> getGuidersOfVip(String vipId);

    Map<String,Object> vipchatlist(String vipId, PagingView page);

    Map<String,Object> guidechatlist(String employeeid, PagingView page);

    List<LinkedHashMap<String, Object>> getguidebydeptandvip(String vipid, String departmentid);

    //领取，分配导购
    void allocating(String guideId, String changeguideid, String selectvipid);


    /**
     * Takes a plain String member id rather than a WGuideKey and returns a List, so zero, one or
     * many records can come back.
     */
    List<WGuide> selectByPrimaryVIPID(String vipId);

}
