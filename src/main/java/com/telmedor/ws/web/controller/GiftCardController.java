/*
 * Drives the member gift-card flow. card builds a redirect to the gift-card page, routed through
 * WeChat OAuth when the request comes from the WeChat browser. activation renders the activation
 * form, and checkcard validates a card code before handing activation to IWGiftCardService.
 * success renders the result page for a type taken from the path. activation and checkcard need a
 * "vip" in the session.
 */
package com.telmedor.ws.web.controller;

import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WGiftcard;
import com.telmedor.ws.data.entity.WGiftcardvip;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.service.IWGiftCardService;
import com.telmedor.ws.service.IWGiftcardvipService;

import java.net.URLEncoder;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * 礼品卡面卡控制器
 */
@Controller
@RequestMapping("/giftcard")
public class GiftCardController {

	@Autowired
	IWGiftCardService iwGiftCardService;
	@Autowired
	IWConfigService iwConfigService;
	@Autowired
	IWGiftcardvipService iwGiftCardVipService;

	/**
	 * 卡面页面
	 * 
	 * @param request
	 * @return
	 */
	@RequestMapping("/card")
	public ModelAndView card(HttpServletRequest request) {
		// The three parameters are concatenated unencoded into the default redirect target, so a
		// missing one appears there as the text "null".
		String giftcardid=request.getParameter("giftcardid");
		String guideid=request.getParameter("guideid");
		String recommendvip=request.getParameter("recommendvip");
		String url=request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort()
			+ request.getContextPath() + "/posSales/giftcard.html?giftcardid="+giftcardid+"&guideid="+guideid+"&recommendvip="+recommendvip;
		// A usable guide id, meaning not empty, "null" or "undefined", is stored in the session as
		// giftcardguideid.
		if(guideid!=null&&!"".equals(guideid)&&!"null".equals(guideid)&&!"undefined".equals(guideid)) {	
			request.getSession().setAttribute("giftcardguideid", guideid);
		}
		String ua=request.getHeader("user-agent");

		// A user-agent containing MicroMessenger selects the OAuth redirect; other browsers go
		// straight to the page URL built above.
		boolean iswechatbrowser = (ua != null &&  ua.indexOf("MicroMessenger") >-1);
		if (iswechatbrowser) {
			String state="";
			if(guideid!=null&&!"".equals(guideid)&&!"null".equals(guideid)&&!"undefined".equals(guideid)) {					
				state=guideid+"guide";
			}
			// When both ids are usable, recommendvip is checked second and overwrites the guide
			// state. For example, guideid 7 and recommendvip 9 give state "9recommendvip".
			if(recommendvip!=null&&!"".equals(recommendvip)&&!"null".equals(recommendvip)&&!"undefined".equals(recommendvip)) {
				state=recommendvip+"recommendvip";
			}
			WConfigExample example=new WConfigExample();
			example.createCriteria().andKindEqualTo("69");
			// The callback domain comes from the first config row of kind "69", and the appid from
			// config key 6. The callback URL is URL-encoded with the platform default charset,
			// while the state is appended as is.
			String domain=iwConfigService.selectByExample(example).get(0).getItemvalue();
			String oauthurl=domain+ "/weixinoauth/"+giftcardid+"/giftcard.html";		
			WConfig wConfig = iwConfigService.selectByPrimaryKey((short) 6);
			url = "https://open.weixin.qq.com/connect/oauth2/authorize?appid=" + wConfig.getItemvalue()
					+ "&redirect_uri=" + URLEncoder.encode(oauthurl) + "&response_type=code&scope=snsapi_base&state="
					+ state + "#wechat_redirect";
		}
		return new ModelAndView("redirect:" + url);
	}

	/**
	 * 激活页面
	 * 
	 * @param request
	 * @return
	 */
	@RequestMapping("/activation")
	public ModelAndView activation(HttpServletRequest request) {

		HashMap<String, Object> map = new HashMap<String, Object>();
		Vip vip= (Vip) request.getSession().getAttribute("vip");
		String giftcardid = request.getParameter("giftcardid");
		String guideid = request.getParameter("guideid");
		String recommendvip = request.getParameter("recommendvip");
		// Config key 2 supplies the shop logo. giftcardid must be numeric, since Integer.valueOf
		// parses it.
		WConfig wConfig = iwConfigService.selectByPrimaryKey((short) 2);
		WGiftcard wGiftcard = iwGiftCardService.selectByPrimaryKey(Integer.valueOf(giftcardid));

		map.put("shoplogo", wConfig.getItemvalue());
		map.put("wGiftcard", wGiftcard);
		map.put("guideid", guideid);
		map.put("recommendvip", recommendvip);
		map.put("currentvip", vip.getVipid());
		
		return new ModelAndView("giftcard/activation", map);
	}
	
	/**
	 * 验证激活面卡
	 * 
	 * @param request
	 * @return
	 */
	@RequestMapping("checkcard")
	@ResponseBody
	public JsonMessage checkcard(HttpServletRequest request) {
		JsonMessage  jsonMessage =new  JsonMessage();
		try {
			
			String cardcode = request.getParameter("cardcode");
			Vip vip = (Vip) request.getSession().getAttribute("vip");
			String currentvip = vip.getVipid();
			
			// Empty, "null" and "undefined" card codes are rejected with code 0 before any lookup.
			if(cardcode==null||"".equals(cardcode)||"null".equals(cardcode)||"undefined".equals(cardcode)) {
				jsonMessage.setCode("0");
				jsonMessage.setMessage("请输入卡号");
				return jsonMessage;
			}else {
				//验证卡号
				WGiftcardvip wGiftcardvip=iwGiftCardVipService.selectByPrimaryKey(cardcode);
				// The card code is the primary key of the card-member record. Only a found record
				// with status 1 goes to activation, whose JsonMessage is returned unchanged;
				// anything else yields code 0 with the invalid-card message.
				if(wGiftcardvip!=null && wGiftcardvip.getStatus()==1) {
				   jsonMessage=iwGiftCardService.activation(wGiftcardvip,currentvip);
				}else {
					jsonMessage.setCode("0");
					jsonMessage.setMessage("卡号无效");
				}
			}
			
		} catch (Exception e) {
			// Exceptions, including a missing session vip, become code 0 with the exception
			// message appended to the failure text.
			e.printStackTrace();
			jsonMessage.setCode("0");
			jsonMessage.setMessage("激活失败！"+e.getMessage());
		}

		return jsonMessage;

	}

	/**
	 * 激活结果页面
	 * @param request
	 * @return
	 */
	@RequestMapping("/{type}/success")
	public ModelAndView success(HttpServletRequest request,@PathVariable String type) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// type is taken from the path, e.g. /giftcard/abc/success puts "abc" into the model.
		map.put("type", type);

	
		return new ModelAndView("giftcard/success", map);
	}
	

}
