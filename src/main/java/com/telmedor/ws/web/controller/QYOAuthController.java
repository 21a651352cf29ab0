/*
 * Finishes the WeChat OAuth login for employees: menunotify takes the code and state from the
 * OAuth redirect, passes the code to OAuthUniversal, then picks a redirect target from state.
 * OAuthUniversal turns the code into a UserId through IQYWeiXinService and fetches the OpenId,
 * name and avatar. It copies changed values onto the matching active guide Employee and stores
 * that employee and the raw values in the HTTP session. menunotify reads the "employee" session
 * attribute only after this has run: guides with an employee id go straight to the page, others go
 * to the sales login page.
 */
package com.telmedor.ws.web.controller;

import com.telmedor.ws.data.dao.SysLogMapper;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.EmployeeExample;
import com.telmedor.ws.service.IEmployeeService;
import com.telmedor.ws.service.IQYWeiXinService;

import java.io.IOException;
import java.util.List;
import java.util.Random;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/qyoauth")
public class QYOAuthController {

	@Autowired
	IQYWeiXinService iqyWeiXinService;
	@Autowired
	SysLogMapper sysLogMapper;
	@Autowired
	IEmployeeService iEmployeeService;
	
	/**
	 * Returns false only when the user-info reply is null or a step throws. An empty UserId still
	 * returns true but writes nothing to the session.
	 */
	@RequestMapping("/universal")
	@ResponseBody
	public boolean OAuthUniversal(HttpServletRequest request,String code)
	{
		String OpenId = "";
		String UserId = "";
		String UserName = "";
		String UserAvatar = "";
		try
		{
			// The reply's keys are scanned so that UserId and OpenId are each read only when
			// present.
			JSONObject jsonObject = iqyWeiXinService.getuserinfo(code);
			if(jsonObject == null)return false;
			Set<String> set = jsonObject.keySet();
			for (String key:set)
			{
				//关注用户返回
				if("UserId".equals(key))UserId = jsonObject.getString(key);
				//非关注用户的企业成员返回
				if("OpenId".equals(key))OpenId = jsonObject.getString(key);
			}
			// Example: a reply carrying only OpenId leaves UserId empty, so the method returns
			// true here, and nothing further is looked up or stored.
			if(UserId == null || "".equals(UserId))return true;
			
			// When this reply exists, its openid replaces any OpenId taken from the user-info
			// reply.
			JSONObject jObject = iqyWeiXinService.convert_to_openid(UserId);
			if(jObject!=null)OpenId = jObject.getString("openid");
			
			JSONObject jb = iqyWeiXinService.getuser(UserId);
			if(jb!=null)
			{
				UserName = jb.getString("name");
				UserAvatar = jb.getString("avatar");
			}
			
			//同步企业微信基础信息
			EmployeeExample employeeExample = new EmployeeExample();
			// Only a guide that is not stopped and whose userid equals the WeChat UserId is
			// synced; with several matches the first row returned wins.
			employeeExample.createCriteria().andUseridEqualTo(UserId).andStopflagEqualTo(false).andIsguideEqualTo(true);
			List<Employee> employeeslist = iEmployeeService.selectByExample(employeeExample);
			if(employeeslist!=null && employeeslist.size()>0)
			{
				Employee employee = employeeslist.get(0);
				
				//同步企业微信信息
				boolean updateflag = false;
				if(employee.getUserid()==null || "".equals(employee.getUserid()) || !UserId.equals(employee.getUserid()))
				{
					employee.setUserid(UserId);
					updateflag = true;
				}
				// OpenId and avatar overwrite the stored value whenever the new one is non-empty
				// and different. The name below is filled only when the stored name is empty, so
				// an existing name is never replaced.
				if(OpenId!=null && !"".equals(OpenId) && (employee.getOpenid()==null || "".equals(employee.getOpenid()) || !employee.getOpenid().equals(OpenId)))
				{
					employee.setOpenid(OpenId);
					updateflag = true;
				}
				if(UserName!=null && !"".equals(UserName) && (employee.getName()==null || "".equals(employee.getName())))
				{
					employee.setName(UserName);
					updateflag = true;
				}
				if(UserAvatar!=null && !"".equals(UserAvatar) && (employee.getPhotourl()==null || "".equals(employee.getPhotourl()) || !employee.getPhotourl().equals(UserAvatar)))
				{
					employee.setPhotourl(UserAvatar);
					updateflag = true;
				}
				// The row is written only when a field changed, so repeat logins with unchanged
				// data cause no update.
				if(updateflag)iEmployeeService.updateByPrimaryKey(employee);
				
				// Set only on a match, and an "employee" attribute left from an earlier login in
				// this session is not removed here.
				request.getSession().setAttribute("employee",employee);
			}
			
			// Written even when no guide matched.
			request.getSession().setAttribute("UserId", UserId);
			request.getSession().setAttribute("OpenId", OpenId);
			request.getSession().setAttribute("UserName", UserName);
			request.getSession().setAttribute("UserAvatar", UserAvatar);
			
			return true;
		}catch(Exception e)
		{
			// Errors become false, but menunotify ignores the return value, so a failed sync still
			// leads to a redirect.
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * State is checked in this order: exact "guideenterprise", exact "guidetask", then containing
	 * "orderdetail", then containing "snaplist". A state containing both substrings takes the
	 * order branch.
	 */
	@RequestMapping(value = "/menunotify",method = RequestMethod.GET)
	public void menunotify(HttpServletRequest request,HttpServletResponse response) throws IOException
	{
		String code = request.getParameter("code");
		//跳转地址目标
		String state = request.getParameter("state");
		//获取相关用户信息
		if(code== null || "".equals(code) || "authdeny".equals(code))
		{
			// A missing or empty code, or "authdeny", ends the request with no redirect and an
			// empty body.
			return;
		}
		OAuthUniversal(request, code);
		//跳转逻辑
		
		if("guideenterprise".equals(state))
		{
			// The default is the login page with back_url naming the target; a session employee
			// with a non-empty employeeid is sent to the page directly.
			String back_url = "guidecenter/guideenterprise.html";
			String url = request.getScheme() + "://" + request.getServerName()  + request.getContextPath() + "/sales/login.html?back_url=" + back_url;
			Employee employee = (Employee)request.getSession().getAttribute("employee"); 
			if(employee!=null && employee.getEmployeeid()!=null && !"".equals(employee.getEmployeeid()))url = request.getScheme() + "://" + request.getServerName()  + request.getContextPath() + "/guidecenter/guideenterprise.html";
			Random random = new Random();
			// nextInt(89999999) gives 0 to 89999998, so randomCode runs from 10000000 to 99999998,
			// and each redirect URL differs.
			Integer randomCode = random.nextInt(89999999) + 10000000;
			// The login URL already has a query, so it gets "&random=12345678"; the direct page
			// has none and gets "?random=12345678".
			if(url.indexOf("?")>-1)url = url + "&random=" + String.valueOf(randomCode);
			else url = url + "?random=" +  String.valueOf(randomCode);
			response.sendRedirect(url);
		}else if("guidetask".equals(state))
		{
			String back_url = "guidecenter/guidetask.html";
			String url = request.getScheme() + "://" + request.getServerName()  + request.getContextPath() + "/sales/login.html?back_url=" + back_url;
			Employee employee = (Employee)request.getSession().getAttribute("employee"); 
			if(employee!=null && employee.getEmployeeid()!=null && !"".equals(employee.getEmployeeid()))url = request.getScheme() + "://" + request.getServerName()  + request.getContextPath() + "/guidecenter/guidetask.html";
			Random random = new Random();
			Integer randomCode = random.nextInt(89999999) + 10000000;
			if(url.indexOf("?")>-1)url = url + "&random=" + String.valueOf(randomCode);
			else url = url + "?random=" +  String.valueOf(randomCode); 
			response.sendRedirect(url);
		}else if(state != null && state.indexOf("orderdetail")>-1)
		{
			//普通显示模板消息 同步跳转逻辑
			String orderid = state.substring(0,state.indexOf("orderdetail"));
			String back_url = "guidecenter/guideenterprise.html";
			String url = request.getScheme() + "://" + request.getServerName()  + request.getContextPath() + "/sales/login.html?back_url=" + back_url;
			Employee employee = (Employee)request.getSession().getAttribute("employee");
			if(employee!=null && employee.getEmployeeid()!=null && !"".equals(employee.getEmployeeid()))
			{
				// The order id is whatever precedes "orderdetail": state "A1001orderdetail" gives
				// orderdetail.html?orderid=A1001, and plain "orderdetail" gives the order list
				// sorted by send.
				if(orderid!=null && !"".equals(orderid))url = request.getScheme() + "://" + request.getServerName()  + request.getContextPath() + "/gorder/orderdetail.html?orderid=" + orderid;
				else url = request.getScheme() + "://" + request.getServerName()  + request.getContextPath() + "/gorder/gorders.html?sort=send";
			}
			Random random = new Random();
			Integer randomCode = random.nextInt(89999999) + 10000000;
			if(url.indexOf("?")>-1)url = url + "&random=" + String.valueOf(randomCode);
			else url = url + "?random=" +  String.valueOf(randomCode);
			response.sendRedirect(url);
		}else if(state != null && state.indexOf("snaplist")>-1)
		{
			String back_url = "facepass/snapList.html";
			String url = request.getScheme() + "://" + request.getServerName()  + request.getContextPath() + "/sales/login.html?back_url=" + back_url;
			Employee employee = (Employee)request.getSession().getAttribute("employee"); 
			if(employee!=null && employee.getEmployeeid()!=null && !"".equals(employee.getEmployeeid()))url = request.getScheme() + "://" + request.getServerName()  + request.getContextPath() + "/facepass/snapList.html";
			Random random = new Random();
			Integer randomCode = random.nextInt(89999999) + 10000000;
			if(url.indexOf("?")>-1)url = url + "&random=" + String.valueOf(randomCode);
			else url = url + "?random=" +  String.valueOf(randomCode); 
			response.sendRedirect(url);
		}else
		{
			//转到店帮登录入口
			String url = request.getScheme() + "://" + request.getServerName()  + request.getContextPath() + "/sales/login.html";
			// Any other state, null included, goes to the login page with no random parameter.
			response.sendRedirect(url);
		}
	}

	/**
	 * 导购登录：按手机号找到导购并记入会话（sales/login 页提交）
	 */
	@RequestMapping("/logincheck")
	@ResponseBody
	public String logincheck(HttpServletRequest request) {
		// Returns the service's string unchanged as the response body.
		return iEmployeeService.logincheck(request);
	}
}
