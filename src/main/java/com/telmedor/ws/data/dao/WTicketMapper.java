/*
 * MyBatis data access for WTicket rows keyed by a Long. It adds many report and lookup queries
 * that return ordered column maps. Their inputs are parameter maps, named strings, a raw filter
 * string or a PagingView. Multi-argument methods name every argument with @Param so the statements
 * can tell them apart.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WTicket;
import com.telmedor.ws.data.entity.WTicketExample;
import com.telmedor.ws.util.PagingView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface WTicketMapper {
	int countByExample(WTicketExample example);

	int deleteByPrimaryKey(Long key);

	int insert(WTicket record);

	int insertSelective(WTicket record);

	List<WTicket> selectByExample(WTicketExample example);

	WTicket selectByPrimaryKey(Long key);

	int updateByPrimaryKeySelective(WTicket record);

	int updateByPrimaryKey(WTicket record);

	List<LinkedHashMap<String, Object>> wTicketlist(HashMap<String, Object> hashMap);

	List<LinkedHashMap<String, Object>> getTicketvalue(@Param("eshoporderid") String eshoporderid);

	/**
	 * Only one unannotated String, so MyBatis binds the value directly rather than under the name
	 * paramSQL.
	 */
	List<LinkedHashMap<String, Object>> sendcoupon(String paramSQL);

	/**
	 * Both strings are named, mobilephone and departmentid.
	 */
	List<LinkedHashMap<String, Object>> usedcoupon(@Param("mobilephone") String mobilephone, @Param("departmentid") String departmentid);

	List<LinkedHashMap<String, Object>> couponrecord(@Param("ticketid") String ticketid, @Param("mobilephone") String mobilephone);

	/**
	 * The department id is bound as departmentid and the PagingView as page.
	 */
	List<LinkedHashMap<String, Object>> ticketrecord(@Param("departmentid") String departmentid,@Param("page") PagingView page);

	List<LinkedHashMap<String, Object>> dropdownticket();

	/**
	 * Returns the number of rows the statement updated for this record.
	 */
	int updateBybaison(WTicket record);

	List<LinkedHashMap<String, Object>> goodsList(HashMap<String, Object> hashMap);

	/**
	 * Boxed Long, so an empty table or no match yields null rather than zero.
	 */
	Long getMaxTicketid();

	/**
	 * Map-driven like goodsList and shopsList: the statement reads each filter by its key.
	 */
	List<LinkedHashMap<String, Object>> addcouponrecord(HashMap<String, Object> hashMap);

	List<LinkedHashMap<String, Object>> shopsList(HashMap<String, Object> hashMap);

	List<LinkedHashMap<String, Object>> couponlist(@Param("departmentid") String departmentid);
}
