/*
 * Supports customer-service staff working with WeChat shop orders. Two handlers only render pages.
 * orderslist returns JSON pages of orders whose OrderFlag is not 0, whose type is "微店订单" and whose
 * platform is "wx", optionally narrowed by order number, member or date. customtalk looks up an
 * order's member and asks WechatService to open a customer-service session with that member's
 * WeChat id for the given worker account, returning either the service's reply or an explanatory
 * message.
 */
package com.telmedor.ws.web.controller;

import com.alibaba.fastjson.JSON;
import com.telmedor.ws.data.entity.Eshoporder;
import com.telmedor.ws.data.entity.EshoporderExample;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.VipExample;
import com.telmedor.ws.service.IEshoporderService;
import com.telmedor.ws.service.IVipSevice;
import com.telmedor.ws.service.impl.WechatService;
import com.telmedor.ws.util.PagingView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/wxcustomservice")
public class WXCustomServiceController {
	@Autowired
	IEshoporderService iEshoporderService;
	@Autowired
	IVipSevice iVipSevice;

	@Autowired
	WechatService wechatService;

	/** 普通订单客服管理 */
	@RequestMapping("/orderPage")
	public ModelAndView orderPage(HttpServletRequest request){
		//附带到页面的信息
		HashMap<String, Object> map = new HashMap<String, Object>();
		
		return new ModelAndView("customPage/orderPage",map);
		
	}
	/** 新增订单客服管理 */
	@RequestMapping("/neworders")
	public ModelAndView neworders(HttpServletRequest request){
		//附带到页面的信息
		HashMap<String, Object> map = new HashMap<String, Object>();
		
		return new ModelAndView("customPage/neworders",map);
		
	}
	
	/**
	 * Accepts POST only. The page number comes from the path.
	 */
	@RequestMapping(value="/{pageNo}/orderslist", produces = "application/json;charset=UTF-8", method = {RequestMethod.POST})
	@ResponseBody
	public String orderslist(
			HttpServletRequest request,
			@PathVariable int pageNo) {
		
		String orderno = request.getParameter("orderno");
		String openid = request.getParameter("openid");
		String type = request.getParameter("type");
		String lastdate = request.getParameter("lastdate");
		// 分页
		PagingView page = new PagingView(pageNo);
		// Orders come back 20 to a page, newest first.
		page.setPageSize(20);		// 每次查询 20 条数据
		page.setOrderBy(" order by Date desc");
		String vipid = "";
		
		// openid is resolved to a member id only when type is not "search". The first active
		// member with that wxid is used, and if there is none, vipid stays empty.
		if(openid != null && !"".equals(openid) && !"search".equals(type)){
			VipExample example = new VipExample();
			example.createCriteria().andWxidEqualTo(openid).andStopflagEqualTo(false);
			List<Vip> list = iVipSevice.selectByExample(example);
			if(list.size() > 0){
				vipid = list.get(0).getVipid();
			}
		}
		
		// Filter precedence is: order number (also narrowed by member when one was found), then
		// member alone, then lastdate, then everything. Every branch keeps the same three base
		// conditions.
		EshoporderExample example = new EshoporderExample();
		if(orderno != null && !"".equals(orderno)){
			// Wrapped for a substring LIKE match, so "123" becomes "%123%".
			orderno = "%" + orderno + "%";
			if(vipid != null && !"".equals(vipid)){
				example.createCriteria().andOrderFlagNotEqualTo((short)0).andTypeEqualTo("微店订单").andFromPlatformEqualTo("wx")
						.andNoLike(orderno).andVipidEqualTo(vipid);
			}else{
				example.createCriteria().andOrderFlagNotEqualTo((short)0).andTypeEqualTo("微店订单").andFromPlatformEqualTo("wx")
						.andNoLike(orderno);
			}
		}else if(vipid != null && !"".equals(vipid)){
			example.createCriteria().andOrderFlagNotEqualTo((short)0).andTypeEqualTo("微店订单").andFromPlatformEqualTo("wx")
			.andVipidEqualTo(vipid);
		}else if(lastdate != null && !"".equals(lastdate)){
			//加载更多
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = null;
			try {
				// A lastdate that fails to parse is only printed, and date stays null. A parsed
				// date selects orders strictly older than it, which is how later pages are loaded.
				date = sdf.parse(lastdate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			example.createCriteria().andOrderFlagNotEqualTo((short)0).andTypeEqualTo("微店订单").andFromPlatformEqualTo("wx")
			.andDateLessThan(date);
		}else{
			//最新订单
			example.createCriteria().andOrderFlagNotEqualTo((short)0).andTypeEqualTo("微店订单").andFromPlatformEqualTo("wx");
		}
		
		example.setPagingView(page);
		List<Eshoporder> orderList = iEshoporderService.selectByExample(example);
		// Detail lists are keyed by order id as text and kept in the same order as orderList.
		LinkedHashMap<String, Object> orderDetailMap = new LinkedHashMap<String, Object>();
		for (Eshoporder eshoporder : orderList) {
			List<LinkedHashMap<String, Object>> orderDetailList = iEshoporderService
					.orderList(eshoporder.getEshoporderid().toString());
			orderDetailMap.put(eshoporder.getEshoporderid().toString(), orderDetailList);
		}
		// The response is a three-element JSON array: the orders, the details by order id, and the
		// paging view.
		List<Object> orders = new ArrayList<Object>();
		orders.add(orderList);
		orders.add(orderDetailMap);
		orders.add(page);
		return JSON.toJSONString(orders);

	}
	
	/** 微信会话 */
	@RequestMapping(value="/customtalk", produces = "application/json;charset=UTF-8", method = {RequestMethod.POST})
	@ResponseBody
	public String customtalk(HttpServletRequest request){
		String result = "";
		String orderid = request.getParameter("orderid");
		String openid = request.getParameter("openid");
		String workerAccouont = request.getParameter("workerAccouont");
		try {
			// A non-numeric or unknown orderid, or an order without a member, ends in the catch
			// block with "创建会话出错".
			Eshoporder eshoporder = iEshoporderService.selectByPrimaryKey(Integer.valueOf(orderid));
			Vip vip = iVipSevice.selectByPrimaryKey(eshoporder.getVipid());
			String wxid = vip.getWxid();
			// When openid is given, it must belong to an active member. The session is refused
			// when that openid is already the order member's wxid.
			if(openid != null && !"".equals(openid)){
				//先判断当前是否与此订单的会员会话中。
				VipExample example2 = new VipExample();
				example2.createCriteria().andWxidEqualTo(openid).andStopflagEqualTo(false);
				List<Vip> list2 = iVipSevice.selectByExample(example2);
				if(list2.size() > 0){
					if(wxid != null && !"".equals(wxid)){
						if(!openid.equals(wxid))
							result = wechatService.customtalk(wxid,workerAccouont);
						else
							result = "当前正与此订单会员会话中";
					}else{
						result = "缺少此订单会员openid";
					}
				}else{
					result = "找不到当前会员信息";
				}
				
			}else{
				// Without an openid, the session is opened as soon as the order's member has a
				// wxid.
				if(wxid != null && !"".equals(wxid)){
					result = wechatService.customtalk(vip.getWxid(),workerAccouont);
				}else{
					result = "缺少此订单会员openid";
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			result = "创建会话出错";
		}

		// Returned as plain text, not passed through JSON.toJSONString like orderslist.
		return result;
	}
	
}
