/*
 * Mapper for WDistributer rows keyed by an employeeid string. It adds team and ranking queries
 * that return ordered column maps, plus a batch update over a list of ids.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WDistributer;
import com.telmedor.ws.data.entity.WDistributerExample;
import com.telmedor.ws.util.PagingView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface WDistributerMapper {
	int countByExample(WDistributerExample example);

	int deleteByPrimaryKey(String employeeid);

	int insert(WDistributer record);

	int insertSelective(WDistributer record);

	List<WDistributer> selectByExample(WDistributerExample example);

	WDistributer selectByPrimaryKey(String employeeid);

	int updateByPrimaryKeySelective(WDistributer record);

	int updateByPrimaryKey(WDistributer record);

	/**
	 * The HashMap keys act as the statement's parameter names; selectCorpTeam takes its parameters
	 * the same way.
	 */
	List<LinkedHashMap<String, Object>> selectMyTeam(
			HashMap<String, Object> record);

	List<LinkedHashMap<String, Object>> selectCorpTeam(
			HashMap<String, Object> record);

	/**
	 * PagingView is exposed as pv, so the statement reads its properties as pv.property. The extra
	 * text arrives under the name textSQL.
	 */
	List<LinkedHashMap<String, Object>> wdistributerSalesRanking(
			@Param("pv") PagingView pv, @Param("textSQL") String textSQL);

	List<LinkedHashMap<String, Object>> selectRise(HashMap<String, Object> record);

	/**
	 * Void return, so MyBatis discards the affected-row count. The ids are bound as list, and
	 * curdate is passed as a string rather than a date type.
	 */
	void riseDistribute(@Param("list") List<String> list,
			@Param("curdate") String curdate);
}
