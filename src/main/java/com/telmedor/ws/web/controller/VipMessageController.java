/*
 * Serves a logged-in member's message pages and their JSON data. The session attribute "vip"
 * decides whether mymessage shows the message page or the login page, and whether messagedata
 * returns a list. The view and read-marking handlers take their ids only from request parameters.
 * All errors return code "0" with the exception's message.
 */
package com.telmedor.ws.web.controller;

import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.service.impl.WSendMapService;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/vipmessage")
public class VipMessageController {

	@Autowired
	WSendMapService sendMapService;
	
	//我的消息
	@RequestMapping("/mymessage")
	public ModelAndView mymessage(HttpServletRequest request){
		HashMap<String,Object> map=new HashMap<String,Object>();
		Object vipobj = request.getSession().getAttribute("vip");
		String backurl=request.getParameter("backurl");
		String enter="";
		// A logged-in member always gets backurl "vip.html", whatever backurl parameter was sent.
		if(vipobj!=null){
			backurl="vip.html";
			enter="vip";
			map.put("backurl", backurl);
			map.put("enter", enter);
			return new ModelAndView("VIP/mymessage", map);
		}
		// Without a member session, the login page is shown with a return path back to this page.
		map.put("backurl", "vipmessage/mymessage.do");
		return new ModelAndView("mall/login", map);
	}
	
	// 我的消息
	@RequestMapping("/messagedata")
	@ResponseBody
	public JsonMessage messagedata(HttpServletRequest request){
		JsonMessage jsonMessage = new JsonMessage();
		try {
			Object vipobj = request.getSession().getAttribute("vip");
			if(vipobj!=null){
				Vip vip=(Vip)vipobj;
				String vipid=vip.getVipid();
				String pageNo = request.getParameter("pageNo");
				// The page number is passed on as the raw string; paging is left to the service.
				HashMap<String, Object> map=sendMapService.selectMessageList(vipid,pageNo);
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
	
	// 我的消息查看详情
	@RequestMapping("/viewmessage")
	public ModelAndView viewmessage(HttpServletRequest request){
		HashMap<String,Object> map=new HashMap<String,Object>();
		String mapid=request.getParameter("mapid");
		map.put("mapid",mapid);
		return new ModelAndView("VIP/viewmessage",map);
	}
	
	// 我的消息查看详情
	@RequestMapping("/viewmsgdata")
	@ResponseBody
	public JsonMessage viewmsgdata(HttpServletRequest request){
		JsonMessage jsonMessage = new JsonMessage();
		try {
			String mapid=request.getParameter("mapid");
			// mapid is parsed as a Short, so a missing or out-of-range value fails and returns
			// code "0".
			List<LinkedHashMap<String, Object>> map= sendMapService.viewMessageList(Short.valueOf(mapid));
			jsonMessage.setData(map);
			jsonMessage.setCode("1");
		} catch (Exception ex) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ex.getMessage());
		}
		return jsonMessage;
	}
	
	@RequestMapping("/setreaded")
	@ResponseBody
	public JsonMessage setreaded(HttpServletRequest request){
		JsonMessage jsonMessage = new JsonMessage();
		try {
			String sendmapid=request.getParameter("sendmapid");
			// The member id comes from the request, not from the session.
			String vipid=request.getParameter("vipid");
			sendMapService.setreaded(sendmapid,vipid);
			jsonMessage.setMessage("");
			jsonMessage.setCode("1");
		} catch (Exception ex) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ex.getMessage());
		}
		return jsonMessage;
	}
}
