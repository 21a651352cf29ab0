/*
 * Serves the member-facing order pages and JSON endpoints of a mall. It lists and shows orders,
 * and creates orders from a single item, a flash-sale item or the cart. It also completes saved
 * but unsubmitted orders, receives and cancels orders, finds pickup stores, stores guide comments,
 * draws pickup QR codes and barcodes, and sends a payment SMS code. Almost every handler reads the
 * logged-in member from the session attribute "vip", and several write a refreshed member back
 * into it. When an active outbound interface row exists, stock, coupon state, balances and order
 * status come from the matching remote API service; otherwise they come from local tables. Order
 * creation itself is done by the order service after the controller has normalised the submitted
 * fields and checked stock and the chosen ticket.
 */
package com.telmedor.ws.web.controller;

import com.alibaba.fastjson.JSON;
import com.telmedor.ws.api.IRegentApiService;
import com.telmedor.ws.api.IZhxApiService;
import com.telmedor.ws.api.IZhxF100ApiService;
import com.telmedor.ws.api.impl.BaisonApiService;
import com.telmedor.ws.base.MultipleDataSource;
import com.telmedor.ws.data.dao.BarcodeMapper;
import com.telmedor.ws.data.dao.DepartmentMapper;
import com.telmedor.ws.data.dao.EshoporderdetailMapper;
import com.telmedor.ws.data.dao.PossalesMapper;
import com.telmedor.ws.data.dao.WInterfaceconfigMapper;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.dao.WLogsMapper;
import com.telmedor.ws.data.dao.WReglogMapper;
import com.telmedor.ws.data.dao.WdOrdersMapper;
import com.telmedor.ws.data.dao.WdOrdersdtlMapper;
import com.telmedor.ws.data.entity.Barcode;
import com.telmedor.ws.data.entity.BarcodeExample;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.DepartmentExample;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.Eshoporder;
import com.telmedor.ws.data.entity.EshoporderExample;
import com.telmedor.ws.data.entity.Eshoporderdetail;
import com.telmedor.ws.data.entity.EshoporderdetailExample;
import com.telmedor.ws.data.entity.Possales;
import com.telmedor.ws.data.entity.PossalesExample;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.Vipconsignee;
import com.telmedor.ws.data.entity.VipconsigneeExample;
import com.telmedor.ws.data.entity.Viptype;
import com.telmedor.ws.data.entity.WCart;
import com.telmedor.ws.data.entity.WCartKey;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WDistributer;
import com.telmedor.ws.data.entity.WDistributerExample;
import com.telmedor.ws.data.entity.WGoods;
import com.telmedor.ws.data.entity.WGuidecomment;
import com.telmedor.ws.data.entity.WGuidecommentExample;
import com.telmedor.ws.data.entity.WInterfaceconfig;
import com.telmedor.ws.data.entity.WInterfaceconfigExample;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.data.entity.WLogs;
import com.telmedor.ws.data.entity.WPromotionsstore;
import com.telmedor.ws.data.entity.WPromotionsstoreKey;
import com.telmedor.ws.data.entity.WReglog;
import com.telmedor.ws.data.entity.WStore;
import com.telmedor.ws.data.entity.WStoreKey;
import com.telmedor.ws.data.entity.WTicket;
import com.telmedor.ws.data.entity.WVipticket;
import com.telmedor.ws.data.entity.WdOrders;
import com.telmedor.ws.data.entity.WdOrdersdtl;
import com.telmedor.ws.data.entity.WdOrdersdtlExample;
import com.telmedor.ws.service.IBaseService;
import com.telmedor.ws.service.IColorService;
import com.telmedor.ws.service.IDepartmentService;
import com.telmedor.ws.service.IEmployeeService;
import com.telmedor.ws.service.IEshoporderService;
import com.telmedor.ws.service.IEshoporderdetailService;
import com.telmedor.ws.service.ISizeService;
import com.telmedor.ws.service.IVIPConsigneeService;
import com.telmedor.ws.service.IVipSevice;
import com.telmedor.ws.service.IViptypeService;
import com.telmedor.ws.service.IWCartService;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.service.IWDistributerService;
import com.telmedor.ws.service.IWGoodsService;
import com.telmedor.ws.service.IWGuideCommentService;
import com.telmedor.ws.service.IWGuideService;
import com.telmedor.ws.service.IWPaymentsService;
import com.telmedor.ws.service.IWPromotionsService;
import com.telmedor.ws.service.IWPromotionsStoreService;
import com.telmedor.ws.service.IWShipmentService;
import com.telmedor.ws.service.IWStoreService;
import com.telmedor.ws.service.IWTicketService;
import com.telmedor.ws.service.IWVipTicketService;
import com.telmedor.ws.service.impl.DepartmentService;
import com.telmedor.ws.service.impl.MallService;
import com.telmedor.ws.service.impl.WStoreService;
import com.telmedor.ws.service.impl.WechatService;
import com.telmedor.ws.util.Common;
import com.telmedor.ws.util.ComparatorHashMap;
import com.telmedor.ws.util.DBUtil;
import com.telmedor.ws.util.MapTools;
import com.telmedor.ws.util.MatrixToImageWriter;
import com.telmedor.ws.util.SMSTools;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * All handlers are mapped under /order. The controller holds no state of its own beyond injected
 * services and mappers, so per-user data travels only through the HTTP session and the database.
 */
@Controller
@RequestMapping("/order")
public class OrderController {
	@Autowired
	WStoreService wStoreService;
	@Autowired
	IEshoporderService iEshoporderService;
	@Autowired
	IVIPConsigneeService ivipConsigneeService;
	@Autowired
	IEshoporderdetailService iEshoporderdetailService;
	@Autowired
	IWStoreService iwStoreService;
	@Autowired
	IWCartService iwCartService;
	@Autowired
	IDepartmentService iDepartmentService;
	@Autowired
	DepartmentService departmentService;
	@Autowired
	IEmployeeService iEmployeeService;
	@Autowired
	IWConfigService iwConfigService;
	@Autowired
	IWGuideCommentService iwGuideCommentService;
	@Autowired
	IVipSevice iVipSevice;
	@Autowired
	DBUtil dbUtil;
	@Autowired
	DepartmentMapper departmentMapper;
	@Autowired
	IWVipTicketService iwVipTicketService;
	@Autowired
	IWTicketService iwTicketService;
	@Autowired
	IViptypeService iViptypeService;
	@Autowired
	IWGuideService iwGuideService;
	@Autowired
	IWGoodsService iwGoodsService;
	@Autowired
	IWPromotionsStoreService iwPromotionsStoreService;
	@Autowired
	WInterfaceoutMapper wInterfaceoutMapper;
	@Autowired
	MallService mallService;
	@Autowired
	IWPromotionsService iwPromotionsService;
	@Autowired
	IWPaymentsService iwPaymentsService;
	@Autowired
	IWShipmentService iwShipmentService;
	@Autowired
	SMSTools smsTools;
	@Autowired
	WReglogMapper wReglogMapper;
	@Autowired
	BaisonApiService baisonApiService;
	@Autowired
	WechatService wechatService;
	@Autowired
	IWDistributerService iwDistributerService;
	@Autowired
	IBaseService iBaseService;
	@Autowired
	IRegentApiService iRegentApiService;
	@Autowired
	EshoporderdetailMapper eshoporderdetailMapper;
	@Autowired
	IZhxApiService iZhxApiService;
	@Autowired
	IZhxF100ApiService iZhxF100ApiService;
	@Autowired
	ISizeService iSizeService;
	@Autowired
	IColorService iColorService;
	@Autowired
	WInterfaceconfigMapper wInterfaceconfigMapper;

	/*
	 * 方法说明		：	我的订单列表
	 * 参数			：	订单类型
	 */
	@RequestMapping("/orders")
	public ModelAndView orders (HttpServletRequest request) {
		// The order rows are not loaded here; orderslist returns them as JSON for a page number
		// and order flag. Config rows 86 and 69 are exposed to the view as "port" and "mainurl".
		// Their results are dereferenced directly, so both rows must exist.
		String orderflag = request.getParameter("orderflag");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("orderflag", orderflag);
		WConfig wConfig = iwConfigService.selectByPrimaryKey((short)86);
		map.put("port", wConfig.getItemvalue());
		wConfig = iwConfigService.selectByPrimaryKey((short)69);
		map.put("mainurl", wConfig.getItemvalue());
		return new ModelAndView("VIP/orders",map);
	}
	/*
	 * 方法说明		：	 我的订单列表_数据源
	 * 参数			：	pageNo页码，orderflag订单类型
	 */
	@RequestMapping(value="/{pageNo}/{orderflag}/orderslist",
			produces="application/json;charset=UTF-8",
			method=RequestMethod.POST)
	@ResponseBody 
	public String orderslist(HttpServletRequest request,@PathVariable int pageNo,@PathVariable String orderflag) {
		// Paging and filtering by orderflag happen inside the detail service. The session member
		// decides whose orders come back, and fastjson serialises the list as returned.
		Vip vip = (Vip) request.getSession().getAttribute("vip");
		List<Object> orders = iEshoporderdetailService.getOrders(orderflag,pageNo,vip);
		return JSON.toJSONString(orders);
	}
	/*
	 * 方法说明		：	我的订单-订单详情
	 * 参数			：	订单id，type=1获取整个ComOrderNo订单下所有分单的obj
	 */
	
	@RequestMapping("/orderdetail")
	public ModelAndView orderdetail(HttpServletRequest request) {
		Vip vip = (Vip) request.getSession().getAttribute("vip");
		// The "no" parameter has the form "<id>_<type>", for example "1234_0" for one order by
		// primary key, or a combined order number followed by "_1" for every split order sharing
		// that number. The value must contain an underscore for no_type[1] to exist.
		String no = request.getParameter("no");
		String[] no_type = no.split("_");
		no = no_type[0];
		String type = no_type[1];
		if (no == null || no.equals("")) {
			return new ModelAndView("redirect:/order/orders.html?orderflag=0");
		}
		else {
				// Both queries also filter by the session member's id. An order of another member
				// therefore gives an empty list, which leads to the redirect to the mall login at
				// the end.
				EshoporderExample example = new EshoporderExample();
				if (type.equals("1")) {
					example.createCriteria().andVipidEqualTo(vip.getVipid()).andComordernoEqualTo(no);
				}
				else
					example.createCriteria().andVipidEqualTo(vip.getVipid()).andEshoporderidEqualTo(Integer.valueOf(no));
				List<Eshoporder> eshoporders = iEshoporderService.selectByExample(example);
				HashMap<String, Object> map = new HashMap<String, Object>();
				if (eshoporders != null && eshoporders.size() > 0) {

					/**
					 * obj：该订单的会员信息
					 */
					JSONObject jsonObject = null;
					// Before amounts are shown, the member's stored-value balance and points are
					// refreshed from the active external member system. The chosen row is the last
					// one in list order whose subsystem is "VIP", "REGENT" or "Zhx". If none
					// matches, wInterfaceout stays an empty object and no branch below runs.
					WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
					wInterfaceoutExample.createCriteria().andActiveEqualTo((byte)1);
					List<WInterfaceout> interfaceouts = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
					if (interfaceouts.size() > 0) {
						WInterfaceout wInterfaceout = new WInterfaceout();
						for (int i = 0; i < interfaceouts.size(); i++) {
							if ("VIP".equals(interfaceouts.get(i).getSubsystem()))
								wInterfaceout = interfaceouts.get(i);
							if ("REGENT".equals(interfaceouts.get(i).getSubsystem()))
								wInterfaceout = interfaceouts.get(i);
							if ("Zhx".equals(interfaceouts.get(i).getSubsystem()))
								wInterfaceout = interfaceouts.get(i);
						}
						if (wInterfaceout != null && "VIP".equals(wInterfaceout.getSubsystem())) {
							// A status of "1" carries a data array whose first entry's money,
							// customer_integral and password overwrite the member's balance,
							// points and payment password. These are then saved to the database
							// and the session. Blank money becomes zero, and a blank or literal
							// "null" integral becomes zero.
							jsonObject = baisonApiService.getvipbytel(vip.getVipno(), vip.getMobilephone(), wInterfaceout);
							if (jsonObject != null) {
								String status = jsonObject.getString("status");
								if ("1".equals(status)) {
									JSONArray jsonArray = jsonObject.getJSONArray("data");
									JSONObject jb = (JSONObject) jsonArray.get(0);
									String left_money = jb.getString("money");
									String vip_integral = jb.getString("customer_integral");
									String baisonpwd = jb.getString("password");
									vip.setVippassword(baisonpwd);
									if (left_money == null || "".equals(left_money)) {
										vip.setUsabledepositamount(BigDecimal.ZERO);
									}
									else
										vip.setUsabledepositamount(new BigDecimal(left_money));
									if (vip_integral == null || "".equals(vip_integral) || "null".equals(vip_integral)) {
										vip.setUsablepoint(BigDecimal.ZERO);
									}
									else
										vip.setUsablepoint(new BigDecimal(vip_integral));
									iVipSevice.updateByPrimaryKeySelective(vip);
									request.getSession().setAttribute("vip", vip);
								}
							}
							else {
								// When the remote lookup returns nothing, balances are reloaded
								// from the local member row so the session copy matches the
								// database.
								Vip vip2 = iVipSevice.selectByPrimaryKey(vip.getVipid());
								vip.setUsabledepositamount(vip2.getUsabledepositamount());;
								vip.setUsablepoint(vip2.getUsablepoint());
								request.getSession().setAttribute("vip", vip);
							}
						}
						else if (wInterfaceout != null && "REGENT".equals(wInterfaceout.getSubsystem())) {
							// Local balances are loaded first so the deposit amount is kept. Only
							// points are then replaced, by the "Point" column of the first row
							// read from the other data source.
							Vip vip2 = iVipSevice.selectByPrimaryKey(vip.getVipid());
							vip.setUsabledepositamount(vip2.getUsabledepositamount());;
							vip.setUsablepoint(vip2.getUsablepoint());
							List<LinkedHashMap<String, Object>> CustomerVIPlist = null;
							try {
								// The data source key is switched to "dataSource3" only for this
								// call. It is set back to "dataSource" on both the normal and the
								// exception path, so later mapper calls in this request use the
								// default key again.
								MultipleDataSource.setDataSourceKey("dataSource3");
								CustomerVIPlist = iRegentApiService.getCustomerVIPPoint_by_code(vip.getVipno());
								MultipleDataSource.setDataSourceKey("dataSource");
							} catch (Exception e) {
								e.printStackTrace();
								MultipleDataSource.setDataSourceKey("dataSource");
							}
							if (CustomerVIPlist != null && CustomerVIPlist.size() > 0) {
								vip.setUsablepoint(new BigDecimal(String.valueOf(CustomerVIPlist.get(0).get("Point"))));
							}
							request.getSession().setAttribute("vip", vip);
						}
						else if (wInterfaceout != null && "Zhx".equals(wInterfaceout.getSubsystem())) {
							// Two client variants serve the "Zhx" subsystem, chosen by the row's
							// version: "F100" uses the F100 service and any other version the
							// default one. Each updates the passed member object.
							if ("F100".equals(wInterfaceout.getVersion())) {
								iZhxF100ApiService.updateVip(wInterfaceout, vip);
							}
							else 
								iZhxApiService.updateVip(wInterfaceout, vip);
						}
					}
					else {
						// With no active interface rows at all, balances come only from the local
						// member row.
						Vip vip2 = iVipSevice.selectByPrimaryKey(vip.getVipid());
						vip.setUsabledepositamount(vip2.getUsabledepositamount());;
						vip.setUsablepoint(vip2.getUsablepoint());
						request.getSession().setAttribute("vip", vip);
					}

					// Totals are gathered differently for a combined order (type "1") and a single
					// order. Each payable amount is amountsum plus postFee minus discountmoney
					// minus cashpaper, with null fees and discounts counted as zero.
					String orderflag = request.getParameter("orderflag");
					Department department = new Department();
					BigDecimal payed = BigDecimal.ZERO;
					BigDecimal amountsum = BigDecimal.ZERO;
					BigDecimal postFee = BigDecimal.ZERO;
					BigDecimal discountMoney = BigDecimal.ZERO;
					BigDecimal cashpaper = BigDecimal.ZERO;
					int integralSum = 0;
					boolean useAmount = true;
					boolean usePoint = true;
					Date recievetime = null;
					Eshoporder order = null;
					String separateBill = "0";
					if (type.equals("1")) {
						String deptid = "";
						// For a combined order, every split order adds to the totals. The first
						// order supplies the shipping warehouse and becomes the representative
						// order for the view and for the useamount and usepoint flags. Example:
						// splits of 100 with post 10 and 50 with post 0, no discounts, give payed
						// 160, amountsum 150 and postFee 10.
						for (Eshoporder o : eshoporders) {
							payed = payed.add(o.getAmountsum().add(o.getPostFee() == null ? BigDecimal.ZERO
									: o.getPostFee()).subtract(o.getDiscountmoney() == null ? BigDecimal.ZERO
											: o.getDiscountmoney()).subtract(o.getCashpaper() == null ? BigDecimal.ZERO
													: o.getCashpaper()));
							if (deptid.equals(""))
								deptid = o.getSendWarehouseid();
							amountsum = amountsum.add(o.getAmountsum() == null ? BigDecimal.ZERO : o.getAmountsum());
							postFee = postFee.add(o.getPostFee() == null ? BigDecimal.ZERO : o.getPostFee());
							discountMoney = discountMoney.add(o.getDiscountmoney() == null ? BigDecimal.ZERO : o.getDiscountmoney());
							cashpaper = cashpaper.add(o.getCashpaper() == null ? BigDecimal.ZERO : o.getCashpaper());
							integralSum = integralSum + (o.getThissalespoint() == null ? 0 : o.getThissalespoint().intValue());
							if (order == null)
								order = o;
						}
						// recievetime stays null for a combined order, which makes applyReturn
						// false further down.
						department = departmentService.selectByPrimaryKey(deptid);
						// separateBill "1" tells the view that the combined number covers more
						// than one split order.
						if (eshoporders.size() > 1)
							separateBill = "1";
					}
					else {
						// A single order is reloaded by primary key. no is then replaced by the
						// order's own number, which the detail-line query and the remote status
						// query below both use.
						order = iEshoporderService.selectByPrimaryKey(Integer.valueOf(no));
						payed = order.getAmountsum().add(order.getPostFee() == null ? BigDecimal.ZERO
								: order.getPostFee()).subtract(order.getDiscountmoney() == null ? BigDecimal.ZERO
										: order.getDiscountmoney()).subtract(order.getCashpaper() == null ? BigDecimal.ZERO
												: order.getCashpaper());
						department = departmentService.selectByPrimaryKey(order.getSendWarehouseid());
						no = order.getNo();
						amountsum = amountsum.add(order.getAmountsum());
						postFee = postFee.add(order.getPostFee() == null ? BigDecimal.ZERO : order.getPostFee());
						discountMoney = discountMoney.add(order.getDiscountmoney() == null ? BigDecimal.ZERO : order.getDiscountmoney());
						cashpaper = cashpaper.add(order.getCashpaper() == null ? BigDecimal.ZERO : order.getCashpaper());
						recievetime = order.getRecievetime();
						integralSum = order.getThissalespoint() == null ? 0 : order.getThissalespoint().intValue();
					}
					// These two flags decide below whether points and stored value are applied
					// against the payable amount.
					useAmount = order.getUseamount();
					usePoint = order.getUsepoint();
					/**
					 * 判断是否可用储值卡
					 */
					BigDecimal DepositAmount = vip.getUsabledepositamount() == null ? new BigDecimal(0)
							: vip.getUsabledepositamount();
					/**
					 * 判断是否可用积分
					 */
					BigDecimal UsablePoint = vip.getUsablepoint() == null ? new BigDecimal(0)
							: vip.getUsablepoint();
					Viptype viptype = iViptypeService.selectByPrimaryKey(vip.getViptypeid());
					// The member type's exchange rate is taken as an integer and acts as points
					// per unit of money. A rate that is not above zero turns off point payment
					// below.
					BigDecimal exchangeRate = new BigDecimal(viptype.getExchangerate().intValue());
					/**
					 * useEP：这次实际用的积分
					 * useDA：这次实际用的储值卡
					 */
					BigDecimal useEP = new BigDecimal(0);
					BigDecimal useDA = new BigDecimal(0);
					// Detail lines are fetched by "ComOrderNo" for a combined order or by "No"
					// otherwise, using the order flag of the representative order.
					List<LinkedHashMap<String, Object>> orderDetailList = eshoporderdetailMapper.getOrderGoodsList(type.equals("1") ? "ComOrderNo" : "No",no,order.getOrderFlag().toString());
					// If any line has PayByPoint "1", the whole payable amount is later shown as
					// paid by points.
					boolean payByPoint = false;
					for (LinkedHashMap<String, Object> linkedHashMap : orderDetailList) {
						if (linkedHashMap.get("PayByPoint") != null) {
							if (linkedHashMap.get("PayByPoint").toString().equals("1")) {
								payByPoint = true;
								break;
							}
						}
					}
					// Lines with a non-empty RefundDate are handed to the view as a JSON string.
					List<LinkedHashMap<String, Object>> refunddates = new ArrayList<LinkedHashMap<String, Object>>();
					for (LinkedHashMap<String, Object> linkedHashMap : orderDetailList) {
						if (linkedHashMap.get("RefundDate") != null) {
							if (!linkedHashMap.get("RefundDate").toString().equals("")) {
								refunddates.add(linkedHashMap);
							}
						}
					}
					//在线客服链接
					WConfig wConfig = iwConfigService.selectByPrimaryKey((short)66);
					// A missing config row or an empty value yields "" instead of null.
					map.put("chatUrl", wConfig != null && wConfig.getItemvalue() != null && !wConfig.getItemvalue().equals("") ? wConfig.getItemvalue() : "");
					map.put("no", no);
					map.put("order", order);
					map.put("goodsList", orderDetailList);
					map.put("orderflag", orderflag);
					map.put("vippayword", vip.getVippassword() != null && !vip.getVippassword().equals(""));//是否已设支付密码，不送出密码本身
					map.put("exchangeRate", exchangeRate);
					map.put("department", department);
					map.put("refunddates", JSON.toJSONString(refunddates));
					map.put("amountsum", amountsum);
					map.put("postFee", postFee);
					map.put("discountMoney", discountMoney);
					map.put("cashpaper", cashpaper);
					map.put("separateBill", separateBill);
					map.put("integralSum", integralSum);
					// The returned configs are read by position: index 0 is the return window in
					// days, and 1 to 4 are the usedDA, usedPoint, usedGuide and usedMemo switches.
					// Index 5 is the repair value and 6 the point rate in percent, matching the
					// order of the keys added here.
					List<String> configList = new ArrayList<>();
					configList.add("59");
					configList.add("67");
					configList.add("68");
					configList.add("71");
					configList.add("72");
					configList.add("134");
					configList.add("78");
					List<WConfig> configs = iwConfigService.selectShareConfig(configList);
					// pointPer is the share of the payable amount that may be settled with points.
					// It stays 1, the whole amount, when no seventh config entry comes back, and
					// becomes 0.1 when that entry is empty. Example: an item value of "30" gives
					// 30/100 = 0.3.
					double pointPer = 1;
					if (configs != null && configs.size() > 0) {
						if (recievetime != null) {
							Long now = new Date().getTime();
							Long rTime = recievetime.getTime();
							if (configs.get(0) != null) {
								String value = configs.get(0).getItemvalue();
								// Return is offered while the time since receipt is within the
								// configured number of days. Example: a value of "7" gives
								// 7*24*60*60*1000 = 604800000 ms, so an order received 6 days ago
								// still qualifies. After the window, the repair value from index 5
								// (default "0") is sent instead.
								if ((now - rTime) <= (Double.valueOf(value)*24*60*60*1000)) {
									map.put("applyReturn", true);
									map.put("repair", "0");
								}
								else {
									map.put("applyReturn", false);
									if (configs.get(5) != null)
										map.put("repair", configs.get(5).getItemvalue() == null ? "0" : configs.get(5).getItemvalue().toString().equals("") ? "0" : configs.get(5).getItemvalue().toString());
									else
										map.put("repair", "0");
								}
							}
							else if ((now - rTime) <= (7*24*60*60*1000)){
								map.put("applyReturn", true);
								map.put("repair", false);
							}
							else {
								map.put("applyReturn", false);
								map.put("repair", true);
							}
						}
						else {
							map.put("applyReturn", false);
						}
						// Each switch defaults to "1" when its config entry is null or its value
						// is null or empty.
						if (configs.get(1) != null)
							map.put("usedDA", configs.get(1).getItemvalue() == null ? "1" : configs.get(1).getItemvalue().toString().equals("") ? "1" : configs.get(1).getItemvalue().toString());
						else
							map.put("usedDA", "1");
						if (configs.get(2) != null)
							map.put("usedPoint", configs.get(2).getItemvalue() == null ? "1" : configs.get(2).getItemvalue().toString().equals("") ? "1" : configs.get(2).getItemvalue().toString());
						else
							map.put("usedPoint", "1");
						if (configs.get(3) != null)
							map.put("usedGuide", configs.get(3).getItemvalue() == null ? "1" : configs.get(3).getItemvalue().toString().equals("") ? "1" : configs.get(3).getItemvalue().toString());
						else
							map.put("usedGuide", "1");
						if (configs.get(4) != null)
							map.put("usedMemo", configs.get(4).getItemvalue() == null ? "1" : configs.get(4).getItemvalue().toString().equals("") ? "1" : configs.get(4).getItemvalue().toString());
						else
							map.put("usedMemo", "1");
						if (configs.size() > 6)
							if (configs.get(6) != null)
								//购物金比率
								pointPer = configs.get(6).getItemvalue() == null ? 0.1 : configs.get(6).getItemvalue().toString().equals("") ? 0.1 : Double.valueOf(configs.get(6).getItemvalue().toString())/100;
					}
					else {
						// With no config rows at all, every switch is "1" and return is never
						// offered.
						map.put("usedDA", "1");
						map.put("usedPoint", "1");
						map.put("usedGuide", "1");
						map.put("usedMemo", "1");
						map.put("applyReturn", false);
					}
					// A point-paid order moves the whole remaining payable amount into useEP and
					// leaves nothing to pay in money or stored value.
					if (payByPoint) {
						useEP = payed;
						payed = BigDecimal.ZERO;
					}
					else {
						//用积分兑换
						if (usePoint && exchangeRate.compareTo(BigDecimal.ZERO) == 1) {
							if (pointPer > 0) {
								//支付金额-商品不可用积分总额
								BigDecimal useableamountsum = amountsum;
								for (int i = 0; i < eshoporders.size(); i++) {
									Eshoporder eshoporder = eshoporders.get(i);
									EshoporderdetailExample eshoporderdetailExample = new EshoporderdetailExample();
									eshoporderdetailExample.createCriteria().andEshoporderidEqualTo(eshoporder.getEshoporderid());
									List<Eshoporderdetail> eshoporderdetailsList = eshoporderdetailMapper.selectByExample(eshoporderdetailExample);
									for (int j = 0; j < eshoporderdetailsList.size(); j++) {
										WGoods wGoods = iwGoodsService.selectByPrimaryKey(eshoporderdetailsList.get(j).getGoodsid());
										if (wGoods != null && wGoods.getNousepoint() != null && wGoods.getNousepoint().intValue() == 1) {
											BigDecimal amt = eshoporderdetailsList.get(j).getAmount() == null ? BigDecimal.ZERO : eshoporderdetailsList.get(j).getAmount();
											useableamountsum = useableamountsum.subtract(amt);
										}
									}
								}
								// Example: amountsum 200 with a 50 nousepoint line, postFee 10, no
								// discounts, pointPer 0.1 and rate 100 give (150+10)*0.1*100 =
								// 1600 points. With 1000 usable points this is capped to 1000 and
								// floored, then turned back into 1000/100 = 10.00 of money, so
								// payed 210 drops to 200.
								useEP = useableamountsum.add(postFee == null ? BigDecimal.ZERO : postFee).subtract(discountMoney == null ? BigDecimal.ZERO : discountMoney).subtract(cashpaper == null ? BigDecimal.ZERO : cashpaper).multiply(BigDecimal.valueOf(pointPer)).multiply(exchangeRate);
								useEP = useEP.compareTo(UsablePoint) == 1 ? UsablePoint : useEP;
								double point = Math.floor(useEP.doubleValue());
								useEP = BigDecimal.valueOf(point).divide(exchangeRate, 2, BigDecimal.ROUND_HALF_UP);
								payed = payed.subtract(useEP);
							}
						}
						else {
							useEP = BigDecimal.ZERO;
						}
						//用储值卡支付
						if (useAmount) {
							if (payed.compareTo(DepositAmount) == 1) {
								payed = payed.subtract(DepositAmount);
								useDA = DepositAmount;
							}
							else {
								useDA = payed;
								payed = BigDecimal.ZERO;
							}
						}
						else {
							useDA = BigDecimal.ZERO;
						}
					}
					map.put("payed", payed);
					map.put("useDA", useDA);
					map.put("useEP", useEP);
					wConfig = iwConfigService.selectByPrimaryKey((short)86);
					map.put("port", wConfig.getItemvalue());
                    //判断订单是否可以取消
                    wInterfaceoutExample = new WInterfaceoutExample();
                    // The remote order system decides only when an active "Zhx" interface exists
                    // and its config param 1 equals "2". The first active row is asked for the
                    // status of this order number, and cancel becomes true only if the first
                    // returned order has order_sys_status "40". In every other case cancel is
                    // true.
                    wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx").andActiveEqualTo((byte) 1);
                    List<WInterfaceout> wInterfaceouts = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);

                    WInterfaceconfigExample wInterfaceconfigExample = new WInterfaceconfigExample();
                    wInterfaceconfigExample.createCriteria().andSubsystemEqualTo("Zhx").andParamidEqualTo((short) 1).andParamvalueEqualTo("2");
                    int count2 = wInterfaceconfigMapper.countByExample(wInterfaceconfigExample);

                    boolean cancel = false;
                    //线上订单
                    if(wInterfaceouts != null && CollectionUtils.isNotEmpty(wInterfaceouts) && count2 > 0){
                        JSONObject obj = iZhxApiService.ECQueryOrderStatus(wInterfaceouts.get(0), no);
                        String success = obj.getString("success");
                        if("1".equals(success)){
                            JSONArray ord = obj.getJSONArray("obj");
                            if(ord != null && !ord.isEmpty()) {
                                String status = ord.getJSONObject(0).getString("order_sys_status");
                                if (StringUtils.isNotBlank(status) && status.equals("40")) {
                                    cancel = true;
                                }
                            }
                        }
                    }else {
                        //线下订单
                        cancel = true;
                    }

                    map.put("cancel",cancel);

					return new ModelAndView("VIP/orderdetail",map);
				}
				else
					return new ModelAndView("redirect:/mall/login.do");
		}
	}
	/*
	 * 方法说明		：	秒杀-建立订单
	 * 参数			：	订单，订单详情
	 */
	@RequestMapping(value="/createseckillorder")
	@ResponseBody
	public String createseckillorder(HttpServletRequest request,Eshoporder eshoporder,Eshoporderdetail eshoporderdetail) {
		// Flash-sale orders get orderkind 2 and pointorder 0 before the shared createorder path.
		// There, orderkind 2 selects the promotion-stock check, which needs the promotionsid
		// parameter.
		eshoporder.setOrderkind((byte)2);
		eshoporder.setPointorder((byte)0);
		return createorder(request,eshoporder,eshoporderdetail);
	}
	/*
	 * 方法说明		：	立即购买-建立订单
	 * 参数			：	订单，订单详情
	 */
	@RequestMapping(value="/createorder")
	@ResponseBody
	public String createorder(HttpServletRequest request,Eshoporder eshoporder,Eshoporderdetail eshoporderdetail) {
		// The session member supplies only its id. The full row is reloaded so the distribution
		// flag, department and balances are current.
		Vip vip = (Vip) request.getSession().getAttribute("vip");
		vip=iVipSevice.selectByPrimaryKey(vip.getVipid());
		String vipid = request.getParameter("vipid");
		String wxid = (String) request.getSession().getAttribute("openid");
		String ticketno = request.getParameter("ticketno");
		String promotionsid = request.getParameter("promotionsid");
		String isRecom = request.getParameter("isRecom");
		String amt_ticket = request.getParameter("amt_ticket");
		WGoods wGoods = iwGoodsService.selectByPrimaryKey(eshoporderdetail.getGoodsid());
		//订单转换
		eshoporder.setCarriermen(StringUtils.isNotBlank(eshoporder.getCarriermen()) ? Common.unescape(eshoporder.getCarriermen()) : "");
		eshoporder.setBuyerProvince(StringUtils.isNotBlank(eshoporder.getBuyerProvince()) ? Common.unescape(eshoporder.getBuyerProvince()) : "");
		eshoporder.setBuyerCity(StringUtils.isNotBlank(eshoporder.getBuyerCity()) ? Common.unescape(eshoporder.getBuyerCity()) : "");
		eshoporder.setDistrict(StringUtils.isNotBlank(eshoporder.getDistrict()) ? Common.unescape(eshoporder.getDistrict()) : "");
		eshoporder.setAddress(StringUtils.isNotBlank(eshoporder.getAddress()) ? Common.unescape(eshoporder.getAddress()) : "");
		if (eshoporder.getEmployeeName() != null && !eshoporder.getEmployeeName().equals("")) 
			eshoporder.setEmployeeName(Common.unescape(eshoporder.getEmployeeName()));
		// A distributing member gets their own id as the distribution code. Otherwise the vipid
		// parameter is used only when an active distributer record (status 1) exists for it; the
		// literal "null" in any case is ignored.
		if (vip.getIsdistribute()) 
			eshoporder.setDistributecode(vip.getVipid());
		else {
			if (vipid !=null && vipid != "" && !vipid.toLowerCase().equals("null")) {
				WDistributerExample example = new WDistributerExample();
				example.createCriteria().andVipEqualTo(vipid).andStatusEqualTo((byte)1);
				List<WDistributer> list = iwDistributerService.selectByExample(example);
				if (list != null && list.size() > 0) {
					eshoporder.setDistributecode(vipid);
				}
			}
		}
		if (eshoporder.getMemo() != null && !eshoporder.getMemo().equals("")) 
			eshoporder.setMemo(Common.unescape(eshoporder.getMemo()));
		// 检查库存是否充足
		if (eshoporder.getOrderkind().intValue() == 2) {
			WPromotionsstoreKey key = new WPromotionsstoreKey();
			key.setColorid(eshoporderdetail.getColorid());
			key.setGoodsid(eshoporderdetail.getGoodsid());
			key.setSizeid(eshoporderdetail.getSizeid());
			key.setPromotionsid(Integer.valueOf(promotionsid));
			WPromotionsstore promotionsstore = iwPromotionsStoreService.selectByPrimaryKey(key);
			if (promotionsstore.getPromotqty().intValue() < eshoporderdetail.getQuantity().intValue())
				return "noinventory";
		}
		//如果线上有库存信息按线上逻辑判断是否有库存
		else {
			WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
			wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx").andActiveEqualTo((byte)1);
			List<WInterfaceout> wInterfaceoutslist = iBaseService.selectByExample(wInterfaceoutExample, WInterfaceoutMapper.class, "selectByExample");
			if (wInterfaceoutslist == null || wInterfaceoutslist.size() <= 0) {
				WStoreKey key = new WStoreKey();
				key.setColorid(eshoporderdetail.getColorid());
				key.setGoodsid(eshoporderdetail.getGoodsid());
				key.setSizeid(eshoporderdetail.getSizeid());
				WStore store = iwStoreService.selectByPrimaryKey(key);
				// A store quantity of zero or less, or one below the requested quantity, rejects
				// the order. Example: stock 2 with quantity 3 gives "noinventory".
				if (store.getQuantity() <= 0 || store.getQuantity().intValue() < eshoporderdetail.getQuantity().intValue()) {
					return JSON.toJSONString("noinventory");
				}
			}
			else {
				// When config 44 equals "4" and config 239 equals "1", stock is asked for the
				// member's own department code. Otherwise an empty department code is sent.
				WConfig wConfig = iwConfigService.selectByPrimaryKey((short)44);
				Department department = new Department();
				if (wConfig != null && wConfig.getItemvalue() != null && wConfig.getItemvalue().equals("4")) {
					wConfig = iwConfigService.selectByPrimaryKey((short)239);
					if (wConfig != null && !StringUtils.isEmpty(wConfig.getItemvalue()) && wConfig.getItemvalue().equals("1")) {
						department = iDepartmentService.selectByPrimaryKey(vip.getDepartmentid());
					}
				}
				// Quantity stays 0 when the line has no barcode or the remote answer has no rows,
				// so the check below rejects the order. The F100 variant reads rows from "Data"
				// and the other from "obj"; both take k_num of the first row.
				Integer quantity =0;
				if(eshoporderdetail.getBarcode()!=null && !eshoporderdetail.getBarcode().equals("")) {
					if("F100".equals(wInterfaceoutslist.get(0).getVersion())) {
						JSONObject jsonObject = iZhxF100ApiService.DepotSkuStockByOne(eshoporderdetail.getBarcode(),department==null || department.getCode()==null || department.getCode().equals("")?"":department.getCode());
						JSONArray zhxs = JSONArray.fromObject(jsonObject.get("Data"));
						if(zhxs!=null&&zhxs.size()>0) {
							JSONObject obj = zhxs.getJSONObject(0);
							quantity = (Integer) obj.get("k_num");
						}
					}else {
						JSONObject jsonObject = iZhxApiService.DepotSkuStockByOne(eshoporderdetail.getBarcode(),department==null || department.getCode()==null || department.getCode().equals("")?"":department.getCode());
						JSONArray zhxs = jsonObject.getJSONArray("obj");
						if(zhxs!=null&&zhxs.size()>0) {
							JSONObject obj = zhxs.getJSONObject(0);
							quantity = (Integer) obj.get("k_num");
						}
					}
				}
				if (quantity.intValue() <= 0 || quantity.intValue() < eshoporderdetail.getQuantity().intValue()) {
					return JSON.toJSONString("noinventory");
				}
			}
		}
		//更新优惠券状态
		WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
		wInterfaceoutExample.createCriteria().andActiveEqualTo(Byte.valueOf("1")).andSubsystemEqualTo("Zhx");
		List<WInterfaceout> wInterfaceouts = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
		if (wInterfaceouts != null && wInterfaceouts.size() > 0) {
			if("F100".equals(wInterfaceouts.get(0).getVersion())) {
				iZhxF100ApiService.updateCouponState(wInterfaceouts.get(0), vip);
			}else {
				iZhxApiService.updateCouponState(wInterfaceouts.get(0), vip);
			}
		}
		// A ticket with status 1 is rejected with "uesd", and one whose end time has passed is
		// rejected with "due". A ticket number that matches no row passes both checks.
		if (ticketno != null && !ticketno.equals("")) {
			WVipticket wVipticket = iwVipTicketService.selectByPrimaryKey(Long.valueOf(ticketno));
			if (wVipticket != null && wVipticket.getStatus().byteValue() == 1) {
				return JSON.toJSONString("uesd");
			}
			if (wVipticket != null && wVipticket.getEndtime() != null && wVipticket.getEndtime().getTime() < new Date().getTime()) {
				return JSON.toJSONString("due");
			}
		}

		// Any exception from the service becomes "fail"; on success the service's own result
		// string is returned. Goods with shipmenttype 0 are passed as "goods", any other value as
		// "province".
		String result = "";
		//建立订单
		try {
			result = iEshoporderService.createorder(eshoporder,eshoporderdetail,vip,wxid,ticketno,isRecom,promotionsid,
					amt_ticket,wGoods.getShipmenttype().byteValue() == 0 ? "goods" : "province",wGoods);
		} catch (Exception e) {
			e.printStackTrace();
			result = "fail";
		}
		return JSON.toJSONString(result);
	}
	/*
	 * 方法说明		：	购物车-建立订单
	 * 参数			：	购物车list，订单
	 */
	@RequestMapping(value="/createorder2")
	@ResponseBody
	public String createorder2(HttpServletRequest request,@RequestBody List<WCart> cartList,Eshoporder eshoporder) {
		// Unlike createorder, the member is not reloaded, and the address fields are unescaped
		// without a blank check.
		Vip vip = (Vip) request.getSession().getAttribute("vip");
		String vipid = request.getParameter("vipid");
		String wxid = (String) request.getSession().getAttribute("openid");
		String employeeid = request.getParameter("employeeid");
		String ticketno = request.getParameter("ticketno");
		String promotionsid = request.getParameter("promotionsid");
		String amt_ticket = request.getParameter("amt_ticket");
		//订单转换
		eshoporder.setCarriermen(Common.unescape(eshoporder.getCarriermen())); 
		eshoporder.setBuyerProvince(Common.unescape(eshoporder.getBuyerProvince())); 
		eshoporder.setBuyerCity(Common.unescape(eshoporder.getBuyerCity())); 
		eshoporder.setDistrict(Common.unescape(eshoporder.getDistrict())); 
		eshoporder.setAddress(Common.unescape(eshoporder.getAddress())); 
		if (eshoporder.getEmployeeName() != null && !eshoporder.getEmployeeName().equals("")) 
			eshoporder.setEmployeeName(Common.unescape(eshoporder.getEmployeeName()));
		if (vip.getIsdistribute()) 
			eshoporder.setDistributecode(vip.getVipid());
		else {
			if (vipid !=null && vipid != "") {
				WDistributerExample example = new WDistributerExample();
				example.createCriteria().andVipEqualTo(vipid).andStatusEqualTo((byte)1);
				List<WDistributer> list = iwDistributerService.selectByExample(example);
				if (list != null && list.size() > 0) {
					eshoporder.setDistributecode(vipid);
				}
			}
		}
		if (eshoporder.getMemo() != null && !eshoporder.getMemo().equals("")) 
			eshoporder.setMemo(Common.unescape(eshoporder.getMemo()));


		// Only cart rows stored for the session member, matched by goods, colour, size and buy
		// kind, are passed to the service. A request line with no stored row ends the whole
		// request with "noexist", and any failing line aborts it.
		List<WCart> list = new ArrayList<WCart>();
		BigDecimal goodsPost= new BigDecimal(0);
		String postType = "";
		String takeseft = "";
		// Configs 44 and 239 and the "Zhx" interface row are read once before the loop and reused
		// for every line.
		WConfig wConfig = iwConfigService.selectByPrimaryKey(
                (short)44);
		WConfig store_config = iwConfigService.selectByPrimaryKey((short)239);
		WInterfaceout wInterfaceout = (WInterfaceout) iBaseService.selectByPrimaryKey("Zhx",WInterfaceoutMapper.class,"selectByPrimaryKey");
		for (WCart wCart : cartList) {
			WCartKey wCartKey = new WCartKey();
			wCartKey.setVipid(vip.getVipid());
			wCartKey.setGoodsid(wCart.getGoodsid());
			wCartKey.setColorid(wCart.getColorid());
			wCartKey.setSizeid(wCart.getSizeid());
			wCartKey.setBuykind(wCart.getBuykind());
			// Buy-kind-2 lines are priced from the promotion row for the promotionsid parameter,
			// falling back to the goods price. They are rejected when the promotion quantity is
			// below the requested quantity.
			if (wCart.getBuykind() != null && wCart.getBuykind().intValue() == 2) {
				wCartKey.setBuykind((byte)2);
				WCart cart = iwCartService.selectByPrimaryKey(wCartKey);
				if (cart != null) {
					// 组织参数
					WPromotionsstoreKey key = new WPromotionsstoreKey();
				    key.setColorid(wCart.getColorid());
					key.setGoodsid(wCart.getGoodsid());
					key.setSizeid(wCart.getSizeid());
					key.setPromotionsid(Integer.valueOf(promotionsid));
					WPromotionsstore promotionsstore = iwPromotionsStoreService.selectByPrimaryKey(key);
					WGoods wGoods = iwGoodsService.selectByPrimaryKey(wCart.getGoodsid());
					BigDecimal price =  promotionsstore.getPromotprice() == null?wGoods.getPrice():promotionsstore.getPromotprice();
					cart.setPrice(price);
					//判断促销库存是否充足
					if (promotionsstore.getPromotqty().intValue() >= wCart.getQuantity().intValue())
						list.add(cart);
					else {
						return JSON.toJSONString("noinventory");
					}
				} else {
					return JSON.toJSONString("noexist");
				}

			} else {
				WCart cart = iwCartService.selectByPrimaryKey(wCartKey);
				
				WGoods wGoods = iwGoodsService.selectByPrimaryKey(wCart.getGoodsid());
				if (cart != null) {
					// 组织参数
					String barCode = cart.getBarcode();
					if(barCode ==null || barCode.equals("")) {
						BarcodeExample example = new BarcodeExample();
						example.createCriteria().andGoodsidEqualTo(cart.getGoodsid()).andColoridEqualTo(cart.getColorid()).andSizeidEqualTo(cart.getSizeid());
						List<Barcode> barcodes = iBaseService.selectByExample(example,BarcodeMapper.class,"selectByExample");
						if (barcodes != null && barcodes.size() > 0) {
							barCode = barcodes.get(0).getBarcode(); 
						}
					}
					int storeQty = 0;
					//如果线上有库存信息按线上逻辑判断是否有库存
					if (wInterfaceout != null && wInterfaceout.getActive().byteValue() == 1 && barCode != null && !"".equals(barCode)) {
						Department department = new Department();
						if (wConfig != null && wConfig.getItemvalue() != null && wConfig.getItemvalue().equals("4") && store_config != null && !StringUtils.isEmpty(store_config.getItemvalue()) && store_config.getItemvalue().equals("1")) {
							department = iDepartmentService.selectByPrimaryKey(vip.getDepartmentid());
						}
						if("F100".equals(wInterfaceout.getVersion())) {
							JSONObject jsonObject = iZhxF100ApiService.DepotSkuStockByOne(barCode,department==null || department.getCode()==null || department.getCode().equals("")?"":department.getCode());
							JSONArray zhxs = JSONArray.fromObject(jsonObject.get("Data"));
							// A missing row or an empty k_num leaves storeQty at 0, which rejects
							// the line below.
							JSONObject obj = zhxs != null && zhxs.size() > 0 ? zhxs.getJSONObject(0) : null;
							String qty = obj != null ? obj.getString("k_num") : null;
							if (qty != null && !"".equals(qty))
								storeQty = Integer.valueOf(qty);
						}else {
							JSONObject jsonObject = iZhxApiService.DepotSkuStockByOne(barCode,department==null || department.getCode()==null || department.getCode().equals("")?"":department.getCode());
							JSONArray zhxs = jsonObject.getJSONArray("obj");
							JSONObject obj = zhxs != null && zhxs.size() > 0 ? zhxs.getJSONObject(0) : null;
							String qty = obj != null ? obj.getString("k_num") : null;
							if (qty != null && !"".equals(qty))
								storeQty = Integer.valueOf(qty);
						}
					}
					else {
						WStoreKey key = new WStoreKey();
						key.setColorid(wCart.getColorid());
						key.setGoodsid(wCart.getGoodsid());
						key.setSizeid(wCart.getSizeid());
						WStore store = iwStoreService.selectByPrimaryKey(key);
						storeQty = store.getQuantity();
					}
					// Supplier, shipment type, postage and the goods row are attached to the cart
					// row for the service.
					cart.setSupplierid(wGoods.getSupplierid() == null ? 0 : wGoods.getSupplierid().intValue());
					cart.setPostType(wGoods.getShipmenttype());
					cart.setPostFee(wGoods.getPostage());
					cart.setwGoods(wGoods);
					// goodsPost keeps the highest postage among shipmenttype-0 goods. Example:
					// postages 8, 12 and 10 give 8, then 12, and stay at 12. Any other shipment
					// type sets postType to "province".
					if (wGoods.getShipmenttype().byteValue() == 0) {
						if (goodsPost.compareTo(new BigDecimal(0)) == 0)
							goodsPost = wGoods.getPostage();
						else if (goodsPost.compareTo(new BigDecimal(0)) == 1 
								&& goodsPost.compareTo(wGoods.getPostage()) == -1)
							goodsPost = wGoods.getPostage();
					} 
					else
						postType = "province";
					// takeseft keeps the first takeself value that is not "0"; once such a value
					// is set, later lines no longer change it.
					if (takeseft.equals("") || takeseft.equals("0")) {
						takeseft = wGoods.getTakeself().toString();
					}
					// 检查库存是否充足,并且商品没有下架
					if (wGoods.getAtlist().byteValue() == 0)
						return JSON.toJSONString("offshelves");
					else
						if(storeQty > 0 && storeQty>=cart.getQuantity()){
							list.add(cart);
						}
						else {
							return JSON.toJSONString("noinventory");
						}
				}
				else
					return JSON.toJSONString("noexist");
			}
		}
		//更新优惠券状态
		WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
		wInterfaceoutExample.createCriteria().andActiveEqualTo(Byte.valueOf("1")).andSubsystemEqualTo("Zhx");
		List<WInterfaceout> wInterfaceouts = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
		if (wInterfaceouts != null && wInterfaceouts.size() > 0) {
			if ("F100".equals(wInterfaceouts.get(0).getVersion()))
				iZhxF100ApiService.updateCouponState(wInterfaceouts.get(0), vip);
			else
				iZhxApiService.updateCouponState(wInterfaceouts.get(0), vip);
		}
		// Here the ticket errors are returned as bare strings, not JSON-encoded as in createorder.
		if (ticketno != null && !ticketno.equals("")) {
			WVipticket wVipticket = iwVipTicketService.selectByPrimaryKey(Long.valueOf(ticketno));
			if (wVipticket != null && wVipticket.getStatus().byteValue() == 1) {
				return "uesd";
			}
			if (wVipticket != null && wVipticket.getEndtime() != null && wVipticket.getEndtime().getTime() < new Date().getTime()) {
				return "due";
			}
		}

		String result = "";
		//建立订单
		try {
			result = iEshoporderService.createorder2(vip, list, eshoporder, wxid, employeeid, ticketno, amt_ticket,
					postType, goodsPost, takeseft, promotionsid);
		} catch (Exception e) {
			e.printStackTrace();
			result = "fail";
		}
		return JSON.toJSONString(result);
	}
	
	/*
	 * 方法说明		： 创建订单 - 订单调整
	 */
	@RequestMapping("/adjustOrder")
	public ModelAndView adjustOrder(HttpServletRequest request) {
		// Rebuilds the adjust-order page from the goods JSON array. Each item is matched against
		// the member's cart rows on GoodsID, SizeID, ColorID and BuyKind, and each match is
		// compared with the local store quantity. Quantity changes are made only on the loaded
		// cart objects sent to the view; this method writes nothing back.
		Vip vip = (Vip) request.getSession().getAttribute("vip");
		String goods = request.getParameter("goods");
		com.alibaba.fastjson.JSONArray array = com.alibaba.fastjson.JSONArray.parseArray(goods);
		List<LinkedHashMap<String, Object>> clist = iwCartService.getCartByVip(vip.getVipid());
		List<HashMap<String, Object>> oList = new ArrayList<HashMap<String,Object>>();
		for (Object object : array) {
			com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSONObject.parseObject(object.toString());
			for (LinkedHashMap<String, Object> map : clist) {
				if (map.get("GoodsID").toString().equals(json.get("goodsid").toString())
					&& map.get("SizeID").toString().equals(json.get("sizeid").toString()) 
					&& map.get("ColorID").toString().equals(json.get("colorid").toString())
					&& map.get("BuyKind").toString().equals(json.get("buykind").toString())) {
					
					String goodsid = json.get("goodsid").toString();
					String colorid = json.get("colorid").toString();
					String sizeid = json.get("sizeid").toString();
					String buykind = json.get("buykind").toString();
					
					WGoods wgoods = iwGoodsService.selectByPrimaryKey(goodsid);
					WCartKey cartKey = new WCartKey();
					cartKey.setVipid(vip.getVipid());
					cartKey.setGoodsid(goodsid);
					cartKey.setColorid(colorid);
					cartKey.setSizeid(sizeid);
					cartKey.setBuykind(Byte.valueOf(buykind));
					WCart cart = iwCartService.selectByPrimaryKey(cartKey);
					WStoreKey storeKey = new WStoreKey();
					storeKey.setGoodsid(goodsid);
					storeKey.setColorid(colorid);
					storeKey.setSizeid(sizeid);
					WStore store = iwStoreService.selectByPrimaryKey(storeKey);
					// The store price overrides the goods price when it is set.
					BigDecimal price =  store.getPrice() == null ? wgoods.getPrice() : store.getPrice();
					wgoods.setPrice(price);
					
					HashMap<String, Object> jsonMap = new HashMap<String, Object>();
					jsonMap.put("name", map.get("GoodName"));			//商品名
					jsonMap.put("size", map.get("Size"));				//尺码
					jsonMap.put("color", map.get("Color"));				//颜色
					jsonMap.put("price", price);						//单价
					jsonMap.put("imgpath", map.get("ImgPath"));			//图片
					//判断是否下架
					if (wgoods.getAtlist().byteValue() == 1){
						//判断库存是否大于qty
						if(cart.getQuantity() > store.getQuantity()){
							//库存小于qty
							cart.setQuantity(store.getQuantity());
							jsonMap.put("qty",store.getQuantity());
							jsonMap.put("inv", "noenough");
						}else {
							jsonMap.put("qty", cart.getQuantity());		//数量
							jsonMap.put("inv", "enough");
						}
						jsonMap.put("storeQty", store.getQuantity());
					}else{
						cart.setQuantity(0);
						jsonMap.put("qty", 0);		//数量
						jsonMap.put("inv", "noenough");
						jsonMap.put("storeQty", 0);
					}
					jsonMap.put("cart", cart);							//购物车实体
					
					oList.add(jsonMap);
				}
			}
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("oList", oList);
		return new ModelAndView("mall/createorder/adjustOrder", map);
	}
	/*
	 * 方法说明		： 创建订单 - 订单调整
	 */
	@RequestMapping("/adjustOrder2")
	@ResponseBody
	public String adjustOrder2(HttpServletRequest request) {
		// adjust_json and del_json are passed to the cart service unparsed; any exception yields
		// false.
		Vip vip = (Vip) request.getSession().getAttribute("vip");
		String adjust_json = request.getParameter("adjust_json");
		String del_json = request.getParameter("del_json");
		
		Boolean result = true;
		try {
			iwCartService.adjustOrder(vip, adjust_json, del_json);
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return JSON.toJSONString(result);
	}
	/*
	 * 方法说明		：	默认收件信息
	 */
	@RequestMapping("/defExpress")
	@ResponseBody
	public String defExpress (HttpServletRequest request) {
		// Sorting by AllotFlag descending puts a flagged address first. With no rows, an empty
		// Vipconsignee is serialised. When rows exist, the query runs twice.
		Vip vip = (Vip) request.getSession().getAttribute("vip");
		VipconsigneeExample example = new VipconsigneeExample();
		example.createCriteria().andVipidEqualTo(vip.getVipid());
		example.setOrderByClause(" AllotFlag desc");
		Vipconsignee vipconsignee = ivipConsigneeService.selectByExample(example).size() != 0 ? ivipConsigneeService.selectByExample(example).get(0) : new Vipconsignee();
		return JSON.toJSONString(vipconsignee);
	}
	/*
	 * 方法说明		：	订单页面 -- 更多发货方式
	 */
	@RequestMapping(value="/createorder_taketheir",method=RequestMethod.GET)
	public ModelAndView takeTheir(HttpServletRequest request) {
		return new ModelAndView("mall/createorder/createorder_taketheir");
	}
	/*
	 * 方法说明		：	自提门店
	 * 参数			：	lng经度，lat纬度
	 */
	@RequestMapping("/getRecentStore")
	@ResponseBody
	public String getRecentStore(HttpServletRequest request) {
		// Picks the single nearest pickup store among departments with eshop send on, stop off and
		// send on. Config 256 gives an optional maximum compared directly with the
		// MapTools.getDistance result; 0, blank or missing means no limit. A position of "0","0"
		// returns an empty Department.
		String lng1 = request.getParameter("lng");
		String lat1 = request.getParameter("lat");
		WConfig wConfig = iwConfigService.selectByPrimaryKey((short)256);
		int itemValue = wConfig == null ? 0 : StringUtils.isBlank(wConfig.getItemvalue()) ? 0 : Integer.valueOf(wConfig.getItemvalue());
		DepartmentExample example = new DepartmentExample();
		example.createCriteria().andEshopsendflagEqualTo(true).andStopflagEqualTo(false).andSendflagEqualTo(true);
		List<Department> deptList = iDepartmentService.selectByExample(example);
		double distance = 0.0;
		Department ttDept = new Department();
		if (!lng1.equals("0") && !lat1.equals("0")) {
			for (Department department : deptList) {
				if (department.getLocationX() != null && department.getLocationY() != null) {
					double lng2 = Double.valueOf(department.getLocationX());
					double lat2 = Double.valueOf(department.getLocationY());
					if (itemValue > 0) {
						// distance 0.0 means no store has been chosen yet. Example with a limit of
						// 5 and stores at 7, 3 and 4: 7 is skipped, 3 is chosen, and 4 is not
						// nearer.
						if (distance == 0.0) {
							double val = MapTools.getDistance(Double.valueOf(lng1), Double.valueOf(lat1), lng2, lat2);
							if (val <= itemValue) {
								distance = val;
								ttDept = department;
							}
						}
						else {
							double distance2 = MapTools.getDistance(Double.valueOf(lng1), Double.valueOf(lat1), lng2, lat2);
							if (distance > distance2 && distance2 <= itemValue) {
								distance = distance2;
								ttDept = department;
							}
						}
					}
					else {
						if (distance == 0.0) {
							distance = MapTools.getDistance(Double.valueOf(lng1), Double.valueOf(lat1), lng2, lat2);
							ttDept = department;
						}
						else {
							double distance2 = MapTools.getDistance(Double.valueOf(lng1), Double.valueOf(lat1), lng2, lat2);
							if (distance > distance2) {
								distance = distance2;
								ttDept = department;
							}
						}
					}
				}
			}
		}
		return JSON.toJSONString(ttDept);
	}
	/*
	 * 方法说明	: 自提门店 - 省(市,县)
	 * param	: type省（市,县）
	 */
	@RequestMapping("/taketheir_province_city_county")
	public ModelAndView taketheir_province_city_county (HttpServletRequest request) throws UnsupportedEncodingException {
		// Returns a choice list of provinces, of cities in a province, or of counties in a
		// province and city, depending on type.
		String type = request.getParameter("type");
		String typename = "";
		List<LinkedHashMap<String, Object>> dList = new ArrayList<LinkedHashMap<String,Object>>();
		if (type.equals("province")) {
			dList = departmentService.deptProvince();
			typename = "选择省份";
		}
		else {
			//省
			String province= Common.unescape(new String(request.getParameter("province").getBytes("iso-8859-1"),"utf-8")); 
			if (type.equals("city")) {
				typename = "选择城市";
				dList = departmentService.deptCity(province);
			}
			else {
				String city = Common.unescape(new String(request.getParameter("city").getBytes("iso-8859-1"),"utf-8"));
				typename = "选择区县";
				dList = departmentService.deptCounty(province,city);
			}
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("list", dList);
		map.put("type", type);
		map.put("typename", typename);
		return new ModelAndView("mall/createorder/taketheir_province_city_county", map);
	}
	/*
	 * 方法说明	: 自提门店 - 获取当前地址门店个数
	 * param	: department省市县
	 */
	@RequestMapping("/eshopcount")
	@ResponseBody
	public String eshopcount (HttpServletRequest request,Department department) {
		// Returns the full list of sending departments with an address in the given province, city
		// and county; callers receive the list, not a number.
		DepartmentExample example = new DepartmentExample();
		example.createCriteria().andProvinceEqualTo(Common.unescape(department.getProvince()))
		.andCityEqualTo(Common.unescape(department.getCity())).andCountyEqualTo(Common.unescape(department.getCounty()))
		.andAddrIsNotNull().andEshopsendflagEqualTo(true).andSendflagEqualTo(true);
		List<Department> list = iDepartmentService.selectByExample(example);
		return JSON.toJSONString(list);
	}
	/*
	 * 方法说明	: 自提门店 - 选择门店
	 */
	@RequestMapping("/taketheir_department")
	public ModelAndView taketheir_department (HttpServletRequest request) throws UnsupportedEncodingException {
		// Lists pickup stores in one county. With a distance limit from config 256, only stores
		// with coordinates inside it are kept, and only when the caller sent a position.
		String province= Common.unescape(new String(request.getParameter("province").getBytes("iso-8859-1"),"utf-8")); 
		String city = Common.unescape(new String(request.getParameter("city").getBytes("iso-8859-1"),"utf-8"));
		String county = Common.unescape(new String(request.getParameter("county").getBytes("iso-8859-1"),"utf-8"));
		String lng1 = request.getParameter("lng");
		String lat1 = request.getParameter("lat");
		WConfig wConfig = iwConfigService.selectByPrimaryKey((short)256);
		int itemValue = wConfig == null ? 0 : StringUtils.isBlank(wConfig.getItemvalue()) ? 0 : Integer.valueOf(wConfig.getItemvalue());
		DepartmentExample example = new DepartmentExample();
		example.createCriteria().andProvinceEqualTo(province)
		.andCityEqualTo(city).andCountyEqualTo(county)
		.andAddrIsNotNull().andEshopsendflagEqualTo(true).andSendflagEqualTo(true);
		List<Department> list = iDepartmentService.selectByExample(example);
		HashMap<String, Object> map = new HashMap<String, Object>();
		List<LinkedHashMap<String, Object>> deptList = new ArrayList<LinkedHashMap<String,Object>>();
		for (Department department : list) {
			LinkedHashMap<String, Object> map2 = new LinkedHashMap<String, Object>();
			if (itemValue > 0) {
				if (StringUtils.isNotBlank(lng1) && StringUtils.isNotBlank(lat1) && !lng1.equals("null") && !lat1.equals("null")) {
					if (StringUtils.isNotBlank(department.getLocationX()) && StringUtils.isNotBlank(department.getLocationY())) {
						double lng2 = Double.valueOf(department.getLocationX());
						double lat2 = Double.valueOf(department.getLocationY());
						double distance = MapTools.getDistance(Double.valueOf(lng1), Double.valueOf(lat1), lng2, lat2);
						if (distance <= itemValue) {
							map2.put("distance", String.valueOf(distance));
							map2.put("department", department);
							deptList.add(map2);
						}
					}
				}
			}
			else {
				// Without a limit, every store is kept. Its distance is the computed value,
				// "999999999" when the store has no coordinates, or "none" when no position was
				// sent.
				if (StringUtils.isNotBlank(lng1) && StringUtils.isNotBlank(lat1) && !lng1.equals("null") && !lat1.equals("null")) {
					if (StringUtils.isNotBlank(department.getLocationX()) && StringUtils.isNotBlank(department.getLocationY())) {
						double lng2 = Double.valueOf(department.getLocationX());
						double lat2 = Double.valueOf(department.getLocationY());
						double distance = MapTools.getDistance(Double.valueOf(lng1), Double.valueOf(lat1), lng2, lat2);
						map2.put("distance", String.valueOf(distance));
					}
					else
						map2.put("distance", "999999999");
				}
				else
					map2.put("distance", "none");
				map2.put("department", department);
				deptList.add(map2);
			}
		}
		// Sorting with ComparatorHashMap happens only when a position was sent.
		if (StringUtils.isNotBlank(lng1) && StringUtils.isNotBlank(lat1) && !lng1.equals("null") && !lat1.equals("null")) {
			ComparatorHashMap comparator = new ComparatorHashMap();
			Collections.sort(deptList, comparator);
		}
		map.put("list", deptList);
		return new ModelAndView("mall/createorder/taketheir_department",map);
	}
	/*
	 * 方法说明	: 自提门店 - 地图
	 * param	: departmentid门店id
	 */
	@RequestMapping("/taketheir_map")
	public ModelAndView taketheir_map (HttpServletRequest request) {
		String departmentid = request.getParameter("departmentid");
		String lng = request.getParameter("lng");
		String lat = request.getParameter("lat");
		HashMap<String, Object> map = new HashMap<String, Object>();
		Department department = iDepartmentService.selectByPrimaryKey(departmentid);
		// A distance is computed only when both store coordinates and a non-zero caller position
		// are present; otherwise "none" is sent.
		if (department.getLocationX() != null && !department.getLocationX().equals("") && 
				department.getLocationY() != null && !department.getLocationY().equals("")) {
			if (lng != null && !lng.equals("") && !lng.equals("0") && lat != null && !lat.equals("") && !lat.equals("0")) {
				double lng2 = Double.valueOf(department.getLocationX());
				double lat2 = Double.valueOf(department.getLocationY());
				double distance = MapTools.getDistance(Double.valueOf(lng), Double.valueOf(lat), lng2, lat2);
				map.put("distance", String.valueOf(distance));
			}
			else
				map.put("distance", "none");
		}
		else
			map.put("distance", "none");
		map.put("department", department);
		return new ModelAndView("mall/createorder/taketheir_map",map);
	}
	/*
	 * 方法说明	: 自提门店 - 记录修改日志
	 * param	: departmentid门店id
	 */
	@RequestMapping("/taketheir_log")
	@ResponseBody
	public void taketheir_log (HttpServletRequest request) {
		// Logs a change of pickup store. Nothing happens without a member or a department id. The
		// text combines member code and name with department code and name.
		String departmentid = request.getParameter("departmentid");
		Vip vip = (Vip) request.getSession().getAttribute("vip");
		if (StringUtils.isNotBlank(departmentid) && vip != null) {
			Department department = departmentMapper.selectByPrimaryKey(departmentid);
			WLogs wLogs = new WLogs();
			wLogs.setLogdate(new Date());
			wLogs.setLogtype((byte)1);
			wLogs.setUsername(vip.getVip());
			wLogs.setPoperating("提交订单");
			wLogs.setOperating("修改自提门店");
			wLogs.setOpercontent("会员" + vip.getCode() + vip.getVip() + "将订单的自提门店修改为" + department.getCode() + department.getDepartment());
			iBaseService.insertSelective(wLogs,WLogsMapper.class,"insertSelective");
		}
	}
	/*
	 * 方法说明	: 收货
	 * param	: orderid订单id
	 */
	@RequestMapping("/receiveOrder")
	@ResponseBody
	public String receiveOrder (HttpServletRequest request) {
		// Marks an order as received with orderflag 7 and the current receive time, but only for
		// an order owned by the session member; otherwise "fail" is returned.
		String orderid = request.getParameter("orderid");
		Eshoporder eshoporder = new Eshoporder();
		eshoporder.setEshoporderid(Integer.valueOf(orderid));
		eshoporder.setOrderFlag((short)7);
		eshoporder.setRecievetime(new Date());
		String result = "success";
		try {
			Vip vip = (Vip) request.getSession().getAttribute("vip");
			Eshoporder owned = iEshoporderService.selectByPrimaryKey(Integer.valueOf(orderid));
			if (owned == null || vip == null || !vip.getVipid().equals(owned.getVipid()))
				return JSON.toJSONString("fail");
			Boolean ok = true;
			//更新至线上
			WInterfaceout wInterfaceout = wInterfaceoutMapper.selectByPrimaryKey("Zhx");
			// When the "Zhx" interface is active and its param 1 is "2", the remote system must
			// first confirm the transaction for the order number. A missing or unsuccessful answer
			// leaves the order unchanged and returns "fail".
			if (wInterfaceout != null && wInterfaceout.getActive() != null && wInterfaceout.getActive().intValue() == 1) {
				WInterfaceconfigExample example = new WInterfaceconfigExample();
				example.createCriteria().andSubsystemEqualTo("Zhx").andParamidEqualTo(Short.valueOf("1")).andParamvalueEqualTo("2");
				List<WInterfaceconfig> wInterfaceconfigsList = iBaseService.selectByExample(example, WInterfaceconfigMapper.class, "selectByExample");
				if (wInterfaceconfigsList != null && wInterfaceconfigsList.size() > 0) {
					Eshoporder order = iEshoporderService.selectByPrimaryKey(Integer.valueOf(orderid));
					JSONObject object = iZhxApiService.ECOrderTransaction(wInterfaceout, order.getNo());
					if (object != null && "1".equals(object.getString("success")))
						ok = true;
					else
						ok = false;
				}
			}
			if (ok) {
				// Only the set columns are updated, since the object holds just id, flag and
				// receive time.
				iEshoporderService.updateByPrimaryKeySelective(eshoporder);
				eshoporder = new Eshoporder();
				eshoporder = iEshoporderService.selectByPrimaryKey(Integer.valueOf(orderid));
			}
			else
				result = "fail";
		} catch (Exception e) {
			e.printStackTrace();
			result = "fail";
		}
		return JSON.toJSONString(result);
	}
	/*
	 * 方法说明 :	取消订单
	 * param 	：	orderid订单id
	 */
	@RequestMapping("/cancelOrder")
	@ResponseBody
	public String cancelOrder (HttpServletRequest request) {
		// orderid here is a combined order number, and every split order sharing it is checked in
		// list order. A BuyerPayMemo of "SUBMITPAY", compared in upper case, stops with "paying",
		// and a flag other than 3 stops with "error". Flag-3 orders are cancelled through the
		// service, and splits cancelled before a stop stay cancelled. A number matching nothing
		// returns "success".
		Vip vip = (Vip) request.getSession().getAttribute("vip");
		String orderid = request.getParameter("orderid");
		String result = "success";
		try {
			EshoporderExample example = new EshoporderExample();
			example.createCriteria().andComordernoEqualTo(orderid);
			List<Eshoporder> list = iEshoporderService.selectByExample(example);
			for (Eshoporder eshoporder : list) {
				if (eshoporder.getBuyerPayMemo() != null && !eshoporder.getBuyerPayMemo().equals("")) {
					if (eshoporder.getBuyerPayMemo().toUpperCase().equals("SUBMITPAY")) {
						result = "paying";
						break;
					}
					else {
						if (eshoporder.getOrderFlag().shortValue() != 3) {
							result = "error";
							break;
						}
						else {
							iEshoporderService.cancelOrder(eshoporder.getEshoporderid().toString(), vip);
						}
					}
				}
				else {
					if (eshoporder.getOrderFlag().shortValue() != 3) {
						result = "error";
						break;
					}
					else {
						iEshoporderService.cancelOrder(eshoporder.getEshoporderid().toString(), vip);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = "fail";
		}
		return JSON.toJSONString(result);
	}
	/*
	 * 方法说明	: 评论导购和商品
	 */
	@RequestMapping("/discussGuide")
	public ModelAndView discussGuide (HttpServletRequest request) {
		// Prepares the comment page for an order (discusstype "order") or a fitting-room session.
		// An existing comment by the member for that order, or for that employee and fitting, is
		// sent as "comment" with isExist "yes".
		HashMap<String, Object> map = new HashMap<String, Object>();
		Vip vip = (Vip) request.getSession().getAttribute("vip");
		String employeeid = request.getParameter("employeeid");
		String orderid = request.getParameter("orderid");
		String orderflag = request.getParameter("orderflag");
		String fitting = request.getParameter("fitting");
		/**
		 * discusstype：评论类型，order为订单评论，其他为试衣间评论		
		 */
		String discusstype = request.getParameter("discusstype");
		WdOrders wdOrders = (WdOrders) iBaseService.selectByPrimaryKey(Long.valueOf(orderid),WdOrdersMapper.class,"selectByPrimaryKey");
		WGuidecommentExample wGuidecommentExample = new WGuidecommentExample();
		if (discusstype.equalsIgnoreCase("order")) {
			wGuidecommentExample.createCriteria().andVipidEqualTo(vip.getVipid()).andEshoporderidEqualTo(Integer.valueOf(orderid));
		}
		else
			wGuidecommentExample.createCriteria().andVipidEqualTo(vip.getVipid()).andEmployeeidEqualTo(employeeid).andFittingEqualTo(Long.valueOf(fitting));
		List<WGuidecomment> list = iwGuideCommentService.selectByExample(wGuidecommentExample);
		if (discusstype.equalsIgnoreCase("order")) {
			// For an order, guides are collected from the detail lines without duplicates, each
			// with their department, and their ids are joined by commas. Example: lines for A, B
			// and A give ",A,B", sent as "A,B" after the leading comma is dropped.
			WdOrdersdtlExample wdOrdersdtlExample = new WdOrdersdtlExample();
			wdOrdersdtlExample.createCriteria().andOrderidEqualTo(Long.valueOf(orderid));
			List<WdOrdersdtl> wdOrdersdtls = iBaseService.selectByExample(wdOrdersdtlExample,WdOrdersdtlMapper.class,"selectByExample");
			List<HashMap<String, Object>> employees = new ArrayList<HashMap<String,Object>>();
			employeeid = "";
			for (int i = 0; i < wdOrdersdtls.size(); i++) {
				WdOrdersdtl wdOrdersdtl = wdOrdersdtls.get(i);
				HashMap<String, Object> m = new HashMap<String, Object>();
				if (wdOrdersdtl.getEmployeeid() != null && !wdOrdersdtl.getEmployeeid().equals("")) {
					boolean isExist = false;
					if (employees != null && employees.size() > 0) {
						for (int j = 0; j < employees.size(); j++) {
							Employee employee = (Employee) employees.get(j).get("employee");
							if (wdOrdersdtl.getEmployeeid().equals(employee.getEmployeeid())) {
								isExist = true;
								break;
							}
						}
					}
					if (!isExist) {
						Employee employee = iEmployeeService.selectByPrimaryKey(wdOrdersdtl.getEmployeeid());
						Department department = iDepartmentService.selectByPrimaryKey(employee.getDepartmentid());
						m.put("employee", employee);
						m.put("department", department);
						employees.add(m);
						employeeid = employeeid + "," + wdOrdersdtl.getEmployeeid();
					}
				}
			}
			map.put("employees", employees);
			map.put("employeeid", employeeid.isEmpty() ? "" : employeeid.substring(1));
			map.put("wdOrders", wdOrders);
		}
		else {
			Employee employee = iEmployeeService.selectByPrimaryKey(employeeid);
			Department department = (Department) iBaseService.selectByPrimaryKey(employee.getDepartmentid(),DepartmentMapper.class,"selectByPrimaryKey");
			map.put("employee", employee);
			map.put("department", department);
			map.put("employeeid", employeeid);
		}


		map.put("orderid", orderid);
		map.put("fitting", fitting);
		map.put("discusstype", discusstype);
		map.put("orderflag", orderflag);
		String isExist = "no";
		if (list.size() > 0) {
			isExist = "yes";
			map.put("comment", list.get(0));
		}
		map.put("isExist", isExist);
		return new ModelAndView("VIP/guidecomment",map);
	}
	/*
	 * 方法说明		: 保存评论
	 * param		: choice等级，discuss评论内容，employeeid逗号分隔，orderid订单
	 * param		: ordertype-0导购，1商品，2门店，3试衣间
	 */
	@RequestMapping("/saveDiscuss")
	@ResponseBody
	public String saveDiscuss (HttpServletRequest request) {
		// Stores one set of comments per member and order, or per member, employee and fitting; an
		// existing match gives "exist". A comma-separated employeeid creates one comment per id,
		// sharing one timestamp, with ordertype from the parameter (default 1). A single id uses
		// ordertype 1, and a fitting comment uses 3. Ids come from dbUtil.generateTableID.
		String result = "";
		try {
			Vip vip = (Vip) request.getSession().getAttribute("vip");
			String choice = request.getParameter("choice");
			// discuss must be present; an empty value leaves the context unset.
			String discuss = request.getParameter("discuss").equals("") ? "" : Common.unescape(request.getParameter("discuss"));
			String employeeid = request.getParameter("employeeid");
			String orderid = request.getParameter("orderid");
			String fitting = request.getParameter("fitting");
			String discusstype = request.getParameter("discusstype");
			String ordertype = request.getParameter("ordertype");//评论对象类型
			WGuidecommentExample example = new WGuidecommentExample();
			if (discusstype.equalsIgnoreCase("order")) {
				example.createCriteria().andVipidEqualTo(vip.getVipid()).andEshoporderidEqualTo(Integer.valueOf(orderid));
				List<WGuidecomment> list = iwGuideCommentService.selectByExample(example);
				if (list.size() == 0) {
					if (employeeid.indexOf(",") > -1) {
						String[] employeeids =employeeid.split(",");
						Date now = new Date();
						for (int i = 0; i < employeeids.length; i++) {
							String CommentID = dbUtil.generateTableID("W_GuideComment", "CommentID");
							WGuidecomment wGuidecomment = new WGuidecomment();
							wGuidecomment.setCommentid(Long.valueOf(CommentID));
							wGuidecomment.setVipid(vip.getVipid());
							wGuidecomment.setEmployeeid(employeeids[i]);
							wGuidecomment.setEshoporderid(Integer.valueOf(orderid));
							wGuidecomment.setCreated(now);
							wGuidecomment.setComlevel(Byte.valueOf(choice));
							wGuidecomment.setOrdertype(ordertype == null || ordertype.equals("") ? 1 : Byte.valueOf(ordertype));
							if (discuss != null && !discuss.equals(""))
								wGuidecomment.setContext(discuss);
							result = "ordersuccess";
							iwGuideCommentService.insertSelective(wGuidecomment);
						}
					}
					else {
						String CommentID = dbUtil.generateTableID("W_GuideComment", "CommentID");
						WGuidecomment wGuidecomment = new WGuidecomment();
						wGuidecomment.setCommentid(Long.valueOf(CommentID));
						wGuidecomment.setVipid(vip.getVipid());
						wGuidecomment.setEmployeeid(employeeid);
						wGuidecomment.setEshoporderid(Integer.valueOf(orderid));
						wGuidecomment.setCreated(new Date());
						wGuidecomment.setComlevel(Byte.valueOf(choice));
						wGuidecomment.setOrdertype((byte)1);
						if (discuss != null && !discuss.equals(""))
							wGuidecomment.setContext(discuss);
						result = "ordersuccess";
						iwGuideCommentService.insertSelective(wGuidecomment);
					}
				}
				else
					result = "exist";
			}
			else {
				example.createCriteria().andVipidEqualTo(vip.getVipid()).andEmployeeidEqualTo(employeeid).andFittingEqualTo(Long.valueOf(fitting));
				List<WGuidecomment> list = iwGuideCommentService.selectByExample(example);
				if (list.size() == 0) {
					String CommentID = dbUtil.generateTableID("W_GuideComment", "CommentID");
					WGuidecomment wGuidecomment = new WGuidecomment();
					wGuidecomment.setCommentid(Long.valueOf(CommentID));
					wGuidecomment.setVipid(vip.getVipid());
					wGuidecomment.setEmployeeid(employeeid);
					wGuidecomment.setFitting(Long.valueOf(fitting));
					wGuidecomment.setCreated(new Date());
					wGuidecomment.setComlevel(Byte.valueOf(choice));
					wGuidecomment.setOrdertype((byte)3);
					if (discuss != null && !discuss.equals(""))
						wGuidecomment.setContext(discuss);
					iwGuideCommentService.insertSelective(wGuidecomment);
					result = "fittingsuccess";
				}
				else
					result = "exist";
			}

		} catch (Exception e) {
			result = "fail";
			e.printStackTrace();
		}
		return JSON.toJSONString(result);
	}
	/*
	 * 方法说明 ： 待提交订单
	 */
	@RequestMapping("/uncommittedorder")
	public ModelAndView uncommittedorder (HttpServletRequest request) {
		Map<String, Object> map = new HashMap<String, Object>();

		// Balances are refreshed as in orderdetail, except that a failed VIP-subsystem lookup and
		// a missing interface row here keep the session values.
		Vip vip = (Vip) request.getSession().getAttribute("vip");
		JSONObject jsonObject = null;
		WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
		wInterfaceoutExample.createCriteria().andActiveEqualTo((byte)1);
		List<WInterfaceout> interfaceouts = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
		if (interfaceouts.size() > 0) {
			WInterfaceout wInterfaceout = new WInterfaceout();
			for (int i = 0; i < interfaceouts.size(); i++) {
				if ("VIP".equals(interfaceouts.get(i).getSubsystem()))
					wInterfaceout = interfaceouts.get(i);
				if ("REGENT".equals(interfaceouts.get(i).getSubsystem()))
					wInterfaceout = interfaceouts.get(i);
				if ("Zhx".equals(interfaceouts.get(i).getSubsystem()))
					wInterfaceout = interfaceouts.get(i);
			}
			if (wInterfaceout != null && "VIP".equals(wInterfaceout.getSubsystem())) {
				jsonObject = baisonApiService.getvipbytel(vip.getVipno(), vip.getMobilephone(), wInterfaceout);
				if (jsonObject != null) {
					String status = jsonObject.getString("status");
					if ("1".equals(status)) {
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						JSONObject jb = (JSONObject) jsonArray.get(0);
						String left_money = jb.getString("money");
						String vip_integral =jb.getString("customer_integral");
						String baisonpwd = jb.getString("password");
						vip.setVippassword(baisonpwd);
						if (left_money == null || "".equals(left_money)) {
							vip.setUsabledepositamount(BigDecimal.ZERO);
						}
						else
							vip.setUsabledepositamount(new BigDecimal(left_money));
						if (vip_integral == null || "".equals(vip_integral) || "null".equals(vip_integral)) {
							vip.setUsablepoint(BigDecimal.ZERO);
						}
						else
							vip.setUsablepoint(new BigDecimal(vip_integral));
						iVipSevice.updateByPrimaryKeySelective(vip);
						request.getSession().setAttribute("vip", vip);
					}
				}
			}
			else if (wInterfaceout != null && "REGENT".equals(wInterfaceout.getSubsystem())) {
				Vip vip2 = iVipSevice.selectByPrimaryKey(vip.getVipid());
				vip.setUsabledepositamount(vip2.getUsabledepositamount());;
				vip.setUsablepoint(vip2.getUsablepoint());
				List<LinkedHashMap<String, Object>> CustomerVIPlist = null;
				try {
					MultipleDataSource.setDataSourceKey("dataSource3");
					CustomerVIPlist = iRegentApiService.getCustomerVIPPoint_by_code(vip.getVipno());
					MultipleDataSource.setDataSourceKey("dataSource");
				} catch (Exception e) {
					e.printStackTrace();
					MultipleDataSource.setDataSourceKey("dataSource");
				}
				if (CustomerVIPlist != null && CustomerVIPlist.size() > 0) {
					vip.setUsablepoint(new BigDecimal(String.valueOf(CustomerVIPlist.get(0).get("Point"))));
				}
				request.getSession().setAttribute("vip", vip);
			}
			else if (wInterfaceout != null && "Zhx".equals(wInterfaceout.getSubsystem())) {
				if ("F100".equals(wInterfaceout.getVersion())) {
					iZhxF100ApiService.updateVip(wInterfaceout, vip);
				}
				else 
					iZhxApiService.updateVip(wInterfaceout, vip);
			}
		}
		BigDecimal amountsum = BigDecimal.ZERO;
		String PayByPoint = "0";
		BigDecimal amt_ticket = BigDecimal.ZERO;
		BigDecimal goodsPost = BigDecimal.ZERO;
		List<String> ticketGoodsStr = new ArrayList<String>();
		List<HashMap<String, Object>> decList = new ArrayList<HashMap<String,Object>>();
		List<HashMap<String, Object>> ticketGoods = new ArrayList<HashMap<String,Object>>();
		List<String> goodsList = new ArrayList<String>();
		int useticketcount = 0;
		String takeseft = "0";
		// Each line is priced from the store price, or the goods price when that is unset, then
		// discounted by the member type and totalled. Any goods with paybypoint 1 sets payByPoint
		// "1".
		List<LinkedHashMap<String, Object>> uncommittedorderlist = iEshoporderService.uncommittedorder(vip.getVipid());
		if (uncommittedorderlist.size() > 0) {
			Viptype viptype = iViptypeService.selectByPrimaryKey(vip.getViptypeid());
			for (int i = 0; i < uncommittedorderlist.size(); i++) {
				WGoods goods = iwGoodsService.selectByPrimaryKey(uncommittedorderlist.get(i).get("GoodsID").toString());
				WStoreKey key = new WStoreKey();
				key.setGoodsid(uncommittedorderlist.get(i).get("GoodsID").toString());
				key.setColorid(uncommittedorderlist.get(i).get("ColorID").toString());
				key.setSizeid(uncommittedorderlist.get(i).get("SizeID").toString());
				WStore wStore = iwStoreService.selectByPrimaryKey(key);
				BigDecimal price =  wStore.getPrice() == null ? goods.getPrice() : wStore.getPrice();
				goods.setPrice(price);
				if (takeseft.equals("") || takeseft.equals("0")) {
					takeseft = goods.getTakeself().toString();
				}
				if (goods.getPaybypoint().byteValue() == 1)
					PayByPoint = "1";
				WCart wcart = new WCart();
				wcart.setVipid(vip.getVipid());
				wcart.setGoodsid(uncommittedorderlist.get(i).get("GoodsID").toString());
				wcart.setColorid(uncommittedorderlist.get(i).get("ColorID").toString());
				wcart.setSizeid(uncommittedorderlist.get(i).get("SizeID").toString());
				wcart.setQuantity(Integer.valueOf(uncommittedorderlist.get(i).get("Quantity").toString()));

				HashMap<String, Object> jsonMap = new HashMap<String, Object>();
				jsonMap.put("name", uncommittedorderlist.get(i).get("GoodName"));			//商品名
				jsonMap.put("size", uncommittedorderlist.get(i).get("Size"));				//尺码
				jsonMap.put("color", uncommittedorderlist.get(i).get("Color"));				//颜色
				jsonMap.put("qty", uncommittedorderlist.get(i).get("Quantity"));			//数量
				jsonMap.put("price", price);												//单价
				jsonMap.put("imgpath", uncommittedorderlist.get(i).get("ImgPath"));			//图片
				jsonMap.put("cart", wcart);													//购物车实体
				jsonMap.put("goods", goods);
				decList.add(jsonMap);

				// The discount rate is read in tenths: a rate of 8.5 gives 0.85, so a price of 100
				// becomes 85.00. A null or zero rate means no discount.
				BigDecimal unitprice = price.multiply(viptype.getDiscountrate() == null ? BigDecimal.ONE : (viptype.getDiscountrate().compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ONE : viptype.getDiscountrate().divide(BigDecimal.TEN))).setScale(2,BigDecimal.ROUND_HALF_UP);
				amountsum = amountsum.add(unitprice.multiply(new BigDecimal(jsonMap.get("qty").toString())));

				// Lines with nouseticket 0 count as ticket-eligible; if at least one exists,
				// nouseticket 0 is sent to the view, otherwise 1.
				if (goods.getNouseticket() != null && goods.getNouseticket().byteValue() == 0) {	//可用优惠券
					amt_ticket = amt_ticket.add(unitprice.multiply(new BigDecimal(jsonMap.get("qty").toString())));
					useticketcount++;
					HashMap<String, Object> ticketGoosMap = new HashMap<String, Object>();
					ticketGoosMap.put("goodsid", goods.getGoodsid());
					ticketGoosMap.put("amountsum", unitprice.multiply(new BigDecimal(uncommittedorderlist.get(i).get("Quantity").toString())));
					ticketGoods.add(ticketGoosMap);
					ticketGoodsStr.add(goods.getGoodsid());
				}
				//按最高运费计算
				if (goods.getShipmenttype().byteValue() == 0) {
					if (goodsPost.compareTo(new BigDecimal(0)) == 0)
						goodsPost = goods.getPostage();
					else if (goodsPost.compareTo(new BigDecimal(0)) == 1 
							&& goodsPost.compareTo(goods.getPostage()) == -1)
						goodsPost = goods.getPostage();
				}

				goodsList.add(goods.getGoodsid());
			}
			VipconsigneeExample vipconsigneeExample = new VipconsigneeExample();
			vipconsigneeExample.createCriteria().andVipidEqualTo(vip.getVipid());
			vipconsigneeExample.setOrderByClause(" AllotFlag desc");
			List<Vipconsignee> addrList = ivipConsigneeService.selectByExample(vipconsigneeExample);
			// With no address on file and takeseft still "0", the member is redirected to the
			// new-address page. The back URL is rebuilt as scheme, "://", host, ":port" unless the
			// port is 80 or 0, context path, servlet path and "?query".
			if (addrList.size() == 0 && takeseft.equals("0")) {
				String strBackUrl = request.getScheme()+"://";
				if(request.getServerName() != null){
					strBackUrl += request.getServerName();
				}
				if(request.getServerPort() != 0 && request.getServerPort() != 80){
					strBackUrl += ":"+request.getServerPort();
				}
				if(request.getContextPath() != null){
					strBackUrl += request.getContextPath();
				}
				if(request.getServletPath()!= null){
					strBackUrl += request.getServletPath();
				}
				if(request.getQueryString() != null){
					strBackUrl += "?"+request.getQueryString();
				}
				HashMap<String, Object> map2 = new HashMap<String, Object>();
				map2.put("fromBuyUrl", strBackUrl);
				map2.put("fromBuy","fromUncommitted");
				return new ModelAndView("redirect:/mallgoods/0/createorder_newAddress.do",map2);
			}

			//是否可用优惠券
			if (useticketcount > 0) {
				map.put("nouseticket", 0);
			}
			else
				map.put("nouseticket", 1);
			// Guide name, order id and the guide's address are taken from the first row.
			String guidename = uncommittedorderlist.get(0).get("employee_name").toString();
			String orderid = uncommittedorderlist.get(0).get("EShopOrderID").toString();
			List<LinkedHashMap<String, Object>> gList = iEmployeeService.guideaddr(uncommittedorderlist.get(0).get("EmployeeID").toString());
			if (gList.size() > 0) {
				map.put("this_province", gList.get(0).get("Province") == null ? "" : gList.get(0).get("Province").toString());
				map.put("this_city", gList.get(0).get("City") == null ? "" : gList.get(0).get("City").toString());
				map.put("this_county", gList.get(0).get("County") == null ? "" : gList.get(0).get("County").toString());
				map.put("this_addr", gList.get(0).get("Addr") == null ? "" : gList.get(0).get("Addr").toString());
			}
			map.put("uncommitted", "uncommitted");
			map.put("guidename", guidename);
			map.put("payByPoint", PayByPoint);
			map.put("orderid", orderid);
		}
		else
			map.put("list", "no");
		return new ModelAndView("VIP/uncommittedorder",map);
	}
	/*
	 * 方法说明	: 保存待提交订单
	 */
	@RequestMapping("/{orderid}/saveuncommitted")
	@ResponseBody
	public String saveuncommitted (HttpServletRequest request,@PathVariable int orderid) {
		// Completes a saved order with the submitted delivery, payment, address, point and
		// stored-value choices, and hands it to the service with flag 3. deliverytype and
		// paymenttype each map "0" to the first of two fixed labels and anything else to the
		// second. The useamount and usepoint parameters must be present, and "1" means true.
		String result = "";
		try {
			Vip vip = (Vip) request.getSession().getAttribute("vip");
			vip = iVipSevice.selectByPrimaryKey(vip.getVipid());
			String vipid = request.getParameter("vipid");
			String wxid = (String) request.getSession().getAttribute("openid");
			Eshoporder eshoporder = iEshoporderService.selectByPrimaryKey(orderid);
			String deliverytype = request.getParameter("deliverytype");
			if (deliverytype.equals("0"))
				deliverytype = "快递上门";
			else
				deliverytype = "门店自提";
			String paymenttype = request.getParameter("paymenttype");
			if (paymenttype.equals("0"))
				paymenttype = "微信支付";
			else
				paymenttype = "支付宝支付";
			String carriermen = request.getParameter("carriermen");
			String province = request.getParameter("buyerProvince");
			String city = request.getParameter("buyerCity");
			String county = request.getParameter("district");
			String address = request.getParameter("address");
			String ticketno = request.getParameter("ticketno");
			String memo = request.getParameter("memo");

			Boolean useamount = false;
			String DepositAmount = request.getParameter("useamount");
			if (DepositAmount.equals("1"))
				useamount = true;

			Boolean usepoint = false;
			String ExchangePoint = request.getParameter("usepoint");
			if (ExchangePoint.equals("1"))
				usepoint = true;

			if (vip.getIsdistribute()) 
				eshoporder.setDistributecode(vip.getVipid());
			else {
				if (vipid !=null && !vipid.equals("") && !vipid.toLowerCase().equals("null")) {
					WDistributerExample example = new WDistributerExample();
					example.createCriteria().andVipEqualTo(vipid).andStatusEqualTo((byte)1);
					List<WDistributer> distributers = iwDistributerService.selectByExample(example);
					if (distributers != null && distributers.size() > 0)
						eshoporder.setDistributecode(vipid);
				}
			}
			eshoporder.setDeliverytype(deliverytype);
			eshoporder.setPaymenttype(paymenttype);
			eshoporder.setCarriermen(Common.unescape(carriermen)); 
			eshoporder.setBuyerProvince(Common.unescape(province));
			eshoporder.setBuyerCity(Common.unescape(city));
			eshoporder.setDistrict(Common.unescape(county));
			eshoporder.setAddress(Common.unescape(address));
			eshoporder.setWxid(wxid);
			eshoporder.setOrderFlag((short)3);
			eshoporder.setUseamount(useamount);
			eshoporder.setUsepoint(usepoint);
			eshoporder.setMemo(Common.unescape(memo));


			// Here expiry is checked on the ticket definition (WTicket) rather than on the
			// member's ticket row. A status-1 ticket gives a bare "uesd" and an expired one "due".
			WVipticket wVipticket = ticketno != null && !ticketno.equals("") ? iwVipTicketService.selectByPrimaryKey(Long.valueOf(ticketno)) : null;
			if (wVipticket != null && wVipticket.getStatus().byteValue() == 1) {
				return "uesd";
			}
			if (wVipticket != null) {
				WTicket wTicket = iwTicketService.selectByPrimaryKey(wVipticket.getTicketid());
				if (wTicket != null && wTicket.getEndtime().getTime() < new Date().getTime()) {
					return "due";
				}
			}
			List<WCart> list = new ArrayList<WCart>();
			EshoporderdetailExample eshoporderdetailExample = new EshoporderdetailExample();
			eshoporderdetailExample.createCriteria().andEshoporderidEqualTo(orderid);
			List<Eshoporderdetail> eshoporderdetailslist = iEshoporderdetailService.selectByExample(eshoporderdetailExample);
			BigDecimal goodsPost= new BigDecimal(0);
			String postType = "";
			String takeseft = "";
			// Order lines become buy-kind-1 cart rows for the service. Postage, postType and
			// takeseft are derived the same way as in createorder2.
			for (int i = 0; i < eshoporderdetailslist.size(); i++) {
				WCart wCart = new WCart();
				wCart.setGoodsid(eshoporderdetailslist.get(i).getGoodsid());
				wCart.setColorid(eshoporderdetailslist.get(i).getColorid());
				wCart.setSizeid(eshoporderdetailslist.get(i).getSizeid());
				wCart.setQuantity(eshoporderdetailslist.get(i).getQuantity());
				wCart.setBuykind((byte)1);
				list.add(wCart);
				WGoods goods = iwGoodsService.selectByPrimaryKey(eshoporderdetailslist.get(i).getGoodsid());
				if (takeseft.equals("") || takeseft.equals("0")) {
					takeseft = goods.getTakeself().toString();
				}
				if (goods.getShipmenttype().byteValue() == 0) {
					if (goodsPost.compareTo(BigDecimal.ZERO) == 0)
						goodsPost = goods.getPostage();
					else if (goodsPost.compareTo(BigDecimal.ZERO) == 1 
							&& goodsPost.compareTo(goods.getPostage()) == -1)
						goodsPost = goods.getPostage();
				}
				else
					postType = "province";
			}

			iEshoporderService.saveuncommitted(vip,list,eshoporder,ticketno,postType,goodsPost,takeseft);
			result = "succ";
		} catch (Exception e) {
			e.printStackTrace();
			result = "fail";
		}
		return JSON.toJSONString(result);
	}
	/*
	 * 方法说明	: 删除待提交订单
	 */
	@RequestMapping("/{orderid}/delcommitted")
	@ResponseBody
	public String delcommitted (HttpServletRequest request,@PathVariable int orderid) {
		String result = "";
		try {
			Vip vip = (Vip) request.getSession().getAttribute("vip");
			// Only an order owned by the session member is deleted; otherwise "fail" is returned.
			Eshoporder eshoporder = iEshoporderService.selectByPrimaryKey(orderid);
			if (eshoporder == null || vip == null || !vip.getVipid().equals(eshoporder.getVipid()))
				return JSON.toJSONString("fail");
			iEshoporderService.deleteByPrimaryKey(orderid);
			result = "succ";
		} catch (Exception e) {
			e.printStackTrace();
			result = "fail";
		}
		return JSON.toJSONString(result);
	}	
	/*
	 * 方法说明	: 自提二维码
	 * param	: orderid订单
	 */
	@RequestMapping("/takeQRCode")
	public ModelAndView takeQRCode (HttpServletRequest request) {
		String orderid = request.getParameter("orderid");
		// The pickup page shows the order and its shipping department. It also shows the
		// upper-cased number of the first Possales row linked to the order ("" if none), and the
		// order's employee when one is set.
		Eshoporder eshoporder = iEshoporderService.selectByPrimaryKey(Integer.valueOf(orderid));
		Department department = iDepartmentService.selectByPrimaryKey(eshoporder.getSendWarehouseid());
		PossalesExample example = new PossalesExample();
		example.createCriteria().andEshoporderidEqualTo(Long.valueOf(orderid));
		List<Possales> list = iBaseService.selectByExample(example, PossalesMapper.class,"selectByExample");
		String no = "";
		if (list != null && list.size() > 0) {
			no = list.get(0).getNo();
			no = no.toUpperCase();
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("eshoporder", eshoporder);
		map.put("department", department);
		map.put("no", no);
		if (eshoporder.getEmployeeid() != null && !eshoporder.getEmployeeid().equals("")) {
			Employee employee = iEmployeeService.selectByPrimaryKey(eshoporder.getEmployeeid());
			map.put("employee", employee);
		}
		return new ModelAndView("VIP/takeQRCode",map);
	}
	/*
	 * 方法说明	: 创建订单返回的二维码图片
	 * param	: type为1生成订单二维码，其他生成单号条形码；orderid订单id，no单号
	 */
	@RequestMapping("/createTakeQRCode")
	public void createTakeQRCode (HttpServletRequest request,HttpServletResponse response) throws WriterException, IOException {
		try {
			// Streams a JPEG. Type "1" draws a 600x600 QR code of the checkTakeQRCode link under
			// the config kind-69 value; any other type draws an 800x150 CODE_128 barcode of no.
			// Headers are set first and exceptions are only printed, so a failure leaves an empty
			// or partial image.
			String type = request.getParameter("type");
			String no = request.getParameter("no");
			String orderid = request.getParameter("orderid");

			response.addHeader("Content-Disposition", "attachment;filename=" + "barcode.jpg");
			response.setHeader("Pragma", "No-cache");
			response.setHeader("Cache-Control", "No-cache");
			response.setDateHeader("Expires", 0);
			response.setContentType("image/jpeg");

			if (type.equals("1")) {
				int qrWidth = 600;
				int qrHeight = 600;
				WConfigExample example = new WConfigExample();
				example.createCriteria().andKindEqualTo("69");
				String domain = iwConfigService.selectByExample(example).get(0).getItemvalue();
				String url = domain + "/order/checkTakeQRCode.html?orderid=" + orderid;
				Map hints = new HashMap();  
				// ISO-8859-1, a zero margin and error correction level H are passed for both
				// formats.
				hints.put(EncodeHintType.CHARACTER_SET, "ISO-8859-1");  
				hints.put(EncodeHintType.MARGIN, 0);  
				hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H); 
				MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
				BitMatrix bitMatrix = multiFormatWriter.encode(url, BarcodeFormat.QR_CODE,qrWidth,qrHeight,hints);
				BufferedImage image = MatrixToImageWriter.toBufferedImage(bitMatrix);
				ImageIO.write(image, "JPEG", response.getOutputStream());
			}
			else {
				Map hints = new HashMap();  
				hints.put(EncodeHintType.CHARACTER_SET, "ISO-8859-1");  
				hints.put(EncodeHintType.MARGIN, 0);  
				hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H); 
				MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
				BitMatrix bitMatrix = multiFormatWriter.encode(no, BarcodeFormat.CODE_128,800,150,hints);
				BufferedImage image = MatrixToImageWriter.toBufferedImage(bitMatrix);
				ImageIO.write(image, "JPEG", response.getOutputStream());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/*
	 * 方法说明	: 判断二维码是不是微信扫的，如果是导到微信页面，不是直接打开
	 */
	@RequestMapping("/checkTakeQRCode")
	public void checkTakeQRCode (HttpServletRequest request,HttpServletResponse response) throws IOException {
		// Clients whose user agent contains "MicroMessenger" are sent through WeChat OAuth with
		// scope snsapi_base. The redirect target is OAuthController under the config kind-69
		// value, and the state is orderid followed by "takeqrcode". Other clients go straight to
		// the order detail page. The app id is the config row with kind 6 and configno 1.
		String orderid = request.getParameter("orderid");
		WConfigExample example = new WConfigExample();
		example.createCriteria().andKindEqualTo("69");
		String domain = iwConfigService.selectByExample(example).get(0).getItemvalue();
		String url = domain+"/gorder/orderdetail.html?orderid=" + orderid;
		String ua = request.getHeader("user-agent");
		if (ua != null && ua.indexOf("MicroMessenger") > -1) {
			String oauthurl = domain+"/OAuthController.do";
			WConfigExample example1 = new WConfigExample();
			example1.createCriteria().andKindEqualTo("6").andConfignoEqualTo("1");
			String appid = iwConfigService.selectByExample(example1).get(0).getItemvalue();

			url = "https://open.weixin.qq.com/connect/oauth2/authorize?appid=" + appid +"&redirect_uri="+URLEncoder.encode(oauthurl)+"&response_type=code&scope=snsapi_base&state="+orderid+"takeqrcode#wechat_redirect";
		}
		response.sendRedirect(url);
	}
	/* 
	 * 方法说明	: 微信授权(wxaddr)后的会员注册，与商城手机号注册是同一表单，带上推荐人与注册方式
	 * */
	@RequestMapping("/register")
	public String register() {
		// Registration shares the login form, so this only forwards there.
		return "forward:/mall/login.html";
	}
	/* 
	 * 方法说明	: 发送支付验证码到会员手机
	 * */
	@RequestMapping(value="getpaycode",method=RequestMethod.POST)
	@ResponseBody 
	public String getpaycode(HttpServletRequest request) {
		// Sends a six-digit code: nextInt(899999) + 100000 gives a value from 100000 to 999998.
		// The code is stored in the session as "randomCode" before sending. Only an SMS result of
		// "0" returns "true" and records the code in the reg log, updating by primary key and
		// inserting when no row was updated. Any exception leaves "false".
		String result = "false";
		try {
			Vip vip = (Vip) request.getSession().getAttribute("vip");
			if (vip != null && vip.getMobilephone() != null && !"".equals(vip.getMobilephone())) {
				String phone = vip.getMobilephone();
				SecureRandom random = new SecureRandom();
				Integer randomCode = random.nextInt((999999 - 100000)) + 100000;
				request.getSession().setAttribute("randomCode", String.valueOf(randomCode));
				String msg = smsTools.smsSend(phone,  String.valueOf(randomCode), request);
				if (msg.equals("0")) {
					result = "true";
					WReglog wReglog = new WReglog();
					wReglog.setMobilephone(phone);
					wReglog.setCheckno(String.valueOf(randomCode));
					wReglog.setChecktime(new Date());
					int i = wReglogMapper.updateByPrimaryKeySelective(wReglog);
					if (i < 1)
						wReglogMapper.insertSelective(wReglog);
				}
			}

		} catch (Exception e) {
		}
		return result;
	}
}
