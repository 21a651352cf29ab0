/*
 * Admin handlers for automatic-run settings under right module 709. There is a list page and a
 * paged data call that returns rows plus the role's rights in a JsonMessage. An edit page loads
 * one setting by id or shows a blank one. A save call passes the posted JSON body and the session
 * user to autorunsetService.updateByPrimaryKey.
 */
package com.telmedor.ws.web.controller;

import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.WAutorunset;
import com.telmedor.ws.data.entity.WUser;
import com.telmedor.ws.service.IWAutorunsetService;
import com.telmedor.ws.service.impl.RoleRightService;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * 自动运行项设置
 */

@Controller
@RequestMapping("/autorunset")
public class AutoRunSetController {

	@Autowired
	IWAutorunsetService autorunsetService;

	@Autowired
	RoleRightService rightservice;

	/**
	 * 自动运行项配置页面
	 * 
	 * @return
	 */
	@RequestMapping(value = "/autorunsetlist")
	public ModelAndView autorunsetlist(HttpServletRequest request) {
		// Without a user in the session, getRoleid throws here.
		WUser user = (WUser) request.getSession().getAttribute("user");// 获取当前登录用户信息
		HashMap<String, Object> map = new HashMap<>();
		// 自动运行项权限
		List<String> rights = rightservice.selectOperatingID(user.getRoleid(), 709);
		map.put("rights", rights);
		return new ModelAndView("autorunset/autorunsetlist", map);
	}

	@RequestMapping(value = "/autorunlistdata")
	@ResponseBody
	public JsonMessage autorunlistdata(HttpServletRequest request) {
		WUser user = (WUser) request.getSession().getAttribute("user");// 当前登录用户
		JsonMessage jsonMessage = new JsonMessage();
		// Both paging parameters are required, and a missing or non-numeric value throws
		// NumberFormatException. Example: pageno=2 and pagesize=10 reach the service as (2, 10),
		// page number first.
		String pagesize = request.getParameter("pagesize");
		String pageno = request.getParameter("pageno");
		HashMap<String, Object> autorunsets = autorunsetService
				.autorunsetList(Integer.valueOf(pageno), Integer.valueOf(pagesize));
		List<LinkedHashMap<String, Object>> rights = rightservice.selectDtlByModel(user.getRoleid(), 709);// 需要根据用户名权限动态生成操作按钮，最后部分表格数据格式化
		// The rights go into the service's own result map, so the client finds rows and rights in
		// one data object; code 1 marks success.
		autorunsets.put("rights", rights);
		jsonMessage.setCode("1");
		jsonMessage.setData(autorunsets);
		return jsonMessage;
	}

	/**
	 * 编辑/添加自动运行项
	 * 
	 * @return
	 */
	@RequestMapping(value = "/autorunset")
	public ModelAndView autorunset(HttpServletRequest request) {
		String autorunsetid = request.getParameter("parmString");
		WAutorunset runset = new WAutorunset();
		Map<String, Object> map = new HashMap<>();
		// Without parmString, an empty WAutorunset is shown for adding; otherwise the stored row
		// is loaded by its numeric id.
		if (autorunsetid != null && !autorunsetid.equals("")) {
			runset = autorunsetService.selectByPrimaryKey(Integer.valueOf(autorunsetid));
		}
		map.put("runset", runset);
		WUser user = (WUser) request.getSession().getAttribute("user");// 当前登录用户
		// 自动运行项权限
		List<String> rights = rightservice.selectDtlOperatingID(user.getRoleid(), 709);// 需要根据用户名权限动态生成操作按钮，最后部分表格数据格式化
		map.put("rights", rights);

		return new ModelAndView("autorunset/autorunset", map);
	}

	/**
	 * 保存自动运行设置
	 * 
	 * @param runset
	 * @param request
	 * @return
	 */
	@RequestMapping("/saveautorunset")
	@ResponseBody
	public JsonMessage saveautorunset(@RequestBody WAutorunset runset, HttpServletRequest request) {
		JsonMessage jsonMessage = new JsonMessage();
		try {
			WUser aUser = (WUser) request.getSession().getAttribute("user");
			// This handler checks for the user and answers code 0 with a login message instead of
			// throwing.
			if (aUser == null) {
				jsonMessage.setCode("0");
				jsonMessage.setMessage("请登录！");
			} else {
				// Every save goes through updateByPrimaryKey with the posted record and the
				// session user.
				autorunsetService.updateByPrimaryKey(runset, aUser);// 自动运行项设置保存
				jsonMessage.setCode("1");
				jsonMessage.setMessage("保存成功！");
			}
		} catch (Exception e) {
			// Any failure also gives code 0, with the exception message appended to the failure
			// text.
			jsonMessage.setCode("0");
			jsonMessage.setMessage("保存失败！" + e.getMessage());
		}
		return jsonMessage;
	}
	
}
