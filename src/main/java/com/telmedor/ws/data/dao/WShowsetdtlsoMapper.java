/*
 * MyBatis data access for WShowsetdtlso rows keyed by the composite WShowsetdtlsoKey. It mirrors
 * the WShowsetdtl mapper, with a bulk delete by show set id and a goods id lookup.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WShowsetdtlso;
import com.telmedor.ws.data.entity.WShowsetdtlsoExample;
import com.telmedor.ws.data.entity.WShowsetdtlsoKey;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface WShowsetdtlsoMapper {
	int countByExample(WShowsetdtlsoExample example);

    int deleteByPrimaryKey(WShowsetdtlsoKey key);

    int insert(WShowsetdtlso record);

    int insertSelective(WShowsetdtlso record);

    List<WShowsetdtlso> selectByExample(WShowsetdtlsoExample example);

    WShowsetdtlso selectByPrimaryKey(WShowsetdtlsoKey key);

    int updateByPrimaryKeySelective(WShowsetdtlso record);

    int updateByPrimaryKey(WShowsetdtlso record);

	/**
	 * Binds the String id as showsetid and returns how many rows the delete removed.
	 */
	int delByShowSetID(@Param("showsetid") String showsetid);
	
	/**
	 * A single String result: at most one row may match, and no match gives null.
	 */
	String existsInShowset(String goodsid);
}
