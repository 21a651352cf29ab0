/*
 * Declares the online-shop order contract: order record access by Integer orderId or an
 * EshoporderExample, several order-creation paths that each return a String, cancellation, admin
 * lists with a keyword and int paging, exports that take a conditions String, and statistics over
 * a Date range. Checkout pricing comes from configOrder and checkPrice3. ordercalculation is
 * overloaded, once on an Integer order id with the request and once on a String order number. Most
 * list queries return rows as LinkedHashMap.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.Eshoporder;
import com.telmedor.ws.data.entity.EshoporderExample;
import com.telmedor.ws.data.entity.Eshoporderdetail;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.Vipconsignee;
import com.telmedor.ws.data.entity.Viptype;
import com.telmedor.ws.data.entity.WCart;
import com.telmedor.ws.data.entity.WGcart;
import com.telmedor.ws.data.entity.WGoods;
import com.telmedor.ws.util.PagingView;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public interface IEshoporderService {
	int countByExample(EshoporderExample example);

	int deleteByPrimaryKey(Integer orderId);

	int insert(Eshoporder record);

	int insertSelective(Eshoporder record);

	List<Eshoporder> selectByExample(EshoporderExample example);

	Eshoporder selectByPrimaryKey(Integer orderId);

	int updateByPrimaryKeySelective(Eshoporder record);

	int updateByPrimaryKey(Eshoporder record);

	Map<String, Object> selectOrderCount(String vipId);

	List<LinkedHashMap<String, Object>> orderList(String orderId);

	/**
	 * This is the single-goods creation path. It takes one Eshoporderdetail and the WGoods, with
	 * the ticket, recommendation flag, promotion and post type all as Strings. amt_ticket is a
	 * String here and in createorder2, while configOrder takes it as a BigDecimal.
	 */
	String createorder(Eshoporder order, Eshoporderdetail detail, Vip vip, String wxid,
			String ticketno, String isRecom, String promotionsid, String amt_ticket, String postType,
			WGoods goods);

	/**
	 * Cart version of createorder. It takes WCart items plus the postage and post type.
	 */
	String createorder2(Vip vip, List<WCart> wCarts, Eshoporder order, String wxid,
			String employeeid, String ticketno, String amt_ticket, String postType, BigDecimal goodsPost,
			String takeseft, String promotionsid);

	/**
	 * Takes only the WGcart list and the Vip. Unlike the other creation methods, it has no order,
	 * ticket or post type.
	 */
	String createorder3(List<WGcart> wGcarts, Vip vip);

	/**
	 * Takes the order id as a String, while record access uses the Integer orderId.
	 */
	void cancelOrder(String orderId, Vip vip);

	/**
	 * pageNo is an int, while type, search and source are Strings. Rows come back as plain
	 * Objects.
	 */
	List<Object> orders(String employeeid, int pageNo, String type, String search, String source);

	List<LinkedHashMap<String, Object>> uncommittedorder(String vipId);

	/**
	 * Filters by keyword and pages with int pageNo and pageSize. deliverylist and profitsharlist
	 * return the same HashMap shape.
	 */
	HashMap<String, Object> eShopOrderlist(String keyword, int pageNo, int pageSize);

	HashMap<String, Object> SelecteShopOrder(String orderId);

	HashMap<String, Object> eShopOrderdtl(String orderId);

	/**
	 * Exports take only a conditions String, with no paging arguments.
	 */
	List<LinkedHashMap<String, Object>> eShopOrderOutput(String conditions);

	HashMap<String, Object> deliverylist(String keyword, int pageNo, int pageSize);

	List<LinkedHashMap<String, Object>> eShopOrderdtlOut(String conditions);

	HashMap<String, Object> SelecteDelivery(String eshoporderid);

	List<LinkedHashMap<String, Object>> deliveryOut(String conditions);

	List<LinkedHashMap<String, Object>> deliverydtlOut(String conditions);

	HashMap<String, Object> profitsharlist(String keyword, int pageNo, int pageSize);

	/**
	 * pageno is an int here.
	 */
	HashMap<String, Object> profitsharsum(String keyword, int pageno);

	List<LinkedHashMap<String, Object>> profitsharout(String keyword);

	/**
	 * The range counts return int, while order_amt and pay_amt return double. Each of these takes
	 * a start Date and an end Date.
	 */
	int order_pers(Date startDate, Date endDate);

	double order_amt(Date startDate, Date endDate);

	int pay_pers(Date startDate, Date endDate);

	double pay_amt(Date startDate, Date endDate);

	int sellGoods(Date startDate, Date endDate);

	/**
	 * Each chart query takes the same Date range and returns one LinkedHashMap per row.
	 */
	List<LinkedHashMap<String, Object>> orders_chart(Date startDate, Date endDate);

	List<LinkedHashMap<String, Object>> pay_orders_chart(Date startDate, Date endDate);

	List<LinkedHashMap<String, Object>> pay_amt_chart(Date startDate, Date endDate);

	List<LinkedHashMap<String, Object>> order_conversion_chart(Date startDate, Date endDate);

	List<LinkedHashMap<String, Object>> store_conversion_chart(Date startDate, Date endDate);

	List<LinkedHashMap<String, Object>> pay_conversion_chart(Date startDate, Date endDate);

	/**
	 * Keyed by the Integer orderId, like record access and unlike cancelOrder's String id.
	 */
	void sellmemo(Integer orderId, String memo);

	/**
	 * Takes many per-order lists and maps. goodsPostMap is keyed by Integer.
	 */
	HashMap<String, Object> configOrder(HttpServletRequest request, Viptype vipType, List<Vipconsignee> addrList, Vip vip,
			String takeseft, List<String> ticketGoodsStr, List<HashMap<String, Object>> ticketGoods, List<String> goodsList,
			List<HashMap<String, Object>> decList, BigDecimal amountsum, BigDecimal amt_ticket,
			HashMap<Integer, HashMap<String, Object>> goodsPostMap, String payByPoint);

	/**
	 * Paged by a PagingView, while the admin lists above take int pageNo and pageSize.
	 */
	HashMap<String, Object> transaction(String conditions, PagingView page);

	/**
	 * Overloaded. This form takes an Integer order id, the Vip and the request, and returns an
	 * Eshoporder. The other form takes a String order number and returns a map.
	 */
	Eshoporder ordercalculation(Integer orderId,Vip vip, HttpServletRequest request);

	/**
	 * Takes only the member id String and returns a double.
	 */
	double SumAllotSales(String vipid);
	/**
	 * Takes the same Vip, cart list, order, ticketno, postType, goodsPost and takeseft as
	 * createorder2, but without wxid, employeeid, amt_ticket and promotionsid. Returns a String.
	 */
	String saveuncommitted(Vip vip, List<WCart> carList, Eshoporder order, String  ticketno, String postType,BigDecimal goodsPost,String takeseft);
	/**
	 * 导出明细
	 * 
	 * @param conditions
	 * @return
	 */
	List<LinkedHashMap<String, Object>> transactionOutput(String conditions);

	/**
	 * 微信小程序订单计算
	 * 
	 * @param comorderno
	 * @param vip
	 * @return
	 */
	HashMap<String, Object> ordercalculation(String comorderno, Vip vip);

	//员工销售创建订单
	String salescreateorder(Vip vip, List<WGcart> carlist, Eshoporder order, String employeeid,
			String ticketno, String postType, BigDecimal goodsPost, String takeseft);
	//转档录入创建订单
	String transferCreateorder(Vip vip, List<WGcart> carlist, Eshoporder order, String employeeid,
			String ticketno, String postType, BigDecimal goodsPost, String takeseft);
	//按促销计算购物车实际支付价格
	HashMap<String, Object> checkPrice3(List<WGcart> wGcarts, Viptype viptype, Vip vip, String ticketno);
}
