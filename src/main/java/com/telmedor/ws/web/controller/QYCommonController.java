/*
 * Offers two endpoints. qywxconfig returns, as JSON, the values a page needs to configure the
 * WeChat Work JS-SDK: the corp ID from config 500, and a signature over the ticket from
 * iqyWeiXinService.qyticket, a nonce, a timestamp and the caller's page URL. The shake handler
 * redirects to the goods detail page for the path's goodsid on the same host, port and context
 * path.
 */
package com.telmedor.ws.web.controller;

import com.alibaba.fastjson.JSON;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.service.IQYWeiXinService;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.util.CommonUtil;
import com.telmedor.ws.util.Sha1Util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/qycommon")
public class QYCommonController {
  
  
  @Autowired
  IQYWeiXinService iqyWeiXinService;
  @Autowired
  IWConfigService  iwConfigService;
  
  /*
   *  获取企业号微信JS-SDK签名配置
   */
  @RequestMapping("qywxconfig")
  @ResponseBody
  public String qywxconfig(HttpServletRequest request,HttpServletResponse response){
    Map<String,String>  map= new HashMap<String,String>(); 
    WConfig wConfig = iwConfigService.selectByPrimaryKey((short) 500);
    // Config 500 must exist with a non-null value, since it is trimmed without checks.
    String corpid=wConfig.getItemvalue().trim();
    String currTime = CommonUtil.getCurrTime();  
    String strRandom = CommonUtil.getRandom(4) + "";//随机数  
    // The nonce is currTime from index 8 onward plus the result of getRandom(4), so currTime must
    // have at least 8 characters.
    String noncestr = currTime.substring(8, currTime.length())+strRandom;//随机字符串 
    String timestamp=Sha1Util.getTimeStamp();
    String jsapi_ticket=iqyWeiXinService.qyticket();
    // The signature is valid only for this exact page URL, so it is signed as received.
    String url = request.getParameter("url");
    // Keys appear in ascending ASCII order, as the JS-SDK signature scheme requires; another order
    // fails verification.
    String signString = "jsapi_ticket=" + jsapi_ticket +
    		                 "&noncestr=" + noncestr +
		                     "&timestamp=" + timestamp +
		                     "&url=" + url;
    String sign = CommonUtil.getSign(signString);
    map.put("signature",sign);
    map.put("appId",corpid);
    map.put("timestamp",timestamp);
    map.put("nonceStr",noncestr);
    // The keys match the field names wx.config expects.
    return JSON.toJSONString(map);
  }
  
  @RequestMapping("/{goodsid}/shake")
  public void goodsautologin(HttpServletRequest request,HttpServletResponse response,@PathVariable String goodsid) throws IOException{
	  // The explicit port keeps the redirect on the port the request arrived on.
	  String url = request.getScheme()+"://"+request.getServerName()+":"+request.getServerPort()+request.getContextPath()+"/mallgoods/"+goodsid+"/goodsdetail.html"; 
	  Employee employee=(Employee)request.getSession().getAttribute("employee");
	  if (employee==null || employee.getEmployeeid()==null||"".equals(employee.getEmployeeid())){
		  String ua = request.getHeader("user-agent");
		  if(ua != null && ua.indexOf("MicroMessenger")>-1){
			  
		  }
	  }
	  response.sendRedirect(url);
  }
}
