/*
 * Mapper for WGcart rows keyed by a Long cartid. Its extra methods read, clear or reassign all
 * rows of one employeeid, returning lists as ordered column maps.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WGcart;
import com.telmedor.ws.data.entity.WGcartExample;

import java.util.LinkedHashMap;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface WGcartMapper {
    int countByExample(WGcartExample example);

    int deleteByPrimaryKey(Long cartid);

    int insert(WGcart record);

    int insertSelective(WGcart record);

    List<WGcart> selectByExample(WGcartExample example);

    WGcart selectByPrimaryKey(Long cartid);

    int updateByPrimaryKeySelective(WGcart record);

    int updateByPrimaryKey(WGcart record);

	List<LinkedHashMap<String, Object>> getGCart(@Param("employeeid") String employeeid);

	/**
	 * Returns the number of rows removed for this employeeid, which is 0 when there are none.
	 */
	int allDelete(@Param("employeeid") String employeeid);

	int updateCartVip(@Param("employeeid") String employeeid, @Param("vipid") String vipid);

	List<LinkedHashMap<String, Object>> cashiergoodslist(
			@Param("employeeid") String employeeid);
}
