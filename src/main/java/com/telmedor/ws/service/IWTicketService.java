package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.WTicket;
import com.telmedor.ws.data.entity.WTicketExample;
import com.telmedor.ws.util.PagingView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Tickets are keyed by a Long ticketid, but the other ids are Strings. couponsend
 * takes a Long ticketId and an int number, and paged lists use int page and size.
 */
public interface IWTicketService {
    int countByExample(WTicketExample example);

    /**
     * Takes the Long key, the same type that getMaxTicketid returns.
     */
    int deleteByPrimaryKey(Long ticketid);

    int insert(WTicket record);

    int insertSelective(WTicket record);

    List<WTicket> selectByExample(WTicketExample example);

    WTicket selectByPrimaryKey(Long ticketid);

    int updateByPrimaryKeySelective(WTicket record);

    int updateByPrimaryKey(WTicket record);

    //查询表的所有数据并返回(并按时间分页显示)
    HashMap<String, Object> wTicketlist(String departmentid, String status, String tickettype, int page, int pageSize);

    //卡劵日志记录
    List<LinkedHashMap<String, Object>> getTicketvalue(String eshoporderid);

    //卡劵优惠券发送记录列表
    List<LinkedHashMap<String, Object>> sendcoupon(String departmentid);

    //核销记录
    List<LinkedHashMap<String, Object>> usedcoupon(String mobilephone,String departmentid);

    //会员优惠券列表
    List<LinkedHashMap<String, Object>> couponrecord(String ticketid,String mobilephone);

    //会员 列表
	List<LinkedHashMap<String, Object>> ticketrecord(String departmentid, PagingView page);

	// 展示码下拉列表
	List<LinkedHashMap<String, Object>> dropdownticket();

    //更新百胜码
	int updateBybaison(WTicket ticket);

	// 刷选商品用的首页数据
	HashMap<String, Object> goodsList(String conditions, int page, int pageSize);
    
    //获得劵表的最后一条数据ID
    Long getMaxTicketid();

    // 获取门店选择列表
    HashMap<String, Object> shopsList(String conditions, int page, int pageSize);
    
	// 活动优惠券列表
	HashMap<String, Object> couponlist(String departmentid);

	// 我的优惠券列表
	HashMap<String, Object> addcouponrecord(String conditions, int page, int pagesize);

	// 活动优惠券发放
	void couponsend(Vip vip, Long ticketId, String EmployeeID, int number);
}
