/*
 * Renders the back-office configuration pages (general settings, menus, system settings, rate
 * settings, operation logs, speech scripts) and exposes JSON endpoints that save menus, configs
 * and company rows, check names and app ids, publish the menu, and query or export operation logs.
 * Page handlers read the logged-in WUser from session key "user", load the operation ids its role
 * holds in one numbered module, and pass them to the view as "rights". JSON handlers return either
 * a JsonMessage, with code "1" for success and "0" for failure, or a fastjson string. Config rows
 * are keyed by numeric config id, and several handlers give fixed ids special behaviour.
 * getLogData and outputTemplate share buildLogConditions, which turns request filters into a SQL
 * where fragment for the log service.
 */
package com.telmedor.ws.web.controller;

import com.alibaba.fastjson.JSON;
import com.telmedor.ws.data.dao.DepartmentMapper;
import com.telmedor.ws.data.entity.ConfigExtend;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.EmployeeExample;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.TpAreas;
import com.telmedor.ws.data.entity.TpAreasExample;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WConfigcorp;
import com.telmedor.ws.data.entity.WConfigdtl;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.data.entity.WMap;
import com.telmedor.ws.data.entity.WMentfloat;
import com.telmedor.ws.data.entity.WMentfloatExample;
import com.telmedor.ws.data.entity.WMenu;
import com.telmedor.ws.data.entity.WMenuExample;
import com.telmedor.ws.data.entity.WMold;
import com.telmedor.ws.data.entity.WMoldExample;
import com.telmedor.ws.data.entity.WMoldfloat;
import com.telmedor.ws.data.entity.WMoldfloatExample;
import com.telmedor.ws.data.entity.WOfficialreply;
import com.telmedor.ws.data.entity.WTicket;
import com.telmedor.ws.data.entity.WTicketExample;
import com.telmedor.ws.data.entity.WUser;
import com.telmedor.ws.data.entity.WVipcenter;
import com.telmedor.ws.data.entity.WVipcenterExample;
import com.telmedor.ws.service.IEmployeeService;
import com.telmedor.ws.service.ITpAreasService;
import com.telmedor.ws.service.IWConfigCorpService;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.service.IWInterfaceoutService;
import com.telmedor.ws.service.IWLogsService;
import com.telmedor.ws.service.IWMenuFloatService;
import com.telmedor.ws.service.IWMenuService;
import com.telmedor.ws.service.IWMoldFloatService;
import com.telmedor.ws.service.IWMoldService;
import com.telmedor.ws.service.IWOfficialreplyService;
import com.telmedor.ws.service.IWTicketService;
import com.telmedor.ws.service.IWVipCenterService;
import com.telmedor.ws.service.impl.FXmanagerService;
import com.telmedor.ws.service.impl.RoleRightService;
import com.telmedor.ws.service.impl.WConfigDtlService;
import com.telmedor.ws.service.impl.WConfigService;
import com.telmedor.ws.service.impl.WMapService;
import com.telmedor.ws.service.impl.WechatService;
import com.telmedor.ws.util.ExcelFile;
import com.telmedor.ws.util.SqlParamFilter;
import com.telmedor.ws.util.impl.XmlLogsFile;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * Page handlers here call user.getRoleid() without a null check, so they need a logged-in session;
 * only the save handlers and getLogData check for a missing user and return code "0".
 */
@Controller
@RequestMapping("/Config")
public class ConfigController {

	@Autowired
	IWConfigService iConfigService;
	@Autowired
	IWMoldService iWMoldService;
	@Autowired
	IWOfficialreplyService iWOfficialreplyService;
	@Autowired
	IWMenuService iWMenuService;
	@Autowired
	IWMenuFloatService menuFloatService;
	@Autowired
	IWMoldFloatService moldFloatService;
	@Autowired
	IWVipCenterService vipCenterService;
	@Autowired
	WechatService iWechatService;
	@Autowired
	IWTicketService iWTicketService;
	@Autowired
	WConfigDtlService dtlService;
	@Autowired
	WMapService mapService;
	@Autowired
	RoleRightService rightservice;
	@Autowired
	DepartmentMapper departmentMapper;
	@Autowired
	ExcelFile excelFile;
	@Autowired
	FXmanagerService managerService;
	@Autowired
	IWConfigCorpService configCorpService;
	@Autowired
	ITpAreasService areasService;
	@Autowired
	IWLogsService iwlogService;
	@Autowired WConfigService wConfigService;
	@Autowired IEmployeeService iEmployeeService;
	@Autowired IWInterfaceoutService interfaceoutService;
	
	/**
	 * Builds the main configuration page. It loads type-2 tickets whose end time is still in the
	 * future, all map rows, every config row with sysflag 1 plus config 39 keyed by id string, the
	 * zhx interface flag and the rights for module 101.
	 */
	@RequestMapping("/showConfig")
	public ModelAndView showConfig(HttpServletRequest request, HttpServletResponse response) throws ParseException {
		ModelAndView view = new ModelAndView();
		WTicketExample example=new WTicketExample();
		example.createCriteria().andTickettypeEqualTo(Byte.valueOf("2")).andEndtimeGreaterThan(new Date());
		List<WTicket> wTickets = iWTicketService.selectByExample(example);
		view.addObject("wTickets", wTickets);
		// Config 44 is loaded first so that, when config 132 holds "1", it can be set to "4" and
		// saved before the config list below is read, which then sees the stored value.
		WConfig wConfig = iConfigService.selectByPrimaryKey((short) 44 );

		WConfig wConfig1 = iConfigService.selectByPrimaryKey((short) 132 );
		if(wConfig1.getItemvalue().equals("1")){
			wConfig.setItemvalue("4");
			iConfigService.updateByPrimaryKey (wConfig);
		}
		List<WMap> wMaps = mapService.selectByExample(null);
		view.addObject("wmap", wMaps);

		Map<String,Object> map = new HashMap<String,Object>();
		WConfigExample figexaple = new WConfigExample();
		figexaple.createCriteria().andSysflagEqualTo(Byte.valueOf("1"));
		// createCriteria registers only the first criteria of an example; the second one is not
		// added until or() adds it, so the query is sysflag = 1 OR configid = 39.
		figexaple.or(figexaple.createCriteria().andConfigidEqualTo(Short.valueOf("39")));
		List<WConfig> wConfigs = iConfigService.selectByExample(figexaple);
		if (!wConfigs.isEmpty()){
			for (int i = 0; i < wConfigs.size(); i++){
				Short id = wConfigs.get(i).getConfigid();
				String key = id.toString();
				//读取商城配置明细表
				if(id.shortValue()==50){
					WConfigdtl dtl = dtlService.selectByPrimaryKey(Short.valueOf("50"));
					if(dtl != null)
						wConfigs.get(i).setItemvalue(dtl.getItemvalue());
				}
				// Keys are config ids as strings, for example "44". The same map later also gets
				// "rights" and "crmversiontype", so those names share the key space with the ids.
				map.put(key, wConfigs.get(i));
			}
		}
		//智慧星
		boolean iszhx=false;
		// The zhx flag is true when at least one outgoing interface row has subsystem "zhx" and
		// active = 1.
		WInterfaceoutExample iexample = new WInterfaceoutExample();
		iexample.createCriteria().andSubsystemEqualTo("zhx").andActiveEqualTo((byte)1);
		List<WInterfaceout> interfaceout = interfaceoutService.selectByExample(iexample);
		if(interfaceout.size() > 0){
			iszhx=true;
		}
		WUser user = (WUser) request.getSession().getAttribute("user");
		List<String> rights = rightservice.selectOperatingID(user.getRoleid(), 101);//权限
		Object crmversiontypeObj = request.getSession().getAttribute("crmversiontype");
		// A missing session attribute becomes "", so crmversiontype is 1 only when the session
		// holds exactly "简易版" and 0 otherwise.
		String ver = crmversiontypeObj == null ?"": crmversiontypeObj.toString();
		map.put("rights", rights);
		map.put("crmversiontype",ver.equals("简易版") ? 1 :0);
		view.addObject("map", map);
		view.addObject("iszhx",iszhx);
		view.setViewName("Config/Config");
		return view;
	}

	@RequestMapping("/showleft")
	public ModelAndView showleft(HttpServletRequest request, HttpServletResponse response) throws ParseException {
		ModelAndView view = new ModelAndView();
		view.setViewName("management/left");
		return view;
	}

	/**
	 * Renders Config/Menu for one of three menu kinds chosen by parmString: "1" ordinary menus,
	 * "2" floating menus, "3" member-center entries. Any other value, including none, renders the
	 * view with no model data.
	 */
	@RequestMapping("/showMenu")
	public ModelAndView showMenu(HttpServletRequest request, HttpServletResponse response) throws ParseException {
		ModelAndView view = new ModelAndView();
		// Only the values "1" and "2" narrow the lists below; any other value, null included,
		// leaves them unfiltered.
		String versiontype = (String) request.getSession().getAttribute("versiontype");//PC
		String menutype = request.getParameter("parmString");
		if ("1".equals(menutype)) {
			Map<String,Object> mapD = new HashMap<String,Object>();
			WMenuExample wMenuExample = new WMenuExample();//上级菜单
			WMenuExample.Criteria cri = wMenuExample.createCriteria();
			// Top-level menus are those with parent id 0, sorted by menuidx so the view gets them
			// in display order.
			cri.andPmenuidEqualTo(Integer.valueOf("0"));
			wMenuExample.setOrderByClause("menuidx asc");
			List<WMenu> wMenuM = iWMenuService.selectByExample(wMenuExample);
			if (wMenuM.size() >0) {//二级菜单
				// Each top-level menu costs one child query. mapD maps the parent id string to its
				// child list, for example "3" to the children of menu 3, and holds an empty list
				// when there are none.
				for (WMenu wMenu : wMenuM) {
					String key = wMenu.getMenuid().toString();
					WMenuExample wMenuExampleD = new WMenuExample();//二级菜单下拉
					WMenuExample.Criteria criD = wMenuExampleD.createCriteria();
					criD.andPmenuidEqualTo(wMenu.getMenuid());
					wMenuExampleD.setOrderByClause("menuidx asc");
					List<WMenu> wMenuD = iWMenuService.selectByExample(wMenuExampleD);
					mapD.put(key, wMenuD);
				}
			}
			WMoldExample example = new WMoldExample();
			// The list starts with mold 21 and must be a mutable ArrayList, because mold 5 is
			// appended for versiontype "1" or "2" and a bare singletonList would throw on add.
			List<Integer> moldids = new ArrayList<Integer>(Collections.singletonList(21));
			if (Objects.equals(versiontype, "1") || Objects.equals(versiontype, "2")) {//PC
				moldids.add(5);
			}
			example.createCriteria().andMoldidNotIn(moldids);
			example.setOrderByClause("MoldName asc");
			List<WMold> wMolds = iWMoldService.selectByExample(example);
			List<WMap> wmap = mapService.selectByExample(null);
			WUser user = (WUser)request.getSession().getAttribute("user");
			List<String> rights = rightservice.selectOperatingID(user.getRoleid(), 701);//权限
			WMoldExample wMoldExample=new WMoldExample();
			// An immutable singleton is enough here because nothing is added after this point.
			moldids = Collections.singletonList(21);
			wMoldExample.createCriteria().andMoldidIn(moldids);
			example.setOrderByClause("MoldName asc");
			// This second query returns only mold 21, which the view receives as wechatapps.
			List<WMold> wechatapps  = iWMoldService.selectByExample(wMoldExample);//微信公众号
			view.addObject("rights", rights);
			view.addObject("wMolds", wMolds);
			view.addObject("wmap", wmap);
			view.addObject("wMenuM", wMenuM);
			view.addObject("wechatapps", wechatapps);
			view.addObject("mapD", mapD);
		    view.addObject("menutype", menutype);
		}else if ("2".equals(menutype)) {//浮动
			// Same two-level build as type "1", but against the floating-menu and floating-mold
			// tables; no map rows or wechatapps are loaded, and "wmap" is set to null explicitly.
			Map<String,Object> mapD = new HashMap<String,Object>();
			WMentfloatExample wMenuExample = new WMentfloatExample();//上级菜单
			WMentfloatExample.Criteria cri = wMenuExample.createCriteria();
			cri.andPmenuidEqualTo(Integer.valueOf("0"));
			wMenuExample.setOrderByClause("menuidx asc");
			List<WMentfloat> wMenuM = menuFloatService.selectByExample(wMenuExample);
			if (wMenuM.size() >0) {//二级菜单
				for (WMentfloat wMentfloat : wMenuM) {
					String key = wMentfloat.getMenuid().toString();
					WMentfloatExample wMenuExampleD = new WMentfloatExample();//二级菜单下拉
					WMentfloatExample.Criteria criD = wMenuExampleD.createCriteria();
					criD.andPmenuidEqualTo(wMentfloat.getMenuid());
					wMenuExampleD.setOrderByClause("menuidx asc");
					List<WMentfloat> wMenuD = menuFloatService.selectByExample(wMenuExampleD);
					mapD.put(key, wMenuD);
				}
			}
			WMoldfloatExample example = new WMoldfloatExample();
			List<Integer> moldids = new ArrayList<Integer>(Collections.singletonList(21));
			if (Objects.equals(versiontype, "1") || Objects.equals(versiontype, "2")) {//PC
				moldids.add(5);
			}
			example.createCriteria().andMoldidNotIn(moldids);
			example.setOrderByClause("MoldName asc");
			List<WMoldfloat> wMolds = moldFloatService.selectByExample(example);
			WUser user = (WUser)request.getSession().getAttribute("user");
			List<String> rights = rightservice.selectOperatingID(user.getRoleid(), 701);//权限
			view.addObject("rights", rights);
			view.addObject("wMolds", wMolds);
			view.addObject("wMenuM", wMenuM);
			view.addObject("wmap", null);
			view.addObject("mapD", mapD);
			view.addObject("menutype", menutype);
		}else if ("3".equals(menutype)) {//会员
			// Member-center entries are filtered by id: versiontype "1" hides twelve ids, "2"
			// hides only id 7, and any other value shows all entries. The result is sorted by
			// MenuIdx.
			WVipcenterExample example = new WVipcenterExample();
			if (StringUtils.isNotBlank(versiontype) && "1".equals(versiontype)) {//PC
				List<Integer> menuids = Arrays.asList(4,7,8,9,10,1,15,12,17,18,20,16);
				example.createCriteria().andMenuidNotIn(menuids);
			}else if (Objects.equals(versiontype, "2")) {//只有触屏判断
				List<Integer> menuids = Collections.singletonList(7);
				example.createCriteria().andMenuidNotIn(menuids);
			}
			example.setOrderByClause(" MenuIdx asc");
			List<WVipcenter> wMenuM = vipCenterService.selectByExample(example);
	        WUser user = (WUser)request.getSession().getAttribute("user");
			List<String> rights = rightservice.selectOperatingID(user.getRoleid(), 701);//权限
			view.addObject("rights", rights);
			view.addObject("wMenuM", wMenuM);
			view.addObject("menutype", menutype);
		}
		
		view.setViewName("Config/Menu");
		return view;
	}
	/**
	 * Returns a JSON object mapping every mold id, as a string, to its name; with no molds the
	 * result is "{}".
	 */
	@RequestMapping(value = "/getSelectV", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
	@ResponseBody
	public String getSelectV(HttpServletRequest request, HttpServletResponse response)throws Exception {
		Map<String,String> map = new HashMap<String,String>();
		response.setCharacterEncoding("UTF-8");
		List<WMold> wMolds = iWMoldService.selectByExample(null);  
		for (WMold wMold : wMolds) 
			map.put(wMold.getMoldid().toString(), wMold.getMoldname());
		return JSON.toJSONString(map);
	}

	/**
	 * Moves two menu entries by giving each its new menuidx. updateByPrimaryKeySelective writes
	 * only the non-null fields, so the other columns of each entry stay as stored.
	 */
	@RequestMapping(value = "/saveindex", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
	@ResponseBody
	public String saveindex(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String message="";
		String id1 = request.getParameter("id1");
		String index1 = request.getParameter("index1");
		String id2 = request.getParameter("id2");
		String index2 = request.getParameter("index2");
		// Only menutype "1" targets the ordinary menu table; every other value, "3" included,
		// writes to the floating-menu table.
		String menutype = request.getParameter("menutype");
		// Any failure ends in the failure text instead of an error response. Causes include a
		// missing parameter, a non-numeric id, or an index outside the Byte range -128..127 (for
		// example "200"). The reply is the message encoded as a JSON string.
		try {
			if (menutype.equals("1")) {
				WMenu wMenu = new  WMenu();
				wMenu.setMenuid(Integer.valueOf(id1));
				wMenu.setMenuidx(Byte.valueOf(index1));
				iWMenuService.updateByPrimaryKeySelective(wMenu);
				WMenu wMenu2 = new  WMenu();
				wMenu2.setMenuid(Integer.valueOf(id2));
				wMenu2.setMenuidx(Byte.valueOf(index2));
				iWMenuService.updateByPrimaryKeySelective(wMenu2);
			}else {//浮动菜单
				WMentfloat wMenu = new  WMentfloat();
				wMenu.setMenuid(Integer.valueOf(id1));
				wMenu.setMenuidx(Byte.valueOf(index1));
				menuFloatService.updateByPrimaryKeySelective(wMenu);
				WMentfloat wMenu2 = new  WMentfloat();
				wMenu2.setMenuid(Integer.valueOf(id2));
				wMenu2.setMenuidx(Byte.valueOf(index2));
				menuFloatService.updateByPrimaryKeySelective(wMenu2);
			}
			message = "菜单调序成功！";
		} catch (Exception e) {
			message = "菜单调序失败！";
		}
		return JSON.toJSONString(message);
	}

	
	/**
	 * Hands the posted list to the menu service after checking for a session user. The client gets
	 * code "1" on success, or code "0" with the exception message.
	 */
	@RequestMapping("/savemenu")
	@ResponseBody
	public JsonMessage savemenu(HttpServletRequest request,@RequestBody List<WMenu> menus) {
		JsonMessage jsonMessage = new JsonMessage();
		WUser user = (WUser)request.getSession().getAttribute("user");
		if (user == null) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage("请登录！");
			return jsonMessage;
		}
		try{
			iWMenuService.saveMenus(menus);
			jsonMessage.setCode("1");
			jsonMessage.setMessage("保存成功！");
		}catch (Exception ee) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ee.getMessage());
		}
		return jsonMessage;
	}
	
	/**
	 * Same flow as savemenu, for the floating-menu list.
	 */
	@RequestMapping("/savemenufloat")
	@ResponseBody
	public JsonMessage savemenufloat(HttpServletRequest request,@RequestBody List<WMentfloat> menus) {
		JsonMessage jsonMessage = new JsonMessage();
		WUser user = (WUser)request.getSession().getAttribute("user");
		if (user == null) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage("请登录！");
			return jsonMessage;
		}
		try{
			menuFloatService.saveMenus(menus);
			jsonMessage.setCode("1");
			jsonMessage.setMessage("保存成功！");
		}catch (Exception ee) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ee.getMessage());
		}
		return jsonMessage;
	}
	
	/**
	 * Same flow as savemenu, for member-center entries.
	 */
	@RequestMapping("/savevipmenu")
	@ResponseBody
	public JsonMessage savevipmenu(HttpServletRequest request,@RequestBody List<WVipcenter> menus) {
		JsonMessage jsonMessage = new JsonMessage();
		WUser user = (WUser)request.getSession().getAttribute("user");
		if (user == null) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage("请登录！");
			return jsonMessage;
		}
		try{
			vipCenterService.saveMenus(menus);
			jsonMessage.setCode("1");
			jsonMessage.setMessage("保存成功！");
		}catch (Exception ee) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ee.getMessage());
		}
		return jsonMessage;
	}
	
	
	
	
	
	/**
	 * Publishes the menu through WechatService only when the configured shop domain (kind "69",
	 * configno "1") contains the current server name plus context path.
	 */
	@RequestMapping(value = "/createmenu", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
	@ResponseBody
	public String createmenu(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String msg = "";
		try {
			// getServerName carries no scheme or port, so host "h" under context "/ws" gives
			// "h/ws". A stored value such as a full address ending in "h/ws/" contains it and
			// passes, while a stored value of just "h" fails.
			String thisurl = request.getServerName()+request.getContextPath();//当前访问域名
			WConfigExample example = new WConfigExample();
			example.createCriteria().andKindEqualTo("69").andConfignoEqualTo("1");//配置的域名
			List<WConfig> list = iConfigService.selectByExample(example);
			if (list.size() >0) {
				// A null item value counts as "", which never contains thisurl, so publishing is
				// refused with the mismatch message.
				String weeseeurl = list.get(0).getItemvalue() == null ? "": list.get(0).getItemvalue().trim();
				if(weeseeurl.contains(thisurl)){
					msg = iWechatService.creatmenu(request,response);
				}else {
					msg = "当前域名（"+thisurl+"）与商城网站域名（"+weeseeurl+"）不一致，菜单发布失败。";
				}
			}else {
				// With no config row, the same mismatch message is built with an empty configured
				// domain.
				msg = "当前域名（"+thisurl+"）与商城网站域名（）不一致，菜单发布失败。";
			}
		} catch (Exception e) {
			msg = "菜单发布失败！";
		}
		return JSON.toJSONString(msg);
	}

	/**
	 * Builds the system settings page from the system config rows, the company-credential rows,
	 * the departments and the area tree, with the rights for module 702.
	 */
	@RequestMapping("/sysconfig")
	public ModelAndView sysconfig(HttpServletRequest request){
		List<WConfig> configs = iConfigService.selectSysConfig();
		String version = iConfigService.selectSystemVersion();//系统版本
		Map<String,Object> map=new HashMap<String, Object>();//前台显示list
		Map<String,Object> configmap=new HashMap<String, Object>();//前台显示list
		Long prov = 0L;
		Integer versiontype=0;
		if (!configs.isEmpty()){
			// Unlike showConfig, a missing session value defaults to "简易版" here.
			String crmversiontype= request.getSession().getAttribute("crmversiontype")==null?"简易版":request.getSession().getAttribute("crmversiontype").toString();//crm版本
			for (int i = 0; i < configs.size(); i++) {
				Short id = configs.get(i).getConfigid();
				// In the "旗舰版" edition, config 39 is forced to "0" for the page and written back
				// only when it was "1", so an update runs only when the stored value changes;
				// versiontype then becomes 1.
				if(id.shortValue()==39 && crmversiontype.equals("旗舰版")){//旗舰版时关闭该配置
					boolean wasOn = "1".equals(configs.get(i).getItemvalue());
					configs.get(i).setItemvalue("0");
					if(wasOn){
						iConfigService.updateByPrimaryKey(configs.get(i));
					}
					versiontype=1;
				}
				configmap.put(id.toString(), configs.get(i));
				// Config 143 stores the selected province id. A non-empty value is parsed as a
				// Long and decides which cities load below, while the default 0 loads the children
				// of area 0.
				if(id.shortValue()==143 && !configs.get(i).getItemvalue().equals("") ){
					prov = Long.valueOf(configs.get(i).getItemvalue());
				}
			}
		}

		List<WConfigcorp> configcorps = configCorpService.selectByExample(null);
		// An empty company list gets one placeholder with empty idkey and teken, so the page
		// always has a row to render.
		if (configcorps.size() == 0) {
			WConfigcorp corp=new WConfigcorp();
			corp.setIdkey("");
			corp.setTeken("");
			configcorps.add(corp);
		}

		Integer usef22 = 0;
		WInterfaceoutExample iexample = new WInterfaceoutExample();
		iexample.createCriteria().andSubsystemEqualTo("zhx").andActiveEqualTo((byte)1);
		List<WInterfaceout> interfaceout = interfaceoutService.selectByExample(iexample);
		if(interfaceout.size() > 0){//已启用zhx接口
			usef22 = 1;
		}

		configmap.put("congfigcorp", configcorps);
		WUser user = (WUser)request.getSession().getAttribute("user");
		List<String> rights = rightservice.selectOperatingID(user.getRoleid(), 702);//权限
		List<LinkedHashMap<String, Object>> dept = departmentMapper.vipDept();
		TpAreasExample example=new TpAreasExample();
		// Provinces are the areas whose parent id is 1.
		example.createCriteria().andParentIdEqualTo(1L);
		List<TpAreas> province = areasService.selectByExample(example);
		// clear() empties the criteria list. Without it, the next createCriteria would not be
		// registered and the city query would repeat parentId = 1.
		example.clear();
		example.createCriteria().andParentIdEqualTo(prov);
		List<TpAreas> citys=areasService.selectByExample(example);
		map.put("rights", rights);
		map.put("map", configmap);
		map.put("dept", dept);
		map.put("area", province);
		map.put("citys",citys);
		map.put("version", version);
		map.put("crmversiontype", versiontype);
		map.put("usef22", usef22);
		return new ModelAndView("management/sysconfig",map);
	}

	/**
	 * Reports whether a non-stopped employee with exactly the given name exists: code "1" if at
	 * least one matches, otherwise code "0" with a message.
	 */
	@RequestMapping("checkGuidename")
	@ResponseBody
	public JsonMessage checkGuidename(HttpServletRequest request) throws UnsupportedEncodingException {
		JsonMessage jsonMessage = new JsonMessage();
		String name=request.getParameter("name");
		EmployeeExample example=new EmployeeExample();
		example.createCriteria().andNameEqualTo(name).andStopflagEqualTo(false);
		List<Employee> employees = iEmployeeService.selectByExample(example);
		try {
			if(employees.size()>0){
				jsonMessage.setCode("1");
			}else {
				jsonMessage.setCode("0");
				jsonMessage.setMessage("没有该导购");
			}
		}catch (Exception e){
			jsonMessage.setMessage(e.getMessage());
		}
		return jsonMessage;
	}

	/**
	 * Saves the posted config and company-credential lists with the user number, then runs two
	 * follow-up steps that depend on which config ids were posted.
	 */
	@RequestMapping("/saveconfigs")
	@ResponseBody
	public JsonMessage saveconfigs(HttpServletRequest request, @RequestBody ConfigExtend configmap) { 
		JsonMessage jsonMessage = new JsonMessage();
		WUser user = (WUser) request.getSession().getAttribute("user");
		if (user == null) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage("请登录！");
			return jsonMessage;
		}
		try {
			iConfigService.saveConfigs(configmap.getwConfigs(),configmap.getwConfigcorps(),user.getUserno());
			jsonMessage.setCode("1");
			jsonMessage.setMessage("保存成功！");

            //批发商品配置，修改模版
			String color = "",size = "";
			int i = 0;
			// Configs 73 and 74 carry the color and size values for the store Excel template, and
			// the loop stops once both are seen. If only one is posted, the other is passed as "":
			// posting only 73 with "red" gives color "red", size "" and i = 1, which still
			// rebuilds the template.
			for (WConfig wConfig : configmap.getwConfigs()) {
				if (wConfig.getConfigid().equals(Short.valueOf("73"))){
					color = wConfig.getItemvalue();//以传过来的配置为准
					i++;
				}
				if (wConfig.getConfigid().equals(Short.valueOf("74"))){
					size = wConfig.getItemvalue();
					i++;
				}

				if (i == 2)
					break;
			}
			// The configs are already saved at this point, so an exception from the template
			// change still returns code "0" after a completed save.
			if (i>0){
				excelFile.changeStoreExcelModel(request, color, size);
			}

			for (WConfig wConfig : configmap.getwConfigs()) {
				// getConfigid() is a Short, unboxed for the comparison with 6. When config 6 is
				// posted, registration runs on a new thread so the response does not wait for it.
				// Its exceptions are discarded, and only one thread starts even if id 6 appears
				// twice.
				if (wConfig.getConfigid()==6){//注册门店
					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								managerService.registercustomer();
							} catch (Exception e) {
							}
						}
					});
					t.start();
					break;
				}
			}


		}catch(Exception ee) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ee.getMessage());
		}
		return jsonMessage;
	}

	/**
	 * Deletes a company-credential row by the configcorpid parameter. A missing or empty id
	 * returns code "0", and a non-numeric id fails in Integer.valueOf and returns the exception
	 * message.
	 */
	@RequestMapping("/delcorp")
	@ResponseBody
	public JsonMessage delcorp(HttpServletRequest request){
		JsonMessage jsonMessage = new JsonMessage();
		try {
			String ConfigCorpID = request.getParameter("configcorpid");
			if(ConfigCorpID == null || ConfigCorpID.equals("")){
				jsonMessage.setCode("0");
				jsonMessage.setMessage("删除失败！");
				return jsonMessage;
			}
			configCorpService.deleteByPrimaryKey(Integer.valueOf(ConfigCorpID));
			jsonMessage.setCode("1");
			jsonMessage.setMessage("保存成功！");
		}catch(Exception ee) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ee.getMessage());
		}
		return jsonMessage;
	}

	/**
	 * Renders Config/fcbl with every config of kind "23", keyed by id string, and the rights for
	 * module 406.
	 */
	@RequestMapping("/showFcbl")
	public ModelAndView showFcbl(HttpServletRequest request, HttpServletResponse response) throws ParseException {
		ModelAndView view = new ModelAndView();

		Map<String,Object> map = new HashMap<String,Object>();
		WConfigExample example = new WConfigExample();
		example.createCriteria().andKindEqualTo("23");
		List<WConfig> wConfigs = iConfigService.selectByExample(example);
		if (!wConfigs.isEmpty()){
			for (int i = 0; i < wConfigs.size(); i++) {
				String key = wConfigs.get(i).getConfigid().toString();
				map.put(key, wConfigs.get(i));
			}
		}

		WUser user = (WUser)request.getSession().getAttribute("user");
		List<String> rights = rightservice.selectOperatingID(user.getRoleid(), 406);//权限
		map.put("rights", rights);
		view.addObject("map", map);
		view.setViewName("Config/fcbl");
		return view;
	}

	/**
	 * Returns the versiontype entry of the service data as both message and data; when the service
	 * returns null, the message goes back with no code set.
	 */
	@RequestMapping("/getversiontype")
	@ResponseBody
	public JsonMessage getversiontype(HttpServletRequest request) {
		JsonMessage jsonMessage = new JsonMessage();
		Map map = managerService.getServiceData();
		if(map!=null){
			jsonMessage.setCode("1");
			jsonMessage.setMessage(map.get("versiontype").toString());
			jsonMessage.setData(map.get("versiontype").toString());
		}
		return jsonMessage;
	}

	/**
	 * Renders the log list page with the rights for module 708.
	 */
	@RequestMapping("showLogsList")
	public ModelAndView showLogsList(HttpServletRequest request){
		HashMap<String, Object> map = new HashMap<>();
		WUser user = (WUser)request.getSession().getAttribute("user");
		List<String> rights = rightservice.selectOperatingID(user.getRoleid(), 708);//权限
		map.put("rights", rights);
		return new ModelAndView("Config/Logs",map);
	}

	/**
	 * Serves one page of operation logs. The filters become a where fragment through
	 * buildLogConditions, and pageno and pagesize pick the page inside the log service.
	 */
	@RequestMapping("getLogData")
	@ResponseBody
	public JsonMessage getLogData(HttpServletRequest request){
		JsonMessage jsonMessage = new JsonMessage();
		String conditions = "";
		String pageNo = request.getParameter("pageno");
		String pagesize = request.getParameter("pagesize");

		WUser user = (WUser) request.getSession().getAttribute("user");
		if (user == null) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage("请登录！");
			return jsonMessage;
		}

		// A rejected filter returns code "0" with the exception message before any log query runs.
		try {
			conditions = buildLogConditions(request);
		} catch (Exception e) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(e.getMessage());
			return jsonMessage;
		}

		HashMap<String, Object> logMap = iwlogService.selectLogData(conditions,Integer.parseInt(pageNo),Integer.parseInt(pagesize));
		jsonMessage.setCode("1");
		jsonMessage.setData(logMap);
		return jsonMessage;
	}

	/**
	 * Exports every log row matching the same filters, without paging, as an XML document
	 * downloaded under an .xls file name.
	 */
	@RequestMapping("outputTemplate")
	public void outputTemplate(HttpServletRequest request, HttpServletResponse response){
		String conditions = "";
		try {
			conditions = buildLogConditions(request);

			List<LinkedHashMap<String,Object>> data = iwlogService.selectLogData(conditions);
			String encode = "UTF-8";
			String userAgent = request.getHeader("USER-AGENT");
			// User agents containing "Mozilla" get "ISO8859-1" instead of "UTF-8"; the chosen
			// encoding is passed with the file name to downloadFile.
			if (userAgent != null && userAgent.indexOf("Mozilla") >= 0) {
				encode = "ISO8859-1";
			}
			XmlLogsFile xmlFile = new XmlLogsFile();
			String xmlStr = xmlFile.logsXml(data);
			xmlFile.downloadFile(response, encode, xmlStr, "系统操作日志.xls");
		}catch (Exception e){
			e.printStackTrace();
			try {
				// Once the response is committed its status can no longer change, so the 500 error
				// is sent only before that. An IOException while sending it is ignored.
				if (!response.isCommitted()) {
					response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
				}
			} catch (IOException ignored) {
			}
		}
	}

	/**
	 * Builds a where fragment from six filters: date, date1, user, source, handler and note. Each
	 * one is checked with SqlParamFilter.IsHaveAttack, and the method throws with a field-specific
	 * message when that check returns false. Each value is then trimmed, so all six must be sent,
	 * and every non-blank value adds one condition.
	 */
	public String buildLogConditions(HttpServletRequest request) throws Exception {
		String conditions = "";
		String date=request.getParameter("date");
		if (!SqlParamFilter.IsHaveAttack(date)) throw new Exception("开始日期包含非法字符！");

		// date gives an inclusive lower bound and date1 below gives an exclusive upper bound, both
		// through SQL Server's convert(datetime, ...).
		if(!"".equals(date.trim()))
			conditions += " a.LogDate >= convert(datetime,'"+escapeLiteral(date)+"') ";
		String date1=request.getParameter("date1");
		if (!SqlParamFilter.IsHaveAttack(date1)) throw new Exception("结束日期包含非法字符！");

		if(!"".equals(date1.trim())){
			if (!"".equals(conditions)) conditions += " and ";
			conditions += " a.LogDate < convert(datetime,'"+escapeLiteral(date1)+"') ";
		}
		String user=request.getParameter("user");
		if (!SqlParamFilter.IsHaveAttack(user)) throw new Exception("用户包含非法字符！");

		// The text filters are substring matches: the value is wrapped in % wildcards for like.
		if(!"".equals(user.trim())){
			// " and " is added only after an earlier clause, so the fragment never starts with it.
			// User "adm" and source "menu" alone give " a.UserName like '%adm%'  and  a.Poperating
			// like '%menu%' ", and all-blank filters give "".
			if (!"".equals(conditions)) conditions += " and ";
			conditions += " a.UserName like '%"+escapeLiteral(user)+"%' ";
		}
		String source=request.getParameter("source");
		if (!SqlParamFilter.IsHaveAttack(source)) throw new Exception("来源包含非法字符！");

		if(!"".equals(source.trim())){
			if (!"".equals(conditions)) conditions += " and ";
			conditions += " a.Poperating like '%"+escapeLiteral(source)+"%' ";
		}
		String handler=request.getParameter("handler");
		if (!SqlParamFilter.IsHaveAttack(handler)) throw new Exception("操作包含字符！");

		if(!"".equals(handler.trim())){
			if (!"".equals(conditions)) conditions += " and ";
			conditions += " a.Operating like '%"+escapeLiteral(handler)+"%' ";
		}
		String note=request.getParameter("note");
		if (!SqlParamFilter.IsHaveAttack(note)) throw new Exception("备注包含非法字符！");

		if(!"".equals(note.trim())){
			if (!"".equals(conditions)) conditions += " and ";
			conditions += " a.OperContent like '%"+escapeLiteral(note)+"%' ";
		}

		return conditions;
	}

	/**
	 * Doubles each single quote so the value stays inside its quoted SQL literal, for example it's
	 * becomes it''s; other characters pass through unchanged.
	 */
	private static String escapeLiteral(String value) {
		return value.replace("'", "''");
	}

	/**
	 * Sets code "1" when WechatService obtains an access token for the given app id and key;
	 * otherwise the message is returned with no code set.
	 */
	@RequestMapping("checkappid")
	@ResponseBody
	public JsonMessage checkappid(HttpServletRequest request){
		String appid = request.getParameter("id");
		String key = request.getParameter("key");
		JsonMessage jsonMessage = new JsonMessage();
		boolean ok = iWechatService.getAccessToken(appid,key);
		if(ok)
		{
			jsonMessage.setCode("1");
			return jsonMessage;
		}
		return jsonMessage;
	}


	/**
	 * Renders the speech-script page with the rights for module 711.
	 */
	@RequestMapping("/telephone")
	public ModelAndView telephone(HttpServletRequest request){
		WUser user = (WUser)request.getSession().getAttribute("user");
		HashMap<String, Object> map = new HashMap<>();
		List<String> rights = rightservice.selectOperatingID(user.getRoleid(), 711);//权限
		map.put("rights", rights);
		return new ModelAndView("Config/speechcraft",map);
	}

	/**
	 * 电话管家数据
	 */
	@RequestMapping("/telephonedata")
	@ResponseBody
	public JsonMessage telephonedata(HttpServletRequest request){
		// The data holds every official reply as a row map, plus the detailed rights of module
		// 707, which differs from the page's module 711.
		JsonMessage jsonMessage = new JsonMessage();
		WUser user = (WUser) request.getSession().getAttribute("user");
		List<LinkedHashMap<String,Object>> officialreplylist = iWOfficialreplyService.getWOfficialreplyList();//话术
		List<LinkedHashMap<String, Object>> rights = rightservice.selectDtlByModel(user.getRoleid(), 707);//权限

		HashMap<String,Object> map = new HashMap<>();
		map.put("rights",rights);
		map.put("officialreplylist",officialreplylist);
		jsonMessage.setCode("1");
		jsonMessage.setData(map);
		return jsonMessage;
	}

	/**
	 * 获取待编辑的话术
	 */
	@RequestMapping("/editSpeechcraft")
	@ResponseBody
	public JsonMessage editSpeechcraft(HttpServletRequest request){
		JsonMessage jsonMessage = new JsonMessage();
		String id = request.getParameter("id");
		// The id parameter must be an integer. The reply is returned as data under
		// "officialreply", and no code is set.
		WOfficialreply officialreply = iWOfficialreplyService.getWOfficialreply(Integer.parseInt(id));
		HashMap<String,Object> map = new HashMap<>();
		map.put("officialreply",officialreply);

		jsonMessage.setData(map);
		return jsonMessage;
	}

	/**
	 * 添加话术
	 */
	@RequestMapping("/addSpeechcraft")
	@ResponseBody
	public JsonMessage addSpeechcraft(HttpServletRequest request){
		String content = request.getParameter("content");
		WUser user = (WUser) request.getSession().getAttribute("user");
		String id = request.getParameter("id");

		// The service builds the whole response; it receives the session user, the raw id string
		// and the content.
		return iWOfficialreplyService.addWOfficialreply(user,id,content);
	}

	/**
	 * 删除话术
	 */
	@RequestMapping("/delSpeechcraft")
	@ResponseBody
	public JsonMessage delSpeechcraft(HttpServletRequest request){
		JsonMessage jsonMessage = new JsonMessage();
		String id = request.getParameter("id");
		// Any failure, including a non-numeric id, returns code "0" with the exception message.
		try {
			iWOfficialreplyService.delWOfficialreply(Integer.parseInt(id));
			jsonMessage.setCode("1");
			jsonMessage.setMessage("删除话术内容成功！");
		}catch (Exception e){
			e.printStackTrace();
			jsonMessage.setCode("0");
			jsonMessage.setMessage(e.getMessage());
		}
		return jsonMessage;
	}
}
