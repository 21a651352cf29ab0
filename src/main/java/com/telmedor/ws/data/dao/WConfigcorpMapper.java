/*
 * MyBatis mapper for WConfigcorp rows keyed by an Integer id, with example-based count and select,
 * key-based CRUD, and a no-argument single-row lookup.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WConfigcorp;
import com.telmedor.ws.data.entity.WConfigcorpExample;

import java.util.List;

public interface WConfigcorpMapper {
    int countByExample(WConfigcorpExample example);

    int deleteByPrimaryKey(Integer id);

    int insert(WConfigcorp record);

    int insertSelective(WConfigcorp record);

    List<WConfigcorp> selectByExample(WConfigcorpExample example);

    WConfigcorp selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(WConfigcorp record);

    int updateByPrimaryKey(WConfigcorp record);

	/**
	 * Because the result is one object, the statement must yield at most one row; MyBatis returns
	 * null when nothing matches.
	 */
	WConfigcorp selectVisitor();
}
