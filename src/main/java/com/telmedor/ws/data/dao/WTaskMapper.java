/*
 * MyBatis data access for WTask rows keyed by an Integer. It adds a paged task list driven by a
 * filter string and a shop list driven by a parameter map.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WTask;
import com.telmedor.ws.data.entity.WTaskExample;
import com.telmedor.ws.util.PagingView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface WTaskMapper {
	int countByExample(WTaskExample example);

	int deleteByPrimaryKey(Integer key);

	int insert(WTask record);

	int insertSelective(WTask record);

	List<WTask> selectByExample(WTaskExample example);

	WTask selectByPrimaryKey(Integer key);

	int updateByPrimaryKeySelective(WTask record);

	int updateByPrimaryKey(WTask record);

	/**
	 * The filter string is exposed to the statement as paramSQL and the PagingView as page.
	 */
	List<LinkedHashMap<String, Object>> taskList(@Param("paramSQL") String paramSQL, @Param("page") PagingView page);

	/**
	 * Each filter is a map entry looked up by key.
	 */
	List<LinkedHashMap<String, Object>> shopsList(HashMap<String, Object> hashMap);
}
