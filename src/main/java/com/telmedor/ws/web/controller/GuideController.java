/*
 * Serves the member-facing shop-guide pages and their AJAX loaders. A member stored in the session
 * under "vip" can see the guides bound to them, browse and add more guides, pick a default guide
 * and jump into a chat. The page handlers fill a model map and return a view. The numbered
 * /{pageNo}/... loaders either build SQL text themselves or call IWGuideService with a 20-row
 * PagingView, then return a fastjson array whose first element is the rows and whose second is the
 * page. Behaviour is switched on each request by W_Config rows read by ID or by kind. Several
 * handlers dereference the session member directly, so they require a logged-in member. The
 * consultation and news lookups switch MultipleDataSource to "dataSource2" and set "dataSource"
 * back afterwards.
 */
package com.telmedor.ws.web.controller;

import com.alibaba.fastjson.JSON;
import com.telmedor.ws.base.BaseController;
import com.telmedor.ws.base.MultipleDataSource;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.EmployeeExample;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WGuide;
import com.telmedor.ws.data.entity.WGuideExample;
import com.telmedor.ws.data.entity.WeixinUserInfo;
import com.telmedor.ws.service.IDepartmentService;
import com.telmedor.ws.service.IEmployeeService;
import com.telmedor.ws.service.IVipSevice;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.service.IWGuideService;
import com.telmedor.ws.service.impl.WConfigService;
import com.telmedor.ws.service.impl.WechatService;
import com.telmedor.ws.util.PagingView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/vip")
public class GuideController extends BaseController{

	/**
	 * Two config services are injected: iwConfigService handles most lookups, and the concrete
	 * wConfigService is used only to read the chat base URL in ctcustomerservice.
	 */
	@Autowired
	IWGuideService iwGuideService;
	@Autowired
	WConfigService wConfigService;
	@Autowired
	IDepartmentService iDepartmentService;
	@Autowired
	IWConfigService iwConfigService;
	@Autowired
	IEmployeeService iEmployeeService;
	@Autowired
	IVipSevice iVipSevice;
	@Autowired
	WechatService wechatService;
	
	/************************************************************************************
	 * 我的导购
	 * 返回到我的导购页面
	 * **********************************************************************************/
	 
	@RequestMapping("/myguide")
	public ModelAndView myguide(HttpServletRequest request
			,HttpServletResponse response){
		// The three no-cache headers make the browser refetch this page on back navigation,
		// because its content depends on the session member and on live config values.
		response.setHeader("Pragma","no-cache");
		response.setHeader("Cache-Control","no-store");
		response.setHeader("Expires","0");
		String consult = request.getParameter("consult");
		String goodsid = request.getParameter("goodsid");
		String linkurl = request.getParameter("linkurl");
		Vip vip = (Vip) request.getSession().getAttribute("vip");
		Map<String,Object> map = new HashMap<String,Object>();
		String addguideflag = "";
		
		// Config rows 66 and 177 are fetched in one query. Row 66 becomes the model key "chaturl"
		// and row 177 becomes "addguideflag". If a row is absent, its key is left out of the model
		// and addguideflag stays "".
		List<Short> configidList = new ArrayList<Short>();//配置项ID数组
		configidList.add((short)66);//添加配置项ID
		configidList.add((short)177);
		WConfigExample example = new WConfigExample();
		example.createCriteria().andConfigidIn(configidList);
		List<WConfig> wConfigs = iwConfigService.selectByExample(example);
		for(int i=0;i<wConfigs.size();i++){
			if(wConfigs.get(i).getConfigid()==66){
				map.put("chaturl",wConfigs.get(i).getItemvalue());
			}
			if(wConfigs.get(i).getConfigid()==177){
				addguideflag = wConfigs.get(i).getItemvalue();
				map.put("addguideflag",wConfigs.get(i).getItemvalue());
			}
		}
		// consult, goodsid and linkurl are passed through unchanged, so they survive the redirect
		// to addguide2 or reach the myguide view.
		map.put("consult", consult);
		map.put("goodsid", goodsid);
		map.put("linkurl", linkurl);

		if (vip != null) {
			// The redirect happens only when row 177 is exactly "0". In that case a member with no
			// bound guide is sent to the add-guide page instead of an empty list. Spring's
			// redirect view appends the map entries as query parameters.
			if(addguideflag != null && "0".equals(addguideflag)){
				// A binding counts only when its employee has IsGuide=1 and StopFlag=0. goodcom is
				// the number of that guide's comments with ComLevel=3, and it is 0 when there are
				// none.
				String sql = "select g.EmployeeID,g.VIPID,d.Department,e.MobilPhone as MobilePhone,"
						+ "e.PhotoUrl,isnull(c.goodcom,0) as goodcom,e.Name,'0' as news,g.LastChatDate "
						+ "from W_Guide as g (nolock) inner join Employee as e (nolock) on e.EmployeeID=g.EmployeeID "
						+ "inner join Department as d (nolock) on e.DepartmentID=d.DepartmentID left join "
						+ "(select EmployeeID,COUNT(*) as goodcom from W_GuideComment (nolock) where ComLevel=3 "
						+ "group by EmployeeID) as c on c.EmployeeID=g.EmployeeID where e.IsGuide=1 and e.StopFlag=0 "
						+ "and g.VIPID='" + vip.getVipid() + "'";
				List<LinkedHashMap<String, Object>>guideList = iwGuideService.sendvips(sql);
				if(guideList == null || guideList.size()<1){
					return new ModelAndView("redirect:/vip/addguide2.html",map);
				}
			}
			// Config row 165 equal to "1" selects the "style2" layout. The same check is repeated
			// in the not-logged-in branch, so the style applies whether or not a member is
			// present.
			WConfig wConfig = iwConfigService.selectByPrimaryKey((short)165);
			if(wConfig != null && wConfig.getItemvalue() != null && !"".equals(wConfig.getItemvalue()) && "1".equals(wConfig.getItemvalue())){
				map.put("vipcenterstyle", "style2");
			}
		}else{
			WConfig wConfig = iwConfigService.selectByPrimaryKey((short)165);
			if(wConfig != null && wConfig.getItemvalue() != null && !"".equals(wConfig.getItemvalue()) && "1".equals(wConfig.getItemvalue())){
				map.put("vipcenterstyle", "style2");
			}
		}
		return new ModelAndView("VIP/myguide",map);
	}		
	
	/***********************************************************************************
	 * 添加导购页面
	 * 返回到添加导购页面
	 * 
	 * *********************************************************************************/
	@RequestMapping("/addguide")
	public ModelAndView addguide(HttpServletRequest request,
			HttpServletResponse response){
		response.setHeader("Pragma","no-cache");
		response.setHeader("Cache-Control","no-store");
		response.setHeader("Expires","0");
		String consult = request.getParameter("consult");
		String goodsid = request.getParameter("goodsid");
		String linkurl = request.getParameter("linkurl");
		String keyword = request.getParameter("keywords");
		// This repairs a keyword that the container decoded as ISO-8859-1. If every character
		// survives a Latin-1 round trip, the raw bytes are decoded again as UTF-8. For example, a
		// Chinese character sent as three UTF-8 bytes arrives as three Latin-1 characters, and
		// re-decoding turns them back into the single character. Text that is already correct
		// Unicode fails the round-trip test and is left unchanged.
		try{
	  	  	  if(keyword != null && !"".equals(keyword)){
				  if(keyword.equals(new String(keyword.getBytes("iso8859-1"),"iso8859-1"))){
					  keyword = new String(keyword.getBytes("ISO-8859-1"),"UTF-8");
				  }
	  	  	  }else{
	  	  		  keyword = "";
	  	  	  }
	  	  }catch(Exception e){
	  		  e.printStackTrace();
	  	  }
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("consult", consult);
		map.put("goodsid", goodsid);
		map.put("linkurl", linkurl);
		map.put("keyword", keyword);
		try{
			Vip vip = (Vip) request.getSession().getAttribute("vip");
			if (vip != null) {
				// The member is reloaded from the database and the session copy is replaced, so
				// the page sees current member fields. If the reload fails, the older session
				// object is kept.
				vip = iVipSevice.selectByPrimaryKey(vip.getVipid());
				request.getSession().setAttribute("vip", vip);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return new ModelAndView("VIP/addguide",map);
	}	
	/***********************************************************************************
	 * 添加导购页面
	 * 返回到添加导购页面
	 * 
	 * *********************************************************************************/
	@RequestMapping("/addguide2")
	public ModelAndView addguide2(HttpServletRequest request,
			HttpServletResponse response){
		// This handler is the same as addguide except for the view name. myguide redirects here
		// when config 177 is "0" and the member has no guide.
		response.setHeader("Pragma","no-cache");
		response.setHeader("Cache-Control","no-store");
		response.setHeader("Expires","0");
		String consult = request.getParameter("consult");
		String goodsid = request.getParameter("goodsid");
		String linkurl = request.getParameter("linkurl");
		String keyword = request.getParameter("keywords");
		try{
	  	  	  if(keyword != null && !"".equals(keyword)){
				  if(keyword.equals(new String(keyword.getBytes("iso8859-1"),"iso8859-1"))){
					  keyword = new String(keyword.getBytes("ISO-8859-1"),"UTF-8");
				  }
	  	  	  }else{
	  	  		  keyword = "";
	  	  	  }
	  	  }catch(Exception e){
	  		  e.printStackTrace();
	  	  }
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("consult", consult);
		map.put("goodsid", goodsid);
		map.put("linkurl", linkurl);
		map.put("keyword", keyword);
		try{
			Vip vip = (Vip) request.getSession().getAttribute("vip");
			if (vip != null) {
				vip = iVipSevice.selectByPrimaryKey(vip.getVipid());
				request.getSession().setAttribute("vip", vip);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return new ModelAndView("VIP/addguide2",map);
	}	
	
	/************************************************************************************
	 * 加载导购
	 * 
	 * *********************************************************************************/
	@RequestMapping("/{pageNo}/addguideload2")
	@ResponseBody
	public String addguideload2(HttpServletRequest request,@PathVariable int pageNo){
		Vip vip = (Vip) request.getSession().getAttribute("vip");
		PagingView page = new PagingView(pageNo);
		page.setPageSize(20);//设置每页显示20条数据
		String tp_departmentid="";
		String shownearby = "";
		String nearbydistance = "";
		String onlydept = "";
		String lang=request.getParameter("lang");//经度
		String lat=request.getParameter("lat");//纬度
		String keyword=request.getParameter("keywords");//查询内容
		// Anything that is not a plain signed decimal becomes "0", so only digits, an optional
		// minus sign and one decimal point are concatenated into the distance SQL. For example,
		// "121.47" is kept, while "12a" or "1e5" becomes "0".
		if(lang==null || !lang.matches("-?\\d+(\\.\\d+)?"))//非数字按0处理
		{
			lang="0";
		}
		if(lat==null || !lat.matches("-?\\d+(\\.\\d+)?"))
		{
			lat="0";
		}
		if (keyword==null || keyword.equals(""))
		{
			keyword="";
		}
		// Doubling single quotes keeps the keyword inside its LIKE literal. For example, O'Neil
		// becomes O''Neil, which SQL Server reads back as O'Neil.
		keyword = keyword.replace("'", "''");//转义单引号

		List<Short> configidList = new ArrayList<Short>();//配置项ID数组
		configidList.add((short)30);//添加配置项ID
		configidList.add((short)31);//添加配置项ID
		configidList.add((short)99);//添加配置项ID
		configidList.add((short)205);
		WConfigExample wConfigExample = new WConfigExample();
		wConfigExample.createCriteria().andConfigidIn(configidList);
		List<WConfig> wConfigs = iwConfigService.selectByExample(wConfigExample);
		// Config IDs map to local settings as follows: 30 is tp_departmentid, 31 is
		// nearbydistance, 99 is shownearby and 205 is onlydept. Any row that is missing leaves its
		// setting at "".
		for(int i=0;i<wConfigs.size();i++){
			if(wConfigs.get(i).getConfigid().shortValue() == 30){
				tp_departmentid = wConfigs.get(i).getItemvalue();
			}
			if(wConfigs.get(i).getConfigid().shortValue() == 31){
				nearbydistance = wConfigs.get(i).getItemvalue();
			}
			if(wConfigs.get(i).getConfigid().shortValue() == 99){
				shownearby = wConfigs.get(i).getItemvalue();
			}
			if(wConfigs.get(i).getConfigid().shortValue() == 205){
				onlydept = wConfigs.get(i).getItemvalue();
			}
		}
		boolean distance_flag = false;
		// The base query lists active guides who are not yet bound to this member. goodpoint is
		// the average ComLevel as decimal(10,1), or 0.0 when the guide has no comments. For
		// example, comments rated 3, 3 and 2 give goodsum 8 and goodcom 3, so 8/3 is stored as
		// 2.7.
		String sql = "select e.EmployeeID,e.Name,e.MobilPhone as MobilePhone,e.PhotoUrl,d.Department,d.DepartmentID,"
				+ "case when c.goodcom is null then 0.0 when c.goodcom=0.0 then 0.0 else "
				+ "convert(decimal(10,1),convert(decimal(10,1),goodsum)/convert(decimal(10,1),goodcom)) end as goodpoint "
				+ "from Department as d (nolock) left join Employee as e (nolock) on e.DepartmentID=d.DepartmentID left join "
				+ "(select EmployeeID,SUM(ISNULL(ComLevel,0)) as goodsum,COUNT(*) as goodcom from W_GuideComment (nolock) "
				+ "group by EmployeeID) as c on c.EmployeeID=e.EmployeeID where e.StopFlag=0 and e.IsGuide=1 and e.EmployeeID not in "
				+ "(select EmployeeID from W_Guide where VIPID='"+vip.getVipid()+"') ";
		if(onlydept != null && "1".equals(onlydept)){
			sql = sql+" and d.DepartmentID='"+vip.getDepartmentid()+"' ";
		}
		// This chooses between department mode and distance mode. Distance mode is used when the
		// member has no department, or when tp_departmentid is set and equals the member's
		// department. Otherwise the list is limited to the member's own department and sorted by
		// store and name. For example, with tp_departmentid "D01", a member in "D01" gets distance
		// mode and a member in "D05" sees only D05 guides.
		if(tp_departmentid==null || "".equals(tp_departmentid)){
			if(vip.getDepartmentid() == null || "".equals(vip.getDepartmentid())){
				distance_flag = true;
			}else{
				sql = sql+" and d.DepartmentID='"+vip.getDepartmentid()+"' ";
				page.setOrderBy(" order by Department,Name");
			}
		}else{
			if(vip.getDepartmentid() == null || "".equals(vip.getDepartmentid()) || vip.getDepartmentid().equals(tp_departmentid)){
				distance_flag = true;
			}else{
				sql = sql+" and d.DepartmentID='"+vip.getDepartmentid()+"' ";
				page.setOrderBy(" order by Department,Name");
			}
		}
		if(!(keyword==null || "".equals(keyword.trim()))){
			sql = sql+" and (e.name like '%"+keyword+"%' or e.mobilphone like '%"+keyword+"%') ";
		}
		// Distance mode rebuilds sql from scratch, so the department and keyword conditions added
		// above are lost and must be appended again after the new text.
		if(distance_flag){
			String distance = " 1=1 ";
			// When shownearby is "1", results are limited to nearbydistance. If that value is
			// blank, "d.distance<0" is used instead, and it matches nothing because the ACOS-based
			// distance is never negative.
			if(shownearby != null && "1".equals(shownearby)){
				if(nearbydistance != null && !"".equals(nearbydistance)){
					distance = " d.distance<="+nearbydistance;
				}else{
					distance = " d.distance<0";
				}
			}
			// The inner query applies the spherical law of cosines between (lat, lang) and each
			// department's (location_y, location_x). The factor 0.01745329252 is π/180, which
			// converts degrees to radians. The cosine is clamped to ±1 because rounding can push
			// it just outside that range, where ACOS would fail. Departments without coordinates
			// are excluded. Top 1 with "order by distance" keeps only the single nearest
			// department, so this mode lists guides of one store.
			sql = "select e.EmployeeID,e.Name,e.MobilPhone as MobilePhone,e.PhotoUrl,d.Department,d.DepartmentID,"
					+ "case when c.goodcom is null then 0.0 when c.goodcom=0.0 then 0.0 else "
					+ "convert(decimal(10,1),convert(decimal(10,1),goodsum)/convert(decimal(10,1),goodcom)) end as goodpoint,"
					+ "isnull(d.distance,0) as distance from (select Top 1 DepartmentID,Department, "
					+ "(case when (sin(convert(decimal(9,6),"+lat+")*0.01745329252)*sin(convert(decimal(9,6),ISNULL(location_y,0))*0.01745329252)+"
					+ "cos(convert(decimal(9,6),"+lat+")*0.01745329252)*cos"
					+ "(convert(decimal(9,6),ISNULL(location_y,0))*0.01745329252)*cos"
					+ "(convert(decimal(9,6),"+lang+")*0.01745329252-convert(decimal(9,6),ISNULL(location_x,0))*0.01745329252))>1 "
					+ "then 6370693.5*ACOS(1) "
					+ "when (sin(convert(decimal(9,6),"+lat+")*0.01745329252)*sin(convert(decimal(9,6),ISNULL(location_y,0))*0.01745329252)+"
					+ "cos(convert(decimal(9,6),"+lat+")*0.01745329252)*cos"
					+ "(convert(decimal(9,6),ISNULL(location_y,0))*0.01745329252)*cos"
					+ "(convert(decimal(9,6),"+lang+")*0.01745329252-convert(decimal(9,6),ISNULL(location_x,0))*0.01745329252))<-1 "
					+ "then 6370693.5*ACOS(-1) "
					+ "else 6370693.5*ACOS(sin(convert(decimal(9,6),"+lat+")*0.01745329252)*"
					+ "sin(convert(decimal(9,6),ISNULL(location_y,0))*0.01745329252)+cos(convert(decimal(9,6),"+lat+")*0.01745329252)*"
					+ "cos(convert(decimal(9,6),ISNULL(location_y,0))*0.01745329252)*cos"
					+ "(convert(decimal(9,6),"+lang+")*0.01745329252-convert(decimal(9,6),ISNULL(location_x,0))*0.01745329252)) "
					+ "end) as distance,EShopSendFlag from Department (nolock) where location_y is not null and location_x is not null "
					+ "order by distance) as d left join Employee as e (nolock) on e.DepartmentID=d.DepartmentID left join "
					+ "(select EmployeeID,SUM(ISNULL(ComLevel,0)) as goodsum,COUNT(*) as goodcom from W_GuideComment (nolock) "
					+ "group by EmployeeID) as c on c.EmployeeID=e.EmployeeID where e.StopFlag=0 and e.IsGuide=1 and e.EmployeeID not in "
					+ "(select EmployeeID from W_Guide where VIPID='"+vip.getVipid()+"') and "+distance+" ";
			// These two conditions repeat the onlydept and keyword filters that were dropped when
			// sql was replaced.
			if(onlydept != null && "1".equals(onlydept)){
				sql = sql+" and d.DepartmentID='"+vip.getDepartmentid()+"' ";
			}
			if(!(keyword==null || "".equals(keyword.trim()))){
				sql = sql+" and (e.name like '%"+keyword+"%' or e.mobilphone like '%"+keyword+"%') ";
			}
			page.setOrderBy(" order by d.distance,d.Department,e.Name");
		}
		// mapsrecord pages sql with the order set on page. The client receives [rows, page], where
		// page carries the paging state.
		List<LinkedHashMap<String, Object>>guideList = iwGuideService.mapsrecord(sql,page);
		List<Object> list = new ArrayList<Object>();
		list.add(guideList);
		list.add(page);
		return JSON.toJSONString(list);
	}
	
	
	
	/************************************************************************************
	 * 导购综合详情状态
	 * 
	 * *********************************************************************************/
	@RequestMapping("/guidedetail")
	public ModelAndView guidedetail(HttpServletRequest request
			,HttpServletResponse response){
		response.setHeader("Pragma","no-cache");
		response.setHeader("Cache-Control","no-store");
		response.setHeader("Expires","0");
		String employeeid = request.getParameter("employeeid");
		Vip vip = (Vip) request.getSession().getAttribute("vip");
		// guideinfo supplies the display rows for the requested employee.
		List<LinkedHashMap<String, Object>> employeelist = iwGuideService.guideinfo(employeeid);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("employeelist", employeelist);
		String isdefault="0";
		WGuideExample wGuideExample = new WGuideExample();
		// isdefault becomes "1" only when the first W_Guide row for this member and employee has
		// Isdefault 1. An unbound guide or a null flag leaves it "0". This handler requires a
		// member in the session.
		wGuideExample.createCriteria().andVipidEqualTo(vip.getVipid()).andEmployeeidEqualTo(employeeid);
		List<WGuide> wGuideslist = iwGuideService.selectByExample(wGuideExample);
		if(wGuideslist != null && wGuideslist.size()>0 && wGuideslist.get(0).getIsdefault()!=null)
		{
			if(wGuideslist.get(0).getIsdefault().intValue()==1){
				isdefault = "1";
			}
		}
		map.put("isdefault", isdefault);
		return new ModelAndView("VIP/guidedetail",map);
	
	}
	
	/************************************************************************************
	 * 我的导购加载
	 * 
	 * *********************************************************************************/
	@RequestMapping("/{pageNo}/myguideload")
	@ResponseBody
	public String myguideload(HttpServletRequest request,HttpServletResponse response,
			@PathVariable int pageNo){
		response.setHeader("Pragma","no-cache");
		response.setHeader("Cache-Control","no-store");
		response.setHeader("Expires","0");
		List<Object> list = new ArrayList<Object>();
		try {
			Vip vip = (Vip) request.getSession().getAttribute("vip");
			PagingView page = new PagingView(pageNo);
			page.setPageSize(20);//设置每页显示20条数据
			// The guides the member chatted with most recently come first, then those with more
			// ComLevel 3 comments, then by name.
			page.setOrderBy(" order by g.LastChatDate desc,goodcom desc,e.Name ");
			List<LinkedHashMap<String, Object>> guideList = iwGuideService.queryMyguideBySql(vip.getVipid(),page);
			List<LinkedHashMap<String, Object>> generalstoreList = iwGuideService.queryguideByGeneralstore();
		    list.add(guideList);
		    List<LinkedHashMap<String, Object>> news = new ArrayList<LinkedHashMap<String, Object>>();
		    try {
		    	// news is read from "dataSource2". The key is set back to "dataSource" on both the
		    	// success and the failure path, so the switch does not outlast this call.
		    	MultipleDataSource.setDataSourceKey("dataSource2");
				news = iwGuideService.news(vip.getVipid());
				MultipleDataSource.setDataSourceKey("dataSource");
			} catch (Exception e) {
				e.printStackTrace();
				MultipleDataSource.setDataSourceKey("dataSource");
			}
		    // The client reads the array by position: guides, page, news, vipid and general-store
		    // guides. If the first queries throw, the outer catch leaves the list empty and "[]"
		    // is returned.
		    list.add(page);
		    list.add(news);
		    list.add(vip.getVipid());
		    list.add(generalstoreList);
		} catch (Exception e) {
			e.printStackTrace();
			MultipleDataSource.setDataSourceKey("dataSource");
		}
		return JSON.toJSONString(list);
	}
	
	/************************************************************************************
	 * 联系客服：有默认导购时直接进入与其的会话，否则进入我的导购页面
	 * 
	 * *********************************************************************************/
	@RequestMapping("/ctcustomerservice")
	@ResponseBody
	public ModelAndView ctcustomerservice(HttpServletRequest request,HttpServletResponse response){
		
		Vip vip = (Vip) request.getSession().getAttribute("vip");
		// Without a session member, WeChat browsers start OAuth and all other browsers are sent to
		// the mall login page.
		if (vip == null) {
			String ua = request.getHeader("user-agent");
			 System.out.println("ua:"+ua);
			 if (ua != null && ua.indexOf("MicroMessenger")>-1){
				 //获取appid
				 WConfigExample example1 = new WConfigExample();
				 // The appid comes from config kind "6", confno "1", and the redirect base comes
				 // from kind "69". get(0) requires at least one matching row for each. The scope
				 // snsapi_base asks WeChat only for the openid, and state carries
				 // "ctcustomerservice" through the authorization round trip.
				 example1.createCriteria().andKindEqualTo("6").andConfignoEqualTo("1");
				 String appid= iwConfigService.selectByExample(example1).get(0).getItemvalue();
				 
				 WConfigExample example = new WConfigExample();
				 example.createCriteria().andKindEqualTo("69");
				 String oauthurl = iwConfigService.selectByExample(example).get(0).getItemvalue()+"/OAuthController.do";
				 String url = "https://open.weixin.qq.com/connect/oauth2/authorize?appid="+appid+"&redirect_uri="+URLEncoder.encode(oauthurl)+"&response_type=code&scope=snsapi_base&state=ctcustomerservice#wechat_redirect";
				 return new ModelAndView("redirect:"+url);
			 } else {
				 String backurl = request.getScheme()+"://"+request.getServerName()+":"+request.getServerPort()+request.getContextPath()+"/vip/ctcustomerservice.html";
				 Map<String,Object> map = new HashMap<String,Object>();
				 map.put("backurl", backurl);
				 return new ModelAndView("redirect:/mall/login.html", map);					
			 }								
		} else {
			List<Object> list = new ArrayList<Object>();
			// Only the first page of 20 bound guides, in chat-recency order, is searched for the
			// default guide.
			PagingView page = new PagingView(1);
			page.setPageSize(20);//设置每页显示20条数据
			page.setOrderBy(" order by g.LastChatDate desc,goodcom desc,e.Name ");
			List<LinkedHashMap<String, Object>> guideList = iwGuideService.queryMyguideBySql(vip.getVipid(),page);
		    list.add(guideList);
		    
			String salesid = ""; //默认导购
			// The first row whose IsDefault is "1" supplies salesid, and the loop stops there.
			for (int i = 0; i<guideList.size(); i++) {
				if(guideList.get(i).get("IsDefault").toString().trim().equals("1"))	{
					salesid = guideList.get(i).get("EmployeeID").toString().trim();
					break;
				}						
			}
			Map<String,Object> map = new HashMap<String,Object>();
			// When no default guide is found, the member goes to myguide with consult=goods to
			// pick a guide.
			if (salesid == "" ) {				
				map.put("consult", "goods");
				return new ModelAndView("redirect:/vip/myguide.html",map);
			} else {
				// The chat base URL comes from config kind "66", confno "1". The member, the
				// default guide and type=vip are appended as query parameters to open that
				// conversation directly.
				WConfigExample example = new WConfigExample();
				example.createCriteria().andKindEqualTo("66").andConfignoEqualTo("1");
				List<WConfig> configlist = wConfigService.selectByExample(example);
				String url = configlist.get(0).getItemvalue();
				
				url += "/chat/toChat.html?vipid="+vip.getVipid()
						+"&salesid="+salesid
						+"&type=vip"; //直接链接到与默认导购的会话窗口
				return new ModelAndView("redirect:"+url);
			}
		}
	}

	/************************************************************************************
	 * 加载可添加的导购
	 * 
	 * *********************************************************************************/
	@RequestMapping("/{pageNo}/addguideload")
	@ResponseBody
	public String addguideload(HttpServletRequest request,HttpServletResponse response,
			@PathVariable int pageNo){
		response.setHeader("Pragma","no-cache");
		response.setHeader("Cache-Control","no-store");
		response.setHeader("Expires","0");
		Vip vip = (Vip) request.getSession().getAttribute("vip");
		PagingView page = new PagingView(pageNo);
		page.setPageSize(20);//设置每页显示20条数据
		// Rows are sorted by distance first, then by store and name.
		page.setOrderBy(" order by distance,Department,Name");
		String lang=request.getParameter("lang");//经度
		String lat=request.getParameter("lat");//纬度
		String keyword=request.getParameter("keywords");//查询内容
		if(lang==null || !lang.matches("-?\\d+(\\.\\d+)?"))//非数字按0处理
		{
			lang="0";
		}
		if(lat==null || !lat.matches("-?\\d+(\\.\\d+)?"))
		{
			lat="0";
		}
		if (keyword==null || keyword.equals(""))
		{
			keyword="";
		}
		keyword = keyword.replace("'", "''");//转义单引号
		String shownearby = "";//是否显示附近门店导购
		String nearbydistance = "";//附近距离
		String showdept = "";//是否显示只显示本门店导购
		List<Short> configidList = new ArrayList<Short>();//配置项ID数组
		configidList.add((short)31);//添加配置项ID
		configidList.add((short)99);
		configidList.add((short)205);
		WConfigExample wConfigExample = new WConfigExample();
		wConfigExample.createCriteria().andConfigidIn(configidList);
		List<WConfig> wConfigs = iwConfigService.selectByExample(wConfigExample);
		for(int i=0;i<wConfigs.size();i++){
			if(wConfigs.get(i).getConfigid().shortValue() == 31){
				nearbydistance = wConfigs.get(i).getItemvalue();
			}
			if(wConfigs.get(i).getConfigid().shortValue() == 99){
				shownearby = wConfigs.get(i).getItemvalue();
			}
			if(wConfigs.get(i).getConfigid().shortValue() == 205){
				showdept = wConfigs.get(i).getItemvalue();
			}
		}
		// This builds the extra WHERE fragment passed to queryAddguideBySql. For example,
		// shownearby "1", nearbydistance "3000", showdept "1" and keyword "li" give "
		// d.distance<=3000 and d.DepartmentID='<member dept>' and (e.name like '%li%' or
		// e.mobilphone like '%li%')". Unlike addguideload2, the config values are trimmed here.
		String distance = " 1=1";
		if(shownearby != null && "1".equals(shownearby.trim())){
			if(nearbydistance != null && !"".equals(nearbydistance.trim())){
				distance = " d.distance<="+nearbydistance;
			}else{
				distance = " d.distance<0";
			}
		}
		// Any showdept value other than blank or "0" limits the list to the member's department.
		if(showdept != null && !"".equals(showdept.trim()) && !"0".equals(showdept.trim())){
			distance = distance+" and d.DepartmentID='"+vip.getDepartmentid()+"' ";
		}
		if(!(keyword==null || "".equals(keyword.trim()))){
			distance = distance+" and (e.name like '%"+keyword+"%' or e.mobilphone like '%"+keyword+"%') ";
		}
		List<LinkedHashMap<String, Object>>guideList = iwGuideService.queryAddguideBySql(vip.getVipid(),lang,lat,page,distance);
		List<Object> list = new ArrayList<Object>();
		list.add(guideList);
		list.add(page);
		return JSON.toJSONString(list);
	}
	
	/************************************************************************************
	 * 保存导购
	 * 
	 * *********************************************************************************/
	@RequestMapping("saveguide")
	@ResponseBody
	public String saveguide(HttpServletRequest request){
		String result="";
		Vip vip = (Vip) request.getSession().getAttribute("vip");
		String employeeid=request.getParameter("employeeid");
		try {
			// This binds the guide with mode "add". The response is "succ", or "" when any
			// exception is thrown.
			iwGuideService.addguide(employeeid,vip,"add");
			result="succ";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/************************************************************************************
	 * 检查会员是否已有当前门店导购
	 * *********************************************************************************/
	@RequestMapping("checkguide")
	@ResponseBody
	public String checkguide(HttpServletRequest request){
		String result="";
		String departmentid=request.getParameter("deptid");
		Vip vip = (Vip) request.getSession().getAttribute("vip");
		// When config 191 is "1", the check is skipped and "succ" is always returned. Otherwise
		// "succ" means the member already has a guide in deptid, and "" means they do not.
		WConfig wConfig = iwConfigService.selectByPrimaryKey((short)191);
		if(wConfig != null && "1".equals(wConfig.getItemvalue()))
		{
			result = "succ";
		}else{
			List<LinkedHashMap<String, Object>> gList=iwGuideService.getExistGuide(vip.getVipid(), departmentid);
			//如果已经存在该门店当前导购
			if(gList.size()>0)
			{
				result="succ";
			}
		}
		return result;
	}
	
	
	/************************************************************************************
	 * 更新导购最后聊天时间
	 * 
	 * *********************************************************************************/
	@RequestMapping("updatelastchatdate")
	@ResponseBody
	public String updatelastchatdate(HttpServletRequest request){
		String result="succ";
		String vipid=request.getParameter("vipid");
		String guideid=request.getParameter("guideid");
		// vipid and guideid come from request parameters rather than the session. The W_Guide key
		// is the vipid and employeeid pair, and only the date is set besides the key.
		WGuide wGuide=new WGuide();
		wGuide.setVipid(vipid);
		wGuide.setEmployeeid(guideid);
		wGuide.setLastchatdate(new Date());
		// Selective updates write only non-null fields, so each row changes only its LastChatDate.
		// The guide and member timestamps come from two separate new Date() calls. The handler
		// always returns "succ".
		iwGuideService.updateByPrimaryKeySelective(wGuide);
		Vip vip=new Vip();
		vip.setVipid(vipid);
		vip.setLastchatdate(new Date());
		iVipSevice.updateByPrimaryKeySelective(vip);
		return result;
		
	}
	
	/************************************************************************************
	 * 加载会员与导购的咨询记录及导购头像
	 * 
	 * *********************************************************************************/
	@RequestMapping("/{pageNo}/myvipsload")
	@ResponseBody
	public String myvipsload(HttpServletRequest request,HttpServletResponse response,
			@PathVariable int pageNo){
		response.setHeader("Pragma","no-cache");
		response.setHeader("Cache-Control","no-store");
		response.setHeader("Expires","0");
		List<Object> list = new ArrayList<Object>();
		try {
			Vip vip = (Vip) request.getSession().getAttribute("vip");
			// Consultation records are read from "dataSource2" with mode "myguideconsultation".
			// The photo query further down runs after the key is set back to "dataSource".
			MultipleDataSource.setDataSourceKey("dataSource2");
			List<LinkedHashMap<String, Object>> consultation = iwGuideService.consultation(vip.getVipid(),"","myguideconsultation");
			MultipleDataSource.setDataSourceKey("dataSource");
			list = new ArrayList<Object>();
			if(consultation != null && consultation.size()>0){
				list.add(consultation);
			}
			// GuideIDs are joined into a quoted list. For example, A1 and B2 give ",'A1','B2'",
			// and substring(1) strips the leading comma to leave "'A1','B2'".
			String guideids = "";
			for(int i=0;i<consultation.size();i++){
				guideids = guideids+",'"+consultation.get(i).get("GuideID").toString()+"'";
			}
			if(guideids != null && !guideids.equals("")){
				guideids = guideids.substring(1,guideids.length());
				// The "photourl2" mode receives that list. The client gets [consultations,
				// photos], or "[]" when there are no consultations.
				List<LinkedHashMap<String, Object>> photourl = iwGuideService.consultation(guideids,"","photourl2");
				list.add(photourl);
			}
		} catch (Exception e) {
			e.printStackTrace();
			MultipleDataSource.setDataSourceKey("dataSource");
		}
		return JSON.toJSONString(list);
	}
	
	/************************************************************************************
	 * 
	 * 保存默认导购
	 * 
	 * 点击导购进行的设置
	 * *********************************************************************************/
	@RequestMapping("setdefaultguide")
	@ResponseBody
	public String setdefaultguide(HttpServletRequest request){
		String result="";
		Vip vip = (Vip) request.getSession().getAttribute("vip");
		String employeeid=request.getParameter("employeeid");
		try {
			// Mode "set" marks the chosen guide as default. The reply is "success" or "fail",
			// which are different strings from saveguide's "succ" and "".
			iwGuideService.addguide(employeeid,vip,"set");
			result="success";
		} catch (Exception e) {
			e.printStackTrace();
			result="fail";
		}
		return result;
	}
	
	/************************************************************************************
	 * 
	 * 手机扫码选当前门店导购
	 * 
	 * *********************************************************************************/
	@RequestMapping("/setguide")
	@ResponseBody
	public JsonMessage setguide(HttpServletRequest request){
		JsonMessage jsonMessage = new JsonMessage();
		String departmentid=request.getParameter("departmentid");
		Vip vip = (Vip) request.getSession().getAttribute("vip");
		try {
			//获取员工信息
			EmployeeExample employeeExample = new EmployeeExample();
			// Only active guides of the scanned department are counted, meaning IsGuide is true
			// and StopFlag is false.
			employeeExample.createCriteria().andDepartmentidEqualTo(departmentid).andIsguideEqualTo(true).andStopflagEqualTo(false);
			List<Employee> employeeslist = iEmployeeService.selectByExample(employeeExample);
			
			// Reply codes: "1" means the store has no guide; "2" means its single guide was added
			// automatically; "3" means the member already has a guide there; "-1" means the member
			// must choose one; "0" means an exception occurred, and its message is appended.
			if(employeeslist!=null && employeeslist.size()>0)
			{
				//如果当前门店无导购code=1
				//如果门店只有一个导购，则自动成为该导购code=2
				//如果门店多个导购，可以选择自己的导购
				if(employeeslist.size()==1)
				{
					iwGuideService.addguide(employeeslist.get(0).getEmployeeid(),vip,"add");
					jsonMessage.setCode("2");
					jsonMessage.setMessage("当前门店只有一个导购,自动默认该导购");
				}else{
					List<LinkedHashMap<String, Object>> guideList=iwGuideService.getguidebydeptandvip(vip.getVipid(),departmentid);
					if(guideList!=null && guideList.size()>0){
						jsonMessage.setCode("3");
						jsonMessage.setMessage("已有当前门店导购");
					}else{
						jsonMessage.setCode("-1");
						jsonMessage.setMessage("未有当前门店导购");
					}
					
				}
			}else{
				//当前门店无导购
				jsonMessage.setCode("1");
				jsonMessage.setMessage("当前门店无导购");
			}
		} catch (Exception e) {
			e.printStackTrace();
			jsonMessage.setCode("0");
			jsonMessage.setMessage("系统出错！"+e.getMessage());
		}
		return jsonMessage;
	}
	
	/************************************************************************************
	 *
	 * 手机扫码请客人加某导购
	 *
	 * *********************************************************************************/
	@RequestMapping("/addguidebydept")
	public ModelAndView addguidebydept(HttpServletRequest request){
		Map<String, Object> map = new HashMap<String, Object>();
		String departmentid = request.getParameter("departmentid");
		
	    Vip vip = (Vip) request.getSession().getAttribute("vip");
	    // Config 205 set to "1", together with a member department that differs from the scanned
	    // one, puts "onlydept" = "only" into the model. The handler requires a session member.
	    WConfig wConfig = iwConfigService.selectByPrimaryKey((short)205);
	    if(wConfig != null && wConfig.getItemvalue() != null && "1".equals(wConfig.getItemvalue().trim()) && (vip.getDepartmentid() == null || !vip.getDepartmentid().equals(departmentid))){
	    	map.put("onlydept", "only");
	    }
		
		int subscribe = 0;//是否关注公众号
		String ua = request.getHeader("user-agent");
		// The session openid is preferred, and the member's stored WeChat ID is the fallback.
		String openid=(String) request.getSession().getAttribute("openid");		
		if(openid==null || "".equals(openid.trim()))
		{
			openid=vip.getWxid();
		}
		// Subscription status is looked up only inside WeChat and only when an openid is known. In
		// every other case subscribe stays 0.
		if (ua != null && ua.indexOf("MicroMessenger")>-1){
			if(openid!=null && !"".equals(openid)){
				WeixinUserInfo wInfo= new WeixinUserInfo();
				wInfo=wechatService.getUserInfo(openid);
				subscribe = wInfo==null ? 0 : wInfo.getSubscribe();				
			}
		}
			//获取关注公众号链接
			if (subscribe < 1) { //关注公众号链接
				wConfig = iwConfigService.selectByPrimaryKey(Short.valueOf("17"));
				map.put("subscribelink", wConfig.getItemvalue());
			}
		
		map.put("departmentid", departmentid);
		map.put("vipid", vip.getVipid());
		map.put("subscribe", subscribe);
		return new ModelAndView("VIP/addguidebydept",map);
	}

	/************************************************************************************
	 * 
	 * 加载门店中会员尚未添加的导购
	 * 
	 * *********************************************************************************/
	@RequestMapping("/{pageNo}/addguidebydeptload")
	@ResponseBody
	public String addguidebydeptload(HttpServletRequest request,
			@PathVariable int pageNo){
		String departmentid=request.getParameter("departmentid");
		String vipid=request.getParameter("vipid");
		//转义单引号
		if(departmentid != null){
			departmentid = departmentid.replace("'", "''");
		}
		if(vipid != null){
			vipid = vipid.replace("'", "''");
		}
		PagingView page = new PagingView(pageNo);
		page.setPageSize(20);//设置每页显示20条数据
		//获取门店此登陆用户尚未加入的导购信息
		String sql = "select a.EmployeeID,a.Name,a.MobilPhone as MobilePhone,a.PhotoUrl,b.Department,a.DepartmentID,"
				+ "case when c.goodcom is null then 0.0 when c.goodcom=0.0 then 0.0 else "
				+ "convert(decimal(10,1),convert(decimal(10,1),goodsum)/convert(decimal(10,1),goodcom)) end as goodpoint "
				+ "from Employee as a with(nolock) inner join Department as b with(nolock) on a.DepartmentID=b.DepartmentID "
				+ "left join (select EmployeeID,SUM(ISNULL(ComLevel,0)) as goodsum,COUNT(*) as goodcom from W_GuideComment with(nolock) "
				+ "group by EmployeeID) as c on c.EmployeeID=a.EmployeeID where a.StopFlag=0 and a.IsGuide=1 and a.DepartmentID='"+departmentid+"' "
				+ "and a.EmployeeID not in (select EmployeeID from W_Guide where VIPID='"+vipid+"')";
		// The rows are paged through mapsrecord and returned as [rows, page], the same shape as
		// the other loaders.
		List<LinkedHashMap<String, Object>>guideList = iwGuideService.mapsrecord(sql,page);
		List<Object> list = new ArrayList<Object>();
		list.add(guideList);
		list.add(page);
		return JSON.toJSONString(list);
	}
}
