/*
 * Reads and writes WConfig rows keyed by a Short code. It also has lookups that return single
 * strings, and two methods that pass caller-built SQL text through to their statements.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;

import java.util.LinkedHashMap;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface WConfigMapper {
	int countByExample(WConfigExample example);

	int deleteByPrimaryKey(Short code);

	int insert(WConfig record);

	int insertSelective(WConfig record);

	List<WConfig> selectByExample(WConfigExample example);

	WConfig selectByPrimaryKey(Short code);

	int updateByPrimaryKeySelective(WConfig record);

	int updateByPrimaryKey(WConfig record);

	/**
	 * Takes no arguments, so any filtering is fixed inside the mapped statement.
	 */
	List<WConfig> selectSysConfig();

	List<WConfig> selectShareConfig(List<String> typeList);

	/**
	 * MyBatis exposes the string to the statement under the name SqlStr, so the mapped SQL must
	 * refer to that exact name.
	 */
	int updateExtend(@Param("SqlStr") String str);

	/**
	 * MyBatis returns null for a String result when no row matches, and throws if the query yields
	 * more than one row.
	 */
	String selectSystemVersion();

	String selectServiceUrl();

	/**
	 * Each row comes back as a LinkedHashMap, which keeps the columns in result-set order; the
	 * text arrives under the name paramSQL.
	 */
	List<LinkedHashMap<String, Object>> remindinfo(
			@Param("paramSQL") String paramSQL);
}
