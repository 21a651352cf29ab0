package com.telmedor.ws.web.controller;

import com.alibaba.fastjson.JSON;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.service.IWGuideService;
import com.telmedor.ws.util.PagingView;
import java.util.ArrayList;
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
@RequestMapping("/salescenter")
public class SalesCenterController {

	@Autowired
	IWGuideService iwGuideService;

	// 群发消息首页
	@RequestMapping("/sendmessage")
	public ModelAndView masssend(HttpServletRequest request, HttpServletResponse response) {
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");

		Employee employee = (Employee) request.getSession().getAttribute("employee");

		String type = request.getParameter("type");
		String subtype = request.getParameter("subtype");
		String keyword = request.getParameter("keyword");
		String typeid = request.getParameter("typeid");
		String rfmid = request.getParameter("rfmid");
		HashMap<String, Object> map = new HashMap<String, Object>();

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
		int pageNo = Integer.valueOf(request.getParameter("pageNo"));
		// 新建一个PagingView对象
		PagingView page = new PagingView(pageNo);
		// 设置分页大小，条数
		page.setPageSize(20);
		List<LinkedHashMap<String, Object>> record = iwGuideService.mapslist(departmentid, page);
		List<Object> list = new ArrayList<Object>();
		list.add(record);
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
				keyword = new String(keyword.getBytes("ISO-8859-1"), "UTF-8");
			} else {
				keyword = "";
			}

			sendmessageThread sendThread = new sendmessageThread();

			sendThread.setMapid(mapid);
			sendThread.setDepartmentid(departmentid);
			sendThread.setEmployeeid(employeeid);
			sendThread.setCategory(type);
			sendThread.setSubcategory(subtype);
			sendThread.setKeyword(keyword);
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

		String cont = request.getParameter("cont");
		String employeeid = request.getParameter("employeeid");
		String type = request.getParameter("type");
		String mid = request.getParameter("mid");
		String subtype = request.getParameter("subtype");
		String typeid = request.getParameter("typeid");
		String rfmid = request.getParameter("rfmid");

		try {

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

		if (type == null) {
			type = "all";
		}

		try {

			sendmessageThread sendThread = new sendmessageThread();

			sendThread.setContext(imgurl);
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
	public class sendmessageThread implements Runnable {

		private String context;
		private String mapid;
		private String departmentid;
		private String employeeid;
		private String category;
		private String subcategory;
		private String keyword;
		private String typeid;
		private String rfmid;
		public String linkurl;
		public String imgurl;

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

	}

}
