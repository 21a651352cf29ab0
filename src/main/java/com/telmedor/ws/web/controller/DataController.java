/*
 * Backs the reporting pages under /data, each usually as a pair: a page action that returns a view
 * model, and a "Loading" action that reads request parameters, calls a service and returns the
 * result as a JSON string through fastjson. Most page actions take the logged-in WUser from the
 * session attribute "user", fetch its rights for a fixed numeric code, and pre-fill a default date
 * range. The "out…" actions build the same data and stream it as a spreadsheet through an Excel
 * helper's downloadFile. State shared across calls: labelProudctLoading writes session attributes
 * "d1" and "d2" that labelDetail later reads. The chat actions switch MultipleDataSource to
 * "dataSource2" for their query and set it back to "dataSource" afterwards. Filters for chat and
 * label-product queries are assembled here as SQL condition text, with values passed through
 * escapeSql.
 */
package com.telmedor.ws.web.controller;

import com.alibaba.fastjson.JSON;
import com.telmedor.ws.base.MultipleDataSource;
import com.telmedor.ws.data.dao.DepartmentMapper;
import com.telmedor.ws.data.dao.DepartmenttypeMapper;
import com.telmedor.ws.data.dao.DistrictMapper;
import com.telmedor.ws.data.dao.ViptypeMapper;
import com.telmedor.ws.data.dao.WConfigMapper;
import com.telmedor.ws.data.dao.WLabelMapper;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.Departmenttype;
import com.telmedor.ws.data.entity.District;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.Viptype;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WLabel;
import com.telmedor.ws.data.entity.WLabelExample;
import com.telmedor.ws.data.entity.WReportorder;
import com.telmedor.ws.data.entity.WReportorderExample;
import com.telmedor.ws.data.entity.WUser;
import com.telmedor.ws.service.IBaseService;
import com.telmedor.ws.service.IDataService;
import com.telmedor.ws.service.IEshoporderService;
import com.telmedor.ws.service.IVipSevice;
import com.telmedor.ws.service.IWReportOrderService;
import com.telmedor.ws.service.IWReportactiveService;
import com.telmedor.ws.service.IWUVService;
import com.telmedor.ws.service.impl.RoleRightService;
import com.telmedor.ws.util.PagingView;
import com.telmedor.ws.util.impl.ExcelChatData;
import com.telmedor.ws.util.impl.ExcelDeptDetail;
import com.telmedor.ws.util.impl.ExcelDeptVipData;
import com.telmedor.ws.util.impl.ExcelGoodsLabelDetailList;
import com.telmedor.ws.util.impl.ExcelGoodsLabelList;
import com.telmedor.ws.util.impl.ExcelVipList;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * Spring MVC controller mapped at /data. Every handler reads its input from the raw
 * HttpServletRequest rather than from bound parameters, so a missing parameter arrives as null.
 */
@Controller
@RequestMapping("/data")
public class DataController {
	/**
	 * Used directly, with no service in between, only by labeldetailChoiceLoading.
	 */
	@Autowired
	WLabelMapper wLabelMapper;
	/**
	 * selectOperatingID(roleId, code) returns the list of rights that the page actions pass to
	 * their views under the key "rights".
	 */
	@Autowired
	RoleRightService rightservice;
	@Autowired
	IWUVService iwuvService;
	@Autowired
	IWReportOrderService iwReportOrderService;
	@Autowired
	IEshoporderService iEshoporderService;
	@Autowired
	IWReportactiveService iwReportactiveService;
	@Autowired
	IDataService iDataService;
	@Autowired
	IVipSevice iVipSevice;
	@Autowired
	IBaseService iBaseService;
	@RequestMapping("/orderdata")
	public ModelAndView orderData(HttpServletRequest request) {
		// Expects a logged-in user in the session; if the "user" attribute is absent, getRoleid()
		// is called on null and throws.
		WUser user=(WUser) request.getSession().getAttribute("user");
		List<String> rights=rightservice.selectOperatingID(user.getRoleid(), 901);
		Date now=new Date();
		// Date.getYear() counts from 1900 and getMonth() is zero-based, which is why 1900 and 1
		// are added.
		int year=now.getYear()+1900;
		int month=now.getMonth()+1;
		String m="";
		// Zero-pads single-digit months so d1 matches the yyyy-MM-dd pattern used for d2, e.g.
		// month 3 gives "03" while month 11 stays "11".
		if(month>0&&month<10)
		{
			m="0"+String.valueOf(month);
		}
		else {
			m=String.valueOf(month);
		}
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		String d1=year+"-"+m+"-"+"01";
		String d2=sdf.format(now);
		HashMap<String , Object> map=new HashMap<String, Object>();
		map.put("rights", rights);
		map.put("d1", d1);
		map.put("d2", d2);
		return new ModelAndView("Data/orderdata",map);
	}
	@RequestMapping("/orderDataLoading")
	@ResponseBody
	public String orderDataLoading(HttpServletRequest request) {
		String dd1=request.getParameter("d1");
		String dd2=request.getParameter("d2");
		Date d1=new Date();
		Date d2=new Date();
		// Both d1 and d2 must be present and non-empty; if either is missing, the range falls back
		// to the last 30 days.
		if(dd1!=null&&!dd1.equals("")&&dd2!=null&&!dd2.equals(""))
		{
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				d1=sdf.parse(dd1+" 00:00:00");
				// SimpleDateFormat is lenient by default, so "24:00:00" rolls over to midnight at
				// the start of the following day, and the range then takes in the whole of the d2
				// day.
				d2=sdf.parse(dd2+" 24:00:00");
			} catch (Exception e) {
				e.printStackTrace();
				d2=new Date();
				d1=new Date();
			}
		}
		else{
			d2=new Date();
			Calendar rightNow = Calendar.getInstance();  
	            rightNow.setTime(d2);  
	        // Fallback window: d1 is 30 days before the current instant and d2 is the current
	        // instant.
	        rightNow.add(Calendar.DAY_OF_YEAR,-30);
	        d1=rightNow.getTime();
		}
		List<Object> list = new ArrayList<>();
		// Totals come back as one map; when it is null, every total stays zero.
		HashMap<String, Object> data=iwReportOrderService.getData(d1, d2);
		int uvCounts = 0;
		int order_pers = 0 ;
		int orders = 0 ;
		double order_amt = 0 ;
		int pay_pers = 0 ;
		int pay_orders = 0 ;
		double pay_amt = 0 ;
		int sellGoods = 0 ;
		if(data!=null) {
			// Each cast assumes the service stores counts as Integer and amounts as BigDecimal. A
			// missing key unboxes null and throws, and a different numeric type throws
			// ClassCastException.
			uvCounts = (int) data.get("uvCounts");
			order_pers = (int)data.get("order_pers");
			orders = (int) data.get("orders");
			order_amt = ((BigDecimal)data.get("order_amt")).doubleValue();
			pay_pers = (int) data.get("pay_pers");
			pay_orders = (int) data.get("pay_orders");
			pay_amt = ((BigDecimal)data.get("pay_amt")).doubleValue();
			sellGoods = (int) data.get("sellGoods");
		}
		WReportorderExample example = new WReportorderExample();
		// The same d1..d2 bounds drive the detail rows, sorted by ReportDate so they come out in
		// date order.
		example.createCriteria().andReportdateBetween(d1,d2);
		example.setOrderByClause(" ReportDate ");
		List<WReportorder> wReportorders= iwReportOrderService.selectByExample(example);
		// The order of these add calls sets the array index of each value in the JSON, so
		// inserting or reordering a value shifts every index after it.
		list.add(uvCounts);
		list.add(order_pers);
		list.add(orders);
		list.add(order_amt);
		list.add(pay_pers);
		list.add(pay_orders);
		list.add(pay_amt);
		list.add(sellGoods);
		list.add(wReportorders);
		return JSON.toJSONString(list);	
	}
	@RequestMapping("/goodsdata")
	public ModelAndView goodsdata(HttpServletRequest request) {
		WUser user=(WUser) request.getSession().getAttribute("user");
		List<String> rights=rightservice.selectOperatingID(user.getRoleid(), 902);
		Date now=new Date();
		int year=now.getYear()+1900;
		int month=now.getMonth()+1;
		String m="";
		if(month>0&&month<10)
		{
			m="0"+String.valueOf(month);
		}
		else {
			m=String.valueOf(month);
		}
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		String d1=year+"-"+m+"-"+"01";
		String d2=sdf.format(now);
		HashMap<String , Object> map=new HashMap<String, Object>();
		map.put("rights", rights);
		map.put("d1", d1);
		map.put("d2", d2);
		return new ModelAndView("Data/goodsdata",map);
	}
	@RequestMapping("/goodsDataLoading")
	@ResponseBody
	public String goodsDataLoading(HttpServletRequest request) {
		String dd1=request.getParameter("d1");
		String dd2=request.getParameter("d2");
		Date d1=new Date();
		Date d2=new Date();
		if(dd1!=null&&!dd1.equals("")&&dd2!=null&&!dd2.equals(""))
		{
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				d1=sdf.parse(dd1+" 00:00:00");
				d2=sdf.parse(dd2+" 24:00:00");
			} catch (Exception e) {
				e.printStackTrace();
				d2=new Date();
				d1=new Date();
			}
		}
		else{
			d2=new Date();
			Calendar rightNow = Calendar.getInstance();  
	            rightNow.setTime(d2);  
	        rightNow.add(Calendar.DAY_OF_YEAR,-30);
	        d1=rightNow.getTime();
		}
		// These nine activity filters go to goodsData unchanged, each as a raw string, or null
		// when the request does not send it.
		String pv=request.getParameter("pv");
		String uv=request.getParameter("uv");
		String zan=request.getParameter("zan");
		String share=request.getParameter("share");
		String appointment=request.getParameter("appointment");
		String collect=request.getParameter("collect");
		String consult=request.getParameter("consult");
		String cart=request.getParameter("cart");
		String buy=request.getParameter("buy");
		HashMap<String, List<LinkedHashMap<String, Object>>> list=iwReportactiveService.goodsData(pv, uv, zan, share, appointment, collect, consult, cart, buy, d1, d2);
		return JSON.toJSONString(list);	
	}
	@RequestMapping("/vipsdata")
	public ModelAndView vipsdata(HttpServletRequest request) {
		WUser user=(WUser) request.getSession().getAttribute("user");
		List<String> rights=rightservice.selectOperatingID(user.getRoleid(), 902);
		Date now=new Date();
		int year=now.getYear()+1900;
		int month=now.getMonth()+1;
		String m="";
		if(month>0&&month<10)
		{
			m="0"+String.valueOf(month);
		}
		else {
			m=String.valueOf(month);
		}
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		String d1=year+"-"+m+"-"+"01";
		String d2=sdf.format(now);
		HashMap<String , Object> map=new HashMap<String, Object>();
		map.put("rights", rights);
		map.put("d1", d1);
		map.put("d2", d2);
		return new ModelAndView("Data/vipsdata",map);
	}
	@RequestMapping("/vipsDataLoading")
	@ResponseBody
	public String vipsDataLoading(HttpServletRequest request) {
		String d1=request.getParameter("d1");
		String d2=request.getParameter("d2");
		String sex=request.getParameter("sex");
		String age=request.getParameter("age");
		String active=request.getParameter("active");
		String province=request.getParameter("province");
		String register=request.getParameter("register");
		String channels=request.getParameter("channels");
		String address=request.getParameter("address");
		String department=request.getParameter("department");
		HashMap<String , Object> map=iDataService.vipsData(d1, d2, sex, age, active, province, register, channels, address, department);
		return JSON.toJSONString(map);	
	}
	@RequestMapping("/deptData")
	public ModelAndView deptData(HttpServletRequest request) {
		WUser user=(WUser) request.getSession().getAttribute("user");
		List<String> rights=rightservice.selectOperatingID(user.getRoleid(), 904);
		Date now=new Date();
		int year=now.getYear()+1900;
		int month=now.getMonth()+1;
		String m="";
		if(month>0&&month<10)
		{
			m="0"+String.valueOf(month);
		}
		else {
			m=String.valueOf(month);
		}
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		String d1=year+"-"+m+"-"+"01";
		String d2=sdf.format(now);
		HashMap<String , Object> map=new HashMap<String, Object>();
		map.put("rights", rights);
		map.put("d1", d1);
		map.put("d2", d2);
		return new ModelAndView("Data/deptdata",map);
	}
	@RequestMapping("/deptDataLoading")
	@ResponseBody
	public String deptDataLoading(HttpServletRequest request) {
		String d1=request.getParameter("d1");
		String d2=request.getParameter("d2");
		String channels=request.getParameter("channels");
		String address=request.getParameter("address");
		String department=request.getParameter("department");
		String viptype=request.getParameter("viptype");
		HashMap<String , Object> map=iDataService.deptData(channels, address, department, d1, d2, viptype);
		List<HashMap<String, Object>> list=iDataService.deptLineData(channels, address, department, d1, d2, viptype);
		// HashMap.put replaces any value deptData already stored under "list", so the line rows
		// take that key.
		map.put("list", list);
		return JSON.toJSONString(map);	
	}
	@RequestMapping("/deptChoiceLoading")
	@ResponseBody
	public String deptChoiceLoading(HttpServletRequest request) {
		String type=request.getParameter("type");
		HashMap<String, Object> map=new HashMap<String, Object>();
		// type must be present, because equals is called on it. Any value other than "depttype",
		// "district" or "viptype" falls through to the full department list.
		if(type.equals("depttype")) {
			List<Departmenttype> list=iBaseService.selectByExample(null, DepartmenttypeMapper.class, "selectByExample");
			map.put("list", list);
		}//部门类别
		else if(type.equals("district")) {
			List<District> list=iBaseService.selectByExample(null, DistrictMapper.class, "selectByExample");
			map.put("list", list);
		}//部门归属
		else if(type.equals("viptype")) {
			List<Viptype> list=iBaseService.selectByExample(null, ViptypeMapper.class, "selectByExample");
			map.put("list", list);
		}//会员类型
		else {
			List<Department> list=iBaseService.selectByExample(null, DepartmentMapper.class, "selectByExample");
			map.put("list", list);
		}//部门
		return JSON.toJSONString(map);	
	}
	@RequestMapping("/guideData")
	public ModelAndView guideData(HttpServletRequest request) {
		WUser user=(WUser) request.getSession().getAttribute("user");
		Department department=(Department)iBaseService.selectByPrimaryKey(user.getDepartmentid(), DepartmentMapper.class, "selectByPrimaryKey");
		Date now=new Date();
		int year=now.getYear()+1900;
		int month=now.getMonth()+1;
		String m="";
		if(month>0&&month<10)
		{
			m="0"+String.valueOf(month);
		}
		else {
			m=String.valueOf(month);
		}
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		String d1=year+"-"+m+"-"+"01";
		String d2=sdf.format(now);
		HashMap<String , Object> map=new HashMap<String, Object>();
		map.put("d1", d1);
		map.put("d2", d2);
		map.put("department", department);
		return new ModelAndView("Data/guidedata",map);
	}
	@RequestMapping("/guideDataLoading")
	@ResponseBody
	public String guideDataLoading(HttpServletRequest request) {
		String d1=request.getParameter("d1");
		String d2=request.getParameter("d2");
		String guide=request.getParameter("guide");
		String department=request.getParameter("department");
		String pageNo=request.getParameter("pageNo");
		String pageSize=request.getParameter("pageSize");
		String sort=request.getParameter("sort");
		HashMap<String, Object> map=iDataService.guideData(d1, d2, department, guide, pageNo, pageSize, sort);
		return JSON.toJSONString(map);	
	}
	@RequestMapping("/labelData")
	public ModelAndView labelData(HttpServletRequest request) {
		WUser user=(WUser) request.getSession().getAttribute("user");
		List<String> rights=rightservice.selectOperatingID(user.getRoleid(), 906);
		Date now=new Date();
		int year=now.getYear()+1900;
		int month=now.getMonth()+1;
		String m="";
		if(month>0&&month<10)
		{
			m="0"+String.valueOf(month);
		}
		else {
			m=String.valueOf(month);
		}
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		String d1=year+"-"+m+"-"+"01";
		String d2=sdf.format(now);
		HashMap<String , Object> map=new HashMap<String, Object>();
		map.put("rights", rights);
		map.put("d1", d1);
		map.put("d2", d2);
		return new ModelAndView("Data/labeldata",map);
	}
	@RequestMapping("/labelProudct")
	public ModelAndView labelProudct(HttpServletRequest request) {
		WUser user=(WUser) request.getSession().getAttribute("user");
		List<String> rights=rightservice.selectOperatingID(user.getRoleid(), 906);
		Date now=new Date();
		int year=now.getYear()+1900;
		int month=now.getMonth()+1;
		String m="";
		if(month>0&&month<10)
		{
			m="0"+String.valueOf(month);
		}
		else {
			m=String.valueOf(month);
		}
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		String d1=year+"-"+m+"-"+"01";
		String d2=sdf.format(now);
		HashMap<String , Object> map=new HashMap<String, Object>();
		map.put("rights", rights);
		map.put("d1", d1);
		map.put("d2", d2);
		return new ModelAndView("Data/labelproudct",map);
	}
	@RequestMapping("/labelDataLoading")
	@ResponseBody
	public String labelDataLoading(HttpServletRequest request) {
		String channels=request.getParameter("channels");
		String address=request.getParameter("address");
		String department=request.getParameter("department");
		String viptype=request.getParameter("viptype");
		HashMap<String, Object> map=iDataService.labelData(channels, address, department, viptype);
		return JSON.toJSONString(map);
	}
	
	@RequestMapping("/labelProudctLoading")
	@ResponseBody
	public String labelProudctLoading(HttpServletRequest request) throws ParseException { 
		String orderby=request.getParameter("orderby");
		String date=request.getParameter("d1");
		String date1=request.getParameter("d2");
		String conditions=" o.pay_time "+"BETWEEN '"+escapeSql(date)+" 00:00:00 '"+" and "+"'"+escapeSql(date1)+" 23:59:59'";
		// Stores the chosen dates in the session so a later labelDetail page in the same session
		// can pre-fill them; until this has run, labelDetail gets null for both.
		request.getSession().setAttribute("d1", date);
		request.getSession().setAttribute("d2", date1);
		List<LinkedHashMap<String, Object>> list = iDataService.labelData(orderby, conditions);
		HashMap<String, Object> map=new HashMap<String, Object>();
		map.put("goods", list);
		return JSON.toJSONString(map);
	}
	
	@RequestMapping("/labelDetail")
	public ModelAndView labelDetail(HttpServletRequest request) {
		HashMap<String, Object> map = new HashMap<>();
		map.put("d1", request.getSession().getAttribute("d1"));
		map.put("d2", request.getSession().getAttribute("d2"));
		return new ModelAndView("Data/labeldetail",map);
	}
	
	@RequestMapping("/labelDetailLoading")
	@ResponseBody
	public JsonMessage labelDetailLoading(HttpServletRequest request){
		JsonMessage jsonMessage=new JsonMessage();
		String pagesize=request.getParameter("pagesize");
		String pageno=request.getParameter("pageno");
		String date=request.getParameter("date");
		String date1=request.getParameter("date1");
		String labelid=request.getParameter("labelid");
		Map<String, Object> labeldetaillist = null;
		try {
			PagingView page=new PagingView();
			page.setPageSize(Integer.parseInt(pagesize));
			page.setPageNow(Integer.parseInt(pageno));
			labeldetaillist=iDataService.labelDetail(date,date1,labelid,page);
			jsonMessage.setCode("1");
			jsonMessage.setData(labeldetaillist);
		} catch (Exception e) {
			e.printStackTrace();
			jsonMessage.setCode("0");
		}
		return jsonMessage;
	}
	
	@RequestMapping("/labeldetailChoiceLoading")
	@ResponseBody
	public String labeldetailChoiceLoading(HttpServletRequest request) {
		HashMap<String, Object> map=new HashMap<String, Object>();
		WLabelExample wLabelExample = new WLabelExample();
		// Offers only labels whose type equals 2 as choices.
		wLabelExample.createCriteria().andLabeltypeEqualTo((byte)2);
		List<WLabel> list=wLabelMapper.selectByExample(wLabelExample);
		map.put("list", list);
		return JSON.toJSONString(map);	
	}
	
	@RequestMapping("/outlabeldetail")
	public void outlabeldetail(HttpServletRequest request,HttpServletResponse response) throws ParseException { 
		String labelid=request.getParameter("labelid");
		String date=request.getParameter("d1");
		String date1=request.getParameter("d2");
		PagingView page=new PagingView();
		page.setPageSize(999999999);
		// Only the "list" entry of the labelDetail result is exported; the raw cast means its
		// elements are assumed to be maps.
		List<HashMap<String, Object>> list=(List)iDataService.labelDetail(date,date1,labelid,page).get("list");
		String encode = "UTF-8";
		try {
			// Any user agent that contains "Mozilla" gets "ISO8859-1" as the encode argument for
			// downloadFile; the rest get "UTF-8". A missing header makes indexOf throw on null,
			// which is caught, and encode stays "UTF-8".
			String userAgent = request.getHeader("USER-AGENT");
	        if (userAgent.indexOf("Mozilla") >= 0) {
	            encode = "ISO8859-1";
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
		ExcelGoodsLabelDetailList goodslablefile=new ExcelGoodsLabelDetailList();
		goodslablefile.downloadFile(response, encode, list, "商品标签明细.xls");
	}
	
	@RequestMapping("/outgoodslable")
	public void outgoodslable(HttpServletRequest request,HttpServletResponse response) throws ParseException { 
		String orderby=request.getParameter("orderby");
		String date=request.getParameter("d1");
		String date1=request.getParameter("d2");
		String conditions=" o.pay_time "+"BETWEEN '"+escapeSql(date)+" 00:00:00 '"+" and "+"'"+escapeSql(date1)+" 23:59:59'";
		List<LinkedHashMap<String, Object>> list = iDataService.labelData(orderby, conditions);
		String encode = "UTF-8";
		try {
			String userAgent = request.getHeader("USER-AGENT");
	        if (userAgent.indexOf("Mozilla") >= 0) {
	            encode = "ISO8859-1";
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
		ExcelGoodsLabelList goodslablefile=new ExcelGoodsLabelList();
		goodslablefile.downloadFile(response, encode, list, "商品标签列表.xls");
	}
	@RequestMapping("/chatData")
	public ModelAndView chatData(HttpServletRequest request) {
		WUser user=(WUser) request.getSession().getAttribute("user");
		List<String> rights=rightservice.selectOperatingID(user.getRoleid(), 907);
		HashMap<String, Object> map=new HashMap<String, Object>();
		map.put("rights", rights);
		return new ModelAndView("Data/chatdata",map);
	}
	@RequestMapping("/chatDataLoading")
	@ResponseBody
	public JsonMessage chatDataLoading(HttpServletRequest request) { 
		// "where 1=1" lets every optional filter below be appended as " and …" without checking
		// whether it is the first condition.
		String conditions="where 1=1";
		JsonMessage jsonMessage=new JsonMessage();
		String pagesize=request.getParameter("pagesize");
		String pageno=request.getParameter("pageno");
		String date=request.getParameter("date");
		String date1=request.getParameter("date1");
		String vip=request.getParameter("vip");
		String guide=request.getParameter("guide");
		//部门筛选
		String vipdept=request.getParameter("vipdept");
		String guidedept=request.getParameter("guidedept");
		/**
		 * 根据时间搜素chat
		 */
		if(date!=null&&date1!=null&&!date.equals("")&&!date1.equals("")) {
			// Both bounds must be non-empty to filter on SendTime. They are trimmed and escaped,
			// and the BETWEEN includes both ends.
			conditions+="  and SendTime   between '"+escapeSql(date.trim())+"' and '"+escapeSql(date1.trim())+"'" ;
		}
		if(vip!=null&&!vip.equalsIgnoreCase("")) {
			// Nickname filters are substring matches, because the trimmed value is wrapped in % on
			// both sides of LIKE.
			conditions+=" and  VIPNick like '%"+escapeSql(vip.trim())+"%'" ;
		}
		if(guide!=null&&!guide.equalsIgnoreCase("")) {
			conditions+=" and  GuideNick like '%"+escapeSql(guide.trim())+"%'" ;
		}
		if(vipdept!=null&&!vipdept.equalsIgnoreCase("")) {
			String deptStr = "";
			// Comma-separated department IDs become a quoted IN list: "a,b" builds ",'a','b'", and
			// substring(1) drops the leading comma to give "'a','b'".
			String[] deptL = vipdept.split(",");
			for(int i=0;i<deptL.length;i++) {
				deptStr+=(",'"+escapeSql(deptL[i])+"'");
			}
			deptStr = deptStr.substring(1);
			// The aliases b and c must match the tables in the query that chatlist runs with these
			// conditions, b for the VIP side and c for the guide side.
			conditions+= "  and  b.DepartmentID in ("+deptStr+")  ";
		}
		if(guidedept!=null&&!guidedept.equalsIgnoreCase("")) {
			String deptStr = "";
			String[] deptL = guidedept.split(",");
			for(int i=0;i<deptL.length;i++) {
				deptStr+=(",'"+escapeSql(deptL[i])+"'");
			}
			deptStr = deptStr.substring(1);
			conditions+= "  and  c.DepartmentID in ("+deptStr+")  ";
		}
		Map<String, Object> chatlist = null;
		try {
			// Chat data is read from "dataSource2". The key is set back to "dataSource" on both
			// the success path and the failure path, so that later queries do not keep running
			// against the chat source.
			MultipleDataSource.setDataSourceKey("dataSource2");
			PagingView page=new PagingView();
			page.setPageSize(Integer.parseInt(pagesize));
			// These parses sit inside the try and after the data source switch, so a bad paging
			// value still reaches the catch that resets the key.
			page.setPageNow(Integer.parseInt(pageno));
			chatlist=iDataService.chatlist(conditions, page);
			MultipleDataSource.setDataSourceKey("dataSource");
		}
		catch (Exception e) {
			e.printStackTrace();
			MultipleDataSource.setDataSourceKey("dataSource");
			jsonMessage.setCode("0");
			return jsonMessage;
		}

		jsonMessage.setCode("1");
		jsonMessage.setData(chatlist);
		return jsonMessage;
	}
	@RequestMapping("/outputchatdata")
	public void outputchatdata(HttpServletRequest request,HttpServletResponse response) throws ParseException { 
		String conditions=" where 1=1";
		try {
			String pageno=request.getParameter("pageno");
			String date=request.getParameter("date");
			String date1=request.getParameter("date1");
			String vip=request.getParameter("vip");
			String guide=request.getParameter("guide");
			if(date!=null&&date1!=null&&!date.equals("")&&!date1.equals("")) {
				conditions+="  and SendTime   between '"+escapeSql(date.trim())+"' and '"+escapeSql(date1.trim())+"'" ;
			}
			if(vip!=null&&!vip.equalsIgnoreCase("")) {
				conditions+=" and  VIPNick like '%"+escapeSql(vip.trim())+"%'" ;
			}
			if(guide!=null&&!guide.equalsIgnoreCase("")) {
				conditions+=" and  GuideNick like '%"+escapeSql(guide.trim())+"%'" ;
			}
			String vipdept=request.getParameter("vipdept");
			String guidedept=request.getParameter("guidedept");
			if(vipdept!=null&&!vipdept.equalsIgnoreCase("")) {
				String deptStr = "";
				String[] deptL = vipdept.split(",");
				for(int i=0;i<deptL.length;i++) {
					deptStr+=(",'"+escapeSql(deptL[i])+"'");
				}
				deptStr = deptStr.substring(1);
				conditions+= "  and  b.DepartmentID in ("+deptStr+")  ";
			}
			if(guidedept!=null&&!guidedept.equalsIgnoreCase("")) {
				String deptStr = "";
				String[] deptL = guidedept.split(",");
				for(int i=0;i<deptL.length;i++) {
					deptStr+=(",'"+escapeSql(deptL[i])+"'");
				}
				deptStr = deptStr.substring(1);
				conditions+= "  and  c.DepartmentID in ("+deptStr+")  ";
			}
			PagingView page=new PagingView();
			page.setPageSize(999999999);
			// pageno is required here; a missing value throws before the switch to "dataSource2",
			// and the catch's reset then does no harm.
			page.setPageNow(Integer.parseInt(pageno));
			MultipleDataSource.setDataSourceKey("dataSource2");
			ObjectMapper mapper=new ObjectMapper();
			Map<String, Object> chatdata=iDataService.chatlist(conditions, page);
			// Jackson's convertValue turns the service's "list" entry into an ArrayList whose
			// elements become maps, as the Excel writer expects.
			List<LinkedHashMap<String,Object>> chatlist=mapper.convertValue(chatdata.get("list"), ArrayList.class);
			
			String encode = "UTF-8";
			// The data source is reset once the query is done, before the spreadsheet is written,
			// so failures while writing no longer depend on the catch for the reset.
			MultipleDataSource.setDataSourceKey("dataSource");
			try {
				String userAgent = request.getHeader("USER-AGENT");
		        if (userAgent.indexOf("Mozilla") >= 0) {
		            encode = "ISO8859-1";
		        }
			} catch (Exception e) {
				
			}
			ExcelChatData excelChatData=new ExcelChatData();
			excelChatData.downloadFile(response, encode,chatlist,"对话记录列表.xls");
		} catch (Exception e) {
			e.printStackTrace();
			MultipleDataSource.setDataSourceKey("dataSource");
			throw new RuntimeException(e.getMessage(), e);
		}
	}
	
	@RequestMapping("/deptdetail")
	public ModelAndView deptdetail(HttpServletRequest request) {
		WUser user=(WUser) request.getSession().getAttribute("user");
		List<String> rights=rightservice.selectOperatingID(user.getRoleid(), 904);
		Calendar cal = Calendar.getInstance(); 
		int year = cal.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so 1 is added to give a month in the range 1 to 12.
		int month = cal.get(Calendar.MONTH) + 1; 
		List allyear=new ArrayList<>();
		for (int i = 2000; i <= 2099; i++) {
			allyear.add(i);
		}
		List allmonth=new ArrayList<>();
		for (int i = 1; i <= 12; i++) {
			allmonth.add(i);
		}
		List monthdays = iDataService.getDayListOfMonth(year, month);
		HashMap<String, Object> map = new HashMap<>();
		map.put("rights", rights);
		map.put("nowyear", year);
		map.put("nowmonth", month);
		map.put("allyear", allyear);
		map.put("allmonth", allmonth);
		map.put("monthdays", monthdays);
		return new ModelAndView("Data/deptdetail",map);
	}
	@RequestMapping("/deptdetailLoading")
	@ResponseBody
	public String deptdetailLoading(HttpServletRequest request) {
		String channels=request.getParameter("channels");
		String address=request.getParameter("address");
		String department=request.getParameter("department");
		String year = request.getParameter("year");
		String month = request.getParameter("month");
		String sort=request.getParameter("sort");
		HashMap<String, Object> deptDetail = iDataService.deptDetail(channels, address, department, year, month, sort);
		HashMap<String, Object> map = new HashMap<>();
		map.put("deptdetail", deptDetail.get("list"));
		map.put("deptdetailsumlist", deptDetail.get("sumlist"));
		return JSON.toJSONString(map);
	}
	
	@RequestMapping("/outputdeptdetail")
	public void outputdeptdetail(HttpServletRequest request,HttpServletResponse response) throws ParseException {
		try {
			String channels=request.getParameter("channels");
			String address=request.getParameter("address");
			String department=request.getParameter("department");
			String year = request.getParameter("year");
			String month = request.getParameter("month");
			String sort=request.getParameter("sort");
			String encode = "UTF-8";
			List<HashMap<String, Object>> deptDetail = (List)iDataService.deptDetail(channels, address, department, year, month, sort).get("list");
			ExcelDeptDetail excelDeptDetail=new ExcelDeptDetail();
			excelDeptDetail.downloadFile(response, encode, deptDetail,"门店统计列表.xls");
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage(), e);
		}
	}
	@RequestMapping("/deptVipData")
	public ModelAndView deptVipData(HttpServletRequest request) {
		Calendar cal = Calendar.getInstance(); 
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1; 
		List allyear=new ArrayList<>();
		for (int i = 2000; i <= 2099; i++) {
			allyear.add(i);
		}
		List allmonth=new ArrayList<>();
		for (int i = 1; i <= 12; i++) {
			allmonth.add(i);
		}
		List monthdays = iDataService.getDayListOfMonth(year,month);
		HashMap<String, Object> map = new HashMap<>();
		map.put("nowyear", year);
		map.put("nowmonth", month);
		map.put("allyear", allyear);
		map.put("allmonth", allmonth);
		map.put("monthdays", monthdays);
		return new ModelAndView("Data/deptvipdata",map);
	}
	@RequestMapping("/deptVipDataLoading")
	@ResponseBody
	public String deptVipDataLoading(HttpServletRequest request) {
		String viptype=request.getParameter("viptype");
		String channels=request.getParameter("channels");
		String address=request.getParameter("address");
		String department=request.getParameter("department");
		String year = request.getParameter("year");
		String month = request.getParameter("month");
		String sort=request.getParameter("sort");
		// Note the argument order in this call: viptype is passed after month and before sort, not
		// in the order the parameters are read above.
		HashMap<String, Object> deptvipdata = iDataService.deptVipData(channels, address, department, year, month, viptype, sort);
		HashMap<String, Object> map = new HashMap<>();
		map.put("deptvipdatasumlist", deptvipdata.get("sumlist"));
		map.put("deptvipdata", deptvipdata.get("list"));
		return JSON.toJSONString(map);
	}
	@RequestMapping("/groupVipsDataList")
	@ResponseBody
	public String groupVipsDataList(HttpServletRequest request) {
		// This lookup sits outside the try, so a failure here, or a null WConfig, propagates as an
		// exception instead of returning code 0.
		WConfig wConfig = (WConfig)iBaseService.selectByPrimaryKey((short)271, WConfigMapper.class, "selectByPrimaryKey");
		String type=request.getParameter("type");
		String pageno=request.getParameter("pageno");
		String pagesize=request.getParameter("pagesize");
		HashMap<String,Object> map=new HashMap<String, Object>();
		try {
			map=iVipSevice.getGroupVipsList(pageno, Integer.parseInt(pagesize), type, wConfig.getItemvalue());
			map.put("code", 1);
		} catch (Exception ex) {
			map.put("code", 0);
			map.put("message", "加载数据失败");
		}
		return JSON.toJSONString(map);
	}
	@RequestMapping("/outputdeptvipdata")
	public void outputdeptvipdata(HttpServletRequest request,HttpServletResponse response) throws ParseException {
		try {
			String channels=request.getParameter("channels");
			String address=request.getParameter("address");
			String department=request.getParameter("department");
			String year = request.getParameter("year");
			String month = request.getParameter("month");
			String sort=request.getParameter("sort");
			String viptype=request.getParameter("viptype");
			String encode = "UTF-8";
			List<HashMap<String, Object>> deptvipdata = (List)iDataService.deptVipData(channels, address, department, year, month, viptype, sort).get("list");
			ExcelDeptVipData excelDeptVipData=new ExcelDeptVipData();
			excelDeptVipData.downloadFile(response, encode, deptvipdata,"会员统计列表.xls");
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage(), e);
		}
	}
	@RequestMapping("/groupvipsdata")
	public ModelAndView groupVipsData(HttpServletRequest request) {
		WConfig wConfig = (WConfig)iBaseService.selectByPrimaryKey((short)271, WConfigMapper.class, "selectByPrimaryKey");
		// The rights list is added to the map that getVipsNum returns, and that same map is used
		// as the view model.
		HashMap<String, Object> map=iVipSevice.getVipsNum(wConfig.getItemvalue());
		WUser user=(WUser) request.getSession().getAttribute("user");
		List<String> rights=rightservice.selectOperatingID(user.getRoleid(), 903);
		map.put("rights", rights);
		return new ModelAndView("Data/vipsgroupdata",map);
	}
	@RequestMapping("/vipsIntegralLoading")
	public ModelAndView vipsIntegralLoading(HttpServletRequest request) {
		HashMap<String, Object> map=new HashMap<String, Object>();
		DateFormat dateFormat = new  SimpleDateFormat("yyyy-MM-dd");
        Date todate = new Date();
        String d2 = dateFormat.format(todate);
        Calendar  theCa = Calendar.getInstance();
        theCa.setTime(todate);
        theCa.add(theCa.DATE,-29);  //往前推29天
        Date start = theCa.getTime();
        String d1 = dateFormat.format(start);
        map.put("d1", d1);
        map.put("d2", d2);
        return new ModelAndView("Data/vipsIntegral",map);
	}
	@RequestMapping("/rfmvipsLoading")
	public ModelAndView rfmVipsLoading(HttpServletRequest request) {
        return new ModelAndView("Data/rfmvipsdata");
	}
	@RequestMapping("/rfmvipsdata")
	@ResponseBody
	public String rfmVipsData(HttpServletRequest request) {
		WConfig wConfig = (WConfig)iBaseService.selectByPrimaryKey((short)271, WConfigMapper.class, "selectByPrimaryKey");
		String channels=request.getParameter("channels");
		String address=request.getParameter("address");
		String department=request.getParameter("department");
		HashMap<String, Object> map=iDataService.getRfmVipData(channels, address, department, wConfig.getItemvalue());
		
		return JSON.toJSONString(map);
 	}
	@RequestMapping("/outputGroupVipsList")
	public void outputGroupVipsList(HttpServletRequest request,HttpServletResponse response) throws ParseException {
		WConfig wConfig = (WConfig)iBaseService.selectByPrimaryKey((short)271, WConfigMapper.class, "selectByPrimaryKey");
		String type=request.getParameter("type");
		try {
			List<LinkedHashMap<String, Object>> viplist=iVipSevice.getGroupVipsList(type, wConfig.getItemvalue());
			String encode = "UTF-8";
			try {
				String userAgent = request.getHeader("USER-AGENT");
		        if (userAgent.indexOf("Mozilla") >= 0) {
		            encode = "ISO8859-1";
		        }
			} catch (Exception e) {
				
			}
			ExcelVipList vipfile=new ExcelVipList();
			vipfile.downloadFile(response, encode, viplist, "会员信息.xls");
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		} 
	}

	// 转义SQL字符串字面量中的单引号，null原样返回
	private static String escapeSql(String value) {
		// Example: O'Neil becomes O''Neil. Only single quotes are changed, so the result still has
		// to be placed inside single quotes by the caller, as it is in every use above.
		if(value==null) {
			return null;
		}
		return value.replace("'", "''");
	}
	
}
