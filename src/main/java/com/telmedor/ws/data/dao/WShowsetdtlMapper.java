/*
 * MyBatis data access for WShowsetdtl rows keyed by the composite WShowsetdtlKey. It also offers a
 * bulk delete by show set id and a single-value lookup by goods id.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WShowsetdtl;
import com.telmedor.ws.data.entity.WShowsetdtlExample;
import com.telmedor.ws.data.entity.WShowsetdtlKey;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface WShowsetdtlMapper {
	int countByExample(WShowsetdtlExample example);

    int deleteByPrimaryKey(WShowsetdtlKey key);

    int insert(WShowsetdtl record);

    int insertSelective(WShowsetdtl record);

    List<WShowsetdtl> selectByExample(WShowsetdtlExample example);

    WShowsetdtl selectByPrimaryKey(WShowsetdtlKey key);

    int updateByPrimaryKeySelective(WShowsetdtl record);

    int updateByPrimaryKey(WShowsetdtl record);

	/**
	 * The id is passed as a String under the name showsetid, and the result is the number of rows
	 * deleted.
	 */
	int delByShowSetID(@Param("showsetid") String showsetid);
	
	/**
	 * Returns one String, so the statement must yield at most one row; with none the result is
	 * null.
	 */
	String existsInShowset(String goodsid);
}
