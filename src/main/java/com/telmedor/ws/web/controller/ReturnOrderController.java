/*
 * Serves the back-office pages, JSON endpoints and spreadsheet exports for return orders and their
 * refunds. It reads the logged-in WUser from the session and role rights for module 503 (returns)
 * or 401 (refunds). The private condition method turns the request's filter parameters into a SQL
 * WHERE fragment that the list, data and export endpoints hand to IWReturnService. changereturned
 * and checkmuchorder move returns through receive, agree, reject, cancel and refund. On those
 * moves they update the return and order rows, deduct the recommender's points through
 * returnpoint, send member notifications and push the change to whichever active external
 * interface is found.
 */
package com.telmedor.ws.web.controller;

import com.alibaba.fastjson.JSON;
import com.telmedor.ws.api.ITopscoreApiService;
import com.telmedor.ws.api.IZhxApiService;
import com.telmedor.ws.api.IZhxF100ApiService;
import com.telmedor.ws.api.impl.BaisonApiService;
import com.telmedor.ws.base.MultipleDataSource;
import com.telmedor.ws.data.dao.DeductsalespointMapper;
import com.telmedor.ws.data.dao.DepartmentMapper;
import com.telmedor.ws.data.dao.EmployeeMapper;
import com.telmedor.ws.data.dao.VipMapper;
import com.telmedor.ws.data.dao.WInterfaceconfigMapper;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.dao.WReturnMapper;
import com.telmedor.ws.data.dao.WReturndtlMapper;
import com.telmedor.ws.data.entity.Deductsalespoint;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.Eshoporder;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.TpLogisticscompany;
import com.telmedor.ws.data.entity.TpLogisticscompanyExample;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.VipExample;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WInterfaceconfig;
import com.telmedor.ws.data.entity.WInterfaceconfigKey;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.data.entity.WReturn;
import com.telmedor.ws.data.entity.WReturnExample;
import com.telmedor.ws.data.entity.WReturndtl;
import com.telmedor.ws.data.entity.WReturndtlExample;
import com.telmedor.ws.data.entity.WUser;
import com.telmedor.ws.service.IBaseService;
import com.telmedor.ws.service.IDepartmentService;
import com.telmedor.ws.service.IEshoporderService;
import com.telmedor.ws.service.IEshoporderdetailService;
import com.telmedor.ws.service.IVipdepositlogService;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.service.IWReturnDtlService;
import com.telmedor.ws.service.IWReturnService;
import com.telmedor.ws.service.impl.RoleRightService;
import com.telmedor.ws.service.impl.TpLogisticscompanyService;
import com.telmedor.ws.service.impl.WechatService;
import com.telmedor.ws.util.DBUtil;
import com.telmedor.ws.util.SqlParamFilter;
import com.telmedor.ws.util.impl.XmlRefundFile;
import com.telmedor.ws.util.impl.XmlReturnFile;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * Handlers here read a WUser from the session attribute "user" and most call methods on it
 * directly, so a logged-in session is a precondition for them; checkmuchorder is the one that
 * tolerates a missing user.
 */
@RequestMapping("/returnorder")
@Controller
public class ReturnOrderController {
	@Autowired
	TpLogisticscompanyService logisticsService;
	@Autowired
	IWReturnService iwReturnService;
	@Autowired
	IWReturnDtlService iwReturnDtlService;
	@Autowired
	DBUtil dbUtil;
	@Autowired
	IEshoporderService iEshoporderService;
	@Autowired
	IEshoporderdetailService iEshoporderdetailService;
	@Autowired
	IDepartmentService iDepartmentService;
	/**
	 * Supplies operating-ID lists per role; this controller asks for module 503 on return screens
	 * and module 401 on refund screens.
	 */
	@Autowired
	RoleRightService rightservice;
	@Autowired
	IWConfigService iwConfigService;
	@Autowired
	IVipdepositlogService iVipdepositlogService;
	@Autowired
	WechatService wechatService;
	@Autowired
	VipMapper vipMapper;
	/**
	 * Rows keyed by subsystem name ("Zhx", "VIP", "REGENT", "TOPSCORE") with an active flag; the
	 * flag decides which external system receives point and return updates.
	 */
	@Autowired
	WInterfaceoutMapper wInterfaceoutMapper;
	@Autowired
	BaisonApiService baisonApiService;
	@Autowired
	DeductsalespointMapper deductsalespointMapper;
	@Autowired
	ITopscoreApiService iTopscoreApiService;
	/**
	 * Keyed by subsystem plus paramid; the "Zhx" row with paramid 1 holds a mode value, where "2"
	 * blocks online approval and removes some rights, and a missing row or "1" lets non-F100 Zhx
	 * pushes go ahead.
	 */
	@Autowired
	WInterfaceconfigMapper interfaceconfigMapper;
	@Autowired
	IBaseService iBaseService;
	@Autowired
	IZhxApiService iZhxApiService;
	@Autowired
	IZhxF100ApiService iZhxF100ApiService;

	/**
	 * Builds the model for the return list page: active logistics companies, the role's rights, an
	 * optional department name and default date bounds.
	 */
	@RequestMapping("/returned")
	public ModelAndView returned(HttpServletRequest request) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		WUser user = (WUser) request.getSession().getAttribute("user");
		TpLogisticscompanyExample example = new TpLogisticscompanyExample();
		example.createCriteria().andEnableflagEqualTo(true);
		List<TpLogisticscompany> logist = logisticsService
				.selectByExample(example);
		// Rights come back as plain operating-ID strings for module 503 and are filtered in place
		// below before reaching the view.
		List<String> rights = rightservice.selectOperatingID(user.getRoleid(),
				503);
		WInterfaceout interfaceout = wInterfaceoutMapper
				.selectByPrimaryKey("Zhx");
		// The nested checks only remove a right when the Zhx interface row exists, is active (1)
		// and its paramid-1 config value is exactly "2"; any missing piece leaves the rights
		// untouched.
		if (interfaceout != null && interfaceout.getActive() != null
				&& interfaceout.getActive() == 1) {
			WInterfaceconfigKey key = new WInterfaceconfigKey();
			key.setSubsystem("Zhx");
			key.setParamid(Short.valueOf("1"));
			WInterfaceconfig interfaceconfig = interfaceconfigMapper
					.selectByPrimaryKey(key);
			if (interfaceconfig != null
					&& "2".equals(interfaceconfig.getParamvalue())) {
				// Only the first "503008" entry is removed; breaking right after remove() avoids
				// stepping over a shifted element.
				for (int i = 0; i < rights.size(); i++) {
					if ("503008".equals(rights.get(i))) {
						rights.remove(i);
						break;
					}
				}
			}
		}

		map.put("rights", rights);
		map.put("logist", logist);
		// Only usertype 2 users with a non-empty department name get it pre-filled; everyone else
		// gets an empty string so the view always finds the key.
		if (user.getUsertype() == 2 && user.getDepartmentname() != null
				&& !user.getDepartmentname().equals(""))
			map.put("deptname", user.getDepartmentname());
		else
			map.put("deptname", "");
		// The start default is the first day of the current month in the form yyyy-MM-01 with a
		// trailing space, and the end default is today in yyyy-MM-dd with a trailing space.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM");
		String date = sDateFormat.format(new Date()) + "-01 ";
		SimpleDateFormat sDateFormat1 = new SimpleDateFormat("yyyy-MM-dd ");
		String date1 = sDateFormat1.format(new Date());
		map.put("date", date);
		map.put("date1", date1);
		return new ModelAndView("ordermanager/returned", map);
	}

	@RequestMapping("/returneddtl")
	public ModelAndView returneddtl(HttpServletRequest request) {
		// The page passes the return id in the generic parmString parameter; it goes to the
		// service unchanged.
		String returnid = request.getParameter("parmString");
		WUser user = (WUser) request.getSession().getAttribute("user");
		@SuppressWarnings("unchecked")
		HashMap<String, Object> returned = iwReturnService
				.SelecteReturned(returnid);
		@SuppressWarnings("unchecked")
		HashMap<String, Object> returndtl = iwReturnService.returndtl(returnid);
		List<String> rights = rightservice.selectDtlOperatingID(
				user.getRoleid(), 503);
		// The header map from SelecteReturned becomes the view model, so rights and the detail
		// lines are added into it rather than into a new map.
		returned.put("rights", rights);
		returned.put("returndtl", returndtl.get("returndtl"));
		return new ModelAndView("ordermanager/returneddtl", returned);
	}

	@RequestMapping("/returneddata")
	@ResponseBody
	public JsonMessage returneddata(HttpServletRequest request) {
		JsonMessage jsonMessage = new JsonMessage();
		WUser user = (WUser) request.getSession().getAttribute("user");
		String conditions = "";
		try {
			// flag false selects the return-list filters, which include the receiving-shop
			// restriction and the goods-code search.
			conditions = condition(request, false);
		} catch (Exception ex) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ex.getMessage());
			return jsonMessage;
		}

		String pagesize = request.getParameter("pagesize");
		String pageno = request.getParameter("pageno");
		// pageno and pagesize are parsed with Integer.valueOf, so a missing or non-numeric value
		// throws NumberFormatException outside the try above.
		HashMap<String, Object> orderlist = iwReturnService.returnlist(
				conditions, Integer.valueOf(pageno), Integer.valueOf(pagesize));
		List<LinkedHashMap<String, Object>> rights = rightservice
				.selectDtlByModel(user.getRoleid(), 503);
		WInterfaceout interfaceout = wInterfaceoutMapper
				.selectByPrimaryKey("Zhx");
		if (interfaceout != null && interfaceout.getActive() != null
				&& interfaceout.getActive() == 1) {
			WInterfaceconfigKey key = new WInterfaceconfigKey();
			key.setSubsystem("Zhx");
			key.setParamid(Short.valueOf("1"));
			WInterfaceconfig interfaceconfig = interfaceconfigMapper
					.selectByPrimaryKey(key);
			if (interfaceconfig != null
					&& "2".equals(interfaceconfig.getParamvalue())) {
				// Two separate loops each drop only the first match of "503004" and then "503005";
				// each breaks right after removing, so the shifted list is never walked further in
				// that loop.
				for (int i = 0; i < rights.size(); i++) {
					if ("503004".equals(rights.get(i).get("OperatingID")
							.toString())) {
						rights.remove(i);
						break;
					}
				}
				for (int i = 0; i < rights.size(); i++) {
					if ("503005".equals(rights.get(i).get("OperatingID")
							.toString())) {
						rights.remove(i);
						break;
					}
				}
			}
		}
		// A synthetic "detail" action with OperatingID 503003 is built by hand because it is not
		// taken from the role's rights; '@keyvalue' stays as a literal in the Event string.
		LinkedHashMap<String, Object> moreview = new LinkedHashMap<String, Object>();
		moreview.put("RoleID", user.getRoleid());
		moreview.put("OperatingID", 503003);
		moreview.put("PoperatingID", 503);
		moreview.put("Operating", "详情");
		moreview.put("OPeratetype", 2);
		moreview.put("Event",
				"redirctForm('returnorder/returneddtl.html',  '@keyvalue')");

		// Inserted at index 0 so the detail action comes before every action granted by the role.
		rights.add(0, moreview);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("orderlist", orderlist);
		map.put("rights", rights);
		jsonMessage.setCode("1");
		jsonMessage.setData(map);
		return jsonMessage;
	}

	/**
	 * Builds the WHERE fragment for the return service. flag true is refund mode: only statuses 5
	 * and 6, limited to the user's DepartmentID. flag false is return mode: any status, limited to
	 * rows where the user's department is either the receiving shop or the owning department, plus
	 * an optional goods-code subquery. The shared filters follow. A false result from
	 * SqlParamFilter.IsHaveAttack makes the method throw with a field-specific message, which
	 * callers report.
	 */
	private String condition(HttpServletRequest request, Boolean flag)
			throws Exception {
		String conditions = "";
		WUser user = (WUser) request.getSession().getAttribute("user");
		if (flag) {
			// 退款管理
			conditions = " r.Status in (5,6) ";
			// The department restriction applies only to usertype 2 users with a non-empty
			// department id; other users see all departments.
			if (user.getUsertype() == 2 && user.getDepartmentid() != null
					&& !user.getDepartmentid().equals("")) {
				conditions += " and r.DepartmentID='" + user.getDepartmentid()
						+ "' ";
			}
		} else {
			conditions = " 1=1 ";
			if (user.getUsertype() == 2 && user.getDepartmentid() != null
					&& !user.getDepartmentid().equals("")) {
				conditions += " and (r.RecieveShop='" + user.getDepartmentid()
						+ "' or r.DepartmentID='" + user.getDepartmentid()
						+ "') ";
			}

			String goodsno = request.getParameter("goodsno");
			// goodsno is optional: a null parameter skips it, while a present but blank value
			// passes the check and adds nothing.
			if (null != goodsno) {
				if(!SqlParamFilter.IsHaveAttack(goodsno)){
                	throw new Exception("商品编号有非法字符");
				}
				
				if (!(goodsno.trim().equals(""))) {
					// Matches returns that have at least one detail line whose goods Code equals
					// the trimmed value exactly, not by LIKE.
					conditions += " and (r.ReturnID in (select dt.ReturnID from W_ReturnDtl dt inner join W_goods gd on gd.GoodsID=dt.GoodsID where dt.ReturnID=r.ReturnID and gd.Code= '"
							+ sqlLiteral(goodsno.trim()) + "')) ";
				}
			}

		}
		// bdate, edate, no, vip, orderno, department, status and ordertype are read without a null
		// check, so each must be sent; a missing one ends in an exception either from the filter
		// check or from trim().
		String bdate = request.getParameter("bdate");
		if(!SqlParamFilter.IsHaveAttack(bdate)){
        	throw new Exception("申请时间有非法字符");
		}
		if (!(bdate.trim().equals(""))) {
			// bdate is passed untrimmed and unparsed into SQL Server's convert(datetime, ...), so
			// its format is left to the database.
			conditions += " and r.CreateDate>= convert(datetime,'" + sqlLiteral(bdate)
					+ "')";
		}
		String edate = request.getParameter("edate");
		if(!SqlParamFilter.IsHaveAttack(edate)){
        	throw new Exception("申请时间有非法字符");
		}
		if (!(edate.trim().equals(""))) {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			// edate must parse as yyyy-MM-dd or ParseException propagates; one day is added so the
			// strict "<" bound still includes the whole end day, for example an end date of the
			// 31st becomes "< the 1st of the next month".
			Date d = df.parse(edate);
			Calendar calendar = new GregorianCalendar();
			calendar.setTime(d);
			calendar.add(calendar.DATE, 1);// 把日期往后增加一天.整数往后推,负数往前移动
			edate = df.format(calendar.getTime()); // 这个时间就是日期
			conditions += " and r.CreateDate< convert(datetime,'" + sqlLiteral(edate) + "')";
		}
		String no = request.getParameter("no");
		if(!SqlParamFilter.IsHaveAttack(no)){
        	throw new Exception("退货单号有非法字符");
		}
		if (!(no.trim().equals(""))) {
			// The return number, member, order number, department and logistics filters are
			// substring matches wrapped in %...%.
			conditions += " and r.ReTurnNo like '%" + sqlLiteral(no.trim()) + "%' ";
		}
		String vip = request.getParameter("vip");
		if(!SqlParamFilter.IsHaveAttack(vip)){
        	throw new Exception("会员有非法字符");
		}
		if (!(vip.trim().equals(""))) {
			// A single vip value is matched against both the member's mobile phone and the member
			// code, so either one finds the return.
			conditions += " and (v.MobilePhone like '%" + sqlLiteral(vip.trim())
					+ "%' or v.VIP like '%" + sqlLiteral(vip.trim()) + "%')";
		}
		String orderno = request.getParameter("orderno");
		if(!SqlParamFilter.IsHaveAttack(orderno)){
        	throw new Exception("订单号有非法字符");
		}
		if (!(orderno.trim().equals(""))) {
			conditions += " and r.No like '%" + sqlLiteral(orderno.trim()) + "%' ";
		}
		String department = request.getParameter("department");
		if(!SqlParamFilter.IsHaveAttack(department)){
        	throw new Exception("收货仓库有非法字符");
		}
		if (!(department.trim().equals(""))) {
			conditions += " and d.Department like '%" + sqlLiteral(department.trim())
					+ "%' ";
		}
		String business = request.getParameter("business");
		// business and businessno are optional like goodsno: null skips them, blank adds nothing.
		if (null != business) {
			if(!SqlParamFilter.IsHaveAttack(business)){
	        	throw new Exception("物流公司有非法字符");
			}
			if (!(business.trim().equals(""))) {
				conditions += " and r.post_companyname like '%"
						+ sqlLiteral(business.trim()) + "%' ";
			}
		}
		String businessno = request.getParameter("businessno");
		if (null != businessno) {
			if (null!=businessno && !SqlParamFilter.IsHaveAttack(businessno)) {
				throw new Exception("物流单号有非法字符");
			}
			if (!(businessno.trim().equals(""))) {
				conditions += " and r.post_no like '%" + sqlLiteral(businessno.trim())
						+ "%' ";
			}
		}
		String status = request.getParameter("status");
		if(!SqlParamFilter.IsHaveAttack(status)){
        	throw new Exception("状态有非法字符");
		}
		if (!(status.trim().equals(""))) {
			// Status is compared as a quoted literal, so the value is any status code as entered,
			// for example '5'.
			conditions += " and r.Status = '" + sqlLiteral(status.trim()) + "' ";
		}

		String ordertype = request.getParameter("ordertype");
		if(!SqlParamFilter.IsHaveAttack(ordertype)){
        	throw new Exception("订单类型有非法字符");
		}
		// ordertype "1" keeps non-point orders (PointOrder<>1), "2" keeps point orders; any other
		// non-blank value adds no filter.
		if (!(ordertype.trim().equals(""))) {
			if ("1".equals(ordertype)) {
				conditions += " and r.PointOrder<>1 ";
			} else if ("2".equals(ordertype)) {
				conditions += " and r.PointOrder=1 ";
			}
		}
		return conditions;
	}

	/**
	 * Doubles each single quote so a value stays inside its quoted SQL literal, for example a'b
	 * becomes a''b; the value must not be null.
	 */
	private static String sqlLiteral(String value) {
		return value.replace("'", "''");
	}

	/**
	 * Exports the filtered returns and their detail lines as a spreadsheet download; any failure
	 * is printed and answered with HTTP 500 instead of a file.
	 */
	@RequestMapping("/outputreturned")
	public void outputreturned(HttpServletRequest request,
			HttpServletResponse response) throws ParseException {
		String conditions = "";
		try {
			conditions = condition(request, false);
			List<LinkedHashMap<String, Object>> orders = iwReturnService
					.returnedOut(conditions);
			String encode = "UTF-8";
			try {
				// A user agent containing "Mozilla" switches the encoding passed to downloadFile
				// to ISO8859-1; a missing header throws inside the empty catch and leaves UTF-8.
				String userAgent = request.getHeader("USER-AGENT");
				if (userAgent.indexOf("Mozilla") >= 0) {
					encode = "ISO8859-1";
				}
			} catch (Exception ex) {
			}
			List<LinkedHashMap<String, Object>> orderdtls = iwReturnService
					.returneddtlOut(conditions);
			XmlReturnFile xml = new XmlReturnFile();
			// The header rows and detail rows are fetched with the same conditions string, so both
			// sheets cover the same set of returns.
			String xmlhead = xml.returnXml(orders, orderdtls);
			xml.downloadFile(response, encode,
					xmlhead, "退货单信息.xls");
		} catch (Exception ex) {
			ex.printStackTrace();
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}

	}

	/**
	 * The path segment picks the action: "5" receive, "3" agree, "2" reject, "1" cancel, and any
	 * other value refund. Each action first requires a current status of 4, 0, 0, 3 or 5
	 * respectively. A mismatch returns code "1" with an explanation and changes nothing. A thrown
	 * exception anywhere is reported as code "0" with "失败！".
	 */
	@RequestMapping(value = "/{status}/changereturned")
	@ResponseBody
	public JsonMessage changereturned(HttpServletRequest request,
			@PathVariable String status) {
		JsonMessage jsonMessage = new JsonMessage();
		WUser user = (WUser) request.getSession().getAttribute("user");
		String guideid = request.getParameter("guideid");
		String username = "";
		// When a guideid is sent, the operator name recorded on the return is that employee's name
		// instead of the session user's name.
		if (guideid == null) {
			username = user.getUsername();
		} else {
			Employee guide = (Employee) iBaseService.selectByPrimaryKey(
					guideid, EmployeeMapper.class, "selectByPrimaryKey");
			username = guide.getName();
		}
		String returnid = request.getParameter("returnid");
		try {
			WReturn return1 = iwReturnService.selectByPrimaryKey(Long
					.valueOf(returnid));
			String r = "";
			// Maps the current status 0–6 to its label for the refusal messages; a status outside
			// that range leaves the label empty.
			if (return1.getStatus() == 0) {
				r = "待审核";
			} else if (return1.getStatus() == 1) {
				r = "已取消";
			} else if (return1.getStatus() == 2) {
				r = "已拒绝";
			} else if (return1.getStatus() == 3) {
				r = "待退货";
			} else if (return1.getStatus() == 4) {
				r = "待收货";
			} else if (return1.getStatus() == 5) {
				r = "待退款";
			} else if (return1.getStatus() == 6) {
				r = "已退款";
			}
			if (status.equals("5")) {// 收货
				if (return1.getStatus() != 4) {
					jsonMessage.setCode("1");
					jsonMessage.setMessage(r + "状态的退货单不能收货！");
					return jsonMessage;
				}
				// Data "0" signals plain receipt; it is changed to "1" below when the return is
				// also finished because nothing was paid.
				iwReturnService.recieve(Long.valueOf(returnid), return1,
						username);
				jsonMessage.setData("0");
				Eshoporder eshoporder = iEshoporderService
						.selectByPrimaryKey(return1.getEshoporderid());
				// compareTo < 1 means payed is zero or negative; such returns skip the refund step
				// and go straight to status 6.
				if (return1.getPayed().compareTo(BigDecimal.ZERO) < 1) { // 未付款退货单直接完成
					BigDecimal recpointrate = eshoporder.getRecpointrate();
					BigDecimal discountmoney = return1
							.getDiscountmoney() == null ? BigDecimal.ZERO
							: return1.getDiscountmoney();
					BigDecimal postfee = return1.getPostFee() == null ? BigDecimal.ZERO
							: return1.getPostFee();
					// The point base is returnmoney − discountmoney + postfee, with null discount
					// or fee counted as zero, and intValue() truncates the product; for example
					// 200 − 20 + 10 = 190 at rate 5 gives 190 × 0.05 = 9.5, stored as 9 points.
					BigDecimal recpoint = return1.getReturnmoney()
							.subtract(discountmoney).add(postfee);
					int point = 0;
					if (recpointrate != null) {
						point = recpoint
								.multiply(
										recpointrate.divide(new BigDecimal(100)))
								.intValue();
					}
					return1.setReturnid(Long.valueOf(returnid));
					return1.setStatus((byte) 6);
					// The finish date copies the receive date held on return1, so receipt and
					// completion share one timestamp.
					return1.setFinishdate(return1.getRecievedate());
					return1.setFinisher(username);
					return1.setRecpointrate(recpointrate);
					return1.setRecpoint(new BigDecimal(point));
					iwReturnService.updateByPrimaryKeySelective(return1);

					jsonMessage.setData("1");
					// 更新 订单的提点收货积分 W_EShopOrder
					Eshoporder order = new Eshoporder();
					order.setEshoporderid(eshoporder.getEshoporderid());
					if (eshoporder.getRecpoint() != null
							&& eshoporder.getRecpoint().compareTo(
									BigDecimal.ZERO) > 0) {
						order.setRecpoint(eshoporder.getRecpoint().subtract(
								new BigDecimal(point)));
						iEshoporderService.updateByPrimaryKeySelective(order);
					}
					// 如果积分大于0则扣减推荐会员积分
					if (point > 0) {
						returnpoint(eshoporder, point, return1.getNo());
					}

					// The member notification sits in its own try so a lookup or messaging failure
					// is only logged and never undoes the status change already saved.
					try {
						Vip vip = vipMapper.selectByPrimaryKey(return1
								.getVipid());
						// The display name falls back from the member name to the nickname and
						// then to the mobile phone, taking the first that is non-null and
						// non-empty.
						String vipname = vip.getVip();
						if (vipname == null || "".equals(vipname)) {
							vipname = vip.getLinenickname();
							if (vipname == null || "".equals(vipname)) {
								vipname = vip.getMobilephone();
							}
						}
						if (!(vip.getWxid() == null || "".equals(vip.getWxid())))
						{
							BigDecimal payed = return1.getPayed() == null ? BigDecimal.ZERO
									: return1.getPayed();
							BigDecimal Depositamount = return1
									.getDepositamount() == null ? BigDecimal.ZERO
									: return1.getDepositamount();
							BigDecimal Exchangedpoint = return1
									.getExchangedpoint() == null ? BigDecimal.ZERO
									: return1.getExchangedpoint();
							BigDecimal Ticketmony = return1.getTicketmony() == null ? BigDecimal.ZERO
									: return1.getTicketmony();
							BigDecimal Discountmoney = BigDecimal.ZERO;// 折扣金额

							// The notified amount is payed + deposit + exchanged points + ticket
							// money, rounded half-up to 2 decimals; for example 0 + 30 + 5 + 10
							// gives 45.0. Discountmoney is fixed at zero, so it never changes the
							// sum.
							double returnmoney = payed
									.add(Depositamount)
									.add(Exchangedpoint)
									.add(Ticketmony)
									.subtract(Discountmoney)
									.setScale(2, BigDecimal.ROUND_HALF_UP)
									.doubleValue();
							wechatService.returnmoneyTemplate(vipname,
									return1.getNo(), String.valueOf(returnmoney),
									returnid, vip.getWxid(), "return");
						}
					} catch (Exception exception) {
						exception.printStackTrace();
					}
				}

				// This push to an external system runs after every receipt, whether or not the
				// return was paid.
				WInterfaceoutExample example = new WInterfaceoutExample();
				example.createCriteria().andActiveEqualTo((byte) 1);
				List<WInterfaceout> wInterfaceoutslist = wInterfaceoutMapper
						.selectByExample(example);
				WInterfaceout wInterfaceout1 = new WInterfaceout();
				// Of the active interfaces, the last one in list order whose subsystem is VIP,
				// REGENT, TOPSCORE or Zhx wins. With no match the variable stays a new empty
				// object whose subsystem is null, so neither branch below fires.
				for (int j = 0; j < wInterfaceoutslist.size(); j++) {
					if ("VIP".equals(wInterfaceoutslist.get(j).getSubsystem())) {
						wInterfaceout1 = wInterfaceoutslist.get(j);
					}
					if ("REGENT".equals(wInterfaceoutslist.get(j)
							.getSubsystem())) {
						wInterfaceout1 = wInterfaceoutslist.get(j);
					}
					if ("TOPSCORE".equals(wInterfaceoutslist.get(j)
							.getSubsystem())) {
						wInterfaceout1 = wInterfaceoutslist.get(j);
					}
					if ("Zhx".equals(wInterfaceoutslist.get(j).getSubsystem())) {
						wInterfaceout1 = wInterfaceoutslist.get(j);
					}
				}
				// 传输退货单新会员系统
				if (wInterfaceout1 != null
						&& wInterfaceout1.getSubsystem() != null
						&& "TOPSCORE".equals(wInterfaceout1.getSubsystem())) {
					// The TOPSCORE push sends the return header, all its detail lines, the order's
					// department and the member together.
					WReturndtlExample wReturndtlExample = new WReturndtlExample();
					wReturndtlExample.createCriteria().andReturnidEqualTo(
							return1.getReturnid());
					@SuppressWarnings("unchecked")
					List<WReturndtl> list = iBaseService.selectByExample(
							wReturndtlExample, WReturndtlMapper.class,
							"selectByExample");
					Department department = (Department) iBaseService
							.selectByPrimaryKey(
									eshoporder.getTpDepartmentid(),
									DepartmentMapper.class,
									"selectByPrimaryKey");
					Vip vip = vipMapper
							.selectByPrimaryKey(return1.getVipid());
					iTopscoreApiService.returnorder(return1, list, wInterfaceout1,
							department, vip);

				} else if (wInterfaceout1 != null 
						&& wInterfaceout1.getSubsystem() != null
						&& "Zhx".equals(wInterfaceout1.getSubsystem())){
					Vip vip = vipMapper
							.selectByPrimaryKey(return1.getVipid());
					// Version "F100" uses the F100 client unconditionally; other Zhx versions push
					// only when config param 1 is missing or "1", so mode "2" skips the push.
					if ("F100".equals(wInterfaceout1.getVersion())) {
						iZhxF100ApiService.createReturnOrder(wInterfaceout1,
								return1, vip.getCode());
					} else {
						WInterfaceconfigKey key = new WInterfaceconfigKey();
						key.setSubsystem("Zhx");
						key.setParamid(Short.valueOf("1"));
						WInterfaceconfig interfaceconfig = interfaceconfigMapper
								.selectByPrimaryKey(key);
						if (interfaceconfig == null || "1".equals(interfaceconfig.getParamvalue())) {
							iZhxApiService.createReturnOrder(wInterfaceout1,
									return1, vip.getCode());
						}
					}
				}
			} else if (status.equals("3")) { // 同意
				if (return1.getStatus() != 0) {
					jsonMessage.setCode("1");
					jsonMessage.setMessage(r + "状态的退货单不能同意！");
					return jsonMessage;
				}
				// 如果为ec订单,需要在新会员系统中同意
				WInterfaceoutExample example = new WInterfaceoutExample();
				// Only the Zhx subsystem is queried here, and only active rows, so agreement is
				// blocked just when an active Zhx interface runs in config mode "2".
				example.createCriteria().andActiveEqualTo((byte) 1)
						.andSubsystemEqualTo("Zhx");
				List<WInterfaceout> wInterfaceoutslist = wInterfaceoutMapper
						.selectByExample(example);
				if (null != wInterfaceoutslist && wInterfaceoutslist.size() > 0) {
					WInterfaceconfigKey key = new WInterfaceconfigKey();
					key.setSubsystem("Zhx");
					key.setParamid(Short.valueOf("1"));
					WInterfaceconfig interfaceconfig = interfaceconfigMapper
							.selectByPrimaryKey(key);
					if (interfaceconfig != null
							&& "2".equals(interfaceconfig.getParamvalue())) {
						jsonMessage.setCode("1");
						jsonMessage.setMessage("对接EC的退货单不能在线上同意！");
						return jsonMessage;
					}
				}
				// The status update comes before the agreement notification, so the message is
				// sent only after the return is marked agreed.
				iwReturnService.updatereturn(returnid, status, username);
				// 退款单同意提醒
				iwReturnService.sendAgreeTemplate(returnid);
			} else if (status.equals("2")) { // 拒绝
				if (return1.getStatus() != 0) {
					jsonMessage.setCode("1");
					jsonMessage.setMessage(r + "状态的退货单不能拒绝！");
					return jsonMessage;
				}
				iwReturnService.rejectreturn(returnid, username);
			} else if (status.equals("1")) { // 取消
				if (return1.getStatus() != 3) {
					jsonMessage.setCode("1");
					jsonMessage.setMessage(r + "状态的退货单不能取消！");
					return jsonMessage;
				}
				iwReturnService.cancelReturn(returnid, user.getUsername());
			} else {// 退款
				// The refund branch is also the fallback for any unrecognised path value, so it is
				// guarded by the status-5 check like the others.
				if (return1.getStatus() != 5) {
					jsonMessage.setCode("1");
					jsonMessage.setMessage(r + "状态的退货单不能退款！");
					return jsonMessage;
				}
				// The return is loaded again by id; return1 is still used below for the Zhx refund
				// status push.
				WReturn wReturn = iwReturnService.selectByPrimaryKey(Long
						.valueOf(returnid));
				Eshoporder eshoporder = iEshoporderService
						.selectByPrimaryKey(wReturn.getEshoporderid());
				BigDecimal recpointrate = eshoporder.getRecpointrate();// 提点比例
				BigDecimal discountmoney = wReturn.getDiscountmoney() == null ? BigDecimal.ZERO
						: wReturn.getDiscountmoney();
				BigDecimal postfee = wReturn.getPostFee() == null ? BigDecimal.ZERO
						: wReturn.getPostFee();
				// W_Return_收货实收金额 = returnMoney - discountMoney + postFee
				BigDecimal recpoint = wReturn.getReturnmoney()
						.subtract(discountmoney).add(postfee);
				int point = 0;// 提点 = 收货实收金额*提点比例/100
				if (recpointrate != null) {
					point = recpoint
							.multiply(recpointrate.divide(new BigDecimal(100)))
							.intValue();
				}

				// The online refund path runs only for a positive payed amount with payment type
				// "微信支付" (WeChat Pay) when payed is still larger than the order's refund field;
				// every other case just records completion.
				if (wReturn.getPayed().compareTo(BigDecimal.ZERO) > 0
						&& "微信支付".equals(wReturn.getPaymenttype())) {
					if (wReturn.getPayed().subtract(eshoporder.getRefund())
							.compareTo(BigDecimal.ZERO) > 0) {
						WReturnExample wReturnExample = new WReturnExample();
						wReturnExample.createCriteria().andEshoporderidEqualTo(
								wReturn.getEshoporderid());
						List<WReturn> wReturnslist = iwReturnService
								.selectByExample(wReturnExample);
						BigDecimal all_return_money = BigDecimal.ZERO;
						BigDecimal no_return_money = BigDecimal.ZERO;
						// Sums payed over all returns of the same order: statuses 5 and 6 go into
						// all_return_money, status 5 alone into no_return_money.
						for (int i = 0; i < wReturnslist.size(); i++) {
							BigDecimal payed = wReturnslist.get(i).getPayed() == null ? BigDecimal.ZERO
									: wReturnslist.get(i).getPayed();
							if (wReturnslist.get(i).getStatus() == 5) {// 待退款
								no_return_money = no_return_money.add(payed);
							}
							if (wReturnslist.get(i).getStatus() == 5
									|| wReturnslist.get(i).getStatus() == 6) {// 待退款、已退款
								all_return_money = all_return_money.add(payed);
							}
						}
						BigDecimal money = wechatService
								.WeiXinRefundQuery(eshoporder.getComorderno());
						// A negative amount from the refund query is the failure signal; the
						// request then returns code "0" without changing any row.
						if (money.compareTo(BigDecimal.ZERO) <= -1) {
							jsonMessage.setCode("0");
							jsonMessage.setMessage("申请退款失败！");
							return jsonMessage;
						}
						// The queried amount is divided by 100 before comparing. If the summed
						// returns are less than it, for example 80 against 10000 / 100 = 100, the
						// return is only recorded as refunded and no new refund request is sent.
						if (all_return_money
								.compareTo(money.divide(new BigDecimal(100))) < 0) {
							WReturn wReturn2 = new WReturn();
							wReturn2.setReturnid(Long.valueOf(returnid));
							wReturn2.setStatus(Byte.valueOf(status));
							wReturn2.setFinishdate(new Date());
							wReturn2.setFinisher(username);
							wReturn2.setRecpointrate(recpointrate);
							wReturn2.setRecpoint(new BigDecimal(point));
							iwReturnService.updateByPrimaryKeySelective(wReturn2);
							// 更新 订单的提点收货积分 W_EShopOrder
							Eshoporder order = new Eshoporder();
							order.setEshoporderid(eshoporder.getEshoporderid());
							if (eshoporder.getRecpoint() != null
									&& eshoporder.getRecpoint().compareTo(
											BigDecimal.ZERO) > 0) {
								order.setRecpoint(eshoporder.getRecpoint()
										.subtract(new BigDecimal(point)));
								iEshoporderService
										.updateByPrimaryKeySelective(order);
							}
							// 如果积分大于0则扣减推荐会员积分
							if (point > 0) {
								returnpoint(eshoporder, point,
										wReturn2.getNo());
							}
						} else {
							// Otherwise a refund of payed minus the order's refund field is
							// requested; for example payed 50 with refund 0 requests 50.
							Map<String, String> map = wechatService
									.WeiXinRefund(request,
											eshoporder.getComorderno(),
											wReturn.getReturnno(),
											wReturn.getPayed().subtract(
													eshoporder.getRefund()));
							String result = "";
							String err_code_des = "";
							// An empty or null reply leaves result blank, which falls into the
							// failure branch below with an empty error description.
							if (map != null && map.size() > 0) {
								result = map.get("result_code");
								err_code_des = map.get("err_code_des");
							}
							if ("SUCCESS".equals(result)) {
								// Each completion path writes the same fields: status from the
								// path value, finish date now, finisher, rate and points, then
								// reduces the order's recpoint and deducts the recommender's
								// points.
								WReturn wReturn2 = new WReturn();
								wReturn2.setReturnid(Long.valueOf(returnid));
								wReturn2.setStatus(Byte.valueOf(status));
								wReturn2.setFinishdate(new Date());
								wReturn2.setFinisher(username);
								wReturn2.setRecpointrate(recpointrate);
								wReturn2.setRecpoint(new BigDecimal(point));
								iwReturnService
										.updateByPrimaryKeySelective(wReturn2);
								// 更新 订单的提点收货积分 W_EShopOrder
								Eshoporder order = new Eshoporder();
								order.setEshoporderid(eshoporder
										.getEshoporderid());
								if (eshoporder.getRecpoint() != null
										&& eshoporder.getRecpoint().compareTo(
												BigDecimal.ZERO) > 0) {
									order.setRecpoint(eshoporder.getRecpoint()
											.subtract(new BigDecimal(point)));
									iEshoporderService
											.updateByPrimaryKeySelective(order);
								}
								// 如果积分大于0则扣减推荐会员积分
								if (point > 0) {
									returnpoint(eshoporder, point,
											wReturn2.getNo());
								}
							} else {
								jsonMessage.setCode("0");
								jsonMessage.setMessage("申请退款失败！" + err_code_des);
								return jsonMessage;
							}
						}
					} else {
						WReturn wReturn2 = new WReturn();
						wReturn2.setReturnid(Long.valueOf(returnid));
						wReturn2.setStatus(Byte.valueOf(status));
						wReturn2.setFinishdate(new Date());
						wReturn2.setFinisher(username);
						wReturn2.setRecpointrate(recpointrate);
						wReturn2.setRecpoint(new BigDecimal(point));
						iwReturnService.updateByPrimaryKeySelective(wReturn2);
						// 更新 订单的提点收货积分 W_EShopOrder
						Eshoporder order = new Eshoporder();
						order.setEshoporderid(eshoporder.getEshoporderid());
						if (eshoporder.getRecpoint() != null
								&& eshoporder.getRecpoint().compareTo(
										BigDecimal.ZERO) > 0) {
							order.setRecpoint(eshoporder.getRecpoint()
									.subtract(new BigDecimal(point)));
							iEshoporderService
									.updateByPrimaryKeySelective(order);
						}
						// 如果积分大于0则扣减推荐会员积分
						if (point > 0) {
							returnpoint(eshoporder, point, wReturn2.getNo());
						}
					}
				} else {
					WReturn wReturn2 = new WReturn();
					wReturn2.setReturnid(Long.valueOf(returnid));
					wReturn2.setStatus(Byte.valueOf(status));
					wReturn2.setFinishdate(new Date());
					wReturn2.setFinisher(username);
					wReturn2.setRecpointrate(recpointrate);
					wReturn2.setRecpoint(new BigDecimal(point));
					iwReturnService.updateByPrimaryKeySelective(wReturn2);
					// 更新 订单的提点收货积分 W_EShopOrder
					Eshoporder order = new Eshoporder();
					order.setEshoporderid(eshoporder.getEshoporderid());
					if (eshoporder.getRecpoint() != null
							&& eshoporder.getRecpoint().compareTo(
									BigDecimal.ZERO) > 0) {
						order.setRecpoint(eshoporder.getRecpoint().subtract(
								new BigDecimal(point)));
						iEshoporderService.updateByPrimaryKeySelective(order);
					}
					// 如果积分大于0则扣减推荐会员积分
					if (point > 0) {
						returnpoint(eshoporder, point, wReturn2.getNo());
					}
				}
				// The refusal paths above have already returned, so at this point the notification
				// is reached for each refund that was recorded.
				if (null == jsonMessage
						|| !"申请退款失败！".equals(jsonMessage.getMessage())) {
					// 退款成功微信推送
					Vip vip = vipMapper.selectByPrimaryKey(wReturn.getVipid());
					String vipname = vip.getVip();
					if (vipname == null || "".equals(vipname)) {
						vipname = vip.getLinenickname();
						if (vipname == null || "".equals(vipname)) {
							vipname = vip.getMobilephone();
						}
					}
					if (!(vip.getWxid() == null || "".equals(vip.getWxid())))
					{
						BigDecimal payed = wReturn.getPayed() == null ? BigDecimal.ZERO
								: wReturn.getPayed();
						BigDecimal Depositamount = wReturn.getDepositamount() == null ? BigDecimal.ZERO
								: wReturn.getDepositamount();
						BigDecimal Exchangedpoint = wReturn.getExchangedpoint() == null ? BigDecimal.ZERO
								: wReturn.getExchangedpoint();
						BigDecimal Ticketmony = wReturn.getTicketmony() == null ? BigDecimal.ZERO
								: wReturn.getTicketmony();
						BigDecimal Discountmoney = BigDecimal.ZERO;// 折扣金额

						double returnmoney = payed
								.add(Depositamount)
								.add(Exchangedpoint)
								.add(Ticketmony)
								.subtract(Discountmoney)
								.setScale(2, BigDecimal.ROUND_HALF_UP)
								.doubleValue();
						wechatService.returnmoneyTemplate(vipname,
								wReturn.getNo(), String.valueOf(returnmoney),
								returnid, vip.getWxid(), "return");
					}
				}

				// 新会员系统
				try {
					// The refund push repeats the receive-side interface selection: the last
					// matching active subsystem wins, and any failure here is only logged.
					WInterfaceoutExample example = new WInterfaceoutExample();
					example.createCriteria().andActiveEqualTo((byte) 1);

					List<WInterfaceout> wInterfaceoutslist = wInterfaceoutMapper
							.selectByExample(example);
					WInterfaceout wInterfaceout = new WInterfaceout();
					for (int j = 0; j < wInterfaceoutslist.size(); j++) {
						if ("VIP".equals(wInterfaceoutslist.get(j)
								.getSubsystem())) {
							wInterfaceout = wInterfaceoutslist.get(j);
						}
						if ("REGENT".equals(wInterfaceoutslist.get(j)
								.getSubsystem())) {
							wInterfaceout = wInterfaceoutslist.get(j);
						}
						if ("TOPSCORE".equals(wInterfaceoutslist.get(j)
								.getSubsystem())) {
							wInterfaceout = wInterfaceoutslist.get(j);
						}
						if ("Zhx".equals(wInterfaceoutslist.get(j)
								.getSubsystem())) {
							wInterfaceout = wInterfaceoutslist.get(j);
						}
					}
					// 传输退货单新会员系统
					if (wInterfaceout != null
							&& wInterfaceout.getSubsystem() != null
							&& "TOPSCORE".equals(wInterfaceout.getSubsystem())) {
						WReturndtlExample wReturndtlExample = new WReturndtlExample();
						wReturndtlExample.createCriteria().andReturnidEqualTo(
								wReturn.getReturnid());
						@SuppressWarnings("unchecked")
						List<WReturndtl> list = iBaseService.selectByExample(
								wReturndtlExample, WReturndtlMapper.class,
								"selectByExample");
						Department department = (Department) iBaseService
								.selectByPrimaryKey(
										eshoporder.getTpDepartmentid(),
										DepartmentMapper.class,
										"selectByPrimaryKey");
						Vip vip = vipMapper
								.selectByPrimaryKey(wReturn.getVipid());
						iTopscoreApiService.returnorder(wReturn, list,
								wInterfaceout, department, vip);
					} else if (wInterfaceout != null
							&& "Zhx".equals(wInterfaceout.getSubsystem())
							&& wInterfaceout.getActive() != null
							&& wInterfaceout.getActive() == 1) {
						// For an active Zhx interface only a refund status change is sent, keyed
						// by the return number, instead of the full return order.
						iZhxApiService.ECRefundStatusEdit(wInterfaceout,
								return1.getReturnno(), "30");
					}
				} catch (Exception exception) {
					exception.printStackTrace();
				}

			}
			// Reached only when no check returned early; code "1" and a per-action success message
			// are set here, overwriting nothing set earlier on the success paths.
			jsonMessage.setCode("1");
			if (status.equals("5")) {
				jsonMessage.setMessage("收货成功！");
			} else if (status.equals("3")) {
				jsonMessage.setMessage("同意成功！");
			} else if (status.equals("2")) {
				jsonMessage.setMessage("拒绝成功！");
			} else if (status.equals("1")) {
				jsonMessage.setMessage("取消成功！");
			} else {
				jsonMessage.setMessage("退款成功！");
			}

		} catch (Exception e) {
			e.printStackTrace();
			jsonMessage.setCode("0");
			jsonMessage.setMessage("失败！");
		}
		return jsonMessage;
	}

	/**
	 * Deducts point from the recommender of the order's member. The member is found through the
	 * order's vipid, and the recommender is the first member whose Code equals its recommender
	 * code. With active interfaces, the last active VIP, REGENT or Zhx entry decides where the
	 * deduction goes. With none active, a local deduction record is inserted instead. When active
	 * interfaces exist but none of those three match, nothing is deducted.
	 */
	public void returnpoint(Eshoporder eshoporder, int point, String returnNo) {
		Vip vip = vipMapper.selectByPrimaryKey(eshoporder.getVipid());
		// 推荐会员减积分
		if (vip != null && vip.getRecommendercode() != null
				&& !"".equals(vip.getRecommendercode())) {
			VipExample vipexample = new VipExample();
			vipexample.createCriteria().andCodeEqualTo(
					vip.getRecommendercode());
			List<Vip> viplist = vipMapper.selectByExample(vipexample);
			if (viplist.size() > 0) {
				Vip reVip = viplist.get(0);
				WInterfaceoutExample example = new WInterfaceoutExample();
				example.createCriteria().andActiveEqualTo((byte) 1);
				List<WInterfaceout> list = wInterfaceoutMapper
						.selectByExample(example);

				if (list.size() > 0) {
					WInterfaceout winterfaceout = new WInterfaceout();
					for (int i = 0; i < list.size(); i++) {
						if ("VIP".equals(list.get(i).getSubsystem()))
							winterfaceout = list.get(i);
						if ("REGENT".equals(list.get(i).getSubsystem()))
							winterfaceout = list.get(i);
						if ("Zhx".equals(list.get(i).getSubsystem()))
							winterfaceout = list.get(i);
					}
					if (winterfaceout != null
							&& "VIP".equals(winterfaceout.getSubsystem())) {
						// The VIP interface receives the points negated, for example 9 becomes
						// "-9"; a reply status of "1" is treated as success.
						JSONObject jsonObject = baisonApiService.givepoint(
								"推荐会员退货扣减", reVip.getVipno(), "",
								String.valueOf(point * -1), winterfaceout);
						String status = jsonObject.getString("status");
						if ("1".equals(status)) {
						} else {
							// 扣减失败时抛出空指针异常
							String a = null;
							if (a.equals("")) {
							}
						}
					} else if (winterfaceout != null
							&& "REGENT".equals(winterfaceout.getSubsystem())) {
						// Config row 30 supplies the item value passed to the stored deduction
						// together with the reason text.
						WConfig wConfig = iwConfigService
								.selectByPrimaryKey((short) 30);
						String recommenderreason = "推荐会员退货扣减";
						try {
							// The data source key is switched for the deduction call and reset to
							// "dataSource" on both the success and the failure path, so later
							// queries on this thread return to the main database.
							MultipleDataSource
									.setDataSourceKey("dataSource3");
							dbUtil.fx_VIPPoint_Dec(reVip.getVipno(),
									new BigDecimal(point), wConfig.getItemvalue(), recommenderreason);
							MultipleDataSource.setDataSourceKey("dataSource");
						} catch (Exception e) {
							e.printStackTrace();
							MultipleDataSource.setDataSourceKey("dataSource");
						}
					}
					// 新会员系统
					else if (winterfaceout != null
							&& "Zhx".equals(winterfaceout.getSubsystem())) {
						// Both Zhx clients get the points as a negative BigDecimal and the return
						// number as the reference.
						if ("F100".equals(winterfaceout.getVersion())) {
							iZhxF100ApiService.ChangeVipPoint(winterfaceout,
									reVip, (new BigDecimal(point))
											.multiply(new BigDecimal(-1)),
									"推荐会员退货扣减", returnNo);
						} else {
							iZhxApiService.ChangeVipPoint(winterfaceout, reVip,
									(new BigDecimal(point))
											.multiply(new BigDecimal(-1)),
									"推荐会员退货扣减", returnNo);
						}
					}
				} else {
					// The local record keeps the points positive and marks the deduction with
					// style 1 and a fixed editor label.
					Deductsalespoint deductsalespoint = new Deductsalespoint();
					deductsalespoint.setVipid(reVip.getVipid());
					deductsalespoint.setDeductsalespoint(new BigDecimal(point));
					deductsalespoint.setDeductreason("推荐会员退货扣减");
					deductsalespoint.setDeductdate(new Date());
					deductsalespoint.setEditor("系统管理员");
					deductsalespoint.setStyle((byte) 1);
					deductsalespointMapper.insertSelective(deductsalespoint);
				}
			}
		}
	}

	/**
	 * Batch version of receive and agree/reject. Ids whose status does not match are skipped
	 * silently. The loop stops at the first exception, returning "失败！" even when earlier ids were
	 * already processed.
	 */
	@RequestMapping(value = "/{flag}/checkmuchorder")
	@ResponseBody
	public JsonMessage checkmuchorder(HttpServletRequest request,
			@PathVariable String flag) {
		JsonMessage jsonMessage = new JsonMessage();
		WUser user = (WUser) request.getSession().getAttribute("user");
		String username = "";
		// Unlike the single-item handler, a missing session user is tolerated here and leaves the
		// operator name empty.
		if (user != null) {
			username = user.getUsername();
		}
		String returnid = request.getParameter("returnid");
		// The id list is expected with a leading separator: the first character is dropped before
		// splitting, so ",12,34" becomes ids "12" and "34".
		returnid = returnid.substring(1, returnid.length());
		String[] returns = returnid.split("\\,");
		try {
			if (flag.equals("5")) {// 收货
				for (String returnsid : returns) {
					WReturn return1 = iwReturnService.selectByPrimaryKey(Long
							.valueOf(returnsid));
					if (return1.getStatus() == 4) {
						iwReturnService.recieve(return1.getReturnid(),
								return1, username);
						// Only an exactly zero payed amount finishes the return directly here,
						// while changereturned also finishes negative amounts. No external
						// interface push or agreement notification is made in this batch path.
						if (return1.getPayed().compareTo(BigDecimal.ZERO) == 0) {// 未付款退货单直接完成
							Eshoporder eshoporder = iEshoporderService
									.selectByPrimaryKey(return1
											.getEshoporderid());
							BigDecimal recpointrate = eshoporder
									.getRecpointrate();
							BigDecimal discountmoney = return1
									.getDiscountmoney() == null ? BigDecimal.ZERO
									: return1.getDiscountmoney();
							BigDecimal postfee = return1.getPostFee() == null ? BigDecimal.ZERO
									: return1.getPostFee();
							BigDecimal recpoint = return1.getReturnmoney()
									.subtract(discountmoney).add(postfee);
							int point = 0;
							if (recpointrate != null) {
								point = recpoint
										.multiply(
												recpointrate
														.divide(new BigDecimal(
																100)))
										.intValue();
							}
							return1.setReturnid(Long.valueOf(returnsid));
							return1.setStatus((byte) 6);
							return1.setFinishdate(return1.getRecievedate());
							return1.setFinisher(username);
							return1.setRecpointrate(recpointrate);
							return1.setRecpoint(new BigDecimal(point));
							iwReturnService.updateByPrimaryKeySelective(return1);

							// 更新 订单的提点收货积分 W_EShopOrder
							Eshoporder order = new Eshoporder();
							order.setEshoporderid(eshoporder.getEshoporderid());
							if (eshoporder.getRecpoint() != null
									&& eshoporder.getRecpoint().compareTo(
											BigDecimal.ZERO) > 0) {
								order.setRecpoint(eshoporder.getRecpoint()
										.subtract(new BigDecimal(point)));
								iEshoporderService
										.updateByPrimaryKeySelective(order);
							}
							// 如果积分大于0则扣减推荐会员积分
							if (point > 0) {
								returnpoint(eshoporder, point,
										return1.getNo());
							}

							try {
								Vip vip = vipMapper.selectByPrimaryKey(return1
										.getVipid());
								String vipname = vip.getVip();
								if (vipname == null || "".equals(vipname)) {
									vipname = vip.getLinenickname();
									if (vipname == null || "".equals(vipname)) {
										vipname = vip.getMobilephone();
									}
								}
								if (!(vip.getWxid() == null || ""
										.equals(vip.getWxid())))
								{
									BigDecimal payed = return1.getPayed() == null ? BigDecimal.ZERO
											: return1.getPayed();
									BigDecimal Depositamount = return1
											.getDepositamount() == null ? BigDecimal.ZERO
											: return1.getDepositamount();
									BigDecimal Exchangedpoint = return1
											.getExchangedpoint() == null ? BigDecimal.ZERO
											: return1.getExchangedpoint();
									BigDecimal Ticketmony = return1
											.getTicketmony() == null ? BigDecimal.ZERO
											: return1.getTicketmony();
									BigDecimal Discountmoney = BigDecimal.ZERO;// 折扣金额

									double returnmoney = payed
											.add(Depositamount)
											.add(Exchangedpoint)
											.add(Ticketmony)
											.subtract(Discountmoney)
											.setScale(2,
													BigDecimal.ROUND_HALF_UP)
											.doubleValue();
									wechatService.returnmoneyTemplate(vipname,
											return1.getNo(), String
													.valueOf(returnmoney),
											returnsid, vip.getWxid(), "return");
								}
							} catch (Exception exception) {
								exception.printStackTrace();
							}
						}
					}
				}
			} else {
				for (String returnsid : returns) {
					WReturn return1 = iwReturnService.selectByPrimaryKey(Long
							.valueOf(returnsid));
					// Any flag other than "5" is written as the new status for each id still in
					// status 0, without the Zhx mode check that blocks single agreement.
					if (return1.getStatus() == 0)
						iwReturnService.updatereturn(returnsid, flag, username);
				}
			}
			jsonMessage.setCode("1");
			jsonMessage.setMessage("成功！");
		} catch (Exception e) {
			e.printStackTrace();
			jsonMessage.setCode("0");
			jsonMessage.setMessage("失败！");
		}
		return jsonMessage;
	}

	/**
	 * Builds the refund list page model like returned, but with module 401 rights and no
	 * department name or Zhx filtering.
	 */
	@RequestMapping("/refund")
	public ModelAndView refund(HttpServletRequest request) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		TpLogisticscompanyExample example = new TpLogisticscompanyExample();
		example.createCriteria().andEnableflagEqualTo(true);
		List<TpLogisticscompany> logist = logisticsService
				.selectByExample(example);
		WUser user = (WUser) request.getSession().getAttribute("user");
		List<String> rights = rightservice.selectOperatingID(user.getRoleid(),
				401);
		map.put("logist", logist);
		map.put("rights", rights);
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM");
		String date = sDateFormat.format(new Date()) + "-01 ";
		SimpleDateFormat sDateFormat1 = new SimpleDateFormat("yyyy-MM-dd ");
		String date1 = sDateFormat1.format(new Date());
		map.put("date", date);
		map.put("date1", date1);
		return new ModelAndView("ordermanager/refund", map);
	}

	@RequestMapping("/refunddtl")
	public ModelAndView refunddtl(HttpServletRequest request) {
		// The refund detail view reuses the return header and detail queries, storing the lines
		// under "refunddtl" instead of "returndtl".
		String returnid = request.getParameter("parmString");
		@SuppressWarnings("unchecked")
		HashMap<String, Object> refund = iwReturnService
				.SelecteReturned(returnid);
		WUser user = (WUser) request.getSession().getAttribute("user");
		@SuppressWarnings("unchecked")
		HashMap<String, Object> refunddtl = iwReturnService.returndtl(returnid);
		List<String> rights = rightservice.selectDtlOperatingID(
				user.getRoleid(), 401);
		refund.put("refunddtl", refunddtl.get("returndtl"));
		refund.put("rights", rights);
		return new ModelAndView("ordermanager/refunddtl", refund);
	}

	@RequestMapping("/refunddata")
	@ResponseBody
	public JsonMessage refunddata(HttpServletRequest request) {
		JsonMessage jsonMessage = new JsonMessage();
		String conditions = "";
		try {
			// flag true limits the list to statuses 5 and 6 and to the user's department.
			conditions = condition(request, true);
		} catch (Exception ex) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ex.getMessage());
			return jsonMessage;
		}

		String pagesize = request.getParameter("pagesize");
		String pageno = request.getParameter("pageno");
		WUser user = (WUser) request.getSession().getAttribute("user");
		HashMap<String, Object> orderlist = iwReturnService.returnlist(
				conditions, Integer.valueOf(pageno), Integer.valueOf(pagesize));
		List<LinkedHashMap<String, Object>> rights = rightservice
				.selectDtlByModel(user.getRoleid(), 401);
		// The synthetic detail action for refunds uses OperatingID 401002 and links to the refund
		// detail page, placed first like on the return list.
		LinkedHashMap<String, Object> moreview = new LinkedHashMap<String, Object>();
		moreview.put("RoleID", user.getRoleid());
		moreview.put("OperatingID", 401002);
		moreview.put("PoperatingID", 401);
		moreview.put("Operating", "详情");
		moreview.put("OPeratetype", 2);
		moreview.put("Event",
				"redirctForm('returnorder/refunddtl.html', '@keyvalue')");

		rights.add(0, moreview);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("orderlist", orderlist);
		map.put("rights", rights);
		jsonMessage.setCode("1");
		jsonMessage.setData(map);
		return jsonMessage;
	}

	/**
	 * Checks that the receiving shop's department has province, city, county, address, contact and
	 * phone all filled. If so it answers "succ" and fills any blank address part of the return
	 * from the department. Otherwise it answers with a list of the missing fields. The answer is
	 * serialized with fastjson, so the client gets a quoted JSON string.
	 */
	@RequestMapping(value = "/checkaddr")
	@ResponseBody
	public String checkaddr(HttpServletRequest request) {
		String result = "";
		String returnid = request.getParameter("returnid") == null ? ""
				: request.getParameter("returnid");
		String recieveshop = request.getParameter("recieveshop");
		String state = request.getParameter("state") == null ? "" : request
				.getParameter("state");
		String city = request.getParameter("city") == null ? "" : request
				.getParameter("city");
		String direct = request.getParameter("direct") == null ? "" : request
				.getParameter("direct");
		String address = request.getParameter("address") == null ? "" : request
				.getParameter("address");

		Department department = iDepartmentService
				.selectByPrimaryKey(recieveshop);
		if (department != null && department.getContact() != null
				&& !department.getContact().equals("")
				&& department.getAddr() != null
				&& !department.getAddr().equals("")
				&& department.getProvince() != null
				&& !department.getProvince().equals("")
				&& department.getCity() != null
				&& !department.getCity().equals("")
				&& department.getCounty() != null
				&& !department.getCounty().equals("")
				&& department.getTel() != null
				&& !department.getTel().equals("")) {
			result = "succ";
			// The return row is updated only when a return id is given and at least one of the
			// four address parts sent by the page is blank; parts sent non-blank are left as
			// stored.
			if ((state.equals("") || city.equals("") || direct.equals("") || address
					.equals(""))
					&& !returnid.equals("")) {// 退货单地址为空
				WReturn wReturn = iwReturnService.selectByPrimaryKey(Long
						.valueOf(returnid));
				if (state.equals("")) {
					wReturn.setState(department.getProvince());
				}
				if (city.equals("")) {
					wReturn.setCity(department.getCity());
				}
				if (direct.equals("")) {
					wReturn.setDirect(department.getCounty());
				}
				if (address.equals("")) {
					wReturn.setAdress(department.getAddr());
				}
				iwReturnService.updateByPrimaryKeySelective(wReturn);
			}
		} else {// 门店信息不全
			// A missing department is replaced by an empty one so every field reads as null and
			// all six names are listed.
			if (department == null) {
				department = new Department();
			}
			String error = "";
			if (department.getProvince() == null
					|| department.getProvince().equals("")) {
				error += "省份，";
			}
			if (department.getCity() == null
					|| department.getCity().equals("")) {
				error += "城市，";
			}
			if (department.getCounty() == null
					|| department.getCounty().equals("")) {
				error += "区县，";
			}
			if (department.getAddr() == null
					|| department.getAddr().equals("")) {
				error += "详细地址，";
			}
			if (department.getContact() == null
					|| department.getContact().equals("")) {
				error += "联系人，";
			}
			if (department.getTel() == null
					|| department.getTel().equals("")) {
				error += "电话，";
			}
			// Each missing field adds its name plus a full-width comma, and the last comma is cut
			// off; for example missing city and phone gives "城市，电话". This branch always has at
			// least one name, because it is entered only when some field fails the check.
			result = error.substring(0, error.length() - 1);
		}
		return JSON.toJSONString(result);
	}

	/**
	 * Same export flow as outputreturned, but with refund-mode filters (statuses 5 and 6, the
	 * user's department) and the refund spreadsheet layout and file name.
	 */
	@RequestMapping("/outputrefund")
	public void outputrefund(HttpServletRequest request,
			HttpServletResponse response) throws ParseException {
		String conditions = "";
		try {
			conditions = condition(request, true);
			List<LinkedHashMap<String, Object>> orders = iwReturnService
					.returnedOut(conditions);
			String encode = "UTF-8";
			try {
				String userAgent = request.getHeader("USER-AGENT");
				if (userAgent.indexOf("Mozilla") >= 0) {
					encode = "ISO8859-1";
				}
			} catch (Exception ex) {
			}
			List<LinkedHashMap<String, Object>> orderdtls = iwReturnService
					.returneddtlOut(conditions);
			XmlRefundFile xml = new XmlRefundFile();
			String xmlhead = xml.refundXml(orders, orderdtls);
			xml.downloadFile(response, encode,
					xmlhead, "退款单退款信息.xls");
		} catch (Exception ex) {
			ex.printStackTrace();
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}

	}

}
