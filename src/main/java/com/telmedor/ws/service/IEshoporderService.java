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

	/**
	 * Order keys are Integer here, while most lookups below take orderId as a String.
	 */
	int deleteByPrimaryKey(Integer orderId);

	int insert(Eshoporder record);

	int insertSelective(Eshoporder record);

	List<Eshoporder> selectByExample(EshoporderExample example);

	Eshoporder selectByPrimaryKey(Integer orderId);

	int updateByPrimaryKeySelective(Eshoporder record);

	int updateByPrimaryKey(Eshoporder record);

	Map<String, Object> selectOrderCount(String vipId);

	List<LinkedHashMap<String, Object>> orderList(String vipId);

	/**
	 * Coupon codes and the discount arrive as Strings, and the result comes back as a String.
	 */
	String createorder(Eshoporder order, Eshoporderdetail detail, Vip vip, String p_transfercoupon,
			String p_jnetcouponcode, String p_coupon, String p_ptcoupon, String p_discount, String wxpayno,
			WGoods goods);

	/**
	 * Cart version of createorder. It takes WCart items plus the platform amount and pay type.
	 */
	String createorder2(Vip vip, List<WCart> carlist, Eshoporder order, String p_transfercoupon,
			String p_jnetcouponcode, String p_coupon, String p_ptcoupon, String p_discount, BigDecimal ptamoutn,
			String platformtype, String wxpaytype);

	/**
	 * Builds from WGcart items and the vip only, with no coupon arguments.
	 */
	String createorder3(List<WGcart> carlist, Vip vip);

	void cancelOrder(String orderId, Vip vip);

	List<Object> orders(String vipId, int status, String page, String keyword, String start);

	List<LinkedHashMap<String, Object>> uncommittedorder(String vipId);

	HashMap<String, Object> eShopOrderlist(String keyword, int pageNo, int pageSize);

	HashMap<String, Object> SelecteShopOrder(String orderId);

	HashMap<String, Object> eShopOrderdtl(String orderId);

	List<LinkedHashMap<String, Object>> eShopOrderOutput(String orderId);

	HashMap<String, Object> deliverylist(String keyword, int pageNo, int pageSize);

	List<LinkedHashMap<String, Object>> eShopOrderdtlOut(String orderId);

	HashMap<String, Object> SelecteDelivery(String deliveryId);

	List<LinkedHashMap<String, Object>> deliveryOut(String deliveryId);

	List<LinkedHashMap<String, Object>> deliverydtlOut(String deliveryId);

	HashMap<String, Object> profitsharlist(String keyword, int pageNo, int pageSize);

	/**
	 * storeId is an int here, while store ids elsewhere are Strings.
	 */
	HashMap<String, Object> profitsharsum(String keyword, int storeId);

	List<LinkedHashMap<String, Object>> profitsharout(String keyword);

	int order_pers(Date startDate, Date endDate);

	/**
	 * Amount totals return double, while person and goods counts return int, all over a Date
	 * range.
	 */
	double order_amt(Date startDate, Date endDate);

	int pay_pers(Date startDate, Date endDate);

	double pay_amt(Date startDate, Date endDate);

	int sellGoods(Date startDate, Date endDate);

	List<LinkedHashMap<String, Object>> orders_chart(Date startDate, Date endDate);

	List<LinkedHashMap<String, Object>> pay_orders_chart(Date startDate, Date endDate);

	List<LinkedHashMap<String, Object>> pay_amt_chart(Date startDate, Date endDate);

	List<LinkedHashMap<String, Object>> order_conversion_chart(Date startDate, Date endDate);

	List<LinkedHashMap<String, Object>> store_conversion_chart(Date startDate, Date endDate);

	List<LinkedHashMap<String, Object>> pay_conversion_chart(Date startDate, Date endDate);

	void sellmemo(Integer orderId, String memo);

	/**
	 * Takes many per-order lists and maps. couponHm is keyed by Integer.
	 */
	HashMap<String, Object> configOrder(HttpServletRequest request, Viptype vipType, List<Vipconsignee> vipc, Vip vip,
			String type, List<String> cardId, List<HashMap<String, Object>> orderShareProfitHM, List<String> colorId,
			List<HashMap<String, Object>> orderShareProfitList, BigDecimal totalMoney, BigDecimal actualPayment,
			HashMap<Integer, HashMap<String, Object>> couponHm, String place);

	HashMap<String, Object> transaction(String PC_ShopId, PagingView paging);

	/**
	 * ordercalculation is overloaded. This one takes an Integer id and the request and returns
	 * Eshoporder; the other takes an order number String and returns a map.
	 */
	Eshoporder ordercalculation(Integer orderId,Vip vip, HttpServletRequest request);

	double SumAllotSales(String StoreId);
	/**
	 * Saves an uncommitted order from a WCart list and returns a String.
	 */
	String saveuncommitted(Vip vip, List<WCart> carList, Eshoporder order, String  p_transfercoupon, String p_ptcoupon,BigDecimal ptamount,String storeId);
	/**
	 * 导出明细
	 * 
	 * @param PC_ShopId
	 * @return
	 */
	List<LinkedHashMap<String, Object>> transactionOutput(String PC_ShopId);

	/**
	 * 微信小程序订单计算
	 * 
	 * @param eshoporderno
	 * @param vip
	 * @return
	 */
	HashMap<String, Object> ordercalculation(String eshoporderno, Vip vip);

	//员工销售创建订单
	String salescreateorder(Vip vip, List<WGcart> carlist, Eshoporder order, String p_transfercoupon,
			String p_jnetcouponcode, String p_coupon, BigDecimal p_ptamount, String p_discount);
	//转档录入创建订单
	String transferCreateorder(Vip vip, List<WGcart> carlist, Eshoporder order, String p_transfercoupon,
			String p_jnetcouponcode, String p_coupon, BigDecimal p_ptamount, String p_discount);
	//按促销计算购物车实际支付价格
	HashMap<String, Object> checkPrice3(List<WGcart> wGcarts, Viptype viptype, Vip vip, String ticketno);
}
