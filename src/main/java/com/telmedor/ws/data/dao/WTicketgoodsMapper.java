/*
 * MyBatis data access for WTicketgoods rows keyed by WTicketgoodsKey. It adds two goods list
 * queries, one keyed by a ticket id and one filtered through a parameter map.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WTicketgoods;
import com.telmedor.ws.data.entity.WTicketgoodsExample;
import com.telmedor.ws.data.entity.WTicketgoodsKey;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface WTicketgoodsMapper {
	int countByExample(WTicketgoodsExample example);

	int deleteByPrimaryKey(WTicketgoodsKey key);

	int insert(WTicketgoods record);

	int insertSelective(WTicketgoods record);

	List<WTicketgoods> selectByExample(WTicketgoodsExample example);

	WTicketgoods selectByPrimaryKey(WTicketgoodsKey key);

	int updateByPrimaryKeySelective(WTicketgoods record);

	int updateByPrimaryKey(WTicketgoods record);

	/**
	 * The ticket id is a String bound under the name ticketid.
	 */
	List<LinkedHashMap<String, Object>> ticketGoodslist(@Param("ticketid") String ticketid);

	/**
	 * Filter values are map entries that the statement reads by key.
	 */
	List<LinkedHashMap<String, Object>> wTicketgoodslist(HashMap<String, Object> hashMap);
}
