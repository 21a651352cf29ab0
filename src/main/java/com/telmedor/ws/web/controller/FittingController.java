/*
 * Serves try-on reservation pages and JSON endpoints under /fitting for three kinds of session:
 * members (session attribute "vip"), guides ("employee") and back-office users ("user"). Page
 * handlers check the relevant session attribute and fill a model from the services and config
 * rows. Without that attribute they render a login view whose backurl brings the user back to the
 * same handler. JSON handlers return a JsonMessage with code "1" on success, or code "0" plus a
 * message when not logged in or when an exception is caught. For the back-office list, condition
 * turns request parameters into a SQL condition string that fittinglistdata passes to
 * fittingService.fittinglist, and handlefit moves a reservation's Appointmented value only when
 * its current state allows.
 */
package com.telmedor.ws.web.controller;

import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WDistributer;
import com.telmedor.ws.data.entity.WFitting;
import com.telmedor.ws.data.entity.WGuidecomment;
import com.telmedor.ws.data.entity.WGuidecommentExample;
import com.telmedor.ws.data.entity.WUser;
import com.telmedor.ws.service.IDepartmentService;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.service.IWDistributerService;
import com.telmedor.ws.service.IWFittingService;
import com.telmedor.ws.service.IWGuideCommentService;
import com.telmedor.ws.service.IWMenuFloatService;
import com.telmedor.ws.service.impl.RoleRightService;
import com.telmedor.ws.util.SqlParamFilter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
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

/**
 * 预约试穿单
 */

@Controller
@RequestMapping("/fitting")
public class FittingController {
	/**
	 * Both iwConfigService and configService are IWConfigService. myfitting and guidfitting use
	 * this one; the other handlers use configService.
	 */
	@Autowired
	IWConfigService iwConfigService;
	@Autowired
	IWFittingService fittingService;
	@Autowired
	IWDistributerService distributerService;
	@Autowired
	IWConfigService configService;
	@Autowired
	IWMenuFloatService iwMenuFloatService;
	/**
	 * Same type as distributerService. Only vipsalesmast uses this reference, to look up the
	 * distributor's department.
	 */
	@Autowired
	IWDistributerService iWDistributerService;
	
	//角色
	@Autowired
	RoleRightService rightservice;
	
	@Autowired
	IDepartmentService iDepartmentService;
	
	@Autowired
	IWGuideCommentService iwGuideCommentService;
	
	/**
	 * 直销中心
	 * 
	 * @param request
	 * @return
	 */
	@RequestMapping("/vipsalesmast")
	public ModelAndView vipsalesmast(HttpServletRequest request){
		// The menu entries go into the map before the login check, so the login view receives them
		// as well as the sales page.
		HashMap<String,Object> map = new HashMap<String,Object>();
		Vip vip = (Vip)request.getSession().getAttribute("vip");
		//所有菜单获取
				HashMap<String, Object> menumap = iwMenuFloatService.mallMenu();
				map.put("firstMenu", menumap.get("firstMenu"));
				map.put("secondMenu", menumap.get("secondMenu"));
				map.put("thirdMenu", menumap.get("thirdMenu"));
				map.put("firstList", menumap.get("firstList"));
				map.put("secondList", menumap.get("secondList"));
				map.put("thirdList", menumap.get("thirdList"));
		if(vip!=null)
		{
			List<String> configlist = new ArrayList<String>();
			configlist.add("1");
			configlist.add("98");
			// The returned values are taken by position: the first config fills backimg and the
			// second fills useShopName. If only one row comes back, useShopName is an empty
			// string.
			List<WConfig> configs = configService.selectShareConfig(configlist);
			if (configs != null && configs.size() > 0) {
				map.put("backimg", configs.size() >= 1 ? configs.get(0).getItemvalue() : "");
				map.put("useShopName", configs.size() >= 2 ? configs.get(1).getItemvalue() : "");
			} else {
				map.put("backimg", "");
				map.put("useShopName", "");
			}
			
			// distributeDept is set only for members flagged as distributors whose distributor
			// record has a non-empty department that resolves to a Department. Otherwise the key
			// is absent from the model.
			if(vip!=null && vip.getIsdistribute()!=null && vip.getIsdistribute())
			{
				//获取分销商所在门店名称
				WDistributer wDistributer = iWDistributerService.selectByPrimaryKey(vip.getVipid());
				if(wDistributer!=null && wDistributer.getDepartmentid()!=null && !wDistributer.getDepartmentid().equals(""))
				{
					Department department = iDepartmentService.selectByPrimaryKey(wDistributer.getDepartmentid());
					if(department!=null)
					{
						map.put("distributeDept", department.getDepartment());
					}
				}
			}
			return new ModelAndView("vipSales/vipSalesMast",map);
		}
		else
		{
			// The login view gets the .do path, so after login the user returns to this handler.
			map.put("backurl", "fitting/vipsalesmast.do");
			return new ModelAndView("mall/login",map);
		}
	}
	
	/**
	 * 团队
	 * 
	 * @param request
	 * @return
	 */
	@RequestMapping("/team")
	public ModelAndView team(HttpServletRequest request,HttpServletResponse response){
		//不缓存当前页
	    response.setHeader("Pragma", "no-cache"); 
	    // The three headers together keep browsers and proxies from reusing a stored copy of the
	    // team page.
	    response.setHeader("Cache-Control", "no-store"); 
	    response.setHeader("Expires", "0");
		Object vip = request.getSession().getAttribute("vip");
		String type = request.getParameter("type");
		String pageNo = request.getParameter("pageNo");
		String backurl = request.getParameter("backurl");
		if(backurl==null)
		{
			backurl = "fitting/vipsalesmast.html";
		}
		// Config 49 is read before the login check, and its item value reaches the view as
		// chkconfig.
		WConfig config = configService.selectByPrimaryKey(Short.valueOf("49"));
		HashMap<String,Object> map = new HashMap<String,Object>();
		if(vip!=null)
		{
			String vipid = ((Vip) vip).getVipid();
			// Unlike teamdata, this handler defaults a missing type to "-1" and a missing pageNo
			// to "1" before querying.
			if (type == null)
				type = "-1";// 默认为所有
			if (pageNo == null)
				pageNo = "1";
			// The service's map replaces the empty one, so backurl, chkconfig and isemp are added
			// on top of the team data it returns.
			map = distributerService.selectMyTeam(vipid, type, pageNo);
			map.put("backurl", backurl);
			map.put("chkconfig",config.getItemvalue());
			map.put("isemp",0);
			return new ModelAndView("vipSales/team",map);
		}
		else
		{
			map.put("backurl", "fitting/team.do");
			return new ModelAndView("mall/login",map);
		}
	}
	
	/**
	 * 获取数据
	 * 
	 * @param request
	 * @return
	 */
	@RequestMapping("/teamdata")
	@ResponseBody
	public JsonMessage teamdata(HttpServletRequest request) {
		JsonMessage jsonMessage = new JsonMessage();
		try {
			Object vip = request.getSession().getAttribute("vip");
			if (vip != null) {
				// type and pageNo are passed on as received, so a missing parameter reaches
				// selectMyTeam as null. Any exception it throws becomes code "0" with the
				// exception message.
				String type = request.getParameter("type");
				String vipid = ((Vip) vip).getVipid();
				String pageNo = request.getParameter("pageNo");
				// 获取数据
				HashMap<String, Object> map = distributerService.selectMyTeam(vipid, type, pageNo);
				jsonMessage.setData(map);
				jsonMessage.setCode("1");
			} else {
				jsonMessage.setCode("0");
				jsonMessage.setMessage("请登录！");
			}
		} catch (Exception ex) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ex.getMessage());
		}
		return jsonMessage;
	}
	
	/**
	 * 我的预约/会员预约
	 * @param request
	 * @return
	 */
	@RequestMapping("/myfitting")
	public ModelAndView myfitting(HttpServletRequest request){
		Object vipobj = request.getSession().getAttribute("vip");
		String backurl = "vip.html";
		String enter = "vip";
		boolean storeflag = false;
		boolean visitflag = false;
		boolean expresflag = false;
		//门店列表判断,门店
		WConfigExample example = new WConfigExample();
		// Each of the three queries only checks whether any config row of the given kind has item
		// value "1". The resulting flags go to the view, and the queries run even when the member
		// is not logged in.
		example.createCriteria().andKindEqualTo("202").andItemvalueEqualTo("1");
		List<WConfig> stores = iwConfigService.selectByExample(example);
		if(stores.size()>0){
			storeflag = true;
		}
		
		//上门
		WConfigExample example1 = new WConfigExample();
		example1.createCriteria().andKindEqualTo("203").andItemvalueEqualTo("1");
		List<WConfig> visits = iwConfigService.selectByExample(example1);
		if(visits.size()>0){
			visitflag = true;
		}
		
		//快递
		WConfigExample example2 = new WConfigExample();
		example2.createCriteria().andKindEqualTo("204").andItemvalueEqualTo("1");
		List<WConfig> express = iwConfigService.selectByExample(example2);
		if(express.size()>0){
			expresflag = true;
		}
		if(vipobj!=null){
			HashMap<String,Object> map = new HashMap<String, Object>();
			map.put("storeflag", storeflag);
			map.put("visitflag", visitflag);
			map.put("expresflag", expresflag);
			map.put("backurl", backurl);
			map.put("enter", enter);
			// Members and guides share the VIP/myfitting view; the enter value ("vip" or "guide")
			// tells it which one is calling, and fittingdata later branches on it.
			return new ModelAndView("VIP/myfitting",map);
		}else{
			HashMap<String,Object> map = new HashMap<String, Object>();
			map.put("backurl", "fitting/myfitting.do");
			return new ModelAndView("mall/login",map);
		}
		
	}
	
	/**
	 * 导购预约单
	 * @param request
	 * @return
	 */
	@RequestMapping("/guidfitting")
	public ModelAndView guidfitting(HttpServletRequest request){
		Object guidobj = request.getSession().getAttribute("employee");
		String backurl = "guidecenter/guideenterprise.html";
		String enter = "guide";
		boolean storeflag = false;
		boolean visitflag = false;
		boolean expresflag = false;
		//门店列表判断,门店
		WConfigExample example = new WConfigExample();
		example.createCriteria().andKindEqualTo("202").andItemvalueEqualTo("1");
		List<WConfig> stores = iwConfigService.selectByExample(example);
		if(stores.size()>0){
			storeflag = true;
		}
		
		//上门
		WConfigExample example1 = new WConfigExample();
		example1.createCriteria().andKindEqualTo("203").andItemvalueEqualTo("1");
		List<WConfig> visits = iwConfigService.selectByExample(example1);
		if(visits.size()>0){
			visitflag = true;
		}
		
		//快递
		WConfigExample example2 = new WConfigExample();
		example2.createCriteria().andKindEqualTo("204").andItemvalueEqualTo("1");
		List<WConfig> express = iwConfigService.selectByExample(example2);
		if(express.size()>0){
			expresflag = true;
		}
		if(guidobj!=null){
			HashMap<String,Object> map = new HashMap<String, Object>();
			map.put("backurl", backurl);
			map.put("enter", enter);
			map.put("storeflag", storeflag);
			map.put("visitflag", visitflag);
			map.put("expresflag", expresflag);
			return new ModelAndView("VIP/myfitting",map);
		}else{
			HashMap<String,Object> map = new HashMap<String, Object>();
			map.put("backurl", "fitting/guidfitting.do");
			// Guides are sent to the sales login view rather than the mall login used for members.
			return new ModelAndView("sales/login",map);
		}
	}
	
	/**
	 * 预约试穿单列表
	 * 
	 * @param request
	 * @return
	 */
	@RequestMapping("/fittinglist")
	public ModelAndView fittinglist(HttpServletRequest request){
		HashMap<String,Object> map = new HashMap<String ,Object>();
		WUser user=(WUser) request.getSession().getAttribute("user");
		// The operation ids the user's role may use under 506 are passed to the view as rights.
		// The session must hold a "user" here, because it is cast and dereferenced without a
		// check.
		List<String> rights=rightservice.selectOperatingID(user.getRoleid(), 506);
		map.put("rights", rights);
		// date is the first day of the current month and date1 is today's date, both in yyyy-MM-dd
		// form with a trailing space, and both are placed in the model.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM");  
        String date = sDateFormat.format(new Date()) + "-01 ";  
        SimpleDateFormat sDateFormat1 = new SimpleDateFormat("yyyy-MM-dd ");  
        String date1 = sDateFormat1.format(new Date());
        map.put("date", date);
        map.put("date1", date1); 
		return new ModelAndView("ordermanager/fitting",map);
	}
	
	/**
	 * Builds a SQL condition fragment over the aliases f (fitting), v, d and e. It starts with "
	 * 1=1 " so every filter can simply be appended with " and ". Parameters that are absent or
	 * blank add nothing. It throws when a value fails SqlParamFilter.IsHaveAttack or cannot be
	 * parsed, and fittinglistdata returns that message to the client.
	 */
	private String condition(HttpServletRequest request)throws Exception{
		String conditions="";
		String status=request.getParameter("status");
		conditions=conditions+" 1=1 ";
		
		// A non-empty status is parsed as an int, so a non-numeric value throws
		// NumberFormatException.
		if(!"".equals(status)){
			int appointmented=Integer.parseInt(status);
			int type=-1;
			// Codes 1 to 6 map to Appointmented 0 to 5. Codes 40, 41 and 42 map to Appointmented 4
			// with Visit 0, 1 and 2; for example, status 41 filters on Appointmented 4 and Visit
			// 1. Code 0 means no status filter, and any other number is used as it is.
			switch(appointmented){
			case 1:
				appointmented=0;
				break;
			case 2:
				appointmented=1;
				break;
			case 3:
				appointmented=2;
				break;
			case 4:
				appointmented=3;
				break;
			case 5:
				appointmented=4;
				break;
			case 6:
				appointmented=5;
				break;
			case 40:
				appointmented=4;
				type=0;
				break;
			case 41:
				appointmented=4;
				type=1;
				break;
			case 42:
				appointmented=4;
				type=2;
				break;
			case 0:
				appointmented=-1;
				break;
			}
			if(appointmented!=-1){
				conditions=conditions+" and f.Appointmented ="+appointmented+" ";
			    if(type!=-1){
			    	conditions=conditions+" and f.Appointmented ="+appointmented+" and f.Visit="+type;
			    }
			}
		}//预约状态
		
		String bdate=request.getParameter("bdate");
		if(bdate!=null){
			// The exception is raised when IsHaveAttack returns false for the value, and the same
			// pattern guards every text parameter below.
			if(!SqlParamFilter.IsHaveAttack(bdate)){
				throw new Exception("预约时间有非法字符");
			}
			if(!bdate.trim().equals("")){
				conditions=conditions+" and f.ReserveDate>= convert(datetime,'"+escapeLiteral(bdate)+"')";
			}
			
			// edate is only read when bdate is present, so an end date sent without a bdate
			// parameter is ignored.
			String edate=request.getParameter("edate");
			if(!SqlParamFilter.IsHaveAttack(edate)){
				throw new Exception("预约时间有非法字符");
			}
			// The end date is moved forward one day and compared with strict less-than. An end day
			// D therefore becomes a bound of D+1, which keeps reservations made at any time on D.
			if(!edate.trim().equals("")){
				SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd ");
				Date d=df.parse(edate);
				Calendar calendar=new GregorianCalendar();
				calendar.setTime(d);
				calendar.add(calendar.DATE,1);
				edate=df.format(calendar.getTime());
				conditions=conditions+" and f.ReserveDate< convert(datetime,'"+escapeLiteral(edate)+"')";
			}
				
			
		}//预约时间
		String no=request.getParameter("no");
		if(no!=null){
			if(!SqlParamFilter.IsHaveAttack(no)){
				throw new Exception("预约单号有非法字符");
			}
			if(!no.trim().equals("")){
				conditions=conditions+" and f.FittingNo like '%"+escapeLiteral(no.trim())+"%' ";
			}
		}//预约单号
		
		String fittingtype=request.getParameter("fittingtype");
		if(fittingtype!=null){
			if(!SqlParamFilter.IsHaveAttack(fittingtype)){
				throw new Exception("预约类型有非法字符");
			}
			if(!fittingtype.trim().equals("")){
				// A fittingtype of -1 means all types. A non-numeric value throws
				// NumberFormatException.
				if(Integer.parseInt(fittingtype)!=-1){
					conditions=conditions+" and f.Visit ="+Integer.parseInt(fittingtype)+"";
				}
			}
		}
		
		String vip=request.getParameter("vip");
		if(vip!=null){
			if(!SqlParamFilter.IsHaveAttack(vip)){
				throw new Exception("预约人有非法字符");
			}
			if(!vip.trim().equals("")){
				// One search text matches either the member's name or their mobile phone.
				conditions=conditions+" and (v.VIP like '%"+escapeLiteral(vip.trim())+"%' or v.MobilePhone like '%"+escapeLiteral(vip.trim())+"%')";
			}
		}
		
        String department=request.getParameter("department");
		if(department!= null){
			if(!SqlParamFilter.IsHaveAttack(department)){
				throw new Exception("预约门店有非法字符");
			}
			if(!department.trim().equals("")){
				conditions=conditions+" and  d.Department  like '%"+escapeLiteral(department)+"%'";
			}
		}
		
		String employee=request.getParameter("employee");
		if(employee!=null){
			if(!SqlParamFilter.IsHaveAttack(employee)){
				throw new Exception("预约导购有非法字符");
			}
			if(!employee.trim().equals("")){
				// The employee text matches either the guide's name or the MobilPhone column.
				conditions=conditions+" and (e.Name like '%"+escapeLiteral(employee.trim())+"%' or e.MobilPhone like '%"+escapeLiteral(employee.trim())+"%')";
			}
		}
		String cbdate=request.getParameter("cbdate");
		if(cbdate!=null){
			if(!SqlParamFilter.IsHaveAttack(cbdate)){
				throw new Exception("下单时间有非法字符");
			}
			if(!cbdate.trim().equals("")){
				conditions=conditions+" and f.Created>= convert(datetime,'"+escapeLiteral(cbdate)+"')";
			}
			// cedate is handled like edate: it is read only when cbdate is present, and it is
			// pushed one day forward for the exclusive upper bound on Created.
			String cedate=request.getParameter("cedate");
			if(!SqlParamFilter.IsHaveAttack(cedate)){
				throw new Exception("下单时间有非法字符");
			}
			if(!cedate.trim().equals("")){
				SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd ");
				Date d=df.parse(cedate);
				Calendar calendar=new GregorianCalendar();
				calendar.setTime(d);
				calendar.add(calendar.DATE,1);
				cedate=df.format(calendar.getTime());
				conditions=conditions+" and f.Created< convert(datetime,'"+escapeLiteral(cedate)+"')";
			}
		}
		
		return conditions;
	}
	
	/**
	 * Doubles every single quote, so a value such as O'Neil stays inside its quoted SQL literal as
	 * O''Neil. value must not be null.
	 */
	private static String escapeLiteral(String value){
		return value.replace("'", "''");
	}
	
	/**
	 * 获取预约试穿单列表数据
	 * @param request
	 * @return
	 */
	@RequestMapping("/fittinglistdata")
	@ResponseBody
	public JsonMessage fittinglistdata(HttpServletRequest request) throws NumberFormatException, ParseException {
		JsonMessage jsonMessage = new JsonMessage();
		String conditions ="";
		try {
			//获取条件
			conditions=condition(request);
		} catch (Exception ex){
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ex.getMessage());
			return jsonMessage;
		}
		
		// pageno and pagesize are converted with Integer.valueOf outside the try block. A missing
		// or non-numeric value throws from this handler instead of producing a code "0" message.
		String pagesize = request.getParameter("pagesize");String pageno = request.getParameter("pageno");
		HashMap<String,Object> fittinglist = fittingService.fittinglist(conditions, Integer.valueOf(pageno), Integer.valueOf(pagesize));
		HashMap<String,Object> map = new HashMap<String,Object>();
		map.put("fittinglist",fittinglist);
		jsonMessage.setCode("1");
		jsonMessage.setData(map);
		return jsonMessage;
	}
	
	/**
	 * 预约试穿单详情
	 * @param request
	 * @return
	 */
	@RequestMapping("/fittingdtl")
	public ModelAndView fittingdtl(HttpServletRequest request){
		String data = request.getParameter("data");
		String fitting = request.getParameter("fitting");
		String employeeid=request.getParameter("employeeid");
		Object vipobj = request.getSession().getAttribute("vip");
		// type is required; a missing or non-numeric value throws NumberFormatException before any
		// session check.
		Integer type = Integer.parseInt(request.getParameter("type"));
		String backurl = vipobj != null ? "fitting/myfitting.html?vipid="+((Vip)vipobj).getVipid() : "";
		
		WGuidecommentExample example= new WGuidecommentExample();
		// If any guide comment exists for this employeeid and fitting, data is overridden with
		// "fittingsuccess". This query runs before the login check, and fitting must parse as a
		// Long.
		example.createCriteria().andEmployeeidEqualTo(employeeid).andFittingEqualTo(Long.valueOf(fitting));
		List<WGuidecomment> list=iwGuideCommentService.selectByExample(example);
		if(list.size()>0){
			data="fittingsuccess";
		}
		
		if(vipobj!=null){
			WFitting fit = fittingService.selectByPrimaryKey(Long.valueOf(fitting));
			// A member may only view their own reservation. If the reservation is not found or its
			// vipid differs from the session member's, the request is redirected back to the
			// member's list.
			if(fit==null || !((Vip)vipobj).getVipid().equals(fit.getVipid())){
				return new ModelAndView("redirect:/fitting/myfitting.do");
			}
			HashMap<String,Object> map = fittingService.selectFitting(fitting);
			map.put("backurl", backurl);
			map.put("employeeid", employeeid);
			map.put("isguide", 0);
			map.put("type", type);
			map.put("data", data);
			return new ModelAndView("VIP/fittingdtl",map);
		}else{
			HashMap<String,Object> map = new HashMap<String, Object>();
			map.put("backurl", "fitting/fittingdtl.do");
			map.put("fitting", fitting);
			return new ModelAndView("mall/login",map);
		}

}
	
	/**
	 * 试穿单详情
	 * @param request
	 * @return
	 */
	@RequestMapping("/fittinglistdtl")
	public ModelAndView fittinglistdtl(HttpServletRequest request) throws ParseException{
		// parmString carries the fitting id. The goods rows are attached to the header map under
		// "fittinggoods", so the view gets both from one model.
		String fittingid = request.getParameter("parmString");
		HashMap<String,Object> fittinglistdtl = fittingService.fittingdtllist(fittingid);				
		List<LinkedHashMap<String,Object>> fittinggoodsdtl = fittingService.selectFittingDtlList(fittingid);
		fittinglistdtl.put("fittinggoods",fittinggoodsdtl);
		return new ModelAndView("ordermanager/fittingdtl",fittinglistdtl);
	}
	
	/**
	 * 导购预约试穿单详情
	 * @param request
	 * @return
	 */
	@RequestMapping("/guidfittingdtl")
	public ModelAndView guidfittingdtl(HttpServletRequest request){
		String fitting = request.getParameter("fitting");
		Integer type = Integer.parseInt(request.getParameter("type"));
		Object guidobj = request.getSession().getAttribute("employee");
		// The back link is built from the guide's vipid. The model gets isguide 1, whereas the
		// member view uses 0, and it has no employeeid or data entries.
		String backurl = guidobj != null ? "fitting/guidfitting.html?vipid="+((Employee)guidobj).getVipid() : "";
		if(guidobj!=null){
			HashMap<String,Object> map = fittingService.selectFitting(fitting);
			map.put("backurl", backurl);
			map.put("isguide", 1);
			map.put("type", type);
			return new ModelAndView("VIP/fittingdtl",map);
		}else{
			HashMap<String,Object> map = new HashMap<String, Object>();
			map.put("backurl", "fitting/guidfittingdtl.do");
			map.put("fitting", fitting);
			return new ModelAndView("sales/login",map);
		}

}
	
	
	
	/**
	 * 获取数据
	 * 
	 * @param request
	 * @return
	 */
	@RequestMapping("/fittingdata")
	@ResponseBody
	public JsonMessage fittingdata(HttpServletRequest request) {
		JsonMessage jsonMessage = new JsonMessage();
		try {
			String enter = request.getParameter("enter");
			String status = request.getParameter("status");
			String visit = request.getParameter("visit");
			// enter must be present: a null value throws, and the catch turns that into code "0".
			// Any value other than "vip" is handled as the guide path.
			if(enter.equals("vip")){
				Object vipobj = request.getSession().getAttribute("vip");
				if (vipobj != null) {
					Vip vip = (Vip) vipobj;
					String vipid =vip.getVipid();
					String pageNo = request.getParameter("pageNo");
					// 获取数据
					HashMap<String,Object> map = fittingService.selectFittingList(vipid, status, visit, false, pageNo);
					map.put("isguide",0);
					jsonMessage.setData(map);
					jsonMessage.setCode("1");
				} else {
					jsonMessage.setCode("0");
					jsonMessage.setMessage("请登录！");
				}
			}else{
				Object empobj = request.getSession().getAttribute("employee");
				if (empobj != null) {
					Employee emp = (Employee) empobj;
					String empid =emp.getEmployeeid();
					String pageNo = request.getParameter("pageNo");
					// 获取数据
					HashMap<String,Object> map = fittingService.selectFittingList(empid, status, visit, true, pageNo);
					map.put("isguide",1);
					jsonMessage.setData(map);
					jsonMessage.setCode("1");
				} else {
					jsonMessage.setCode("0");
					jsonMessage.setMessage("请登录！");
				}
			}
		} catch (Exception ex) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ex.getMessage());
		}
		return jsonMessage;
	}
	
	/**
	 * 处理预约试穿单
	 * 
	 * @param request
	 * @return
	 */
	@RequestMapping("/handlefit")
	@ResponseBody
	public JsonMessage handlefit(HttpServletRequest request){
		JsonMessage jsonMessage = new JsonMessage();
		try {
			String fitting = request.getParameter("Fitting");
			String handletype = request.getParameter("handletype");
			WFitting fit = fittingService.selectByPrimaryKey(Long.valueOf(fitting));
			if(fit!=null){
				// bit is the current Appointmented state and vist the Visit type; txt labels the
				// current state for the error message. Any state other than 1, 2, or 4 with Visit
				// 0 or 1 falls through to the last label.
				int bit = fit.getAppointmented();
				int vist = fit.getVisit();
				String txt = "";
				String hd = "";
				if(bit==1){txt="已完成";}else if(bit==2){txt="已取消";}else if(bit==4&&vist==0){txt="待到店";}else if(bit==4&&vist==1){txt="待上门";}else{txt="已过期";}
					// hd names the requested action for handletype 1, 2, 4 or 3. Any other
					// handletype leaves hd empty but does not by itself block the update.
					if(handletype.equals("1")){hd="完成";}else if(handletype.equals("2")){hd="取消";}else if(handletype.equals("4")){hd="确认";}else if(handletype.equals("3")){hd="过期";}
						
						// States 1, 2 and 3 are final and reject every action. State 4 rejects
						// another "4", and every other combination is written. For example, state
						// 0 with handletype 4 becomes 4, and state 4 with handletype 1 becomes 1.
						if(bit==1||bit==2||bit==3){
							jsonMessage.setCode("0");
							jsonMessage.setMessage(txt+"的预约试穿单，不能再"+hd+"！");
						}else if (bit==4&&handletype.equals("4")) {
							jsonMessage.setCode("0");
							jsonMessage.setMessage(txt+"的预约试穿单，不能再"+hd+"！");
						}else{
							// handletype is stored through Byte.valueOf, so a non-numeric value
							// throws and is reported as code "0". A handletype of 3 produces the
							// message text for "set as expired" rather than the bare action word.
							fit.setAppointmented(Byte.valueOf(handletype));
							 fittingService.updateByPrimaryKeySelective(fit);
							 jsonMessage.setCode("1");
							 jsonMessage.setMessage((hd.equals("过期")?"设置已过期":hd)+"成功！");	
						}
			}else{
				jsonMessage.setCode("0");
				jsonMessage.setMessage("预约试穿单信息有误，请刷新重试！");
			}
		} catch (Exception ex) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ex.getMessage());
		}
		return jsonMessage;
	}
	
	/**
	 * 处理团队
	 * 
	 * @param request
	 * @return
	 */
	@RequestMapping("/handleteam")
	@ResponseBody
	public JsonMessage handleteam(HttpServletRequest request) {
		JsonMessage jsonMessage = new JsonMessage();
		try {
			String handle = request.getParameter("handle");
			String vipid = request.getParameter("vipid");
			// The service decides the outcome for the given vipid and handle, and its returned
			// text is sent back with code "1". Only a thrown exception yields code "0".
			String msg = distributerService.handle(vipid,handle);
			jsonMessage.setCode("1");
			jsonMessage.setMessage(msg);
		} catch (Exception ex) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ex.getMessage());
		}
		return jsonMessage;
	}

}
