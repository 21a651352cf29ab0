/*
 * MyBatis queries for WShowset records keyed by a Short id, and for the display data built around
 * them. Most extra methods return rows as ordered column maps filtered by a show set id, area or
 * form id. Others return plain counts or lists of strings. Ids arrive as Short, String or Byte
 * depending on the method, so callers must match each signature.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WShowset;
import com.telmedor.ws.data.entity.WShowsetExample;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface WShowsetMapper {
	int countByExample(WShowsetExample example);

	int deleteByPrimaryKey(Short key);

	int insert(WShowset record);

	int insertSelective(WShowset record);

	List<WShowset> selectByExample(WShowsetExample example);

	WShowset selectByPrimaryKey(Short key);

	int updateByPrimaryKeySelective(WShowset record);

	int updateByPrimaryKey(WShowset record);

	List<LinkedHashMap<String, Object>> showSetConfig();

	/**
	 * The area comes in as a String bound under the name showarea, whereas selectshowSetByArea
	 * takes it as an unnamed Byte.
	 */
	List<LinkedHashMap<String, Object>> showSet(@Param("showarea") String showarea);

	List<LinkedHashMap<String, Object>> microPage(@Param("formid") String formid);

	// 根据形象模块查询
	List<LinkedHashMap<String, Object>> selectshowSetByArea(Byte showarea);

	// 商品设定
	List<LinkedHashMap<String, Object>> selectGoodsShowById(Short showsetid);

	// 广告图
	List<LinkedHashMap<String, Object>> selectAdShowGyId(Short showsetid);

	// 分类
	List<LinkedHashMap<String, Object>> selectGoodstypeGyId(Short showsetid);

	/**
	 * Boxed Byte, so when the statement finds no row the caller gets null rather than a primitive
	 * default.
	 */
	Byte selectshowindex();

	int newGoodsCount();

	List<String> newGoodsTypeCount();

	int hotGoodsCount();

	List<String> hotGoodsTypeCount();

	List<LinkedHashMap<String, Object>> getCoupons();

	List<LinkedHashMap<String, Object>> getBars();

	/**
	 * The id is a String named showsetid here, unlike the Short ids taken by the neighbouring
	 * per-show-set queries.
	 */
	List<LinkedHashMap<String, Object>> indexTicketSet(@Param("showsetid") String showsetid);

	int deleteShowsetDtl(Short showsetid);

	/**
	 * Filter values travel as map entries, and the statement reads each one by its key, so callers
	 * must use the keys it expects.
	 */
	List<LinkedHashMap<String, Object>> goodsList(HashMap<String, Object> hashMap);
}
