/*
 * Serves the back-office pages and JSON data for member cash withdrawals and member profit
 * sharing. Each handler reads the logged-in staff user from the session attribute "user" and uses
 * it for operation rights, for department limits, or as the operator on a cash record. The list
 * query and its export both build their WHERE fragment through builcondition; its flag says
 * whether text fields need re-decoding for the export request. The data handlers catch all
 * exceptions and return code "0"; the export handlers set HTTP 500 instead.
 */
package com.telmedor.ws.web.controller;

import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.WUser;
import com.telmedor.ws.service.IVipCashService;
import com.telmedor.ws.service.IWProfitsharService;
import com.telmedor.ws.service.impl.RoleRightService;
import com.telmedor.ws.util.Common;
import com.telmedor.ws.util.SqlParamFilter;
import com.telmedor.ws.util.impl.XmlProfFile;
import com.telmedor.ws.util.impl.XmlVipCashFile;

import java.text.ParseException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/vipmanager")
public class VipCashController {
	@Autowired
	IVipCashService cashService;
	
	@Autowired
	RoleRightService rightservice;
	
	@Autowired
	IWProfitsharService profitsharService;
	
	@RequestMapping("/vipcash")
	public ModelAndView vipcash(HttpServletRequest request){
		HashMap<String,Object> map=new HashMap<String,Object>();
		WUser user=(WUser)request.getSession().getAttribute("user");
		
		// Page-level rights for the logged-in role under module code 407, exposed to the view as
		// "rights".
		List<String> rights=rightservice.selectOperatingID(user.getRoleid(), 407);
		map.put("rights", rights);
		return new ModelAndView("vipmanager/vipcash",map);
	}
	
	
	@RequestMapping("/profitshar")
	public ModelAndView profitshar(HttpServletRequest request){
		String getcashid=request.getParameter("parmString");
		String mobile="";
		String nickname="";
		LinkedHashMap<String,Object> cash=new LinkedHashMap<String,Object>();
		HashMap<String,Object> map=new HashMap<String,Object>();
		
		// With no cash id, mobile and nickname stay empty strings, so the page opens without a
		// preselected member.
		if(getcashid!=null && !getcashid.equals("")){
			// The record must contain "MobilePhone" and "VIP" columns; a missing one makes the
			// toString calls below fail.
			cash=cashService.selectGetCashByID(Long.valueOf(getcashid));
			mobile=cash.get("MobilePhone").toString();
			nickname=cash.get("VIP").toString();
		}
		WUser user=(WUser)request.getSession().getAttribute("user");
		
		// Detail-level rights (selectDtlOperatingID), unlike the page-level ones used by vipcash.
		List<String> rights=rightservice.selectDtlOperatingID(user.getRoleid(), 407);
		
		map.put("rights", rights);
		
		map.put("getcashid", getcashid);
		map.put("mobile", mobile);
		map.put("nickname", nickname);
		return new ModelAndView("vipmanager/vipprofitshar",map);
	}
	
	
	@RequestMapping("/profitshardata")
	@ResponseBody
	public JsonMessage profitshardata(HttpServletRequest request){
		JsonMessage jsonMessage = new JsonMessage();
		try {
			String pagesize=request.getParameter("pagesize");
			String pageno = request.getParameter("pageno");
			String NickName=request.getParameter("nickname");			//会员昵称
			String Mobile = request.getParameter("mobilephone");		//手机号码
			String Status = request.getParameter("status");				//状态
			
			// Empty means no department filter; only user type 2 is limited to its own department.
			String departmentid = "";									//权限
			WUser user=(WUser)request.getSession().getAttribute("user");
			if (user.getUsertype() == (byte)2) {
				departmentid = user.getDepartmentid();
			}
			//查询会员分成
			HashMap<String, Object>  profit = this.profitsharService.vipProfitshar("", NickName, Mobile, Status, 
							departmentid, Integer.valueOf(pageno), Integer.valueOf(pagesize));
			// Totals use the same filters without paging and are nested into the page result under
			// "total".
			HashMap<String, Object> total = profitsharService.vipProfitsharTotal("", NickName, Status, departmentid, Mobile);
			
			// "total" is stored in the map the service returned, so it travels in the same data
			// object as the page rows.
			profit.put("total", total);
			
			
			jsonMessage.setCode("1");
			jsonMessage.setData(profit);
			jsonMessage.setMessage("");
		} catch(Exception ex) {
				jsonMessage.setCode("0");
				jsonMessage.setMessage("查询数据出现异常");
		}
		return jsonMessage;
	}
	/**
	 * 导出
	 * @param request
	 * @param response
	 * @throws ParseException
	 */
	@RequestMapping("/outputprof")
	public void outputprof(HttpServletRequest request, HttpServletResponse response) throws ParseException{
		try {
			// Only the nickname is unescaped; mobile and status are passed as received.
			String NickName=Common.unescape(request.getParameter("nickname"));			//会员昵称
			String Mobile = request.getParameter("mobilephone");		//手机号码
			String Status = request.getParameter("status");				//状态
			String departmentid = "";									//权限
			WUser user=(WUser)request.getSession().getAttribute("user");
			if (user.getUsertype() == (byte)2) {
				departmentid = user.getDepartmentid();
			}
			//查询会员分成
			List<LinkedHashMap<String, Object>>  profit = this.profitsharService.vipProfout("", NickName, Mobile, Status, departmentid);
			//导出
			String encode="UTF-8";
			try{
				// A missing User-Agent header makes indexOf throw; the empty catch keeps UTF-8 in
				// that case.
				String userAgent = request.getHeader("USER-AGENT");
				// Any agent string containing "Mozilla" switches the download encoding to
				// ISO8859-1.
				if(userAgent.indexOf("Mozilla")>=0){
					encode="ISO8859-1"; 
				}
			}catch(Exception obje){
				
			}
			XmlProfFile xml=new XmlProfFile();
			String xmlStr =xml.ProfXml(profit);
			xml.downloadFile(response, encode, xmlStr, "会员分成明细.xls");	
		}catch(Exception o){
			// Export errors produce only a 500 status and no body.
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}
	
	@RequestMapping("/cashdata")
	@ResponseBody
	public JsonMessage cashdata(HttpServletRequest request) throws ParseException{
		JsonMessage jsonMessage = new JsonMessage();
		try{
		String pagesize=request.getParameter("pagesize");
		String pageno = request.getParameter("pageno");
		WUser user=(WUser)request.getSession().getAttribute("user");
		// 拼装条件SQL
		String conditions = builcondition(request,user,false);
		
		HashMap<String,Object> cash=cashService.selectGetCash(conditions,Integer.valueOf(pageno),Integer.valueOf(pagesize));
		
		// Row-level rights for module 407 are attached to the result under "rights" for the grid's
		// buttons.
		List<LinkedHashMap<String,Object>> rights=rightservice.selectDtlByModel(user.getRoleid(), 407);
		cash.put("rights", rights);
		
		jsonMessage.setCode("1");
		jsonMessage.setData(cash);	
		}catch(Exception e){
			jsonMessage.setCode("0");
			jsonMessage.setMessage("获取数据失败。");	
		}
		return jsonMessage;
	}
	
	/**
	 * Builds an SQL condition string from the request filters, joined by " and ", or returns ""
	 * when no filter is set. Each text parameter must pass SqlParamFilter.IsHaveAttack; otherwise
	 * an exception with a field-specific message aborts the whole query. Example: nickname "Li"
	 * with status "1" gives " b.VIP like '%Li%'  and  a.Status=1".
	 */
	private String builcondition(HttpServletRequest request,WUser user,boolean isout) throws Exception{
		String conditions="";
		
		String NickName=request.getParameter("nickname");
		
		if(!SqlParamFilter.IsHaveAttack(NickName))
			throw new Exception("姓名包含非法字符");
		
		if(!NickName.trim().equals("")){
			// When isout is true, the value is re-read as its ISO-8859-1 bytes decoded as UTF-8
			// before trimming.
			conditions=" b.VIP like '%"+escapeLiteral(isout?new String(NickName.getBytes("ISO-8859-1"), "UTF-8").trim():NickName.trim())+"%' ";
		}
		
		String MobilePhone = request.getParameter("mobilephone");
		
		if(!SqlParamFilter.IsHaveAttack(MobilePhone))
			throw new Exception("手机号包含非法字符");
		
		if(!MobilePhone.trim().equals("")){
			if(!conditions.equals(""))
				conditions+=" and ";
			conditions+=" b.MobilePhone='"+escapeLiteral(MobilePhone.trim())+"' ";
		}
		
		String VipBankno=request.getParameter("vipbankno");
		
		if(!SqlParamFilter.IsHaveAttack(VipBankno))
			throw new Exception("开户卡号包含非法字符");
		
		if(!VipBankno.trim().equals("")){
			if(!conditions.equals(""))
				conditions+=" and ";
			conditions+=" a.VipBankNo like '%"+escapeLiteral(VipBankno.trim())+"%' ";
		}
		
		String HoldName=request.getParameter("holdname");
		
		if(!SqlParamFilter.IsHaveAttack(HoldName))
			throw new Exception("持卡人名包含非法字符");
		
		if(!HoldName.trim().equals("")){
			if(!conditions.equals(""))
				conditions+=" and ";
			conditions+=" a.HoldName='"+escapeLiteral(isout?new String(HoldName.getBytes("ISO-8859-1"), "UTF-8").trim():HoldName.trim())+"' ";
		}
		
		String bdate=request.getParameter("bdate");
		
		if(!SqlParamFilter.IsHaveAttack(bdate))
			throw new Exception("申请日期有非法字符");
		
		String edate=request.getParameter("edate");
		
		if(!SqlParamFilter.IsHaveAttack(edate))
			throw new Exception("申请日期有非法字符");
		
		if(!bdate.trim().equals("")){
			if(!conditions.equals(""))
				conditions+=" and ";
			// The begin date is inclusive from midnight.
			conditions+=" a.Created>= convert(datetime,'"+escapeLiteral(bdate)+"')";
		}
		
		if(!edate.trim().equals("")){
			if(!conditions.equals(""))
				conditions+=" and ";
			// The end date is made inclusive by comparing below the next day: edate 2 means
			// Created before day 3 at 00:00.
			conditions+=" a.Created< dateadd(d,1,convert(datetime,'"+escapeLiteral(edate)+"'))";
		}
		
		String Status=request.getParameter("status");
		
		if(!SqlParamFilter.IsHaveAttack(Status))
			throw new Exception("状态有非法字符");
		
		if(!Status.trim().equals("")){
			if(!conditions.equals(""))
				conditions+=" and ";
			// Status is parsed as a number rather than quoted, so a non-numeric value throws
			// NumberFormatException.
			conditions+=" a.Status="+Long.parseLong(Status.trim());
		}
		
		// Type-2 users always get their department appended, even when no other filter is set.
		if(user.getUsertype()==2){
			if(!conditions.equals(""))
				conditions+=" and ";
			conditions+=" a.DepartmentID = '" + escapeLiteral(user.getDepartmentid()) + "' ";
		}
		return conditions;
	}
	
	private static String escapeLiteral(String value){
		// Doubles each single quote so the value stays inside the quoted SQL literal, e.g. O'Neil
		// becomes O''Neil; null passes through.
		return value == null ? null : value.replace("'", "''");
	}
	
	@RequestMapping("/handlecash")
	@ResponseBody
	public JsonMessage handlecash(HttpServletRequest request){
		String getcashid=request.getParameter("getcashid");
		String handletype=request.getParameter("handletype");
		JsonMessage jsonMessage = new JsonMessage();
		try {
			WUser aUser = (WUser) request.getSession().getAttribute("user");
			if(aUser==null){
				jsonMessage.setCode("0");
				jsonMessage.setMessage("请登录！");
			}else{
				// The id is parsed as a Long, so a bad id lands in the catch. The service's
				// returned text becomes the success message.
				String msg=cashService.handlecash(Long.valueOf(getcashid),aUser.getUserno(),handletype);
				jsonMessage.setCode("1");
				jsonMessage.setMessage(msg);
			}
		} catch (Exception e) {
			jsonMessage.setCode("0");
			// The exception's own message is appended to the failure prefix.
			jsonMessage.setMessage("处理失败！"+e.getMessage());
		}
		return jsonMessage;
	}
	
	@RequestMapping("/allow")
	@ResponseBody
	public JsonMessage allow(HttpServletRequest request){
		String getcashid=request.getParameter("getcashid");
		JsonMessage jsonMessage = new JsonMessage();
		try {
			WUser aUser = (WUser) request.getSession().getAttribute("user");
			if(aUser==null){
				jsonMessage.setCode("0");
				jsonMessage.setMessage("请登录！");
			}else{
				// Unlike handlecash, the id is passed to the service as the raw string.
				String msg=cashService.allow(getcashid,aUser.getUserno());
				jsonMessage.setCode("1");
				jsonMessage.setMessage(msg);
			}
		} catch (Exception e) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage("同意失败！"+e.getMessage());
		}
		return jsonMessage;
	}
	
	//返回列表页
	@RequestMapping("/goprofitshar")
	public ModelAndView goprofitshar(HttpServletRequest request){
		WUser user = (WUser) request.getSession().getAttribute("user");
		String getcashid=request.getParameter("getcashid");
		String versiontype=(String)request.getSession().getAttribute("versiontype");
		HashMap<String,Object> map=new HashMap<String,Object>();
		// The cash id is placed in the model before the login check, but it is only used when a
		// user is present.
		map.put("getvipcashid",getcashid);
		if(user == null) {
			return new ModelAndView("forward:/login.jsp");
		}

		// Menu rights depend on both the role and the "versiontype" session attribute.
		List<LinkedHashMap<String, Object>> rights = rightservice.selectByRole(user.getRoleid(),versiontype);
		map.put("rights", rights);;
		return new ModelAndView("management/management",map);
	}
	
	/**
	 * 导出
	 * @param request
	 * @param response
	 * @throws ParseException
	 */
	@RequestMapping("/outputvipcash")
	public void outputvipcash(HttpServletRequest request, HttpServletResponse response) throws ParseException{
		try {
			WUser user=(WUser)request.getSession().getAttribute("user");
			// 拼装条件SQL
			String conditions = builcondition(request,user,true);
			List<LinkedHashMap<String,Object>> cashs = cashService.outputCash(conditions);
			//导出
			String encode="UTF-8";
			try{
				String userAgent = request.getHeader("USER-AGENT");
				if(userAgent.indexOf("Mozilla")>=0){
					encode="ISO8859-1"; 
				}
			}catch(Exception obje){}
			XmlVipCashFile xml=new XmlVipCashFile();
			String xmlStr =xml.VipCashXml(cashs);
			xml.downloadFile(response, encode, xmlStr, "会员提现记录.xls");	
		}catch(Exception o){
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}
}
