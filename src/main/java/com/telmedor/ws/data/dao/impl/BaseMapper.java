/*
 * MyBatis mapper that runs SQL text supplied by the caller. Each method hands its string to
 * SqlProvider.sqlStr, and the declared return type decides whether rows come back as a list of
 * column maps or as a single map.
 */
package com.telmedor.ws.data.dao.impl;

import com.telmedor.ws.provider.SqlProvider;
import com.telmedor.ws.util.PagingView;

import java.util.HashMap;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.SelectProvider;

public interface BaseMapper {
	@SelectProvider(type = SqlProvider.class, method = "sqlStr")
	public List<HashMap<String, Object>> sqlStr(@Param("sql")String sql );
	@SelectProvider(type = SqlProvider.class, method = "sqlStr")
	public List<HashMap<String, Object>> sqlStrPage(@Param("sql")String sql,@Param("page")PagingView page );
	@SelectProvider(type = SqlProvider.class, method = "sqlStr")
	public HashMap<String, Object> sqlStrMap(@Param("sql")String sql);

}
