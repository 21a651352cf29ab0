/*
 * Spring MVC controller under /eshoporder that serves the back-office pages and JSON endpoints for
 * online-shop orders. It covers listing, filtering and exporting orders, viewing and editing one
 * order, refunding a line through WeChat, allocating and shipping, profit-share reports,
 * transaction records and wholesale-order upload. List and export endpoints share one pattern: a
 * private builder (builcondition, profitsharcondition, condition) or inline code turns request
 * parameters into a SQL WHERE fragment and aborts on any parameter the SqlParamFilter check
 * rejects. That fragment goes to a service that pages or exports rows, and exports render
 * spreadsheet XML and stream it. Many handlers read the logged-in WUser from the session attribute
 * "user" for role rights and, for user type 2, department scoping. JSON replies use JsonMessage
 * with code "1" for success and "0" plus a message for failure.
 */
package com.telmedor.ws.web.controller;

import com.telmedor.ws.api.IZhxApiService;
import com.telmedor.ws.api.IZhxF100ApiService;
import com.telmedor.ws.api.impl.BaisonApiService;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.Eshoporder;
import com.telmedor.ws.data.entity.EshoporderExample;
import com.telmedor.ws.data.entity.Eshoporderdetail;
import com.telmedor.ws.data.entity.EshoporderdetailExample;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.TpAreas;
import com.telmedor.ws.data.entity.TpAreasExample;
import com.telmedor.ws.data.entity.TpLogisticscompany;
import com.telmedor.ws.data.entity.TpLogisticscompanyExample;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.data.entity.WUser;
import com.telmedor.ws.service.IDepartmentService;
import com.telmedor.ws.service.IEmployeeService;
import com.telmedor.ws.service.IEshoporderService;
import com.telmedor.ws.service.IEshoporderdetailService;
import com.telmedor.ws.service.ITpAreasService;
import com.telmedor.ws.service.IVipSevice;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.service.IWInterfaceoutService;
import com.telmedor.ws.service.IWProfitsharService;
import com.telmedor.ws.service.IWRepairService;
import com.telmedor.ws.service.IWReturnService;
import com.telmedor.ws.service.impl.DepartmentService;
import com.telmedor.ws.service.impl.RoleRightService;
import com.telmedor.ws.service.impl.TpLogisticscompanyService;
import com.telmedor.ws.service.impl.WLogsService;
import com.telmedor.ws.service.impl.WechatService;
import com.telmedor.ws.util.Common;
import com.telmedor.ws.util.DBUtil;
import com.telmedor.ws.util.PagingView;
import com.telmedor.ws.util.SqlParamFilter;
import com.telmedor.ws.util.impl.XmlOrderFile;
import com.telmedor.ws.util.impl.XmlOrderProfFile;
import com.telmedor.ws.util.impl.XmlProfSumDtlFile;
import com.telmedor.ws.util.impl.XmlProfSumFile;
import com.telmedor.ws.util.impl.XmlTransactionFile;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/eshoporder")
public class EshoporderController {

	@Autowired
	TpLogisticscompanyService tpLogisticscompanyService;

	@Autowired
	DBUtil dbUtil;

	@Autowired
	DepartmentService departmentService;

	@Autowired
	IEshoporderService iEshoporderService;

	@Autowired
	IWProfitsharService iWProfitsharService;

	@Autowired
	IDepartmentService iDepartmentService;

	@Autowired
	IEmployeeService iEmployeeService;

	@Autowired
	IVipSevice iVipSevice;

	@Autowired
	RoleRightService roleRightService;

	@Autowired
	ITpAreasService iTpAreasService;

	@Autowired
	WechatService wechatService;

	@Autowired
	IWConfigService iWConfigService;

	@Autowired
	IEshoporderdetailService iEshoporderdetailService;

	/**
	 * Used only by editorder, to push a changed postage amount to that external service.
	 */
	@Autowired
	BaisonApiService baisonApiService;

	@Autowired
	WLogsService wLogsService;

	@Autowired
	IWRepairService iWRepairService;

	@Autowired
	IWReturnService iWReturnService;

	@Autowired
	IWInterfaceoutService iWInterfaceoutService;
	
	/**
	 * The two interface clients are chosen per call by the version of the active WInterfaceout
	 * row: "F100" selects iZhxF100ApiService, any other value selects iZhxApiService.
	 */
	@Autowired
	IZhxApiService iZhxApiService;
	
	@Autowired
	IZhxF100ApiService iZhxF100ApiService;

	/**
	 * 跳转订单列表页面
	 *
	 * @param request
	 * @return
	 * @throws ParseException
	 */
	@RequestMapping("/orderlist")
	public ModelAndView showEshoporder(HttpServletRequest request) throws ParseException {
		// Renders the order list shell; the rows themselves come later from listdata.
		HttpSession session = request.getSession();
		WUser aUser = (WUser) session.getAttribute("user");

		// Operation ids the role holds in module 501; the page uses them to decide which toolbar
		// actions to show.
		List<String> rights = roleRightService.selectOperatingID(aUser.getRoleid(), 501);
		HashMap<String, Object> map = new HashMap<>();

		map.put("rights", rights);

		String wholeorder = "0";// 批发订单(0:不显示,1:显示)
		// A missing config row or any value other than exactly "1" leaves the flag at "0".
		WConfig wConfig = iWConfigService.selectByPrimaryKey((short) 273);
		if (wConfig != null && "1".equals(wConfig.getItemvalue())) {
			wholeorder = "1";
		}
		map.put("wholeorder", wholeorder);

		return new ModelAndView("ordermanager/orderlist", map);
	}

	/**
	 * 订单列表-查询
	 *
	 * @param request
	 * @return
	 */
	@RequestMapping("/listdata")
	@ResponseBody
	public JsonMessage listdata(HttpServletRequest request) {
		JsonMessage jsonMessage = new JsonMessage();
		String conditions = "";
		try {
			// isout=false means the filter text is used as received, with no ISO-8859-1 to UTF-8
			// re-decoding.
			conditions = builcondition(request, false);
		} catch (Exception ex) {
			// A rejected parameter ends the request here with the builder's exception message,
			// before any query runs.
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ex.getMessage());
			return jsonMessage;
		}
		String pagesize = request.getParameter("pagesize");
		String pageno = request.getParameter("pageno");
		// pageno and pagesize must be numeric strings; Integer.valueOf throws on anything else,
		// and that is not caught in this method.
		HashMap<String, Object> orderlist = iEshoporderService.eShopOrderlist(conditions, Integer.valueOf(pageno),
				Integer.valueOf(pagesize));

		HttpSession session = request.getSession();
		WUser aUser = (WUser) session.getAttribute("user");
		// Row-level actions for module 501 for this role; the detail action built below is added
		// to them.
		List<LinkedHashMap<String, Object>> rights = roleRightService.selectDtlByModel(aUser.getRoleid(), 501);
		LinkedHashMap<String, Object> moreview = new LinkedHashMap<>();
		moreview.put("RoleID", aUser.getRoleid());
		moreview.put("OperatingID", 501003);
		moreview.put("PoperatingID", 501);
		moreview.put("Operating", "详情");
		moreview.put("OPeratetype", 2);
		// The @keyvalue placeholder is left in the event string for the page to fill with the
		// row's key.
		moreview.put("Event", "redirctForm('eshoporder/orderview.html', '@keyvalue')");
		// Inserted at index 0 so the detail action is first and is present for every role,
		// whatever its rights.
		rights.add(0, moreview);
		orderlist.put("rights", rights);

		jsonMessage.setCode("1");
		jsonMessage.setData(orderlist);
		return jsonMessage;
	}

	/**
	 * 导出订单列表
	 *
	 * @param request
	 * @param response
	 * @throws ParseException
	 */
	@RequestMapping("/outputorder")
	public void outputorder(HttpServletRequest request, HttpServletResponse response) throws ParseException {
		String conditions = "";
		try {
			// isout=true makes builcondition re-decode the text filters from ISO-8859-1 bytes as
			// UTF-8, because the export receives them undecoded.
			conditions = builcondition(request, true);
			List<LinkedHashMap<String, Object>> orders = iEshoporderService.eShopOrderOutput(conditions);
			String encode = "UTF-8";
			try {
				String userAgent = request.getHeader("USER-AGENT");
				// User agents containing "Mozilla" get ISO8859-1 for the download; a missing
				// header throws inside this try, which is swallowed and keeps UTF-8.
				if (userAgent.indexOf("Mozilla") >= 0) {
					encode = "ISO8859-1";
				}
			} catch (Exception exception) {
			}

			// Details are fetched with the same conditions so the detail sheet covers exactly the
			// exported orders.
			List<LinkedHashMap<String, Object>> orderdtls = iEshoporderService.eShopOrderdtlOut(conditions);
			XmlOrderFile xml = new XmlOrderFile();
			String xmlStr = xml.OrderXml(orders, orderdtls);
			xml.downloadFile(response, encode, xmlStr, "订单信息.xls");
		} catch (Exception ex) {
			// Any failure is rethrown unchecked, so the client gets an error response instead of a
			// partial file.
			throw new RuntimeException(ex.getMessage(), ex);
		}

	}

	/**
	 * 订单列表查询条件
	 *
	 * @param request
	 * @return
	 * @throws Exception
	 */
	private String builcondition(HttpServletRequest request, boolean isout) throws Exception {
		// Starting with the always-true " 1=1 " lets every later filter be appended as " and ..."
		// without checking whether it is the first.
		String conditions = " 1=1 ";
		String no = request.getParameter("no");
		// Each parameter is passed to SqlParamFilter.IsHaveAttack before use, and a false result
		// aborts with an exception whose message the caller shows to the user.
		if (!SqlParamFilter.IsHaveAttack(no)) {
			throw new Exception("订单号有非法字符");
		}
		// Blank filters add nothing; a non-blank order number matches anywhere in a.No, for
		// example " A12 " gives " and a.No like '%A12%' ".
		if (!no.trim().equals(""))
			conditions += " and a.No like '%" + no.trim() + "%' ";

		String bdate = request.getParameter("bdate");
		if (!SqlParamFilter.IsHaveAttack(bdate)) {
			throw new Exception("下单日期有非法字符");
		}
		String edate = request.getParameter("edate");
		if (!SqlParamFilter.IsHaveAttack(edate)) {
			throw new Exception("下单日期有非法字符");
		}
		if (!bdate.trim().equals(""))
			conditions += " and a.Date>= convert(datetime,'" + bdate + "')";
		if (!edate.trim().equals(""))
			conditions += " and a.Date< dateadd(d,1,convert(datetime,'" + edate + "'))";

		String code = request.getParameter("code");
		if (!SqlParamFilter.IsHaveAttack(code)) {
			throw new Exception("会员有非法字符");
		}
		if (!code.trim().equals("")) {
			// Only the export path re-decodes; the decoded text is checked again because decoding
			// can yield characters the first check never saw.
			String codeValue = isout ? (new String(code.getBytes("ISO-8859-1"), "UTF-8").trim()) : code.trim();
			if (!SqlParamFilter.IsHaveAttack(codeValue)) {
				throw new Exception("会员有非法字符");
			}
			// The phone comparison uses the raw trimmed value while the VIP name comparison uses
			// the possibly re-decoded one.
			conditions += " and (vv.MobilePhone like '%" + code.trim() + "%' or vv.VIP like '%"
					+ codeValue + "%')";
		}

		String deliverytype = request.getParameter("deliverytype");
		if (!SqlParamFilter.IsHaveAttack(deliverytype)) {
			throw new Exception("配送方式有非法字符");
		}
		if (!deliverytype.trim().equals("")) {
			// Delivery type is an exact match, not a partial one.
			conditions += " and a.DeliveryType='" + deliverytype.trim() + "' ";
		}

		String name = request.getParameter("name");
		if (!SqlParamFilter.IsHaveAttack(name)) {
			throw new Exception("导购员包含非法字符");
		}
		if (!name.trim().equals("")) {
			String nameValue = isout ? (new String(name.getBytes("ISO-8859-1"), "UTF-8").trim()) : name.trim();
			if (!SqlParamFilter.IsHaveAttack(nameValue)) {
				throw new Exception("导购员包含非法字符");
			}
			// Same split as the member filter: the employee name uses the decoded value, the
			// employee phone the raw one.
			conditions += " and (e.name like '%"
					+ nameValue
					+ "%' or e.MobilPhone like '%" + name.trim() + "%')";
		}

		String vip = request.getParameter("vip");
		if (!SqlParamFilter.IsHaveAttack(vip)) {
			throw new Exception("分销商非法字符");
		}
		if (!vip.trim().equals("")) {
			String vipValue = isout ? (new String(vip.getBytes("ISO-8859-1"), "UTF-8").trim()) : vip.trim();
			if (!SqlParamFilter.IsHaveAttack(vipValue)) {
				throw new Exception("分销商非法字符");
			}
			conditions += " and (v.vip like '%"
					+ vipValue
					+ "%' or v.MobilePhone like '%" + vip.trim() + "%')";
		}

		String department = request.getParameter("department");
		if (!SqlParamFilter.IsHaveAttack(department)) {
			throw new Exception("发货仓库有非法字符");
		}
		if (!department.trim().equals("")) {
			String departmentValue = isout ? (new String(department.getBytes("ISO-8859-1"), "UTF-8").trim())
					: department.trim();
			if (!SqlParamFilter.IsHaveAttack(departmentValue)) {
				throw new Exception("发货仓库有非法字符");
			}
			// Warehouse is matched by exact department name.
			conditions += " and d.Department ='"
					+ departmentValue
					+ "' ";
		}

		String status = request.getParameter("status");
		if (!SqlParamFilter.IsHaveAttack(status)) {
			throw new Exception("状态有非法字符");
		}
		if (!status.trim().equals("")) {
			// The status filter compares a.order_flag as a quoted string; the orderflag parameter
			// further down filters the same column as a number, and both can apply together.
			conditions += " and a.order_flag = '" + status.trim() + "' ";
		}

		// 用户类型为2时，按用户所属部门过滤
		HttpSession session = request.getSession();
		WUser aUser = (WUser) session.getAttribute("user");
		// Type-2 users only see orders whose sending warehouse or receiving department is their
		// own department.
		if (aUser.getUsertype() == 2) {
			// The string always starts with " 1=1 " here, so the " and " is always added.
			if (!conditions.equals("")) {
				conditions += " and ";
			}
			conditions += " (a.send_warehouseid = '" + aUser.getDepartmentid() + "' or a.tp_departmentid = '"
					+ aUser.getDepartmentid() + "') ";
		}

		String goodscode = request.getParameter("goodscode");
		if (!SqlParamFilter.IsHaveAttack(goodscode)) {
			throw new Exception("状态有非法字符");
		}
		if (!goodscode.trim().equals("")) {
			// Orders qualify when at least one of their detail lines is for a goods item whose
			// Code equals the parameter exactly.
			conditions += " and (a.EShopOrderID in (select dt.EShopOrderID from EShopOrderDetail dt inner join W_goods gd on gd.GoodsID=dt.GoodsID where dt.EShopOrderID=a.EShopOrderID and gd.Code= '"
					+ goodscode.trim() + "')) ";
		}

		String ordertype = request.getParameter("ordertype");
		if (!SqlParamFilter.IsHaveAttack(ordertype)) {
			throw new Exception("订单类型有非法字符");
		}
		if (!ordertype.trim().equals("")) {
			// "1" keeps rows with PointOrder other than 1 and "2" keeps rows with PointOrder equal
			// to 1; any other non-blank value adds no filter.
			if ("1".equals(ordertype)) {
				conditions += " and a.PointOrder<>1 ";
			} else if ("2".equals(ordertype)) {
				conditions += " and a.PointOrder=1 ";
			}
		}

		String orderflag = request.getParameter("orderflag");
		if (!SqlParamFilter.IsHaveAttack(orderflag)) {
			throw new Exception("订单类型有非法字符");
		}
		if (!orderflag.trim().equals("")) {
			int orderflagValue;
			try {
				// Parsing to int guarantees only a number is appended; a non-numeric value is
				// reported with the order-type message.
				orderflagValue = Integer.parseInt(orderflag.trim());
			} catch (NumberFormatException e) {
				throw new Exception("订单类型有非法字符");
			}
			conditions += " and a.order_flag=" + orderflagValue + " ";
		}

		return conditions;
	}

	/**
	 * 跳转订单明细页面
	 *
	 * @param request
	 * @return
	 * @throws ParseException
	 */
	@RequestMapping("/orderview")
	public ModelAndView orderview(HttpServletRequest request) throws ParseException {
		// The order id arrives in parmString and must be numeric for the refund query below.
		String eshoporderid = request.getParameter("parmString");
		HashMap<String, Object> order = iEshoporderService.SelecteShopOrder(eshoporderid);
		HashMap<String, Object> orderdtl = iEshoporderService.eShopOrderdtl(eshoporderid);
		// Only the "orderdtl" entry of the detail result is copied into the order map that becomes
		// the view model.
		order.put("orderdtl", orderdtl.get("orderdtl"));

		HttpSession session = request.getSession();
		WUser aUser = (WUser) session.getAttribute("user");
		// Detail-page operations for module 501, extended with edit operations 501009 and 501010
		// only if the role's edit list contains them.
		List<String> rights = roleRightService.selectDtlOperatingID(aUser.getRoleid(), 501);
		List<String> rights2 = roleRightService.selectEditByModel(aUser.getRoleid(), 501);
		if (rights2.indexOf("501009") > -1) {
			rights.add("501009");
		}
		if (rights2.indexOf("501010") > -1) {
			rights.add("501010");
		}

		order.put("rights", rights);

		// The config value is exposed as refundflag; with no config row the key is simply absent.
		WConfig wConfig = iWConfigService.selectByPrimaryKey((short) 109);
		if (wConfig != null) {
			order.put("refundflag", wConfig.getItemvalue());
		}

		EshoporderdetailExample example = new EshoporderdetailExample();
		// Refunded lines are the ones with a RefundDate, listed newest first.
		example.createCriteria().andRefunddateIsNotNull().andEshoporderidEqualTo(Integer.valueOf(eshoporderid));
		example.setOrderByClause(" RefundDate DESC");
		List<Eshoporderdetail> refundlist = iEshoporderdetailService.selectByExample(example);
		for (int i = 0; i < refundlist.size(); i++) {
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String data = sDateFormat.format(refundlist.get(i).getRefunddate());
			// The formatted refund time is written into the refundreason field of these in-memory
			// copies for display; nothing is saved back.
			refundlist.get(i).setRefundreason(data);
		}
		order.put("refundlist", refundlist);
		return new ModelAndView("ordermanager/orderdtl", order);
	}

	/**
	 * 跳转订单发货页面，获取物流公司
	 *
	 * @param request
	 * @return
	 */
	@RequestMapping("/getlogistic")
	@ResponseBody
	public JsonMessage getlogistic(HttpServletRequest request) {
		JsonMessage jsonMessage = new JsonMessage();
		TpLogisticscompanyExample example = new TpLogisticscompanyExample();
		// Every company except the one coded OTHER, sorted by company name.
		example.createCriteria().andCodeNotEqualTo("OTHER");
		example.setOrderByClause(" expresscompany ASC");
		List<TpLogisticscompany> logist = tpLogisticscompanyService.selectByExample(example);

		example = new TpLogisticscompanyExample();
		// The OTHER entry is queried separately and appended, so it always comes last in the
		// dropdown; if there are several, only the first is used.
		example.createCriteria().andCodeEqualTo("OTHER");
		List<TpLogisticscompany> otherlogist = tpLogisticscompanyService.selectByExample(example);
		if (otherlogist.size() > 0) {
			logist.add(otherlogist.get(0));
		}

		jsonMessage.setCode("1");
		jsonMessage.setData(logist);
		return jsonMessage;
	}

	/**
	 * 跳转订单编辑页面，获取收货地址信息
	 *
	 * @param request
	 * @return
	 */
	@RequestMapping("/getorderinfo")
	@ResponseBody
	public JsonMessage getorderinfo(HttpServletRequest request) {
		JsonMessage jsonMessage = new JsonMessage();
		HashMap<String, Object> map = new HashMap<>();

		String orderid = request.getParameter("orderid");
		// orderid must be numeric; the stored buyer province and city names drive the cascading
		// area lists below.
		Eshoporder orders = iEshoporderService.selectByPrimaryKey(Integer.valueOf(orderid));
		map.put("orders", orders);

		TpAreasExample example = new TpAreasExample();
		// Provinces are the area rows whose parent id is 1.
		example.createCriteria().andParentIdEqualTo(1L);
		List<TpAreas> province = iTpAreasService.selectByExample(example);
		map.put("province", province);

		// 根据省名查询该省所有城市
		TpAreasExample tpAreasExample = new TpAreasExample();
		// The province row is found by name, and the first match supplies the parent id for the
		// city list.
		tpAreasExample.createCriteria().andNameEqualTo(orders.getBuyerProvince());
		List<TpAreas> provinceList = iTpAreasService.selectByExample(tpAreasExample);
		if (provinceList.size() > 0) {
			TpAreas pTpAreas = provinceList.get(0);
			Long parentid = pTpAreas.getId();

			// 查询该省的城市
			tpAreasExample = new TpAreasExample();
			tpAreasExample.createCriteria().andParentIdEqualTo(parentid);
			List<TpAreas> cityList = iTpAreasService.selectByExample(tpAreasExample);
			map.put("city", cityList);

			List<TpAreas> countyList = new ArrayList<TpAreas>();
			// Counties load only for the first city whose name equals the order's buyer city; if
			// the province or city is not found, the "city" or "county" key is missing from the
			// result.
			for (TpAreas tpAreas : cityList) {
				if (tpAreas.getName().equals(orders.getBuyerCity())) {
					parentid = tpAreas.getId();

					// 查询该城市的区县
					tpAreasExample = new TpAreasExample();
					tpAreasExample.createCriteria().andParentIdEqualTo(parentid);
					countyList = iTpAreasService.selectByExample(tpAreasExample);
					map.put("county", countyList);
					break;
				}
			}
		}

		jsonMessage.setCode("1");
		jsonMessage.setData(map);
		return jsonMessage;
	}

	/**
	 * 保存修改订单
	 *
	 * @param request
	 * @return
	 */
	@RequestMapping("/editorder")
	@ResponseBody
	public JsonMessage editorder(HttpServletRequest request) {
		JsonMessage jsonMessage = new JsonMessage();
		HttpSession session = request.getSession();
		WUser aUser = (WUser) session.getAttribute("user");
		BigDecimal oldorderamt = BigDecimal.ZERO;
		BigDecimal neworderamt = BigDecimal.ZERO;
		String orderid = request.getParameter("orderid");
		String province = request.getParameter("province");
		String city = request.getParameter("city");
		String district = request.getParameter("district");
		String address = request.getParameter("address");
		String carriermen = request.getParameter("carriermen");
		String mobilephone = request.getParameter("mobilephone");
		String postfee = request.getParameter("postfee");
		String oldpostfee = request.getParameter("oldpostfee");

		String orderno = "";
		String vipid = "";
		try {
			// Required fields are checked in a fixed order, and the first one missing returns its
			// own message without touching the order.
			if (province == null || "".equals(province)) {
				jsonMessage.setCode("0");
				jsonMessage.setMessage("请选择省份。");
				return jsonMessage;
			}

			if (city == null || "".equals(city)) {
				jsonMessage.setCode("0");
				jsonMessage.setMessage("请选择城市。");
				return jsonMessage;
			}

			if (district == null || "".equals(district)) {
				jsonMessage.setCode("0");
				jsonMessage.setMessage("请选择区县。");
				return jsonMessage;
			}

			if (address == null || "".equals(address)) {
				jsonMessage.setCode("0");
				jsonMessage.setMessage("请填写详细地址。");
				return jsonMessage;
			}

			if (carriermen == null || "".equals(carriermen)) {
				jsonMessage.setCode("0");
				jsonMessage.setMessage("请填写收货人。");
				return jsonMessage;
			}

			if (mobilephone == null || "".equals(mobilephone)) {
				jsonMessage.setCode("0");
				jsonMessage.setMessage("请填写手机。");
				return jsonMessage;
			}

			Eshoporder eshoporder = iEshoporderService.selectByPrimaryKey(Integer.valueOf(orderid));

			Date date = new Date();
			// The values before editing are logged first; both log entries share the same
			// timestamp.
			wLogsService.insert(date, (byte) 1, aUser.getUserid(), aUser.getUsername(), 5, "订单列表", 501,
					"订单(" + eshoporder.getEshoporderid() + ")修改前",
					eshoporder.getBuyerProvince() + eshoporder.getBuyerCity() + eshoporder.getDistrict()
							+ eshoporder.getAddress() + "/" + eshoporder.getCarriermen() + "/"
							+ eshoporder.getMobilephone() + "/" + eshoporder.getPostFee());
			// Order number and VIP id are captured for the WeChat notice sent after the save.
			orderno = eshoporder.getNo();
			vipid = eshoporder.getVipid();

			BigDecimal olderpostfee = eshoporder.getPostFee() == null ? BigDecimal.ZERO : eshoporder.getPostFee();
			BigDecimal discountmoney = eshoporder.getDiscountmoney() == null ? BigDecimal.ZERO
					: eshoporder.getDiscountmoney();
			// Payable total is amount plus postage minus discount, with null postage or discount
			// read as zero; for example 100 + 10 - 5 = 105.
			oldorderamt = eshoporder.getAmountsum().add(olderpostfee).subtract(discountmoney);

			eshoporder.setBuyerProvince(province);
			eshoporder.setBuyerCity(city);
			eshoporder.setDistrict(district);
			eshoporder.setAddress(address);
			eshoporder.setCarriermen(carriermen);
			eshoporder.setMobilephone(mobilephone);

			if (postfee == null || "".equals(postfee)) {
				// A blank postage field is stored as zero rather than left unchanged.
				eshoporder.setPostFee(BigDecimal.ZERO);
			} else {
				eshoporder.setPostFee(new BigDecimal(postfee));
			}

			BigDecimal newerpostfee = eshoporder.getPostFee() == null ? BigDecimal.ZERO : eshoporder.getPostFee();
			// The new total reuses the stored discount; with the example above and new postage 12
			// it becomes 100 + 12 - 5 = 107.
			neworderamt = eshoporder.getAmountsum().add(newerpostfee).subtract(discountmoney);

			wLogsService.insert(date, (byte) 1, aUser.getUserid(), aUser.getUsername(), 5, "订单列表", 501,
					"订单(" + eshoporder.getEshoporderid() + ")修改后", eshoporder.getBuyerProvince()
							+ eshoporder.getBuyerCity() + eshoporder.getDistrict() + eshoporder.getAddress() + "/"
							+ eshoporder.getCarriermen() + "/" + eshoporder.getMobilephone() + "/"
							+ eshoporder.getPostFee());

			// The selective update writes the changed address, receiver, phone and postage fields.
			iEshoporderService.updateByPrimaryKeySelective(eshoporder);

			// Success is set before the notifications, so any later failure in the inner block
			// does not change the reply.
			jsonMessage.setCode("1");
			jsonMessage.setMessage("修改成功！");

			try {
				BigDecimal postfeenum = BigDecimal.ZERO;
				if (postfee != null && !"".equals(postfee)) {
					postfeenum = new BigDecimal(postfee);
				}
				BigDecimal oldpostfeenum = BigDecimal.ZERO;
				if (oldpostfee != null && !"".equals(oldpostfee)) {
					oldpostfeenum = new BigDecimal(oldpostfee);
				}

				// The change test compares the submitted postfee and oldpostfee parameters, not
				// the value read from the database; equal values skip the external update and the
				// WeChat notice.
				if (postfeenum.compareTo(oldpostfeenum) != 0) {
					try {
						// An error from the external postage update is ignored, so the local
						// change stands either way.
						baisonApiService.updatepostfee(eshoporder);
					} catch (Exception exception) {

					}

					// Both totals are truncated to two decimals for the message, for example
					// 107.456 becomes 107.45.
					neworderamt = neworderamt.setScale(2, BigDecimal.ROUND_DOWN);
					oldorderamt = oldorderamt.setScale(2, BigDecimal.ROUND_DOWN);

					Vip vip = iVipSevice.selectByPrimaryKey(vipid);
					// The change notice is sent only when the VIP exists and has a non-empty
					// WeChat id.
					if (vip != null && vip.getWxid() != null && !"".equals(vip.getWxid())) {
						wechatService.OrderChangeTemplate(vip.getVip(), orderno, oldorderamt.toString(),
								neworderamt.toString(), orderid, vip.getWxid());
					}

				}
			} catch (Exception ex) {
				// Errors in the notification steps are only printed; the saved edit and the
				// success reply stand.
				ex.printStackTrace();
			}

		} catch (Exception e) {
			// Reached by failures before or during the save, such as a non-numeric postfee, and
			// reported with code "0".
			e.printStackTrace();

			jsonMessage.setCode("0");
			jsonMessage.setMessage("修改失败！" + e.getMessage());
		}
		return jsonMessage;
	}

	/**
	 * 商品退款
	 *
	 * @param request
	 * @return
	 */
	@RequestMapping("/activerefund")
	@ResponseBody
	public JsonMessage activerefund(HttpServletRequest request) {
		JsonMessage jsonMessage = new JsonMessage();
		String orderid = request.getParameter("orderid");
		String refundmoney = request.getParameter("refundmoney");
		String refundreason = request.getParameter("refundreason");
		String refunder = request.getParameter("refunder");

		String goodsid = request.getParameter("goodsid");
		String sizeid = request.getParameter("sizeid");
		String colorid = request.getParameter("colorid");

		try {
			// Only amount and reason are validated; refunder, goodsid, sizeid and colorid are used
			// as sent.
			if (refundmoney == null || "".equals(refundmoney)) {
				jsonMessage.setCode("0");
				jsonMessage.setMessage("请填写退款金额。");
				return jsonMessage;
			}

			if (refundreason == null || "".equals(refundreason)) {
				jsonMessage.setCode("0");
				jsonMessage.setMessage("请填写退款原因。");
				return jsonMessage;
			}

			Eshoporder eshoporder = iEshoporderService.selectByPrimaryKey(Integer.valueOf(orderid));

			// The order's refund total is accumulated in memory, for example 20 already refunded
			// plus 15 gives 35, and is saved only after WeChat confirms.
			BigDecimal refund = eshoporder.getRefund().add(new BigDecimal(refundmoney));
			eshoporder.setRefund(refund);

			// 明细退款
			EshoporderdetailExample eshoporderdetailExample = new EshoporderdetailExample();
			// The line is identified by order, goods, size and colour together; only the first
			// match is refunded.
			eshoporderdetailExample.createCriteria().andEshoporderidEqualTo(eshoporder.getEshoporderid())
					.andGoodsidEqualTo(goodsid).andSizeidEqualTo(sizeid).andColoridEqualTo(colorid);
			List<Eshoporderdetail> list = iEshoporderdetailService.selectByExample(eshoporderdetailExample);
			if (list.size() > 0) {
				Eshoporderdetail eshoporderdetail = list.get(0);

				// The refund number joins the order number and the line's Sn with "_", for example
				// "A100" and 3 give "A100_3", so each line gets its own refund number.
				String returnno = eshoporder.getNo() + "_" + eshoporderdetail.getSn();
				String result = "";
				String err_code_des = "";
				Map<String, String> map = new HashMap<String, String>();
				// The WeChat refund is keyed by the order's Comorderno; an empty or null reply
				// leaves result empty, which counts as failure.
				map = wechatService.WeiXinRefund(request, eshoporder.getComorderno(), returnno, new BigDecimal(refundmoney));
				if (map != null && map.size() > 0) {
					result = map.get("result_code");
					err_code_des = map.get("err_code_des");
				}
				// Only a "SUCCESS" result code writes anything, and the line refund is set to this
				// amount rather than added to an earlier one.
				if ("SUCCESS".equals(result)) {
					eshoporderdetail.setRefund(new BigDecimal(refundmoney));
					eshoporderdetail.setRefunder(refunder);
					eshoporderdetail.setRefundreason(refundreason);
					eshoporderdetail.setRefunddate(new Date());

					iEshoporderdetailService.updateByPrimaryKeySelective(eshoporderdetail);

					// The order is saved after its line, carrying the accumulated refund total.
					iEshoporderService.updateByPrimaryKeySelective(eshoporder);

					jsonMessage.setCode("1");
					jsonMessage.setMessage("退款成功！");
					
					Vip vip = iVipSevice.selectByPrimaryKey(eshoporder.getVipid());
			        // The display name falls back from the VIP name to Linenickname and then to
			        // the mobile phone when each is null or empty.
			        String vipname=vip.getVip();
			        if (vipname==null || "".equals(vipname)){
			        	vipname=vip.getLinenickname();
			        	if (vipname==null || "".equals(vipname)){
			        		vipname=vip.getMobilephone();
			            }
			        }
					
					if (vip.getWxid() != null && !"".equals(vip.getWxid())) {
						// The amount is rounded half-up to two decimals before being sent, for
						// example 15.005 becomes 15.01.
						double returnmoney=eshoporderdetail.getRefund().setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

						wechatService.returnmoneyTemplate(vipname,eshoporder.getNo(),String.valueOf(returnmoney),orderid,vip.getWxid(),
								"order");
					}
				}else{
					jsonMessage.setCode("0");
					// err_code_des is empty when WeChat returned no map, so the message then ends
					// after the fixed text.
					jsonMessage.setMessage("退款失败！微信退款失败。" + err_code_des);
				}

			} else {
				jsonMessage.setCode("0");
				jsonMessage.setMessage("退款失败！订单明细找不到该商品。" + goodsid);
			}

		} catch (Exception e) {
			e.printStackTrace();

			jsonMessage.setCode("0");
			jsonMessage.setMessage("退款失败！" + e.getMessage());
		}
		return jsonMessage;
	}

	/**
	 * 发货
	 *
	 * @param request
	 * @return
	 */
	@RequestMapping("/sendGoods")
	@ResponseBody
	public JsonMessage sendGoods(HttpServletRequest request) {
		JsonMessage jsonMessage = new JsonMessage();
		String orderid = request.getParameter("orderid");
		// Missing parameters become empty strings so the equals checks below cannot hit null.
		String postid = request.getParameter("postid") == null ? "" : request.getParameter("postid");
		String postno = request.getParameter("postno") == null ? "" : request.getParameter("postno");
		String deptid = request.getParameter("departmentid") == null ? "" : request.getParameter("departmentid");
		String flag = request.getParameter("flag") == null ? "" : request.getParameter("flag");
		String msg = "";
		// flag "1" is allocation review, "2" or "4" shipping, "3" cancelling allocation; the label
		// picked here is the one used if the order is not found.
		if (flag.equals("1")) {
			msg = "配货审核";
		} else if (flag.equals("2") || flag.equals("4")) {
			msg = "发货";
		} else if (flag.equals("3")) {
			msg = "取消配货";
		}

		try {
			WConfig wConfig0 = null;
			Eshoporder eshoporder = null;

			// 根据订单ID查询订单
			Eshoporder order = iEshoporderService.selectByPrimaryKey(Integer.valueOf(orderid));
			if (order != null) {
				// For flags 1, 2 and 4 with config 267 set to "2", a partial order holding only id
				// and department is prepared; the loaded order gets the same department so the
				// interface calls below send it.
				if ("1".equals(flag) || "2".equals(flag) || "4".equals(flag)) {
					wConfig0 = iWConfigService.selectByPrimaryKey((short) 267);
					if (wConfig0 != null && wConfig0.getItemvalue() != null
							&& "2".equals(wConfig0.getItemvalue().trim())) {
						eshoporder = new Eshoporder();
						eshoporder.setEshoporderid(Integer.valueOf(orderid));
						// 未指定部门时使用订单的发货仓库
						if ("".equals(deptid)) {
							// With no department chosen, the order's own sending warehouse is
							// used.
							eshoporder.setDepartmentid(order.getSendWarehouseid());
							order.setDepartmentid(order.getSendWarehouseid());
						} else {
							eshoporder.setDepartmentid(deptid);
							order.setDepartmentid(deptid);
						}
					}
				}

				// orderflag must not be null, since it is turned into a string for the status
				// checks.
				String orderflag = order.getOrderFlag().toString();
				String statusStr = "";
				// Maps status codes to display names for the refusal messages; codes not listed
				// give an empty name.
				if (orderflag.equals("0")) {
					statusStr = "待提交";
				} else if (orderflag.equals("1")) {
					statusStr = "已取消";
				} else if (orderflag.equals("3")) {
					statusStr = "待支付";
				} else if (orderflag.equals("4")) {
					statusStr = "待配货";
				} else if (orderflag.equals("5")) {
					statusStr = "待收货";
				} else if (orderflag.equals("7")) {
					statusStr = "已收货";
				} else if (orderflag.equals("8")) {
					statusStr = "待发货";
				}
				if (flag.equals("1")) {
					msg = "配货";
					// Allocation requires status 4; for example a status-5 order gets
					// "“待收货”状态的订单不能配货。".
					if (!orderflag.equals("4")) {
						jsonMessage.setCode("0");
						jsonMessage.setMessage("“" + statusStr + "”状态的订单不" + "能" + msg + "。");
						return jsonMessage;
					}
				} else if (flag.equals("2") || flag.equals("4")) {
					msg = "发货";
					// Shipping a status-4 order needs either a chosen department or a stored
					// sending warehouse.
					if (orderflag.equals("4") && deptid.equals("")
							&& (order.getSendWarehouseid() == null || order.getSendWarehouseid().equals(""))) {
						jsonMessage.setCode("0");
						jsonMessage.setMessage("没有选择发货仓库，不能" + msg + "。");
						return jsonMessage;
					}
					// Shipping is allowed only from status 4 or 8.
					if (!orderflag.equals("4") && !orderflag.equals("8")) {
						jsonMessage.setCode("0");
						jsonMessage.setMessage("“" + statusStr + "”状态的订单不" + "能" + msg + "。");
						return jsonMessage;
					}
				} else if (flag.equals("3")) {
					msg = "取消配货";
					// Cancelling allocation is allowed only from status 8.
					if (!orderflag.equals("8")) {
						jsonMessage.setCode("0");
						jsonMessage.setMessage("“" + statusStr + "”状态的订单不" + "能" + msg + "。");
						return jsonMessage;
					}
				}

				// The VIP may be null; every later use falls back to an empty string.
				Vip vip = iVipSevice.selectByPrimaryKey(order.getVipid());

				HttpSession session = request.getSession();
				WUser aUser = (WUser) session.getAttribute("user");

				String postname = "";
				if (!postid.equals("")) {
					// postid must be numeric; an unknown company id leaves the company name empty.
					TpLogisticscompany post = tpLogisticscompanyService.selectByPrimaryKey(Integer.valueOf(postid));
					postname = post == null ? "" : post.getExpresscompany();
				}

				if (flag.equals("2") || flag.equals("4")) {
					// 查询启用的中间位接口
					WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
					// Only the first active Zhx row is used; with none, shipping goes ahead
					// without any external call.
					wInterfaceoutExample.createCriteria().andActiveEqualTo((byte) 1).andSubsystemEqualTo("Zhx");
					List<WInterfaceout> wInterfaceoutslist = iWInterfaceoutService.selectByExample(wInterfaceoutExample);
					if (wInterfaceoutslist != null && wInterfaceoutslist.size() > 0) {

						// 参数值为2时调用修改备注接口，否则上传订单
						WConfig wConfig = iWConfigService.selectByPrimaryKey((short) 247);
						if (wConfig != null && wConfig.getItemvalue() != null
								&& "2".equals(wConfig.getItemvalue().trim())) {
							
							// The F100 client reports success in a boolean "Success" field, while
							// the other client uses a string "success" that must equal "1".
							if("F100".equals(wInterfaceoutslist.get(0).getVersion())){
								JSONObject jsonObject = iZhxF100ApiService.EditRetailRemark(wInterfaceoutslist.get(0), order);
								// A null or empty reply counts as failure and stops the shipment
								// before any local change.
								if (jsonObject == null || jsonObject.isEmpty()) {
									jsonMessage.setCode("0");
									jsonMessage.setMessage("发货失败");
									return jsonMessage;
								} else {
									boolean success = jsonObject.getBoolean("Success");
									if (!success) {
										jsonMessage.setCode("0");
										jsonMessage.setMessage("发货失败");
										return jsonMessage;
									}
								}
							}else{
								JSONObject jsonObject = iZhxApiService.EditRetailRemark(wInterfaceoutslist.get(0), order);
								if (jsonObject == null || jsonObject.isEmpty()) {
									jsonMessage.setCode("0");
									jsonMessage.setMessage("发货失败");
									return jsonMessage;
								} else {
									String success = jsonObject.getString("success");
									if (!"1".equals(success)) {
										jsonMessage.setCode("0");
										jsonMessage.setMessage("发货失败");
										return jsonMessage;
									}
								}
							}

						} else {

							if("F100".equals(wInterfaceoutslist.get(0).getVersion())){
								JSONObject jsonObject = iZhxF100ApiService.createOrder(wInterfaceoutslist.get(0), order,
										vip == null ? "" : vip.getCode());
								
								if (jsonObject == null || jsonObject.isEmpty()) {
									jsonMessage.setCode("0");
									jsonMessage.setMessage("发货失败");
									return jsonMessage;
								} else {
									boolean success = jsonObject.getBoolean("Success");
									if (!success) {
										jsonMessage.setCode("0");
										jsonMessage.setMessage("发货失败");
										return jsonMessage;
									}
								}
								
							}else{
								JSONObject jsonObject = iZhxApiService.createOrder(wInterfaceoutslist.get(0), order,
										vip == null ? "" : vip.getCode());
								if (jsonObject == null || jsonObject.isEmpty()) {
									jsonMessage.setCode("0");
									jsonMessage.setMessage("发货失败");
									return jsonMessage;
								} else {
									String success = jsonObject.getString("success");
									String message = jsonObject.getString("message");
		
									// When the message contains this specific text, the success
									// flag is ignored and the shipment continues.
									if (message.indexOf("线上订单只能传一个") < 0) {
										if (!"1".equals(success)) {
											jsonMessage.setCode("0");
											jsonMessage.setMessage("发货失败");
											return jsonMessage;
										}
									}
								}
							}
						}
					}
				}

				// The department change is written only after the external call has succeeded, so
				// a failed call leaves the order's department as it was.
				if (eshoporder != null) {
					iEshoporderService.updateByPrimaryKeySelective(eshoporder);
				}
				// Performs the status change, passing post company and number, user name, VIP
				// WeChat id and name, order number and company name.
				dbUtil.sendGoods(orderid, postid, postno, flag, deptid, aUser.getUsername(),
						(vip == null ? "" : vip.getWxid()), (vip == null ? "" : vip.getVip()),
						order.getNo(), postname);
				jsonMessage.setCode("1");
				jsonMessage.setMessage(msg + "成功！");
			} else {
				// Reached when no order exists for the id.
				jsonMessage.setCode("0");
				jsonMessage.setMessage("订单信息有误，" + msg + "失败！");
			}

		} catch (Exception e) {
			e.printStackTrace();

			jsonMessage.setCode("0");
			jsonMessage.setMessage(msg + "失败！" + e.getMessage());
		}
		return jsonMessage;
	}

	@RequestMapping("/getdept")
	@ResponseBody
	public JsonMessage getdept(HttpServletRequest request) {
		JsonMessage jsonMessage = new JsonMessage();

		// Supplies the department list that the page offers as sending warehouses.
		List<LinkedHashMap<String, Object>> dept = departmentService.SendDept();

		jsonMessage.setCode("1");
		jsonMessage.setData(dept);

		return jsonMessage;
	}

	/**
	 * 批量配货
	 *
	 * @param request
	 * @return
	 */
	@RequestMapping("/checkmuchorder")
	@ResponseBody
	public JsonMessage checkmuchorder(HttpServletRequest request) {
		JsonMessage jsonMessage = new JsonMessage();
		String flag = request.getParameter("flag");

		String msg = "";
		// Any flag other than "1" is labelled as cancelling allocation.
		if (flag.equals("1")) {
			msg = "配货";
		} else {
			msg = "取消配货";
		}

		try {
			HttpSession session = request.getSession();
			WUser aUser = (WUser) session.getAttribute("user");

			String orderids = request.getParameter("orderid");
			// Order ids are separated by "^". Unlike sendGoods, no status checks or interface
			// calls happen here, and the first failing id stops the loop with earlier ids already
			// processed.
			String[] ids = orderids.split("\\^");
			for (String orderid : ids) {
				dbUtil.sendGoods(orderid, "", "", flag, "", aUser.getUsername(), "", "", "", "");
			}

			jsonMessage.setCode("1");
			jsonMessage.setMessage(msg + "成功！");
		} catch (Exception e) {
			e.printStackTrace();

			jsonMessage.setCode("0");
			jsonMessage.setMessage(msg + "失败！" + e.getMessage());
		}

		return jsonMessage;
	}

	/**
	 * 跳转页面，订单分成明细
	 *
	 * @param request
	 * @return
	 */
	@RequestMapping("/profitshar")
	public ModelAndView profitshar(HttpServletRequest request) {
		HttpSession session = request.getSession();
		WUser aUser = (WUser) session.getAttribute("user");
		// Rights for module 405.
		List<String> rights = roleRightService.selectOperatingID(aUser.getRoleid(), 405);
		HashMap<String, Object> map = new HashMap<>();
		map.put("rights", rights);

		// Type-2 users with a department name get it prefilled; everyone else gets an empty
		// string.
		if (aUser.getUsertype() == 2 && aUser.getDepartmentname() != null && !aUser.getDepartmentname().equals("")) {
			map.put("deptname", aUser.getDepartmentname());
		} else {
			map.put("deptname", "");
		}
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM");
		// Defaults the range to the first day of the current month through today, both with a
		// trailing space.
		String date = sDateFormat.format(new Date()) + "-01 ";
		SimpleDateFormat sDateFormat1 = new SimpleDateFormat("yyyy-MM-dd ");
		String date1 = sDateFormat1.format(new Date());
		map.put("date", date);
		map.put("date1", date1);

		return new ModelAndView("ordermanager/profitshar", map);
	}

	/**
	 * 导出分成明细
	 *
	 * @param request
	 * @param response
	 * @throws ParseException
	 */
	@RequestMapping("/profitsharout")
	public void profitsharout(HttpServletRequest request, HttpServletResponse response) throws ParseException {
		String conditions = "";

		String status = request.getParameter("status");
		// The first character of status is dropped and the rest split on commas, for example
		// ",a,b" gives ["a","b"]; status must be at least one character long.
		status = status.substring(1, status.length());
		String[] flag = status.split("\\,");

		try {
			// Uses the same conditions as profitshardata, so the file matches the on-screen list.
			conditions = profitsharcondition(request);
			List<LinkedHashMap<String, Object>> orders = iEshoporderService.profitsharout(conditions);
			String encode = "UTF-8";
			try {
				String userAgent = request.getHeader("USER-AGENT");
				if (userAgent.indexOf("Mozilla") >= 0) {
					encode = "ISO8859-1";
				}
			} catch (Exception exception) {
			}

			XmlOrderProfFile xml = new XmlOrderProfFile();
			// The split status values are handed to ProfXml together with the rows.
			String xmlhead = xml.ProfXml(orders, flag);
			xml.downloadFile(response, encode, xmlhead, "订单分成明细.xls");
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * 订单分成明细数据条数与结果
	 *
	 * @param request
	 * @return
	 */
	@RequestMapping("/profitshardata")
	@ResponseBody
	public JsonMessage profitshardata(HttpServletRequest request) {
		JsonMessage jsonMessage = new JsonMessage();
		String conditions = "";
		try {
			conditions = profitsharcondition(request);
		} catch (Exception ex) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ex.getMessage());
			return jsonMessage;
		}
		String pagesize = request.getParameter("pagesize");
		String pageno = request.getParameter("pageno");

		// Same paged service call that profitsharsumdtldata uses, fed with this builder's broader
		// filters.
		HashMap<String, Object> orderlist = iEshoporderService.profitsharlist(conditions, Integer.valueOf(pageno),
				Integer.valueOf(pagesize));

		jsonMessage.setCode("1");
		jsonMessage.setData(orderlist);

		return jsonMessage;
	}

	/**
	 * 分成明细查询条件
	 *
	 * @param request
	 * @return
	 * @throws Exception
	 */
	private String profitsharcondition(HttpServletRequest request) throws Exception {
		// Rows whose sold quantity minus returned quantity is zero are always left out.
		String conditions = " p.SaleQty-p.ReturnQty<>0 ";
		// 根据用户类型判断权限
		HttpSession session = request.getSession();
		WUser aUser = (WUser) session.getAttribute("user");
		// Type-2 users are limited to rows owned by their department or whose pd.DepartmentID is
		// theirs.
		if (aUser.getUsertype() == 2 && aUser.getDepartmentid() != null && !aUser.getDepartmentid().equals("")) {
			conditions += " and (p.OwnerDeptID='" + aUser.getDepartmentid() + "' or pd.DepartmentID='"
					+ aUser.getDepartmentid() + "')";
		}

		String bdate = request.getParameter("bdate");
		if (!SqlParamFilter.IsHaveAttack(bdate)) {
			throw new Exception("下单日期有非法字符");
		}
		if (!bdate.trim().equals("")) {
			conditions += " and e.Date>= convert(datetime,'" + bdate + "')";
		}

		String edate = request.getParameter("edate");
		if (!SqlParamFilter.IsHaveAttack(edate)) {
			throw new Exception("下单日期有非法字符");
		}
		if (!edate.trim().equals("")) {
			// The end date must be yyyy-MM-dd; Calendar adds one day, rolling over month or year
			// ends, and the result is the exclusive upper bound.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			Date date = df.parse(edate);
			Calendar calendar = new GregorianCalendar();
			calendar.setTime(date);
			calendar.add(Calendar.DATE, 1);
			edate = df.format(calendar.getTime());

			conditions += " and e.Date< convert(datetime,'" + edate + "')";
		}

		String no = request.getParameter("orderno");
		if (!SqlParamFilter.IsHaveAttack(no)) {
			throw new Exception("订单号有非法字符");
		}
		if (!no.trim().equals("")) {
			conditions += " and e.No like '%" + no.trim() + "%' ";
		}

		String code = request.getParameter("goodsno");
		if (!SqlParamFilter.IsHaveAttack(code)) {
			throw new Exception("商品编号有非法字符");
		}
		if (!code.trim().equals("")) {
			conditions += " and g.Code like '%" + code.trim() + "%' ";
		}

		// Text filters from here on go through Common.unescape before the filter check and are
		// matched partially with like.
		String tpdepartment = Common.unescape(request.getParameter("tpdepartment"));
		if (!SqlParamFilter.IsHaveAttack(tpdepartment)) {
			throw new Exception("接单部门有非法字符");
		}
		if (!tpdepartment.trim().equals("")) {
			conditions += " and d2.Department like '%" + tpdepartment.trim() + "%' ";
		}

		String department = Common.unescape(request.getParameter("department"));
		if (!SqlParamFilter.IsHaveAttack(department)) {
			throw new Exception("会员门店有非法字符");
		}
		if (!department.trim().equals("")) {
			conditions += " and d.department like '%" + department.trim() + "%' ";
		}

		String guide = Common.unescape(request.getParameter("guide"));
		if (!SqlParamFilter.IsHaveAttack(guide)) {
			throw new Exception("订单导购员有非法字符");
		}
		if (!guide.trim().equals("")) {
			conditions += " and (vvv.MobilePhone like '%" + guide.trim() + "%' or em.Name like '%" + guide.trim() + "%')";
		}

		String distribute = Common.unescape(request.getParameter("distribute"));
		if (!SqlParamFilter.IsHaveAttack(distribute)) {
			throw new Exception("分销商有非法字符");
		}
		if (!distribute.trim().equals("")) {
			conditions += " and (v.MobilePhone like '%" + distribute.trim() + "%' or v.Vip like '%" + distribute.trim()
					+ "%')";
		}

		String recommendervip = Common.unescape(request.getParameter("recommendervip"));
		if (!SqlParamFilter.IsHaveAttack(recommendervip)) {
			throw new Exception("上级分销商有非法字符");
		}
		if (!recommendervip.trim().equals("")) {
			conditions += " and (vv.MobilePhone like '%" + recommendervip.trim() + "%' or vv.Vip like '%"
					+ recommendervip.trim() + "%')";
		}

		String senddepartment = Common.unescape(request.getParameter("senddepartment"));
		if (!SqlParamFilter.IsHaveAttack(senddepartment)) {
			throw new Exception("发货仓库有非法字符");
		}
		if (!senddepartment.trim().equals("")) {
			conditions += " and d3.Department like '%" + senddepartment.trim() + "%' ";
		}

		String vipguide = Common.unescape(request.getParameter("vipguide"));
		if (!SqlParamFilter.IsHaveAttack(vipguide)) {
			throw new Exception("推荐导购有非法字符");
		}
		if (!vipguide.trim().equals("")) {
			conditions += " and (vvvv.MobilePhone like '%" + vipguide.trim() + "%' or em2.Name like '%"
					+ vipguide.trim() + "%')";
		}

		String recomvip = Common.unescape(request.getParameter("recomvip"));
		if (!SqlParamFilter.IsHaveAttack(recomvip)) {
			throw new Exception("会员推荐人有非法字符");
		}
		if (!recomvip.trim().equals("")) {
			conditions += " and (vvvvv.MobilePhone like '%" + recomvip.trim() + "%' or vvvvv.VIP like '%"
					+ recomvip.trim() + "%')";
		}

		String fxdept = Common.unescape(request.getParameter("fxdept"));
		if (!SqlParamFilter.IsHaveAttack(fxdept)) {
			throw new Exception("分销商门店有非法字符");
		}
		if (!fxdept.trim().equals("")) {
			conditions += " and d4.Department like '%" + fxdept.trim() + "%' ";
		}

		// ordertype also passes through Common.unescape, then follows the same "1"/"2" PointOrder
		// rule as the order list.
		String ordertype = Common.unescape(request.getParameter("ordertype"));
		if (!SqlParamFilter.IsHaveAttack(ordertype)) {
			throw new Exception("订单类型有非法字符");
		}
		if (!ordertype.trim().equals("")) {
			if ("1".equals(ordertype)) {
				conditions += " and e.PointOrder<>1 ";
			} else if ("2".equals(ordertype)) {
				conditions += " and e.PointOrder=1 ";
			}
		}

		return conditions;
	}

	/**
	 * 跳转页面，分成概要
	 *
	 * @param request
	 * @return
	 */
	@RequestMapping("/profitsharsum")
	public ModelAndView profitsharsum(HttpServletRequest request) {
		HashMap<String, Object> map = new HashMap<>();

		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM");
		String date = sDateFormat.format(new Date()) + "-01 ";
		SimpleDateFormat sDateFormat1 = new SimpleDateFormat("yyyy-MM-dd ");
		String date1 = sDateFormat1.format(new Date());

		HttpSession session = request.getSession();
		WUser aUser = (WUser) session.getAttribute("user");
		// Rights for module 404.
		List<String> rights = roleRightService.selectOperatingID(aUser.getRoleid(), 404);
		map.put("rights", rights);

		map.put("date", date);
		map.put("date1", date1);

		return new ModelAndView("ordermanager/profitsharsum", map);
	}

	/**
	 * 分成概要查询
	 *
	 * @param request
	 * @return
	 */
	@RequestMapping("/profitsharsumdata")
	@ResponseBody
	public JsonMessage profitsharsumdata(HttpServletRequest request) {
		JsonMessage jsonMessage = new JsonMessage();
		String conditions = " 1=1 ";
		// status and condition are forwarded to the service unchecked by this method.
		String status = request.getParameter("status");
		String pagesize = request.getParameter("pagesize");
		String pageno = request.getParameter("pageno");
		String condition = request.getParameter("condition");
		try {
			// 根据用户类型判断权限
			HttpSession session = request.getSession();
			WUser aUser = (WUser) session.getAttribute("user");
			// Type-2 users are limited by receiving department only, unlike the two-column rule in
			// profitsharcondition.
			if (aUser.getUsertype() == 2 && aUser.getDepartmentid() != null && !aUser.getDepartmentid().equals("")) {
				conditions += " and e.tp_departmentid='" + aUser.getDepartmentid() + "' ";
			}

			String date = request.getParameter("date");
			if (!SqlParamFilter.IsHaveAttack(date)) {
				throw new Exception("下单日期有非法字符");
			}
			if (!date.trim().equals("")) {
				conditions += " and e.Date>= convert(datetime,'" + date + "')";
			}

			String date1 = request.getParameter("date1");
			if (!SqlParamFilter.IsHaveAttack(date1)) {
				throw new Exception("下单日期有非法字符");
			}
			// date1 is checked by the filter before its own null test here.
			if (date1 != null && !date1.trim().equals("")) {
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				Date d = df.parse(date1);
				Calendar calendar = new GregorianCalendar();
				calendar.setTime(d);
				calendar.add(Calendar.DATE, 1);
				date1 = df.format(calendar.getTime());

				conditions += " and e.Date< convert(datetime,'" + date1 + "')";
			}

		} catch (Exception ex) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ex.getMessage());
			return jsonMessage;
		}
		// The user is read again because the earlier variable is scoped to the try block.
		WUser aUser = (WUser) request.getSession().getAttribute("user");
		// Both the grouped rows and the role's detail rights for module 404 go into the reply.
		HashMap<String, Object> orderlist = iWProfitsharService.profitsharsum(status, conditions,
				Integer.valueOf(pageno), Integer.valueOf(pagesize), condition);
		List<String> rights = roleRightService.selectDtlOperatingID(aUser.getRoleid(), 404);

		HashMap<String, Object> map = new HashMap<>();
		map.put("orderlist", orderlist);
		map.put("rights", rights);

		jsonMessage.setCode("1");
		jsonMessage.setData(map);
		return jsonMessage;
	}

	/**
	 * 导出 分成概要明细
	 *
	 * @param request
	 * @param response
	 * @throws ParseException
	 */
	@RequestMapping("/outputprofitsharsum")
	public void outputprofitsharsum(HttpServletRequest request, HttpServletResponse response) throws ParseException {
		String conditions = " 1=1";
		String status = request.getParameter("status");

		try {
			HttpSession session = request.getSession();
			WUser aUser = (WUser) session.getAttribute("user");
			if (aUser.getUsertype() == 2 && aUser.getDepartmentid() != null && !aUser.getDepartmentid().equals("")) {
				conditions += " and e.tp_departmentid='" + aUser.getDepartmentid() + "' ";
			}

			String date = request.getParameter("date");
			if (!SqlParamFilter.IsHaveAttack(date)) {
				throw new Exception("下单日期有非法字符");
			}
			if (!date.trim().equals("")) {
				conditions += " and e.Date>= convert(datetime,'" + date + "')";
			}

			String date1 = request.getParameter("date1");
			if (!SqlParamFilter.IsHaveAttack(date1)) {
				throw new Exception("下单日期有非法字符");
			}
			if (date1 != null && !date1.trim().equals("")) {
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				Date d = df.parse(date1);
				Calendar calendar = new GregorianCalendar();
				calendar.setTime(d);
				calendar.add(Calendar.DATE, 1);
				date1 = df.format(calendar.getTime());

				conditions += " and e.Date< convert(datetime,'" + date1 + "')";
			}

			// Grouping "s4" applies the non-zero quantity rule to the ps alias; every other
			// grouping applies it to p.
			if (status.equals("s4")) {
				conditions += " and ps.SaleQty-ps.ReturnQty<>0 ";
			} else {
				conditions += " and p.SaleQty-p.ReturnQty<>0 ";
			}

			List<LinkedHashMap<String, Object>> orders = iWProfitsharService.outputprofitsharsum(status, conditions);
			String encode = "UTF-8";
			try {
				String userAgent = request.getHeader("USER-AGENT");
				if (userAgent.indexOf("Mozilla") >= 0) {
					encode = "ISO8859-1";
				}
			} catch (Exception exception) {
			}

			XmlProfSumFile xml = new XmlProfSumFile();
			String xmlStr = xml.OrderXml(orders, status);
			xml.downloadFile(response, encode, xmlStr, "订单分成统计.xls");
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * 跳转页面，分成概要 之 明细
	 *
	 * @param request
	 * @return
	 */
	@RequestMapping("/openprofitsharsum")
	public ModelAndView openprofitsharsum(HttpServletRequest request) {
		HashMap<String, Object> map = new HashMap<>();
		String status = request.getParameter("status");
		String date = request.getParameter("date");
		String date1 = request.getParameter("date1");
		String onestatus = request.getParameter("onestatus");

		HttpSession session = request.getSession();
		// versiontype from the session selects which role menu entries are loaded.
		String versiontype = (String) request.getSession().getAttribute("versiontype");

		WUser aUser = (WUser) session.getAttribute("user");
		// The only handler here that checks for a missing session user; it forwards to the login
		// page.
		if (aUser == null) {
			return new ModelAndView("forward:/login.jsp");
		}
		List<LinkedHashMap<String, Object>> rights = roleRightService.selectByRole(aUser.getRoleid(), versiontype);
		map.put("rights", rights);
		map.put("status", status);
		map.put("date", date);
		map.put("date1", date1);
		map.put("onestatus", onestatus);

		// Renders the management shell and passes status, dates and onestatus on to it.
		return new ModelAndView("management/management", map);
	}

	/**
	 * 跳转页面，分成概要之明细
	 *
	 * @param request
	 * @return
	 */
	@RequestMapping("/profitsharsumdtl")
	public ModelAndView profitsharsumdtl(HttpServletRequest request) {
		String date = request.getParameter("date");
		String date1 = request.getParameter("date1");
		String status = request.getParameter("status");
		// type keeps the raw grouping code, while status is replaced by a display label.
		String type = status;
		String onestatus = request.getParameter("onestatus");

		HashMap<String, Object> map = new HashMap<>();

		// onestatus arrives as an id and is replaced by a name: null, empty, "s1", "s2", "s4" and
		// any unknown code look up a department, "s3" and "s5" an employee, "s6" to "s8" a VIP.
		if (status == null || status.equals("") || status.equals("s1")) {
			status = "会员所属门店";
			Department department = iDepartmentService.selectByPrimaryKey(onestatus);
			onestatus = department.getDepartment();
		} else if (status.equals("s2")) {
			status = "接单部门";
			Department department = iDepartmentService.selectByPrimaryKey(onestatus);
			onestatus = department.getDepartment();
		} else if (status.equals("s3")) {
			status = "订单导购员";
			Employee employee = iEmployeeService.selectByPrimaryKey(onestatus);
			onestatus = employee.getName();
		} else if (status.equals("s4")) {
			status = "发货仓库";
			Department department = iDepartmentService.selectByPrimaryKey(onestatus);
			onestatus = department.getDepartment();
		} else if (status.equals("s5")) {
			status = "推荐导购员";
			Employee employee = iEmployeeService.selectByPrimaryKey(onestatus);
			onestatus = employee.getName();
		} else if (status.equals("s6")) {
			status = "分销商";
			Vip vip = iVipSevice.selectByPrimaryKey(onestatus);
			onestatus = vip.getVip();
		} else if (status.equals("s7")) {
			status = "上级分销商";
			Vip vip = iVipSevice.selectByPrimaryKey(onestatus);
			onestatus = vip.getVip();
		} else if (status.equals("s8")) {
			status = "会员推荐人";
			Vip vip = iVipSevice.selectByPrimaryKey(onestatus);
			onestatus = vip.getVip();
		} else {
			status = "分销商所属门店";
			Department department = iDepartmentService.selectByPrimaryKey(onestatus);
			onestatus = department.getDepartment();
		}

		map.put("date", date);
		map.put("date1", date1);
		map.put("status", status);
		map.put("onestatus", onestatus);
		map.put("type", type);

		return new ModelAndView("ordermanager/profitsharsumdtl", map);
	}

	/**
	 * 分成概要之明细 数据
	 *
	 * @param request
	 * @return
	 */
	@RequestMapping("/profitsharsumdtldata")
	@ResponseBody
	public JsonMessage profitsharsumdtldata(HttpServletRequest request) {
		JsonMessage jsonMessage = new JsonMessage();
		String conditions = " p.SaleQty-p.ReturnQty<>0 ";
		String status = request.getParameter("status");
		String pagesize = request.getParameter("pagesize");
		String pageno = request.getParameter("pageno");
		try {
			// 根据用户类型判断权限
			HttpSession session = request.getSession();
			WUser aUser = (WUser) session.getAttribute("user");
			if (aUser.getUsertype() == 2 && aUser.getDepartmentid() != null && !aUser.getDepartmentid().equals("")) {
				conditions += " and e.tp_departmentid='" + aUser.getDepartmentid() + "' ";
			}

			String bdate = request.getParameter("bdate");
			if (!SqlParamFilter.IsHaveAttack(bdate)) {
				throw new Exception("下单日期有非法字符");
			}
			if (!bdate.trim().equals("")) {
				conditions += " and e.Date>= convert(datetime,'" + bdate + "')";
			}

			String edate = request.getParameter("edate");
			if (!SqlParamFilter.IsHaveAttack(edate)) {
				throw new Exception("下单日期有非法字符");
			}
			if (!edate.trim().equals("")) {
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				Date d = df.parse(edate);
				Calendar calendar = new GregorianCalendar();
				calendar.setTime(d);
				calendar.add(Calendar.DATE, 1);
				edate = df.format(calendar.getTime());

				conditions += " and e.Date< convert(datetime,'" + edate + "')";
			}

			// Grouping codes map to the same aliases as the summary; the "some" value is matched
			// exactly, not with like, and is used as received without unescaping.
			if (status.equals("s1")) {
				String department = request.getParameter("some");
				if (!SqlParamFilter.IsHaveAttack(department)) {
					throw new Exception("会员所属门店有非法字符");
				}
				if (!department.trim().equals("")) {
					conditions += " and d.department='" + department.trim() + "' ";
				}
			} else if (status.equals("s2")) {
				String tpdepartment = request.getParameter("some");
				if (!SqlParamFilter.IsHaveAttack(tpdepartment)) {
					throw new Exception("接单部门有非法字符");
				}
				if (!tpdepartment.trim().equals("")) {
					conditions += " and d2.Department='" + tpdepartment.trim() + "' ";
				}
			} else if (status.equals("s3")) {
				String guide = request.getParameter("some");
				if (!SqlParamFilter.IsHaveAttack(guide)) {
					throw new Exception("订单导购员有非法字符");
				}
				if (!guide.trim().equals("")) {
					conditions += " and (vvv.MobilePhone='" + guide.trim() + "' or em.Name='" + guide.trim() + "')";
				}
			} else if (status.equals("s4")) {
				String senddepartment = request.getParameter("some");
				if (!SqlParamFilter.IsHaveAttack(senddepartment)) {
					throw new Exception("发货仓库有非法字符");
				}
				if (!senddepartment.trim().equals("")) {
					conditions += " and d3.Department='" + senddepartment.trim() + "' ";
				}
			} else if (status.equals("s5")) {
				String vipguide = request.getParameter("some");
				if (!SqlParamFilter.IsHaveAttack(vipguide)) {
					throw new Exception("推荐导购员有非法字符");
				}
				if (!vipguide.trim().equals("")) {
					conditions += " and (vvvv.MobilePhone='" + vipguide.trim() + "' or em2.Name='" + vipguide.trim()
							+ "')";
				}
			} else if (status.equals("s6")) {
				String distribute = request.getParameter("some");
				if (!SqlParamFilter.IsHaveAttack(distribute)) {
					throw new Exception("分销商有非法字符");
				}
				if (!distribute.trim().equals("")) {
					conditions += " and (v.MobilePhone='" + distribute.trim() + "' or v.Vip='" + distribute.trim()
							+ "')";
				}
			} else if (status.equals("s7")) {
				String ParentDistributer = request.getParameter("some");
				if (!SqlParamFilter.IsHaveAttack(ParentDistributer)) {
					throw new Exception("上级分销商有非法字符");
				}
				if (!ParentDistributer.trim().equals("")) {
					conditions += " and (vv.MobilePhone='" + ParentDistributer.trim() + "' or vv.Vip='"
							+ ParentDistributer.trim() + "')";
				}
			} else if (status.equals("s8")) {
				String recommendervip = request.getParameter("some");
				if (!SqlParamFilter.IsHaveAttack(recommendervip)) {
					throw new Exception("会员推荐人有非法字符");
				}
				if (!recommendervip.trim().equals("")) {
					conditions += " and (vvvvv.MobilePhone='" + recommendervip.trim() + "' or vvvvv.Vip='"
							+ recommendervip.trim() + "')";
				}
			} else {
				String disbutershop = request.getParameter("some");
				if (!SqlParamFilter.IsHaveAttack(disbutershop)) {
					throw new Exception("分销商所属门店有非法字符");
				}
				if (!disbutershop.trim().equals("")) {
					conditions += " and d4.Department='" + disbutershop.trim() + "' ";
				}
			}

		} catch (Exception ex) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ex.getMessage());
			return jsonMessage;
		}

		// Reuses the profit-share list query with these grouping-specific conditions.
		HashMap<String, Object> orderlist = iEshoporderService.profitsharlist(conditions, Integer.valueOf(pageno),
				Integer.valueOf(pagesize));

		jsonMessage.setCode("1");
		jsonMessage.setData(orderlist);

		return jsonMessage;
	}

	/**
	 * 导出分成概要之明细
	 *
	 * @param request
	 * @param response
	 * @throws ParseException
	 */
	@RequestMapping("/outputprofitsharsumdtl")
	public void outputprofitsharsumdtl(HttpServletRequest request, HttpServletResponse response) throws ParseException {
		String conditions = " p.SaleQty-p.ReturnQty<>0 ";
		String status = request.getParameter("status");
		try {
			HttpSession session = request.getSession();
			WUser aUser = (WUser) session.getAttribute("user");
			if (aUser.getUsertype() == 2 && aUser.getDepartmentid() != null && !aUser.getDepartmentid().equals("")) {
				conditions += " and e.tp_departmentid='" + aUser.getDepartmentid() + "' ";
			}

			String date = request.getParameter("date");
			if (!SqlParamFilter.IsHaveAttack(date)) {
				throw new Exception("下单日期有非法字符");
			}
			if (!date.trim().equals("")) {
				conditions += " and e.Date>= convert(datetime,'" + date + "')";
			}

			String date1 = request.getParameter("date1");
			if (!SqlParamFilter.IsHaveAttack(date1)) {
				throw new Exception("下单日期有非法字符");
			}
			if (date1 != null && !date1.trim().equals("")) {
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				Date d = df.parse(date1);
				Calendar calendar = new GregorianCalendar();
				calendar.setTime(d);
				calendar.add(Calendar.DATE, 1);
				date1 = df.format(calendar.getTime());

				conditions += " and e.Date< convert(datetime,'" + date1 + "')";
			}

			if (status.equals("s1")) {
				// Unlike the on-screen data handler, the export unescapes "some" before checking
				// and matching it.
				String department = Common.unescape(request.getParameter("some"));
				if (!SqlParamFilter.IsHaveAttack(department)) {
					throw new Exception("会员所属门店有非法字符");
				}
				if (!department.trim().equals("")) {
					conditions += " and d.department='" + department.trim() + "' ";
				}
			} else if (status.equals("s2")) {
				String tpdepartment = Common.unescape(request.getParameter("some"));
				if (!SqlParamFilter.IsHaveAttack(tpdepartment)) {
					throw new Exception("接单部门有非法字符");
				}
				if (!tpdepartment.trim().equals("")) {
					conditions += " and d2.Department='" + tpdepartment.trim() + "' ";
				}
			} else if (status.equals("s3")) {
				String guide = Common.unescape(request.getParameter("some"));
				if (!SqlParamFilter.IsHaveAttack(guide)) {
					throw new Exception("订单导购员有非法字符");
				}
				if (!guide.trim().equals("")) {
					conditions += " and (vvv.MobilePhone='" + guide.trim() + "' or em.Name='" + guide.trim() + "')";
				}
			} else if (status.equals("s4")) {
				String senddepartment = Common.unescape(request.getParameter("some"));
				if (!SqlParamFilter.IsHaveAttack(senddepartment)) {
					throw new Exception("发货仓库有非法字符");
				}
				if (!senddepartment.trim().equals("")) {
					conditions += " and d3.Department='" + senddepartment.trim() + "' ";
				}
			} else if (status.equals("s5")) {
				String vipguide = Common.unescape(request.getParameter("some"));
				if (!SqlParamFilter.IsHaveAttack(vipguide)) {
					throw new Exception("推荐导购员有非法字符");
				}
				if (!vipguide.trim().equals("")) {
					conditions += " and (vvvv.MobilePhone='" + vipguide.trim() + "' or em2.Name='" + vipguide.trim()
							+ "')";
				}
			} else if (status.equals("s6")) {
				String distribute = Common.unescape(request.getParameter("some"));
				if (!SqlParamFilter.IsHaveAttack(distribute)) {
					throw new Exception("分销商有非法字符");
				}
				if (!distribute.trim().equals("")) {
					conditions += " and (v.MobilePhone='" + distribute.trim() + "' or v.Vip='" + distribute.trim()
							+ "')";
				}
			} else if (status.equals("s7")) {
				String ParentDistributer = Common.unescape(request.getParameter("some"));
				if (!SqlParamFilter.IsHaveAttack(ParentDistributer)) {
					throw new Exception("上级分销商有非法字符");
				}
				if (!ParentDistributer.trim().equals("")) {
					conditions += " and (vv.MobilePhone='" + ParentDistributer.trim() + "' or vv.Vip='"
							+ ParentDistributer.trim() + "')";
				}
			} else if (status.equals("s8")) {
				String recommendervip = Common.unescape(request.getParameter("some"));
				if (!SqlParamFilter.IsHaveAttack(recommendervip)) {
					throw new Exception("会员推荐人有非法字符");
				}
				if (!recommendervip.trim().equals("")) {
					conditions += " and (vvvvv.MobilePhone='" + recommendervip.trim() + "' or vvvvv.Vip='"
							+ recommendervip.trim() + "')";
				}
			} else {
				String disbutershop = Common.unescape(request.getParameter("some"));
				if (!SqlParamFilter.IsHaveAttack(disbutershop)) {
					throw new Exception("分销商所属门店有非法字符");
				}
				if (!disbutershop.trim().equals("")) {
					conditions += " and d4.Department='" + disbutershop.trim() + "' ";
				}
			}

			// Rows are fetched with the same grouping conditions as profitsharsumdtldata.
			List<LinkedHashMap<String, Object>> orders = iWProfitsharService.outputprofitsharsumdtl(conditions);
			String encode = "UTF-8";
			try {
				String userAgent = request.getHeader("USER-AGENT");
				if (userAgent.indexOf("Mozilla") >= 0) {
					encode = "ISO8859-1";
				}
			} catch (Exception exception) {
			}

			XmlProfSumDtlFile xml = new XmlProfSumDtlFile();
			String xmlStr = xml.OrderXml(orders, status);
			xml.downloadFile(response, encode, xmlStr, "订单分成统计明细.xls");
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		}

	}

	/**
	 * 订单备注
	 *
	 * @param request
	 * @return
	 */
	@RequestMapping("/sellmemo")
	@ResponseBody
	public JsonMessage sellmemo(HttpServletRequest request) {
		JsonMessage jsonMessage = new JsonMessage();

		try {
			String orderid = request.getParameter("orderid");
			String sellmemo = request.getParameter("sellermemo");

			// orderid must be numeric; a parse failure or service error is reported with code "0".
			iEshoporderService.sellmemo(Integer.valueOf(orderid), sellmemo);

			jsonMessage.setCode("1");
			jsonMessage.setMessage("备注成功！");
		} catch (Exception e) {
			e.printStackTrace();

			jsonMessage.setCode("0");
			jsonMessage.setMessage("备注失败！" + e.getMessage());
		}

		return jsonMessage;
	}

	/**
	 * 跳转交易记录页面
	 *
	 * @param request
	 * @return
	 */
	@RequestMapping("/transaction")
	public ModelAndView transaction(HttpServletRequest request) {
		HttpSession session = request.getSession();
		WUser aUser = (WUser) session.getAttribute("user");

		// Rights for module 409.
		List<String> rights = roleRightService.selectOperatingID(aUser.getRoleid(), 409);
		HashMap<String, Object> map = new HashMap<>();

		map.put("rights", rights);

		return new ModelAndView("ordermanager/transaction", map);
	}

	@RequestMapping("/transactiondata")
	@ResponseBody
	public JsonMessage transactiondata(HttpServletRequest request) {
		JsonMessage jsonMessage = new JsonMessage();
		String conditions = "";
		try {
			conditions = condition(request);
		} catch (Exception ex) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ex.getMessage());
			return jsonMessage;
		}

		String pagesize = request.getParameter("pagesize");
		String pageno = request.getParameter("pageno");

		// The page number goes to the constructor and the size is set afterwards.
		PagingView page = new PagingView(Integer.valueOf(pageno));
		page.setPageSize(Integer.valueOf(pagesize));
		HashMap<String, Object> transactions = iEshoporderService.transaction(conditions, page);

		jsonMessage.setCode("1");
		jsonMessage.setData(transactions);
		return jsonMessage;
	}

	private String condition(HttpServletRequest request) throws Exception {
		// Unlike the other builders, the fragment includes the where keyword itself.
		String conditions = " where 1=1 ";

		String bdate = request.getParameter("bdate");
		if (!SqlParamFilter.IsHaveAttack(bdate)) {
			throw new Exception("开始时间有非法字符");
		}

		String edate = request.getParameter("edate");
		if (!SqlParamFilter.IsHaveAttack(edate)) {
			throw new Exception("结束时间有非法字符");
		}

		if (!bdate.trim().equals(""))
			conditions += " and Time>= convert(datetime,'" + bdate + "')";
		if (!edate.trim().equals(""))
			conditions += " and Time< dateadd(d,1,convert(datetime,'" + edate + "'))";

		String ordertype = request.getParameter("ordertype");
		if (!SqlParamFilter.IsHaveAttack(ordertype)) {
			throw new Exception("状态有非法字符");
		}
		if (!ordertype.trim().equals("")) {
			// OrderType is matched exactly; transactiondetail handles the values "1", "2" and "3".
			conditions += " and OrderType = '" + ordertype.trim() + "' ";
		}

		String vip = request.getParameter("vip");
		if (!SqlParamFilter.IsHaveAttack(vip)) {
			throw new Exception("会员有非法字符");
		}
		if (!vip.trim().equals("")) {
			// The member filter matches VIP or MobilePhone partially.
			conditions += " and (VIP like '%" + vip.trim() + "%' or MobilePhone like '%" + vip.trim() + "%') ";
		}

		return conditions;
	}

	@RequestMapping("/outputtransaction")
	public void outputtransaction(HttpServletRequest request, HttpServletResponse response) throws ParseException {
		String conditions = "";
		try {
			// Same conditions as transactiondata, but the whole result is exported without paging.
			conditions = condition(request);
			List<LinkedHashMap<String, Object>> orders = iEshoporderService.transactionOutput(conditions);
			String encode = "UTF-8";
			try {
				String userAgent = request.getHeader("USER-AGENT");
				if (userAgent.indexOf("Mozilla") >= 0) {
					encode = "ISO8859-1";
				}
			} catch (Exception exception) {
			}

			XmlTransactionFile xml = new XmlTransactionFile();
			String xmlStr = xml.OrderXml(orders);
			xml.downloadFile(response, encode, xmlStr, "交易纪录.xls");
		} catch (Exception ex) {
			throw new RuntimeException(ex.getMessage(), ex);
		}

	}

	@RequestMapping("/transactiondetail")
	public ModelAndView transactiondetail(HttpServletRequest request) {
		String id = request.getParameter("id");
		String ordertype = request.getParameter("ordertype");

		// ordertype picks the source: "1" an order, "2" a return, "3" a repair; transactionflag
		// marks that the view was opened from the transaction list.
		if ("1".equals(ordertype)) {
			HashMap<String, Object> order = iEshoporderService.SelecteShopOrder(id);
			HashMap<String, Object> orderdtl = iEshoporderService.eShopOrderdtl(id);

			order.put("orderdtl", orderdtl.get("orderdtl"));
			order.put("transactionflag", "transaction");
			return new ModelAndView("ordermanager/orderdtl", order);
		} else if ("2".equals(ordertype)) {
			HashMap<String, Object> returned = iWReturnService.SelecteReturned(id);
			HashMap<String, Object> returndtl = iWReturnService.returndtl(id);

			returned.put("returndtl", returndtl.get("returndtl"));
			returned.put("transactionflag", "transaction");

			return new ModelAndView("ordermanager/returneddtl", returned);
		} else if ("3".equals(ordertype)) {
			HashMap<String, Object> repair = iWRepairService.repairinfo(id);
			HashMap<String, Object> repairdtl = iWRepairService.repairgoodsdtl(id);

			repair.put("repairdtl", repairdtl.get("repairdtl"));
			repair.put("transactionflag", "transaction");

			return new ModelAndView("ordermanager/repairdtl", repair);
		} else {
			// Any other ordertype returns no ModelAndView.
			return null;
		}
	}

	/**
	 * 校验商品是否已有线上订单
	 *
	 * @param request
	 * @return
	 */
	@RequestMapping("/checkgoods")
	@ResponseBody
	public JsonMessage checkgoods(HttpServletRequest request) {
		JsonMessage jsonMessage = new JsonMessage();

		String goodsid = request.getParameter("goodsid");

		EshoporderdetailExample example = new EshoporderdetailExample();
		// Looks at every detail line for the goods id, and only the count matters.
		example.createCriteria().andGoodsidEqualTo(goodsid);
		List<Eshoporderdetail> dtls = iEshoporderdetailService.selectByExample(example);

		if (dtls.size() > 0) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage("该商品已有下单");
			return jsonMessage;
		}

		jsonMessage.setCode("1");

		return jsonMessage;
	}

	@RequestMapping("/sendwholesaleorder")
	@ResponseBody
	public JsonMessage sendwholesaleorder(HttpServletRequest request) {
		JsonMessage jsonMessage = new JsonMessage();

		String orderids = request.getParameter("orderids");

		try {
			String errorOrder = "";
			// A null or empty id list skips all work and still reports success.
			if (orderids != null && !"".equals(orderids)) {
				WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
				wInterfaceoutExample.createCriteria().andActiveEqualTo((byte) 1).andSubsystemEqualTo("Zhx");
				List<WInterfaceout> wInterfaceoutslist = iWInterfaceoutService.selectByExample(wInterfaceoutExample);
				if (wInterfaceoutslist != null && wInterfaceoutslist.size() > 0) {
					// Ids are split on "^", and a non-numeric id throws and is reported as a
					// failure.
					String[] strs = orderids.split("\\^");
					List<Integer> ids = new ArrayList<>();
					for (String s : strs) {
						ids.add(Integer.valueOf(s));
					}

					// 根据订单ID查询订单
					EshoporderExample example = new EshoporderExample();
					// Orders are fetched with an IN query, so ids that match no order are skipped
					// without notice.
					example.createCriteria().andEshoporderidIn(ids);
					List<Eshoporder> orders = iEshoporderService.selectByExample(example);
					for (Eshoporder ods : orders) {
						// Always goes through the F100 client, whatever the interface version; a
						// non-empty result string counts as failure for that order.
						String result = iZhxF100ApiService.createWholesaleOrder(wInterfaceoutslist.get(0), ods);
						if (!"".equals(result)) {
							if ("".equals(errorOrder)) {
							} else {
								// Failed order numbers are joined with "，", for example A1 and A3
								// give "A1，A3失败！"; later orders are still sent.
								errorOrder = errorOrder + "，";
							}
							errorOrder = errorOrder + ods.getNo();
						}
					}
				} else {
					jsonMessage.setCode("0");
					jsonMessage.setMessage("未启用接口，失败！");
					return jsonMessage;
				}
			}

			if ("".equals(errorOrder)) {
				jsonMessage.setCode("1");
				jsonMessage.setMessage("成功！");
			} else {
				jsonMessage.setCode("0");
				jsonMessage.setMessage(errorOrder + "失败！");
			}
		} catch (Exception e) {
			e.printStackTrace();
			jsonMessage.setCode("0");
			jsonMessage.setMessage("失败！" + e.getMessage());
		}

		return jsonMessage;
	}

}
