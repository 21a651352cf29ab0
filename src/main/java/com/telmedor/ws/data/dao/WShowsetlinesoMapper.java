/*
 * MyBatis data access for WShowsetlineso rows keyed by WShowsetlinesoKey. It parallels the
 * WShowsetline mapper, including a bulk delete that removes the rows of one show set.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WShowsetlineso;
import com.telmedor.ws.data.entity.WShowsetlinesoExample;
import com.telmedor.ws.data.entity.WShowsetlinesoKey;

import java.util.List;

public interface WShowsetlinesoMapper {
	int countByExample(WShowsetlinesoExample example);

    int deleteByPrimaryKey(WShowsetlinesoKey key);

    int insert(WShowsetlineso record);

    int insertSelective(WShowsetlineso record);

    List<WShowsetlineso> selectByExample(WShowsetlinesoExample example);

    WShowsetlineso selectByPrimaryKey(WShowsetlinesoKey key);

    int updateByPrimaryKeySelective(WShowsetlineso record);

    int updateByPrimaryKey(WShowsetlineso record);

	/**
	 * Single unnamed Short parameter, so MyBatis binds the value directly. The int result counts
	 * the removed rows.
	 */
	int deleteByShowSetId(Short showsetid);
}
