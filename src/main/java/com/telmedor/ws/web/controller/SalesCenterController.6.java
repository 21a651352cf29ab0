package com.telmedor.ws.web.controller;

import com.alibaba.fastjson.JSON;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WTicket;
import com.telmedor.ws.data.entity.WVipticket;
import com.telmedor.ws.service.IEmployeeService;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.service.IWDistributerService;
import com.telmedor.ws.service.IWTicketService;
import com.telmedor.ws.service.IWVipTicketService;
import com.telmedor.ws.util.Common;
import com.telmedor.ws.util.PagingView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/salescenter")
public class SalesCenterController {
	
	@Autowired
	IWConfigService iwConfigService;
	@Autowired
	IEmployeeService iEmployeeService;
	@Autowired
	IWDistributerService iwDistributerService;
	@Autowired
	IWVipTicketService iwVipTicketService;
	@Autowired
	IWTicketService iwTicketService;
	
	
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
			int pageNo=Integer.valueOf(request.getParameter("pageNo"));
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// start of the current month
			Calendar c = Calendar.getInstance();
			c.add(Calendar.MONTH, 0);
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			String begindate = format.format(c.getTime());
			Map<String,Object> m = this.iwDistributerService.wdistributerSalesRanking3("",pageNo,20,begindate);
			List<LinkedHashMap<String, Object>> all = (List<LinkedHashMap<String, Object>>) m.get("list");
			PagingView page = (PagingView) m.get("pv");
			list.add(employee.getVipid());
			list.add(all);
			list.add(page);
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
			int pageNo=Integer.valueOf(request.getParameter("pageNo"));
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
			int pageNo=Integer.valueOf(request.getParameter("pageNo"));
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// start of the current month
			Calendar c = Calendar.getInstance();
			c.add(Calendar.MONTH, 0);
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			String begindate = format.format(c.getTime());
			String queryStr = " where w.Status=1 and w.RecommenderVIP='" + employee.getVipid() + "' ";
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
		if(backurl==null){
			backurl="guidecenter/guideenterprise.html";
		}
		WConfig config=iwConfigService.selectByPrimaryKey(Short.valueOf("49"));
		HashMap<String, Object> map =new HashMap<String, Object>();
		if(emp!=null){
			String vipid = ((Employee)emp).getVipid();
			if(type==null){
				type = "-1";			
			}
			if(pageNo==null){
				pageNo = "1";			
			}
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
			WVipticket wVipticket=this.iwVipTicketService.selectByPrimaryKey(Long.valueOf(couponcode));
			if(wVipticket == null){
				jsonMessage.setCode("0");
				jsonMessage.setMessage("优惠券号无效");
				return jsonMessage;
			}else{
				jsonMessage.setCode("1");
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
		WTicket wTicket = this.iwTicketService.selectByPrimaryKey(Long.valueOf(ticketid));
		if(wTicket==null){
			map.put("nocoupon", "nocoupon");
		}
		WVipticket wVipticket = this.iwVipTicketService.selectByPrimaryKey(Long.valueOf(ticketno));
		if(wVipticket!=null){
			// fall back to the ticket's own validity period, if the ticket exists
			map.put("begintime", wVipticket.getBegintime()==null?(wTicket==null?null:wTicket.getBegintime()):wVipticket.getBegintime());
			map.put("endtime", wVipticket.getEndtime()==null?(wTicket==null?null:wTicket.getEndtime()):wVipticket.getEndtime());
		}
		map.put("departmentid", employee.getDepartmentid());
		map.put("wTicket", wTicket);
		map.put("ticketid", ticketid);
		map.put("ticketno", ticketno);
		return new ModelAndView("guide/couponinfo",map);
	}
}
