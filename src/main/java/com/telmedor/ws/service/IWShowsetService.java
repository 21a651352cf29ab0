/*
 * Declares the shop display-setting service: CRUD and count on WShowset records keyed by a Short
 * showsetid, read queries that return lists of ordered column maps, and save methods such as
 * saveShopAd, savebank and savebulletin, which take the acting userno and declare Exception.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WShowset;
import com.telmedor.ws.data.entity.WShowsetExample;
import com.telmedor.ws.data.entity.WTicket;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public interface IWShowsetService {
	int countByExample(WShowsetExample example);

	int deleteByPrimaryKey(Short showsetid);

	int insert(WShowset record);

	int insertSelective(WShowset record);

	List<WShowset> selectByExample(WShowsetExample example);

	WShowset selectByPrimaryKey(Short showsetid);

	int updateByPrimaryKeySelective(WShowset record);

	int updateByPrimaryKey(WShowset record);

	List<LinkedHashMap<String, Object>> showSetConfig();

	List<LinkedHashMap<String, Object>> showSet(String showarea);

	List<LinkedHashMap<String, Object>> microPage(String formid);

	/**
	 * Takes area as a Byte, whereas showSet and saveShopSearch take a String showarea, so callers
	 * convert before choosing between them.
	 */
	List<LinkedHashMap<String, Object>> selectshowSetByArea(Byte area);

	List<LinkedHashMap<String, Object>> selectGoodsShowById(Short showsetid);

	List<LinkedHashMap<String, Object>> selectAdShowGyId(Short showsetid);

	/**
	 * The whole setting arrives as one String, and the method declares Exception, so callers must
	 * catch or rethrow it.
	 */
	void adjustShowset(String showSet) throws Exception;

	/**
	 * Needs the current HttpServletRequest along with the ad list; saveShopHead has the same
	 * shape.
	 */
	void saveShopAd(HttpServletRequest request, List<HashMap<String, Object>> adList, String userno) throws Exception;

	void saveShopGoods(List<HashMap<String, Object>> goodsList, String userno) throws Exception;

	void saveShopSearch(String userno, String showarea) throws Exception;

	List<LinkedHashMap<String, Object>> getCoupons();

	List<LinkedHashMap<String, Object>> getBars();

	/**
	 * Takes showsetid as a String, unlike the Short key of selectByPrimaryKey and
	 * selectGoodsShowById.
	 */
	List<LinkedHashMap<String, Object>> indexTicketSet(String showsetid);

	/**
	 * Adding is scoped by showarea, while indexTicketUpdate is scoped by a String wshowsetid.
	 */
	void indexTicketAdd(List<WTicket> wTickets, String showarea);

	void indexTicketUpdate(List<WTicket> wTickets, String wshowsetid);

	/**
	 * All six arguments are Strings, showsetid included, so no type check catches a swapped argument
	 * order.
	 */
	void savesubtittle(String userno, String showsetid, String goodstypeid, String adurl,String showarea, String tittlename);

	// 刷选商品用的首页数据
	HashMap<String, Object> goodsList(String conditions, int page, int pageSize);

	void savegoodstype(List<HashMap<String, Object>> goodsList, String userno) throws Exception;

	void savebank(HashMap<String, Object> shopad, String userno) throws Exception;

	List<LinkedHashMap<String, Object>> selectGoodstypeGyId(Short showsetid);

	void savebulletin(HashMap<String, Object> shopgg, String userno) throws Exception;

	// 店铺装修轮播图保存
	void saveShopHead(HttpServletRequest request, List<HashMap<String, Object>> headList, String userno) throws Exception;
}
