/*
 * Serves a member's gift records with luckytype 4: counts and pages them, builds a checkout page
 * from the gifts picked on the client, turns them into a zero-price order, and records newly won
 * gifts. Every handler takes the member from the session attribute "vip" and does not check it for
 * null. giftOrder merges duplicate goods, chooses an address or redirects to address entry, and,
 * for self-pickup, finds the nearest shipping department. creategiftorder checks each cart line
 * against the member's unreceived gift rows and the store stock. Only after all lines pass does it
 * create the order, mark the matching gift rows as received, and push the order to the Baison API.
 */
package com.telmedor.ws.web.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telmedor.ws.api.impl.BaisonApiService;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.DepartmentExample;
import com.telmedor.ws.data.entity.Eshoporder;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.Vipconsignee;
import com.telmedor.ws.data.entity.VipconsigneeExample;
import com.telmedor.ws.data.entity.WCart;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WStore;
import com.telmedor.ws.data.entity.WStoreExample;
import com.telmedor.ws.data.entity.WVipgift;
import com.telmedor.ws.data.entity.WVipgiftExample;
import com.telmedor.ws.service.IDepartmentService;
import com.telmedor.ws.service.IEshoporderService;
import com.telmedor.ws.service.IVIPConsigneeService;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.service.IWStoreService;
import com.telmedor.ws.service.IWVipGiftService;
import com.telmedor.ws.util.Common;
import com.telmedor.ws.util.MapTools;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * 会员任务赠送礼品
 * 
 */
@Controller
@RequestMapping("/vipgift")
public class WVipGiftController {
	@Autowired
	IWVipGiftService iwVipGiftService;
	@Autowired
	IVIPConsigneeService ivipConsigneeService;
	@Autowired
	IWConfigService iwConfigService;
	@Autowired
	IDepartmentService iDepartmentService;
	@Autowired
	IEshoporderService iEshoporderService;
	@Autowired
	IWStoreService iwStoreService;
	/**
	 * Called only in creategiftorder, and only after order creation has not set result to "fail".
	 */
	@Autowired
	BaisonApiService baisonApiService;
	
	/** 我的礼品 */
	@RequestMapping("/mygifts")
	public ModelAndView mygifts(HttpServletRequest request){
		//用户session
		Vip vip = (Vip) request.getSession().getAttribute("vip");
		
		//未收到礼品
		WVipgiftExample example = new WVipgiftExample();
		// Received 0 means not yet redeemed. The same luckytype 4 and received filters are used
		// again when redeeming in creategiftorder.
		example.createCriteria()
		.andVipidEqualTo(vip.getVipid())
		.andLuckytypeEqualTo((byte)4)
		.andReceivedEqualTo((byte)0);
		int noreceive = iwVipGiftService.countByExample(example);
		
		//已收到礼品
		example = new WVipgiftExample();
		example.createCriteria()
		.andVipidEqualTo(vip.getVipid())
		.andLuckytypeEqualTo((byte)4)
		.andReceivedEqualTo((byte)1);
		int received = iwVipGiftService.countByExample(example);
		
		//附带到页面的信息
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("noreceive", noreceive);
		map.put("received", received);
		
		// Both counts reach the vipgift/mygifts view under the keys noreceive and received.
		return new ModelAndView("vipgift/mygifts",map);
	}
	
	/** 加载数据 */
	@RequestMapping("/loadingData")
	@ResponseBody
	public String loadingData(HttpServletRequest request){
		//用户session
		Vip vip = (Vip) request.getSession().getAttribute("vip");
		// A type of "sort_nore" asks for unreceived gifts ("0") with a page size of 999. Any other
		// value asks for received gifts ("1") with a page size of 10. A missing type parameter
		// throws NullPointerException at type.equals.
		String type = request.getParameter("type");
		String pageNo = request.getParameter("pageNo");
		//加载数据
		HashMap<String, Object> map = iwVipGiftService.myGifts(vip.getVipid(), type.equals("sort_nore") ? "0":"1", pageNo, type.equals("sort_nore") ? 999:10);
		
		// The map returned by the service is sent back as fastjson text.
		return com.alibaba.fastjson.JSON.toJSONString(map);
	}
	
	/** 去结算 */
	@RequestMapping("/giftOrder")
	public ModelAndView giftOrder(HttpServletRequest request) throws Exception{
		//会员信息
		Vip vip = (Vip) request.getSession().getAttribute("vip");
		//商品数据
		String giftstr = request.getParameter("giftstr");
		String giftJson = request.getParameter("giftJson");
		// Both parameters are URL-decoded as UTF-8. giftstr must then parse as a JSON array of
		// objects carrying goodsid, goodsname, imgpath and takeself.
		giftstr = URLDecoder.decode(giftstr, "UTF-8");
		giftJson = URLDecoder.decode(giftJson, "UTF-8");
		JSONArray giftsJson = JSONArray.parseArray(giftstr);
		// t becomes "1" as soon as any gift has takeself "1" and never goes back to "0". A single
		// self-pickup gift makes the whole order self-pickup.
		String t = "0";
		List<HashMap<String,Object>> giftList = new ArrayList<HashMap<String,Object>>();
		for(Object object : giftsJson){
			JSONObject giftJSON = JSONObject.parseObject(object.toString());
			String goodsid = giftJSON.getString("goodsid");
			String goodsname = giftJSON.getString("goodsname");
			String imgpath = giftJSON.getString("imgpath");
			String takeself = giftJSON.getString("takeself");// 自提
			
			//转码
			goodsname = Common.unescape(Common.unescape(goodsname));
			
			//是否自提
			if(takeself != null && !takeself.equals("") && takeself.equals("1")){	//礼品有自提的标识 这里赋值
				t = takeself;
			}
			
			//是否已经存在此商品  存在则数量相加 不存在则新增
			if(giftList!=null&& giftList.size()>0){
				boolean exists = false;
				for(HashMap<String, Object> map:giftList){
					String lgoodsid = map.get("goodsid").toString();
					if(goodsid.equals(lgoodsid)){
						String qty = map.get("qty").toString();
						// qty is stored as an Integer and read back through toString before each
						// increment.
						map.put("qty", Integer.valueOf(qty)+1);
						exists = true;
						break;
					}
				}
				if(!exists){
					HashMap<String, Object> m = new HashMap<String, Object>();
					m.put("goodsid", goodsid);
					m.put("goodsname", goodsname);
					m.put("imgpath", imgpath);
					m.put("takeself", takeself);
					m.put("qty", 1);
					giftList.add(m);
				}
			}else{
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("goodsid", goodsid);
				map.put("goodsname", goodsname);
				map.put("imgpath", imgpath);
				map.put("takeself", takeself);
				map.put("qty", 1);
				giftList.add(map);
			}
		}
		//vip_addr 中使用默认收获地址
		//先查询用户收获地址
		VipconsigneeExample vipconsigneeExample = new VipconsigneeExample();
		vipconsigneeExample.createCriteria().andVipidEqualTo(vip.getVipid());
		// Rows with the highest AllotFlag come first, and the first row is the address shown on
		// the order page.
		vipconsigneeExample.setOrderByClause(" AllotFlag desc");
		List<Vipconsignee> addrList = ivipConsigneeService.selectByExample(vipconsigneeExample);
		
		// The redirect happens only when the member has no address and no gift is self-pickup.
		// With self-pickup, an empty Vipconsignee is used instead.
		if(addrList.size() == 0 && t.equals("0")){//没有收获地址 并且是非自提  跳转到收货地址
			String strBackUrl = new String(); 
			strBackUrl = request.getScheme() + "://"; 
			if(request.getServerName() != null) 
				strBackUrl += request.getServerName(); 
			if(request.getServerPort() == 0 || request.getServerPort() == 80) 
			{
			} 
			else strBackUrl += ":" + request.getServerPort(); 
			if(request.getContextPath() != null) 
				strBackUrl += request.getContextPath(); 
			if(request.getServletPath() != null) 
				strBackUrl += request.getServletPath(); 
			if(request.getQueryString() != null) 
				strBackUrl += "?" + request.getQueryString(); 
			
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("fromBuyUrl", strBackUrl);
			map.put("fromBuy", "fromBuy");
			
			return new ModelAndView("redirect:/mallgoods/0/createorder_newAddress.do",map);
		}

		Vipconsignee vipconsignee = (addrList.size() != 0) ? addrList.get(0) : new Vipconsignee();
		
		//获取系统配置
		List<String> configList = new ArrayList<String>();
		// Reads config item "101". Its item value becomes useTakeSeft, which defaults to "1" when
		// no config comes back, the first entry is null, or its value is null or empty.
		configList.add("101");
		List<WConfig> configs = iwConfigService.selectShareConfig(configList);
		
		//转发数据到订单页
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("vipconsignee", vipconsignee);
		map.put("giftList", giftList);
		map.put("giftJson", giftJson);
		map.put("takeseft", t);	//是否自提
		String useTakeSeft = "1";
		if(configs!=null && configs.size()> 0){
			if(configs.size() >= 1 && configs.get(0) != null){
				useTakeSeft = configs.get(0).getItemvalue() == null ? "1"
						: configs.get(0).getItemvalue().toString().equals("") ? "1"
								:configs.get(0).getItemvalue().toString();
				map.put("useTakeSeft", useTakeSeft);
			}else{
				map.put("useTakeSeft", useTakeSeft);
			}
		}else{
			map.put("useTakeSeft", useTakeSeft);
		}
		
		//判断是否自提
		if(useTakeSeft.equals("1") && t.equals("1")){
			Department ttDept = new Department();	
			// lng and lat fall back to "0" when they are missing, empty or the literal "null".
			// Non-numeric text throws NumberFormatException at Double.valueOf.
			String lng = request.getParameter("lng") == null ? "0"
					: request.getParameter("lng").equals("null") ? "0"
							: request.getParameter("lng").equals("") ? "0" : request.getParameter("lng");
					String lat = request.getParameter("lat") == null ? "0"
							: request.getParameter("lat").equals("null") ? "0"
									: request.getParameter("lat").equals("") ? "0" : request.getParameter("lat");	
									
			DepartmentExample example = new DepartmentExample();
			example.createCriteria()
			.andEshopsendflagEqualTo(true);
			List<Department> deptList = iDepartmentService.selectByExample(example);	
			// A distance of 0 means no department has been taken yet. After that, a department
			// replaces ttDept only when it is strictly closer, so on a tie the earlier one stays.
			// If no department has coordinates, ttDept stays an empty Department.
			double distance = 0;
			for(Department department : deptList){
				if(department.getLocationX() == null || department.getLocationY() == null)
					continue;
				double lng2 = Double.valueOf(department.getLocationX());
				double lat2 = Double.valueOf(department.getLocationY());
				
				if(distance == 0){
					// MapTools.getDistance takes the caller's longitude and latitude first, then
					// the department's.
					distance = MapTools.getDistance(Double.valueOf(lng), Double.valueOf(lat), lng2, lat2);
					ttDept = department;
				}else{
					double distance2 = MapTools.getDistance(Double.valueOf(lng), Double.valueOf(lat), lng2, lat2);
					if(distance > distance2){
						distance = distance2;				
						ttDept = department;
					}
				}						
			}
			
			map.put("ttDept", ttDept);
		}
		
		return new ModelAndView("vipgift/giftorder",map);
	}
	
	/** 生成订单 */
	@RequestMapping("/creategiftorder")
	@ResponseBody
	public String creategiftorder(HttpServletRequest request,@RequestBody List<WCart> cartList,Eshoporder eshoporder){
		//会员信息
		Vip vip = (Vip) request.getSession().getAttribute("vip");
		// The session "openid" is passed to createorder2 as the WeChat id.
		String wxid = (String) request.getSession().getAttribute("openid");
		
		//获取订单
		eshoporder.setCarriermen(Common.unescape(eshoporder.getCarriermen()));
		eshoporder.setBuyerProvince(Common.unescape(eshoporder.getBuyerProvince()));
		eshoporder.setBuyerCity(Common.unescape(eshoporder.getBuyerCity()));
		eshoporder.setDistrict(Common.unescape(eshoporder.getDistrict()));
		eshoporder.setAddress(Common.unescape(eshoporder.getAddress()));
		eshoporder.setPostFee(BigDecimal.ZERO);		// 礼品运费强制设置为 0 元
		eshoporder.setOrderkind((byte)3);
		if(eshoporder.getEmployeeName()!=null && !eshoporder.getEmployeeName().equals("")){
			eshoporder.setEmployeeName(Common.unescape(eshoporder.getEmployeeName()));
		}
		List<WCart> list = new ArrayList<WCart>();
		for (WCart wCart : cartList) {
			//判断是否存在
			WVipgiftExample example = new WVipgiftExample();
			example.createCriteria()
			.andVipidEqualTo(vip.getVipid())
			.andGoodsidEqualTo(wCart.getGoodsid())
			.andLuckytypeEqualTo((byte)4)
			.andReceivedEqualTo((byte)0);
			// Each line needs at least as many unreceived gift rows as its quantity. For example,
			// 2 rows with quantity 3 returns "noexist". Nothing has been written yet when any of
			// these early returns happens.
			int count = iwVipGiftService.countByExample(example);
			if(count<wCart.getQuantity().intValue())
				return com.alibaba.fastjson.JSON.toJSONString("noexist"); //已领取
			
			//查库存是否有
			WStoreExample wStoreExample = new WStoreExample();
			wStoreExample.createCriteria()
			.andGoodsidEqualTo(wCart.getGoodsid())
			.andQuantityGreaterThan(0);
			// Only store rows with quantity above 0 are considered.
			List<WStore> wStores = iwStoreService.selectByExample(wStoreExample);
			if(wStores.isEmpty())
				return com.alibaba.fastjson.JSON.toJSONString("noinventory");
				
			//取库存最多的存货
			WStore store = new WStore();
			for (WStore wStore : wStores) {
				if(store==null || store.getQuantity() == null)
					store = wStore;
				if(store.getQuantity().intValue()<wStore.getQuantity().intValue())
					store = wStore;
			}
			// Stock is not summed across rows: the single largest row must cover the whole
			// quantity.
			if(store.getQuantity().intValue()<wCart.getQuantity().intValue())
				return com.alibaba.fastjson.JSON.toJSONString("noinventory");
			wCart.setColorid(store.getColorid());
			wCart.setSizeid(store.getSizeid());
			
			// Every gift line is sent as buykind 1 at price zero.
			wCart.setBuykind((byte)1);
			wCart.setPrice(BigDecimal.ZERO);
			list.add(wCart);
		}
		//修改 vipgift 信息,设置为已领取
		String result = "";
		try {
			// Any exception from order creation or from the gift updates turns result into "fail".
			result = iEshoporderService.createorder2(vip, list,eshoporder,wxid,"","","0","goods",BigDecimal.ZERO,"0","");
			Date now = new Date();
			for(WCart wCart : list){
				WVipgiftExample giftExample = new WVipgiftExample();
				giftExample.createCriteria()
				.andVipidEqualTo(vip.getVipid())
				.andGoodsidEqualTo(wCart.getGoodsid())
				.andLuckytypeEqualTo((byte)4)
				.andReceivedEqualTo((byte)0);
				List<WVipgift> gifts = iwVipGiftService.selectByExample(giftExample);
				// Marks at most quantity rows per goods as received, all with the same timestamp.
				// A selective update changes only the received flag and the date.
				for(int i = 0; i < wCart.getQuantity().intValue() && i < gifts.size(); i++){
					WVipgift wVipgift = new WVipgift();
					wVipgift.setVipgiftid(gifts.get(i).getVipgiftid());
					wVipgift.setReceived((byte)1);
					wVipgift.setReceivedate(now);
					iwVipGiftService.updateByPrimaryKeySelective(wVipgift);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = "fail";
		}
		
		//百成第三方系统数据推送
		if(!"fail".equals(result)){
			try {
				// 礼品暂定优惠总额为 0 元
				baisonApiService.createBaisonOrder(vip, eshoporder.getEshoporderid(), BigDecimal.ZERO, BigDecimal.ZERO, eshoporder.getTpDepartmentid(), eshoporder.getNo());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Returns the order service's result, or "noexist", "noinventory" or "fail", as a JSON
		// string.
		return com.alibaba.fastjson.JSON.toJSONString(result);
	}
	
	/** 获取礼品 */
	@RequestMapping("/getgift")
	@ResponseBody
	public String getgift(HttpServletRequest request,WVipgift wVipgift){
		String result = "";
		try {
			Vip vip = (Vip) request.getSession().getAttribute("vip");
			WVipgiftExample example = new WVipgiftExample();
			// The lookup matches promotion, goods and member whatever the luckytype or received
			// state. A new row is inserted only when none exists, so repeated calls add at most
			// one row.
			example.createCriteria()
			.andPromotionsidEqualTo(wVipgift.getPromotionsid())
			.andGoodsidEqualTo(wVipgift.getGoodsid())
			.andVipidEqualTo(vip.getVipid());
			List<WVipgift> wVipgifts = iwVipGiftService.selectByExample(example);
			if(wVipgifts.isEmpty()){
				wVipgift.setVipid(vip.getVipid());
				// Colour and size are fixed to "0". The remaining fields come from request
				// binding.
				wVipgift.setColorid("0");
				wVipgift.setSizeid("0");
				wVipgift.setLuckytype((byte)4);
				wVipgift.setLuckytime(new Date());
				iwVipGiftService.insertSelective(wVipgift);
			}
			
			// "success" is returned both when a row was inserted and when one already existed.
			result = "success";
		} catch (Exception e) {
			e.printStackTrace();
			result = "fail";
		}
		
		
		return com.alibaba.fastjson.JSON.toJSONString(result);
	}
}
