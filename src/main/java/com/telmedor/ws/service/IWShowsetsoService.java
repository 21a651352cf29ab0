package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.WShowsetso;
import com.telmedor.ws.data.entity.WShowsetsoExample;
import com.telmedor.ws.data.entity.WTicket;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Same shape as IWShowsetService over WShowsetso, plus per-form lookup, micro page copy, video ads
 * and a second goods-type save.
 */
public interface IWShowsetsoService {
	int countByExample(WShowsetsoExample example);

	int deleteByPrimaryKey(Short id);

	int insert(WShowsetso record);

	int insertSelective(WShowsetso record);

	List<WShowsetso> selectByExample(WShowsetsoExample example);

	WShowsetso selectByPrimaryKey(Short id);

	int updateByPrimaryKeySelective(WShowsetso record);

	int updateByPrimaryKey(WShowsetso record);

	List<LinkedHashMap<String, Object>> showSetConfig();

	List<LinkedHashMap<String, Object>> selectGoodsShowById(Short id);

	List<LinkedHashMap<String, Object>> selectAdShowGyId(Short id);

	void adjustShowset(String showSet) throws Exception;

	/**
	 * Needs the live HttpServletRequest alongside the ad list, so it only works inside request
	 * handling.
	 */
	void saveShopAd(HttpServletRequest request, List<HashMap<String, Object>> adList, String corpId) throws Exception;

	void saveShopGoods(List<HashMap<String, Object>> goodsList, String corpId) throws Exception;

	void saveShopSearch(String remark, String corpId) throws Exception;

	List<LinkedHashMap<String, Object>> getCoupons();

	List<LinkedHashMap<String, Object>> getBars();

	List<LinkedHashMap<String, Object>> indexTicketSet(String corpId);

	void indexTicketAdd(List<WTicket> ticketList, String corpId);

	void indexTicketUpdate(List<WTicket> ticketList, String corpId);

	/**
	 * All six arguments are Strings, so the compiler cannot catch a swapped pair. Keep call sites
	 * in this order.
	 */
	void savesubtittle(String iconUrl, String titleRemark, String titleColor, String linkUrl,String style, String titleId);

	// 刷选商品用的首页数据
	HashMap<String, Object> goodsList(String code, int page, int pageSize);

	void savegoodstype(List<HashMap<String, Object>> goodsList, String corpId) throws Exception;

	void savebank(HashMap<String, Object> shopad, String corpId) throws Exception;

	List<LinkedHashMap<String, Object>> selectGoodstypeGyId(Short id);

	List<LinkedHashMap<String, Object>> selectGoodstypenewGyId(Short id);

	/**
	 * The form id is an Integer here, while the other lookups take Short ids.
	 */
	List<LinkedHashMap<String, Object>> selectshowSetByformid(Integer id);

	void savebulletin(HashMap<String, Object> shopgg, String corpId) throws Exception;

	// 店铺装修轮播图保存
	void saveShopHead(HttpServletRequest request, List<HashMap<String, Object>> headList, String corpId) throws Exception;

	// 查询单个微页面
	List<LinkedHashMap<String, Object>> microPage(String corpId);

	// 复制单个微页面
	JsonMessage copyMicroform(Integer formId);

	/**
	 * Same parameters as savegoodstype. Callers must pick which of the two to call.
	 */
	void savegoodstypenew(List<HashMap<String, Object>> goodsList, String corpId) throws Exception;

	/**
	 * Keyed by a String formId instead of the corpId used by the other saves.
	 */
	void saveAdVideo(HttpServletRequest request, HashMap<String, Object> shopad, String formId) throws Exception;
}
