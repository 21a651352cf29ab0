/*
 * MyBatis data access for WTaskemp rows keyed by an Integer. It adds a paged list that takes a
 * filter string and a PagingView.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WTaskemp;
import com.telmedor.ws.data.entity.WTaskempExample;
import com.telmedor.ws.util.PagingView;

import java.util.LinkedHashMap;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface WTaskempMapper {
	int countByExample(WTaskempExample example);

	int deleteByPrimaryKey(Integer key);

	int insert(WTaskemp record);

	int insertSelective(WTaskemp record);

	List<WTaskemp> selectByExample(WTaskempExample example);

	WTaskemp selectByPrimaryKey(Integer key);

	int updateByPrimaryKeySelective(WTaskemp record);

	int updateByPrimaryKey(WTaskemp record);

	/**
	 * Both arguments are named, paramSQL and page, and the statement must use those names.
	 */
	List<LinkedHashMap<String, Object>> emptasklist(@Param("paramSQL") String paramSQL,@Param("page") PagingView page);
}
