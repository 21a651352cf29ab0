/*
 * MyBatis queries for WShowsetso records keyed by a Short id, and for the page data assembled from
 * them. Most extra methods return ordered column maps per show set or form, and two return counts.
 * The method set largely parallels the WShowset mapper but adds a preview query by form id.
 * Parameter types differ between methods, so callers must pass exactly the declared type.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WShowsetso;
import com.telmedor.ws.data.entity.WShowsetsoExample;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface WShowsetsoMapper {
	int countByExample(WShowsetsoExample example);

	int deleteByPrimaryKey(Short key);

	int insert(WShowsetso record);

	int insertSelective(WShowsetso record);

	List<WShowsetso> selectByExample(WShowsetsoExample example);

	WShowsetso selectByPrimaryKey(Short key);

	int updateByPrimaryKeySelective(WShowsetso record);

	int updateByPrimaryKey(WShowsetso record);

	List<LinkedHashMap<String, Object>> showSetConfig();

	List<LinkedHashMap<String, Object>> showSet(@Param("showarea") String showarea);

	// 根据模块获取数据
	List<LinkedHashMap<String, Object>> selectshowSetByformid(Integer url);

	// 商品设定
	List<LinkedHashMap<String, Object>> selectGoodsShowById(Short showsetid);

	// 广告图
	List<LinkedHashMap<String, Object>> selectAdShowGyId(Short showsetid);

	// 分类
	List<LinkedHashMap<String, Object>> selectGoodstypeGyId(Short showsetid);

	// 新货
	List<LinkedHashMap<String, Object>> selectGoodstypenewGyId(Short showsetid);

	/**
	 * Boxed Byte, so an empty result reaches the caller as null.
	 */
	Byte selectshowindex();

	int newGoodsCount();

	int hotGoodsCount();

	List<LinkedHashMap<String, Object>> getCoupons();

	List<LinkedHashMap<String, Object>> getBars();

	/**
	 * Takes the id as a String named showsetid, while the other per-show-set queries here use
	 * Short.
	 */
	List<LinkedHashMap<String, Object>> indexTicketSet(@Param("showsetid") String showsetid);

	/**
	 * Returns the number of rows the delete statement removed for that Short id.
	 */
	int deleteShowsetDtl(Short showsetid);

	/**
	 * Every filter is a map entry that the statement reads by key.
	 */
	List<LinkedHashMap<String, Object>> goodsList(HashMap<String, Object> hashMap);

	/**
	 * The form id is a String bound as formid, whereas selectshowSetByformid receives an unnamed
	 * Integer.
	 */
	List<LinkedHashMap<String, Object>> microPagePre(@Param("formid") String formid);
}
