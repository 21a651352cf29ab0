/*
 * Serves the guide and store-manager pages under /salescenter of a Spring MVC application. Page
 * handlers copy request parameters and the session "employee" into a model for a named view. AJAX
 * handlers return fastjson strings or JsonMessage objects built from the injected services and
 * mappers. Several handlers switch MultipleDataSource to another key around one call and reset it
 * to "dataSource" afterwards, also in catch blocks. The mass-send handlers configure a
 * sendmessageThread and start it on a new Thread; it queries the audience with built SQL, stores
 * one WChat row per VIP and pushes WeChat notices. Coupon, gift-card, ranking and payment-QR
 * handlers complete the set.
 */
package com.telmedor.ws.web.controller;

import com.alibaba.fastjson.JSON;
import com.telmedor.ws.api.IMyRegentApiService;
import com.telmedor.ws.api.IRegentApiService;
import com.telmedor.ws.api.IRegentService;
import com.telmedor.ws.api.IZhxApiService;
import com.telmedor.ws.api.IZhxF100ApiService;
import com.telmedor.ws.api.impl.BaisonApiService;
import com.telmedor.ws.data.dao.EmployeeMapper;
import com.telmedor.ws.data.dao.IProcedureDao;
import com.telmedor.ws.data.dao.SysLogMapper;
import com.telmedor.ws.data.dao.WChatMapper;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WGrouplabel;
import com.telmedor.ws.data.entity.WGrouplabeldtlKey;
import com.telmedor.ws.data.entity.WGuide;
import com.telmedor.ws.data.entity.WGuideExample;
import com.telmedor.ws.data.entity.WOfficialreply;
import com.telmedor.ws.service.IAliService;
import com.telmedor.ws.service.IBaseService;
import com.telmedor.ws.service.IDepartmentService;
import com.telmedor.ws.service.IEmployeeService;
import com.telmedor.ws.service.IVipSevice;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.service.IWDOrdersService;
import com.telmedor.ws.service.IWDistributerService;
import com.telmedor.ws.service.IWGiftCardService;
import com.telmedor.ws.service.IWGiftcardvipService;
import com.telmedor.ws.service.IWGoodsService;
import com.telmedor.ws.service.IWGrouplabelService;
import com.telmedor.ws.service.IWGuideService;
import com.telmedor.ws.service.IWInterfaceoutService;
import com.telmedor.ws.service.IWLabelService;
import com.telmedor.ws.service.IWMapService;
import com.telmedor.ws.service.IWOfficialreplyService;
import com.telmedor.ws.service.IWTicketDeptService;
import com.telmedor.ws.service.IWTicketService;
import com.telmedor.ws.service.IWTicketgoodsService;
import com.telmedor.ws.service.IWVipLabelService;
import com.telmedor.ws.service.IWVipPhotoDtlService;
import com.telmedor.ws.service.IWVipPhotoService;
import com.telmedor.ws.service.IWVipTicketService;
import com.telmedor.ws.service.IW_GroupLabelDtlService;
import com.telmedor.ws.service.IWechatService;
import com.telmedor.ws.service.impl.VipService;
import com.telmedor.ws.service.impl.WechatService;
import com.telmedor.ws.service.impl.posSalesService;
import com.telmedor.ws.util.PagingView;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;
import com.telmedor.ws.base.MultipleDataSource;
import com.telmedor.ws.data.dao.ViptypeMapper;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.Viptype;
import com.telmedor.ws.data.entity.ViptypeExample;
import com.telmedor.ws.data.entity.WLabel;
import com.telmedor.ws.data.entity.WLabelExample;
import com.telmedor.ws.data.entity.WChat;
import com.telmedor.ws.data.entity.WMap;
import java.text.SimpleDateFormat;
import java.util.UUID;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.data.entity.WVipphoto;
import com.telmedor.ws.data.entity.WVipphotodtl;
import com.telmedor.ws.data.entity.WVipphotodtlExample;
import com.telmedor.ws.data.entity.WVipticket;
import com.telmedor.ws.data.entity.WVipticketExample;
import java.math.BigDecimal;
import com.telmedor.ws.data.entity.WTicket;
import com.telmedor.ws.util.Common;
import java.util.Calendar;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WTicketdept;
import com.telmedor.ws.data.entity.WTicketdeptKey;
import java.net.URLEncoder;
import com.telmedor.ws.data.entity.SysLog;
import com.telmedor.ws.data.entity.WGiftcard;
import com.telmedor.ws.data.entity.WGiftcardvip;
import com.telmedor.ws.data.entity.WGiftcardvipExample;
import com.telmedor.ws.util.FunctionTextMd5;
import com.telmedor.ws.util.MatrixToImageWriter;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import javax.imageio.ImageIO;
import org.springframework.web.bind.annotation.PathVariable;
import com.telmedor.ws.util.AdvancedUtil;
import com.telmedor.ws.util.CommonUtil;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Sales centre controller. It declares the injected services and mappers, and holds
 * request handlers for guides, VIP lists, allocation and group labels.
 */
@Controller
@RequestMapping("/salescenter")
public class SalesCenterController {

	/**
	 * Used by vipsaddgroup to obtain the next GroupLabelID for W_GroupLabel before a new group row
	 * is inserted.
	 */
	@Autowired
	IProcedureDao procedureDao;

	/**
	 * Reads configuration rows by numeric id, such as 66, 80, 53, 49, 30, 86 and 69. Handlers
	 * treat a row's itemvalue or configtype as the setting. Several read it without a null check,
	 * so those rows must exist.
	 */
	@Autowired
	IWConfigService iwConfigService;

	/**
	 * Used by guideresign to load the employee and to write it back with the stop flag set.
	 */
	@Autowired
	EmployeeMapper employeeMapper;

	/**
	 * Central query service for guide screens: guide lists, VIP lists per guide, label, birthday
	 * and consultation lists, allocation, gift-card lists and the raw-SQL audience query
	 * (sendvips) of the mass-send job.
	 */
	@Autowired
	IWGuideService iwGuideService;

	@Autowired
	IDepartmentService iDepartmentService;

	/**
	 * Looked up by the mass-send job; a WMap row found for mapid makes the send an article message
	 * built from its title, face, mapurl and dec.
	 */
	@Autowired
	IWMapService iwMapService;

	@Autowired
	IEmployeeService iEmployeeService;

	/**
	 * Writes the per-VIP chat rows of the mass-send job; each insert sits between a switch to
	 * dataSource2 and a reset to dataSource.
	 */
	@Autowired
	WChatMapper wChatMapper;

	/**
	 * Concrete WeChat service used for customer-service news (customsend_map) and template notices
	 * (VisitorTemplate, VipAccountChanged); iWechatService below is the interface bean used for
	 * payment signing.
	 */
	@Autowired
	WechatService wechatService;

	@Autowired
	IWLabelService iwLabelService;

	/**
	 * Interface-typed VIP service for lookups, detail lists, recommendations, purchase history and
	 * gift-card sales queries; vipService below is the concrete bean used for selective updates
	 * and session storage.
	 */
	@Autowired
	IVipSevice iVipSevice;

	@Autowired
	IWVipLabelService iwVipLabelService;

	/**
	 * Supplies the distributor sales rankings (four variants that differ by filter and start date)
	 * and the team page data and team actions.
	 */
	@Autowired
	IWDistributerService iwDistributerService;

	@Autowired
	IWVipPhotoService iwVipPhotoService;
	
	@Autowired
	IWVipPhotoDtlService iwVipPhotoDtlService;

	/**
	 * Per-VIP coupon rows (WVipticket) keyed by ticket number; verification and the remote coupon
	 * sync in vipdetail mark them used by setting status to 1.
	 */
	@Autowired
	IWVipTicketService iwVipTicketService;

	/**
	 * Coupon definitions (WTicket): validity window, printed and sent-out counts, per-VIP limit,
	 * shop restriction and used count.
	 */
	@Autowired
	IWTicketService iwTicketService;

	/**
	 * Links coupons to departments; verification checks it when a coupon's useshop is 2, and
	 * shopsdata pages through it.
	 */
	@Autowired
	IWTicketDeptService iwTicketDeptService;

	@Autowired
	IWTicketgoodsService iwTicketgoodsService;

	@Autowired
	posSalesService posSalesService;

	/**
	 * Reads the active external interface rows; their subsystem, version, urlsup, keysup and
	 * password choose and configure the remote VIP and coupon calls in vipdetail, verification and
	 * usecoupon.
	 */
	@Autowired
	WInterfaceoutMapper wInterfaceoutMapper;

	/**
	 * Verifies a coupon for the REGENT subsystem when the remote URL, key or password of that
	 * interface row is blank.
	 */
	@Autowired
	IRegentService iRegentService;

	/**
	 * Receives error rows from usecoupon and from failed WeChat Pay unified orders in wxpayqrcode.
	 */
	@Autowired
	SysLogMapper sysLogMapper;

	@Autowired
	IWGiftCardService iwGiftCardService;
	
	@Autowired
	IWGiftcardvipService iwGiftcardvipService;
	
	/**
	 * Signs the sorted WeChat Pay unified-order parameters in wxpayqrcode.
	 */
	@Autowired
	IWechatService iWechatService;
	
	/**
	 * Concrete VIP service: selective updates of synced balance and points, VIP lookups during
	 * coupon verification, and storing a VIP in the session before an Alipay payment.
	 */
	@Autowired
	VipService vipService;
	
	/**
	 * Builds the Alipay request signatures and extracts the request token in the alipay handler.
	 */
	@Autowired
	IAliService iAliService;
	
	/**
	 * Queried in vipdetail for balance, points and card password when the chosen interface
	 * subsystem is "VIP".
	 */
	@Autowired
	BaisonApiService baisonApiService;
	
	/**
	 * Reads a VIP's points by code on dataSource3 in vipdetail, for a REGENT interface without
	 * remote credentials.
	 */
	@Autowired
	IRegentApiService iRegentApiService;
	
	/**
	 * REGENT remote API used when urlsup, keysup and password are all set: balance, points, VIP
	 * info push and coupon list in vipdetail, and CancelCoupon in verification.
	 */
	@Autowired
	IMyRegentApiService iMyRegentApiService;
	
	/**
	 * Label-to-group links keyed by WGrouplabeldtlKey, a pair of grouplabelid and labelid.
	 */
	@Autowired
	IW_GroupLabelDtlService iw_GroupLabelDtlService;
	
	@Autowired
    IWGrouplabelService iwGrouplabelService;
	
	@Autowired
	IWGoodsService iwGoodsService;
	
	@Autowired
	IBaseService iBaseService;
	
	@Autowired
	IWInterfaceoutService iWInterfaceoutService;
	
	/**
	 * Zhx interface for any version other than "F100": VIP and coupon sync in vipdetail, coupon
	 * use in verification.
	 */
	@Autowired
	IZhxApiService iZhxApiService;
	
	/**
	 * Zhx interface for version "F100", with the same roles as iZhxApiService.
	 */
	@Autowired
	IZhxF100ApiService iZhxF100ApiService;
	
	/**
	 * Supplies the return totals (Times, Returnprice) shown in vipdetail.
	 */
	@Autowired
	IWDOrdersService iWdordersService;
	
	/**
	 * Holds the preset reply phrases offered to guides on the VIP list pages.
	 */
	@Autowired
	IWOfficialreplyService iWOfficialReplyService;
	
	/**
	 * 导购详情
	 * 
	 * @return
	 */
	@RequestMapping("/guidemanager")
	public ModelAndView guidemanager(HttpServletRequest request, HttpServletResponse response) {

		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");

		HashMap<String, Object> map = new HashMap<String, Object>();

		// Requires an "employee" attribute in the session; a missing one throws
		// NullPointerException on getEmployeeid. The session copy only supplies the id, and the
		// record is reloaded so zw and districtmanagerflag are current.
		Employee employee = (Employee) request.getSession().getAttribute("employee");
		employee = iEmployeeService.selectByPrimaryKey(employee.getEmployeeid());

		// Employees whose zw equals "店员", ignoring case, are redirected to the guide task page;
		// all others get the manager view. A null zw throws NullPointerException here.
		if (employee.getZw().equalsIgnoreCase("店员")) {
			return new ModelAndView("redirect:/guidecenter/guidetask.html");
		}

		// sort, subsort and birthsort are not interpreted by this handler; they reach the view
		// unchanged, or null when absent.
		String sort = request.getParameter("sort");

		String subsort = request.getParameter("subsort");

		String birthsort = request.getParameter("birthsort");

		// 搜索的内容
		String keyword = request.getParameter("keyword");

		try {
			if (keyword == null || "".equals(keyword)) {
				keyword = "";

			} else {
				// If the keyword survives a round trip through ISO-8859-1 unchanged, every char is
				// in 0..255, which is what a container gives when it decodes UTF-8 bytes as
				// ISO-8859-1. Re-decoding those bytes as UTF-8 restores the text: "中" sent as E4
				// B8 AD arrives as the three chars ä, ¸ and a soft hyphen, and turns back into
				// "中". A keyword that already holds chars above 255 fails the check and is kept.
				if (keyword.equals(new String(keyword.getBytes("iso8859-1"), "iso8859-1"))) {
					keyword = new String(keyword.getBytes("ISO-8859-1"), "UTF-8");
				}
			}
		} catch (Exception e) {
			// Both charset names are ones every Java platform supports, so this catch only logs;
			// the keyword keeps whatever value it had reached.
			e.printStackTrace();
		}

		// The reloaded employee's district-manager flag and id are exposed to the view together
		// with the repaired keyword and the sort parameters.
		map.put("districtmanagerflag", employee.getDistrictmanagerflag());
		map.put("employeeid", employee.getEmployeeid());
		map.put("keyword", keyword);
		map.put("sort", sort);
		map.put("subsort", subsort);
		map.put("birthsort", birthsort);

	    // Config row 66 holds the chat base URL; chaturl is put only when the row exists and its
	    // value is non-blank, so the view must cope with a missing key.
	    WConfig wConfig = iwConfigService.selectByPrimaryKey((short) 66);
		//聊天地址
		if(wConfig!=null&&wConfig.getItemvalue()!=null&&!"".equals(wConfig.getItemvalue())){
			map.put("chaturl", wConfig.getItemvalue());
		}

		return new ModelAndView("guide/guidemanager", map);
	}

	/**
	 * 会员管理页面
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping("/vipmanage")
	public ModelAndView vipmanage(HttpServletRequest request, HttpServletResponse response) {

		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");

		HashMap<String, Object> map = new HashMap<String, Object>();

		// isguidemanager and p_guideid are echoed unchanged; this handler does not use them
		// itself.
		String isguidemanager = request.getParameter("isguidemanager");

		String p_guideid = request.getParameter("p_guideid");

		map.put("isguidemanager", isguidemanager);
		map.put("p_guideid", p_guideid);

		Employee employee = new Employee();

		// A non-blank guideid selects that guide, loaded by id; a missing or blank one falls back
		// to the session employee. The handler assumes the lookup finds an employee, since
		// getEmployeeid is called on it below.
		String guideid = request.getParameter("guideid");
		if (guideid == null || "".equals(guideid.trim())) {
			employee = (Employee) request.getSession().getAttribute("employee");
		} else {
			employee = iEmployeeService.selectByPrimaryKey(guideid);
		}

		String sort = request.getParameter("sort");

		String subsort = request.getParameter("subsort");

		String birthsort = request.getParameter("birthsort");

		// 搜索的内容
		String keyword = request.getParameter("keyword");

		// Same ISO-8859-1 round-trip check as in guidemanager: only a keyword made entirely of
		// chars 0..255 is re-decoded as UTF-8.
		try {
			if (keyword == null || "".equals(keyword)) {
				keyword = "";

			} else {
				if (keyword.equals(new String(keyword.getBytes("iso8859-1"), "iso8859-1"))) {
					keyword = new String(keyword.getBytes("ISO-8859-1"), "UTF-8");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// employeeid is whichever employee was resolved above, either the guide named by guideid
		// or the session employee.
		map.put("employeeid", employee.getEmployeeid());
		map.put("keyword", keyword);
		map.put("sort", sort);
		map.put("sort", sort);
		map.put("subsort", subsort);
		map.put("birthsort", birthsort);

		WConfig wConfig = iwConfigService.selectByPrimaryKey((short) 66);
		//聊天地址
		if(wConfig!=null&&wConfig.getItemvalue()!=null&&!"".equals(wConfig.getItemvalue())){
			map.put("chaturl", wConfig.getItemvalue());
		}
		
		//系统回复短语
		List<WOfficialreply> wOfficialreplies=iWOfficialReplyService.selectByExample(null);
		// The phrases come from a query with no criteria and are offered to the view under the key
		// phrase.
		map.put("phrase", wOfficialreplies);
		
		return new ModelAndView("guide/vipmanage", map);
	}



	/**
	 * 分页获取所有导购
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping("/guideallguides")
	@ResponseBody
	public String guideallguides(HttpServletRequest request, HttpServletResponse response) {

		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");

		HashMap<String, Object> map = new HashMap<String, Object>();

		// employeeid is passed to the service together with sort_dec and the scope literal "all";
		// this handler adds no filtering of its own.
		String employeeid = request.getParameter("employeeid");

		// pageNo is required: Integer.valueOf throws NumberFormatException on a missing or
		// non-numeric value, and that exception leaves the handler.
		int pageNo = Integer.valueOf(request.getParameter("pageNo"));
		// The same PagingView instance is handed to the service and then serialized, so the client
		// sees any paging state the service records on it.
		PagingView page = new PagingView(pageNo);
		// Twenty guides per page.
		page.setPageSize(20);
		String sort_dec = request.getParameter("sort_dec");

		Map<String, Object> guides = iwGuideService.guideallguides(employeeid, sort_dec, page, "all");
		// The service answers with a map whose "list" entry holds the rows as column-name maps;
		// the unchecked cast relies on that shape.
		List<LinkedHashMap<String, Object>> guideslist = (List<LinkedHashMap<String, Object>>) guides.get("list");
		map.put("guideslist", guideslist);

		map.put("page", page);
		// fastjson turns the map into the response body, e.g. {"guideslist":[...],"page":{...}}.
		return JSON.toJSONString(map);
	}

	/**
	 * 进入导购移交界面
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping("/allocatingvips")
	public ModelAndView allocatingvips(HttpServletRequest request, HttpServletResponse response) {

		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");

		// employeeid 总监or店长的id
		String employeeid = request.getParameter("employeeid");
		// 要移交的导购id
		String guideid = request.getParameter("guideid");
		// 分配的类型 主会员(member) 正式（formal） 临时(temporary)
		String allocatingtype = request.getParameter("allocatingtype");
		// The three parameters are passed unchanged to the guide/allocatingvips view, null when
		// absent.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("employeeid", employeeid);
		map.put("guideid", guideid);
		map.put("allocatingtype", allocatingtype);

		return new ModelAndView("guide/allocatingvips", map);
	}

	/**
	 * 页面滚动刷新获取数据
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping("/vipslist")
	@ResponseBody
	public String vipslist(HttpServletRequest request, HttpServletResponse response) {

		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");
		// 被分配的导购id
		String employeeid = request.getParameter("employeeid");

		// pageNo is required and must be numeric; the list loads 100 VIPs per scroll step.
		int pageNo = Integer.valueOf(request.getParameter("pageNo"));
		PagingView page = new PagingView(pageNo);
		page.setPageSize(100);

		// 分配的类型 主会员(member) 正式（formal） 临时(temporary)
		String allocatingtype = request.getParameter("allocatingtype");

		// allocatingtype is trimmed before use, so the parameter must be present or a
		// NullPointerException is thrown.
		List<LinkedHashMap<String, Object>> records = iwGuideService.vipslist(employeeid, page, allocatingtype.trim());

		// The response is a two-element JSON array, [records, page], not an object; the client has
		// to read it by position.
		List<Object> list = new ArrayList<Object>();

		list.add(records);
		list.add(page);

		return JSON.toJSONString(list);
	}

	/**
	 * 进入导购分配界面
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping("/allocating")
	public ModelAndView allocating(HttpServletRequest request, HttpServletResponse response) {

		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");

		// Both ids are passed unchanged to the guide/allocating view.
		String employeeid = request.getParameter("employeeid");
		String guideid = request.getParameter("guideid");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("employeeid", employeeid);
		map.put("guideid", guideid);
		return new ModelAndView("guide/allocating", map);
	}

	/**
	 * 修改会员的所属导购
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping("/changeguide")
	@ResponseBody
	public JsonMessage changeguide(HttpServletRequest request, HttpServletResponse response) {

		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");

		JsonMessage jsonMessage = new JsonMessage();

		// The three ids go straight to iwGuideService.allocating. Any exception it throws becomes
		// code "0" with the exception's message, otherwise code "1" with "分配成功！".
		try {
			// 要分配的导购id
			String selectguideid = request.getParameter("selectguideid");

			// 被分配的导购id
			String changeguideid = request.getParameter("changeguideid");

			// 依次拿到要修改导购的guideid
			String selectvipid = request.getParameter("selectvipid");

			// selectvipid is passed as the raw parameter string; how several VIP ids are packed
			// into it is decided by the service.
			iwGuideService.allocating(selectguideid, changeguideid, selectvipid);
			jsonMessage.setCode("1");
			jsonMessage.setMessage("分配成功！");
		} catch (Exception e) {
			e.printStackTrace();
			jsonMessage.setCode("0");
			jsonMessage.setMessage(e.getMessage());

		}

		return jsonMessage;
	}

	/**
	 * 离职
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping("/guideresign")
	@ResponseBody
	public JsonMessage guideresign(HttpServletRequest request, HttpServletResponse response) {

		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");

		JsonMessage jsonMessage = new JsonMessage();

		try {
			String guideid = request.getParameter("guideid");

			// An unknown guideid yields a null employee, and the resulting NullPointerException is
			// reported as code "0". The employee is flagged stopped and loses both department
			// fields, then written with updateByPrimaryKey rather than the selective update used
			// elsewhere.
			Employee employee = employeeMapper.selectByPrimaryKey(guideid);

			employee.setStopflag(true);
			employee.setDepartmentid(null);
			employee.setDepartment(null);
			employeeMapper.updateByPrimaryKey(employee);

			// The mass-send SQL below joins W_Guide on VIPID and EmployeeID, so these rows tie
			// VIPs to this guide. Deleting each of them removes the VIPs from the resigned guide's
			// lists.
			WGuideExample wGuideExample = new WGuideExample();
			wGuideExample.createCriteria().andEmployeeidEqualTo(employee.getEmployeeid());
			List<WGuide> wGuides = iwGuideService.selectByExample(wGuideExample);

			for (WGuide wGuide : wGuides) {
				// Rows are deleted one by one through the service, passing the whole WGuide record
				// as the key.
				iwGuideService.deleteByPrimaryKey(wGuide);
			}

			jsonMessage.setCode("1");
			jsonMessage.setMessage("离职成功！");
		} catch (Exception e) {
			e.printStackTrace();
			jsonMessage.setCode("0");
			jsonMessage.setMessage(e.getMessage());
		}

		return jsonMessage;

	}

	/**
	 * Returns one page of a guide's VIPs together with a total count taken from a second, unpaged
	 * query.
	 */
	@RequestMapping("/guideallvips")
	@ResponseBody
	public String guideallvips(HttpServletRequest request, HttpServletResponse response) {

		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");

		HashMap<String, Object> map = new HashMap<String, Object>();

		String employeeid = request.getParameter("employeeid");

		// pageNo is required and must be numeric; the visible page holds 20 VIPs.
		int pageNo = Integer.valueOf(request.getParameter("pageNo"));
		PagingView page = new PagingView(pageNo);
		page.setPageSize(20);
		String keyword = request.getParameter("keyword");
		String sort_dec = request.getParameter("sort_dec");
		// A second PagingView with page size 999999999 makes the same query return practically the
		// whole result in one page, so its size can serve as the member count.
		PagingView page1 = new PagingView(pageNo);
		page1.setPageSize(999999999);
		// 当前页的会员
		Map<String, Object> vips = iwGuideService.guideallvips(employeeid, keyword, sort_dec, page);

		// 不分页查询，用于统计会员总数
		Map<String, Object> vips1 = iwGuideService.guideallvips(employeeid, keyword, sort_dec, page1);

		// Both service calls run the same query with the same keyword and sort; only the page size
		// differs.
		List<LinkedHashMap<String, Object>> viplist1 = (List<LinkedHashMap<String, Object>>) vips1.get("list");

		List<LinkedHashMap<String, Object>> viplist = (List<LinkedHashMap<String, Object>>) vips.get("list");
		System.out.println(viplist1.size());
		map.put("viplist", viplist);
		map.put("page", page);
		// membersum is the size of the unpaged list. With 57 matching VIPs, page 1 returns up to
		// 20 rows in viplist and membersum 57.
		map.put("membersum", viplist1.size());

		return JSON.toJSONString(map);
	}

	/**
	 * 导购的会员列表
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping("/allvips")
	@ResponseBody
	public String allvips(HttpServletRequest request, HttpServletResponse response) {

		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");

		HashMap<String, Object> map = new HashMap<String, Object>();

		String employeeid = request.getParameter("employeeid");

		// pageNo is required and must be numeric; 20 VIPs per page.
		int pageNo = Integer.valueOf(request.getParameter("pageNo"));
		PagingView page = new PagingView(pageNo);
		page.setPageSize(20);
		String keyword = request.getParameter("keyword");

		String sort_dec = request.getParameter("sort_dec");

		// keyword and sort_dec are passed as received, without the ISO-8859-1 repair used on the
		// page handlers.
		Map<String, Object> vips = iwGuideService.guidevips(employeeid, keyword, sort_dec, page);
		List<LinkedHashMap<String, Object>> viplist = (List<LinkedHashMap<String, Object>>) vips.get("list");
		map.put("viplist", viplist);
		map.put("page", page);
		// viplistsize is the size of this page's list, not a grand total.
		map.put("viplistsize", viplist.size());

		return JSON.toJSONString(map);
	}

	/**
	 * 所有标签
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping("/vipslable")
	@ResponseBody
	public String vipslable(HttpServletRequest request, HttpServletResponse response) {

		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");

		HashMap<String, Object> map = new HashMap<String, Object>();

		String employeeid = request.getParameter("employeeid");

		// pageNo is required and must be numeric; 20 labels per page.
		int pageNo = Integer.valueOf(request.getParameter("pageNo"));
		PagingView page = new PagingView(pageNo);
		page.setPageSize(20);
		// The service returns a map whose "list" entry holds the label rows for this employee and
		// page.
		Map<String, Object> labels = iwGuideService.vipslabel(employeeid, page);
		List<LinkedHashMap<String, Object>> viplabels = (List<LinkedHashMap<String, Object>>) labels.get("list");

		map.put("viplabels", viplabels);
		map.put("page", page);

		return JSON.toJSONString(map);
	}

	/**
	 * 删除组过标签
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping("/vipsdelgroup")
	@ResponseBody
	public String vipsdelgroup(HttpServletRequest request, HttpServletResponse response) {

		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");
		String result = "fail";
		try {
			// The group label id is read from the parameter named guideid. A missing or
			// non-numeric value makes parseInt throw inside the try, and the response stays
			// "fail".
			String grouplabelid = request.getParameter("guideid");
			// Success means the delete call returned without an exception; the number of rows
			// removed is not checked.
			iwGrouplabelService.deleteByPrimaryKey(Integer.parseInt(grouplabelid));

			result = "success";
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	


	/**
	 * 修改组过标签
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping("/vipsupdategroup")
	@ResponseBody
	public String vipsupdategroup(HttpServletRequest request, HttpServletResponse response) {

		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");
		String result = "fail";
		// 组名
		String groupname = request.getParameter("groupname");
		// 组过标签id
		String grouplabelid = request.getParameter("grouplabelid");
		// 获得组id
		Integer gid = Integer.parseInt(grouplabelid);
		// Parsing grouplabelid and loading the group happen outside the try, so a bad id or a
		// missing group throws out of the handler; only the update itself is guarded and turned
		// into "fail".
		WGrouplabel wGrouplabel = iwGrouplabelService.selectByPrimaryKey(gid);
		// Modified is stamped with the server time and the name replaced; the rest of the loaded
		// row is written back as it was read.
		wGrouplabel.setModified(new Date());
		wGrouplabel.setGrouplabelname(groupname);
		try {
			iwGrouplabelService.updateByPrimaryKey(wGrouplabel);
			result = "success";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 删除组过标签 里面的标签
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping("/vipsdelallgrouplabel")
	@ResponseBody
	public String vipsdelallgrouplabel(HttpServletRequest request, HttpServletResponse response) {

		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");
		String result = "fail";
		
		String groupid = request.getParameter("groupid");
		// json is a JSON object whose "json" key holds an array of label entries, e.g.
		// {"json":[{"labelid":3},{"labelid":7}]}; that input removes labels 3 and 7 from group
		// groupid.
		String json = request.getParameter("json");
		// There is no try block here, so a bad groupid or malformed json throws out of the
		// handler.
		Integer gid = Integer.parseInt(groupid);
		JSONObject jsonObject = JSONObject.fromObject(json);
		JSONArray jsonArray = jsonObject.getJSONArray("json");
		// result becomes "success" once any delete has returned; an empty array leaves it "fail",
		// and a failing delete propagates.
		for(int i = 0 ;i<jsonArray.size();i++){
			JSONObject jsonobj = jsonArray.getJSONObject(i);
			// labelid may arrive as a JSON number or string; toString followed by parseInt accepts
			// both.
			String id = jsonobj.get("labelid").toString();
			int labelid = Integer.parseInt(id);
			WGrouplabeldtlKey wGrouplabeldtlKey = new WGrouplabeldtlKey();
			wGrouplabeldtlKey.setGrouplabelid(gid);
			wGrouplabeldtlKey.setLabelid(labelid);
			iw_GroupLabelDtlService.deleteByLabelIDandGroupLabelID(wGrouplabeldtlKey);
			result = "success";
		}
		return result;
	}

	/**
	 * 删除组过标签 里面的标签(单个)
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping("/vipsdelgrouplabel")
	@ResponseBody
	public String vipsdelgrouplabel(HttpServletRequest request, HttpServletResponse response) {

		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");
		String result = "fail";
		// 组id
		String groupid = request.getParameter("groupid");
		String labelid = request.getParameter("labelid");

		// Both ids are parsed outside the try, so a missing or non-numeric value throws out of the
		// handler instead of returning "fail".
		Integer gid = Integer.parseInt(groupid);
		Integer lid = Integer.parseInt(labelid);
		WGrouplabeldtlKey key = new WGrouplabeldtlKey();
		try {
			key.setLabelid(lid);
			key.setGrouplabelid(gid);
			// Removes the single link between label lid and group gid; success means the call
			// returned without an exception.
			iw_GroupLabelDtlService.deleteByLabelIDandGroupLabelID(key);
			result = "success";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}


	/**
	 * Adds one label to an employee's label group and answers with the group id as a plain number:
	 * the existing id, a newly generated id, or 0 when anything fails.
	 */
	@RequestMapping("/vipsaddgroup")
	@ResponseBody
	public int vipsaddgroup(HttpServletRequest request,HttpServletResponse response){
		response.setHeader("Pragma", "no-cache");
        response.setHeader("Cache-Control", "no-store");
        response.setHeader("Expires", "0");
		int result=0;
		try{
			String employeeid = request.getParameter("employeeid");
			String groupid=request.getParameter("groupid");
			String labelid = request.getParameter("labelid");
			String groupname = request.getParameter("groupname");
			// labelid and groupid must be numeric; a parse failure is caught below and the
			// response is 0.
			Integer lid = Integer.parseInt(labelid);
			WGrouplabeldtlKey key = new WGrouplabeldtlKey();
		    WGrouplabel wGrouplabel = new WGrouplabel();
		    Integer gid = Integer.parseInt(groupid);
			// A groupid above 0 adds label lid to that existing group. A groupid of 0 or below
			// first creates a new group named groupname owned by employeeid.
			if(gid>0){
		       key.setGrouplabelid(gid);
		       key.setLabelid(lid);
			   iw_GroupLabelDtlService.insert(key);
			   result=gid;
		     }else{
			  // The stored procedure returns the next GroupLabelID of W_GroupLabel as a string,
			  // which is parsed for the new row. If it returns "42", group 42 is created and the
			  // response is 42.
			  String id = procedureDao.generateTableID("W_GroupLabel", "GroupLabelID");
			  wGrouplabel.setCreated(new Date());
			  wGrouplabel.setGrouplabelname(groupname);
			  wGrouplabel.setModified(new Date());
			  wGrouplabel.setEmployeeid(employeeid);
			  wGrouplabel.setGrouplabelid(Integer.parseInt(id));
			  int i = iwGrouplabelService.insert(wGrouplabel);
			  // The label link is inserted only when the group insert reports at least one row;
			  // otherwise result stays 0.
			  if(i>0){
			      key.setGrouplabelid(wGrouplabel.getGrouplabelid());
				  key.setLabelid(lid);
				  iw_GroupLabelDtlService.insert(key);
				  result=Integer.parseInt(id);
			  }
		  } 
		}catch(Exception e){
			e.printStackTrace();
		}
	return result;}
	/*
	 * RFM微粒分类,关怀分类,会员类型
	 * */
	@RequestMapping("/vipclassify")
	@ResponseBody
	public String vipclassify(HttpServletRequest request,HttpServletResponse response){
		response.setHeader("Pragma", "no-cache");
        response.setHeader("Cache-Control", "no-store");
        response.setHeader("Expires", "0");
		HashMap<String,Object> map = new HashMap<String,Object>();
		// pageNo must be numeric; the page object is echoed to the client, but none of the three
		// queries here takes it.
		int pageNo = Integer.valueOf(request.getParameter("pageNo"));
		PagingView page = new PagingView(pageNo);
		page.setPageSize(20);
		/*查询会员类型*/
		ViptypeExample example = new ViptypeExample();
		// Every VIP type except the one with id "-111" is listed; the same id is excluded from the
		// order aggregates of some mass-send queries.
		example.createCriteria().andViptypeidNotEqualTo("-111");
		// Generic select through iBaseService: the example, the mapper interface and the mapper
		// method name are passed separately.
		List<Viptype> viptypes = iBaseService.selectByExample(example,ViptypeMapper.class,"selectByExample");
		/*查询rfm微粒*/
		WLabelExample example1 = new WLabelExample();
		example1.createCriteria().andLabeltypeEqualTo((byte)3);	/*RFM微粒*/
		// RFM labels are returned in their ShowIndex order.
		example1.setOrderByClause(" ShowIndex asc");
		List<WLabel> rfms = iwLabelService.selectByExample(example1);
		
		/*查询关怀分类*/
		WLabelExample example2 = new WLabelExample();
		example2.createCriteria().andLabeltypeEqualTo((byte)10);	/*关怀分类标签*/
		// Care-category labels are likewise ordered by ShowIndex.
		example2.setOrderByClause(" ShowIndex asc");
		List<WLabel> atvs = iwLabelService.selectByExample(example2);
		map.put("viptypes",viptypes);
		map.put("rfms",rfms);
		map.put("atvs",atvs);
		map.put("page",page);
		// Response shape: {"viptypes":[...],"rfms":[...],"atvs":[...],"page":{...}}.
		return JSON.toJSONString(map);
	}
	/*查询会员分组,参数:雇员id*/
	@RequestMapping("/vipsgroup")
	@ResponseBody
	public String vipsgroup(HttpServletRequest request,HttpServletResponse response){
		response.setHeader("Pragma", "no-cache");
        response.setHeader("Cache-Control", "no-store");
        response.setHeader("Expires", "0");
		HashMap<String,Object> map = new HashMap<String,Object>();
		String employeeid = request.getParameter("employeeid");
		// pageNo must be numeric; 20 per page.
		int pageNo = Integer.valueOf(request.getParameter("pageNo"));
		PagingView page = new PagingView(pageNo);
		page.setPageSize(20);
		String groupid=request.getParameter("groupid");
		// The result of this call is not used; only page, which it receives, reaches the response.
		iwGuideService.vipsgroup(employeeid, page);
		// Label lists for label types 3, 2, 1, 4, 5, 6 and 7 are returned under the keys groups,
		// goods, bodys, shops, works, familys and hobbys.
		List<LinkedHashMap<String, Object>> groups   = iwLabelService.selectlabel((byte)3);
		List<LinkedHashMap<String, Object>> goods    = iwLabelService.selectlabel((byte)2); 
		List<LinkedHashMap<String, Object>> bodys    = iwLabelService.selectlabel((byte)1);
		List<LinkedHashMap<String, Object>> shops    = iwLabelService.selectlabel((byte)4); 
		List<LinkedHashMap<String, Object>> works = iwLabelService.selectlabel((byte)5);
		List<LinkedHashMap<String, Object>> familys = iwLabelService.selectlabel((byte)6);
		List<LinkedHashMap<String, Object>> hobbys = iwLabelService.selectlabel((byte)7);
		List<WGrouplabeldtlKey> equals = null;
		// With a groupid, equals holds the label links of that group; without one, the key is
		// absent from the response.
		if(groupid!=null && !groupid.equals("")){
			 equals = iw_GroupLabelDtlService.selectEqualLabelID(Integer.parseInt(groupid));
			 map.put("equals",equals);
		}
		// vipgroups lists the group-label links belonging to this employee's groups.
		List<WGrouplabeldtlKey> vipgroups = iw_GroupLabelDtlService.selectByEmployeeId(employeeid);
		map.put("shops",shops);
		map.put("groups",groups);
		map.put("goods",goods);
		map.put("bodys",bodys);
		map.put("vipgroups",vipgroups);
		map.put("page",page);
		map.put("works", works);
		map.put("familys", familys);
		map.put("hobbys", hobbys);
		return JSON.toJSONString(map);
	}
	@RequestMapping("/vipsbirth")
	@ResponseBody
	public String vipsbirth(HttpServletRequest request,HttpServletResponse response){
		response.setHeader("Pragma", "no-cache");
        response.setHeader("Cache-Control", "no-store");
        response.setHeader("Expires", "0");
		HashMap<String,Object> map = new HashMap<String,Object>();
		String employeeid = request.getParameter("employeeid");
		String birthsort = request.getParameter("birthsort");
		// pageNo must be numeric; 20 VIPs per page.
		int pageNo = Integer.valueOf(request.getParameter("pageNo"));
		PagingView page = new PagingView(pageNo);
		page.setPageSize(20);
		// birthsort is forwarded unchanged; the service decides which birthday window it selects.
		Map<String,Object> vips = iwGuideService.vipsbirth(employeeid,birthsort,page);
		List<LinkedHashMap<String,Object>> vipbirth = (List<LinkedHashMap<String,Object>>)vips.get("list");
		
		map.put("vipbirth", vipbirth);
		map.put("page", page);
		// vipbirthsize counts only the rows on this page.
		map.put("vipbirthsize", vipbirth.size());
		return JSON.toJSONString(map);
	}
	@RequestMapping("/vipconsult")
	@ResponseBody
	public String vipconsult (HttpServletRequest request,HttpServletResponse response){
		response.setHeader("Pragma", "no-cache");
        response.setHeader("Cache-Control", "no-store");
        response.setHeader("Expires", "0");
		HashMap<String,Object> map = new HashMap<String,Object>();
		try {
			String employeeid = request.getParameter("employeeid");
			String keyword = request.getParameter("keyword");
			// pageNo must be numeric; a parse failure is caught below and produces an empty JSON
			// object.
			int pageNo = Integer.valueOf(request.getParameter("pageNo"));
			PagingView page = new PagingView(pageNo);
			page.setPageSize(20);
			// The consultation list lives on dataSource2, so the key is switched for this single
			// call and reset right after; the VIP data for the same ids is then read from the
			// default source.
			MultipleDataSource.setDataSourceKey("dataSource2");
			Map<String,Object> consultation = iwGuideService.vipsconsult(employeeid, keyword, "","", page);
			MultipleDataSource.setDataSourceKey("dataSource");
			List<LinkedHashMap<String,Object>> consultlist = (List<LinkedHashMap<String,Object>>)consultation.get("list");
			//收集会话中的VIPID,再查询照片和昵称
			String vipidlist = "";
			// Collects each conversation's VIPID into a quoted, comma-led list, e.g. ",'V1','V2'",
			// and then drops the leading comma to get "'V1','V2'" for the second query.
			for(int i=0;i<consultlist.size();i++){
				vipidlist += ",'"+consultlist.get(i).get("VIPID").toString()+"'";
			}
			if(vipidlist!=null && !"".equals(vipidlist)){
				vipidlist = vipidlist.substring(1,vipidlist.length());
				// The second call, with mode "photo" and the id list, returns the VIP rows that
				// supply PhotoUrl and the VIP name for each conversation.
				Map<String,Object> vipdata = iwGuideService.vipsconsult(employeeid, keyword, "photo", vipidlist, page);
				List<LinkedHashMap<String,Object>> viplist = (List<LinkedHashMap<String,Object>>)vipdata.get("list");
				// Walks consultlist backwards so remove(i) cannot shift entries not yet visited.
				// Each conversation gets PhotoUrl and VIP from its matching row, or "" when null,
				// and conversations without a matching VIP row are dropped. Conversations for V1,
				// V2 and V3 with VIP rows only for V1 and V3 leave two entries.
				for (int i = consultlist.size() - 1; i > -1; i--) {
					boolean delflag = true;
					for (int j = 0; j < viplist.size(); j++) {
						if(consultlist.get(i).get("VIPID").equals(viplist.get(j).get("VIPID"))){
							consultlist.get(i).put("PhotoUrl", viplist.get(j).get("PhotoUrl") == null ? "" : viplist.get(j).get("PhotoUrl"));
							consultlist.get(i).put("VIP", viplist.get(j).get("VIP") == null ? "" : viplist.get(j).get("VIP"));
							delflag = false;
							break;
						}
					}
					if(delflag){
						consultlist.remove(i);
					}
				}
			} 
			
			map.put("consultlist", consultlist);
			map.put("page", page);
		} catch (Exception e) {
			// Restores the default key if the failure happened while dataSource2 was active.
			// Nothing has been put into map yet, so the response is {}.
			MultipleDataSource.setDataSourceKey("dataSource");
		}
		return JSON.toJSONString(map);
	}
	@RequestMapping("/chat_text")
	public ModelAndView chat_text (HttpServletRequest request,HttpServletResponse response){
		response.setHeader("Pragma", "no-cache");
        response.setHeader("Cache-Control", "no-store");
        response.setHeader("Expires", "0");
		HashMap<String,Object> map = new HashMap<String,Object>();
		// Most parameters are only passed through to whichever view is chosen below.
		String employeeid = request.getParameter("employeeid");
		String vipid = request.getParameter("vipid");
		String type = request.getParameter("type");
		String typeid = request.getParameter("typeid");
		String rfmid = request.getParameter("rfmid");
		String subsort = request.getParameter("subsort");
		String birthsort = request.getParameter("birthsort");
		String sort = request.getParameter("sort");
		String subtype = request.getParameter("subtype");
		String keyword = request.getParameter("keyword");
		// A real vipid opens the chat view guide/chattext for that VIP; the literal "undefined"
		// instead rebuilds the VIP management view. A missing vipid throws NullPointerException.
		if(!vipid.equals("undefined")){
			// The VIP and the employee are assumed to exist; getVip and getName are called on the
			// results without a null check.
			Vip vip = iVipSevice.selectByPrimaryKey(vipid);
			map.put("type", type);
			Employee employee = iEmployeeService.findEmployeeById(employeeid);
			map.put("employeeid", employee.getEmployeeid());
			map.put("ename", employee.getName());
			map.put("vipid",vipid);
			map.put("vipnick",vip.getVip());
			map.put("employeeid",employeeid);
			map.put("keyword",keyword);
			map.put("typeid",typeid);
			map.put("subtype",subtype);
			map.put("subsort",subsort);
			map.put("rfmid",rfmid);
			map.put("birthsort",birthsort);
			return new ModelAndView("guide/chattext",map);
		}else{
			try {
				// Unlike guidemanager, a non-empty keyword is re-decoded without the round-trip
				// check, so a keyword that arrives correctly decoded would be altered.
				if(keyword!=null && !"".equals(keyword)){
					keyword = new String(keyword.getBytes("ISO-8859-1"),"UTF-8");
				}else{
					keyword="";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			map.put("employeeid",employeeid);
			map.put("keyword",keyword);
			map.put("sort",sort);
			map.put("subsort",subsort);
			map.put("birthsort",birthsort);
		}
		// Reached only on the "undefined" path, because the chat path returns earlier; it adds
		// chaturl from config 66 when that value is non-blank.
		WConfig wConfig = iwConfigService.selectByPrimaryKey((short)66);
		 if(wConfig!=null&&wConfig.getItemvalue()!=null&&!"".equals(wConfig.getItemvalue())){
			 map.put("chaturl", wConfig.getItemvalue());
		 }
		return new ModelAndView("guide/vipmanage",map);
	}
	
	@RequestMapping("/labelinvip")
	public ModelAndView labelinvip(HttpServletRequest request,HttpServletResponse response) {
		response.setHeader("Pragma", "no-cache");
        response.setHeader("Cache-Control", "no-store");
        response.setHeader("Expires", "0");
        HashMap<String,Object> map = new HashMap<String,Object>();
        // The session employee is required; its id is put into the model at the end.
        Employee employee = (Employee)request.getSession().getAttribute("employee");
        String type=request.getParameter("type");
		String showtype=request.getParameter("showtype");
		String labelid =request.getParameter("labelid");
		String subsort = request.getParameter("subsort");
		String keyword = request.getParameter("keyword");
		String labelname="";
		String birthtype = request.getParameter("birthtype");
		String registertype = request.getParameter("registertype");
		String unconsumedtype = request.getParameter("unconsumedtype");
		String feedbacktype = request.getParameter("feedbacktype");
		// When showtype is present, the list is one of the preset lists that labelvips serves
		// (vipbirth, vipregister, serviceaftervip, vipunconsumed), and the title comes from the
		// labelname parameter. Without showtype, labelid is taken as a group label id and its name
		// is read from the database.
		if(showtype!=null){
			labelname= request.getParameter("labelname");
			map.put("showtype", showtype);
		}else{
			 try {
				 if(keyword!=null && !"".equals(keyword)){
					 keyword = new String(keyword.getBytes("ISO-8859-1"),"UTF-8");
				 }else{
					 keyword="";
				 }
				// Keyword decoding and the group lookup share one try, so a bad or unknown labelid
				// leaves labelname empty while the keyword stays decoded.
				WGrouplabel wGrouplabel = iwGrouplabelService.selectByPrimaryKey(Integer.parseInt(labelid));
				labelname = wGrouplabel.getGrouplabelname();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	     // Preset reply phrases are loaded with no criteria, as on the VIP management page.
	     List<WOfficialreply>  wOfficialreplies = 	iWOfficialReplyService.selectByExample(null);
	     map.put("phrase", wOfficialreplies);
	     map.put("type",type);
		 map.put("keyword",keyword);
		 map.put("labelid",labelid);
		 map.put("subsort",subsort);
		 map.put("employeeid", employee.getEmployeeid());
		 map.put("labelname", labelname);
		 map.put("birthtype", birthtype);
		 map.put("unconsumedtype", unconsumedtype);
		 map.put("feedbacktype",feedbacktype);
		 map.put("registertype", registertype);
		return new ModelAndView("guide/labelinvip",map);
	}

	@RequestMapping("/viptypeclassify")
	public ModelAndView viptypeclassify(HttpServletRequest request,HttpServletResponse response) {
		response.setHeader("Pragma", "no-cache");
        response.setHeader("Cache-Control", "no-store");
        response.setHeader("Expires", "0");
        HashMap<String,Object> map = new HashMap<String,Object>();
        // The session employee is required for employeeid in the model.
        Employee employee = (Employee)request.getSession().getAttribute("employee");
        String type=request.getParameter("type");
		String viptypeid =request.getParameter("viptypeid");
		String labelid = request.getParameter("labelid");
		String rfmid = request.getParameter("rfmid");
		String atvid = request.getParameter("atvid");
		String subsort = request.getParameter("subsort");
		String keyword = request.getParameter("keyword");
		String typename="";
		try {
			 if(keyword!=null && !"".equals(keyword)){
				 keyword = new String(keyword.getBytes("ISO-8859-1"),"UTF-8");
			 }else{
				 keyword="";
			 }
			 // type selects where the title comes from: "classify" reads the VIP type name for
			 // viptypeid, "atv" the type-10 label with id atvid, and any other value the type-3
			 // label with id rfmid. A null type throws inside the try and leaves typename empty.
			 if(type.equalsIgnoreCase("classify") ){
				 ViptypeExample example = new ViptypeExample();
				 example.createCriteria().andViptypeidEqualTo(viptypeid);
				 List<Viptype> viptypes = iBaseService.selectByExample(example,ViptypeMapper.class,"selectByExample");
				 // get(0) assumes at least one match; an empty result throws
				 // IndexOutOfBoundsException, which is caught below and leaves typename empty.
				 Viptype viptype=viptypes.get(0);
				 typename=viptype.getViptype();
			}else if(type.equalsIgnoreCase("atv")){//关怀分类
				WLabelExample example2 = new WLabelExample();
				// atvid must be numeric; parseInt failures are caught like the other lookup
				// errors.
				example2.createCriteria().andLabeltypeEqualTo((byte)10).andLabelidEqualTo(Integer.parseInt(atvid));
				example2.setOrderByClause(" ShowIndex asc");
				List<WLabel> labels = iwLabelService.selectByExample(example2);
				WLabel wLabel=labels.get(0);
				typename=wLabel.getLabelname(); 
			}else{//RFM
				WLabelExample example1 = new WLabelExample();
				example1.createCriteria().andLabeltypeEqualTo((byte)3).andLabelidEqualTo(Integer.parseInt(rfmid));
				example1.setOrderByClause(" ShowIndex asc");
				List<WLabel> labels = iwLabelService.selectByExample(example1);
				WLabel wLabel=labels.get(0);
				typename=wLabel.getLabelname(); 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	     List<WOfficialreply>  wOfficialreplies = 	iWOfficialReplyService.selectByExample(null);
	     map.put("phrase", wOfficialreplies);
	     map.put("rfmid", rfmid);
	     map.put("atvid", atvid);
		 map.put("labelid",labelid);
		 map.put("type",type);
		 map.put("labelname", typename);
		 map.put("viptypeid", viptypeid);
		 map.put("employeeid", employee.getEmployeeid());
		 map.put("keyword",keyword);
		 map.put("subsort",subsort);
		// Both this handler and labelinvip render guide/labelinvip; the model keys tell the view
		// which kind of list it shows.
		return new ModelAndView("guide/labelinvip",map);
	}
	@RequestMapping("/labelvips")
	@ResponseBody
	public String labelvips(HttpServletRequest request,HttpServletResponse response) {
		response.setHeader("Pragma", "no-cache");
        response.setHeader("Cache-Control", "no-store");
        response.setHeader("Expires", "0");
		HashMap<String,Object> map = new HashMap<String,Object>();
		// The session employee is required; all lists below are scoped to its id, not to a request
		// parameter.
		Employee employee = (Employee)request.getSession().getAttribute("employee");
		int pageNo = Integer.valueOf(request.getParameter("pageNo"));
		PagingView page = new PagingView(pageNo);
		// pageNo must be numeric; each call returns 5 VIPs.
		page.setPageSize(5);
		String rfmid = request.getParameter("rfmid");
		String atvid = request.getParameter("atvid");
		String keyword = request.getParameter("keyword");
		String labelid  = request.getParameter("labelid");
		String sort_dec = request.getParameter("sort_dec");
		String viptypeid = request.getParameter("viptypeid");
		String showtype = request.getParameter("showtype");
		String birthtype = request.getParameter("birthtype");
		String unconsumedtype = request.getParameter("unconsumedtype");
		String feedbacktype = request.getParameter("feedbacktype");
		String registertype = request.getParameter("registertype");
		// showtype must be present. An empty showtype means a label or classification list; the
		// other values pick a preset list. x.equals(null) is false for any non-null string, so the
		// tests below reduce to non-empty checks, and a missing viptypeid, rfmid or atvid
		// parameter throws NullPointerException.
		if(showtype.equals("")){
			if(!viptypeid.equals(null)&&!viptypeid.equals("")&&!"".equals(viptypeid)){
				// viptypeid wins over the other ids; the VIP type list also takes keyword and
				// sort_dec.
				Map<String,Object> vips = iwGuideService.viptypevips(employee.getEmployeeid(), viptypeid, keyword,sort_dec, page);
				List<LinkedHashMap<String,Object>> viplist = (List<LinkedHashMap<String,Object>>)vips.get("list");
				map.put("viplist", viplist);
				map.put("page", page);
				map.put("viplistsize", viplist.size());
			}else{
				// Next in order: rfmid, then atvid, and if none is set labelid. With viptypeid ""
				// and rfmid "12", RFM label 12 is listed.
				if(!rfmid.equals(null) &&!rfmid.equals("")&&!"".equals(rfmid)){
					Map<String,Object> vips = iwGuideService.rfmvips(employee.getEmployeeid(), rfmid, keyword,sort_dec, page);
					List<LinkedHashMap<String,Object>> viplist = (List<LinkedHashMap<String,Object>>)vips.get("list");
					map.put("viplist", viplist);
					map.put("page", page);
					map.put("viplistsize", viplist.size());
				}else if(!atvid.equals(null)&&!atvid.equals("")&&!"".equals(atvid)){
					Map<String,Object> vips = iwGuideService.atvvips(employee.getEmployeeid(), atvid, keyword,sort_dec, page);
					List<LinkedHashMap<String,Object>> viplist = (List<LinkedHashMap<String,Object>>)vips.get("list");
					map.put("viplist", viplist);
					map.put("page", page);
					map.put("viplistsize", viplist.size());
				}else{
					Map<String,Object> vips= iwGuideService.labelvips(employee.getEmployeeid(),  labelid,keyword, sort_dec, page);
					List<LinkedHashMap<String,Object>> viplist = (List<LinkedHashMap<String,Object>>)vips.get("list");
					map.put("viplist", viplist);
					map.put("viplistsize", viplist.size());
					map.put("page", page);
				}
			}
		}else if(showtype.equals("vipbirth")){
			// birthtype is forwarded unchanged to the same birthday query that vipsbirth uses.
			Map<String,Object> vips = iwGuideService.vipsbirth(employee.getEmployeeid(),birthtype,page);
			List<LinkedHashMap<String,Object>> vipbirth = (List<LinkedHashMap<String,Object>>)vips.get("list");
			map.put("viplist", vipbirth);
			map.put("page", page);
			map.put("viplistsize", vipbirth.size());
		}else if(showtype.equals("vipregister")){
			// registertype selects the registration window inside the service.
			Map<String,Object> vips = iwGuideService.vipsregister(employee.getEmployeeid(),registertype,page);
			List<LinkedHashMap<String,Object>> register = (List<LinkedHashMap<String,Object>>)vips.get("list");
			map.put("viplist", register);
			map.put("page", page);
			map.put("viplistsize", register.size());
		}else if(showtype.equals("serviceaftervip")){
			// guidevips is called here through its four-argument form: a type value, the page and
			// a mode string ("serviceafter" or "unconsumed"), unlike the keyword and sort form
			// used by allvips.
			Map<String,Object> vips = iwGuideService.guidevips(employee.getEmployeeid(),feedbacktype,page,"serviceafter");
			List<LinkedHashMap<String,Object>> feedback = (List<LinkedHashMap<String,Object>>)vips.get("list");
			map.put("viplist", feedback);
			map.put("page", page);
			map.put("viplistsize", feedback.size());
		}else if(showtype.equals("vipunconsumed")){
			Map<String,Object> vips = iwGuideService.guidevips(employee.getEmployeeid(),unconsumedtype,page,"unconsumed");
			List<LinkedHashMap<String,Object>> unconsumed = (List<LinkedHashMap<String,Object>>)vips.get("list");
			map.put("viplist", unconsumed);
			map.put("page", page);
			map.put("viplistsize", unconsumed.size());
		}
		// Any other showtype value returns {}.
		return JSON.toJSONString(map);
	}




	// 群发消息首页
	@RequestMapping("/sendmessage")
	public ModelAndView masssend(HttpServletRequest request, HttpServletResponse response) {
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");

		// The session employee is required; its id and department id seed the mass-send page.
		Employee employee = (Employee) request.getSession().getAttribute("employee");

		String type = request.getParameter("type");
		String subtype = request.getParameter("subtype");
		String keyword = request.getParameter("keyword");
		String typeid = request.getParameter("typeid");
		String rfmid = request.getParameter("rfmid");
		HashMap<String, Object> map = new HashMap<String, Object>();

		// The filter parameters are echoed so the send page can pass them back to the send
		// handlers.
		map.put("employeeid", employee.getEmployeeid());
		map.put("departmentid", employee.getDepartmentid());
		map.put("type", type);
		map.put("rfmid", rfmid);
		map.put("subtype", subtype);
		map.put("keyword", keyword);
		map.put("typeid", typeid);

		return new ModelAndView("guide/sendmessage", map);
	}

	// 地图群发导航列表
	@RequestMapping("/mapslist")
	@ResponseBody
	public String mapslist(HttpServletRequest request, HttpServletResponse response) {
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");

		String departmentid = request.getParameter("departmentid");
		// pageNo must be numeric; 20 entries per page.
		int pageNo = Integer.valueOf(request.getParameter("pageNo"));
		// 新建一个PagingView对象
		PagingView page = new PagingView(pageNo);
		// 设置分页大小，条数
		page.setPageSize(20);
		// Lists the article (map) entries available for the department, one page at a time.
		List<LinkedHashMap<String, Object>> records = iwGuideService.mapslist(departmentid, page);
		List<Object> list = new ArrayList<Object>();
		// The response is a two-element JSON array, [records, page], read by position.
		list.add(records);
		list.add(page);

		return JSON.toJSONString(list);
	}

	// 类别群发
	@RequestMapping("/mapsend")
	@ResponseBody
	public JsonMessage mapsend(HttpServletRequest request, HttpServletResponse response) {
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");
		// Starts a mass send for the article chosen by mapid and replies at once; the reply does
		// not wait for delivery.
		JsonMessage jsonMessage = new JsonMessage();

		String mapid = request.getParameter("mapid");
		String departmentid = request.getParameter("departmentid");
		String employeeid = request.getParameter("employeeid");
		String type = request.getParameter("type");
		String subtype = request.getParameter("subtype");
		// 接收关键字参数
		String keyword = request.getParameter("keyword");
		String typeid = request.getParameter("typeid");
		String rfmid = request.getParameter("rfmid");

		try {
			// 转码
			if (keyword != null && !"".equals(keyword)) {
				// Decoded here because the worker thread has no access to the request; the same
				// unconditional ISO-8859-1 to UTF-8 re-decode as in chat_text.
				keyword = new String(keyword.getBytes("ISO-8859-1"), "UTF-8");
			} else {
				keyword = "";
			}

			// sendmessageThread is an inner class, so the job uses this controller's injected
			// services. The handler only configures it and starts a plain Thread, so "群发消息成功！"
			// means the job was started, not that any message arrived.
			sendmessageThread sendThread = new sendmessageThread();

			sendThread.setMapid(mapid);
			// departmentid is stored on the job; run() does not read it.
			sendThread.setDepartmentid(departmentid);
			sendThread.setEmployeeid(employeeid);
			sendThread.setCategory(type);
			sendThread.setSubcategory(subtype);
			sendThread.setKeyword(keyword);
			// typeid matters only to the "classify" query and rfmid only to "rfm". A null type
			// throws NullPointerException here, which is reported as code "0".
			if (type.equals("classify")) {
				sendThread.setTypeid(typeid);
			}
			if (type.equals("rfm")) {
				sendThread.setRfmid(rfmid);
			}
			Thread t = new Thread(sendThread);
			t.start();

			jsonMessage.setCode("1");
			jsonMessage.setMessage("群发消息成功！");
		} catch (Exception e) {
			e.printStackTrace();
			jsonMessage.setCode("0");
			jsonMessage.setMessage(e.getMessage());
		}
		return jsonMessage;
	}

	// 点击群发消息
	@RequestMapping("/megsendall")
	@ResponseBody
	public JsonMessage megsendall(HttpServletRequest request, HttpServletResponse response) {
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");
		JsonMessage jsonMessage = new JsonMessage();

		// cont is the text or content to send; mid picks the branch in run(), so "-1" sends cont
		// as a text message.
		String cont = request.getParameter("cont");
		String employeeid = request.getParameter("employeeid");
		String type = request.getParameter("type");
		String mid = request.getParameter("mid");
		String subtype = request.getParameter("subtype");
		String typeid = request.getParameter("typeid");
		String rfmid = request.getParameter("rfmid");

		try {

			// Unlike mapsend, no keyword or department is set on the job, so an "all" send reaches
			// every active VIP of the guide.
			sendmessageThread sendThread = new sendmessageThread();

			sendThread.setContext(cont);
			sendThread.setMapid(mid);
			sendThread.setSubcategory(subtype);
			sendThread.setEmployeeid(employeeid);
			sendThread.setCategory(type);
			if (type.equals("classify")) {
				sendThread.setTypeid(typeid);
			}
			if (type.equals("rfm")) {
				sendThread.setRfmid(rfmid);
			}

			Thread t = new Thread(sendThread);
			t.start();

			jsonMessage.setCode("1");
			jsonMessage.setMessage("群发消息成功！");
		} catch (Exception e) {
			e.printStackTrace();
			jsonMessage.setCode("0");
			jsonMessage.setMessage(e.getMessage());
		}
		return jsonMessage;
	}

	// 商品群发页面
	@RequestMapping("/goodspage")
	public ModelAndView goodspage(HttpServletRequest request, HttpServletResponse response) {
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");
		HashMap<String, Object> map = new HashMap<String, Object>();
		// employeeid is exposed to the view as salesid; the other parameters are echoed so the
		// goods page can pass them on to goodssendall.
		String employeeid = request.getParameter("employeeid");
		String labelid = request.getParameter("labelid");
		String typeid = request.getParameter("typeid");
		String rfmid = request.getParameter("rfmid");
		map.put("labelid", labelid);
		map.put("rfmid", rfmid);
		map.put("salesid", employeeid);

		String type = request.getParameter("type");
		String subtype = request.getParameter("subtype");
		String keyword = request.getParameter("keyword");
		map.put("subtype", subtype);
		map.put("type", type);
		map.put("typeid", typeid);
		map.put("keyword", keyword);

		return new ModelAndView("guide/goodspage", map);
	}

	// 点击推图群发消息
	@RequestMapping("/phosendall")
	@ResponseBody
	public JsonMessage phosendall(HttpServletRequest request, HttpServletResponse response) {
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");
		JsonMessage jsonMessage = new JsonMessage();

		String employeeid = request.getParameter("employeeid");
		String imgurl = request.getParameter("imgurl");
		String type = request.getParameter("type");
		String typeid = request.getParameter("typeid");
		String subtype = request.getParameter("subtype");
		String rfmid = request.getParameter("rfmid");

		// A missing type defaults to "all", so a picture can be sent to every active VIP of the
		// guide without choosing a category.
		if (type == null) {
			type = "all";
		}

		try {

			sendmessageThread sendThread = new sendmessageThread();

			// The image URL travels as the content, and mapid "-2" selects the image branch of
			// run(); the chat row's imgurl stays empty.
			sendThread.setContext(imgurl);
			// Fixed to the image branch, whatever the client sends.
			sendThread.setMapid("-2");
			sendThread.setSubcategory(subtype);
			sendThread.setEmployeeid(employeeid);
			sendThread.setCategory(type);
			if (type.equals("classify")) {
				sendThread.setTypeid(typeid);
			}
			if (type.equals("rfm")) {
				sendThread.setRfmid(rfmid);
			}

			Thread t = new Thread(sendThread);
			t.start();

			jsonMessage.setCode("1");
			jsonMessage.setMessage("群发消息成功！");
		} catch (Exception e) {
			e.printStackTrace();
			jsonMessage.setCode("0");
			jsonMessage.setMessage(e.getMessage());
		}
		return jsonMessage;
	}

	// 商品群发消息
	@RequestMapping("/goodssendall")
	@ResponseBody
	public JsonMessage goodssendall(HttpServletRequest request, HttpServletResponse response) {
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");
		JsonMessage jsonMessage = new JsonMessage();

		String cont = request.getParameter("cont");
		String employeeid = request.getParameter("employeeid");
		String type = request.getParameter("type");
		String typeid = request.getParameter("typeid");
		String mid = request.getParameter("mid");
		String subtype = request.getParameter("subtype");
		String imgurl = request.getParameter("imgurl");
		String linkurl = request.getParameter("linkurl");
		String rfmid = request.getParameter("rfmid");

		try {

			// linkurl and imgurl are read only by the goods branch of run() (mapid "-3"); with any
			// other mid they are ignored.
			sendmessageThread sendThread = new sendmessageThread();

			sendThread.setContext(cont);
			sendThread.setMapid(mid);
			sendThread.setSubcategory(subtype);
			sendThread.setEmployeeid(employeeid);
			sendThread.setCategory(type);
			sendThread.setLinkurl(linkurl);
			sendThread.setImgurl(imgurl);
			if (type.equals("classify")) {
				sendThread.setTypeid(typeid);
			}
			if (type.equals("rfm")) {
				sendThread.setRfmid(rfmid);
			}

			Thread t = new Thread(sendThread);
			t.start();

			jsonMessage.setCode("1");
			jsonMessage.setMessage("群发消息成功！");
		} catch (Exception e) {
			e.printStackTrace();
			jsonMessage.setCode("0");
			jsonMessage.setMessage(e.getMessage());
		}
		return jsonMessage;
	}

	// 消息群发



public class sendmessageThread implements Runnable{
	/**
	 * Holds one mass-send job. The handlers fill it through the setters before the thread starts,
	 * and run() reads the fields once on its own thread. context carries the body for text, image
	 * and goods sends; an article send takes its content from the WMap row instead.
	 */
	private String context; //文本内容
	/**
	 * Parsed with Short.valueOf first, so it must be numeric and in short range. A value that
	 * loads a WMap row selects the article branch; otherwise the strings "-1", "-2" and "-3"
	 * select the text, image and goods branches, and any other value sends nothing.
	 */
	private String  mapid; //图文id，或-1、-2、-3
	/**
	 * Guide whose VIPs are targeted; it must load an Employee or the branch sends nothing.
	 */
	private String  employeeid;
	/**
	 * One of "all", "birth", "classify", "bydepartmen", "rfm", "vipbirth", "serviceaftervip",
	 * "unconsumed" or "vipregister"; any other value makes the query treat subcategory as a
	 * GroupLabelID.
	 */
	private String  category;
	/**
	 * Refines the date window for the birthday, purchase and registration categories; in the
	 * fallback category it holds the GroupLabelID.
	 */
	private String  subcategory;
	/**
	 * Optional text matched with LIKE against the VIP name, LineNickname and MobilePhone in the
	 * categories that use it.
	 */
	private String  keyword;
	/**
	 * VIPTypeID used only by the "classify" query.
	 */
	private String  typeid;
	/**
	 * LabelID used only by the "rfm" query.
	 */
	private String rfmid;
	/**
	 * Link and image of a goods send, copied into each chat row by the goods branch.
	 */
	public  String linkurl;
	public  String imgurl;
	private String departmentid;
		public String getRfmid() {
			return rfmid;
		}

		public void setRfmid(String rfmid) {
			this.rfmid = rfmid;
		}

		public String getTypeid() {
			return typeid;
		}

		public void setTypeid(String typeid) {
			this.typeid = typeid;
		}

		public String getMapid() {
			return mapid;
		}

		public String getContext() {
			return context;
		}

		public String getLinkurl() {
			return linkurl;
		}

		public void setLinkurl(String linkurl) {
			this.linkurl = linkurl;
		}

		public String getImgurl() {
			return imgurl;
		}

		public void setImgurl(String imgurl) {
			this.imgurl = imgurl;
		}

		public void setContext(String context) {
			this.context = context;
		}

		public void setMapid(String mapid) {
			this.mapid = mapid;
		}

		public String getDepartmentid() {
			return departmentid;
		}

		public void setDepartmentid(String departmentid) {
			this.departmentid = departmentid;
		}

		public String getEmployeeid() {
			return employeeid;
		}

		public void setEmployeeid(String employeeid) {
			this.employeeid = employeeid;
		}

		public String getCategory() {
			return category;
		}

		public void setCategory(String category) {
			this.category = category;
		}

		public String getSubcategory() {
			return subcategory;
		}

		public void setSubcategory(String subcategory) {
			this.subcategory = subcategory;
		}

		public String getKeyword() {
			return keyword;
		}

		public void setKeyword(String keyword) {
			this.keyword = keyword;
		}
	/**
	 * Builds one SQL statement for the chosen category, loads the audience through sendvips, and
	 * for each VIP stores a WChat row and then sends a WeChat notice. Exceptions per VIP are
	 * counted and skipped; an exception outside the loop ends the job after the data source key is
	 * reset.
	 */
	public  void run(){//线程
		  try{
			 // succsum counts chat rows inserted, errsum VIPs whose insert or notice threw, and
			 // allsum the audience size; run() computes them and does not report them.
			 int succsum=0;
			 int errsum=0;
			 int allsum=0;
			 // 转义单引号，防止拼接SQL时被注入
			 if(keyword != null) keyword = keyword.replace("'", "''");
			 // The doubling is applied to every field placed inside a quoted SQL literal, so a
			 // value such as O'Neil is stored in the SQL as O''Neil, which SQL Server reads back
			 // as O'Neil. Because run() rewrites the fields themselves, starting the same object
			 // twice would double the quotes again.
			 if(employeeid != null) employeeid = employeeid.replace("'", "''");
			 if(typeid != null) typeid = typeid.replace("'", "''");
			 if(rfmid != null) rfmid = rfmid.replace("'", "''");
			 if(subcategory != null) subcategory = subcategory.replace("'", "''");
			// The map lookup decides the message kind before anything else. A null or non-numeric
			// mapid throws here, the outer catch logs it, and nothing is sent.
			WMap map= iwMapService.selectByPrimaryKey(Short.valueOf(mapid));
			if(map != null){ //图文
					// An article send uses the WMap title as the chat content, its face as the
					// image and its mapurl as the link.
					String SendContent=map.getTitle();//分享标题
					String ImgUrl=map.getFace();//封面图片地址
					String LinkUrl=map.getMapurl();//文章链接
					
					// An unknown employee id sends nothing; otherwise its id and name stamp every
					// chat row and notice.
					Employee employee=iEmployeeService.selectByPrimaryKey(employeeid);
					if(employee != null){
						String GuideID=employee.getEmployeeid();//导购ID
						String GuideNick=employee.getName();//导购姓名
						
						//通过分类ID得到会话
						String sql="";
						if("all".equals(category)){//通讯录
							// "all": the guide's active VIPs (StopFlag=0) linked through W_Guide.
							// Interaction is InteractionTime formatted with style 121 and cut to
							// 19 chars, giving "yyyy-mm-dd hh:mi:ss", the pattern the loop parses
							// later.
							sql="select a.*,Convert(varchar(19),a.InteractionTime,121) as Interaction from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID and c.EmployeeID='"+GuideID+"' where a.StopFlag=0 ";
							if(keyword !=null && !"".equals(keyword)){
								// With keyword "138", a VIP whose MobilePhone is 13812345678
								// matches even if the name does not.
								sql =sql+" and (a.VIP like '%"+keyword+"%' or a.LineNickname like '%"+keyword+"%' or a.MobilePhone like '%"+keyword+"%') ";
							}
						}else if("birth".equals(category)){ //VIP生日
							// "birth": the guide's active VIPs with a birthday, narrowed by
							// subcategory to this month, next month, or by default today.
							sql="select a.*,Convert(varchar(19),a.InteractionTime,121) as Interaction from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID and c.EmployeeID='"+employeeid+"' where a.StopFlag=0 and a.BirthDay is not null ";
							if("thismonth".equals(subcategory)){ //本月生日
								sql =sql+" and DATEPART(M,a.BirthDay)=DATEPART(M,GETDATE()) ";
							}else if("nextmonth".equals(subcategory)){//下月生日
								// Compares the birth month with the current month number plus one.
								sql =sql+" and DATEPART(M,a.BirthDay)=DATEPART(M,GETDATE())+1 ";
							}else{//今天生日
								sql =sql+" and DATEPART(M,a.BirthDay)=DATEPART(M,GETDATE()) and DATEPART(D,a.BirthDay)=DATEPART(D,GETDATE()) ";
							}
						}else if("classify".equals(category)){//VIP分类
							// "classify": the guide's VIPs of type typeid, with purchase totals
							// aggregated from WD_Orders rows in statuses 4, 5, 7 and 8. The inner
							// join to W_VipLabel leaves out VIPs without any label, and distinct
							// collapses the duplicates that several labels would create.
							sql="select distinct a.wxId,a.VIPID,a.VIP,a.PhotoUrl,a.VIPTypeID,b.VIPType,a.Attention,CONVERT(varchar(10),a.BeginDate,121) as BeginDate,Convert(varchar(19),a.InteractionTime,121) as Interaction "
									+",isnull(e.PurchasedAmount,0.00) as PurchasedAmount,CONVERT(varchar(10),e.LastPurchasedDate,121) as LastPurchasedDate,isnull(e.BuyTimes,0) as BuyTimes"
									+" from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_VipLabel as d (nolock) on a.VIPID=d.VIPID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID and c.EmployeeID='"+employeeid+"'"
									+"left join (select VIPID,ROUND(SUM(AmountSum),2) as PurchasedAmount,COUNT(Date) as BuyTimes,MAX(Date) as LastPurchasedDate from WD_Orders (nolock) where Status in (4,5,7,8) group by VIPID) as e on a.VIPID=e.VIPID"
									+" where a.VIPTypeID='"+typeid+"'";
						}else if("bydepartmen".equals(category)){//ERP分类
							// "bydepartmen": VIPs in the same department as the employee, joined
							// through Employee.DepartmentID instead of W_Guide, with the same
							// purchase aggregates.
							sql="select distinct a.wxId,a.VIPID,a.VIP,a.PhotoUrl,a.VIPTypeID,b.VIPType,a.Attention,CONVERT(varchar(10),a.BeginDate,121) as BeginDate,Convert(varchar(19),a.InteractionTime,121) as Interaction "
									+",isnull(d.PurchasedAmount,0.00) as PurchasedAmount,CONVERT(varchar(10),d.LastPurchasedDate,121) as LastPurchasedDate,isnull(d.BuyTimes,0) as BuyTimes from VIP as a (nolock)"
									+" inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join Employee as c (nolock) on a.DepartmentID=c.DepartmentID and c.EmployeeID='"+employeeid+"'"
									+" left join (select VIPID,ROUND(SUM(AmountSum),2) as PurchasedAmount,COUNT(Date) as BuyTimes,MAX(Date) as LastPurchasedDate from WD_Orders (nolock) where Status in (4,5,7,8) group by VIPID) as d on a.VIPID=d.VIPID where a.StopFlag=0 ";
						}else if("rfm".equals(category)){//RFM分类
							// "rfm": the guide's VIPs that carry label rfmid, ordered by BeginDate
							// descending and name. Here Interaction is 1 or 0, meaning an
							// interaction within 2880 minutes (48 hours), instead of a formatted
							// time.
							sql="select distinct a.VIPID,a.VIP,a.PhotoUrl,a.VIPTypeID,b.VIPType,a.Attention,CONVERT(varchar(10),a.BeginDate,121) as BeginDate,isnull(e.PurchasedAmount,0.00) as PurchasedAmount,CONVERT(varchar(10),e.LastPurchasedDate,121) as LastPurchasedDate,isnull(e.BuyTimes,0) as BuyTimes,case when DATEDIFF(mi,a.InteractionTime,GETDATE())<2880 then 1 else 0 end as Interaction"
									+ " from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID and c.EmployeeID='"+employeeid+"' "
									+ " inner join W_VipLabel as d (nolock) on a.VIPID=d.VIPID "
									+ " inner JOIN (select distinct VIPID from W_VipLabel where LabelID = '"+rfmid+"' ) lb on lb.VIPID=a.VIPID "
									+ " left join (select VIPID,ROUND(SUM(AmountSum),2) as PurchasedAmount,COUNT(Date) as BuyTimes,MAX(Date) as  LastPurchasedDate from WD_Orders (nolock) where Status in (4,5,7,8) group by VIPID) as e on a.VIPID=e.VIPID order by BeginDate DESC,VIP ASC ";
						}else if("vipbirth".equals(category)){
							// "vipbirth": the base condition already keeps only birthdays on
							// today's month and day; the today, 3day and 7day suffixes are added
							// on top of it.
							sql="select a.VIPID,a.VIP,a.PhotoUrl,a.VIPTypeID,b.VIPType,a.Attention,CONVERT(varchar(10),a.BeginDate,121) as BeginDate,isnull(d.PurchasedAmount,0.00) as PurchasedAmount,CONVERT(varchar(10),d.LastPurchasedDate,121) as LastPurchasedDate,isnull(d.BuyTimes,0) as BuyTimes,CONVERT(varchar(10),a.BirthDay,121) as BirthDay"
									+" from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID and c.EmployeeID='"+employeeid+"'"
									+" left join (select VIPID,ROUND(SUM(AmountSum),2) as PurchasedAmount,COUNT(Date) as BuyTimes,MAX(Date) as LastPurchasedDate from WD_Orders (nolock) where Status in (4,5,7,8) group by VIPID) as d on a.VIPID=d.VIPID"
									+" where a.StopFlag=0 and a.BirthDay is not null  and DATEPART(M,a.BirthDay)=DATEPART(M,GETDATE()) and DATEPART(D,a.BirthDay)=DATEPART(D,GETDATE()) ";
								
							if("today".equals(subcategory)){ //当日生日
								sql =sql+" and DATEPART(M,a.BirthDay)=DATEPART(M,GETDATE()) and DATEPART(D,a.BirthDay)=DATEPART(D,GETDATE()) ";
							}else if("3day".equals(subcategory)){//3天生日
								sql =sql+" and DATEPART(mm, a.BirthDay) = DATEPART(mm, GETDATE()) and DATEPART(d,a.BirthDay)=DATEPART(d,GETDATE())+3";
							}else if("7day".equals(subcategory)){//7天生日
								 sql =sql+" and DATEPART(mm, a.BirthDay) = DATEPART(mm, GETDATE())  and DATEPART(d,a.BirthDay)=DATEPART(d,GETDATE())+7";
							}
						}else if("serviceaftervip".equals(category)){//最近消费VIP
							// "serviceaftervip": the guide's active VIPs whose last counted
							// purchase was exactly 0, 3 or 7 calendar days ago. Orders with an
							// empty VIPID or "-111" are left out of the aggregate, and VIPs
							// without orders have a null LastPurchasedDate, so DateDiff is null
							// and they never match.
							sql="select distinct a.VIPID,a.VIP,a.PhotoUrl,a.VIPTypeID,b.VIPType, a.Attention,CONVERT(varchar(10),a.BeginDate,121) as BeginDate,isnull(d.PurchasedAmount,0.00) as PurchasedAmount,"
									+"CONVERT(varchar(10),d.LastPurchasedDate,121) as LastPurchasedDate,isnull(d.BuyTimes,0) as BuyTimes,case when DATEDIFF(mi,a.InteractionTime,GETDATE())<2880 then 1 else 0 end as Interaction"
									+" from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID"
									+" left join (select VIPID,ROUND(SUM(AmountSum),2) as PurchasedAmount,COUNT(Date) as BuyTimes,MAX(Date) as LastPurchasedDate from WD_Orders (nolock) " 
									+" where Status in (4,5,7,8) and VIPID<>'' and VIPID<>'-111' group by VIPID) "
									+" as d on a.VIPID=d.VIPID where a.StopFlag=0 "	
									+"   and c.EmployeeID='"+employeeid+"' ";
							
							// subcategory must be present here, since equals is called on it;
							// "today" and "3day" are tested, and anything else means 7 days.
							// DateDiff counts day boundaries, so a purchase at 23:00 yesterday is
							// 1 day ago and matches none of the three.
							if(subcategory.equals("today")){
								sql += "\tand DateDiff(dd,d.LastPurchasedDate,getdate())=0";								
							}else if(subcategory.equals("3day")){
								sql+="\t and DateDiff(dd,d.LastPurchasedDate,getdate())=3 ";								
							}
							else {
								sql+="\t and DateDiff(dd,d.LastPurchasedDate,getdate())=7 ";
							}
							
						}else if("unconsumed".equals(category)){//未消费VIP
							// "unconsumed": the same shape, but matching a last purchase exactly
							// 90, 180 or 360 days ago ("3month", "6month", otherwise 360).
							sql="select distinct a.VIPID,a.VIP,a.PhotoUrl,a.VIPTypeID,b.VIPType, a.Attention,CONVERT(varchar(10),a.BeginDate,121) as BeginDate,isnull(d.PurchasedAmount,0.00) as PurchasedAmount,"
									+"CONVERT(varchar(10),d.LastPurchasedDate,121) as LastPurchasedDate,isnull(d.BuyTimes,0) as BuyTimes,case when DATEDIFF(mi,a.InteractionTime,GETDATE())<2880 then 1 else 0 end as Interaction"
									+" from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID"
									+" left join (select VIPID,ROUND(SUM(AmountSum),2) as PurchasedAmount,COUNT(Date) as BuyTimes,MAX(Date) as LastPurchasedDate from WD_Orders (nolock) "
									+" where Status in (4,5,7,8) and VIPID<>'' and VIPID<>'-111' group by VIPID)  as d on a.VIPID=d.VIPID where a.StopFlag=0  "	
									+" and c.EmployeeID='"+employeeid+"' ";
		
							if(subcategory.equals("3month")){
								sql+= " and DateDiff(dd,d.LastPurchasedDate,getdate())=90";								
							}else if(subcategory.equals("6month")){
								sql+= " and DateDiff(dd,d.LastPurchasedDate,getdate())=180 ";								
							}
							else {
								sql+= "  and DateDiff(dd,d.LastPurchasedDate,getdate())=360 ";
							}
						}else if("vipregister".equals(category)){
							// "vipregister": the guide's active VIPs with a BeginDate. Without a
							// known subcategory no time condition is added, so every registered
							// VIP of the guide is selected.
							sql="select a.VIPID,a.VIP,a.PhotoUrl,a.VIPTypeID,b.VIPType,a.Attention,CONVERT(varchar(10),a.BeginDate,121) as BeginDate,isnull(d.PurchasedAmount,0.00) as PurchasedAmount,CONVERT(varchar(10),d.LastPurchasedDate,121) as LastPurchasedDate,isnull(d.BuyTimes,0) as BuyTimes,CONVERT(varchar(10),a.BirthDay,121) as BirthDay"
									+" from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID and c.EmployeeID='"+employeeid+"'"
									+" left join (select VIPID,ROUND(SUM(AmountSum),2) as PurchasedAmount,COUNT(Date) as BuyTimes,MAX(Date) as LastPurchasedDate from WD_Orders (nolock) where Status in (4,5,7,8) group by VIPID) as d on a.VIPID=d.VIPID" 
									+" where a.StopFlag=0 and a.BeginDate is not null ";
							if("3hour".equals(subcategory)){//三小时前注册VIP
								// "3hour" requires the same calendar date and an hour-of-day
								// difference of exactly 3. A registration at 09:40 matches at
								// 12:05, and one at 09:05 also matches at 12:55.
								sql=sql+" and DATEPART(d,GETDATE())=DATEPART(d,a.BeginDate)  "
								+"and DATEPART(mm,GETDATE())=DATEPART(mm,a.BeginDate)  "
								+"and DATEPART(yyyy,GETDATE())=DATEPART(yyyy,a.BeginDate)  "
								+"and DATEPART(hh,GETDATE())-DATEPART(hh,a.BeginDate)=3";

							}else if("3day".equals(subcategory)){//三天前注册VIP
								// "3day" and "15day" require the same year and month and a
								// day-of-month difference of 3 or 15, e.g. registered on the 5th
								// and today is the 8th.
								sql=sql+" and DATEPART(yyyy,GETDATE())=DATEPART(yyyy,a.BeginDate)  "
								+"and DATEPART(mm,GETDATE())=DATEPART(mm,a.BeginDate)   "
								+"and DATEPART(d,GETDATE())-DATEPART(d,a.BeginDate)=3 ";

							}else if("15day".equals(subcategory)){//15天前注册VIP
								sql=sql+" and DATEPART(yyyy,GETDATE())=DATEPART(yyyy,a.BeginDate)  "
									+"and DATEPART(mm,GETDATE())=DATEPART(mm,a.BeginDate)   "
									+"and DATEPART(d,GETDATE())-DATEPART(d,a.BeginDate)=15 ";
							}
						}else{//微信分类
							// Fallback: subcategory is a GroupLabelID, and the guide's active VIPs
							// carrying any label of that group are selected. In this article
							// branch the keyword is not applied to the fallback query.
							sql="select DISTINCT  a.VIPID,a.Code,a.Vip,a.MobilePhone,a.Sex,a.DepartmentId,a.BeginDate,a.EndDate,a.BirthDay,a.ModifyDate,a.UseFlag,a.StopFlag,a.SalesPoint,a.UsablePoint,a.UsableDepositAmount"
									+",a.OftenEvection,a.Province,a.City,a.EnrollmentDate,a.LineNickName,a.RecommenderCode,a.wxId,a.VipPassword,a.IsDistribute,a.FreezeAmount"
									+",a.FreezeAmount,a.FreezePoint,a.PhotoUrl,a.DefaultLoginFlag,a.RegistType,a.BelongGuide,a.AllowedArrearFlag,a.AllowDepositRate"
									+",a.LastChatDate,a.Attention,a.InteractionTime,Convert(varchar(19),a.InteractionTime,121) as Interaction"
									+" from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID and c.EmployeeID='" +employeeid+"'"
									+" inner join W_VipLabel as d (nolock) on a.VIPID=d.VIPID and d.LabelID in (select LabelID from W_GroupLabelDtl where GroupLabelID ='"+subcategory+"')"
									+" where a.StopFlag=0 ";
						}
						// sendvips runs the SQL string as built; each row is a column-name map, so
						// the keys read below (VIPID, VIP, LineNickname, Interaction, wxId) must
						// appear as columns or aliases in the chosen select list.
						List<LinkedHashMap<String,Object>> vips=iwGuideService.sendvips(sql);
						allsum=vips.size();

						// 获取uuid
						String uuid = UUID.randomUUID().toString();
						
						//获取H5 URL
						WConfig wConfig = iwConfigService.selectByPrimaryKey((short) 66);	
						// One random UUID, created before the loop, is stored as Uid on every chat
						// row of this run. Config 66, read once before the loop, supplies the base
						// of the chat link.
						for (int i = 0; i < vips.size(); i++) {
							String VIPID=vips.get(i).get("VIPID").toString();//客户ID
							// Display name: VIP if present, else LineNickname, else the empty
							// string.
							String VIPNick=vips.get(i).get("VIP")==null?(vips.get(i).get("LineNickname")==null?"":vips.get(i).get("LineNickname").toString()):vips.get(i).get("VIP").toString();//客户名称
							//客户最近互动时间
							String interactionTime = vips.get(i).get("Interaction")==null?"0":vips.get(i).get("Interaction").toString();
							
							// 发送时间
							Date date = new Date();
							// SendTime is the same instant as the chat row's sendtime, formatted
							// for the template message.
							String SendTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
							
							// 封装对象
							WChat wChat = new WChat();
							// Sender 2 and ctype 2 are fixed for article sends; the other branches
							// use ctype 0, 3 and 1 for text, image and goods.
							wChat.setUid(uuid);     // uuid
							wChat.setVipid(VIPID);  // 客户id
							wChat.setVipnick(VIPNick); // 客户名
							wChat.setGuideid(GuideID); // 导购id
							wChat.setGuidenick(GuideNick); // 导购名
							wChat.setSendcontent(SendContent); // 聊天信息
							wChat.setSender((byte) 2); // 2：导购向客户
							wChat.setSendtime(date); // 发送时间
							wChat.setReaded(false);    // 客户是否已读
							wChat.setCtype((byte) 2);  // 消息类型
							wChat.setImgurl(ImgUrl);   // 图片地址
							wChat.setLinkurl(LinkUrl); // 链接地址
	
							// a holds the insert count; a notice is attempted only when the row
							// was stored.
							int a = 0;
							try{
							// Chat rows live on dataSource2; the key is reset right after the
							// insert so the config reads and service calls below use the default
							// source again.
							MultipleDataSource.setDataSourceKey("dataSource2");
							a = wChatMapper.insertSelective(wChat);
							MultipleDataSource.setDataSourceKey("dataSource");
							if(a > 0){
								succsum++; 
								//发送图文按配置消息：当近2天有互动则发客服消息，否则发模板消息
								/**
								 *  1,如果最近互动时间为0则发送模板消息
								 *  2,如果最近互动时间不为0，则计算是否在2天内，在则发送客服接口，不在则发送模板消息
								 */
								if(!"0".equals(interactionTime)){
									
									//日期判断
									SimpleDateFormat sdf =   new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
						        	// A missing Interaction was mapped to "0" above and takes the
						        	// template path; any other value is parsed with the
						        	// "yyyy-MM-dd HH:mm:ss" pattern, and a parse failure lands in
						        	// the catch and counts as an error.
						        	Date time1 = sdf.parse(interactionTime);
						        	Date time2 = new Date();
						        	// Two days is 24*60*60*1000*2 = 172,800,000 ms. An interaction
						        	// 30 hours ago (108,000,000 ms) takes the customer-service
						        	// path, and one 3 days ago takes the template path.
						        	if((time2.getTime()-time1.getTime())<24*60*60*1000*2){
						        		//配置80开启时才发送客服消息
						        		WConfig wConfig2 = iwConfigService.selectByPrimaryKey((short) 80);
						        		// Config 80's configtype enables customer-service
						        		// messages; a null configtype counts as "0". When it is
						        		// "0", a VIP who interacted within two days receives no
						        		// notice at all. A missing row 80 throws and counts as an
						        		// error.
						        		String configtype=String.valueOf(wConfig2.getConfigtype()==null?"0":wConfig2.getConfigtype());
						        		if(!"0".equals(configtype)){
							        		// Without a wxId there is no recipient, so nothing is
							        		// sent to this VIP even though the chat row exists.
							        		if(vips.get(i).get("wxId") != null  && !"".equals(vips.get(i).get("wxId").toString()))//判断客户微信id是否存在，存在就发送
							        		{	
						    				     // Builds a news message of the form
						    				     // {"touser":wxId,"msgtype":"news","news":{"articles":[{"title","description","url","picurl"}]}},
						    				     // filled from the WMap row.
						    				     JSONObject jObject = new JSONObject();
										     	 jObject.put("touser", vips.get(i).get("wxId").toString());
										         jObject.put("msgtype", "news");
										         // 设置news
										         JSONObject jObject2 = new JSONObject();
										         jObject2.put("title", map.getTitle());
										         jObject2.put("description", map.getDec());
										         jObject2.put("url", map.getMapurl());
										         jObject2.put("picurl", map.getFace());
										         JSONArray jsonArray = new JSONArray();
										         jsonArray.add(jObject2);
										         JSONObject jObject3 = new JSONObject();
										         jObject3.put("articles", jsonArray);
										         jObject.put("news", jObject3);
										         wechatService.customsend_map(jObject.toString());
										     } 
						        		}
						        	}else{
						        		// The template path needs the config 66 row (with an id)
						        		// and a wxId; the notice links to /chat/toChat.html with
						        		// this VIP's vipid, the guide as salesid and type=vip.
						        		if(wConfig!=null&&wConfig.getConfigid()!=null&&vips.get(i).get("wxId")!=null&&!"".equals(vips.get(i).get("wxId").toString())){
											String url = wConfig.getItemvalue();
											url = url+"/chat/toChat.html?vipid="+VIPID+"&salesid="+GuideID+"&type=vip";
											wechatService.VisitorTemplate(url,vips.get(i).get("wxId").toString(),VIPNick,GuideNick,SendTime);
										}
						        	}
								}else{
									//发送模板消息H5页面
									if(wConfig!=null&&wConfig.getConfigid()!=null&&vips.get(i).get("wxId")!=null&&!"".equals(vips.get(i).get("wxId").toString())){
										String url = wConfig.getItemvalue();
										url = url+"/chat/toChat.html?vipid="+VIPID+"&salesid="+GuideID+"&type=vip";
										wechatService.VisitorTemplate(url,vips.get(i).get("wxId").toString(),VIPNick,GuideNick,SendTime);
									}
								}
							} 
							}catch (Exception e) {
								// The failure of one VIP is counted and the loop goes on; the key
								// is reset in case the insert threw while dataSource2 was active.
								errsum++;
								MultipleDataSource.setDataSourceKey("dataSource");
							}
						}
					}
			}else if(mapid.equals("-1"))//文本
			{
			    // Text send: the content is context, with no image or link on the chat row.
			    String SendContent = context;
			    String ImgUrl ="";
			    String LinkUrl = "";
			    Employee employee=iEmployeeService.selectByPrimaryKey(employeeid);
			    if(employee != null){
			    			String GuideID=employee.getEmployeeid();//导购ID
							String GuideNick=employee.getName();//导购姓名
							
							//通过分类ID得到会话
							String sql="";
							if("all".equals(category)){//通讯录
								// The category queries repeat those of the article branch; the
								// only difference is that the group-label fallback here also
								// applies the keyword.
								sql="select a.*,Convert(varchar(19),a.InteractionTime,121) as Interaction from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID and c.EmployeeID='"+GuideID+"' where a.StopFlag=0 ";
								if(keyword !=null && !"".equals(keyword)){
									sql =sql+" and (a.VIP like '%"+keyword+"%' or a.LineNickname like '%"+keyword+"%' or a.MobilePhone like '%"+keyword+"%') ";
								}
							}else if("birth".equals(category)){ //VIP生日
								sql="select a.*,Convert(varchar(19),a.InteractionTime,121) as Interaction from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID and c.EmployeeID='"+employeeid+"' where a.StopFlag=0 and a.BirthDay is not null ";
								if("thismonth".equals(subcategory)){ //本月生日
									sql =sql+" and DATEPART(M,a.BirthDay)=DATEPART(M,GETDATE()) ";
								}else if("nextmonth".equals(subcategory)){//下月生日
									sql =sql+" and DATEPART(M,a.BirthDay)=DATEPART(M,GETDATE())+1 ";
								}else{//今天生日
									sql =sql+" and DATEPART(M,a.BirthDay)=DATEPART(M,GETDATE()) and DATEPART(D,a.BirthDay)=DATEPART(D,GETDATE()) ";
								}
							}else if("classify".equals(category)){//VIP分类
								sql="select distinct a.wxId,a.VIPID,a.VIP,a.PhotoUrl,a.VIPTypeID,b.VIPType,a.Attention,CONVERT(varchar(10),a.BeginDate,121) as BeginDate,Convert(varchar(19),a.InteractionTime,121) as Interaction "
										+",isnull(e.PurchasedAmount,0.00) as PurchasedAmount,CONVERT(varchar(10),e.LastPurchasedDate,121) as LastPurchasedDate,isnull(e.BuyTimes,0) as BuyTimes"
										+" from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_VipLabel as d (nolock) on a.VIPID=d.VIPID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID and c.EmployeeID='"+employeeid+"'"
										+"left join (select VIPID,ROUND(SUM(AmountSum),2) as PurchasedAmount,COUNT(Date) as BuyTimes,MAX(Date) as LastPurchasedDate "
										+" from WD_Orders (nolock) where Status in (4,5,7,8) group by VIPID) as e on a.VIPID=e.VIPID"
										+" where a.VIPTypeID='"+typeid+"'";
							
							}else if("bydepartmen".equals(category)){//ERP分类
								sql="select distinct a.wxId,a.VIPID,a.VIP,a.PhotoUrl,a.VIPTypeID,b.VIPType,a.Attention,CONVERT(varchar(10),a.BeginDate,121) as BeginDate,Convert(varchar(19),a.InteractionTime,121) as Interaction "
										+",isnull(d.PurchasedAmount,0.00) as PurchasedAmount,CONVERT(varchar(10),d.LastPurchasedDate,121) as LastPurchasedDate,isnull(d.BuyTimes,0) as BuyTimes from VIP as a (nolock)"
										+" inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join Employee as c (nolock) on a.DepartmentID=c.DepartmentID and c.EmployeeID='"+employeeid+"'"
										+" left join (select VIPID,ROUND(SUM(AmountSum),2) as PurchasedAmount,COUNT(Date) as BuyTimes,MAX(Date) as LastPurchasedDate"
										+" from WD_Orders (nolock) where Status in (4,5,7,8) group by VIPID) as d on a.VIPID=d.VIPID where a.StopFlag=0 ";
								
							}else if("rfm".equals(category)){//RFM分类
								sql="select distinct a.VIPID,a.VIP,a.PhotoUrl,a.VIPTypeID,b.VIPType,a.Attention,CONVERT(varchar(10),a.BeginDate,121) as BeginDate,isnull(e.PurchasedAmount,0.00) as PurchasedAmount,CONVERT(varchar(10),e.LastPurchasedDate,121) as LastPurchasedDate,isnull(e.BuyTimes,0) as BuyTimes,case when DATEDIFF(mi,a.InteractionTime,GETDATE())<2880 then 1 else 0 end as Interaction"
										+ " from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID and c.EmployeeID='"+employeeid+"' "
										+ " inner join W_VipLabel as d (nolock) on a.VIPID=d.VIPID "
										+ " inner JOIN (select distinct VIPID from W_VipLabel where LabelID = '"+rfmid+"' ) lb on lb.VIPID=a.VIPID "
										+ " left join (select VIPID,ROUND(SUM(AmountSum),2) as PurchasedAmount,COUNT(Date) as BuyTimes,MAX(Date) as  LastPurchasedDate from WD_Orders (nolock) where Status in (4,5,7,8) group by VIPID) as e on a.VIPID=e.VIPID order by BeginDate DESC,VIP ASC ";
							}else if("vipbirth".equals(category)){
								sql="select a.VIPID,a.VIP,a.PhotoUrl,a.VIPTypeID,b.VIPType,a.Attention,CONVERT(varchar(10),a.BeginDate,121) as BeginDate,isnull(d.PurchasedAmount,0.00) as PurchasedAmount,CONVERT(varchar(10),d.LastPurchasedDate,121) as LastPurchasedDate,isnull(d.BuyTimes,0) as BuyTimes,CONVERT(varchar(10),a.BirthDay,121) as BirthDay"
										+" from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID and c.EmployeeID='"+employeeid+"'"
										+" left join (select VIPID,ROUND(SUM(AmountSum),2) as PurchasedAmount,COUNT(Date) as BuyTimes,MAX(Date) as LastPurchasedDate from WD_Orders (nolock) where Status in (4,5,7,8) group by VIPID) as d on a.VIPID=d.VIPID" 
										+" where a.StopFlag=0 and a.BirthDay is not null  and DATEPART(M,a.BirthDay)=DATEPART(M,GETDATE()) and DATEPART(D,a.BirthDay)=DATEPART(D,GETDATE()) ";
										
									if("today".equals(subcategory)){ //当日生日
										sql =sql+" and DATEPART(M,a.BirthDay)=DATEPART(M,GETDATE()) and DATEPART(D,a.BirthDay)=DATEPART(D,GETDATE()) ";
									}else if("3day".equals(subcategory)){//3天生日
										sql =sql+" and DATEPART(mm, a.BirthDay) = DATEPART(mm, GETDATE()) and DATEPART(d,a.BirthDay)=DATEPART(d,GETDATE())+3";
									}else if("7day".equals(subcategory)){//7天生日
										 sql =sql+" and DATEPART(mm, a.BirthDay) = DATEPART(mm, GETDATE())  and DATEPART(d,a.BirthDay)=DATEPART(d,GETDATE())+7";
									}
						}else if("serviceaftervip".equals(category)){//最近消费VIP
							sql="select distinct a.VIPID,a.VIP,a.PhotoUrl,a.VIPTypeID,b.VIPType, a.Attention,CONVERT(varchar(10),a.BeginDate,121) as BeginDate,isnull(d.PurchasedAmount,0.00) as PurchasedAmount,"
									+"CONVERT(varchar(10),d.LastPurchasedDate,121) as LastPurchasedDate,isnull(d.BuyTimes,0) as BuyTimes,case when DATEDIFF(mi,a.InteractionTime,GETDATE())<2880 then 1 else 0 end as Interaction"
									+" from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID"
									+" left join (select VIPID,ROUND(SUM(AmountSum),2) as PurchasedAmount,COUNT(Date) as BuyTimes,MAX(Date) as LastPurchasedDate from WD_Orders (nolock) " 
									+" where Status in (4,5,7,8) and VIPID<>'' and VIPID<>'-111' group by VIPID) "
									+" as d on a.VIPID=d.VIPID where a.StopFlag=0 "	
									+"   and c.EmployeeID='"+employeeid+"' ";
							
							if(subcategory.equals("today")){
								sql += "\tand DateDiff(dd,d.LastPurchasedDate,getdate())=0";								
							}else if(subcategory.equals("3day")){
								sql+="\t and DateDiff(dd,d.LastPurchasedDate,getdate())=3 ";								
							}
							else {
								sql+="\t and DateDiff(dd,d.LastPurchasedDate,getdate())=7 ";
							}
							
						}else if("unconsumed".equals(category)){//未消费VIP
							sql="select distinct a.VIPID,a.VIP,a.PhotoUrl,a.VIPTypeID,b.VIPType, a.Attention,CONVERT(varchar(10),a.BeginDate,121) as BeginDate,isnull(d.PurchasedAmount,0.00) as PurchasedAmount,"
									+"CONVERT(varchar(10),d.LastPurchasedDate,121) as LastPurchasedDate,isnull(d.BuyTimes,0) as BuyTimes,case when DATEDIFF(mi,a.InteractionTime,GETDATE())<2880 then 1 else 0 end as Interaction"
									+" from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID"
									+" left join (select VIPID,ROUND(SUM(AmountSum),2) as PurchasedAmount,COUNT(Date) as BuyTimes,MAX(Date) as LastPurchasedDate from WD_Orders (nolock) "
									+" where Status in (4,5,7,8) and VIPID<>'' and VIPID<>'-111' group by VIPID)  as d on a.VIPID=d.VIPID where a.StopFlag=0  "	
									+" and c.EmployeeID='"+employeeid+"' ";
							if(subcategory.equals("3month")){
								sql+= " and DateDiff(dd,d.LastPurchasedDate,getdate())=90";								
							}else if(subcategory.equals("6month")){
								sql+= " and DateDiff(dd,d.LastPurchasedDate,getdate())=180 ";								
							}
							else {
								sql+= "  and DateDiff(dd,d.LastPurchasedDate,getdate())=360 ";
							}
						}else if("vipregister".equals(category)){
							sql="select a.VIPID,a.VIP,a.PhotoUrl,a.VIPTypeID,b.VIPType,a.Attention,CONVERT(varchar(10),a.BeginDate,121) as BeginDate,isnull(d.PurchasedAmount,0.00) as PurchasedAmount,CONVERT(varchar(10),d.LastPurchasedDate,121) as LastPurchasedDate,isnull(d.BuyTimes,0) as BuyTimes,CONVERT(varchar(10),a.BirthDay,121) as BirthDay"
									+" from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID and c.EmployeeID='"+employeeid+"'"
									+" left join (select VIPID,ROUND(SUM(AmountSum),2) as PurchasedAmount,COUNT(Date) as BuyTimes,MAX(Date) as LastPurchasedDate from WD_Orders (nolock) where Status in (4,5,7,8) group by VIPID) as d on a.VIPID=d.VIPID" 
									+" where a.StopFlag=0 and a.BeginDate is not null ";
							if("3hour".equals(subcategory)){//三小时前注册VIP
								sql=sql+" and DATEPART(d,GETDATE())=DATEPART(d,a.BeginDate)  "
								+"and DATEPART(mm,GETDATE())=DATEPART(mm,a.BeginDate)  "
								+"and DATEPART(yyyy,GETDATE())=DATEPART(yyyy,a.BeginDate)  "
								+"and DATEPART(hh,GETDATE())-DATEPART(hh,a.BeginDate)=3";

							}else if("3day".equals(subcategory)){//三天前注册VIP
								sql=sql+" and DATEPART(yyyy,GETDATE())=DATEPART(yyyy,a.BeginDate)  "
								+"and DATEPART(mm,GETDATE())=DATEPART(mm,a.BeginDate)   "
								+"and DATEPART(d,GETDATE())-DATEPART(d,a.BeginDate)=3 ";

							}else if("15day".equals(subcategory)){//15天前注册VIP
								sql=sql+" and DATEPART(yyyy,GETDATE())=DATEPART(yyyy,a.BeginDate)  "
									+"and DATEPART(mm,GETDATE())=DATEPART(mm,a.BeginDate)   "
									+"and DATEPART(d,GETDATE())-DATEPART(d,a.BeginDate)=15 ";
							}
						}else{//微信分类
							sql="select DISTINCT  a.VIPID,a.Code,a.Vip,a.MobilePhone,a.Sex,a.DepartmentId,a.BeginDate,a.EndDate,a.BirthDay,a.ModifyDate,a.UseFlag,a.StopFlag,a.SalesPoint,a.UsablePoint,a.UsableDepositAmount"
									+",a.OftenEvection,a.Province,a.City,a.EnrollmentDate,a.LineNickName,a.RecommenderCode,a.wxId,a.VipPassword,a.IsDistribute,a.FreezeAmount"
									+",a.FreezeAmount,a.FreezePoint,a.PhotoUrl,a.DefaultLoginFlag,a.RegistType,a.BelongGuide,a.AllowedArrearFlag,a.AllowDepositRate"
									+",a.LastChatDate,a.Attention,a.InteractionTime,Convert(varchar(19),a.InteractionTime,121) as Interaction"
									+" from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID and c.EmployeeID='" +employeeid+"'"
									+" inner join W_VipLabel as d (nolock) on a.VIPID=d.VIPID and d.LabelID in (select LabelID from W_GroupLabelDtl where GroupLabelID ='"+subcategory+"')"
									+" where a.StopFlag=0 ";
							if(keyword !=null && !"".equals(keyword)){
								sql =sql+" and (a.VIP like '%"+keyword+"%' or a.LineNickname like '%"+keyword+"%' or a.MobilePhone like '%"+keyword+"%') ";
							}
						}
						// Same raw-SQL audience load as in the article branch.
						List<LinkedHashMap<String,Object>> vips=iwGuideService.sendvips(sql);
						allsum=vips.size();

						// 获取uuid
						String uuid = UUID.randomUUID().toString();
						
						//获取H5 URL
						WConfig wConfig = iwConfigService.selectByPrimaryKey((short) 66);	
						// Same per-VIP loop as the article branch, with a text-specific chat row
						// and notice.
						for (int i = 0; i < vips.size(); i++) {
							String VIPID=vips.get(i).get("VIPID").toString();//客户ID
							String VIPNick=vips.get(i).get("VIP")==null?(vips.get(i).get("LineNickname")==null?"":vips.get(i).get("LineNickname").toString()):vips.get(i).get("VIP").toString();//客户名称
							//客户最近互动时间
							String interactionTime = vips.get(i).get("Interaction")==null?"0":vips.get(i).get("Interaction").toString();
							
							// 发送时间
							Date date = new Date();
							String SendTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
							
							// 封装对象
							WChat wChat = new WChat();
							wChat.setUid(uuid);     // uuid
							wChat.setVipid(VIPID);  // 客户id
							wChat.setVipnick(VIPNick); // 客户名
							wChat.setGuideid(GuideID); // 导购id
							wChat.setGuidenick(GuideNick); // 导购名
							wChat.setSendcontent(SendContent); // 聊天信息
							wChat.setSender((byte) 2); // 2：导购向客户
							wChat.setSendtime(date); // 发送时间
							wChat.setReaded(false);    // 客户是否已读
							// ctype 0 marks the stored row as a text message in this branch.
							wChat.setCtype((byte) 0);  // 消息类型
							wChat.setImgurl(ImgUrl);   // 图片地址
							wChat.setLinkurl(LinkUrl); // 链接地址
							
							int a = 0;
							
							//通知信息
							String title;
							// The news card announces that the guide sent a message; it carries
							// the text as description and links to the chat page.
							title="导购"+GuideNick+"给你发了一条消息";       
							// Config 66 is read here before the per-VIP try, so the row must
							// exist; a missing row ends the whole job through the outer catch.
							String curl= wConfig.getItemvalue();
							String chaturl = curl+"/chat/toChat.html?vipid="+VIPID+"&salesid="+GuideID+"&type=vip";  
							try{
							MultipleDataSource.setDataSourceKey("dataSource2");
							a = wChatMapper.insertSelective(wChat);
							MultipleDataSource.setDataSourceKey("dataSource");
							if(a > 0){
								succsum++; 
								//发送图文按配置消息：当近2天有互动则发客服消息，否则发模板消息
								/**
								 *  1,如果最近互动时间为0则发送模板消息
								 *  2,如果最近互动时间不为0，则计算是否在2天内，在则发送客服接口，不在则发送模板消息
								 */
								if(!"0".equals(interactionTime)){
									
									//日期判断
									SimpleDateFormat sdf =   new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
						        	Date time1 = sdf.parse(interactionTime);
						        	Date time2 = new Date();
						        	// Same 172,800,000 ms window as the article branch.
						        	if((time2.getTime()-time1.getTime())<24*60*60*1000*2){
						        		//配置80开启时才发送客服消息
						        		WConfig wConfig2 = iwConfigService.selectByPrimaryKey((short) 80);
						        		// Same config 80 switch as the article branch.
						        		String configtype=String.valueOf(wConfig2.getConfigtype()==null?"0":wConfig2.getConfigtype());
						        		if(!"0".equals(configtype)){
							        		if(vips.get(i).get("wxId") != null  && !"".equals(vips.get(i).get("wxId").toString()))//判断客户微信id是否存在，存在就发送
							        		{	
						    				     JSONObject jObject = new JSONObject();
										     	 jObject.put("touser", vips.get(i).get("wxId").toString());
										         jObject.put("msgtype", "news");
										         // 设置news
										         JSONObject jObject2 = new JSONObject();
										         // Unlike the article branch, the card is built from
										         // the generated title, the text itself and the chat
										         // link, with an empty picture.
										         jObject2.put("title", title);
										         jObject2.put("description", SendContent);
										         jObject2.put("url", chaturl);
										         jObject2.put("picurl","");
										         JSONArray jsonArray = new JSONArray();
										         jsonArray.add(jObject2);
										         JSONObject jObject3 = new JSONObject();
										         jObject3.put("articles", jsonArray);
										         jObject.put("news", jObject3);
										         wechatService.customsend_map(jObject.toString());
										     } 
						        		}
						        	}else{
						        		if(wConfig!=null&&wConfig.getConfigid()!=null&&vips.get(i).get("wxId")!=null&&!"".equals(vips.get(i).get("wxId").toString())){
											String url = wConfig.getItemvalue();
											url = url+"/chat/toChat.html?vipid="+VIPID+"&salesid="+GuideID+"&type=vip";
											wechatService.VisitorTemplate(url,vips.get(i).get("wxId").toString(),VIPNick,GuideNick,SendTime);
										}
						        	}
								}else{
									//发送模板消息H5页面
									if(wConfig!=null&&wConfig.getConfigid()!=null&&vips.get(i).get("wxId")!=null&&!"".equals(vips.get(i).get("wxId").toString())){
										String url = wConfig.getItemvalue();
										url = url+"/chat/toChat.html?vipid="+VIPID+"&salesid="+GuideID+"&type=vip";
										wechatService.VisitorTemplate(url,vips.get(i).get("wxId").toString(),VIPNick,GuideNick,SendTime);
									}
								}
							} 
							}catch (Exception e) {
								// Counts the failure and resets the key, as in the article branch.
								errsum++;
								MultipleDataSource.setDataSourceKey("dataSource");
							}
						}
					}
			}else if(mapid.equals("-2")) //图片消息
			{
				// Image send: context holds the image URL (phosendall puts imgurl there), and the
				// chat row's own imgurl and linkurl stay empty.
				String SendContent=context;//发送内容
			    String ImgUrl ="";
			    String LinkUrl = "";
				Employee employee=iEmployeeService.selectByPrimaryKey(employeeid);
				if(employee != null){
					String GuideID=employee.getEmployeeid();//导购ID
					String GuideNick=employee.getName();//导购姓名
						
					//通过分类ID得到会话
					String sql="";

					if("all".equals(category)){//通讯录
						// Same category queries as the text branch, including the keyword in the
						// group-label fallback.
						sql="select a.*,Convert(varchar(19),a.InteractionTime,121) as Interaction from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID and c.EmployeeID='"+GuideID+"' where a.StopFlag=0 ";
						if(keyword !=null && !"".equals(keyword)){
							sql =sql+" and (a.VIP like '%"+keyword+"%' or a.LineNickname like '%"+keyword+"%' or a.MobilePhone like '%"+keyword+"%') ";
						}
					}else if("birth".equals(category)){ //VIP生日
						sql="select a.*,Convert(varchar(19),a.InteractionTime,121) as Interaction from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID and c.EmployeeID='"+employeeid+"' where a.StopFlag=0 and a.BirthDay is not null ";
						if("thismonth".equals(subcategory)){ //本月生日
							sql =sql+" and DATEPART(M,a.BirthDay)=DATEPART(M,GETDATE()) ";
						}else if("nextmonth".equals(subcategory)){//下月生日
							sql =sql+" and DATEPART(M,a.BirthDay)=DATEPART(M,GETDATE())+1 ";
						}else{//今天生日
							sql =sql+" and DATEPART(M,a.BirthDay)=DATEPART(M,GETDATE()) and DATEPART(D,a.BirthDay)=DATEPART(D,GETDATE()) ";
						}
					}else if("classify".equals(category)){//VIP分类
						sql="select distinct a.wxId,a.VIPID,a.VIP,a.PhotoUrl,a.VIPTypeID,b.VIPType,a.Attention,CONVERT(varchar(10),a.BeginDate,121) as BeginDate,Convert(varchar(19),a.InteractionTime,121) as Interaction "
									+",isnull(e.PurchasedAmount,0.00) as PurchasedAmount,CONVERT(varchar(10),e.LastPurchasedDate,121) as LastPurchasedDate,isnull(e.BuyTimes,0) as BuyTimes"
									+" from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_VipLabel as d (nolock) on a.VIPID=d.VIPID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID and c.EmployeeID='"+employeeid+"'"
									+"left join (select VIPID,ROUND(SUM(AmountSum),2) as PurchasedAmount,COUNT(Date) as BuyTimes,MAX(Date) as LastPurchasedDate"
									+" from WD_Orders (nolock) where Status in (4,5,7,8) group by VIPID) as e on a.VIPID=e.VIPID where a.VIPTypeID='"+typeid+"'";
						}else if("bydepartmen".equals(category)){//ERP分类
							sql="select distinct a.wxId,a.VIPID,a.VIP,a.PhotoUrl,a.VIPTypeID,b.VIPType,a.Attention,CONVERT(varchar(10),a.BeginDate,121) as BeginDate,Convert(varchar(19),a.InteractionTime,121) as Interaction "
									+",isnull(d.PurchasedAmount,0.00) as PurchasedAmount,CONVERT(varchar(10),d.LastPurchasedDate,121) as LastPurchasedDate,isnull(d.BuyTimes,0) as BuyTimes from VIP as a (nolock)"
									+" inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join Employee as c (nolock) on a.DepartmentID=c.DepartmentID and c.EmployeeID='"+employeeid+"'"
									+" left join (select VIPID,ROUND(SUM(AmountSum),2) as PurchasedAmount,COUNT(Date) as BuyTimes,MAX(Date) as LastPurchasedDate from WD_Orders (nolock) where Status in (4,5,7,8) group by VIPID) as d on a.VIPID=d.VIPID where a.StopFlag=0 ";
							
						}else if("rfm".equals(category)){//RFM分类
								sql="select distinct a.VIPID,a.VIP,a.PhotoUrl,a.VIPTypeID,b.VIPType,a.Attention,CONVERT(varchar(10),a.BeginDate,121) as BeginDate,isnull(e.PurchasedAmount,0.00) as PurchasedAmount,"
										+ "CONVERT(varchar(10),e.LastPurchasedDate,121) as LastPurchasedDate,isnull(e.BuyTimes,0) as BuyTimes,case when DATEDIFF(mi,a.InteractionTime,GETDATE())<2880 then 1 else 0 end as Interaction"
										+ " from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID and c.EmployeeID='"+employeeid+"' "
										+ " inner join W_VipLabel as d (nolock) on a.VIPID=d.VIPID "
										+ " inner JOIN (select distinct VIPID from W_VipLabel where LabelID = '"+rfmid+"' ) lb on lb.VIPID=a.VIPID "
										+ " left join (select VIPID,ROUND(SUM(AmountSum),2) as PurchasedAmount,COUNT(Date) as BuyTimes,MAX(Date) as  LastPurchasedDate from WD_Orders (nolock) where Status in (4,5,7,8) group by VIPID) as e on a.VIPID=e.VIPID order by BeginDate DESC,VIP ASC ";
							}else if("vipbirth".equals(category)){
							sql="select a.VIPID,a.VIP,a.PhotoUrl,a.VIPTypeID,b.VIPType,a.Attention,CONVERT(varchar(10),a.BeginDate,121) as BeginDate,isnull(d.PurchasedAmount,0.00) as PurchasedAmount,CONVERT(varchar(10),d.LastPurchasedDate,121) as LastPurchasedDate,isnull(d.BuyTimes,0) as BuyTimes,CONVERT(varchar(10),a.BirthDay,121) as BirthDay"
									+" from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID and c.EmployeeID='"+employeeid+"'"
									+" left join (select VIPID,ROUND(SUM(AmountSum),2) as PurchasedAmount,COUNT(Date) as BuyTimes,MAX(Date) as LastPurchasedDate from WD_Orders (nolock) where Status in (4,5,7,8) group by VIPID) as d on a.VIPID=d.VIPID" 
									+" where a.StopFlag=0 and a.BirthDay is not null  and DATEPART(M,a.BirthDay)=DATEPART(M,GETDATE()) and DATEPART(D,a.BirthDay)=DATEPART(D,GETDATE()) ";

							if("today".equals(subcategory)){ //当日生日
								sql =sql+" and DATEPART(M,a.BirthDay)=DATEPART(M,GETDATE()) and DATEPART(D,a.BirthDay)=DATEPART(D,GETDATE()) ";
							}else if("3day".equals(subcategory)){//3天生日
								sql=sql+" and DATEPART(mm, a.BirthDay) = DATEPART(mm, GETDATE()) and DATEPART(d,a.BirthDay)=DATEPART(d,GETDATE())+3";
							}else if("7day".equals(subcategory)){//7天生日
								sql=sql+" and DATEPART(mm, a.BirthDay) = DATEPART(mm, GETDATE())  and DATEPART(d,a.BirthDay)=DATEPART(d,GETDATE())+7";
							}
						}else if("serviceaftervip".equals(category)){//最近消费VIP
							sql="select distinct a.VIPID,a.VIP,a.PhotoUrl,a.VIPTypeID,b.VIPType, a.Attention,CONVERT(varchar(10),a.BeginDate,121) as BeginDate,isnull(d.PurchasedAmount,0.00) as PurchasedAmount,"
									+"CONVERT(varchar(10),d.LastPurchasedDate,121) as LastPurchasedDate,isnull(d.BuyTimes,0) as BuyTimes,case when DATEDIFF(mi,a.InteractionTime,GETDATE())<2880 then 1 else 0 end as Interaction"
									+" from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID"
									+" left join (select VIPID,ROUND(SUM(AmountSum),2) as PurchasedAmount,COUNT(Date) as BuyTimes,MAX(Date) as LastPurchasedDate from WD_Orders (nolock) " 
									+" where Status in (4,5,7,8) and VIPID<>'' and VIPID<>'-111' group by VIPID) "
									+" as d on a.VIPID=d.VIPID where a.StopFlag=0 "	
									+"   and c.EmployeeID='"+employeeid+"' ";
							
							if(subcategory.equals("today")){
								sql += "\tand DateDiff(dd,d.LastPurchasedDate,getdate())=0";								
							}else if(subcategory.equals("3day")){
								sql+="\t and DateDiff(dd,d.LastPurchasedDate,getdate())=3 ";								
							}
							else {
								sql+="\t and DateDiff(dd,d.LastPurchasedDate,getdate())=7 ";
							}
							
						}else if("unconsumed".equals(category)){//未消费VIP
							sql="select distinct a.VIPID,a.VIP,a.PhotoUrl,a.VIPTypeID,b.VIPType, a.Attention,CONVERT(varchar(10),a.BeginDate,121) as BeginDate,isnull(d.PurchasedAmount,0.00) as PurchasedAmount,"
									+"CONVERT(varchar(10),d.LastPurchasedDate,121) as LastPurchasedDate,isnull(d.BuyTimes,0) as BuyTimes,case when DATEDIFF(mi,a.InteractionTime,GETDATE())<2880 then 1 else 0 end as Interaction"
									+" from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID"
									+" left join (select VIPID,ROUND(SUM(AmountSum),2) as PurchasedAmount,COUNT(Date) as BuyTimes,MAX(Date) as LastPurchasedDate from WD_Orders (nolock) "
									+" where Status in (4,5,7,8) and VIPID<>'' and VIPID<>'-111' group by VIPID)  as d on a.VIPID=d.VIPID where a.StopFlag=0  "	
									+" and c.EmployeeID='"+employeeid+"' ";
							if(subcategory.equals("3month")){
								sql+= " and DateDiff(dd,d.LastPurchasedDate,getdate())=90";								
							}else if(subcategory.equals("6month")){
								sql+= " and DateDiff(dd,d.LastPurchasedDate,getdate())=180 ";								
							}
							else {
								sql+= "  and DateDiff(dd,d.LastPurchasedDate,getdate())=360 ";
							}
						}else if("vipregister".equals(category)){
							sql="select a.VIPID,a.VIP,a.PhotoUrl,a.VIPTypeID,b.VIPType,a.Attention,CONVERT(varchar(10),a.BeginDate,121) as BeginDate,isnull(d.PurchasedAmount,0.00) as PurchasedAmount,CONVERT(varchar(10),d.LastPurchasedDate,121) as LastPurchasedDate,isnull(d.BuyTimes,0) as BuyTimes,CONVERT(varchar(10),a.BirthDay,121) as BirthDay"
									+" from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID and c.EmployeeID='"+employeeid+"'"
									+" left join (select VIPID,ROUND(SUM(AmountSum),2) as PurchasedAmount,COUNT(Date) as BuyTimes,MAX(Date) as LastPurchasedDate from WD_Orders (nolock) where Status in (4,5,7,8) group by VIPID) as d on a.VIPID=d.VIPID" 
									+" where a.StopFlag=0 and a.BeginDate is not null ";
							if("3hour".equals(subcategory)){//三小时前注册VIP
								sql=sql+" and DATEPART(d,GETDATE())=DATEPART(d,a.BeginDate)  "
								+"and DATEPART(mm,GETDATE())=DATEPART(mm,a.BeginDate)  "
								+"and DATEPART(yyyy,GETDATE())=DATEPART(yyyy,a.BeginDate)  "
								+"and DATEPART(hh,GETDATE())-DATEPART(hh,a.BeginDate)=3";

							}else if("3day".equals(subcategory)){//三天前注册VIP
								sql=sql+" and DATEPART(yyyy,GETDATE())=DATEPART(yyyy,a.BeginDate)  "
								+"and DATEPART(mm,GETDATE())=DATEPART(mm,a.BeginDate)   "
								+"and DATEPART(d,GETDATE())-DATEPART(d,a.BeginDate)=3 ";

							}else if("15day".equals(subcategory)){//15天前注册VIP
								sql=sql+" and DATEPART(yyyy,GETDATE())=DATEPART(yyyy,a.BeginDate)  "
									+"and DATEPART(mm,GETDATE())=DATEPART(mm,a.BeginDate)   "
									+"and DATEPART(d,GETDATE())-DATEPART(d,a.BeginDate)=15 ";
							}
						}else{//微信分类
							sql="select DISTINCT  a.VIPID,a.Code,a.Vip,a.MobilePhone,a.Sex,a.DepartmentId,a.BeginDate,a.EndDate,a.BirthDay,a.ModifyDate,a.UseFlag,a.StopFlag,a.SalesPoint,a.UsablePoint,a.UsableDepositAmount"
									+",a.OftenEvection,a.Province,a.City,a.EnrollmentDate,a.LineNickName,a.RecommenderCode,a.wxId,a.VipPassword,a.IsDistribute,a.FreezeAmount"
									+",a.FreezeAmount,a.FreezePoint,a.PhotoUrl,a.DefaultLoginFlag,a.RegistType,a.BelongGuide,a.AllowedArrearFlag,a.AllowDepositRate"
									+",a.LastChatDate,a.Attention,a.InteractionTime,Convert(varchar(19),a.InteractionTime,121) as Interaction"
									+" from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID and c.EmployeeID='" +employeeid+"'"
									+" inner join W_VipLabel as d (nolock) on a.VIPID=d.VIPID and d.LabelID in (select LabelID from W_GroupLabelDtl where GroupLabelID ='"+subcategory+"')"
									+" where a.StopFlag=0 ";
							if(keyword !=null && !"".equals(keyword)){
								sql =sql+" and (a.VIP like '%"+keyword+"%' or a.LineNickname like '%"+keyword+"%' or a.MobilePhone like '%"+keyword+"%') ";
							}
						}
					// Same raw-SQL audience load as the other branches.
					List<LinkedHashMap<String,Object>> vips=iwGuideService.sendvips(sql);
					allsum=vips.size();

					// 获取uuid
					String uuid = UUID.randomUUID().toString();
						
					//获取H5 URL
					WConfig wConfig = iwConfigService.selectByPrimaryKey((short) 66);	
					for (int i = 0; i < vips.size(); i++) {
						String VIPID=vips.get(i).get("VIPID").toString();//客户ID
						String VIPNick=vips.get(i).get("VIP")==null?(vips.get(i).get("LineNickname")==null?"":vips.get(i).get("LineNickname").toString()):vips.get(i).get("VIP").toString();//客户名称
						//客户最近互动时间
						String interactionTime = vips.get(i).get("Interaction")==null?"0":vips.get(i).get("Interaction").toString();
						
						// 发送时间
						Date date = new Date();
						String SendTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
						
						// 封装对象
						WChat wChat = new WChat();
						wChat.setUid(uuid);     // uuid
						wChat.setVipid(VIPID);  // 客户id
						wChat.setVipnick(VIPNick); // 客户名
						wChat.setGuideid(GuideID); // 导购id
						wChat.setGuidenick(GuideNick); // 导购名
						wChat.setSendcontent(SendContent); // 聊天信息
						wChat.setSender((byte) 2); // 2：导购向客户
						wChat.setSendtime(date); // 发送时间
						wChat.setReaded(false);    // 客户是否已读
						// ctype 3 marks the stored row as an image message in this branch.
						wChat.setCtype((byte) 3);  // 消息类型
						wChat.setImgurl(ImgUrl);   // 图片地址
						wChat.setLinkurl(LinkUrl); // 链接地址

						int a = 0;
						
						//通知信息
						String title;
						title="导购"+GuideNick+"给你发了一条消息";       
						// Config 66 is read before the per-VIP try here as well.
						String curl= wConfig.getItemvalue();
						String chaturl = curl+"/chat/toChat.html?vipid="+VIPID+"&salesid="+GuideID+"&type=vip";   //聊天页
						
						try{
						MultipleDataSource.setDataSourceKey("dataSource2");
						a = wChatMapper.insertSelective(wChat);
						MultipleDataSource.setDataSourceKey("dataSource");
						if(a > 0){
							succsum++;
							//发送图文按配置消息：当近2天有互动则发客服消息，否则发模板消息
							/**
							 *  1,如果最近互动时间为0则发送模板消息
							 *  2,如果最近互动时间不为0，则计算是否在2天内，在则发送客服接口，不在则发送模板消息
							 */
							if(!"0".equals(interactionTime)){
								
								//日期判断
								SimpleDateFormat sdf =   new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
					        	Date time1 = sdf.parse(interactionTime);
					        	Date time2 = new Date();
					        	// Same 172,800,000 ms window.
					        	if((time2.getTime()-time1.getTime())<24*60*60*1000*2){
					        		//配置80开启时才发送客服消息
					        		WConfig wConfig2 = iwConfigService.selectByPrimaryKey((short) 80);
					        		String configtype=String.valueOf(wConfig2.getConfigtype()==null?"0":wConfig2.getConfigtype());
					        		if(!"0".equals(configtype)){
						        		if(vips.get(i).get("wxId") != null  && !"".equals(vips.get(i).get("wxId").toString()))//判断客户微信id是否存在，存在就发送
						        		{	
					    				     JSONObject jObject = new JSONObject();
									     	 jObject.put("touser", vips.get(i).get("wxId").toString());
									         jObject.put("msgtype", "news");
									         // 设置news
									         JSONObject jObject2 = new JSONObject();
									         jObject2.put("title", title);
									         // The news card says "一条图片消息" rather than repeating
									         // the image URL.
									         jObject2.put("description", "一条图片消息");
									         jObject2.put("url", chaturl);
									         jObject2.put("picurl","");
									         JSONArray jsonArray = new JSONArray();
									         jsonArray.add(jObject2);
									         JSONObject jObject3 = new JSONObject();
									         jObject3.put("articles", jsonArray);
									         jObject.put("news", jObject3);
									         wechatService.customsend_map(jObject.toString());
									     } 
					        		}
					        	}else{
					        		if(wConfig!=null&&wConfig.getConfigid()!=null&&vips.get(i).get("wxId")!=null&&!"".equals(vips.get(i).get("wxId").toString())){
										String url = wConfig.getItemvalue();
										url = url+"/chat/toChat.html?vipid="+VIPID+"&salesid="+GuideID+"&type=vip";
										wechatService.VisitorTemplate(url,vips.get(i).get("wxId").toString(),VIPNick,GuideNick,SendTime);
									}
					        	}
							}else{
								//发送模板消息H5页面
								if(wConfig!=null&&wConfig.getConfigid()!=null&&vips.get(i).get("wxId")!=null&&!"".equals(vips.get(i).get("wxId").toString())){
									String url = wConfig.getItemvalue();
									url = url+"/chat/toChat.html?vipid="+VIPID+"&salesid="+GuideID+"&type=vip";
									wechatService.VisitorTemplate(url,vips.get(i).get("wxId").toString(),VIPNick,GuideNick,SendTime);
								}
							}
						} 
						}catch (Exception e) {
							// Counts the failure and resets the key.
							errsum++;
							MultipleDataSource.setDataSourceKey("dataSource");
						}
					}
				}
			}else if(mapid.equals("-3"))//商品
			{
			    // Goods send: context is the text, and the job's imgurl and linkurl become the
			    // chat row's image and link.
			    String SendContent = context;
			    String ImgUrl =imgurl;
			    String LinkUrl = linkurl;
				Employee employee=iEmployeeService.selectByPrimaryKey(employeeid);
				if(employee != null){
					String GuideID=employee.getEmployeeid();//导购ID
					String GuideNick=employee.getName();//导购姓名
						
					//通过分类ID得到会话
					String sql="";

					if("all".equals(category)){//通讯录
						// Same category queries as the text branch.
						sql="select a.*,Convert(varchar(19),a.InteractionTime,121) as Interaction from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID and c.EmployeeID='"+GuideID+"' where a.StopFlag=0 ";
						if(keyword !=null && !"".equals(keyword)){
							sql =sql+" and (a.VIP like '%"+keyword+"%' or a.LineNickname like '%"+keyword+"%' or a.MobilePhone like '%"+keyword+"%') ";
						}
					}else if("birth".equals(category)){ //VIP生日
						sql="select a.*,Convert(varchar(19),a.InteractionTime,121) as Interaction from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID and c.EmployeeID='"+employeeid+"' where a.StopFlag=0 and a.BirthDay is not null ";
						if("thismonth".equals(subcategory)){ //本月生日
							sql =sql+" and DATEPART(M,a.BirthDay)=DATEPART(M,GETDATE()) ";
						}else if("nextmonth".equals(subcategory)){//下月生日
							sql =sql+" and DATEPART(M,a.BirthDay)=DATEPART(M,GETDATE())+1 ";
						}else{//今天生日
							sql =sql+" and DATEPART(M,a.BirthDay)=DATEPART(M,GETDATE()) and DATEPART(D,a.BirthDay)=DATEPART(D,GETDATE()) ";
						}
					}else if("classify".equals(category)){//VIP分类
						sql="select distinct a.wxId,a.VIPID,a.VIP,a.PhotoUrl,a.VIPTypeID,b.VIPType,a.Attention,CONVERT(varchar(10),a.BeginDate,121) as BeginDate,Convert(varchar(19),a.InteractionTime,121) as Interaction "
									+",isnull(e.PurchasedAmount,0.00) as PurchasedAmount,CONVERT(varchar(10),e.LastPurchasedDate,121) as LastPurchasedDate,isnull(e.BuyTimes,0) as BuyTimes"
									+" from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_VipLabel as d (nolock) on a.VIPID=d.VIPID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID and c.EmployeeID='"+employeeid+"'"
									+"left join (select VIPID,ROUND(SUM(AmountSum),2) as PurchasedAmount,COUNT(Date) as BuyTimes,MAX(Date) as LastPurchasedDate"
									+" from WD_Orders (nolock) where Status in (4,5,7,8) group by VIPID) as e on a.VIPID=e.VIPID where a.VIPTypeID='"+typeid+"'";
						}else if("bydepartmen".equals(category)){//ERP分类
							sql="select distinct a.wxId,a.VIPID,a.VIP,a.PhotoUrl,a.VIPTypeID,b.VIPType,a.Attention,CONVERT(varchar(10),a.BeginDate,121) as BeginDate,Convert(varchar(19),a.InteractionTime,121) as Interaction "
									+",isnull(d.PurchasedAmount,0.00) as PurchasedAmount,CONVERT(varchar(10),d.LastPurchasedDate,121) as LastPurchasedDate,isnull(d.BuyTimes,0) as BuyTimes from VIP as a (nolock)"
									+" inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join Employee as c (nolock) on a.DepartmentID=c.DepartmentID and c.EmployeeID='"+employeeid+"'"
									+" left join (select VIPID,ROUND(SUM(AmountSum),2) as PurchasedAmount,COUNT(Date) as BuyTimes,MAX(Date) as LastPurchasedDate from WD_Orders (nolock) where Status in (4,5,7,8) group by VIPID) as d on a.VIPID=d.VIPID where a.StopFlag=0 ";
							
						}else if("rfm".equals(category)){//RFM分类
								sql="select distinct a.VIPID,a.VIP,a.PhotoUrl,a.VIPTypeID,b.VIPType,a.Attention,CONVERT(varchar(10),a.BeginDate,121) as BeginDate,isnull(e.PurchasedAmount,0.00) as PurchasedAmount,"
										+ "CONVERT(varchar(10),e.LastPurchasedDate,121) as LastPurchasedDate,isnull(e.BuyTimes,0) as BuyTimes,case when DATEDIFF(mi,a.InteractionTime,GETDATE())<2880 then 1 else 0 end as Interaction"
										+ " from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID and c.EmployeeID='"+employeeid+"' "
										+ " inner join W_VipLabel as d (nolock) on a.VIPID=d.VIPID "
										+ " inner JOIN (select distinct VIPID from W_VipLabel where LabelID = '"+rfmid+"' ) lb on lb.VIPID=a.VIPID "
										+ " left join (select VIPID,ROUND(SUM(AmountSum),2) as PurchasedAmount,COUNT(Date) as BuyTimes,MAX(Date) as  LastPurchasedDate from WD_Orders (nolock) where Status in (4,5,7,8) group by VIPID) as e on a.VIPID=e.VIPID order by BeginDate DESC,VIP ASC ";
							}else if("vipbirth".equals(category)){
							sql="select a.VIPID,a.VIP,a.PhotoUrl,a.VIPTypeID,b.VIPType,a.Attention,CONVERT(varchar(10),a.BeginDate,121) as BeginDate,isnull(d.PurchasedAmount,0.00) as PurchasedAmount,CONVERT(varchar(10),d.LastPurchasedDate,121) as LastPurchasedDate,isnull(d.BuyTimes,0) as BuyTimes,CONVERT(varchar(10),a.BirthDay,121) as BirthDay"
									+" from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID and c.EmployeeID='"+employeeid+"'"
									+" left join (select VIPID,ROUND(SUM(AmountSum),2) as PurchasedAmount,COUNT(Date) as BuyTimes,MAX(Date) as LastPurchasedDate from WD_Orders (nolock) where Status in (4,5,7,8) group by VIPID) as d on a.VIPID=d.VIPID" 
									+" where a.StopFlag=0 and a.BirthDay is not null  and DATEPART(M,a.BirthDay)=DATEPART(M,GETDATE()) and DATEPART(D,a.BirthDay)=DATEPART(D,GETDATE()) ";

							if("today".equals(subcategory)){ //当日生日
								sql =sql+" and DATEPART(M,a.BirthDay)=DATEPART(M,GETDATE()) and DATEPART(D,a.BirthDay)=DATEPART(D,GETDATE()) ";
							}else if("3day".equals(subcategory)){//3天生日
								sql=sql+" and DATEPART(mm, a.BirthDay) = DATEPART(mm, GETDATE()) and DATEPART(d,a.BirthDay)=DATEPART(d,GETDATE())+3";
							}else if("7day".equals(subcategory)){//7天生日
								sql=sql+" and DATEPART(mm, a.BirthDay) = DATEPART(mm, GETDATE())  and DATEPART(d,a.BirthDay)=DATEPART(d,GETDATE())+7";
							}
						}else if("serviceaftervip".equals(category)){//最近消费VIP
							sql="select distinct a.VIPID,a.VIP,a.PhotoUrl,a.VIPTypeID,b.VIPType, a.Attention,CONVERT(varchar(10),a.BeginDate,121) as BeginDate,isnull(d.PurchasedAmount,0.00) as PurchasedAmount,"
									+"CONVERT(varchar(10),d.LastPurchasedDate,121) as LastPurchasedDate,isnull(d.BuyTimes,0) as BuyTimes,case when DATEDIFF(mi,a.InteractionTime,GETDATE())<2880 then 1 else 0 end as Interaction"
									+" from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID"
									+" left join (select VIPID,ROUND(SUM(AmountSum),2) as PurchasedAmount,COUNT(Date) as BuyTimes,MAX(Date) as LastPurchasedDate from WD_Orders (nolock) "
									+" where Status in (4,5,7,8) and VIPID<>'' and VIPID<>'-111' group by VIPID) "
									+" as d on a.VIPID=d.VIPID where a.StopFlag=0 "	
									+"   and c.EmployeeID='"+employeeid+"' ";
							if(subcategory.equals("today")){
								sql += "\tand DateDiff(dd,d.LastPurchasedDate,getdate())=0";								
							}else if(subcategory.equals("3day")){
								sql+="\t and DateDiff(dd,d.LastPurchasedDate,getdate())=3 ";								
							}
							else {
								sql+="\t and DateDiff(dd,d.LastPurchasedDate,getdate())=7 ";
							}
							
						}else if("unconsumed".equals(category)){//未消费VIP
							sql="select distinct a.VIPID,a.VIP,a.PhotoUrl,a.VIPTypeID,b.VIPType, a.Attention,CONVERT(varchar(10),a.BeginDate,121) as BeginDate,isnull(d.PurchasedAmount,0.00) as PurchasedAmount,"
									+"CONVERT(varchar(10),d.LastPurchasedDate,121) as LastPurchasedDate,isnull(d.BuyTimes,0) as BuyTimes,case when DATEDIFF(mi,a.InteractionTime,GETDATE())<2880 then 1 else 0 end as Interaction"
									+" from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID"
									+" left join (select VIPID,ROUND(SUM(AmountSum),2) as PurchasedAmount,COUNT(Date) as BuyTimes,MAX(Date) as LastPurchasedDate from WD_Orders (nolock) "
									+" where Status in (4,5,7,8) and VIPID<>'' and VIPID<>'-111' group by VIPID)  as d on a.VIPID=d.VIPID where a.StopFlag=0  "	
									+" and c.EmployeeID='"+employeeid+"' ";
							if(subcategory.equals("3month")){
								sql+= " and DateDiff(dd,d.LastPurchasedDate,getdate())=90";								
							}else if(subcategory.equals("6month")){
								sql+= " and DateDiff(dd,d.LastPurchasedDate,getdate())=180 ";								
							}
							else {
								sql+= "  and DateDiff(dd,d.LastPurchasedDate,getdate())=360 ";
							}
						}else if("vipregister".equals(category)){
							sql="select a.VIPID,a.VIP,a.PhotoUrl,a.VIPTypeID,b.VIPType,a.Attention,CONVERT(varchar(10),a.BeginDate,121) as BeginDate,isnull(d.PurchasedAmount,0.00) as PurchasedAmount,CONVERT(varchar(10),d.LastPurchasedDate,121) as LastPurchasedDate,isnull(d.BuyTimes,0) as BuyTimes,CONVERT(varchar(10),a.BirthDay,121) as BirthDay"
									+" from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID and c.EmployeeID='"+employeeid+"'"
									+" left join (select VIPID,ROUND(SUM(AmountSum),2) as PurchasedAmount,COUNT(Date) as BuyTimes,MAX(Date) as LastPurchasedDate from WD_Orders (nolock) where Status in (4,5,7,8) group by VIPID) as d on a.VIPID=d.VIPID" 
									+" where a.StopFlag=0 and a.BeginDate is not null ";
							if("3hour".equals(subcategory)){//三小时前注册VIP
								sql=sql+" and DATEPART(d,GETDATE())=DATEPART(d,a.BeginDate)  "
								+"and DATEPART(mm,GETDATE())=DATEPART(mm,a.BeginDate)  "
								+"and DATEPART(yyyy,GETDATE())=DATEPART(yyyy,a.BeginDate)  "
								+"and DATEPART(hh,GETDATE())-DATEPART(hh,a.BeginDate)=3";

							}else if("3day".equals(subcategory)){//三天前注册VIP
								sql=sql+" and DATEPART(yyyy,GETDATE())=DATEPART(yyyy,a.BeginDate)  "
								+"and DATEPART(mm,GETDATE())=DATEPART(mm,a.BeginDate)   "
								+"and DATEPART(d,GETDATE())-DATEPART(d,a.BeginDate)=3 ";

							}else if("15day".equals(subcategory)){//15天前注册VIP
								sql=sql+" and DATEPART(yyyy,GETDATE())=DATEPART(yyyy,a.BeginDate)  "
									+"and DATEPART(mm,GETDATE())=DATEPART(mm,a.BeginDate)   "
									+"and DATEPART(d,GETDATE())-DATEPART(d,a.BeginDate)=15 ";
							}
						}else{//微信分类
							sql="select DISTINCT  a.VIPID,a.Code,a.Vip,a.MobilePhone,a.Sex,a.DepartmentId,a.BeginDate,a.EndDate,a.BirthDay,a.ModifyDate,a.UseFlag,a.StopFlag,a.SalesPoint,a.UsablePoint,a.UsableDepositAmount"
									+",a.OftenEvection,a.Province,a.City,a.EnrollmentDate,a.LineNickName,a.RecommenderCode,a.wxId,a.VipPassword,a.IsDistribute,a.FreezeAmount"
									+",a.FreezeAmount,a.FreezePoint,a.PhotoUrl,a.DefaultLoginFlag,a.RegistType,a.BelongGuide,a.AllowedArrearFlag,a.AllowDepositRate"
									+",a.LastChatDate,a.Attention,a.InteractionTime,Convert(varchar(19),a.InteractionTime,121) as Interaction"
									+" from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID and c.EmployeeID='" +employeeid+"'"
									+" inner join W_VipLabel as d (nolock) on a.VIPID=d.VIPID and d.LabelID in (select LabelID from W_GroupLabelDtl where GroupLabelID ='"+subcategory+"')"
									+" where a.StopFlag=0 ";
							if(keyword !=null && !"".equals(keyword)){
								sql =sql+" and (a.VIP like '%"+keyword+"%' or a.LineNickname like '%"+keyword+"%' or a.MobilePhone like '%"+keyword+"%') ";
							}
						}
					// Same raw-SQL audience load.
					List<LinkedHashMap<String,Object>> vips=iwGuideService.sendvips(sql);
					allsum=vips.size();

					// 获取uuid
					String uuid = UUID.randomUUID().toString();
						
					//获取H5 URL
					WConfig wConfig = iwConfigService.selectByPrimaryKey((short) 66);	
					for (int i = 0; i < vips.size(); i++) {
						String VIPID=vips.get(i).get("VIPID").toString();//客户ID
						String VIPNick=vips.get(i).get("VIP")==null?(vips.get(i).get("LineNickname")==null?"":vips.get(i).get("LineNickname").toString()):vips.get(i).get("VIP").toString();//客户名称
						//客户最近互动时间
						String interactionTime = vips.get(i).get("Interaction")==null?"0":vips.get(i).get("Interaction").toString();
						
						// 发送时间
						Date date = new Date();
						String SendTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
						
						// 封装对象
						WChat wChat = new WChat();
						wChat.setUid(uuid);     // uuid
						wChat.setVipid(VIPID);  // 客户id
						wChat.setVipnick(VIPNick); // 客户名
						wChat.setGuideid(GuideID); // 导购id
						wChat.setGuidenick(GuideNick); // 导购名
						wChat.setSendcontent(SendContent); // 聊天信息
						wChat.setSender((byte) 2); // 2：导购向客户
						wChat.setSendtime(date); // 发送时间
						wChat.setReaded(false);    // 客户是否已读
						// ctype 1 marks the stored row as a goods message in this branch.
						wChat.setCtype((byte) 1);  // 消息类型
						wChat.setImgurl(ImgUrl);   // 图片地址
						wChat.setLinkurl(LinkUrl); // 链接地址

						int a = 0;
						
						//通知信息
						String title;
						// The title announces a product ("一个商品") instead of a message.
						title="导购"+GuideNick+"给你发了一个商品";        
						// Config 66 is read before the per-VIP try here as well.
						String curl= wConfig.getItemvalue();
						String chaturl = curl+"/chat/toChat.html?vipid="+VIPID+"&salesid="+GuideID+"&type=vip";   //聊天页
						
						try{
						MultipleDataSource.setDataSourceKey("dataSource2");
						a = wChatMapper.insertSelective(wChat);
						MultipleDataSource.setDataSourceKey("dataSource");
						if(a > 0){
							succsum++;
							//发送图文按配置消息：当近2天有互动则发客服消息，否则发模板消息
							/**
							 *  1,如果最近互动时间为0则发送模板消息
							 *  2,如果最近互动时间不为0，则计算是否在2天内，在则发送客服接口，不在则发送模板消息
							 */
							if(!"0".equals(interactionTime)){
								
								//日期判断
								SimpleDateFormat sdf =   new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
					        	Date time1 = sdf.parse(interactionTime);
					        	Date time2 = new Date();
					        	// Same 172,800,000 ms window.
					        	if((time2.getTime()-time1.getTime())<24*60*60*1000*2){
					        		//配置80开启时才发送客服消息
					        		WConfig wConfig2 = iwConfigService.selectByPrimaryKey((short) 80);
					        		String configtype=String.valueOf(wConfig2.getConfigtype()==null?"0":wConfig2.getConfigtype());
					        		if(!"0".equals(configtype)){
						        		if(vips.get(i).get("wxId") != null  && !"".equals(vips.get(i).get("wxId").toString()))//判断客户微信id是否存在，存在就发送
						        		{	
					    				     JSONObject jObject = new JSONObject();
									     	 jObject.put("touser", vips.get(i).get("wxId").toString());
									         jObject.put("msgtype", "news");
									         // 设置news
									         JSONObject jObject2 = new JSONObject();
									         jObject2.put("title", title);
									         // The card describes the goods with the send text;
									         // the product image is not used as picurl.
									         jObject2.put("description", SendContent);
									         jObject2.put("url", chaturl);
									         jObject2.put("picurl","");
									         JSONArray jsonArray = new JSONArray();
									         jsonArray.add(jObject2);
									         JSONObject jObject3 = new JSONObject();
									         jObject3.put("articles", jsonArray);
									         jObject.put("news", jObject3);
									         wechatService.customsend_map(jObject.toString());
									     } 
					        		}
					        	}else{
					        		if(wConfig!=null&&wConfig.getConfigid()!=null&&vips.get(i).get("wxId")!=null&&!"".equals(vips.get(i).get("wxId").toString())){
										String url = wConfig.getItemvalue();
										url = url+"/chat/toChat.html?vipid="+VIPID+"&salesid="+GuideID+"&type=vip";
										wechatService.VisitorTemplate(url,vips.get(i).get("wxId").toString(),VIPNick,GuideNick,SendTime);
									}
					        	}
							}else{
								//发送模板消息H5页面
								if(wConfig!=null&&wConfig.getConfigid()!=null&&vips.get(i).get("wxId")!=null&&!"".equals(vips.get(i).get("wxId").toString())){
									String url = wConfig.getItemvalue();
									url = url+"/chat/toChat.html?vipid="+VIPID+"&salesid="+GuideID+"&type=vip";
									wechatService.VisitorTemplate(url,vips.get(i).get("wxId").toString(),VIPNick,GuideNick,SendTime);
								}
							}
						} 
						}catch (Exception e) {
							// Counts the failure and resets the key.
							errsum++;
							MultipleDataSource.setDataSourceKey("dataSource");
						}
					}
				}
			}
		  }catch(Exception ee){
			  // Reached on failures outside the per-VIP try, such as a bad mapid or a failed
			  // audience query; the job stops and the default key is restored.
			  MultipleDataSource.setDataSourceKey("dataSource");
			  ee.printStackTrace();
		  }
	}
}





	//会员详情
	@RequestMapping("/vipdetail")
	public ModelAndView vipdetail(HttpServletRequest request,HttpServletResponse response) {
		response.setHeader("Pragma","no-cache");
		response.setHeader("Cache-Control","no-store");
		response.setHeader("Expires","0");
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The session employee is required; its id goes into the model at the end.
		Employee employee=(Employee) request.getSession().getAttribute("employee");
		String vipid=request.getParameter("vipid");
		// The VIP is assumed to exist; its vipno and mobile phone feed the remote calls below.
		Vip vip=iVipSevice.selectByPrimaryKey(vipid);
		String type=request.getParameter("type");
		String isguidemanager=request.getParameter("isguidemanager");

		//更新会员信息
		WInterfaceoutExample wInterfaceoutExample=new WInterfaceoutExample();
		wInterfaceoutExample.createCriteria().andActiveEqualTo((byte)1);//1是启用
		List<WInterfaceout> interfaceouts=wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
		// When several active interfaces exist, the loop keeps the last one whose subsystem is
		// "VIP", "REGENT" or "Zhx"; active rows [Zhx, VIP] leave VIP. If none matches,
		// wInterfaceout stays a fresh empty object, and all the subsystem branches below are
		// skipped.
		if (interfaceouts.size()>0) {
			WInterfaceout wInterfaceout=new WInterfaceout();
			for (int i=0;i<interfaceouts.size();i++){
				//百胜
				if ("VIP".equals(interfaceouts.get(i).getSubsystem())) {
					wInterfaceout=interfaceouts.get(i);
				}
				//丽晶
				if ("REGENT".equals(interfaceouts.get(i).getSubsystem())) {
					wInterfaceout=interfaceouts.get(i);
				}
				//中汇讯
				if ("Zhx".equals(interfaceouts.get(i).getSubsystem())) {
					wInterfaceout=interfaceouts.get(i);
				}

			}
			if (wInterfaceout!=null&&"VIP".equals(wInterfaceout.getSubsystem())){
				// The "VIP" subsystem is asked by VIP number and mobile; status "1" means data
				// holds at least one record.
				JSONObject jsonObject=baisonApiService.getvipbytel(vip.getVipno(),vip.getMobilephone(),wInterfaceout);
				if (jsonObject!=null){
					String status=jsonObject.getString("status");
					if ("1".equals(status)){
						JSONArray jsonArray=jsonObject.getJSONArray("data");
						// Only the first returned record is used; get(0) on an empty array throws
						// out of the handler.
						JSONObject jb = (JSONObject) jsonArray.get(0);
						String left_money=jb.getString("money");//余额
						String vip_integral=jb.getString("customer_integral");//积分
						// The card password from the response is copied into vippassword.
						String baisonpwd=jb.getString("password");//实体卡密码

						vip.setVippassword(baisonpwd);
						// A blank balance becomes zero; a non-numeric one makes new BigDecimal
						// throw out of the handler.
						if (left_money!=null&&!"".equals(left_money)) {
							vip.setUsabledepositamount(new BigDecimal(left_money));
						} else {
							vip.setUsabledepositamount(BigDecimal.ZERO);
						}
						// Points also treat the text "null" as missing, so an integral of "null"
						// stores zero.
						if (vip_integral!=null&&!"".equals(vip_integral)&&!"null".equals(vip_integral)) {
							vip.setUsablepoint(new BigDecimal(vip_integral));
						} else {
							vip.setUsablepoint(BigDecimal.ZERO);
						}
						// The selective update writes the refreshed balance, points and password
						// back to the local VIP row.
						vipService.updateByPrimaryKeySelective(vip);
					}
				}
			}
			// REGENT with urlsup, keysup and password all non-empty uses the remote API; REGENT
			// without them falls to the direct point query on dataSource3 in the next branch.
			if (wInterfaceout!=null&&"REGENT".equals(wInterfaceout.getSubsystem())&&wInterfaceout.getUrlsup()!=null&&!"".equals(wInterfaceout.getUrlsup())&&wInterfaceout.getKeysup()!=null&&!"".equals(wInterfaceout.getKeysup())&&wInterfaceout.getPassword()!=null&&!"".equals(wInterfaceout.getPassword())){
				//余额
				JSONObject jsonObject=iMyRegentApiService.getVIPAddValue(wInterfaceout.getUrlsup(),wInterfaceout.getKeysup(),wInterfaceout.getPassword(),vip.getVipno());
				if (jsonObject!=null){
					String flag = jsonObject.getString("flag");
					// flag "1" means message holds the value, e.g. "120.50" becomes a usable
					// deposit of 120.50; an empty message stores zero.
					if ("1".equals(flag)){
						String message=jsonObject.getString("message");
						if (message!=null&&!"".equals(message)){
							vip.setUsabledepositamount(new BigDecimal(message));
						}else{
							vip.setUsabledepositamount(BigDecimal.ZERO);
						}
					}
				}
				//积分
				JSONObject jObject=iMyRegentApiService.getIntegral(wInterfaceout.getUrlsup(),wInterfaceout.getKeysup(),wInterfaceout.getPassword(),vip.getVipno());
				if (jObject!=null){
					String flag = jObject.getString("flag");
					// Points are read the same way, with flag "1" and the value in message.
					if ("1".equals(flag)){
						String message=jObject.getString("message");
						if (message!=null&&!"".equals(message)){
							vip.setUsablepoint(new BigDecimal(message));
						}else{
							vip.setUsablepoint(BigDecimal.ZERO);
						}
					}
				}
				// The refreshed values are saved locally, then the whole VIP record is pushed to
				// the remote side through updatevipinfo.
				vipService.updateByPrimaryKeySelective(vip);
				iMyRegentApiService.updatevipinfo(wInterfaceout.getUrlsup(),wInterfaceout.getKeysup(),wInterfaceout.getPassword(),vip);

				//券
				JSONObject jObject2=	iMyRegentApiService.getVipCoupon(wInterfaceout.getUrlsup(),wInterfaceout.getKeysup(),wInterfaceout.getPassword(),vip.getVipno(),"","1","1000");
				if (jObject2!=null){
					// code "1" means dataList holds the VIP's remote coupons, requested with the
					// literal arguments "", "1" and "1000".
					String code = jObject2.getString("code");
					if ("1".equals(code)){
						JSONArray dataList=jObject2.getJSONArray("dataList");
						if (dataList!=null&&dataList.size()>0){
							//查找未验证的券
							WVipticketExample wVipticketExample=new WVipticketExample();
							// Only local tickets of this VIP with status 0 are candidates for
							// being marked used.
							wVipticketExample.createCriteria().andVipidEqualTo(vip.getVipid()).andStatusEqualTo((byte)0);
							List<WVipticket> wVipticketslist=iwVipTicketService.selectByExample(wVipticketExample);
							if (wVipticketslist!=null&&wVipticketslist.size()>0){
								for (int i=0;i<dataList.size();i++){
									JSONObject jsonObject2=dataList.getJSONObject(i);
									String tokenCoilID=jsonObject2.getString("tokenCoilID");//唯一标示
									String depose= jsonObject2.getString("depose");
									String checkID=jsonObject2.getString("checkID");//被哪个单使用了
									// A remote coupon counts as used when depose is "1" or checkID
									// is non-empty and not "null". A remote record {tokenCoilID
									// "880001", depose "0", checkID "S123"} marks local ticket
									// 880001 with status 1.
									if ("1".equals(depose)||(checkID!=null&&!"".equals(checkID)&&!"null".equals(checkID))){
										for (int j=0;j<wVipticketslist.size();j++){
											// Matches the remote id against the ticket number as a
											// string; each matching local ticket is updated on its
											// own.
											if (tokenCoilID.equals(String.valueOf(wVipticketslist.get(j).getTicketno()))){
												WVipticket wVipticket=wVipticketslist.get(j);
												wVipticket.setStatus((byte) 1);
												iwVipTicketService.updateByPrimaryKeySelective(wVipticket);
											}
										}
									}
								}
							}
						}
					}
				}
			}
			else if (wInterfaceout!=null&&"REGENT".equals(wInterfaceout.getSubsystem())) {
				List<LinkedHashMap<String,Object>> CustomerVIPlist = null;
				try {
					// getRegentVip refreshes the VIP first; the point lookup runs on dataSource3
					// and the key is reset afterwards, and again in the catch.
					vip =  iVipSevice.getRegentVip(vip);
					MultipleDataSource.setDataSourceKey("dataSource3");
					CustomerVIPlist = iRegentApiService.getCustomerVIPPoint_by_code(vip.getVipno());
					MultipleDataSource.setDataSourceKey("dataSource");
				}catch (Exception e){
					e.printStackTrace();
					MultipleDataSource.setDataSourceKey("dataSource");
				}
				if (CustomerVIPlist!=null&&CustomerVIPlist.size()>0){
					// Takes Point from the first row only; it is set on the in-memory VIP used for
					// this page.
					vip.setUsablepoint(new BigDecimal(String.valueOf(CustomerVIPlist.get(0).get("Point"))));

				}
			}
			else if (wInterfaceout!=null&&"Zhx".equals(wInterfaceout.getSubsystem())) {
				//中汇讯 根据不同版本读取不同数据
				if ("F100".equals(wInterfaceout.getVersion())){
					//中汇讯f100
					iZhxF100ApiService.updateVip(wInterfaceout,vip);
					// For version "F100", the F100 service refreshes the VIP and the coupon
					// states; any other version uses the general Zhx service.
					iZhxF100ApiService.updateCouponState(wInterfaceout, vip);
				}else {
					//中汇讯
					iZhxApiService.updateVip(wInterfaceout,vip);
					iZhxApiService.updateCouponState(wInterfaceout, vip);
				}
			}
		}


		// Detail, preference and label lists are read after the sync, so they reflect any values
		// written above.
		List<LinkedHashMap<String, Object>> vipinfo=iVipSevice.vipinfo(vipid);
		List<LinkedHashMap<String, Object>> vippreference=iVipSevice.vippreference(vipid);
		List<LinkedHashMap<String, Object>> labels=iwVipLabelService.vipLabels(vipid);
		List<String> list=new ArrayList<String>();
		// Collects the ids of the VIP's labels so noSelectLabel can return the labels not yet
		// attached.
		for (LinkedHashMap<String, Object> map2 : labels) {
			list.add(map2.get("LabelID").toString());
		}
		List<LinkedHashMap<String, Object>> noselect=iwLabelService.noSelectLabel(list);
		WConfig wConfig = iwConfigService.selectByPrimaryKey((short)66);
		if (wConfig!=null&&wConfig.getItemvalue()!=null&&!"".equals(wConfig.getItemvalue())) {
			map.put("chaturl", wConfig.getItemvalue());
		}

		//销售统计
		LinkedHashMap<String, Object> buysum=posSalesService.vipBuySum(vipid);

		//退货统计
		LinkedHashMap<String, Object> returnsum=iWdordersService.vipReturnSum(vipid);

		// Each total falls back to 0 when the whole map is null or the key is missing, e.g. a VIP
		// with no returns shows returntimes 0.
		map.put("returntimes",returnsum==null?0:returnsum.get("Times")==null?0:returnsum.get("Times"));
		map.put("returnprice",returnsum==null?0:returnsum.get("Returnprice")==null?0:returnsum.get("Returnprice"));

		map.put("buytimes",buysum==null?0:buysum.get("Times")==null?0:buysum.get("Times"));
		// Amounts fall back to 0.00 instead of 0; note the mixed key spellings purchasedamount and
		// buyPrice that the service map is expected to use.
		map.put("purchasedamount",buysum==null?0.00:buysum.get("purchasedamount")==null?0.00:buysum.get("purchasedamount"));
		map.put("buyprice",buysum==null?0.00:buysum.get("buyPrice")==null?0.00:buysum.get("buyPrice"));


		map.put("type", type);
		map.put("employeeid", employee.getEmployeeid());
		map.put("vipid", vipid);
		map.put("vipinfo", vipinfo);
		map.put("vippreference", vippreference);
		map.put("labels", labels);
		map.put("noselect", noselect);
		map.put("isguidemanager", isguidemanager);
		return new ModelAndView("guide/vipdetail", map);
	}
	//会员标签
	@RequestMapping("/viplabel")
	@ResponseBody
	public String viplabel(HttpServletRequest request,HttpServletResponse response) {
		response.setHeader("Pragma","no-cache");
		response.setHeader("Cache-Control","no-store");
		response.setHeader("Expires","0");
		HashMap<String, Object> map = new HashMap<String, Object>();
		String vipid=request.getParameter("vipid");
		// The VIP's current labels, plus the labels not yet attached, for the label editor.
		List<LinkedHashMap<String, Object>> viplabels=iwVipLabelService.vipLabels(vipid);
		List<String> list=new ArrayList<String>();
		for (LinkedHashMap<String, Object> map2 : viplabels) {
			list.add(map2.get("LabelID").toString());
		}
		List<LinkedHashMap<String, Object>> noselect=iwLabelService.noSelectLabel(list);
		// The session employee is required for employeeid.
		Employee employee=(Employee) request.getSession().getAttribute("employee");
		Vip vip=iVipSevice.selectByPrimaryKey(vipid);
		map.put("vip", vip);
		map.put("viplabels", viplabels);
		map.put("vipid", vipid);
		map.put("employeeid", employee.getEmployeeid());
		map.put("noselect", noselect);
		return JSON.toJSONString(map);
	}

	//商品推荐
	@RequestMapping("/goodsrecommend")
	@ResponseBody
	public String goodsrecommend(HttpServletRequest request,HttpServletResponse response) {
		response.setHeader("Pragma","no-cache");
		response.setHeader("Cache-Control","no-store");
		response.setHeader("Expires","0");
		HashMap<String, Object> map = new HashMap<String, Object>();
		String vipid=request.getParameter("vipid");
		// pageNo must be numeric; 20 recommended goods per page.
		int pageNo=Integer.valueOf(request.getParameter("pageNo"));
		 PagingView page=new PagingView(pageNo);
         page.setPageSize(20);
         Map<String, Object> recommends=iVipSevice.viprecommend(vipid, page);
         List<LinkedHashMap<String, Object>> recommendgoods=(List<LinkedHashMap<String, Object>>) recommends.get("list");
         map.put("recommendgoods", recommendgoods);
         map.put("page", page);
		return JSON.toJSONString(map);
	}

	//购买历史
	@RequestMapping("/purchasehistory")
	@ResponseBody
	public String purchasehistory(HttpServletRequest request,HttpServletResponse response) {
		response.setHeader("Pragma","no-cache");
		response.setHeader("Cache-Control","no-store");
		response.setHeader("Expires","0");
		HashMap<String, Object> map = new HashMap<String, Object>();
		String vipid=request.getParameter("vipid");
		// pageNo must be numeric; a page is 5 purchase dates, not 5 detail rows.
		int pageNo=Integer.valueOf(request.getParameter("pageNo"));
		 PagingView page=new PagingView(pageNo);
         page.setPageSize(5);
		List<LinkedHashMap<String, Object>> purchasedate=iVipSevice.purchasedate(vipid, page);
		String datelist="";
		String departmentlist="";
		// Builds two quoted, comma-led lists, one of dates and one of departments, in page order;
		// the leading commas are cut off below before the detail query.
		for (int i = 0; i < purchasedate.size(); i++) {
			datelist+=",'"+purchasedate.get(i).get("Date").toString()+"'";
			departmentlist+=",'"+purchasedate.get(i).get("Department").toString()+"'";
		}
		JSONObject jsonObject=new JSONObject();
		if(datelist!=null&&!"".equals(datelist)){
			datelist=datelist.substring(1, datelist.length());
			departmentlist=departmentlist.substring(1, departmentlist.length());
			// All details for the page's dates and departments are fetched in one call and grouped
			// below.
			List<LinkedHashMap<String, Object>> purchasehistory=iVipSevice.purchasehistory(vipid, datelist, departmentlist);
			// Groups the detail rows under keys "date,department". Rows (D1,S1) and (D1,S2) give
			// keys "D1,S1" and "D1,S2"; a detail row is attached only when both its Date and its
			// Department equal the key's, so rows from other pairings of the two lists are
			// dropped.
			for (int i = 0; i < purchasedate.size(); i++) {
				String date_key=purchasedate.get(i).get("Date").toString();
				String department_key=purchasedate.get(i).get("Department").toString();
				JSONArray jsonArray=new JSONArray();
				for (int j = 0; j < purchasehistory.size(); j++) {
					String date_val=purchasehistory.get(j).get("Date").toString();
					String department_val=purchasehistory.get(j).get("Department").toString();
					if (date_key.equals(date_val)&&department_key.equals(department_val)) {
						jsonArray.add(purchasehistory.get(j));
					}
				}
				jsonObject.put(date_key+","+department_key, jsonArray);
			}
			if (jsonObject!=null&&jsonObject.size()>0) {
				// purchasehistory is the grouped object serialized as a JSON string inside the
				// JSON response, so the client parses it twice.
				map.put("purchasehistory",jsonObject.toString());
			}
		}else{
			// With no purchases on this page, purchasehistory is the empty string.
			map.put("purchasehistory","");
		}
		 map.put("page", page);
		return JSON.toJSONString(map);
	}


	//会员图片
	@RequestMapping("/vipphotos")
	public ModelAndView vipphotos(HttpServletRequest request,HttpServletResponse response) {
		response.setHeader("Pragma","no-cache");
		response.setHeader("Cache-Control","no-store");
		response.setHeader("Expires","0");
		HashMap<String, Object> map = new HashMap<String, Object>();
		Employee employee=(Employee) request.getSession().getAttribute("employee");
		String vipid=request.getParameter("vipid");
		String isguidemanager=request.getParameter("isguidemanager");
		// The header row (remarks) is keyed by vipid; the photo rows are ordered by PhotoIndex.
		WVipphoto wVipphoto=iwVipPhotoService.selectByPrimaryKey(vipid);
		WVipphotodtlExample wVipphotodtlExample=new WVipphotodtlExample();
		wVipphotodtlExample.createCriteria().andVipidEqualTo(vipid);
		wVipphotodtlExample.setOrderByClause(" PhotoIndex ASC");
		List<WVipphotodtl> wVipphotodtlslist=iwVipPhotoDtlService.selectByExample(wVipphotodtlExample);
		map.put("isguidemanager", isguidemanager);
		map.put("employeeid", employee.getEmployeeid());
	    map.put("vipid", vipid);
	    map.put("wVipphoto", wVipphoto);
	    map.put("wVipphotodtlslist", wVipphotodtlslist);
		return new ModelAndView("guide/vipphotos", map);
	}

	//保存会员相片
	@RequestMapping("/savephoto")
	@ResponseBody
	public String savephoto(HttpServletRequest request,HttpServletResponse response) {
		response.setHeader("Pragma","no-cache");
		response.setHeader("Cache-Control","no-store");
		response.setHeader("Expires","0");
		String result="fail";
		try {
			String employeeid=request.getParameter("employeeid");
			String  vipid=request.getParameter("vipid");
			String remarkname=request.getParameter("remarkname");
			String remarkinfo= request.getParameter("remarkinfo");
			String photojson= request.getParameter("json");
			// The service receives the remark fields and the photo list as one raw JSON string
			// from the parameter json.
			iwVipPhotoService.saveremark(employeeid, vipid, remarkname, remarkinfo, photojson);
			result="success";
		} catch (Exception e) {
			 e.printStackTrace();
		}
		return result;
	}

	//删除图片
	@RequestMapping("/delphoto")
	@ResponseBody
	public String delphoto(HttpServletRequest request,HttpServletResponse response) {
		response.setHeader("Pragma","no-cache");
		response.setHeader("Cache-Control","no-store");
		response.setHeader("Expires","0");
		String result="fail";
		try {
			String photoid=request.getParameter("photoid");
			// Blank or missing photoid returns "fail" without calling the service; a non-numeric
			// one throws inside the try and also returns "fail".
			if (photoid!=null&&!"".equals(photoid)) {
				iwVipPhotoDtlService.deleteByPrimaryKey(Long.valueOf(photoid));
				result="success";
			}
		} catch (Exception e) {
			 e.printStackTrace();
		}
		return result;
	}
	//销量排行
	@RequestMapping("/salesrank")
	public ModelAndView salesrank(HttpServletRequest request,HttpServletResponse response) {
		response.setHeader("Pragma","no-cache");
		response.setHeader("Cache-Control","no-store");
		response.setHeader("Expires","0");
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The session employee is required.
		Employee employee=(Employee) request.getSession().getAttribute("employee");
		map.put("employeeid", employee.getEmployeeid());
		return new ModelAndView("fx/salesrank", map);
	}

	//全部
	@RequestMapping("/shopallload")
	@ResponseBody
	public String shopallload(HttpServletRequest request,HttpServletResponse response) {
		response.setHeader("Pragma","no-cache");
		response.setHeader("Cache-Control","no-store");
		response.setHeader("Expires","0");
		List<Object> list = new ArrayList<Object>();
		String employeeid=request.getParameter("employeeid");
		Employee employee=iEmployeeService.selectByPrimaryKey(employeeid);
		// Config 53 must exist; only the value "1" enables the ranking, otherwise the response is
		// an empty array [].
		WConfig wConfig = iwConfigService.selectByPrimaryKey((short)53);
		//分销商排名显示方式
		if (wConfig.getItemvalue()!=null&&"1".equals(wConfig.getItemvalue())){
			// pageNo must be numeric; the full ranking comes 20 per page with no filter.
			int pageNo=Integer.valueOf(request.getParameter("pageNo"));
			Map<String, Object> m=iwDistributerService.wdistributerSalesRanking("",pageNo,20);
			List<LinkedHashMap<String, Object>> all=(List<LinkedHashMap<String, Object>>) m.get("list");
			 PagingView page=(PagingView) m.get("pv");
			// Response array: [employee vipid, ranking rows, page], plus a fourth element on the
			// first page.
			list.add(employee.getVipid());
			list.add(all);
			list.add(page);
			// On the first page (pageNo below 2), the employee's own ranking row is added, using
			// the filter t.vipid = the employee's vipid and a page size of 1.
			if (pageNo<2) {
				String queryStr=" where t.vipid='"+employee.getVipid()+"' ";
				Map<String, Object> m2=iwDistributerService.wdistributerSalesRanking(queryStr,pageNo,1);
				List<LinkedHashMap<String, Object>> mysale=(List<LinkedHashMap<String, Object>>) m2.get("list");
				list.add(mysale);
			}
		}
		return JSON.toJSONString(list);
	}


	
	
	
	@RequestMapping("/shopmonthload")
	@ResponseBody
	public String shopmonthload(HttpServletRequest request,
			HttpServletResponse response){
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");
		List<Object> list = new ArrayList<Object>();
		String employeeid= request.getParameter("employeeid");
		Employee employee = this.iEmployeeService.selectByPrimaryKey(employeeid);
		WConfig wConfig = this.iwConfigService.selectByPrimaryKey((short) 53);
		if(wConfig.getItemvalue() != null && "1".equals(wConfig.getItemvalue())) {
			// pageNo must be numeric.
			int pageNo=Integer.valueOf(request.getParameter("pageNo"));
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// start of the current month
			Calendar c = Calendar.getInstance();
			// Adding 0 months leaves the date unchanged; the sets move it to day 1 at 00:00:00 of
			// the current month. Milliseconds are not cleared, but the "yyyy-MM-dd HH:mm:ss"
			// format drops them, so a call on the 17th at 14:32 yields the 1st of the month at
			// 00:00:00.
			c.add(Calendar.MONTH, 0);
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			String begindate = format.format(c.getTime());
			// The monthly ranking counts sales from begindate on; the response has the same layout
			// as shopallload.
			Map<String,Object> m = this.iwDistributerService.wdistributerSalesRanking3("",pageNo,20,begindate);
			List<LinkedHashMap<String, Object>> all = (List<LinkedHashMap<String, Object>>) m.get("list");
			PagingView page = (PagingView) m.get("pv");
			list.add(employee.getVipid());
			list.add(all);
			list.add(page);
			// As in shopallload, the employee's own row is appended on the first page only.
			if(pageNo<2){
				String queryStr = " where t.VIPID='" + employee.getVipid() + "' ";
				Map<String,Object> m2 = this.iwDistributerService.wdistributerSalesRanking3(queryStr,pageNo,1,begindate);
				List<LinkedHashMap<String, Object>> mysale = (List<LinkedHashMap<String, Object>>) m2.get("list");
				list.add(mysale);
			}
			
		}
		return JSON.toJSONString(list);
	}
	
	
	@RequestMapping("/teamallload")
	@ResponseBody
	public String teamallload(HttpServletRequest request,
			HttpServletResponse response){
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");
		List<Object> list = new ArrayList<Object>();
		String employeeid= request.getParameter("employeeid");
		Employee employee = this.iEmployeeService.selectByPrimaryKey(employeeid);
			// pageNo must be numeric; this handler has no config-53 check.
			int pageNo=Integer.valueOf(request.getParameter("pageNo"));
			// Team members are distributors with Status 1 whose RecommenderVIP is the employee's
			// vipid. The response is [rows, page].
			String queryStr = " where w.Status=1 and w.RecommenderVIP='" + employee.getVipid() + "' ";
			Map<String,Object> m = this.iwDistributerService.wdistributerSalesRanking2(queryStr,pageNo,20);
			List<LinkedHashMap<String, Object>> all = (List<LinkedHashMap<String, Object>>) m.get("list");
			PagingView page = (PagingView) m.get("pv");
			list.add(all);
			list.add(page);
		return JSON.toJSONString(list);
	}
	
	@RequestMapping("/teammonthload")
	@ResponseBody
	public String teammonthload(HttpServletRequest request,
			HttpServletResponse response){
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");
		List<Object> list = new ArrayList<Object>();
		String employeeid= request.getParameter("employeeid");
		Employee employee = this.iEmployeeService.selectByPrimaryKey(employeeid);
			// pageNo must be numeric.
			int pageNo=Integer.valueOf(request.getParameter("pageNo"));
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// start of the current month
			Calendar c = Calendar.getInstance();
			// Same start-of-month computation as shopmonthload.
			c.add(Calendar.MONTH, 0);
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			String begindate = format.format(c.getTime());
			String queryStr = " where w.Status=1 and w.RecommenderVIP='" + employee.getVipid() + "' ";
			// Same team filter, with sales counted from the start of the month.
			Map<String,Object> m = this.iwDistributerService.wdistributerSalesRanking4(queryStr,pageNo,20,begindate);
			List<LinkedHashMap<String, Object>> all = (List<LinkedHashMap<String, Object>>) m.get("list");
			PagingView page = (PagingView) m.get("pv");
			list.add(all);
			list.add(page);
		return JSON.toJSONString(list);
	}
	
	@RequestMapping("/team")
	public ModelAndView team(HttpServletRequest request,
			HttpServletResponse response){
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");
		Object emp=request.getSession().getAttribute("employee");
		String type = request.getParameter("type");
		String pageNo = request.getParameter("pageNo");		
		String backurl = request.getParameter("backurl");		
		// Without backurl, the page returns to guidecenter/guideenterprise.html.
		if(backurl==null){
			backurl="guidecenter/guideenterprise.html";
		}
		// Config 49 must exist; its itemvalue reaches the view as chkconfig.
		WConfig config=iwConfigService.selectByPrimaryKey(Short.valueOf("49"));
		HashMap<String, Object> map =new HashMap<String, Object>();
		// Without a session employee, the login view is shown with backurl pointing to team.do, so
		// login leads back here.
		if(emp!=null){
			String vipid = ((Employee)emp).getVipid();
			// Defaults: type "-1" and page "1".
			if(type==null){
				type = "-1";			
			}
			if(pageNo==null){
				pageNo = "1";			
			}
			// The service builds the whole model for the chosen team type and page; the handler
			// then adds its own keys to that map.
			map =this.iwDistributerService.selectMyTeam(vipid,type,pageNo);
			map.put("backurl", backurl);
			map.put("chkconfig", config.getItemvalue());
			map.put("isemp", 1);
			return new ModelAndView("vipSales/team",map);
		}else{	
			map.put("backurl", "salescenter/team.do");
			return new ModelAndView("sales/login",map);
		}
	}
	
	@RequestMapping("/teamdata")
	@ResponseBody
	public JsonMessage teamdata(HttpServletRequest request,
			HttpServletResponse response){
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");
		JsonMessage jsonMessage = new JsonMessage();
		try {		
			Object emp=request.getSession().getAttribute("employee");
			if(emp!=null){
				// Unlike team, type and pageNo get no defaults here; null values go to the service
				// as they are.
				String type = request.getParameter("type");
				String vipid = ((Employee)emp).getVipid();	
				String pageNo = request.getParameter("pageNo");
				HashMap<String, Object> map =this.iwDistributerService.selectMyTeam(vipid,type,pageNo);
				jsonMessage.setData(map);
				jsonMessage.setCode("1");
			}else{
				jsonMessage.setCode("0");
				jsonMessage.setMessage("请登录！");
			}	
		} catch (Exception ex) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ex.getMessage());
		}
		return jsonMessage;
	}
	
	@RequestMapping("/handleteam")
	@ResponseBody
	public JsonMessage handleteam(HttpServletRequest request,
			HttpServletResponse response){
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");
		JsonMessage jsonMessage = new JsonMessage();
		try {	
			// handle names the action for member vipid; the service's returned text becomes the
			// message on success.
			String handle = request.getParameter("handle");		
			String vipid = request.getParameter("vipid");
			String msg=this.iwDistributerService.handle(vipid, handle);
			jsonMessage.setCode("1");
			jsonMessage.setMessage(msg);
		} catch (Exception ex) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ex.getMessage());
		}
		return jsonMessage;
	}
	
	@RequestMapping("/verificationcoupon")
	public ModelAndView verificationcoupon(HttpServletRequest request,
			HttpServletResponse response){
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");
		HashMap<String, Object> map =new HashMap<String, Object>();
		// The session employee is required; its id and department seed the verification page.
		Employee employee=(Employee)request.getSession().getAttribute("employee");
		map.put("employeeid", employee.getEmployeeid());
		map.put("departmentid", employee.getDepartmentid());
		return new ModelAndView("guide/verificationcoupon",map);
	}
	
	@RequestMapping("/givecoupon")
	public ModelAndView givecoupon(HttpServletRequest request,
			HttpServletResponse response){
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");
		HashMap<String, Object> map =new HashMap<String, Object>();
		Employee employee=(Employee)request.getSession().getAttribute("employee");
		String vipid = request.getParameter("vipid");
		String vipname = request.getParameter("vipname");
		try {
			// vipname is repaired from ISO-8859-1 to UTF-8 and then passed through
			// Common.unescape, in that order.
			if(vipname!=null&&!"".equals(vipname))
			vipname = new String(vipname.getBytes("ISO-8859-1"), "UTF-8");
			if(vipname!=null&&!"".equals(vipname))
			vipname = Common.unescape(vipname);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		map.put("employeeid", employee.getEmployeeid());
		map.put("departmentid", employee.getDepartmentid());
		map.put("vipid", vipid);
		map.put("vipname", vipname);
		return new ModelAndView("guide/sendcoupon",map);
	}
	
	@RequestMapping("/checkcoupon")
	@ResponseBody
	public JsonMessage checkcoupon(HttpServletRequest request,
			HttpServletResponse response) {
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");
		JsonMessage jsonMessage = new JsonMessage();
		try {
			String couponcode = request.getParameter("couponcode");
			// couponcode must be numeric; a non-numeric value is caught and reported as code "0".
			WVipticket wVipticket=this.iwVipTicketService.selectByPrimaryKey(Long.valueOf(couponcode));
			if(wVipticket == null){
				jsonMessage.setCode("0");
				jsonMessage.setMessage("优惠券号无效");
				return jsonMessage;
			}else{
				jsonMessage.setCode("1");
				// On success the message carries the coupon definition id (ticketid), not the code
				// that was entered.
				jsonMessage.setMessage(String.valueOf(wVipticket.getTicketid()));
			}
		}catch (Exception e) {
			e.printStackTrace();
			jsonMessage.setCode("0");
			jsonMessage.setMessage(e.getMessage());
		}
		return jsonMessage;
	}
	
	@RequestMapping("/couponinfo")
	public ModelAndView couponinfo(HttpServletRequest request,
			HttpServletResponse response){
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");
		HashMap<String, Object> map =new HashMap<String, Object>();
		Employee employee=(Employee)request.getSession().getAttribute("employee");
		String ticketid = request.getParameter("ticketid");
		String ticketno = request.getParameter("ticketno");
		// ticketid must be numeric; a missing coupon definition only adds nocoupon, and the
		// handler goes on.
		WTicket wTicket = this.iwTicketService.selectByPrimaryKey(Long.valueOf(ticketid));
		if(wTicket==null){
			map.put("nocoupon", "nocoupon");
		}
		// ticketno must be numeric as well; the dates are set only when the VIP's ticket exists.
		WVipticket wVipticket = this.iwVipTicketService.selectByPrimaryKey(Long.valueOf(ticketno));
		if(wVipticket!=null){
			// fall back to the ticket's own validity period, if the ticket exists
			map.put("begintime", wVipticket.getBegintime()==null?(wTicket==null?null:wTicket.getBegintime()):wVipticket.getBegintime());
			// The VIP ticket's own window wins; the definition's window is the fallback.
			map.put("endtime", wVipticket.getEndtime()==null?(wTicket==null?null:wTicket.getEndtime()):wVipticket.getEndtime());
		}
		map.put("departmentid", employee.getDepartmentid());
		map.put("wTicket", wTicket);
		map.put("ticketid", ticketid);
		map.put("ticketno", ticketno);
		return new ModelAndView("guide/couponinfo",map);
	}


	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	@RequestMapping("/verification")
	@ResponseBody
	public JsonMessage verification(HttpServletRequest request, HttpServletResponse response){
		response.setHeader("Pragma", "no-cache");
	    response.setHeader("Cache-Control", "no-store");
	    response.setHeader("Expires", "0");
		JsonMessage jsonMessage=new JsonMessage();
		try{
			// The session employee is required; it supplies the default department and is recorded
			// as the guide on local verifications.
			Employee employee=(Employee) request.getSession().getAttribute("employee");
			String ticketno=request.getParameter("ticketno");
			String departmentid=request.getParameter("departmentid");
			//根据cwvipticket表status=1表示已使用
			WVipticket wVipticket=iwVipTicketService.selectByPrimaryKey(Long.valueOf(ticketno));
			
			// A blank departmentid falls back to the employee's department.
			if(departmentid==null||"".equals(departmentid.trim()))
			{
				departmentid=employee.getDepartmentid();
			}
			if(wVipticket==null){
				jsonMessage.setCode("0");
				jsonMessage.setMessage("优惠券号无效");
			}
			else if(wVipticket.getStatus()==1){
				jsonMessage.setCode("0");
				jsonMessage.setMessage("优惠券已使用，核销失败");
			}else{
				WTicket wTicket=iwTicketService.selectByPrimaryKey(wVipticket.getTicketid());
				if(wTicket==null){
					jsonMessage.setCode("0");
					jsonMessage.setMessage("优惠券号无效");
				}else{
					//判断优惠券有效期
					Date date=new Date();
					// The ticket's own window wins over the definition's; if both are null,
					// getTime throws and the outer catch reports "核销失败，" with the message. A
					// ticket whose window starts tomorrow is rejected as not yet valid.
					Date begintime=wVipticket.getBegintime()==null?wTicket.getBegintime():wVipticket.getBegintime();
					Date endtime=wVipticket.getEndtime()==null?wTicket.getEndtime():wVipticket.getEndtime();
					if(date.getTime()<begintime.getTime()){
						jsonMessage.setCode("0");
						jsonMessage.setMessage("优惠券未生效，核销失败");
					}
					else if(date.getTime()>endtime.getTime()){
						jsonMessage.setCode("0");
						jsonMessage.setMessage("优惠券已过期，核销失败");
					}else {
						//判断是否是当前门店的
						if(wTicket.getUseshop()==2)
						{
							// useshop 2 limits the coupon to listed departments; without a
							// W_TicketDept row for (departmentid, ticketid), verification stops
							// here before any counter changes.
							WTicketdeptKey wTicketdeptKey=new WTicketdeptKey();
							wTicketdeptKey.setDepartmentid(departmentid);
							wTicketdeptKey.setTicketid(wTicket.getTicketid());
							WTicketdept wTicketdept=iwTicketDeptService.selectByPrimaryKey(wTicketdeptKey);
							if(wTicketdept==null)
							{
								jsonMessage.setCode("0");
								jsonMessage.setMessage("非当前门店优惠券，核销失败");
								return jsonMessage;
							}
						}
						//判断配置接口
						WInterfaceoutExample example=new WInterfaceoutExample();
						// Same interface choice as vipdetail: the last active row whose subsystem
						// is "VIP", "REGENT" or "Zhx" wins.
						example.createCriteria().andActiveEqualTo((byte)1);
						List<WInterfaceout> list= wInterfaceoutMapper.selectByExample(example);
						if(list.size()>0){
							WInterfaceout interfaceout=new WInterfaceout();
							for(int i=0;i<list.size();i++){
								if("VIP".equals(list.get(i).getSubsystem())){
									interfaceout=list.get(i);
								}
								if("REGENT".equals(list.get(i).getSubsystem())){
									interfaceout=list.get(i);
								}
								if("Zhx".equals(list.get(i).getSubsystem())){
									interfaceout=list.get(i);
								}
							}
							if(interfaceout!=null&&"REGENT".equals(interfaceout.getSubsystem())&&(interfaceout.getUrlsup()!=null&&!"".equals(interfaceout.getUrlsup()))&&(interfaceout.getKeysup()!=null&&!"".equals(interfaceout.getKeysup()))&&(interfaceout.getPassword()!=null&&!"".equals(interfaceout.getPassword()))){
								//Regent远程接口核销
								Vip vip= vipService.selectByPrimaryKey(wVipticket.getVipid());
								// REGENT with full credentials cancels the coupon remotely; flag
								// "1" sets code "1", and any other answer leaves the code as the
								// JsonMessage was created.
								JSONObject jsonObject=iMyRegentApiService.CancelCoupon(interfaceout.getUrlsup(), interfaceout.getKeysup(), interfaceout.getPassword(),vip.getVipno(),String.valueOf(wVipticket.getTicketno()));
								if(jsonObject!=null){
									String flag=jsonObject.getString("flag");
									if("1".equals(flag)){
										jsonMessage.setCode("1");
										jsonMessage.setMessage("成功核销优惠券");
									}
								}
								
							}else if("REGENT".equals(interfaceout.getSubsystem())){
								//Regent服务核销
								iRegentService.verification(wVipticket,employee.getEmployeeid(),departmentid);
								// REGENT without credentials is handled by iRegentService, and
								// success is reported once the call returns.
								jsonMessage.setCode("1");
								jsonMessage.setMessage("成功核销优惠券");
							}else if("VIP".equals(interfaceout.getSubsystem())){
								//会员接口
								if(ticketno!=null&&!"".equals(ticketno)){
									// "VIP" subsystem: usecoupon with empty consume fields; status
									// "1" in the reply means the coupon was used remotely.
									JSONObject jsonObject=this.usecoupon(ticketno,"","");
									if(jsonObject!=null){
										String status=jsonObject.getString("status");
										if("1".equals(status)){
											jsonMessage.setCode("1");
											jsonMessage.setMessage("成功核销优惠券");
										}
									}
								}
							}else if("Zhx".equals(interfaceout.getSubsystem())){
								if(wTicket!=null){
									//Zhx接口核销
									if(wTicket.getOnlineflag()!=null&&wTicket.getOnlineflag()==1){
										//线上的自己用掉
										wVipticket.setStatus((byte)1);
										// A Zhx coupon whose definition has onlineflag 1 is marked
										// used locally, with time, department and guide recorded.
										wVipticket.setUsetime(date);
										wVipticket.setDepartmentid(departmentid);
										wVipticket.setGuideid(employee.getEmployeeid());
										iwVipTicketService.updateByPrimaryKeySelective(wVipticket);
										jsonMessage.setCode("1");
										jsonMessage.setMessage("成功核销优惠券");
									}else{
										// Otherwise, if the remote side does not already report
										// the coupon used, TakeVipTicket is called with the
										// department code taken from config 30, the VIP's name and
										// the coupon value. F100 reports a boolean Success; other
										// versions report the string "1" in success.
										if("F100".equals(interfaceout.getVersion())){
											boolean used=iZhxF100ApiService.usedCoupon(interfaceout, wVipticket);
											if(!used){
												Vip vip= vipService.selectByPrimaryKey(wVipticket.getVipid());
												//根据配置项目表获取发券门店固定门店,ConfigID为30,发卷门店
												WConfig wConfig=iwConfigService.selectByPrimaryKey(Short.valueOf("30"));
												// Config 30 must name an existing department; a
												// missing row or department throws into the outer
												// catch.
												Department department=iDepartmentService.selectByPrimaryKey(wConfig.getItemvalue());
												JSONObject jsonObject=iZhxF100ApiService.TakeVipTicket(interfaceout, String.valueOf(wVipticket.getTicketno()), department.getCode(), vip.getVip(),wTicket.getParvalue());
												if(jsonObject!=null){
													boolean success=jsonObject.getBoolean("Success");
													if(success){
														wVipticket.setStatus((byte)1);
														wVipticket.setUsetime(date);
														wVipticket.setDepartmentid(departmentid);
														wVipticket.setGuideid(employee.getEmployeeid());
														iwVipTicketService.updateByPrimaryKeySelective(wVipticket);
														jsonMessage.setCode("1");
														jsonMessage.setMessage("成功核销优惠券");
													}
												}
											}
										}else{
											boolean used=iZhxApiService.usedCoupon(interfaceout, wVipticket);
											if(!used){
												Vip vip= vipService.selectByPrimaryKey(wVipticket.getVipid());
												//根据配置项目表获取发券门店固定门店,ConfigID为30,发卷门店
												WConfig wConfig=iwConfigService.selectByPrimaryKey(Short.valueOf("30"));
												Department department=iDepartmentService.selectByPrimaryKey(wConfig.getItemvalue());
												JSONObject jsonObject=iZhxApiService.TakeVipTicket(interfaceout, String.valueOf(wVipticket.getTicketno()), department.getCode(), vip.getVip(), wTicket.getParvalue());
												if(jsonObject!=null){
													String  success=jsonObject.getString("success");
													if("1".equals(success)){
														wVipticket.setStatus((byte)1);
														wVipticket.setUsetime(date);
														wVipticket.setDepartmentid(departmentid);
														wVipticket.setGuideid(employee.getEmployeeid());
														iwVipTicketService.updateByPrimaryKeySelective(wVipticket);
														jsonMessage.setCode("1");
														jsonMessage.setMessage("成功核销优惠券");
													}
												}
											}
										}
									}
								}
							}
						}else{
							//修改优惠券状态及核销门店
							wVipticket.setStatus(((byte)1));
							// With no active interface row, the ticket is marked used locally with
							// status 1, department, time and guide.
							wVipticket.setDepartmentid(departmentid);
							wVipticket.setUsetime(date);
							wVipticket.setGuideid(employee.getEmployeeid());
							iwVipTicketService.updateByPrimaryKeySelective(wVipticket);
							jsonMessage.setCode("1");
							jsonMessage.setMessage("成功核销优惠券");
						}
						//修改优惠券使用数量
						int used=wTicket.getUsed()==null?0:wTicket.getUsed();
						// Runs after every branch of the interface check, including those that did
						// not set code "1"; used goes from null to 1, or from 4 to 5.
						wTicket.setUsed(used+1);
						iwTicketService.updateByPrimaryKeySelective(wTicket);
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			jsonMessage.setCode("0");
			jsonMessage.setMessage("核销失败，"+e.getMessage());
		}
		return jsonMessage;
	}
	
	@RequestMapping("/applicable_goods")
	public ModelAndView applicable_goods(HttpServletRequest request, HttpServletResponse response){
		response.setHeader("Pragma", "no-cache");
	    response.setHeader("Cache-Control", "no-store");
	    response.setHeader("Expires", "0");
		HashMap<String,Object> map=new HashMap<String,Object>();
		String ticketid=request.getParameter("ticketid");
		String ticketno=request.getParameter("ticketno");
		// Both ids are only echoed; the view loads the goods through goodsdata.
		map.put("ticketid",ticketid);
		map.put("ticketno", ticketno);
		return new ModelAndView("guide/applicable_goods",map);
	}
	
	@RequestMapping("/applicable_store")
	public ModelAndView applicable_store(HttpServletRequest request, HttpServletResponse response){
		response.setHeader("Pragma", "no-cache");
	    response.setHeader("Cache-Control", "no-store");
	    response.setHeader("Expires", "0");
		HashMap<String,Object> map=new HashMap<String,Object>();
		String ticketid=request.getParameter("ticketid");
		String ticketno=request.getParameter("ticketno");
		// Both ids are only echoed; the view loads the shops through shopsdata.
		map.put("ticketid",ticketid);
		map.put("ticketno", ticketno);
		return new ModelAndView("guide/applicable_store",map);
	}
	
	@RequestMapping("/goodsdata")
	@ResponseBody
	public JsonMessage goodsdata(HttpServletRequest request, HttpServletResponse response) throws Exception{
		response.setHeader("Pragma", "no-cache");
	    response.setHeader("Cache-Control", "no-store");
	    response.setHeader("Expires", "0");
		JsonMessage jsonMessage=new JsonMessage();
		String pageno=request.getParameter("pageno");
		String ticketid=request.getParameter("ticketid");
		// pageno must be numeric; 20 goods per page. Exceptions are not caught here and leave the
		// handler.
		HashMap<String, Object> wTicketsgoods= iwTicketgoodsService.wTicketgoodslist(ticketid, Integer.valueOf(pageno), 20);
		jsonMessage.setCode("1");
		jsonMessage.setData(wTicketsgoods);
		return jsonMessage;
	}
	
	@RequestMapping("/shopsdata")
	@ResponseBody
	public JsonMessage shopsdata(HttpServletRequest request, HttpServletResponse response) throws Exception{
		response.setHeader("Pragma", "no-cache");
	    response.setHeader("Cache-Control", "no-store");
	    response.setHeader("Expires", "0");
		JsonMessage jsonMessage=new JsonMessage();
		String pageno=request.getParameter("pageno");
		String ticketid=request.getParameter("ticketid");
		// pageno must be numeric; 20 shops per page.
		HashMap<String, Object> wTicketshops=iwTicketDeptService.wTicketshopslist(ticketid, Integer.valueOf(pageno), 20);
		jsonMessage.setCode("1");
		jsonMessage.setData(wTicketshops);
		return jsonMessage;
	}
	
	@RequestMapping("/couponsdata")
	@ResponseBody
	public JsonMessage couponsdata(HttpServletRequest request, HttpServletResponse response) throws Exception{
		response.setHeader("Pragma", "no-cache");
	    response.setHeader("Cache-Control", "no-store");
	    response.setHeader("Expires", "0");
		JsonMessage jsonMessage=new JsonMessage();
		String departmentid=request.getParameter("departmentid");
		// The department's coupons come back in a map placed as data.
		HashMap<String, Object> coupons= iwTicketService.couponlist(departmentid);
		jsonMessage.setCode("1");
		jsonMessage.setData(coupons);
		return jsonMessage;
	}
	
	
	@RequestMapping("/sendcoupon")
	@ResponseBody
	public JsonMessage sendcoupon(HttpServletRequest request, HttpServletResponse response) throws Exception{
		response.setHeader("Pragma", "no-cache");
	    response.setHeader("Cache-Control", "no-store");
	    response.setHeader("Expires", "0");
		JsonMessage jsonMessage=new JsonMessage();
		String  employeeid=request.getParameter("employeeid");
		String vipid=request.getParameter("vipid");
		String ticketid=request.getParameter("ticketid");
		String sendnum=request.getParameter("sendnum");
		try{
			// ticketid must be numeric; a parse failure is caught below as "优惠券发放失败！" with the
			// message.
			WTicket wTicket=iwTicketService.selectByPrimaryKey(Long.valueOf(ticketid));
			if(wTicket!=null){
				//判断VIP是否存在
				Vip vip=iVipSevice.selectByPrimaryKey(vipid);
				// Checks run in order: VIP exists, sendnum at least 1, not expired, stock left,
				// enough printed, and within the per-VIP limit.
				if(vip!=null){
					//判断发放数量
					if(Integer.valueOf(sendnum)<1){
						// A sendnum below 1 is rejected; a non-numeric one throws and is reported
						// by the outer catch.
						jsonMessage.setCode("0");
						jsonMessage.setMessage("发放数量无效");
						return jsonMessage;
					}
					//查询该优惠券用户领取数量
					WVipticketExample vipticketExample=new WVipticketExample();
					// wViptickets holds every ticket of this kind the VIP already has, used or
					// not.
					vipticketExample.createCriteria().andTicketidEqualTo(Long.valueOf(ticketid)).andVipidEqualTo(vipid);
				    List<WVipticket> wViptickets=iwVipTicketService.selectByExample(vipticketExample);
					//判断有效期
					Date date=new Date();
					// Only the end of the window is checked; a coupon that has not started yet can
					// still be sent.
					if(wTicket.getEndtime().getTime()>date.getTime()){
						//判断优惠券是否还有剩余
						if(wTicket.getPringting()>wTicket.getSendout()){
							//判断数量
							if(wTicket.getPringting()>=(wViptickets.size()+Integer.valueOf(sendnum))){
								//判断优惠券领取数量
								if(wTicket.getParvip()>=(wViptickets.size()+Integer.valueOf(sendnum))){
									// With parvip 3, a VIP holding 2 and sendnum 2, 2+2 = 4
									// exceeds 3 and the reply is "所选优惠券每人限领3张，当前会员已领2张". With
									// sendnum 1 the sum is 3, and the service sends the coupon.
									iwTicketService.couponsend(vip, Long.valueOf(ticketid), employeeid, Integer.valueOf(sendnum));
									jsonMessage.setCode("1");
									jsonMessage.setMessage("优惠券发放成功");
								}else{
									jsonMessage.setCode("0");
									jsonMessage.setMessage("所选优惠券每人限领"+wTicket.getParvip()+"张，当前会员已领"+wViptickets.size()+"张");
								}
								
							}else{
								jsonMessage.setCode("0");
								jsonMessage.setMessage("所选优惠券剩余张数不足");
							}
						}else{
							jsonMessage.setCode("0");
							jsonMessage.setMessage("所选优惠券剩余张数不足");
						}
					}else{
						jsonMessage.setCode("0");
						jsonMessage.setMessage("所选优惠券已过期");
					}
					//发布微信公众号信息
					try{
					// A notice goes out only after a successful send and only to a VIP with a
					// wxid; errors in this block are logged and do not change the reply.
					if("1".equals(jsonMessage.getCode())&&vip.getWxid()!=null&&!"".equals(vip.getWxid())){
						// Configs 6, 10, 69 and 120, read in ascending id order, so list positions
						// 0..3 match them only when all four rows exist.
						List<Short> configlist=new ArrayList<Short>();
						//公众号appid
						configlist.add(Short.valueOf((short)6));
						//咨询电话
						configlist.add(Short.valueOf((short)10));
						//微官网地址
						configlist.add(Short.valueOf((short)69));
						//自定义微信通知
						configlist.add(Short.valueOf((short)120));
						WConfigExample example =new WConfigExample();
						example.createCriteria().andConfigidIn(configlist);
						example.setOrderByClause(" ConfigID ASC");
						List<WConfig> list=iwConfigService.selectByExample(example);
						//判断最后一次互动是否超过48小时
						long interactiontime=0;
						// A VIP with no interaction time gets 0 here, which forces the template
						// path.
						if(vip!=null&&vip.getInteractiontime()!=null){
							interactiontime=vip.getInteractiontime().getTime();
						}
						Date time=new Date();
						// An interaction less than 172,800,000 ms (48 hours) ago allows a
						// customer-service news message; otherwise a template notice is sent.
						if(interactiontime>0&&(time.getTime()-interactiontime)<2*24*60*60*1000){
							//获取导购信息
							Employee employee=iEmployeeService.selectByPrimaryKey(employeeid);
							String appid=list.get(0).getItemvalue();
							String oauthurl=(list.get(2).getItemvalue())+"/OAuthController.do";
                           
							// Links through the WeChat OAuth authorize page with scope snsapi_base
							// and state mycoupon; the callback URL, config 69 plus
							// /OAuthController.do, is URL-encoded so it survives as one query
							// value.
							String url="https://open.weixin.qq.com/connect/oauth2/authorize?appid="+appid+"&redirect_uri="+URLEncoder.encode(oauthurl)+"&response_type=code&scope=snsapi_base&state=mycoupon#wechat_redirect";
							JSONObject jObject=new JSONObject();
							jObject.put("touser", vip.getWxid());
							jObject.put("msgtype", "news");
							JSONObject jObject2=new JSONObject();
							jObject2.put("title", "导购"+employee.getName()+"给您发了一张优惠券，去看看吧");
							jObject2.put("description", "");
							jObject2.put("url", url);
							jObject2.put("picurl",  wTicket.getCover());
							JSONArray jsonArray=new JSONArray();
							jsonArray.add(jObject2);
							JSONObject jObject3=new JSONObject();
							jObject3.put("articles", jsonArray);
							jObject.put("news", jObject3);
							wechatService.customsend_map(jObject.toString());
							
						}else{
							//发布公众号消息
							String appid=list.get(0).getItemvalue();
							// servicetel, templateid and the template's configtype come from
							// configs 10 and 120; a null configtype becomes the empty string.
							String servicetel=list.get(1).getItemvalue();
							String templateid=list.get(3).getItemvalue();
							String configtype=String.valueOf((list.get(3).getConfigtype()==null?"":list.get(3).getConfigtype()));
		                	String key=list.get(2).getItemvalue();
		                	 String targeturl="mycoupon";
			                 // The notice text names the coupon value, e.g. parvalue 20.00 gives
			                 // "您已获得20.00元优惠券".
			                 String context="您已获得"+wTicket.getParvalue().toString()+"元优惠券";
							//公众号消息
			                wechatService.VipAccountChanged(vip.getVip(), vip.getMobilephone(), context, servicetel, targeturl, vip.getWxid(), key, appid, templateid, configtype);
		                	  
						}
					}
					}catch(Exception ex){
						// A notice failure only logs; the coupon has already been sent.
						ex.printStackTrace();
					}
				}else{
					jsonMessage.setCode("0");
					jsonMessage.setMessage("所选会员不存在");
				}
			}else{
				jsonMessage.setCode("0");
				jsonMessage.setMessage("所选优惠券不存在");
			}
		}catch (Exception e) {
			e.printStackTrace();
			jsonMessage.setCode("0");
			jsonMessage.setMessage("优惠券发放失败！"+e.getMessage());
		}
		return jsonMessage;
		
	}










	@RequestMapping(value = "/choicemanagement")
	public ModelAndView choicemanagement(HttpServletRequest request, HttpServletResponse response) {
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");
		Map<String, Object> map = new HashMap<String, Object>();
		// Renders the choice page with an empty model.
		return new ModelAndView("guide/choicemanagement", map);
	}

	/**
	 * Despite the name and the parameter str, this reads the URL with a plain GET through
	 * openStream; str is not sent. The body is read one char at a time with the platform default
	 * charset. On IOException it prints the URL and returns whatever was read, often "".
	 */
	public static String postHttp(String urlStr, String str) {
		String ret = "";
		try {
			URL url = new URL(urlStr);
			try (BufferedReader r = new BufferedReader(new InputStreamReader(url.openStream()))) {
				int c;
				while ((c = r.read()) != -1) {
					ret += (char) c;
				}
			}
		} catch (IOException e) {
			System.out.println("连接失败:" + urlStr);
		}
		return ret;
	}

	/*
	 * 百胜接口
	 * 用途：优惠券核销
	 */
	public JSONObject usecoupon(String code,String consume, String consume_detail){
		JSONObject jsonObject=null;
		try {
			WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
			// Uses the first active interface row with subsystem "VIP"; without one, get(0)
			// throws, and the catch logs and returns null.
			wInterfaceoutExample.createCriteria().andActiveEqualTo((byte) 1).andSubsystemEqualTo("VIP");
			List<WInterfaceout> list = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
			WInterfaceout interfaceout=list.get(0);
			String app_act="crm/coupon/user";
			String url=interfaceout.getUrlsup();
			String app_key= interfaceout.getKeysup();
			String app_secret= interfaceout.getPassword();
			// is_consume is fixed at "0", and consume and consume_detail come from the caller,
			// empty in verification.
			String is_consume="0";
			long time=(new Date()).getTime();
			// The sign string joins the parameter names and values in alphabetical name order,
			// e.g. code "C1", empty consume fields, key "K" and timestamp T give
			// "codeC1consumeconsume_detailis_consume0keyKtimestampT". app_key is prefixed and
			// app_secret appended before FunctionTextMd5.md5_3 hashes it.
			String sign="code"+code+"consume"+consume+"consume_detail"+consume_detail+"is_consume"+is_consume+"key"+app_key+"timestamp"+String.valueOf(time);
			sign=(new FunctionTextMd5()).md5_3(app_key+sign+app_secret);
			// The values are appended to the query string as they are, without URL encoding.
			url+="?app_act="+app_act+"&timestamp="+time+"&key="+app_key+"&sign="+sign+"&code="+code+"&is_consume="+is_consume+"&consume="+consume+"&consume_detail="+consume_detail;
			String ret=postHttp(url,"");
			// A response that is not a JSON object makes fromObject throw, which sends the call to
			// the error log.
			jsonObject=JSONObject.fromObject(ret.toString());
			// fails when the response carries no status
			jsonObject.getString("status");
		} catch (Exception e) {
			e.printStackTrace();
			jsonObject=null;
			// Failures are logged as a SysLog row with an empty model name, and the caller
			// receives null.
			SysLog sysLog = new SysLog();
			sysLog.setMemo("百胜接口生成订单优惠券核销异常："+e.getMessage());
			sysLog.setModelname("");
			sysLog.setTime(new Date());
			sysLogMapper.insertSelective(sysLog);
		}
		return jsonObject;
	}

	@RequestMapping(value = "/giftcardmanagement")
	public ModelAndView giftcardmanagement(HttpServletRequest request, HttpServletResponse response) {
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");
		Map<String, Object> map = new HashMap<String, Object>();
		// The session employee is required; only its own gift-card sales are summed.
		Employee employee = (Employee) request.getSession().getAttribute("employee");
		map.put("employeeid",employee.getEmployeeid());

		//时间计算
		Calendar c = Calendar.getInstance();
		// Month bounds: firstdate is day 1 at 00:00:00.000; adding one month and subtracting 1 ms
		// gives lastdate, the month's last day at 23:59:59.999, e.g. day 30 for a 30-day month.
		c.set(c.DATE, 1);
		c.set(c.HOUR_OF_DAY, 0);
		c.set(c.MINUTE, 0);
		c.set(c.SECOND, 0);
		c.set(c.MILLISECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		Date firstdate = c.getTime();       //获取月初
		c.add(c.MONTH, 1);
		c.add(Calendar.MILLISECOND, -1);
		Date lastdate = c.getTime();

		//总提成、本月提成
		Integer all_percentage=0;
		Integer month_percentage=0;
		Integer send_percentage=0;
		WGiftcardvipExample wGiftcardvipExample=new WGiftcardvipExample();
		wGiftcardvipExample.createCriteria().andEmployeeidEqualTo(employee.getEmployeeid());
		List<WGiftcardvip> wGiftcardvipslist=iwGiftcardvipService.selectByExample(wGiftcardvipExample);
		// Each row adds guidgain to the total, to the month sum when buytime falls within the
		// bounds, and to the sent sum when handout is 1. Gains of 10 (this month, handed out) and
		// 5 (last month, not handed out) give all 15, month 10, sent 10, unsent 5. Each row needs
		// non-null guidgain, buytime and handout.
		for(int i=0;i<wGiftcardvipslist.size();i++){
			all_percentage += wGiftcardvipslist.get(i).getGuidgain();
			if(wGiftcardvipslist.get(i).getBuytime().getTime()>=firstdate.getTime()
					&& wGiftcardvipslist.get(i).getBuytime().getTime()<=lastdate.getTime()){
				month_percentage += wGiftcardvipslist.get(i).getGuidgain();   //本月提成
			}
			if(wGiftcardvipslist.get(i).getHandout() == 1){
				send_percentage += wGiftcardvipslist.get(i).getGuidgain();
			}
		}
		// The unsent commission is whatever part of the total is not yet handed out.
		Integer unsend_percentage = all_percentage - send_percentage;
		map.put("all_percentage",all_percentage);
		map.put("month_percentage",month_percentage);
		map.put("send_percentage",send_percentage);
		map.put("unsend_percentage",unsend_percentage);

		return new ModelAndView("guide/giftcardmanagement", map);
	}

	@RequestMapping(value = "/giftcardlist")
	@ResponseBody
	public String giftcardlist(HttpServletRequest request, HttpServletResponse response) {
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");
		Map<String, Object> map = new HashMap<String, Object>();
		String employeeid = request.getParameter("employeeid");
		// pageNo must be numeric; 10 gift cards per page.
		int pageNo =  Integer.valueOf(request.getParameter("pageNo"));
		PagingView page = new PagingView(pageNo);
		page.setPageSize(10);
		Map<String, Object> giftcards = iwGuideService.giftcardlist(employeeid, page);
		List<LinkedHashMap<String, Object>> giftcardlist = (List<LinkedHashMap<String, Object>>) giftcards.get("list");
		map.put("giftcardlist",giftcardlist);
		map.put("page",page);
		return JSON.toJSONString(map);
	}

	@RequestMapping(value = "/giftcardsalesdtl")
	public ModelAndView giftcardsalesdtl(HttpServletRequest request, HttpServletResponse response) {
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");
		Map<String, Object> map = new HashMap<String, Object>();
		// The session employee is required; giftcardid is echoed for the sales list.
		Employee employee = (Employee) request.getSession().getAttribute("employee");
		map.put("employeeid",employee.getEmployeeid());
		String giftcardid = request.getParameter("giftcardid");
		map.put("giftcardid",giftcardid);
		return new ModelAndView("guide/giftcardsalesdtl", map);
	}

	@RequestMapping(value = "/saleslist")
	@ResponseBody
	public String saleslist(HttpServletRequest request, HttpServletResponse response) {
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");
		Map<String, Object> map = new HashMap<String, Object>();
		String employeeid = request.getParameter("employeeid");
		String giftcardid = request.getParameter("giftcardid");
		// pageNo must be numeric; a page is 5 sale dates.
		int pageNo =  Integer.valueOf(request.getParameter("pageNo"));
		PagingView page = new PagingView(pageNo);
		page.setPageSize(5);
		List<LinkedHashMap<String, Object>> giftcard_salesdate = iVipSevice.giftcard_salesdate(employeeid, giftcardid, page);

		String dates = "";
		// Builds a quoted date list, as in purchasehistory, then groups the sales rows by their
		// Date under keys such as "D1"; saleslist is a JSON string inside the response.
		for(int i=0;i<giftcard_salesdate.size();i++){
			dates += ",'"+ giftcard_salesdate.get(i).get("Date").toString() +"'";
		}
		JSONObject jsonObject = new JSONObject();
		if(dates != null && !"".equals(dates)){
			dates = dates.substring(1,dates.length());
			List<LinkedHashMap<String, Object>> giftcard_saleslist = iVipSevice.giftcard_saleslist(employeeid,giftcardid,dates);
			for(int i=0;i<giftcard_salesdate.size();i++){     //日期
				String date_key = giftcard_salesdate.get(i).get("Date").toString();
				JSONArray jsonArray = new JSONArray();
				for(int j=0;j<giftcard_saleslist.size();j++){ //销售信息
					String date_val = giftcard_saleslist.get(j).get("Date").toString();
					if(date_key.equals(date_val)){
						jsonArray.add(giftcard_saleslist.get(j));
					}
				}
				jsonObject.put(date_key,jsonArray);
			}
			// A page without dates leaves saleslist out of the response entirely.
			if(jsonObject != null  && jsonObject.size() > 0){
				map.put("saleslist",jsonObject.toString());
			}
		}
		map.put("page",page);
		return JSON.toJSONString(map);
	}

	@RequestMapping(value = "/{giftcardid}/{employeeid}/giftcardqrcode")
	public ModelAndView giftcardqrcode (HttpServletRequest request,@PathVariable String giftcardid,@PathVariable String employeeid) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("employeeid",employeeid);
		map.put("giftcardid",giftcardid);
		// giftcardid from the path must be numeric.
		WGiftcard wGiftcard = iwGiftCardService.selectByPrimaryKey(Integer.valueOf(giftcardid));
		map.put("wGiftcard",wGiftcard);
		String shoplogo = "";
		String ipurl = "";
		List<Short> configidlist = new ArrayList<Short>();
		configidlist.add((short) 2);
		configidlist.add((short) 69);
		WConfigExample wConfigExample = new WConfigExample();
		wConfigExample.createCriteria().andConfigidIn(configidlist);
		wConfigExample.setOrderByClause(" ConfigID asc");
		List<WConfig> wConfigs = iwConfigService.selectByExample(wConfigExample);
		// Configs 2 and 69 are matched by id rather than by list position, so a missing row just
		// leaves shoplogo or ipurl empty.
		for(int i=0;i<wConfigs.size();i++){
			if(wConfigs.get(i).getConfigid() == 2){
				shoplogo = wConfigs.get(i).getItemvalue();
			}
			if(wConfigs.get(i).getConfigid() == 69){
				ipurl = wConfigs.get(i).getItemvalue();
			}
		}
		map.put("shoplogo",shoplogo);
		// The page shows a QR image produced by guideqrcode for the same employee and gift card.
		String qrcodeurl = ipurl +"/salescenter/qrcode.html?employeeid="+ employeeid +"&giftcardid="+ giftcardid;
		map.put("qrcodeurl",qrcodeurl);
		return new ModelAndView("giftcard/qrcode", map);
	}

	@RequestMapping(value = "/qrcode")
	@ResponseBody
	public void guideqrcode(HttpServletRequest request, HttpServletResponse response) {
		try {
			String employeeid = request.getParameter("employeeid");
			String giftcardid = request.getParameter("giftcardid");
			// The image is sent as an attachment named barcode.jpg with caching disabled.
			response.addHeader("Content-Disposition", "attachment;filename=barcode.jpg");
			// 设定输出的类型
			response.setHeader("Pragma", "No-cache");
			response.setHeader("Cache-Control", "No-cache");
			response.setDateHeader("Expires", 0);
			response.setContentType("image/jpeg");
			//size
			int imgsqu = 400;
			// Config 69 must exist; the QR encodes its base URL plus /giftcard/card.html with
			// guideid and giftcardid.
			WConfig wConfig = iwConfigService.selectByPrimaryKey((short) 69);
			System.out.println("wConfig:"+wConfig);
			String url = wConfig.getItemvalue() + "/giftcard/card.html?guideid=" + employeeid +"&giftcardid="+ giftcardid;
			System.out.println("url:"+url);
			// ZXing hints: ISO-8859-1 character set, no margin, and the highest error-correction
			// level H, rendered at 400x400.
			Map hints = new HashMap();
			hints.put(EncodeHintType.CHARACTER_SET, "ISO-8859-1");//设置字符编码
			hints.put(EncodeHintType.MARGIN, 0);                  //设置二维码边距
			hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);//设置容错级别，进行纠错
			MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
			BitMatrix bitMatrix = multiFormatWriter.encode(url, BarcodeFormat.QR_CODE, imgsqu, imgsqu,hints);
			BufferedImage image = MatrixToImageWriter.toBufferedImage(bitMatrix);
			// Errors are only logged, so a failure before this write leaves an empty response
			// body.
			ImageIO.write(image,"JPEG", response.getOutputStream());
		} catch(Exception e) {
			e.getMessage();
			e.printStackTrace();
		}
	}

	@RequestMapping(value = "/cardpercentage")
	public ModelAndView cardpercentage(HttpServletRequest request, HttpServletResponse response) {
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");
		Map<String, Object> map = new HashMap<String, Object>();
		// The session employee is required.
		Employee employee = (Employee) request.getSession().getAttribute("employee");
		map.put("employeeid",employee.getEmployeeid());
		return new ModelAndView("giftcard/cardpercentage", map);
	}

	@RequestMapping(value = "/percentagelist")
	@ResponseBody
	public String percentagelist(HttpServletRequest request, HttpServletResponse response) {
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");
		Map<String, Object> map = new HashMap<String, Object>();
		String employeeid = request.getParameter("employeeid");
		// pageNo must be numeric; 5 dates per page.
		int pageNo =  Integer.valueOf(request.getParameter("pageNo"));
		PagingView page = new PagingView(pageNo);
		page.setPageSize(5);
		List<LinkedHashMap<String, Object>> giftcard_salesdate = iVipSevice.percentage_salesdate(employeeid, page);

		String dates = "";
		for(int i=0;i<giftcard_salesdate.size();i++){
			dates += ",'"+ giftcard_salesdate.get(i).get("Date").toString() +"'";
		}
		JSONObject jsonObject = new JSONObject();
		// Same date grouping as saleslist, but over commission rows of this employee.
		if(dates != null && !"".equals(dates)){
			dates = dates.substring(1,dates.length());
			List<LinkedHashMap<String, Object>> giftcard_saleslist = iVipSevice.percentage_saleslist(employeeid,dates);
			for(int i=0;i<giftcard_salesdate.size();i++){     //日期
				String date_key = giftcard_salesdate.get(i).get("Date").toString();
				JSONArray jsonArray = new JSONArray();
				for(int j=0;j<giftcard_saleslist.size();j++){ //销售信息
					String date_val = giftcard_saleslist.get(j).get("Date").toString();
					if(date_key.equals(date_val)){
						jsonArray.add(giftcard_saleslist.get(j));
					}
				}
				jsonObject.put(date_key,jsonArray);
			}
			if(jsonObject != null  && jsonObject.size() > 0){
				map.put("saleslist",jsonObject.toString());
			}
		}
		map.put("page",page);
		return JSON.toJSONString(map);
	}

	@RequestMapping(value = "/cardsales")
	public ModelAndView cardsales(HttpServletRequest request, HttpServletResponse response) {
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");
		Map<String, Object> map = new HashMap<String, Object>();
		// The session employee is required.
		Employee employee = (Employee) request.getSession().getAttribute("employee");
		String vipid = request.getParameter("vipid");
		String vipname = request.getParameter("vipname");
		String cardcode = request.getParameter("cardcode");
		String paytype = request.getParameter("paytype");    //付款方式
		try {
			// vipname is re-decoded without the round-trip check; a missing one becomes "".
			if(vipname != null  && !"".equals(vipname)) {
				vipname = new String(vipname.getBytes("ISO-8859-1"), "UTF-8");
			} else {
				vipname = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		map.put("employeeid",employee.getEmployeeid());
		map.put("vipid",vipid);
		map.put("vipname",vipname);
		map.put("cardcode",cardcode);
		map.put("paytype",paytype);
		return new ModelAndView("giftcard/cardsales", map);
	}

	@RequestMapping(value = "/choosevip")
	public ModelAndView choosevip(HttpServletRequest request, HttpServletResponse response) {
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");
		Map<String, Object> map = new HashMap<String, Object>();
		Employee employee = (Employee) request.getSession().getAttribute("employee");
		String vipid = request.getParameter("vipid");
		String vipname = request.getParameter("vipname");
		String cardcode = request.getParameter("cardcode");
		String paytype = request.getParameter("paytype");    //付款方式
		String keyword = request.getParameter("keyword");
		// Nulls become "" first, so both values can be re-decoded without a null check.
		if(vipname == null) {
			vipname = "";
		}
		if(keyword == null){
			keyword = "";
		}
		try {
			vipname = new String(vipname.getBytes("ISO-8859-1"), "UTF-8");
			keyword = new String(keyword.getBytes("ISO-8859-1"), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Limits the list to active VIPs assigned to the session employee; conditions is passed to
		// the service as a SQL condition fragment.
		String conditions = "b.StopFlag=0 and EmployeeID='"+ employee.getEmployeeid() +"'";
		//模糊查询
		if(keyword != null && !"".equals(keyword)){
			// quotes doubled so the keyword stays inside the SQL literal
			String escapedKeyword = keyword.replace("'", "''");
			// With keyword 138, VIPs whose Code, MobilePhone or name contains 138 are listed.
			conditions +=" and (b.Code like '%" + escapedKeyword + "%' or b.MobilePhone like '%" + escapedKeyword + "%' or b.VIP like '%" + escapedKeyword + "%')";
		}
		List<LinkedHashMap<String, Object>> guideviplist = iwGuideService.guidevip(conditions);
		map.put("guideviplist",guideviplist);
		map.put("keyword",keyword);
		map.put("vipid",vipid);
		map.put("vipname",vipname);
		map.put("cardcode",cardcode);
		map.put("paytype",paytype);
		return new ModelAndView("giftcard/choosevip", map);
	}

	@RequestMapping(value = "/choosepaytype")
	public ModelAndView choosepay(HttpServletRequest request, HttpServletResponse response) {
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");
		Map<String, Object> map = new HashMap<String, Object>();
		// Renders the payment-type choice page with an empty model.
		return new ModelAndView("giftcard/paytype", map);
	}












	/**
	 * 礼品卡——预购礼品卡（记录预购会员和员工）
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping("checkcard")
	@ResponseBody
	public JsonMessage checkcard(HttpServletRequest request, HttpServletResponse response) {
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");

		JsonMessage jsonMessage = new JsonMessage();
		try {
			String employeeid = request.getParameter("employeeid");// 员工id
			String vipid = request.getParameter("vipid");// 购买会员
			String cardcode = request.getParameter("cardcode");// 卡号
			// The strings "null" and "undefined" are treated like a missing vipid, and the same
			// holds for cardcode below.
			if (vipid == null || "".equals(vipid) || "null".equals(vipid) || "undefined".equals(vipid)) {
				jsonMessage.setCode("0");
				jsonMessage.setMessage("请选择会员");
				return jsonMessage;
			}

			if (cardcode == null || "".equals(cardcode) || "null".equals(cardcode) || "undefined".equals(cardcode)) {
				jsonMessage.setCode("0");
				jsonMessage.setMessage("请输入卡号");
				return jsonMessage;
			}

			// Only a card that exists and has status 0 can be pre-bought; any other card is
			// answered with "卡号无效".
			WGiftcardvip wGiftcardvip = iwGiftcardvipService.selectByPrimaryKey(cardcode);
			if (wGiftcardvip != null && wGiftcardvip.getStatus() == 0) {

				// 判断领取数量是否超过规定的限领数量
				WGiftcardvipExample wGiftcardvipExample = new WGiftcardvipExample();
				// Counts this VIP's cards of the same gift card by the vipid field; the
				// pre-purchase below writes prepayvip, not vipid.
				wGiftcardvipExample.createCriteria().andVipidEqualTo(vipid).andGiftcardidEqualTo(wGiftcardvip.getGiftcardid());
				List<WGiftcardvip> wGiftcardvipsList = iwGiftcardvipService.selectByExample(wGiftcardvipExample);
				if (wGiftcardvipsList != null && wGiftcardvipsList.size() > 0) {
					WGiftcard wGiftcard = iwGiftCardService.selectByPrimaryKey(wGiftcardvip.getGiftcardid());
					if (wGiftcard != null && wGiftcard.getLimitnum() != null && wGiftcard.getLimitnum() > 0) {
						// 获取还能领取的数量。如果小于1表示已经超过限制数量
						int leftnum = wGiftcard.getLimitnum() - wGiftcardvipsList.size();
						// leftnum = limitnum - owned, so a limit of 2 with 2 already owned gives 0
						// and the request is rejected. A limit of 0 or null means no limit.
						if (leftnum < 1) {
							jsonMessage.setCode("0");
							jsonMessage.setMessage("已超过每人限领数");
							return jsonMessage;
						}
					}
				}

				// Records who pre-bought the card and for which VIP; the selective update leaves
				// the card's status unchanged.
				wGiftcardvip.setPrepayemployee(employeeid);
				wGiftcardvip.setPrepayvip(vipid);
				iwGiftcardvipService.updateByPrimaryKeySelective(wGiftcardvip);

				jsonMessage.setCode("1");
				jsonMessage.setMessage("预购成功");
			} else {
				jsonMessage.setCode("0");
				jsonMessage.setMessage("卡号无效");
			}

		} catch (Exception e) {
			e.printStackTrace();
			jsonMessage.setCode("0");
			jsonMessage.setMessage("购买失败！" + e.getMessage());
		}
		return jsonMessage;
	}

	/**
	 * 收款扫码
	 * 
	 * @return
	 */
	@RequestMapping("/receivables")
	public ModelAndView receivables(HttpServletRequest request, HttpServletResponse response) {
		Map<String, Object> map = new HashMap<String, Object>();
		String cardcode = request.getParameter("cardcode");
		String paytype = request.getParameter("paytype");
		// Only a card with status 0 is offered for payment; otherwise the view gets useablecard
		// "unuseable".
		WGiftcardvip wGiftcardvip = iwGiftcardvipService.selectByPrimaryKey(cardcode);
		if (wGiftcardvip != null && wGiftcardvip.getStatus() == 0) {
			WGiftcard wGiftcard = iwGiftCardService.selectByPrimaryKey(wGiftcardvip.getGiftcardid());
			BigDecimal payamount = wGiftcard.getCardvalue();
			// A card value of zero or less redirects to the gift-card management page instead of
			// showing a payment code.
			if (payamount.compareTo(BigDecimal.ZERO) < 1) {
				return new ModelAndView("redirect:/salescenter/giftcardmanagement.html", map);
			}
			String code_url = "";
			String paymenttype = "微信支付";

			// paytype "1" selects the Alipay QR image; any other value selects WeChat Pay. Both
			// URLs point back to this controller with the card code.
			if (paytype != null && "1".equals(paytype)) {
				paymenttype = "支付宝支付";
				code_url = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + request.getContextPath() + "/salescenter/alipayqrcode.html"
						+ "?cardcode=" + cardcode;
			} else {
				paymenttype = "微信支付";
				code_url = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + request.getContextPath() + "/salescenter/wxpayqrcode.html"
						+ "?cardcode=" + cardcode;
			}

			map.put("useablecard", "useable");// 可用为卡
			map.put("cardno", cardcode);
			map.put("payamount", payamount);
			map.put("code_url", code_url);
			map.put("paymenttype", paymenttype);
		} else {
			map.put("useablecard", "unuseable");// 不可用为卡
		}

		// Config 86 must exist; its value reaches the view as port.
		WConfig wConfig = iwConfigService.selectByPrimaryKey((short) 86);
		map.put("port", wConfig.getItemvalue());

		return new ModelAndView("giftcard/receivables", map);
	}

	/**
	 * 礼品卡 微信支付二维码
	 * 
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	@RequestMapping("/wxpayqrcode")
	@ResponseBody
	public void wxpayqrcode(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String cardcode = request.getParameter("cardcode");// 卡号
		// The card and its gift card are loaded outside the try, so an unknown card code throws
		// out of the handler.
		WGiftcardvip wGiftcardvip = iwGiftcardvipService.selectByPrimaryKey(cardcode);
		WGiftcard wGiftcard = iwGiftCardService.selectByPrimaryKey(wGiftcardvip.getGiftcardid());

		// The card code serves as the merchant order number, so one card maps to one order unless
		// the duplicate retry below adds a suffix.
		String out_trade_no = cardcode;

		// 获取微信支付配置信息
		List<Short> list = new ArrayList<Short>();
		// Configs 6, 11 and 111, read in ascending id order, supply appid, mch_id and body by
		// position, so all three rows must exist.
		list.add((short) 6);
		list.add((short) 11);
		list.add((short) 111);
		WConfigExample example = new WConfigExample();
		example.createCriteria().andConfigidIn(list);
		example.setOrderByClause(" ConfigID asc");
		List<WConfig> configslist = iwConfigService.selectByExample(example);
		String appId = configslist.get(0).getItemvalue();
		String mch_id = configslist.get(1).getItemvalue();
		String body = configslist.get(2).getItemvalue();
		String currTime = CommonUtil.getCurrTime();
		String strRandom = CommonUtil.getRandom(4) + "";
		// The nonce is the part of CommonUtil.getCurrTime() from index 8 on, followed by
		// getRandom(4).
		String nonceStr = currTime.substring(8, currTime.length()) + strRandom;
		BigDecimal total_fee = wGiftcard.getCardvalue();// 卡面金额
		BigDecimal a = new BigDecimal(100);
		// WeChat Pay expects the amount in cents. 99.999 becomes 9999.9 and is cut down to 9999;
		// 100.00 becomes 10000.
		total_fee = total_fee.multiply(a);// 乘以100
		total_fee = total_fee.setScale(0, BigDecimal.ROUND_DOWN); // 乘以100以后，保留0位小数，多余的小数位舍去
		String trade_type = "NATIVE";
		String spbill_create_ip = request.getRemoteAddr();
		// WeChat Pay posts the payment result to this notify URL.
		String notify_url = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + request.getContextPath() + "/qrcodepay/giftcard/wxqrcodepay.html";

		// WeChat Pay signs the parameters in ascending key order, which the TreeMap supplies.
		SortedMap<String, String> sortedMap = new TreeMap<String, String>();
		sortedMap.put("appid", appId);
		sortedMap.put("mch_id", mch_id);
		sortedMap.put("nonce_str", nonceStr);
		sortedMap.put("body", body);
		sortedMap.put("out_trade_no", out_trade_no);
		sortedMap.put("total_fee", total_fee.toString());
		sortedMap.put("spbill_create_ip", spbill_create_ip);
		sortedMap.put("notify_url", notify_url);
		sortedMap.put("trade_type", trade_type);
		String sign = iWechatService.createSign(sortedMap);

		// The request XML carries the same values as the signed map; sign and body are wrapped in
		// CDATA.
		String xml = "<xml><appid>" + appId + "</appid><mch_id>" + mch_id + "</mch_id><nonce_str>" + nonceStr + "</nonce_str><sign><![CDATA[" + sign + "]]></sign><body><![CDATA[" + body
				+ "]]></body><out_trade_no>" + out_trade_no + "</out_trade_no><total_fee>" + total_fee + "</total_fee><spbill_create_ip>" + spbill_create_ip + "</spbill_create_ip><notify_url>"
				+ notify_url + "</notify_url><trade_type>" + trade_type + "</trade_type></xml>";

		try {
			// The reply XML is scanned by element name; missing elements keep their "" defaults.
			String result = AdvancedUtil.unifiedorder(xml);
			Document doc = DocumentHelper.parseText(result);
			String return_code = "";// 通信标识
			String return_msg = "";// 错误信息
			String result_code = "";// 交易标识
			String err_code = "";// 错误代码
			String err_code_des = "";// 错误代码描述
			String code_url = "";
			Iterator<Element> iterator = doc.getRootElement().elementIterator();
			while (iterator.hasNext()) {
				Element e = iterator.next();
				if (e.getName().equals("return_code")) {
					return_code = e.getStringValue();
				}
				if (e.getName().equals("return_msg")) {
					return_msg = e.getStringValue();
				}

				if (e.getName().equals("result_code")) {
					result_code = e.getStringValue();
				}
				if (e.getName().equals("err_code")) {
					err_code = e.getStringValue();
				}
				if (e.getName().equals("err_code_des")) {
					err_code_des = e.getStringValue();
				}
				if (e.getName().equals("code_url")) {
					code_url = e.getStringValue();
				}
			}

			// On "商户订单号重复" the order number gets a counter suffix: "C1" becomes "C1_1", and "C1_1"
			// becomes "C1_2". The request is re-signed and sent once more with the same nonce.
			if ("商户订单号重复".equals(err_code_des)) {
				// 订单号重复需要 变为新的订单号，获取新的二维码
				if (out_trade_no.indexOf("_") > -1) {
					// Everything after the first underscore must be a number; Integer.valueOf
					// parses the part after the split.
					String[] orderno = out_trade_no.split("_");
					out_trade_no = orderno[0] + "_" + String.valueOf(Integer.valueOf(orderno[1]) + 1);
				} else {
					out_trade_no = out_trade_no + "_" + "1";
				}

				sortedMap = new TreeMap<String, String>();
				sortedMap.put("appid", appId);
				sortedMap.put("mch_id", mch_id);
				sortedMap.put("nonce_str", nonceStr);
				sortedMap.put("body", body);
				sortedMap.put("out_trade_no", out_trade_no);
				sortedMap.put("total_fee", total_fee.toString());
				sortedMap.put("spbill_create_ip", spbill_create_ip);
				sortedMap.put("notify_url", notify_url);
				sortedMap.put("trade_type", trade_type);
				sign = iWechatService.createSign(sortedMap);
				xml = "<xml><appid>" + appId + "</appid><mch_id>" + mch_id + "</mch_id><nonce_str>" + nonceStr + "</nonce_str><sign><![CDATA[" + sign + "]]></sign><body><![CDATA[" + body
						+ "]]></body><out_trade_no>" + out_trade_no + "</out_trade_no><total_fee>" + total_fee + "</total_fee><spbill_create_ip>" + spbill_create_ip
						+ "</spbill_create_ip><notify_url>" + notify_url + "</notify_url><trade_type>" + trade_type + "</trade_type></xml>";
				result = AdvancedUtil.unifiedorder(xml);
				doc = DocumentHelper.parseText(result);
				Iterator<Element> iterator1 = doc.getRootElement().elementIterator();
				while (iterator1.hasNext()) {
					Element e = iterator1.next();
					if (e.getName().equals("return_code")) {
						return_code = e.getStringValue();
					}
					if (e.getName().equals("return_msg")) {
						return_msg = e.getStringValue();
					}

					if (e.getName().equals("result_code")) {
						result_code = e.getStringValue();
					}
					if (e.getName().equals("err_code")) {
						err_code = e.getStringValue();
					}
					if (e.getName().equals("err_code_des")) {
						err_code_des = e.getStringValue();
					}
					if (e.getName().equals("code_url")) {
						code_url = e.getStringValue();
					}
				}
			}

			// A FAIL in return_code or result_code is logged with all codes to SysLog under
			// "获取微信付款二维码".
			if ("FAIL".equals(return_code) || "FAIL".equals(result_code)) {
				String erromsg = "return_code:" + return_code + ",return_msg:" + return_msg + ",result_code:" + result_code + ",err_code:" + err_code + ",err_code_des:" + err_code_des;
				// 生成微信支付错误日志
				SysLog sysLog = new SysLog();
				sysLog.setMemo(erromsg);
				sysLog.setModelname("获取微信付款二维码");
				sysLog.setTime(new Date());
				sysLogMapper.insertSelective(sysLog);
			}

			// Only a returned code_url is turned into a 400x400 JPEG QR; otherwise the response
			// body stays empty.
			if (code_url != null && !"".equals(code_url)) {
				response.addHeader("Content-Disposition", "attachment;filename=barcode.jpg");
				response.setHeader("Pragma", "No-cache");
				response.setHeader("Cache-Control", "No-cache");
				response.setDateHeader("Expires", 0);
				response.setContentType("image/jpeg");
				// 二维码的宽和高
				int imgsqu = 400;
				Map hints = new HashMap();
				hints.put(EncodeHintType.CHARACTER_SET, "ISO-8859-1");
				hints.put(EncodeHintType.MARGIN, 0);
				hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
				MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
				BitMatrix bitMatrix = multiFormatWriter.encode(code_url, BarcodeFormat.QR_CODE, imgsqu, imgsqu, hints);
				BufferedImage image = MatrixToImageWriter.toBufferedImage(bitMatrix);
				ImageIO.write(image, "JPEG", response.getOutputStream());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 礼品卡支付宝二维码
	 * 
	 * @param request
	 * @throws Exception
	 */
	@RequestMapping("/alipayqrcode")
	@ResponseBody
	public void alipayqrcode(HttpServletRequest request, HttpServletResponse response) throws Exception {
		try {

			// The QR leads to this controller's /{cardcode}/alipay page; the card code is placed
			// in the path as it is.
			String cardcode = request.getParameter("cardcode");// 卡号,支付宝的订单号就直接用卡号

			String url = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + request.getContextPath() + "/salescenter/" + cardcode + "/alipay.html";

			response.addHeader("Content-Disposition", "attachment;filename=barcode.jpg");
			response.setHeader("Pragma", "No-cache");
			response.setHeader("Cache-Control", "No-cache");
			response.setDateHeader("Expires", 0);
			response.setContentType("image/jpeg");
			// 二维码的宽和高
			int imgsqu = 400;
			// Same QR settings as the other images: ISO-8859-1, no margin, level H, 400x400.
			Map hints = new HashMap();
			hints.put(EncodeHintType.CHARACTER_SET, "ISO-8859-1");
			hints.put(EncodeHintType.MARGIN, 0);
			hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
			MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
			BitMatrix bitMatrix = multiFormatWriter.encode(url, BarcodeFormat.QR_CODE, imgsqu, imgsqu, hints);
			BufferedImage image = MatrixToImageWriter.toBufferedImage(bitMatrix);
			ImageIO.write(image, "JPEG", response.getOutputStream());
		} catch (Exception e) {
			e.getMessage();
			e.printStackTrace();
		}

	}

	/**
	 * 礼品卡的支付宝链接
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping("/{cardcode}/alipay")
	public ModelAndView alipay(HttpServletRequest request, HttpServletResponse response, @PathVariable String cardcode) {
		Map<String, Object> map = new HashMap<String, Object>();

		// The default target is the coupon list page, so any failure below sends the payer there
		// instead of to Alipay.
		String sHtmlText = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + request.getContextPath() + "/vipticket/mycoupons.html";

		try {
			// 获取订单信息，这里的订单号其实就是卡号
			WGiftcardvip wGiftcardvip = iwGiftcardvipService.selectByPrimaryKey(cardcode);
			// Loads the gift card for the amount and the pre-paying VIP, who is put into the
			// session before leaving for Alipay.
			WGiftcard wGiftcard = iwGiftCardService.selectByPrimaryKey(wGiftcardvip.getGiftcardid());
			Vip vip = iVipSevice.selectByPrimaryKey(wGiftcardvip.getPrepayvip());// 获取会员信息
			vipService.setvipsession(request, vip);

			String notify_url = request.getScheme() + "://" + request.getServerName() + request.getContextPath() + "/qrcodepay/giftcard/notify.do";
			String call_back_url = request.getScheme() + "://" + request.getServerName() + request.getContextPath() + "/qrcodepay/giftcard/callback.do";
			String merchant_url = request.getScheme() + "://" + request.getServerName() + request.getContextPath() + "/qrcodepay/giftcard/" + cardcode + "/suspend.do";
			String sign_type = "0001";// 签名方式
			String format = "xml";
			String v = "2.0";
			// req_id is the card code followed by four random digits, so each page load makes a
			// new request id for the same order.
			String req_id = cardcode + CommonUtil.getRandom(4);// 请求号（订单号+随机数）

			// 获取支付宝支付所需的信息

			WConfigExample example = new WConfigExample();
			// Alipay settings come from the configs of kind "20": config number "3" is the
			// partner, and "1" the seller account.
			example.createCriteria().andKindEqualTo("20");
			List<WConfig> list = iwConfigService.selectByExample(example);
			String partner = "";// 合作者身份（商户）
			String seller_email = "";// 卖家支付宝帐户
			for (WConfig wConfig : list) {
				if ("3".equals(wConfig.getConfigno())) {// 配置编号为3的是 partner
					partner = wConfig.getItemvalue();
				}
				if ("1".equals(wConfig.getConfigno())) {// 配置编号为1的是卖家支付宝帐号
					seller_email = wConfig.getItemvalue();
				}
			}

			String out_trade_no = cardcode;// 商户订单号
			String subject = "礼品卡" + cardcode;// 订单名称
			BigDecimal total_fee = wGiftcard.getCardvalue();// 付款金额
			// The trade is created for the card code as order number, "礼品卡" plus the code as
			// subject, and the card value as amount.
			String req_dataToken = "<direct_trade_create_req><notify_url>" + notify_url + "</notify_url><call_back_url>" + call_back_url + "</call_back_url><seller_account_name>" + seller_email
					+ "</seller_account_name><out_trade_no>" + out_trade_no + "</out_trade_no><subject>" + subject + "</subject><total_fee>" + total_fee + "</total_fee><merchant_url>"
					+ merchant_url + "</merchant_url></direct_trade_create_req>";
			Map<String, String> sParaTempToken = new HashMap<String, String>();
			sParaTempToken.put("service", "alipay.wap.trade.create.direct");
			sParaTempToken.put("partner", partner);
			sParaTempToken.put("_input_charset", "utf-8");
			sParaTempToken.put("sec_id", sign_type);
			sParaTempToken.put("format", format);
			sParaTempToken.put("v", v);
			sParaTempToken.put("req_id", req_id);
			sParaTempToken.put("req_data", req_dataToken);
			// 建立请求并签名
			String mysign = iAliService.buildRequestMysign(sParaTempToken, sign_type);

			// The signature is computed on the raw req_data; only afterwards is req_data swapped
			// for its URL-encoded form to build the token request URL, and swapping earlier would
			// sign the wrong value.
			sParaTempToken.remove("req_data");
			sParaTempToken.put("req_data", URLEncoder.encode(req_dataToken, "utf-8"));
			String requestUrl = AdvancedUtil.buildRequest(sParaTempToken, sign_type, URLEncoder.encode(mysign));
			// 获取加密的token令牌信息
			String tokenurl = CommonUtil.gethttpsRequest(requestUrl, "POST", null);
			// The token reply is URL-decoded before getRequestToken extracts request_token from
			// it.
			String request_token = iAliService.getRequestToken(URLDecoder.decode(tokenurl, "utf-8"), sign_type);
			// Second step: auth_and_execute with that token, signed in the same way; the resulting
			// URL goes to the jump view.
			String req_data = "<auth_and_execute_req><request_token>" + request_token + "</request_token></auth_and_execute_req>";
			Map<String, String> sParaTemp = new HashMap<String, String>();
			sParaTemp.put("service", "alipay.wap.auth.authAndExecute");
			sParaTemp.put("partner", partner);
			sParaTemp.put("_input_charset", "utf-8");
			sParaTemp.put("sec_id", sign_type);
			sParaTemp.put("format", format);
			sParaTemp.put("v", v);
			sParaTemp.put("req_data", req_data);
			// 建立请求并签名
			String sign = iAliService.buildRequestMysign(sParaTemp, sign_type);
			sign = URLEncoder.encode(sign);
			// 建立请求
			sHtmlText = AdvancedUtil.buildRequest(sParaTemp, sign_type, sign);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// alipayurl is either the built Alipay URL or, after a failure, the coupon list page.
		map.put("alipayurl", sHtmlText);
		return new ModelAndView("guide/jumpalipay", map);
	}

	/**
	 * 商品列表加载（分页）
	 * 
	 * @param request
	 * @return
	 */
	@RequestMapping("/goodslistload")
	@ResponseBody
	public String goodslistload(HttpServletRequest request) {
		String pageNo = request.getParameter("pageNo");// 当前页
		String sort = request.getParameter("sort");// 排序方式
		String glCondition = request.getParameter("glCondition");// 商品名称搜索条件
		// pageNo, sort and glCondition go to the service unparsed; the key is reset to dataSource
		// after the call so the next call on this thread starts from the default.
		HashMap<String, Object> map = iwGoodsService.goodsList(pageNo, sort, glCondition);
		MultipleDataSource.setDataSourceKey("dataSource");
		return JSON.toJSONString(map);
	}
}
