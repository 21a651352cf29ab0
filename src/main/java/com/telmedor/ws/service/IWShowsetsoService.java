/*
 * Declares a second display-setting service on WShowsetso records keyed by a Short showsetid, with
 * mostly the same method names as IWShowsetService but scoping pages by formid where that
 * interface uses showarea. It adds micro-page copying, which returns a JsonMessage, goods-type
 * variants named with new, and a video ad save.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.WShowsetso;
import com.telmedor.ws.data.entity.WShowsetsoExample;
import com.telmedor.ws.data.entity.WTicket;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public interface IWShowsetsoService {
	int countByExample(WShowsetsoExample example);

	int deleteByPrimaryKey(Short showsetid);

	int insert(WShowsetso record);

	int insertSelective(WShowsetso record);

	List<WShowsetso> selectByExample(WShowsetsoExample example);

	WShowsetso selectByPrimaryKey(Short showsetid);

	int updateByPrimaryKeySelective(WShowsetso record);

	int updateByPrimaryKey(WShowsetso record);

	List<LinkedHashMap<String, Object>> showSetConfig();

	List<LinkedHashMap<String, Object>> selectGoodsShowById(Short showsetid);

	List<LinkedHashMap<String, Object>> selectAdShowGyId(Short showsetid);

	void adjustShowset(String showSet) throws Exception;

	void saveShopAd(HttpServletRequest request, List<HashMap<String, Object>> adList, String userno) throws Exception;

	void saveShopGoods(List<HashMap<String, Object>> goodsList, String userno) throws Exception;

	/**
	 * Scoped by a String formid, where IWShowsetService.saveShopSearch takes showarea.
	 */
	void saveShopSearch(String userno, String formid) throws Exception;

	List<LinkedHashMap<String, Object>> getCoupons();

	List<LinkedHashMap<String, Object>> getBars();

	/**
	 * Takes showsetid as a String, against the Short key used elsewhere in this interface.
	 */
	List<LinkedHashMap<String, Object>> indexTicketSet(String showsetid);

	void indexTicketAdd(List<WTicket> wTickets, String formid);

	void indexTicketUpdate(List<WTicket> wTickets, String wshowsetid);

	/**
	 * All six parameters are Strings, so the compiler cannot catch a swapped order; here the fifth
	 * is formid rather than showarea.
	 */
	void savesubtittle(String userno, String showsetid, String goodstypeid, String adurl,String formid, String tittlename);

	// 刷选商品用的首页数据
	HashMap<String, Object> goodsList(String conditions, int page, int pageSize);

	void savegoodstype(List<HashMap<String, Object>> goodsList, String userno) throws Exception;

	void savebank(HashMap<String, Object> shopad, String userno) throws Exception;

	List<LinkedHashMap<String, Object>> selectGoodstypeGyId(Short showsetid);

	List<LinkedHashMap<String, Object>> selectGoodstypenewGyId(Short showsetid);

	/**
	 * Takes formid as an Integer, while microPage and saveShopSearch take it as a String.
	 */
	List<LinkedHashMap<String, Object>> selectshowSetByformid(Integer formid);

	void savebulletin(HashMap<String, Object> shopgg, String userno) throws Exception;

	// 店铺装修轮播图保存
	void saveShopHead(HttpServletRequest request, List<HashMap<String, Object>> headList, String userno) throws Exception;

	// 查询单个微页面
	List<LinkedHashMap<String, Object>> microPage(String formid);

	// 复制单个微页面
	JsonMessage copyMicroform(Integer formId);

	void savegoodstypenew(List<HashMap<String, Object>> goodsList, String userno) throws Exception;

	/**
	 * Takes a single HashMap plus the request, unlike saveShopAd and saveShopHead, which take
	 * lists.
	 */
	void saveAdVideo(HttpServletRequest request, HashMap<String, Object> shopad, String userno) throws Exception;
}
