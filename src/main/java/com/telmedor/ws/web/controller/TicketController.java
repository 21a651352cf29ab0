/*
 * Backs the coupon admin pages: it lists, edits and saves coupons, picks and imports the goods and
 * shops a coupon applies to, and lists or exports claim, issue and use records. List endpoints
 * wrap service results with data(). Paging comes from the pageno and pagesize parameters, and text
 * filters are built into SQL fragments after literal() doubles their quotes. The two claim-record
 * lists and their Excel export share one filter built by couponConditions. The issue and use
 * exports call the same service methods as their lists, with 0,0 paging.
 */
package com.telmedor.ws.web.controller;

import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.WTicket;
import com.telmedor.ws.data.entity.WUser;
import com.telmedor.ws.service.IWTicketDeptService;
import com.telmedor.ws.service.IWTicketService;
import com.telmedor.ws.service.IWTicketgoodsService;
import com.telmedor.ws.service.IWVipTicketService;
import com.telmedor.ws.service.impl.RoleRightService;
import com.telmedor.ws.util.impl.ExcelVipTicketData;
import com.telmedor.ws.util.impl.XmlTicketFile;
import com.telmedor.ws.util.impl.XmlUseTicketFile;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 *	Class Name: TicketController
 *	Description: 优惠券后台（301）：优惠券、适用商品与门店、领取、发放与使用记录
 */
@Controller
@RequestMapping("/ticket")
public class TicketController {

	@Autowired
	IWTicketService iwTicketService;
	@Autowired
	IWTicketgoodsService iwTicketgoodsService;
	@Autowired
	IWTicketDeptService iwTicketDeptService;
	@Autowired
	IWVipTicketService iwVipTicketService;
	@Autowired
	RoleRightService rightservice;

	/**
	 * Success envelope: code "1" with the payload and no message text.
	 */
	private JsonMessage data(Object data) {
		JsonMessage json = new JsonMessage();
		json.setCode("1");
		json.setData(data);
		return json;
	}

	/**
	 * Envelope for results that carry text instead of data; the callers below use "1" for success
	 * and "0" for failure.
	 */
	private JsonMessage message(String code, String message) {
		JsonMessage json = new JsonMessage();
		json.setCode(code);
		json.setMessage(message);
		return json;
	}

	/**
	 * The pageno parameter must be present and numeric, or Integer.valueOf throws
	 * NumberFormatException and the request fails; pagesize below has the same rule.
	 */
	private int pageno(HttpServletRequest request) {
		return Integer.valueOf(request.getParameter("pageno"));
	}

	private int pagesize(HttpServletRequest request) {
		return Integer.valueOf(request.getParameter("pagesize"));
	}

	/**
	 * Maps an absent parameter to "", so the callers' equals("") checks cover both missing and
	 * empty values.
	 */
	private String param(HttpServletRequest request, String name) {
		String value = request.getParameter(name);
		return value == null ? "" : value;
	}

	/**
	 * Doubles each single quote so a value stays inside a SQL string literal: O'Li becomes O''Li.
	 */
	private static String literal(String value) {
		return value.replace("'", "''");
	}

	/**
	 * Picks the charset handed to the download helpers. Any User-Agent containing Mozilla gives
	 * ISO8859-1, while a missing header or any other agent gives UTF-8.
	 */
	private String encode(HttpServletRequest request) {
		String userAgent = request.getHeader("USER-AGENT");
		return userAgent != null && userAgent.indexOf("Mozilla") >= 0 ? "ISO8859-1" : "UTF-8";
	}

	@RequestMapping("/ticket")
	public ModelAndView ticket(HttpServletRequest request) {
		// Loads the operations the logged-in user's role may perform under 301, so the page can
		// show or hide actions. The session must hold a user.
		WUser user = (WUser) request.getSession().getAttribute("user");
		Map<String, Object> map = new HashMap<>();
		map.put("rights", rightservice.selectOperatingID(user.getRoleid(), 301));
		return new ModelAndView("ticket/ticket", map);
	}

	/** status: 0 未过期，1 已过期；departmentid 为适用门店 */
	@RequestMapping("/wTicketlist")
	@ResponseBody
	public JsonMessage wTicketlist(HttpServletRequest request) {
		return data(iwTicketService.wTicketlist(param(request, "departmentid"), param(request, "status"), param(request, "tickettype"),
				pageno(request), pagesize(request)));
	}

	@RequestMapping("/ticketedit")
	public ModelAndView ticketedit(HttpServletRequest request) {
		// With no parmString the model stays empty and the page opens blank for a new coupon.
		// Otherwise the coupon, its goods and its shops are loaded, and the id must parse as a
		// long.
		String id = request.getParameter("parmString");
		Map<String, Object> map = new HashMap<>();
		if (id != null && !"".equals(id)) {
			map.put("wTicket", iwTicketService.selectByPrimaryKey(Long.valueOf(id)));
			map.put("goods", iwTicketgoodsService.ticketGoodslist(id));
			map.put("shops", iwTicketDeptService.ticketDept(id));
		}
		return new ModelAndView("ticket/ticketedit", map);
	}

	/** 优惠券：ticketid 为空时新增，发放与使用数从 0 起 */
	@RequestMapping("/saveticket")
	@ResponseBody
	public JsonMessage saveticket(HttpServletRequest request, @RequestBody WTicket ticket) {
		WUser user = (WUser) request.getSession().getAttribute("user");
		// A null or 0 ticketid both mean a new coupon; 0 is reset to null so the insert leaves the
		// key to the database.
		if (ticket.getTicketid() == null || ticket.getTicketid() == 0) {
			ticket.setTicketid(null);
			ticket.setSendout(0);
			ticket.setUsed(0);
			ticket.setCreated(new Date());
			ticket.setCreater(user.getUserno());
			// The insert and the max-id read run under one class lock, so two saves through this
			// controller cannot interleave and return each other's id. The id read back is
			// returned as data.
			synchronized (TicketController.class) {
				iwTicketService.insertSelective(ticket);
				ticket.setTicketid(iwTicketService.getMaxTicketid());
			}
		} else {
			iwTicketService.updateByPrimaryKeySelective(ticket);
		}
		JsonMessage json = message("1", "提交成功。");
		json.setData(ticket.getTicketid());
		return json;
	}

	/** 可选商品（按编号或名称） */
	@RequestMapping("/goodsList")
	@ResponseBody
	public JsonMessage goodsList(HttpServletRequest request) {
		String goods = literal(param(request, "goods"));
		// An empty search gives an empty condition. A search for ab gives (a.Code like '%ab%' or
		// a.GoodName like '%ab%'), matching code or name anywhere in the text.
		String conditions = goods.equals("") ? "" : " (a.Code like '%" + goods + "%' or a.GoodName like '%" + goods + "%') ";
		return data(iwTicketService.goodsList(conditions, pageno(request), pagesize(request)));
	}

	/** 可选门店（按编号或名称） */
	@RequestMapping("/shopsList")
	@ResponseBody
	public JsonMessage shopsList(HttpServletRequest request) {
		String shop = literal(param(request, "shop"));
		String conditions = shop.equals("") ? "" : " (a.Code like '%" + shop + "%' or a.Department like '%" + shop + "%') ";
		return data(iwTicketService.shopsList(conditions, pageno(request), pagesize(request)));
	}

	/** 导入适用商品：excelfile 为文件框名称，表单“商品信息”，列 商品编号、供应商编号、供应商名称 */
	@RequestMapping("/inputGoods")
	@ResponseBody
	public JsonMessage inputGoods(HttpServletRequest request) {
		try {
			String msg = iwTicketgoodsService.inputGoods(request);
			// The import service reports problems as a message and success as ""; an exception's
			// message is also returned with code "0".
			return msg.equals("") ? message("1", "导入成功。") : message("0", msg);
		} catch (Exception e) {
			return message("0", e.getMessage());
		}
	}

	/** 导入适用门店：excelfile 为文件框名称，表单“门店信息”，列“门店编号” */
	@RequestMapping("/inputShops")
	@ResponseBody
	public JsonMessage inputShops(HttpServletRequest request) {
		try {
			String msg = iwTicketDeptService.inputShops(request);
			return msg.equals("") ? message("1", "导入成功。") : message("0", msg);
		} catch (Exception e) {
			return message("0", e.getMessage());
		}
	}

	/** 领取记录：优惠券、会员（名称或手机）、领取日期 */
	private String couponConditions(HttpServletRequest request) {
		// Starting from 1=1 lets each filter be appended as "and ...". With no filters set, the
		// condition matches every row.
		String conditions = " 1=1";
		if (!param(request, "ticketid").equals("")) {
			// ticketid must be numeric, since Long.valueOf throws otherwise.
			conditions += " and a.TicketID = " + Long.valueOf(request.getParameter("ticketid"));
		}
		String vip = literal(param(request, "vip"));
		if (!vip.equals("")) {
			// For example, ticketid=5 and vip=13 build " 1=1 and a.TicketID = 5 and (v.VIP like
			// '%13%' or v.MobilePhone like '%13%')".
			conditions += " and (v.VIP like '%" + vip + "%' or v.MobilePhone like '%" + vip + "%')";
		}
		if (!param(request, "bdate").equals("")) {
			conditions += " and a.GetTime >= convert(datetime,'" + literal(request.getParameter("bdate")) + "')";
		}
		if (!param(request, "edate").equals("")) {
			// The bound is the day after edate, exclusive, so an edate of day D keeps every record
			// up to the end of D.
			conditions += " and a.GetTime < dateadd(d,1,convert(datetime,'" + literal(request.getParameter("edate")) + "'))";
		}
		return conditions;
	}

	@RequestMapping("/addcouponrecord")
	@ResponseBody
	public JsonMessage addcouponrecord(HttpServletRequest request) {
		return data(iwTicketService.addcouponrecord(couponConditions(request), pageno(request), pagesize(request)));
	}

	@RequestMapping("/vipticketlist")
	@ResponseBody
	public JsonMessage vipticketlist(HttpServletRequest request) {
		return data(iwVipTicketService.vipticketlist(couponConditions(request), pageno(request), pagesize(request)));
	}

	@RequestMapping("/vipticketOutput")
	public void vipticketOutput(HttpServletRequest request, HttpServletResponse response) {
		// Uses the same conditions as vipticketlist, but without paging, so the file holds every
		// row those filters select.
		new ExcelVipTicketData().downloadFile(response, encode(request), iwVipTicketService.vipticketOutput(couponConditions(request)), "会员优惠券.xls");
	}

	/** 发放记录（pagesize 为 0 时不分页） */
	@RequestMapping("/vipTicketList")
	@ResponseBody
	public JsonMessage vipTicketList(HttpServletRequest request) {
		return data(iwVipTicketService.vipTicketList(param(request, "ticketid"), param(request, "departmentid"), param(request, "vip"),
				param(request, "emp"), param(request, "bdate"), param(request, "edate"), pageno(request), pagesize(request)));
	}

	@RequestMapping("/outputVipTicket")
	public void outputVipTicket(HttpServletRequest request, HttpServletResponse response) {
		XmlTicketFile xml = new XmlTicketFile();
		// Uses the same filters as vipTicketList but does not read pageno or pagesize from the
		// request, so the export works even when those parameters are absent.
		xml.downloadFile(response, encode(request), xml.TicketXml("发放记录", iwVipTicketService.vipTicketList(param(request, "ticketid"),
				param(request, "departmentid"), param(request, "vip"), param(request, "emp"), param(request, "bdate"), param(request, "edate"), 0, 0)),
				"优惠券发放记录.xls");
	}

	/** 使用记录 */
	@RequestMapping("/useTicketList")
	@ResponseBody
	public JsonMessage useTicketList(HttpServletRequest request) {
		return data(iwVipTicketService.useTicketList(param(request, "ticketid"), param(request, "departmentid"), param(request, "vip"),
				param(request, "bdate"), param(request, "edate"), pageno(request), pagesize(request)));
	}

	@RequestMapping("/outputUseTicket")
	public void outputUseTicket(HttpServletRequest request, HttpServletResponse response) {
		XmlUseTicketFile xml = new XmlUseTicketFile();
		// Uses the same filters as useTicketList, with fixed 0,0 paging in place of the request's
		// pageno and pagesize.
		xml.downloadFile(response, encode(request), xml.UseTicketXml("使用记录", iwVipTicketService.useTicketList(param(request, "ticketid"),
				param(request, "departmentid"), param(request, "vip"), param(request, "bdate"), param(request, "edate"), 0, 0)),
				"优惠券使用记录.xls");
	}
}
