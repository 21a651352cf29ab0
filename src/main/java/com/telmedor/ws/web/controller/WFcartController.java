/*
 * Spring MVC controller under /fcart that keeps a logged-in member's cart of goods and walks the
 * member through building a fitting booking (mode, store or address, region, date and guide)
 * before saving it. Handlers that need the member read the Vip stored in the session attribute
 * "vip"; cart rows are keyed by member id, goods, color and size. Several handlers measure
 * distance with MapTools.getDistance, from request coordinates or from an address geocoded by
 * MapTools.geocoder, keep results inside a cutoff read from a WConfig row, and order them with
 * ComparatorHashMap. @ResponseBody handlers return fastjson strings; the others fill a map for a
 * view under VIP/.
 */
package com.telmedor.ws.web.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.DepartmentExample;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.TpAreas;
import com.telmedor.ws.data.entity.TpAreasExample;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.Vipconsignee;
import com.telmedor.ws.data.entity.VipconsigneeExample;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WFcart;
import com.telmedor.ws.data.entity.WFcartExample;
import com.telmedor.ws.data.entity.WFcartKey;
import com.telmedor.ws.data.entity.WFitting;
import com.telmedor.ws.data.entity.WGuide;
import com.telmedor.ws.data.entity.WGuideExample;
import com.telmedor.ws.service.IDepartmentService;
import com.telmedor.ws.service.IEmployeeService;
import com.telmedor.ws.service.ITpAreasService;
import com.telmedor.ws.service.IVIPConsigneeService;
import com.telmedor.ws.service.IVipSevice;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.service.IWFcartService;
import com.telmedor.ws.service.IWGuideService;
import com.telmedor.ws.service.impl.DepartmentService;
import com.telmedor.ws.service.impl.EmployeeService;
import com.telmedor.ws.util.Common;
import com.telmedor.ws.util.ComparatorHashMap;
import com.telmedor.ws.util.MapTools;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/fcart")
public class WFcartController {
	/**
	 * Cart service: reads and writes cart rows, and saveFitting hands the finished booking to its
	 * saveFitting method.
	 */
	@Autowired
	IWFcartService iwFcartService;
	@Autowired
	IDepartmentService iDepartmentService;
	@Autowired
	IWConfigService iwConfigService;
	@Autowired
	ITpAreasService iTpAreasService;
	/**
	 * Concrete DepartmentService, injected beside the interface because only it exposes the
	 * deptProvince, deptCity and deptCounty lists used for store regions.
	 */
	@Autowired
	DepartmentService departmentService;
	@Autowired
	IWGuideService iwGuideService;
	@Autowired
	IEmployeeService iEmployeeService;
	@Autowired
	IVIPConsigneeService ivipConsigneeService;
	@Autowired
	IVipSevice iVipSevice;
	/**
	 * Concrete EmployeeService; saveFitting uses its getEmployeeByID, whose String result becomes
	 * the booking's department id.
	 */
	@Autowired
	EmployeeService employeeService;
	
	/**
	 * 保存购物车
	 * @param request HttpServletRequest
	 * @return String json
	 */
	@RequestMapping("/saveToFcart")
	@ResponseBody
	public String saveToFcart(HttpServletRequest request,WFcart wFcart){
		// Stays "success" unless there is no session member ("nologin") or an exception is thrown
		// ("fail").
		String result = "success";
		try{
			Vip vip = (Vip) request.getSession().getAttribute("vip");
			if(vip != null){
				// The key has the same four parts deleteFromFcart uses, so one member holds at
				// most one row per goods, color and size.
				WFcartKey key = new WFcartKey();
				key.setVipid(vip.getVipid());
				key.setColorid(wFcart.getColorid());
				key.setGoodsid(wFcart.getGoodsid());
				key.setSizeid(wFcart.getSizeid());
				WFcart fcart = iwFcartService.selectByPrimaryKey(key);
				// An existing row is left unchanged and nothing is inserted, so adding the same
				// item twice is a no-op that still reports "success".
				if(fcart == null){
					// The member id always comes from the session, so any vipid bound from the
					// request is overwritten before insert.
					wFcart.setVipid(vip.getVipid());
					iwFcartService.insertSelective(wFcart);
				}
			}else{
				result = "nologin";
			}
		}catch(Exception e){
			e.printStackTrace();
			result = "fail";
		}
		// fastjson serializes a bare String as a quoted JSON string, so the client receives
		// "success" with the quotes included.
		return JSON.toJSONString(result);
	}
	
	/**
	 * 获取购物车
	 * @param request HttpServletRequest
	 * @return ModelAndView
	 */
	@RequestMapping("/fcartlist")
	public ModelAndView fCart(HttpServletRequest request){
		Vip vip = (Vip) request.getSession().getAttribute("vip");
		// The session member is read without a null check, unlike in saveToFcart.
		List<LinkedHashMap<String, Object>> fCart = iwFcartService.fCart(vip.getVipid());
		
		
		// Chooses one default mode in a fixed order: store rows (kind 202, itemvalue 1) win over
		// visit rows (kind 203), and "expres" is used only when neither kind has a row.
		String type = "";
		WConfigExample example = new WConfigExample();
		example.createCriteria().andKindEqualTo("202").andItemvalueEqualTo("1");
		List<WConfig> stores = iwConfigService.selectByExample(example);
		WConfigExample example1 = new WConfigExample();
		example1.createCriteria().andKindEqualTo("203").andItemvalueEqualTo("1");
		List<WConfig> visits = iwConfigService.selectByExample(example1);
		if(stores.size()>0){
			type = "store";
		}else if(visits.size()>0){
			type = "visit";
		}else{
			type = "expres";
		}
		
		List<String> configList = new ArrayList<String>();
		configList.add("75");
		// Only the first returned row is read; its itemvalue becomes the "p3" label.
		List<WConfig> configs = iwConfigService.selectShareConfig(configList);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("fCart", fCart);
		if(configs != null && configs.size() > 0 ){
			if(configs.get(0) != null){
				// Falls back to "预约" when the row's itemvalue is null or empty, so "p3" is present
				// in every case.
				map.put("p3", configs.get(0).getItemvalue() == null ? "预约":(configs.get(0).getItemvalue().toString().equals("") ? "预约" :configs.get(0).getItemvalue().toString()));
			}else{
				map.put("p3", "预约");
			}
		}else{
			map.put("p3", "预约");
		}
		map.put("type", type);
		return new ModelAndView("VIP/fCart",map);
	}
	
	/**
	 * 删除购物车信息
	 * @param request HttpServletRequest
	 * @param wFcart WFcart 购物车信息
	 * @return String json
	 */ 
	@RequestMapping("/deleteFromFcart")
	@ResponseBody
	public String deleteFromFcart(HttpServletRequest request,WFcart wFcart){
		Vip vip = (Vip) request.getSession().getAttribute("vip");
		String result = "success";
		try{
			// The key is built from the session member plus the posted goods, color and size, so a
			// member can only delete from their own cart.
			WFcartKey key = new WFcartKey();
			key.setVipid(vip.getVipid());
			key.setGoodsid(wFcart.getGoodsid());
			key.setColorid(wFcart.getColorid());
			key.setSizeid(wFcart.getSizeid());
			iwFcartService.deleteByPrimaryKey(key);
		}catch(Exception e){
			// Any exception from the delete turns the reply into "fail"; it is logged, not
			// rethrown.
			result = "fail";
			e.printStackTrace();
		}
		return JSON.toJSONString(result);
	}
	
	/**
	 * 创建试衣单
	 * @param request HttpServletRequest
	 * @return ModelAndView
	 */
	@RequestMapping("/createFitting")
	public ModelAndView createFitting(HttpServletRequest request){
		Vip vip = (Vip) request.getSession().getAttribute("vip");
		// Only "visit" and "express" need a delivery address; for any other value addr stays an
		// empty Vipconsignee.
		String type = request.getParameter("type");
		Vipconsignee vipconsignee = new Vipconsignee();
		if(type.equals("visit")||type.equals("express")){
			VipconsigneeExample vipconsigneeExample = new VipconsigneeExample();
			vipconsigneeExample.createCriteria().andVipidEqualTo(vip.getVipid());
			List<Vipconsignee> addrList = ivipConsigneeService.selectByExample(vipconsigneeExample);
			// A member with no address at all is sent to the new-address page instead of the
			// booking page.
			if(addrList.size() == 0){
				//记录当前地址，新增地址后返回
				String  strBackUrl = request.getScheme() + "://";
				if(request.getServerName() != null){
					strBackUrl = strBackUrl + request.getServerName();
				}
				// Only port 80 and 0 are left out; port 8080 appends ":8080", and port 443 is
				// appended too.
				if(request.getServerPort() != 0 && request.getServerPort() != 80){
					strBackUrl = strBackUrl + ":" + request.getServerPort();
				}
				if(request.getContextPath() != null){
					strBackUrl = strBackUrl + request.getContextPath();
				}
				if(request.getServletPath() != null){
					strBackUrl = strBackUrl + request.getServletPath();
				}
				if(request.getQueryString() != null){
					strBackUrl = strBackUrl + "?" + request.getQueryString();
				}
				// Both session attributes are set together; "fromBuy" marks that the address page
				// was entered from this flow and "fromBuyUrl" holds the return target.
				request.getSession().setAttribute("fromBuyUrl", strBackUrl);
				request.getSession().setAttribute("fromBuy", "fromBuy");
				HashMap<String, Object> map = new HashMap<String, Object>();
				return new ModelAndView("redirect:/mallgoods/0/createorder_newAddress.do",map);
				
			}else{
				// Looks for the member's address with AllotFlag true; the same query runs twice,
				// and an empty Vipconsignee is used when no such address exists.
				vipconsigneeExample = new VipconsigneeExample();
				vipconsigneeExample.createCriteria().andVipidEqualTo(vip.getVipid()).andAllotflagEqualTo(true);
				vipconsignee = ivipConsigneeService.selectByExample(vipconsigneeExample).size() == 0 ? new Vipconsignee():ivipConsigneeService.selectByExample(vipconsigneeExample).get(0);
			}
		}
		
		// Today's date as yyyy-MM-dd for the page.
		Date date=new Date();
		SimpleDateFormat time=new SimpleDateFormat("yyyy-MM-dd");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("date", time.format(date));
		map.put("type", type);
		map.put("addr", vipconsignee);
		//百度地图相关
		WConfigExample wConfigExample = new WConfigExample();
		// Rows of kind 63 with configno 1 and 2 feed "bdkey" and "bdver"; each key is added only
		// when its row exists.
		wConfigExample.createCriteria().andKindEqualTo("63").andConfignoEqualTo("1");
		List<WConfig> list = iwConfigService.selectByExample(wConfigExample);
		wConfigExample = new WConfigExample();
		wConfigExample.createCriteria().andKindEqualTo("63").andConfignoEqualTo("2");
		List<WConfig> list2 = iwConfigService.selectByExample(wConfigExample);
		if(list != null && list.size()>0){
			WConfig wConfig = list.get(0);
			map.put("bdkey", wConfig.getItemvalue());
		}
		if(list2 != null && list2.size()>0){
			WConfig wConfig = list2.get(0);
			map.put("bdver", wConfig.getItemvalue());
		}
		// The "p3" label is only put in the model for the store mode, with the same fallback rule
		// as in fCart.
		if(type.equals("store")){
		List<String> configList = new ArrayList<String>();
		configList.add("75");
		List<WConfig> configs = iwConfigService.selectShareConfig(configList);
		
		if(configs != null && configs.size() > 0 ){
			if(configs.get(0) != null){
				map.put("p3", configs.get(0).getItemvalue() == null ? "预约":(configs.get(0).getItemvalue().toString().equals("") ? "预约" :configs.get(0).getItemvalue().toString()));
			}else{
				map.put("p3", "预约");
			}
		}else{
			map.put("p3", "预约");
		}		
		}
		return new ModelAndView("VIP/createFitting/createFitting",map);
	}
	
	/**
	 * 当前位置最接近的到店地址
	 * @param request HttpServletRequest
	 * @return String json
	 */
	@RequestMapping("/fittingRecentStore")
	@ResponseBody
	public String fittingRecentStore(HttpServletRequest request){
		// Coordinates arrive as text and are parsed with Double.valueOf inside the loop, once per
		// department.
		String lng1 = request.getParameter("lng");
		String lat1 = request.getParameter("lat");
		
		// WConfig row 257 supplies a distance cutoff; a missing row or blank value gives 0, which
		// turns the cutoff off.
		WConfig wConfig = iwConfigService.selectByPrimaryKey((short)257);	
		int itemValue = wConfig == null?0 : StringUtils.isBlank(wConfig.getItemvalue()) ? 0 : Integer.valueOf(wConfig.getItemvalue()); 
		
		DepartmentExample example = new DepartmentExample();
		// Only departments with the eshop send flag and both coordinates are candidates.
		example.createCriteria().andEshopsendflagEqualTo(true).andLocationXIsNotNull().andLocationYIsNotNull();
		List<Department> deptList = iDepartmentService.selectByExample(example);
		// A distance of 0 marks "no department chosen yet"; the first accepted department replaces
		// it.
		double distance = 0.0;
		Department ttDept = new Department();
		if(deptList.size()>0){
			for (Department department : deptList) {
				double lng2 = Double.valueOf(department.getLocationX());
				double lat2 = Double.valueOf(department.getLocationY());
				// With a cutoff, a department is kept only within it and only if it is nearer.
				// Example with cutoff 5000 and distances 7000, 3000, 4000: 7000 is skipped and
				// distance stays 0, 3000 is taken, and 4000 does not replace it.
				if(itemValue > 0){
					if(distance == 0){
						double val = MapTools.getDistance(Double.valueOf(lng1), Double.valueOf(lat1), lng2, lat2);
						if(val <= itemValue){
							distance = val;
							ttDept = department;
						}
					}else{
						double distance2 = MapTools.getDistance(Double.valueOf(lng1), Double.valueOf(lat1), lng2, lat2);
						if(distance > distance2 && distance2 <= itemValue){
							distance = distance2;
							ttDept = department;
						}
					}
				}else{
					if(distance == 0){
						distance = MapTools.getDistance(Double.valueOf(lng1), Double.valueOf(lat1), lng2, lat2);
						ttDept = department;
					}else{
						double distance2 = MapTools.getDistance(Double.valueOf(lng1), Double.valueOf(lat1), lng2, lat2);
						if(distance > distance2){
							distance = distance2;
							ttDept = department;
						}
					}
				}
			}
			// If no department falls inside the cutoff, ttDept is still the blank new Department
			// and that blank object is serialized.
			return JSON.toJSONString(ttDept);
		}else{
			// With no candidate departments the handler returns null, so the response carries no
			// JSON body.
			return null;
		}
		
		
	}
	
	/**
	 * 省市区选择
	 * @param request HttpServletRequest
	 * @return ModelAndView
	 */
	@RequestMapping("/createFitting_province_city_county")
	public ModelAndView createFitting_province_city_county(HttpServletRequest request) throws UnsupportedEncodingException{
		// belong "store" lists regions taken from departments; any other value lists regions from
		// the TpAreas table.
		String belong = request.getParameter("belong");
		String type = request.getParameter("type");
		String typename = "";
		HashMap<String, Object> map = new HashMap<String, Object>();
		if(belong.equals("store")){
			List<LinkedHashMap<String,Object>> dList = new ArrayList<LinkedHashMap<String,Object>>();
			if(type.equals("province")){
				dList = departmentService.deptProvince();
				typename = "选择省份";
			}else{
				// The parameter text is turned back into its ISO-8859-1 bytes and re-read as
				// UTF-8, then passed through Common.unescape.
				String province = Common.unescape(new String(request.getParameter("province").getBytes("iso8859-1"),"utf-8"));
				// "city" needs province; any type other than "province" and "city" is treated as
				// county and also needs a city parameter.
				if(type.equals("city")){
					typename = "选择城市";
					dList = departmentService.deptCity(province);
				}else{
					String city = Common.unescape(new String(request.getParameter("city").getBytes("iso8859-1"),"utf-8"));
					typename = "选择区县";
					dList = departmentService.deptCounty(province,city);
				}
			}
			map.put("list", dList);
		}else{
		// TpAreas rows form a tree: provinces have parent id 1, and each lower level is fetched by
		// the parentid of the item chosen above it.
		TpAreasExample example = new TpAreasExample();
		String parentid = request.getParameter("parentid");
		if(type.equals("province")){
			example.createCriteria().andParentIdEqualTo(1l);
			typename = "选择省份";
		}else{
			if(type.equals("city")){
				typename = "选择城市";
			}else{
				typename = "选择区县";
			}
			// For city and county the parentid parameter must be present and numeric, or
			// Long.valueOf throws.
			example.createCriteria().andParentIdEqualTo(Long.valueOf(parentid));
		}
		List<TpAreas> list = iTpAreasService.selectByExample(example);
		map.put("list", list);
		}
		// type, typename and belong go back to the view so the page can request the next level.
		map.put("type", type);
		map.put("typename", typename);
		map.put("belong", belong);
		return new ModelAndView("VIP/createFitting/createFitting_province_city_county",map);
	}
	
	/**
	 * 判断所在地区有无到店
	 * @param request HttpServletRequest
	 * @return String json
	 */
	@RequestMapping("/eshopcount")
	@ResponseBody
	public String eshopcount(HttpServletRequest request,Department department) {
		DepartmentExample example = new DepartmentExample();
		// Each region field is unescaped before matching, and only departments with an address and
		// the eshop send flag count.
		example.createCriteria().andProvinceEqualTo(Common.unescape(department.getProvince())).andCityEqualTo(Common.unescape(department.getCity())).andCountyEqualTo(Common.unescape(department.getCounty())).andAddrIsNotNull().andEshopsendflagEqualTo(true);
		List<Department> list = iDepartmentService.selectByExample(example);
		return JSON.toJSONString(list);
	}
	
	/**
	 * 选择到店
	 * @param request HttpServletRequest
	 * @return ModelAndView
	 */
	@RequestMapping("/createFitting_department")
	public ModelAndView createFitting_department(HttpServletRequest request) throws UnsupportedEncodingException{
		// All three region parameters are re-read as UTF-8 and unescaped, as in
		// createFitting_province_city_county.
		String province = Common.unescape(new String(request.getParameter("province").getBytes("iso-8859-1"),"utf-8"));
		String city = Common.unescape(new String(request.getParameter("city").getBytes("iso-8859-1"),"utf-8"));
		String county = Common.unescape(new String(request.getParameter("county").getBytes("iso-8859-1"),"utf-8"));
		
		String lng1 = request.getParameter("lng");
		String lat1 = request.getParameter("lat");
		// Same cutoff row as fittingRecentStore; 0 means no cutoff.
		WConfig wConfig = iwConfigService.selectByPrimaryKey((short)257);
		
		int itemValue = wConfig == null?0 : StringUtils.isBlank(wConfig.getItemvalue()) ? 0 : Integer.valueOf(wConfig.getItemvalue()); 
		
		DepartmentExample example = new DepartmentExample();
		// Besides the exact region match, a department needs an address, both coordinates, and
		// both the eshop send flag and the send flag set.
		example.createCriteria().andProvinceEqualTo(province).andCityEqualTo(city).andCountyEqualTo(county).andProvinceIsNotNull().andCityIsNotNull().andCountyIsNotNull().andAddrIsNotNull().andEshopsendflagEqualTo(true).andLocationXIsNotNull().andLocationYIsNotNull().andSendflagEqualTo(true);
		List<Department> list = iDepartmentService.selectByExample(example);
		HashMap<String, Object> map = new HashMap<String, Object>();
		List<LinkedHashMap<String,Object>> deptList = new  ArrayList<LinkedHashMap<String,Object>>();
		for (Department department : list) {
			LinkedHashMap<String,Object> map2 = new LinkedHashMap<String,Object>();
			// With a cutoff, a department appears only if both sides have coordinates and its
			// distance is within the cutoff.
			if(itemValue > 0){
				// A user coordinate counts as missing when it is null, the text "null", empty or
				// "0"; then the department is left out entirely under a cutoff.
				if(lng1 == null|| lng1.equals("null") ||lng1.equals("")||lng1.equals("0")||lat1 == null|| lat1.equals("null") ||lat1.equals("")||lat1.equals("0") || department.getLocationX().equals("")|| department.getLocationY().equals("")){
				}else{
					double lng2 = Double.valueOf(department.getLocationX());
					double lat2 = Double.valueOf(department.getLocationY());
					double distance = MapTools.getDistance(Double.valueOf(lng1), Double.valueOf(lat1), lng2, lat2);
					if(distance<=itemValue){
						map2.put("distance", String.valueOf(distance));
						map2.put("department", department);
						deptList.add(map2);
					}
				}
			}else{
				// Without a cutoff every department is listed, and "distance" is "none" when the
				// user gave no usable coordinates.
				if(lng1 == null|| lng1.equals("null") ||lng1.equals("")||lng1.equals("0")||lat1 == null|| lat1.equals("null") ||lat1.equals("")||lat1.equals("0")){
					map2.put("distance", "none");
				}else{
					if(department.getLocationX().equals("")|| department.getLocationY().equals("")){
						// A department with empty coordinate text gets the large value "999999999"
						// in place of a real distance.
						map2.put("distance", "999999999");
					}else{
						double lng2 = Double.valueOf(department.getLocationX());
						double lat2 = Double.valueOf(department.getLocationY());
						double distance = MapTools.getDistance(Double.valueOf(lng1), Double.valueOf(lat1), lng2, lat2);
						map2.put("distance", String.valueOf(distance));
					}
				}
				map2.put("department", department);
				deptList.add(map2);
			}
		}
		// The list is reordered with ComparatorHashMap only when the user coordinates are usable;
		// otherwise the query order is kept.
		if(lng1 == null|| lng1.equals("null") ||lng1.equals("")||lng1.equals("0")||lat1 == null|| lat1.equals("null") ||lat1.equals("")||lat1.equals("0")){
			
		}else{
			ComparatorHashMap comparator = new ComparatorHashMap();
			Collections.sort(deptList,comparator);
		}
		map.put("list", deptList);
		return new ModelAndView("VIP/createFitting/createFitting_department",map);
	}
	
	/**
	 * 查看地址
	 * @param request HttpServletRequest
	 * @return ModelAndView
	 */
	@RequestMapping("/createFitting_map")
	public ModelAndView createFitting_map(HttpServletRequest request){
		String departmentid = request.getParameter("departmentid");
		
		String lng = request.getParameter("lng");
		String lat = request.getParameter("lat");
		HashMap<String, Object> map = new HashMap<String, Object>();
		Department department = iDepartmentService.selectByPrimaryKey(departmentid);
		// "distance" is "none" when either department coordinate or either user coordinate is
		// null, empty or "0"; otherwise the computed value is sent as text.
		if(department.getLocationX()==null||department.getLocationX().equals("")||department.getLocationY()==null||department.getLocationY().equals("")||(lng == null || lng.equals("") ||lng.equals("0")|| lat == null ||lat.equals("") ||lat.equals("0"))){
			map.put("distance", "none");
		}else{
			double lng2 = Double.valueOf(department.getLocationX());
			double lat2 = Double.valueOf(department.getLocationY());
			double distance = MapTools.getDistance(Double.valueOf(lng), Double.valueOf(lat), lng2, lat2);
			map.put("distance", String.valueOf(distance));
		}
		map.put("department", department);
		return new ModelAndView("VIP/createFitting/createFitting_map",map);
	}
	
	/**
	 * 日期选择
	 * @param request HttpServletRequest
	 * @return ModelAndView
	 */
	@RequestMapping("/createFitting_date")
	public ModelAndView createFitting_date(HttpServletRequest request) throws UnsupportedEncodingException{
		String datetype = request.getParameter("datetype");
		HashMap<String, Object> map = new HashMap<String, Object>();
		List<Object> list = new ArrayList<Object>();
		String title = "";
		String className = "";
		// "date" lists the next seven days starting tomorrow: the calendar moves one day before
		// each format, so if today is day D the list runs D+1 through D+7.
		if(datetype.equals("date")){
			title = "选择日期";
			className = "date"; 
			Calendar now = Calendar. getInstance();
			for(int i=1;i<=7;i++){
				now.add(Calendar.DAY_OF_MONTH,1);
				Date date= now.getTime();
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		        String d = df.format(date);
				list.add(d);
			}
			map.put("list", list);
		}else if(datetype.equals("time")){
			title = "选择时间";
			className = "time"; 
		}
		map.put("title", title);
		map.put("className", className);
		return new ModelAndView("VIP/createFitting/createFitting_date",map);
	}
	
	/**
	 * 试衣方式选择
	 * @param request HttpServletRequest
	 * @return ModelAndView
	 */
	@RequestMapping("/createFitting_type")
	public ModelAndView createFitting_type(HttpServletRequest request) throws UnsupportedEncodingException{
		// Each mode is enabled when at least one row of its kind (202, 203, 204) has itemvalue
		// "1"; the flags are independent, so several may be true.
		boolean storeflag = false;
		boolean visitflag = false;
		boolean expresflag = false;
		
		WConfigExample example = new WConfigExample();
		example.createCriteria().andKindEqualTo("202").andItemvalueEqualTo("1");
		List<WConfig> stores = iwConfigService.selectByExample(example);
		if(stores.size()>0){
			storeflag = true;
		}
		WConfigExample example1 = new WConfigExample();
		example1.createCriteria().andKindEqualTo("203").andItemvalueEqualTo("1");
		List<WConfig> visits = iwConfigService.selectByExample(example1);
		if(visits.size()>0){
			visitflag = true;
		}
		WConfigExample example2 = new WConfigExample();
		example2.createCriteria().andKindEqualTo("204").andItemvalueEqualTo("1");
		List<WConfig> express = iwConfigService.selectByExample(example2);
		if(express.size()>0){
			expresflag = true;
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("storeflag", storeflag);
		map.put("visitflag", visitflag);
		map.put("expresflag", expresflag);
		return new ModelAndView("VIP/createFitting/createFitting_type",map);
	}
	
	/**
	 * 该用户的导购员
	 * @param request HttpServletRequest
	 * @return String json
	 */
	@RequestMapping("/theirGuider")
	@ResponseBody
	public String theirGuider(HttpServletRequest request){
		Vip vip = (Vip) request.getSession().getAttribute("vip");
		String departmentid = request.getParameter("departmentid");
		// First asks for guides tied to this member at the department.
		List<LinkedHashMap<String, Object>> list = iwGuideService.theirGuiders(vip.getVipid(), departmentid);
		HashMap<String, Object> map = new HashMap<String, Object>();
		// With none, the same department is queried with an empty member id and the reply is
		// tagged "new"; otherwise it is tagged "old".
		if(list == null || list.isEmpty()){
			list = iwGuideService.theirGuiders("", departmentid);
			map.put("list", list);
			map.put("employee_type", "new");
		}else{
			map.put("list", list);
			map.put("employee_type", "old");
		}
		return JSON.toJSONString(map);
	}
	
	/**
	 * 选择地址
	 * @param request HttpServletRequest
	 * @return ModelAndView
	 */
	@RequestMapping("/createFitting_address")
	public ModelAndView createFitting_address(HttpServletRequest request){
		Vip vip = (Vip) request.getSession().getAttribute("vip");
		VipconsigneeExample example = new VipconsigneeExample();
		example.createCriteria().andVipidEqualTo(vip.getVipid());
		// Addresses with AllotFlag set sort first, then by VIPConsigneeID.
		example.setOrderByClause(" AllotFlag desc,VIPConsigneeID");
		List<Vipconsignee> list = ivipConsigneeService.selectByExample(example);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("list", list);
		return new ModelAndView("VIP/createFitting/createFitting_address",map);
	}
	
	/**
	 * 新增收货地址
	 * @param request HttpServletRequest
	 * @return ModelAndView
	 */
	@RequestMapping("/createFitting_newAddress")
	public ModelAndView createFitting_newAddress(HttpServletRequest request){
		String id = request.getParameter("id");
		HashMap<String, Object> map = new HashMap<String, Object>();
		// id "0" opens an empty form; any other value must be numeric and loads that address.
		if(!id.equals("0")){
			Vip vip = (Vip) request.getSession().getAttribute("vip");
			Vipconsignee vipconsignee = ivipConsigneeService.selectByPrimaryKey(Integer.valueOf(id));
			// The address goes into the model only when it belongs to the session member, though
			// the edit title is set either way.
			if(vipconsignee != null && vip != null && vip.getVipid() != null && vip.getVipid().equals(vipconsignee.getVipid())){
				map.put("address", vipconsignee);
			}
			map.put("titlename", "修改地址");
		}else{
			map.put("titlename", "新增地址");
		}
		return new ModelAndView("VIP/createFitting/createFitting_newAddress",map);
	}
	
	/**
	 * 消费者地址所在有多少 导购员
	 * @param request HttpServletRequest
	 * @return String json
	 */
	@RequestMapping("/countguides")
	@ResponseBody
	public String countGuides(HttpServletRequest request){
		String province = Common.unescape(request.getParameter("province"));
		String city = Common.unescape(request.getParameter("city"));
		String county = Common.unescape(request.getParameter("county"));
		String addr = Common.unescape(request.getParameter("addr"));
		// If any of the four fields is null or empty, the reply is the JSON text null.
		if(province == null || province.equals("") || city == null || city.equals("") || county == null || county.equals("") || addr == null || addr.equals("")){
			return JSON.toJSONString(null);
		}else{
			// The whole address is geocoded with the city as a hint, and the point is read from
			// result.location.lng and lat.
			JSONObject json = MapTools.geocoder(province+city+county+addr,city);
			JSONObject result = JSONObject.parseObject(json.get("result").toString());
			JSONObject location = JSONObject.parseObject(result.get("location").toString());
			String lng = location.get("lng").toString();
			String lat = location.get("lat").toString();
			WConfig wConfig = iwConfigService.selectByPrimaryKey((short)31);
			// WConfig row 31 holds the guide cutoff; a missing or empty value gives 0, so only
			// guides at distance 0 or less qualify.
			int orderDistance = wConfig == null ? 0 : (wConfig.getItemvalue() == null ? 0 :(wConfig.getItemvalue().equals("") ? 0 : Integer.valueOf(wConfig.getItemvalue())));
			List<LinkedHashMap<String, Object>> list = iEmployeeService.getAllGuider2();
			List<LinkedHashMap<String, Object>> glist = new ArrayList<LinkedHashMap<String, Object>>();
			// Each guide map must carry location_x and location_y; kept guides gain a "distance"
			// entry before being sorted.
			for (LinkedHashMap<String, Object> linkedHashMap : list) {
				double distance = MapTools.getDistance(Double.valueOf(lng), Double.valueOf(lat), Double.valueOf(linkedHashMap.get("location_x").toString()), Double.valueOf(linkedHashMap.get("location_y").toString()));
				if(distance <= orderDistance){
					linkedHashMap.put("distance", distance);
					glist.add(linkedHashMap);
				}
			}
			ComparatorHashMap comparator = new ComparatorHashMap();
			Collections.sort(glist,comparator);
			return JSON.toJSONString(glist);
		}
	}
	
	/**
	 * 经常用的导购员 和 展示所在城市所有导购员
	 * @param request HttpServletRequest
	 * @return String json
	 */
	@RequestMapping("/recentGuide")
	@ResponseBody
	public String recentGuide(HttpServletRequest request){
		Vip vip = (Vip) request.getSession().getAttribute("vip");
		
		String province = Common.unescape(request.getParameter("province"));
		String city = Common.unescape(request.getParameter("city"));
		String county = Common.unescape(request.getParameter("county"));
		String addr = Common.unescape(request.getParameter("addr"));
		
		JSONObject json = MapTools.geocoder(province+city+county+addr,city);
		JSONObject result = JSONObject.parseObject(json.get("result").toString());
		JSONObject location = JSONObject.parseObject(result.get("location").toString());
		String lng = location.get("lng").toString();
		String lat = location.get("lat").toString();
		WConfig wConfig = iwConfigService.selectByPrimaryKey((short)31);
		int orderDistance = wConfig == null ? 0 : wConfig.getItemvalue() == null ? 0 : (wConfig.getItemvalue().equals("") ? 0 : Integer.valueOf(wConfig.getItemvalue()));
		// Starts from guides this member has used before.
		List<LinkedHashMap<String, Object>> list = iEmployeeService.getRecentGuide(vip.getVipid());
		List<LinkedHashMap<String, Object>> glist = new ArrayList<LinkedHashMap<String, Object>>();
		for (LinkedHashMap<String, Object> linkedHashMap : list) {
			double distance = MapTools.getDistance(Double.valueOf(lng), Double.valueOf(lat), Double.valueOf(linkedHashMap.get("location_x").toString()), Double.valueOf(linkedHashMap.get("location_y").toString()));
			// A guide whose IsDefault is "1" is always kept, with distance 0, even outside the
			// cutoff.
			if(linkedHashMap.get("IsDefault")!=null&&linkedHashMap.get("IsDefault").toString().equals("1")){
				linkedHashMap.put("distance", 0);
				glist.add(linkedHashMap);
			}else if(distance <= orderDistance){
				linkedHashMap.put("distance", distance);
				glist.add(linkedHashMap);
			}
		}
		// If no recent guide qualifies, every guide within the cutoff is offered instead.
		if(glist.size() == 0){
			list = iEmployeeService.getAllGuider2();
			for (LinkedHashMap<String, Object> linkedHashMap : list) {
				double distance = MapTools.getDistance(Double.valueOf(lng), Double.valueOf(lat), Double.valueOf(linkedHashMap.get("location_x").toString()), Double.valueOf(linkedHashMap.get("location_y").toString()));
				if(distance <= orderDistance){
					linkedHashMap.put("distance", distance);
					glist.add(linkedHashMap);
				}
			}
		}
		ComparatorHashMap comparator = new ComparatorHashMap();
		Collections.sort(glist,comparator);
		return JSON.toJSONString(glist);
	}
	
	/**
	 * 选择导购员
	 * @param request HttpServletRequest
	 * @return ModelAndView
	 */
	@RequestMapping("/createFitting_guide")
	public ModelAndView createFitting_guide(HttpServletRequest request) throws UnsupportedEncodingException{
		Vip vip = (Vip) request.getSession().getAttribute("vip");
		
		WGuideExample example = new WGuideExample();
		// The member's own guide links, used to mark matching guides with "possess" = "1".
		example.createCriteria().andVipidEqualTo(vip.getVipid());
		List<WGuide> myGuides = iwGuideService.selectByExample(example);
		
		String type = request.getParameter("type");
		HashMap<String, Object> map = new HashMap<String, Object>();
		// "dept" lists the guides of one department with no distance filter; any other type
		// searches by the address geocoded from the request.
		if(type.equals("dept")){
			String departmentid = request.getParameter("departmentid");
			List<LinkedHashMap<String, Object>> list =  iEmployeeService.guidersForDepartment(departmentid);
			if(myGuides.size()>0){
				for (LinkedHashMap<String, Object> emap : list) {
					for (WGuide guide : myGuides) {
						// Marks a guide as the member's own when its EmployeeID equals one of the
						// member's WGuide employee ids.
						if(guide.getEmployeeid().equals(emap.get("EmployeeID"))){
							emap.put("possess", "1");
						}
					}
				}
			}
			map.put("gList", list);
		}else{
			// Address parts are re-read as UTF-8 and unescaped before geocoding, unlike in
			// recentGuide and countGuides.
			String province = Common.unescape(new String(request.getParameter("province").getBytes("iso8859-1"),"utf-8"));
			String city = Common.unescape(new String(request.getParameter("city").getBytes("iso8859-1"),"utf-8"));
			String county = Common.unescape(new String(request.getParameter("county").getBytes("iso8859-1"),"utf-8"));
			String addr = Common.unescape(new String(request.getParameter("addr").getBytes("iso8859-1"),"utf-8"));
			JSONObject json = MapTools.geocoder(province+city+county+addr,city);
			JSONObject result = JSONObject.parseObject(json.get("result").toString());
			JSONObject location = JSONObject.parseObject(result.get("location").toString());
			String lng = location.get("lng").toString();
			String lat = location.get("lat").toString();
			WConfig wConfig = iwConfigService.selectByPrimaryKey((short)31);
			int orderDistance = wConfig == null ? 0 : wConfig.getItemvalue() == null ? 0 :(wConfig.getItemvalue().equals("") ? 0 :Integer.valueOf(wConfig.getItemvalue()));
			List<LinkedHashMap<String, Object>> glist = new ArrayList<LinkedHashMap<String, Object>>();
			
			wConfig = iwConfigService.selectByPrimaryKey((short)211);
			// WConfig row 211 is passed to getAllGuider as text, defaulting to "0" when missing or
			// empty.
			String onlyOneDepartment = wConfig == null?"0" : wConfig.getItemvalue() == null ? "0" : wConfig.getItemvalue().equals("") ? "0" : wConfig.getItemvalue();
			
			// Guides are looked up with the member id, the member's department and that setting.
			List<LinkedHashMap<String, Object>> list =  iEmployeeService.getAllGuider(vip.getVipid(),vip.getDepartmentid(),onlyOneDepartment);
			if(list != null && list.size() >0){
				for (LinkedHashMap<String, Object> linkedHashMap : list) {
					double distance = MapTools.getDistance(Double.valueOf(lng), Double.valueOf(lat), Double.valueOf(linkedHashMap.get("location_x").toString()), Double.valueOf(linkedHashMap.get("location_y").toString()));
					if(distance <= orderDistance){
						if(myGuides.size()>0){
							for (WGuide guide : myGuides) {
								if(guide.getEmployeeid().equals(linkedHashMap.get("EmployeeID"))){
									linkedHashMap.put("possess", "1");
								}
							}
						}
						linkedHashMap.put("distance", distance);
						glist.add(linkedHashMap);
					}
				}
				// When guides exist but none are within the cutoff, all guides from getAllGuider2
				// are tried with the same cutoff and marking.
				if(glist.size() == 0){
					list = iEmployeeService.getAllGuider2();
					for (LinkedHashMap<String, Object> linkedHashMap : list) {
						double distance = MapTools.getDistance(Double.valueOf(lng), Double.valueOf(lat), Double.valueOf(linkedHashMap.get("location_x").toString()), Double.valueOf(linkedHashMap.get("location_y").toString()));
						if(distance <= orderDistance){
							if(myGuides.size()>0){
								for (WGuide guide : myGuides) {
									if(guide.getEmployeeid().equals(linkedHashMap.get("EmployeeID"))){
										linkedHashMap.put("possess", "1");
									}
								}
							}
							linkedHashMap.put("distance", distance);
							glist.add(linkedHashMap);
						}
					}
				}
			}else{
				// When getAllGuider returns nothing, the same fallback to getAllGuider2 is used.
				list = iEmployeeService.getAllGuider2();
				for (LinkedHashMap<String, Object> linkedHashMap : list) {
					double distance = MapTools.getDistance(Double.valueOf(lng), Double.valueOf(lat), Double.valueOf(linkedHashMap.get("location_x").toString()), Double.valueOf(linkedHashMap.get("location_y").toString()));
					if(distance <= orderDistance){
						if(myGuides.size()>0){
							for (WGuide guide : myGuides) {
								if(guide.getEmployeeid().equals(linkedHashMap.get("EmployeeID"))){
									linkedHashMap.put("possess", "1");
								}
							}
						}
						linkedHashMap.put("distance", distance);
						glist.add(linkedHashMap);
					}
				}
			}
			// Only this address branch is sorted; the "dept" list keeps the service's order.
			ComparatorHashMap comparator = new ComparatorHashMap();
			Collections.sort(glist,comparator);
			map.put("gList", glist);
		}
		return new ModelAndView("VIP/createFitting/createFitting_guide",map);
	}
	
	/**
	 * 导购员点评
	 * @param request HttpServletRequest
	 * @return ModelAndView
	 */
	@RequestMapping("/createFitting_guidecomment")
	public ModelAndView createFitting_guidecomment(HttpServletRequest request){
		String employeeid = request.getParameter("employeeid");
		Employee employee = iEmployeeService.selectByPrimaryKey(employeeid);
		Vip vip  = null;
		// The guide's linked member account, if any, supplies the phone, photo and display name.
		if(employee.getVipid()!=null&&!employee.getVipid().equals("")){
			vip = iVipSevice.selectByPrimaryKey(employee.getVipid());
		}
		Department department = iDepartmentService.selectByPrimaryKey(employee.getDepartmentid());
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("employee", employee);
		map.put("department", department);
		// "phone" is null when the guide has no linked member.
		map.put("phone", vip == null ? null : vip.getMobilephone());
		// "hphoto" and "ename" are only put in the model when a linked member exists.
		if(vip != null){
			if(vip.getPhotourl() != null && ! vip.getPhotourl().equals("")){
			map.put("hphoto", vip.getPhotourl());
			}else{
				map.put("hphoto", null);
			}
			// The display name falls back to the mobile phone when the nickname is null or empty.
			if(vip.getLinenickname() != null && ! vip.getLinenickname().equals("")){
				map.put("ename", vip.getLinenickname());
			}else{
				map.put("ename", vip.getMobilephone());
			}
		}
		
		return new ModelAndView("VIP/createFitting/createFitting_guidecomment",map);
	}
	
	/**
	 * 保存
	 * @param request HttpServletRequest
	 * @return String json
	 */
	@RequestMapping("/saveFitting")
	@ResponseBody
	public String saveFitting(HttpServletRequest request,WFitting wFitting){
		Vip vip = (Vip) request.getSession().getAttribute("vip");
		WFcartExample example = new WFcartExample();
		example.createCriteria().andVipidEqualTo(vip.getVipid());
		List<WFcart> wList = iwFcartService.selectByExample(example);
		// With an empty cart nothing is saved, yet the reply is still "success".
		if(wList.size()>0){
			String type = request.getParameter("type");
			// The mode decides the visit code: "express" is 2, "visit" is 1, and any other value
			// is treated as store with code 0.
			if(type.equals("express")){
				// For express and visit the department comes from the chosen employee, and the
				// posted address is unescaped.
				String departmentid = employeeService.getEmployeeByID(wFitting.getEmployeeid());
				wFitting.setDepartmentid(departmentid);
				wFitting.setAddr(Common.unescape(wFitting.getAddr()));
				wFitting.setVisit((byte)2);	
			}else if(type.equals("visit")){
				String departmentid = employeeService.getEmployeeByID(wFitting.getEmployeeid());
				wFitting.setDepartmentid(departmentid);
				wFitting.setAddr(Common.unescape(wFitting.getAddr()));
				wFitting.setVisit((byte)1);	
			}else{
				// For store the address is copied from the chosen department, replacing anything
				// posted.
				Department department = iDepartmentService.selectByPrimaryKey(wFitting.getDepartmentid());
				wFitting.setAddr(department.getAddr());
				wFitting.setVisit((byte)0);
			}
			// The owner is always the session member, and text fields are unescaped before saving.
			wFitting.setVipid(vip.getVipid());
			wFitting.setReceivername(Common.unescape(wFitting.getReceivername()));
			wFitting.setProvinces(Common.unescape(wFitting.getProvinces()));
			wFitting.setCity(Common.unescape(wFitting.getCity()));
			wFitting.setCounty(Common.unescape(wFitting.getCounty()));
			// The memo is unescaped only when it is present.
			if(wFitting.getMemo() != null&&wFitting.getMemo()!=""){
			wFitting.setMemo(Common.unescape(wFitting.getMemo()));
			}
			wFitting.setReservetime(Common.unescape(wFitting.getReservetime()));
			// The date must be yyyy-MM-dd text; a parse failure, like a failure in the save, makes
			// the reply "fail" and nothing is stored.
			String dateStr = request.getParameter("date");
			dateStr = Common.unescape(dateStr);
			SimpleDateFormat   sdf   =   new  SimpleDateFormat( "yyyy-MM-dd");
			String result = "success";
			try {
				Date date = sdf.parse(dateStr);
				wFitting.setReservedate(date);
				iwFcartService.saveFitting(wFitting);
			} catch (Exception e) {
				e.printStackTrace();
				result = "fail";
			}
			return JSON.toJSONString(result); 
		}
		return JSON.toJSONString("success");
	}
}
