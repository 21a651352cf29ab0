/*
 * MyBatis mapper for WExporder rows keyed by a Long id, with a map-parameter list query alongside
 * the standard example and key methods.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WExporder;
import com.telmedor.ws.data.entity.WExporderExample;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public interface WExporderMapper {
    int countByExample(WExporderExample example);

    int deleteByPrimaryKey(Long id);

    int insert(WExporder record);

    int insertSelective(WExporder record);

    List<WExporder> selectByExample(WExporderExample example);

    WExporder selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(WExporder record);

    int updateByPrimaryKey(WExporder record);

	/**
	 * The HashMap keys become the statement's parameter names. Each row is returned as a
	 * LinkedHashMap in column order.
	 */
	List<LinkedHashMap<java.lang.String, Object>> nothroworders(
			HashMap<String, Object> map);
}
