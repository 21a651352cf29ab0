package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.WGuide;
import com.telmedor.ws.data.entity.WGuideExample;
import com.telmedor.ws.data.entity.WGuideKey;
import com.telmedor.ws.util.PagingView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Guide service: generated CRUD keyed by the composite WGuideKey, plus queries that return rows as
 * LinkedHashMap, which keeps its entries in insertion order.
 */
public interface IWGuideService {

    int countByExample(WGuideExample example);

    int deleteByPrimaryKey(WGuideKey key);

    int insert(WGuide record);

    int insertSelective(WGuide record);

    List<WGuide> selectByExample(WGuideExample example);

    WGuide selectByPrimaryKey(WGuideKey key);

    int updateByPrimaryKeySelective(WGuide record);

    int updateByPrimaryKey(WGuide record);


    List<LinkedHashMap<String, Object>> queryMyguideBySql(String userId, PagingView pageView);

    /**
     * Every argument except pageView is a String, so swapped arguments still compile; keep the
     * order guideId, applyDeptId, applyIndate, pageView, type.
     */
    List<LinkedHashMap<String, Object>> queryguideByDistance(String guideId, String applyDeptId, String applyIndate, PagingView pageView, String type);

    /**
     * userId, deptId and applyDeptId are all Strings; passing them in the wrong order gives no
     * compile error.
     */
    List<LinkedHashMap<String, Object>> queryAddguideBySql(String userId, String deptId, String applyDeptId, PagingView pageView, String type);

    List<LinkedHashMap<String, Object>> theirGuiders(String userId, String vipId);

    List<LinkedHashMap<String, Object>> getExistGuide(String deptId, String vipId);



    //删除部门导购关系
    int delSameDeptGuide(String guiderId, String vipId);

    //共享关系删除
    int sharevipdel(String userId, String vipId) ;

    List<LinkedHashMap<String, Object>> news(String userId);

    List<LinkedHashMap<String, Object>> consultation(String userId,String vipLabel, String sendHourSet);


    List<LinkedHashMap<String, Object>> queryguideByGeneralstore();

    List<LinkedHashMap<String, Object>> autoguide();

    List<LinkedHashMap<String, Object>> guideinfo(String guideId);

    List<LinkedHashMap<String, Object>> selectvipsbyguideid(String guideId);

    Map<String, Object> guideallguides(String deptId,String applyDeptId, PagingView pageView, String type);

    /**
     * This overload and the one taking (guideId, deptId, pageView, type) differ only in where
     * PagingView sits. A call with null in both the third and fourth positions matches both and
     * will not compile unless a null is cast.
     */
    Map<String, Object> guidevips(String guiderId, String guideId, String applyDeptId, PagingView pageView);

    /**
     * Two-argument form: only a guide id and paging.
     */
    Map<String, Object> guidevips(String guideId, PagingView pageView);

    Map<String, Object> guidevips(String guideId, String deptId, PagingView pageView, String type);

    Map<String, Object> guidecomments(String vipId, PagingView pageView, String keywords);

    Map<String, Object> viptypevips(String guiderId,String advisergender, String applyDeptId,String guideId, PagingView pageView);


    Map<String, Object> guideallvips(String deptId,String guideId, String vipId, PagingView pageView);

    List<LinkedHashMap<String, Object>> vipslist(String deptId, PagingView pageView, String type);

    Map<String, Object> vipslabel(String vipId, PagingView pageView);

    Map<String, Object> vipsgroup(String guideId, PagingView pageView);

    Map<String, Object> vipsbirth(String vipId,String guiderId, PagingView pageView);

    Map<String, Object> vipsregister(String vipId,String guiderId, PagingView pageView);

    Map<String, Object> vipsconsult(String vipId, String createTime, String deptIds, String customService, PagingView pageView);

    Map<String, Object> labelvips(String vipId, String deptId, String isUpdateRFM, String advisergender, PagingView pageView);

    Map<String, Object> rfmvips(String guiderId, String advisergender,String cateId, String applyDeptId, PagingView pageView);

    Map<String, Object> atvvips(String guiderId, String pickupstore, String cateId, String label, PagingView pageView);

    List<LinkedHashMap<String, Object>> mapsrecord(String vipId, PagingView pageView);

    List<LinkedHashMap<String, Object>> mapslist(String vipId, PagingView pageView);

    List<LinkedHashMap<String, Object>> guidevip(String guideId);

    List<LinkedHashMap<String, Object>> searchvip(String vipId);

    List<LinkedHashMap<String, Object>> sendvips(String vipId);

    void addguide(String guideId, Vip vip, String vipId);




    //赠卡信息列表
    Map<String, Object> giftcardlist(String vipId, PagingView pageView);

    List<LinkedHashMap<String, Object>> getGuidersOfVip(String vipId);

    Map<String,Object> vipchatlist(String vipId, PagingView pageView);

    Map<String,Object> guidechatlist(String vipId, PagingView pageView);

    List<LinkedHashMap<String, Object>> getguidebydeptandvip(String deptId, String vipId);

    //领取，分配导购
    void allocating(String guideId, String vipId, String param);


    /**
     * Returns a list, so callers must handle zero, one or several guide rows for one vipId.
     */
    List<WGuide> selectByPrimaryVIPID(String vipId);

}
