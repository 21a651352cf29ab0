/*
 * Mapper for WFitting rows keyed by a Long id. Its extra queries list fittings, their detail lines
 * and related goods, return each row as an ordered column map, and take paging either as
 * PagingView or inside a HashMap.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WFitting;
import com.telmedor.ws.data.entity.WFittingExample;
import com.telmedor.ws.util.PagingView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface WFittingMapper {
	int countByExample(WFittingExample example);

	int deleteByPrimaryKey(Long id);

	int insert(WFitting record);

	int insertSelective(WFitting record);

	List<WFitting> selectByExample(WFittingExample example);

	WFitting selectByPrimaryKey(Long id);

	int updateByPrimaryKeySelective(WFitting record);

	int updateByPrimaryKey(WFitting record);

	List<LinkedHashMap<String, Object>> selectFittingList(@Param("vipid") String vipid,
			@Param("status") String status, @Param("visit") String isVisit,
			@Param("page") PagingView paging);

	/**
	 * Returns a single row map, or null when no row matches; the id is bound under the name
	 * fitting.
	 */
	LinkedHashMap<String, Object> selectFitting(@Param("fitting") String id);

	/**
	 * Takes the same filters and paging as selectFittingList, but by employee id (bound as empid)
	 * instead of vipid.
	 */
	List<LinkedHashMap<String, Object>> selectGuideFitting(@Param("empid") String employeeId,
			@Param("status") String status, @Param("visit") String isVisit,
			@Param("page") PagingView paging);

	List<LinkedHashMap<String, Object>> selectFittingDtlList(
			HashMap<String, Object> paramMap);

	/**
	 * isVisit is a primitive byte here, so a value is always passed. In selectFittingList the
	 * visit value is a String and may be null.
	 */
	List<LinkedHashMap<String, Object>> getSameGoods(@Param("visit") byte isVisit,
			@Param("goodsid") String goodsid, @Param("colorid") String colorid,
			@Param("sizeid") String sizeid);

	List<LinkedHashMap<String, Object>> getFittingDtl(@Param("fitting") String fitting);

	List<LinkedHashMap<String, Object>> getFittingGain(@Param("employeeid") String employeeid);

	/**
	 * Like the other map-parameter queries here, the HashMap keys serve as the statement's
	 * parameter names.
	 */
	List<LinkedHashMap<String, Object>> fittinglist(
			HashMap<String, Object> paramMap);

	List<LinkedHashMap<String, Object>> fittingdtllist(
			HashMap<String, Object> paramMap);

	List<LinkedHashMap<String, Object>> fittinggoodsdtl(
			HashMap<String, Object> paramMap);
}
