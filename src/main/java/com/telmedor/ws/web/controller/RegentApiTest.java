/*
 * Exposes HTTP endpoints under /regentapi. Each one calls a single method of the injected
 * IMyRegentApiService with the same fixed server address, account and password, then returns the
 * service result as text. Every handler follows one pattern. It presets a failure message, builds
 * the call's arguments from request parameters or constants, and replaces the message with the
 * returned JSONObject's string form only when that object is non-null. The handlers share nothing
 * besides the service reference, and they can be called in any order.
 */
package com.telmedor.ws.web.controller;

import com.telmedor.ws.api.IMyRegentApiService;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping(value="/regentapi")
@Controller
public class RegentApiTest {

	/**
	 * Injected by Spring. It is the only field and every handler uses it.
	 */
	@Autowired
	IMyRegentApiService iMyRegentApiService;
	
	
	@RequestMapping(value="gettoken")
	@ResponseBody
	public String gettoken()
	{
		String mydata="http://erp-server.example:8088";
		String b_account="system";
		String b_pw="YOUR_PASSWORD";
		String token=iMyRegentApiService.gettoken(mydata, b_account, b_pw);
		// A null token from the service is replaced by a readable message, so the caller always
		// gets text back.
		if(token==null)
		{
			token="Failed to get token";
		}
		return token;
	}
	
	@RequestMapping(value="getcustomerlist")
	@ResponseBody
	public String getcustomerlist()
	{
		// This preset text is returned only when the service yields null. Any non-null result is
		// passed through unchanged as its JSON string, whatever it contains.
		String result="Failed to get customer list data";
		String mydata="http://erp-server.example:8088";
		String b_account="system";
		String b_pw="YOUR_PASSWORD";
		JSONObject jsonObject=iMyRegentApiService.getCustomerList(mydata, b_account, b_pw);
		if(jsonObject!=null)
		{
			result=jsonObject.toString();
		}
		return result;
	}
	
	@RequestMapping(value="getcustomer")
	@ResponseBody
	public String getcustomer(HttpServletRequest request)
	{
		String result="Failed to get customer data";
		String mydata="http://erp-server.example:8088";
		String b_account="system";
		String b_pw="YOUR_PASSWORD";
		// customerid is passed on unchecked, and it is null when the request carries no such
		// parameter.
		String customerid=request.getParameter("customerid");
		JSONObject jsonObject=iMyRegentApiService.getCustomer(mydata, b_account, b_pw, customerid);
		if(jsonObject!=null)
		{
			result=jsonObject.toString();
		}
		return result;
	}
	
	
	@RequestMapping(value="getbuisnessmanList")
	@ResponseBody
	public String getbuisnessmanList()
	{
		String result="Failed to get buisnessman list data";
		String mydata="http://erp-server.example:8088";
		String b_account="system";
		String b_pw="YOUR_PASSWORD";
		JSONObject jsonObject=iMyRegentApiService.getBuisnessManList(mydata, b_account, b_pw);
		if(jsonObject!=null)
		{
			result=jsonObject.toString();
		}
		return result;
	}
	
	@RequestMapping(value="getbuisnessman")
	@ResponseBody
	public String getbuisnessman(HttpServletRequest request)
	{
		String result="Failed to get buisnessman data";
		String mydata="http://erp-server.example:8088";
		String b_account="system";
		String b_pw="YOUR_PASSWORD";
		// buisnessmanid is passed through the same way, null if absent.
		String buisnessmanid=request.getParameter("buisnessmanid");
		JSONObject jsonObject=iMyRegentApiService.getBuisnessMan(mydata, b_account, b_pw,buisnessmanid);
		if(jsonObject!=null)
		{
			result=jsonObject.toString();
		}
		return result;
	}
	
	
	@RequestMapping(value="getcustomcerviplist")
	@ResponseBody
	public String getcustomcerviplist(HttpServletRequest request)
	{
		String result="Failed to get customcervip list data";
		String mydata="http://erp-server.example:8088";
		String b_account="system";
		String b_pw="YOUR_PASSWORD";
		// The two fixed strings "0" and "20" follow the credentials, so no request parameter
		// affects this call.
		JSONObject jsonObject=iMyRegentApiService.getCustomerVIPList(mydata, b_account, b_pw,"0","20");
		if(jsonObject!=null)
		{
			result=jsonObject.toString();
		}
		return result;
	}
	
	
	@RequestMapping(value="getcustomervip")
	@ResponseBody
	public String getcustomervip(HttpServletRequest request)
	{
		String result="Failed to get customcervip list data";
		String mydata="http://erp-server.example:8088";
		String b_account="system";
		String b_pw="YOUR_PASSWORD";
		// vipcode goes to the service as given, null if the parameter is missing.
		String vipcode=request.getParameter("vipcode");
		JSONObject jsonObject=iMyRegentApiService.getCustomerVIP(mydata, b_account, b_pw,vipcode);
		if(jsonObject!=null)
		{
			result=jsonObject.toString();
		}
		return result;
	}
	
	
	
	@RequestMapping(value="getvipaddvaluelist")
	@ResponseBody
	public String getvipaddvaluelist(HttpServletRequest request)
	{
		String result="Failed to get vipaddvalue list data";
		String mydata="http://erp-server.example:8088";
		String b_account="system";
		String b_pw="YOUR_PASSWORD";
		String vipcode=request.getParameter("vipcode");
		// The vipcode parameter is followed by the fixed strings "1" and "20" and two nulls. The
		// list handler above passes "0" instead of "1" in the matching position.
		JSONObject jsonObject=iMyRegentApiService.getVIPAddValueList(mydata, b_account, b_pw,vipcode, "1", "20", null, null);
		if(jsonObject!=null)
		{
			result=jsonObject.toString();
		}
		return result;
	}
	
	
	@RequestMapping(value="addcustomervip")
	@ResponseBody
	public String addcustomervip(HttpServletRequest request)
	{
		
		String result="Failed to add customervip data";
		String mydata="http://erp-server.example:8088";
		String b_account="system";
		String b_pw="YOUR_PASSWORD";
		
		// A new formatter is created on each call because SimpleDateFormat is not thread-safe, and
		// requests may run concurrently. The pattern yields a 19-character local timestamp.
		SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
		Date date = new Date(); 
		String time=sdf.format(date);
		
		// Every field except BegainDate is a constant. Repeated calls therefore send the same VIP
		// code and customer each time.
		JSONObject jObject=new JSONObject();
		jObject.put("VIP", "95270003");
		jObject.put("BegainDate", time);
		jObject.put("Name", "TestUser");//vip名称
		jObject.put("Sex", "男");
		jObject.put("BirthDate", "1992-08-30");//生日日期
		jObject.put("Tel", "13000000000");
		jObject.put("MobileTel", "13000000000");
		jObject.put("Discount", "1.0");//折扣
		jObject.put("Customer_ID", "OTQHXN236");
		jObject.put("VipGrade", "");
		jObject.put("UseStatus", "正常");
		jObject.put("City", "广州");
		jObject.put("Status", "正常");
		jObject.put("Province", "广东");
		
		// The record is handed to the service as JSON text rather than as a JSONObject.
		JSONObject jsonObject=iMyRegentApiService.AddCustomerVIP(mydata, b_account, b_pw,jObject.toString());
		if(jsonObject!=null)
		{
			result=jsonObject.toString();
		}
		return result;
	}
	
	
	@RequestMapping(value="vipaddamount")
	@ResponseBody
	public String vipaddamount(HttpServletRequest request)
	{
		String result="Failed to add vip amount";
		String mydata="http://erp-server.example:8088";
		String b_account="system";
		String b_pw="YOUR_PASSWORD";
		String vipcode=request.getParameter("vipcode");
		String amount=request.getParameter("amount");
		
		Date date = new Date();
		// paymentID is the current time in milliseconds since the epoch, as a decimal string.
		// Calls made in different milliseconds therefore get different IDs.
		String paymentID = String.valueOf(date.getTime());
		
		JSONObject jb=new JSONObject();
		jb.put("paymentID", paymentID);
		// amount stays the raw parameter string and is not parsed or checked. It is null when the
		// parameter is absent.
		jb.put("amount", amount);
		
		// The single payment entry is wrapped as the only element of an array, which is the form
		// VIPAddAmount takes.
		JSONArray jsonArray=new JSONArray();
		jsonArray.add(jb);
		
		JSONObject jsonObject=iMyRegentApiService.VIPAddAmount(mydata, b_account, b_pw, jsonArray, vipcode,"测试");
		if(jsonObject!=null)
		{
			result=jsonObject.toString();
		}
		return result;
	}
	
	
	@RequestMapping(value="getvipaddvalue")
	@ResponseBody
	public String getvipaddvalue(HttpServletRequest request)
	{
		String result="Failed to get vipaddvalue data";
		String mydata="http://erp-server.example:8088";
		String b_account="system";
		String b_pw="YOUR_PASSWORD";
		String vipcode=request.getParameter("vipcode");
		JSONObject jsonObject=iMyRegentApiService.getVIPAddValue(mydata, b_account, b_pw,vipcode);
		if(jsonObject!=null)
		{
			result=jsonObject.toString();
		}
		return result;
	}
	
	@RequestMapping(value="addtokencoil")
	@ResponseBody
	public String addtokencoil(HttpServletRequest request)
	{
		String result="Failed to add tokencoil";
		String mydata="http://erp-server.example:8088";
		String b_account="system";
		String b_pw="YOUR_PASSWORD";
		String vipcode=request.getParameter("vipcode");
		
		// The array holds one object whose customer_ID is the empty string.
		JSONArray jsonArray=new JSONArray();
		JSONObject jObject=new JSONObject();
		jObject.put("customer_ID", "");
		jsonArray.add(jObject);
		
		// Only vipcode comes from the request. Every other argument, including the three
		// timestamps, the "C" and "OTWX001" codes and the int 0, is fixed.
		JSONObject jsonObject=iMyRegentApiService.AddTokenCoil(mydata, b_account, b_pw,"7040619231" , "10","2017-03-07 17:29:30","2017-03-08 17:29:30" , "2017-03-07 17:29:30", vipcode, "C", "OTWX001", 0, jsonArray);
		if(jsonObject!=null)
		{
			result=jsonObject.toString();
		}
		return result;
	}
	
}
