/*
 * Handles the inviter campaign screens: an admin list page, a paged JSON list, a detail form, a
 * save action, and two member-facing pages for following and accepting an invitation. The admin
 * handlers read the WUser from session attribute "user" and fetch rights for module 309. The
 * detail form loads selectable tickets and up to three gift tickets each for the inviter and the
 * invitee, padding empty slots with blank objects. Saving hands every raw ticket and count
 * parameter to IWInviterService, which does the parsing and persistence.
 */
package com.telmedor.ws.web.controller;

import com.alibaba.fastjson.JSON;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.WInviter;
import com.telmedor.ws.data.entity.WInviterExample;
import com.telmedor.ws.data.entity.WInviterticket;
import com.telmedor.ws.data.entity.WInviterticketExample;
import com.telmedor.ws.data.entity.WTicket;
import com.telmedor.ws.data.entity.WTicketExample;
import com.telmedor.ws.data.entity.WUser;
import com.telmedor.ws.service.IWInviterService;
import com.telmedor.ws.service.IWInviterticketService;
import com.telmedor.ws.service.IWTicketService;
import com.telmedor.ws.service.impl.RoleRightService;
import com.telmedor.ws.util.PagingView;
import com.telmedor.ws.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping(value = "/inviter")
public class WInviterController {

	@Autowired
	IWInviterService iwInviterService;

	@Autowired
	RoleRightService rightservice;

	@Autowired
	IWTicketService iwTicketService;

	@Autowired
	IWInviterticketService iwInviterticketService;

	/**
	 * Renders the admin list shell; the rows themselves come from the /list endpoint.
	 */
	@RequestMapping(value = "/inviterlist")
	public ModelAndView inviterlist(HttpServletRequest request) {
		WUser user = (WUser) request.getSession().getAttribute("user");
		List<String> rights = rightservice.selectOperatingID(user.getRoleid(),309);
		Map<String,Object> map = new HashMap<>();
		map.put("rights",rights);

		return new ModelAndView("inviter/inviterlist",map);


	}

	/**
	 * Returns a fastjson string with the page of inviters, the paging state and the role's
	 * detailed rights.
	 */
	@RequestMapping(value = "/list")
	@ResponseBody
	public String list(HttpServletRequest request) {
		WUser user = (WUser) request.getSession().getAttribute("user");

		String pageNo = request.getParameter("pageno");
		String pageSize = request.getParameter("pagesize");

		// PagingView takes the size first and the page number second; a missing or non-numeric
		// pageno or pagesize throws NumberFormatException here.
		PagingView page = new PagingView(Integer.valueOf(pageSize), Integer.valueOf(pageNo));

		WInviterExample example = new WInviterExample();
		// Newest campaigns first, ordered by BeginDate descending.
		example.setOrderByClause(" BeginDate desc");
		example.setPagingView(page);

		List<WInviter> wInviters = iwInviterService.selectByExample(example);
		List<LinkedHashMap<String, Object>> rights = rightservice.selectDtlByModel(user.getRoleid(),309);

		Map<String,Object> map = new HashMap<>();
		map.put("list",wInviters);
		map.put("page",page);
		map.put("rights",rights);
		return JSON.toJSONString(map);

	}

	/**
	 * Builds the detail form; a blank parmString means a new inviter, otherwise the existing
	 * inviter and its tickets are loaded.
	 */
	@RequestMapping(value = "/inviterDtl")
	public ModelAndView inviterDtl(HttpServletRequest request) {
		String id = request.getParameter("parmString");
		WUser user = (WUser) request.getSession().getAttribute("user");
		rightservice.selectDtlOperatingID(user.getRoleid(),309);
		Map<String,Object> map = new HashMap<>();

		List<Byte> ticketTypes = new ArrayList<>();
		ticketTypes.add((byte) 1);
		ticketTypes.add((byte) 2);

		WTicketExample wTicketExample = new WTicketExample();
		// Selectable tickets are those of type 1 or 2 whose end time is still after the current
		// moment.
		wTicketExample.createCriteria().andTickettypeIn(ticketTypes).andEndtimeGreaterThan(new Date());

		List<WTicket> wTickets = iwTicketService.selectByExample(wTicketExample);

		map.put("wTickets",wTickets);
		if(StringUtils.isNotBlank(id)){
			WInviter wInviter = iwInviterService.selectByPrimaryKey(Integer.valueOf(id));
			map.put("inviter",wInviter);

			// 赠送会员卡券
			WInviterticketExample wInviterticketExample = new WInviterticketExample();
			// Gain flag 1 selects the tickets given to the inviter, ordered by ShowIndex so they
			// fill slots 1 to 3 in display order.
			wInviterticketExample.createCriteria().andInviteridEqualTo(Integer.valueOf(id)).andGainflagEqualTo((byte) 1);
			wInviterticketExample.setOrderByClause(" ShowIndex ");
			List<WInviterticket> wInvitertickets = iwInviterticketService.selectByExample(wInviterticketExample);
			if(CollectionUtils.isNotEmpty(wInvitertickets)){
				// The view always gets three slots: with two rows, slots 1 and 2 hold them and
				// slot 3 is a blank WInviterticket; rows beyond the third are not shown.
				map.put("winviterticket1",wInvitertickets.get(0));
				map.put("winviterticket2",wInvitertickets.size() >= 2 ? wInvitertickets.get(1) : new WInviterticket());
				map.put("winviterticket3",wInvitertickets.size() >= 3 ? wInvitertickets.get(2) : new WInviterticket());
			} else {
				map.put("winviterticket1",new WInviterticket());
				map.put("winviterticket2",new WInviterticket());
				map.put("winviterticket3",new WInviterticket());
			}



			wInviterticketExample = new WInviterticketExample();
			// Gain flag 2 selects the tickets given to the invited member, placed into the
			// adherentticket slots the same way.
			wInviterticketExample.createCriteria().andInviteridEqualTo(Integer.valueOf(id)).andGainflagEqualTo((byte) 2);
			wInviterticketExample.setOrderByClause(" ShowIndex ");
			wInvitertickets = iwInviterticketService.selectByExample(wInviterticketExample);
			if(CollectionUtils.isNotEmpty(wInvitertickets)){
				map.put("adherentticket1",wInvitertickets.get(0));
				map.put("adherentticket2",wInvitertickets.size() >= 2 ? wInvitertickets.get(1) : new WInviterticket());
				map.put("adherentticket3",wInvitertickets.size() >= 3 ? wInvitertickets.get(2) : new WInviterticket());
			} else {
				map.put("adherentticket1",new WInviterticket());
				map.put("adherentticket2",new WInviterticket());
				map.put("adherentticket3",new WInviterticket());
			}

		} else {
			// A new inviter gets blank objects for every slot so the form renders without nulls.
			map.put("inviter",new WInviter());
			map.put("winviterticket1",new WInviterticket());
			map.put("winviterticket2",new WInviterticket());
			map.put("winviterticket3",new WInviterticket());
			map.put("adherentticket1",new WInviterticket());
			map.put("adherentticket2",new WInviterticket());
			map.put("adherentticket3",new WInviterticket());
		}
		return new ModelAndView("inviter/inviterdtl",map);
	}


	@RequestMapping(value = "/save")
    @ResponseBody
	public String save(HttpServletRequest request,WInviter wInviter) {
		WUser user = (WUser) request.getSession().getAttribute("user");
		String begindate = request.getParameter("begin");
		String enddate = request.getParameter("end");


		String inviterticket1 = request.getParameter("inviterticket1");
		String inviterticketnum1 = request.getParameter("inviterticketnum1");
		String inviterticket2 = request.getParameter("inviterticket2");
		String inviterticketnum2 = request.getParameter("inviterticketnum2");
		String inviterticket3 = request.getParameter("inviterticket3");
		String inviterticketnum3 = request.getParameter("inviterticketnum3");


		String adherentticket1 = request.getParameter("adherentticket1");
		String adherentticketnum1 = request.getParameter("adherentticketnum1");
		String adherentticket2 = request.getParameter("adherentticket2");
		String adherentticketnum2 = request.getParameter("adherentticketnum2");
		String adherentticket3 = request.getParameter("adherentticket3");
		String adherentticketnum3 = request.getParameter("adherentticketnum3");

		try {
			iwInviterService.save(user,wInviter,inviterticket1,inviterticketnum1,inviterticket2,inviterticketnum2,inviterticket3,inviterticketnum3,adherentticket1,adherentticketnum1,adherentticket2,adherentticketnum2,adherentticket3,adherentticketnum3,begindate,enddate);
			return "success";
		} catch (Exception e){
			// Every exception from the service is printed and reported only as "fail", with no
			// detail sent to the client.
			e.printStackTrace();
			return "fail";
		}

	}


	/**
	 * Member-facing landing page for an inviter id; the session "vip" may be null when the visitor
	 * is not logged in.
	 */
	@RequestMapping(value = "")
	public ModelAndView inviter(HttpServletRequest request) {
		// 邀请人id
		String id = request.getParameter("id");
		Vip vip = (Vip) request.getSession().getAttribute("vip");
		// The id parameter must be numeric; a missing id throws here.
		WInviter wInviter = iwInviterService.selectByPrimaryKey(Integer.valueOf(id));

		Map<String,Object> map = new HashMap<>();
		map.put("wInviter",wInviter);
		map.put("vip",vip);

		return new ModelAndView("inviter/inviter",map);

	}

	/**
	 * Accept page for an invitation; passes the inviter parameter through unchanged and sets
	 * nologin=1 or isexist=1 depending on whether a vip is in the session.
	 */
	@RequestMapping(value = "/receive")
	public ModelAndView receive(HttpServletRequest request) {
		String inviter = request.getParameter("inviter");
		String inviterid = request.getParameter("inviterid");
		WInviter wInviter = iwInviterService.selectByPrimaryKey(Integer.valueOf(inviterid));

		Map<String,Object> map = new HashMap<>();
		map.put("wInviter",wInviter);
		map.put("inviter",inviter);

		if(null == request.getSession().getAttribute("vip")){
			// 没有登录
			map.put("nologin",1);
		} else {
			map.put("isexist",1);
		}

		return new ModelAndView("inviter/receive",map);

	}


}
