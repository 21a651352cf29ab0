/*
 * MyBatis data access for WTicketdept rows keyed by WTicketdeptKey. It adds one shop list query
 * filtered by the entries of a parameter map.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WTicketdept;
import com.telmedor.ws.data.entity.WTicketdeptExample;
import com.telmedor.ws.data.entity.WTicketdeptKey;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public interface WTicketdeptMapper {
	int countByExample(WTicketdeptExample example);

	int deleteByPrimaryKey(WTicketdeptKey key);

	int insert(WTicketdept record);

	int insertSelective(WTicketdept record);

	List<WTicketdept> selectByExample(WTicketdeptExample example);

	WTicketdept selectByPrimaryKey(WTicketdeptKey key);

	int updateByPrimaryKeySelective(WTicketdept record);

	int updateByPrimaryKey(WTicketdept record);

	/**
	 * Returns ordered column maps; the statement reads filters from the map by key.
	 */
	List<LinkedHashMap<String, Object>> wTicketshopslist(HashMap<String, Object> hashMap);
}
