/*
 * MyBatis data access for WShowsetline rows keyed by the composite WShowsetlineKey. It adds one
 * bulk delete that clears every row the statement ties to a given show set.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WShowsetline;
import com.telmedor.ws.data.entity.WShowsetlineExample;
import com.telmedor.ws.data.entity.WShowsetlineKey;

import java.util.List;

public interface WShowsetlineMapper {
    int countByExample(WShowsetlineExample example);

    int deleteByPrimaryKey(WShowsetlineKey key);

    int insert(WShowsetline record);

    int insertSelective(WShowsetline record);

    List<WShowsetline> selectByExample(WShowsetlineExample example);

    WShowsetline selectByPrimaryKey(WShowsetlineKey key);

    int updateByPrimaryKeySelective(WShowsetline record);

    int updateByPrimaryKey(WShowsetline record);

	/**
	 * Takes the Short id as its only, unnamed parameter, unlike the String showsetid used by the
	 * detail mappers. Returns the number of deleted rows.
	 */
	int deleteByShowSetId(Short showsetid);
}
