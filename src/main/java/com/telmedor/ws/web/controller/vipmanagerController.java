/*
 * Serves the member management screens under /vipmanager. Page handlers fill a model map and name
 * a view, and @ResponseBody handlers return a JsonMessage whose code is "1" on success or "0" with
 * a message. List, search, export and bulk-action handlers turn request parameters or a posted
 * Vipsearch into SQL condition text (buildCondition, BuildExpens, Buildprop) and pass it to the
 * member service. Points, balance and gift handlers first pick an active external interface row
 * and route to the matching remote client, or to local services when no row is active. The
 * logged-in WUser comes from the session attribute "user", and savesearchdata leaves a search in
 * the session for outputsearchvip to use once.
 */
package com.telmedor.ws.web.controller;

import com.alibaba.fastjson.JSON;
import com.telmedor.ws.api.IMyRegentApiService;
import com.telmedor.ws.api.IRegentApiService;
import com.telmedor.ws.api.IRegentService;
import com.telmedor.ws.api.IWFootscanService;
import com.telmedor.ws.api.IZhxApiService;
import com.telmedor.ws.api.IZhxF100ApiService;
import com.telmedor.ws.api.impl.BaisonApiService;
import com.telmedor.ws.base.MultipleDataSource;
import com.telmedor.ws.data.dao.WFootscandtlMapper;
import com.telmedor.ws.data.dao.WFootsizeMapper;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.dao.WLabelMapper;
import com.telmedor.ws.data.dao.WViplabelMapper;
import com.telmedor.ws.data.dao.WVipsearchplanMapper;
import com.telmedor.ws.data.dao.impl.ProcedureDao;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.DepartmentExample;
import com.telmedor.ws.data.entity.Eshoporder;
import com.telmedor.ws.data.entity.EshoporderExample;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.TpAreas;
import com.telmedor.ws.data.entity.TpAreasExample;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.VipExample;
import com.telmedor.ws.data.entity.Vipsearch;
import com.telmedor.ws.data.entity.Viptype;
import com.telmedor.ws.data.entity.ViptypeExample;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WFootscan;
import com.telmedor.ws.data.entity.WFootscanExample;
import com.telmedor.ws.data.entity.WFootscandtl;
import com.telmedor.ws.data.entity.WFootscandtlExample;
import com.telmedor.ws.data.entity.WFootsize;
import com.telmedor.ws.data.entity.WFootsizeExample;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.data.entity.WLabel;
import com.telmedor.ws.data.entity.WLabelExample;
import com.telmedor.ws.data.entity.WUser;
import com.telmedor.ws.data.entity.WViplabelKey;
import com.telmedor.ws.data.entity.WVipphotodtl;
import com.telmedor.ws.data.entity.WVipphotodtlExample;
import com.telmedor.ws.data.entity.WVipsearchplan;
import com.telmedor.ws.data.entity.WVipsearchplanExample;
import com.telmedor.ws.data.entity.WVipticket;
import com.telmedor.ws.data.entity.WVipticketExample;
import com.telmedor.ws.service.IBaseService;
import com.telmedor.ws.service.IDataService;
import com.telmedor.ws.service.IDepartmentService;
import com.telmedor.ws.service.IEshoporderService;
import com.telmedor.ws.service.ITpAreasService;
import com.telmedor.ws.service.IVipSevice;
import com.telmedor.ws.service.IWDOrdersService;
import com.telmedor.ws.service.IWGuideService;
import com.telmedor.ws.service.IWInterfaceoutService;
import com.telmedor.ws.service.IWLabelService;
import com.telmedor.ws.service.IWLogsService;
import com.telmedor.ws.service.IWMapService;
import com.telmedor.ws.service.IWTicketService;
import com.telmedor.ws.service.IWVipLabelService;
import com.telmedor.ws.service.IWVipPhotoDtlService;
import com.telmedor.ws.service.IWVipTypeHistoryService;
import com.telmedor.ws.service.IposSalesService;
import com.telmedor.ws.service.impl.RoleRightService;
import com.telmedor.ws.service.impl.ViptypeService;
import com.telmedor.ws.service.impl.WConfigService;
import com.telmedor.ws.service.impl.WVipTicketService;
import com.telmedor.ws.util.Common;
import com.telmedor.ws.util.PagingView;
import com.telmedor.ws.util.SqlParamFilter;
import com.telmedor.ws.util.UnicodeUtil;
import com.telmedor.ws.util.impl.ExcelChatData;
import com.telmedor.ws.util.impl.ExcelVipList;
import com.telmedor.ws.util.impl.XmlSearchVipListFile;
import com.ibm.icu.math.BigDecimal;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * Spring MVC controller; every field is an injected service or mapper, so per-request data comes
 * only from parameters, posted JSON bodies and the HTTP session.
 */
@Controller
@RequestMapping("/vipmanager")
public class vipmanagerController {
	@Autowired
	ViptypeService viptypeService;
	
	@Autowired
	IDepartmentService departmentService;
	
	@Autowired
	ITpAreasService areasService;
	
	/**
	 * Main member service: paging, searching, exporting, create/update/delete, gifts and labels
	 * for members all go through it.
	 */
	@Autowired
	IVipSevice vipSevice;
	
	@Autowired
	IposSalesService poSalesService;
	
	@Autowired
	WConfigService configService;
	
	/**
	 * Resolves which operations a role may use under a numbered right model (602, 806, 807 or 809
	 * in this class), for both page rendering and list data.
	 */
	@Autowired
	RoleRightService rightservice;
	
	@Autowired
	IWVipLabelService vipLabelService;
	
	@Autowired
	IWLabelService labelService;
	
	@Autowired
	IWTicketService ticketService;
	
	/**
	 * Queried for active interface rows by the gift handlers; the points, balance and type
	 * handlers read the same rows through wInterfaceoutMapper instead.
	 */
	@Autowired
	IWInterfaceoutService interfaceoutService;
	
	//BaisonApiService
	@Autowired
	BaisonApiService baisonApiService;
	
	@Autowired
	WVipTicketService vipTicketService;
	

	@Autowired
	IWLogsService iwLogsService;
	
	/**
	 * Backs the wmap list and both mass-send handlers through wMapList and muchsend.
	 */
	@Autowired
	IWMapService mapService;
	
	/**
	 * Supplies new member ids in addVipInfo through generateTableID36.
	 */
	@Autowired
	ProcedureDao procedureDao;
	
	@Autowired
    IEshoporderService shopOrderService;
	
	@Autowired
	IWDOrdersService iwdOrdersService;
	
	
	//RegentApiService
	@Autowired IRegentService iRegentService;
	
	
	@Autowired IRegentApiService iRegentApiService;
	
	
	/**
	 * Read directly for active interface rows by vipintegrallist, vipbalancelist and viptypes.
	 */
	@Autowired WInterfaceoutMapper wInterfaceoutMapper;
	
	@Autowired IWGuideService guideService;
	
	/**
	 * Foot scan headers; vipdetail takes the newest one and reads its detail rows and size rows
	 * through the two mappers below.
	 */
	@Autowired IWFootscanService iwFootscanService;
	
	@Autowired WFootscandtlMapper wFootscandtlMapper;
	
	@Autowired WFootsizeMapper wFootsizeMapper;
	
	@Autowired IWVipTypeHistoryService iwVipTypeHistoryService;
	
	@Autowired IMyRegentApiService iMyRegentApiService;
	
	/**
	 * Generic mapper gateway used for search plans: each call names the mapper class and the
	 * mapper method to run.
	 */
	@Autowired IBaseService iBaseService;
	
	 @Autowired IZhxApiService iZhxApiService;
	
	 @Autowired IZhxF100ApiService iZhxF100ApiService;
	
	 @Autowired IWGuideService iwGuideService;
	
	 /**
	  * Reads chat records; callers switch MultipleDataSource to "dataSource2" before its calls and
	  * back to "dataSource" afterwards.
	  */
	 @Autowired IDataService iDataService;
	 
	 @Autowired IWVipPhotoDtlService iwVipPhotoDtlService;
	 
	 @Autowired WLabelMapper wLabelMapper;
	 
	 /**
	  * Member-to-label link rows, deleted one key at a time by dellabel.
	  */
	 @Autowired WViplabelMapper wViplabelMapper;
	 
	 
	 /**
	  * Renders the member list page. The model carries member types whose id is non-empty and
	  * non-null, the departments from vipDept, areas of type 2, all labels, and the operation ids
	  * the role holds under right model 602. The session must hold a "user", because its role id
	  * is read directly.
	  */
	 @RequestMapping("/viplist")
	 public ModelAndView viplist(HttpServletRequest request){
		 HashMap<String,Object> map = new HashMap<String, Object>();
		 ViptypeExample texample = new ViptypeExample();
		 texample.createCriteria().andViptypeidNotEqualTo("").andViptypeIsNotNull();
		 List<Viptype> viptypes = viptypeService.selectByExample(texample);
		 map.put("viptype", viptypes);
		 
		 List<LinkedHashMap<String, Object>> departments = departmentService.vipDept();
		 map.put("department", departments);
		 
		 TpAreasExample example = new TpAreasExample();
		 example.createCriteria().andTypeEqualTo(2);
		 List<TpAreas> areas = areasService.selectByExample(example);
		 map.put("area", areas);
		 
		 WConfigExample configExample = new WConfigExample();
		 List<Short> ids = new ArrayList<Short>();
		 ids.add((short)39);
		 ids.add((short)130);
		 // Config rows 39 and 130 are fetched in one IN query, and the loop maps them to the model
		 // keys "usedfx" and "booladd" by id, so result order does not matter; a missing row just
		 // leaves its key out of the model.
		 configExample.createCriteria().andConfigidIn(ids);
		 List<WConfig> configs = configService.selectByExample(configExample);
		 if(configs.size()>0){
			 for(WConfig wConfig : configs){
				 if(wConfig.getConfigid().intValue() == 39 ){
					 map.put("usedfx", wConfig.getItemvalue());
				 }else if(wConfig.getConfigid().intValue() ==130){
					 map.put("booladd", wConfig.getItemvalue());
				 }
			 }
		 }
		 
		 List<WLabel> labels = labelService.selectByExample(null);
		 
		 WUser user = (WUser)(request.getSession().getAttribute("user"));
		 List<String> rights = rightservice.selectOperatingID(user.getRoleid(), 602);
		 map.put("rights", rights);
		 map.put("label", labels);
		 return new ModelAndView("vipmanager/viplist", map);
	 }
	 
	 /**
	  * Builds the same model as viplist; only the right model (809) and the view name differ, so
	  * changes to the shared filter data belong in both handlers.
	  */
	 @RequestMapping("/vipnolist")
	 public ModelAndView vipnolist(HttpServletRequest request){
		 HashMap<String,Object> map = new HashMap<String, Object>();
		 ViptypeExample texample = new ViptypeExample();
		 texample.createCriteria().andViptypeidNotEqualTo("").andViptypeIsNotNull();
		 List<Viptype> viptypes = viptypeService.selectByExample(texample);
		 map.put("viptype", viptypes);
		 
		 List<LinkedHashMap<String, Object>> departments = departmentService.vipDept();
		 map.put("department", departments);
		 
		 TpAreasExample example = new TpAreasExample();
		 example.createCriteria().andTypeEqualTo(2);
		 List<TpAreas> areas = areasService.selectByExample(example);
		 map.put("area", areas);
		 
		 WConfigExample configExample = new WConfigExample();
		 List<Short> ids = new ArrayList<Short>();
		 ids.add((short)39);
		 ids.add((short)130);
		 configExample.createCriteria().andConfigidIn(ids);
		 List<WConfig> configs = configService.selectByExample(configExample);
		 if(configs.size()>0){
			 for(WConfig wConfig : configs){
				 if(wConfig.getConfigid().intValue() == 39 ){
					 map.put("usedfx", wConfig.getItemvalue());
				 }else if(wConfig.getConfigid().intValue() ==130){
					 map.put("booladd", wConfig.getItemvalue());
				 }
			 }
		 }
		 
		 List<WLabel> labels = labelService.selectByExample(null);
		 
		 WUser user = (WUser)(request.getSession().getAttribute("user"));
		 List<String> rights = rightservice.selectOperatingID(user.getRoleid(), 809);
		 map.put("rights", rights);
		 map.put("label", labels);
		 return new ModelAndView("vipmanager/vipnolist", map);
	 }
	 
	 
	 /**
	  * Returns one page of members for the filter form. buildCondition runs with isout false, so
	  * text values are used as received, and any exception it throws comes back as code "0" with
	  * that exception's message. pageno and pagesize go through Integer.valueOf after that try
	  * block, so a missing or non-numeric value throws out of the handler instead of producing
	  * code "0". Row-level rights for model 602 are added to the returned map under "rights".
	  */
	 @RequestMapping("/listdata")
	 @ResponseBody
	 public JsonMessage listdata(HttpServletRequest request){
		
		 String conditions = "";
		 WUser user = (WUser)(request.getSession().getAttribute("user"));
		 JsonMessage jsonMessage = new JsonMessage();
		 String pagesize = request.getParameter("pagesize");
		 String pageno = request.getParameter("pageno");
		 
		 try {
			conditions = buildCondition(request, user, false);
		} catch (Exception e2) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(e2.getMessage());
			return jsonMessage;
		}
		 
		 HashMap<String,Object> viplist = vipSevice.selectViplist(conditions, Integer.valueOf(pageno), Integer.valueOf(pagesize));
		 List<LinkedHashMap<String, Object>> rights = rightservice.selectDtlByModel(user.getRoleid(), 602);
		 viplist.put("rights", rights);
		 jsonMessage.setCode("1");
		 jsonMessage.setData(viplist);
		 return jsonMessage;
	 }
	 
	 /**
	  * Pages the list that selectnoViplist returns, filtered only by mobile phone, with rights
	  * from model 809.
	  */
	 @RequestMapping("/nolistdata")
	 @ResponseBody
	 public JsonMessage nolistdata(HttpServletRequest request){
		
		 String conditions = "";
		 WUser user = (WUser)(request.getSession().getAttribute("user"));
		 JsonMessage jsonMessage = new JsonMessage();
		 String pagesize = request.getParameter("pagesize");
		 String pageno = request.getParameter("pageno");
		 
		 try {
			 String MobilePhone = request.getParameter("mobilephone");
			 // A false result from the filter rejects the value. A missing parameter also ends in
			 // an exception, raised either in the filter or at trim, and the catch reports it as
			 // code "0".
			 if (!SqlParamFilter.IsHaveAttack(MobilePhone)) {
				 throw new Exception("手机号非法字符");
			 }
			 if (!MobilePhone.trim().equals("")) {
				 // This fragment starts with "and " and is not joined the way buildCondition joins
				 // clauses, so it reads as a continuation of a clause the service already holds.
				 conditions = conditions + "and  a.MobilePhone like '%" + MobilePhone.trim()
				 				+ "%' ";
			 }
		 } catch (Exception e2) {
			 jsonMessage.setCode("0");
			 jsonMessage.setMessage(e2.getMessage());
			 return jsonMessage;
		 }
		 
		 HashMap<String,Object> noviplist = vipSevice.selectnoViplist(conditions, Integer.valueOf(pageno), Integer.valueOf(pagesize));
		 List<LinkedHashMap<String, Object>> rights = rightservice.selectDtlByModel(user.getRoleid(), 809);
		 noviplist.put("rights", rights);
		 jsonMessage.setCode("1");
		 jsonMessage.setData(noviplist);
		 return jsonMessage;
	 }
	 
	 
	 /**
	  * 组织查询条件
	  */
	 private String buildCondition(HttpServletRequest request,WUser user,boolean isout) throws Exception{
		 // Builds the WHERE fragment for the member list and its export. Each parameter is checked
		 // by SqlParamFilter.IsHaveAttack, whose false result throws with a field-specific
		 // message, and only a non-blank value adds a clause. Clauses are joined with " and " and
		 // the first has no prefix, so an all-blank form yields "". Every parameter must be sent,
		 // even empty, because a missing one always ends in an exception. Example: code "A1" and
		 // sex "M" alone give " a.Code like '%A1%'  and  a.Sex='M' ".
		 String conditions = "";
		 
		 String Code = request.getParameter("code");
		 if (!SqlParamFilter.IsHaveAttack(Code)) {
			throw new Exception("会员编号有非法字符");
		 }
		 if (!Code.trim().equals("")) {
			if (!conditions.equals(""))
				conditions = conditions + " and ";
			// With isout true, code, name, sex, province and city are re-read from their
			// ISO-8859-1 bytes as UTF-8 before trimming; outputvip uses that mode. The other
			// fields are always taken as received.
			conditions = conditions
					+ " a.Code like '%"
					+ (isout ? new String(Code.getBytes("ISO-8859-1"), "UTF-8").trim()
							: Code.trim()) + "%' ";
		 }
		 
		 String viptypeid = request.getParameter("viptypeid");
		 if (!SqlParamFilter.IsHaveAttack(viptypeid)) {
			throw new Exception("会员类型有非法字符");
		 }
		 if (!viptypeid.trim().equals("")) {
			if (!conditions.equals(""))
				conditions = conditions + " and ";
			conditions = conditions
					+ " a.VIPTypeID='" + viptypeid.trim() + "' ";
		 }
		 
		 String vip = request.getParameter("vip");
		 if (!SqlParamFilter.IsHaveAttack(vip)) {
			throw new Exception("会员姓名有非法字符");
		 }
		 if (!vip.trim().equals("")) {
			if (!conditions.equals(""))
				conditions = conditions + " and ";
			conditions = conditions
					+ " a.VIP like '%"
					+ (isout ? new String(vip.getBytes("ISO-8859-1"), "UTF-8").trim()
							: vip.trim()) + "%' ";
		 }
		 
		 String sex = request.getParameter("sex");
		 if (!SqlParamFilter.IsHaveAttack(sex)) {
			throw new Exception("性别有非法字符");
		 }
		 if (!sex.trim().equals("")) {
			if (!conditions.equals(""))
				conditions = conditions + " and ";
			conditions = conditions
					+ " a.Sex='"
					+ (isout ? new String(sex.getBytes("ISO-8859-1"), "UTF-8").trim()
							: sex.trim()) + "' ";
		 }
		 
		 String MobilePhone = request.getParameter("mobilephone");
		 if (!SqlParamFilter.IsHaveAttack(MobilePhone)) {
			throw new Exception("手机号非法字符");
		 }
		 if (!MobilePhone.trim().equals("")) {
			if (!conditions.equals(""))
				conditions = conditions + " and ";
			conditions = conditions + " a.MobilePhone like '%" + MobilePhone.trim()
					+ "%' ";
		 }
		 
		 String departmentid = request.getParameter("departmentid");
		 if (!SqlParamFilter.IsHaveAttack(departmentid)) {
			throw new Exception("部门有非法字符");
		 }
		 // Users of type 2 are held to their own department whatever departmentid says. The
		 // departmentid parameter is still checked by the filter first, so it must be present for
		 // these users too.
		 if(user.getUsertype().intValue() == 2){
			 if (!conditions.equals(""))
					conditions = conditions + " and ";
				conditions = conditions
						+ " a.DepartmentID = '" + user.getDepartmentid() + "' ";
		 }else if (!departmentid.trim().equals("")) {
			if (!conditions.equals(""))
				conditions = conditions + " and ";
			conditions = conditions
					+ " a.Departmentid='" + departmentid.trim() + "' ";
		 }
		 
		 String Province = request.getParameter("province");
		 if (!SqlParamFilter.IsHaveAttack(Province)) {
			throw new Exception("省份非法字符");
		 }
		 if (!Province.trim().equals("")) {
			if (!conditions.equals(""))
				conditions = conditions + " and ";
			conditions = conditions
					+ " a.Province = '"
					+ (isout ? new String(Province.getBytes("ISO-8859-1"), "UTF-8")
							.trim() : Province.trim()) + "' ";
		 }
		 
		 String City = request.getParameter("city");
		 if (!SqlParamFilter.IsHaveAttack(City)) {
			throw new Exception("城市有非法字符");
		 }
		 if (!City.trim().equals("")) {
			if (!conditions.equals(""))
				conditions = conditions + " and ";
			conditions = conditions
					+ " a.City = '"
					+ (isout ? new String(City.getBytes("ISO-8859-1"), "UTF-8")
							.trim() : City.trim()) + "' ";
		 }
		 
		 String registtype = request.getParameter("registtype");
		 if(!SqlParamFilter.IsHaveAttack(registtype)){
			throw new Exception("来源有非法字符");
		 }
		 if (!registtype.trim().equals("")) {
			if (!conditions.equals(""))
				conditions = conditions + " and ";
			// RegistType is compared as a bare number, with no quotes around the value.
			conditions = conditions
					+ " a.RegistType = " + registtype.trim();
		 }
		 
		 String viplabel = request.getParameter("viplabel");
		 if(!SqlParamFilter.IsHaveAttack(viplabel)){
			throw new Exception("昵称包含非法字符");
		 }
		 // viplabel and goodslabel each add a sub-select on w_viplabel. When both are set the
		 // clauses are ANDed, so a member must carry both labels to match.
		 if(!viplabel.trim().equals("")){
			if(!conditions.equals(""))
				conditions = conditions +" and ";
			conditions = conditions
					+" a.VIPID in (select v.vipid from w_viplabel v where v.labelid='"+viplabel.trim()+"') ";
		 }
		 
		 String goodslabel = request.getParameter("goodslabel");
		 if(!SqlParamFilter.IsHaveAttack(goodslabel)){
			throw new Exception("推荐人有非法字符");
		 }
		 if(!goodslabel.trim().equals("")){
			 if(!conditions.equals(""))
					conditions = conditions +" and ";
				conditions = conditions +" a.VIPID in (select y.vipid from w_viplabel y where y.labelid='"+goodslabel.trim()+"') ";
		 }
		 
		 String status = request.getParameter("status");
		 if(!SqlParamFilter.IsHaveAttack(status)){
			throw new Exception("状态有非法字符");
		 }
		 if(!status.trim().equals("")){
			 if(!conditions.equals(""))
					conditions = conditions +" and ";
			 // Status codes: 0 means Attention = 1; 1 means Attention null or 0; 2 means a
			 // non-empty wxId; 3 means wxId null or empty; 4 means Attention = 1 and an
			 // interaction under 2880 minutes (48 hours) ago, measured with DATEDIFF in minutes; 5
			 // is the complement of 4 and includes a null InteractionTime; 6 means Attention = 1
			 // with a wxId.
			 if(status.equals("0")){
				 conditions = conditions +" a.Attention =1 ";
			 }else if(status.equals("1")){
				 conditions = conditions +" (a.Attention is null or a.Attention=0) ";
			 }else if(status.equals("2")){
				 conditions = conditions +" a.wxId<>'' ";
			 }else if(status.equals("3")){
				 conditions = conditions +" (a.wxId is null or a.wxId='')  ";
			 }else if(status.equals("4")){
				 conditions = conditions +" (a.Attention =1 and DATEDIFF(mi,a.InteractionTime,GETDATE()) < 2880) ";
			 }else if(status.equals("5")){
				 conditions = conditions +" ((a.Attention <> 1 or DATEDIFF(mi,a.InteractionTime,GETDATE()) is null or DATEDIFF(mi,a.InteractionTime,GETDATE()) >= 2880)) ";
			 }else if(status.equals("6")){
				 conditions = conditions +" a.Attention = 1 and a.wxId<>'' ";
			 }
		 }
		 
		 String bdate = request.getParameter("bdate");
		 if (!SqlParamFilter.IsHaveAttack(bdate)) {
			throw new Exception("入会开始时间有非法字符");
		 }
		 // The start date is a lower bound compared with >= after SQL convert, and it is inserted
		 // without being reformatted.
		 if (!bdate.trim().equals("")) {
			if (!conditions.equals(""))
				conditions = conditions + " and ";
			conditions = conditions + " a.BeginDate>= convert(datetime,'" + bdate
					+ "')";
		 }

		 String edate = request.getParameter("edate");
		 if (!SqlParamFilter.IsHaveAttack(edate)) {
			throw new Exception("入会结束时间有非法字符");
		 }
		 if (!edate.trim().equals("")) {
			// The end date becomes an exclusive bound. It is parsed and formatted with the same
			// pattern, moved forward one day and compared with <, so joins at any time on the
			// chosen day still match: an end of day N becomes "BeginDate < day N+1". A value the
			// pattern cannot parse throws ParseException.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd ");
			Date date = df.parse(edate);
			Calendar calendar = new GregorianCalendar();
			calendar.setTime(date);
			calendar.add(Calendar.DATE, 1);
			edate = df.format(calendar.getTime());
			if (!conditions.equals(""))
				conditions = conditions + " and ";
			conditions = conditions + " a.BeginDate< dateadd(d,0,convert(datetime,'"
					+ edate + "'))";
		 }
		 String bdate1 = request.getParameter("bdate1");
		 if (!SqlParamFilter.IsHaveAttack(bdate1)) {
			throw new Exception("线上注册开始时间有非法字符");
		 }
		 // The online-registration range mirrors the joining-date range above, including the
		 // one-day shift on its end, but tests EnrollmentDate.
		 if (!bdate1.trim().equals("")) {
			if (!conditions.equals(""))
				conditions = conditions + " and ";
			conditions = conditions + " a.EnrollmentDate>= convert(datetime,'" + bdate1
					+ "')";
		 }

		 String edate1 = request.getParameter("edate1");
		 if (!SqlParamFilter.IsHaveAttack(edate1)) {
			throw new Exception("线上注册结束时间有非法字符");
		 }
		 if (!edate1.trim().equals("")) {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd ");
			Date date = df.parse(edate1);
			Calendar calendar = new GregorianCalendar();
			calendar.setTime(date);
			calendar.add(Calendar.DATE, 1);
			edate1 = df.format(calendar.getTime());
			if (!conditions.equals(""))
				conditions = conditions + " and ";
			conditions = conditions + " a.EnrollmentDate< dateadd(d,0,convert(datetime,'"
					+ edate1 + "'))";
		 }
		 return conditions;
	 }
	 
	 
	 /**
	  * Exports the members matching the list filter as an .xls download. buildCondition runs with
	  * isout true, and outputViplist returns every matching row without paging. ExcelVipList gets
	  * the encoding "ISO8859-1" when the User-Agent contains "Mozilla" and "UTF-8" otherwise; a
	  * missing header is swallowed and keeps UTF-8. Any failure is printed and answered with
	  * status 500, and no JSON body is written.
	  */
	 @RequestMapping("/outputvip")
	 public void outputvip(HttpServletRequest request,HttpServletResponse response) throws ParseException{
		 String conditions = "";
		 try{
			 WUser user = (WUser)(request.getSession().getAttribute("user"));
			 conditions = buildCondition(request, user, true);
			 List<LinkedHashMap<String, Object>> viplist = vipSevice.outputViplist(conditions);
			 String encode = "UTF-8";
			try {
				// Common browser user agents include the word "Mozilla", so browser downloads
				// usually take the ISO8859-1 branch.
				String userAgent = request.getHeader("USER-AGENT");
				if (userAgent.indexOf("Mozilla") >= 0)
					encode = "ISO8859-1";
			} catch (Exception e) {
			}
			ExcelVipList vipfile = new ExcelVipList();
			vipfile.downloadFile(response, encode, viplist, "会员信息.xls");
		 }catch(Exception e){
			 e.printStackTrace();
			 response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		 }
		 
	 }
	 
	 
	 /**
	  * 会员消费
	  */
	 @RequestMapping("/vipexpense")
	 public ModelAndView vipexpense(HttpServletRequest request){
		 // Renders a member's purchase summary. parmString is either "vipid" or "vipid|type":
		 // "X|1" gives vipid X and type 1, while a plain "X" keeps type "0". Totals come from
		 // vipBuySum under the keys Buynumbers, Times, purchasedamount and buyPrice. A null map or
		 // a null entry falls back to 0, or to 0.0 for the money fields. A member that does not
		 // exist shows an empty name and a null last-purchase date.
		 HashMap<String,Object> map = new HashMap<String, Object>();
		 String vipid = request.getParameter("parmString");
		 String type = "0";
		 String[] params = vipid.split("\\|");
		 if(params.length>1){
			 vipid = params[0];
			 type = params[1];
		 }
		 Vip vip = vipSevice.selectByPrimaryKey(vipid);
		 LinkedHashMap<String,Object> buysum = poSalesService.vipBuySum(vipid);
		 map.put("vipid",vipid);
		 map.put("buynumbers",buysum==null?0:
			 (buysum.get("Buynumbers")==null?0:buysum.get("Buynumbers")));
		 map.put("vipname",vip==null?"":vip.getVip());
		 map.put("lastpurchaseddate",vip==null?null:vip.getLastpurchaseddate());
		 map.put("buytimes",buysum==null?0:
			 (buysum.get("Times")==null?0:buysum.get("Times")));
		 map.put("purchasedamount",buysum==null?0.0:
			 (buysum.get("purchasedamount")==null?0.0:buysum.get("purchasedamount")));
		 map.put("buyprice",buysum==null?0.0:
			 (buysum.get("buyPrice")==null?0.0:buysum.get("buyPrice")));
		 map.put("type",type);
		 return new ModelAndView("vipmanager/vipexpense",map);
	 }
	 
	 @RequestMapping("/vipexpenselist")
	 @ResponseBody
	 public JsonMessage vipexpenselist(HttpServletRequest request){
		 JsonMessage jsonMessage = new JsonMessage();
		 String pagesize = request.getParameter("pagesize");
		 String pageno = request.getParameter("pageno");
		 String vipid = request.getParameter("vipid");
		 // Pages the member's orders through iwdOrdersService.vipExpense; pageno and pagesize must
		 // parse as integers.
		 HashMap<String,Object> expenselist = iwdOrdersService.vipExpense(vipid, Integer.valueOf(pageno), Integer.valueOf(pagesize));
		 jsonMessage.setCode("1");
		 jsonMessage.setData(expenselist);
		 return jsonMessage;
	 }
	 
	 /**
	  * 会员积分
	  */
	 @RequestMapping("/vipintegral")
	 public ModelAndView vipintegral(HttpServletRequest request){
		 // Renders the points tab with the same parmString split as vipexpense. Point fields fall
		 // back to 0 when the member or the field is null.
		 String vipid = request.getParameter("parmString");
		 String type = "0";
		 String[] params = vipid.split("\\|");
		 if(params.length>1){
			 vipid = params[0];
			 type = params[1];
		 }
		 String deptname = "";
		 // The department name comes from config row 30, whose item value is used as a department
		 // primary key; if either row is missing the name stays "". vipbalance, vipcoupon,
		 // vipchange and vipchat read it the same way.
		 WConfig config = configService.selectByPrimaryKey((short)30);
		 if(config!=null){
			 Department department = departmentService.selectByPrimaryKey(config.getItemvalue());
			 if(department!=null){
				 deptname = department.getDepartment();
			 }
		 }
		 
		 HashMap<String,Object> map = new HashMap<String, Object>();
		 map.put("deptname",deptname);
		 map.put("type",type);
		 Vip vip = vipSevice.selectByPrimaryKey(vipid);
		 map.put("vipid",vipid);
		 map.put("vipname",vip==null?"":(vip.getVip()==null?0:vip.getVip()));
		 map.put("salespoint",vip==null?0:(vip.getSalespoint()==null?0:vip.getSalespoint()));
		 map.put("exchangedpoint",vip==null?0:(vip.getExchangedpoint()==null?0:vip.getExchangedpoint()));
		 map.put("usablepoint",vip==null?0:(vip.getUsablepoint()==null?0:vip.getUsablepoint()));
		 return new ModelAndView("vipmanager/vipintegral",map);
	 }
	 
	 @SuppressWarnings({ "deprecation", "unused" })
	@RequestMapping("/vipintegrallist")
	 @ResponseBody
	 public JsonMessage vipintegrallist(HttpServletRequest request){
		 // Returns one page of points history. The local POS query runs first, and its result is
		 // the answer unless an active Zhx row is selected and the remote call succeeds; then
		 // remote rows replace it. Remote rows use the keys date, department, ThisPoint, type and
		 // Memo, with department and type left "" and Memo passed through
		 // UnicodeUtil.decodeUnicode, so the page reads both sources in one shape.
		 JsonMessage jsonMessage = new JsonMessage();
		 String pagesize = request.getParameter("pagesize");
		 String pageno = request.getParameter("pageno");
		 String vipid = request.getParameter("vipid");
		 Map<String,Object> integrallist = poSalesService.queryPOSSalesAndDeductSalesPointBySql(vipid, Integer.valueOf(pageno), Integer.valueOf(pagesize));
		 WInterfaceoutExample wInterfaceoutExample =new WInterfaceoutExample();
		 wInterfaceoutExample.createCriteria().andActiveEqualTo((byte)1);
		 List<WInterfaceout> interfaceouts =  wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
		 // Selection rule shared by several handlers: the loop keeps the last active row, in list
		 // order, whose subsystem is "VIP", "REGENT" or "Zhx", so if two such rows are active the
		 // later one wins. If none matches, the placeholder WInterfaceout has no subsystem and no
		 // remote branch is taken.
		 if(interfaceouts.size()>0){
			   WInterfaceout wInterfaceout=new WInterfaceout();
				for (int i = 0; i < interfaceouts.size(); i++) {
					if("VIP".equals(interfaceouts.get(i).getSubsystem())){
						wInterfaceout=interfaceouts.get(i);
					}
					if("REGENT".equals(interfaceouts.get(i).getSubsystem())){
						wInterfaceout=interfaceouts.get(i);
					}
					if("Zhx".equals(interfaceouts.get(i).getSubsystem())){
						wInterfaceout=interfaceouts.get(i);
					}
				}
			if(wInterfaceout != null && "Zhx".equals(wInterfaceout.getSubsystem())){
				Vip vip = this.vipSevice.selectByPrimaryKey(vipid);
				// The F100 client gets the 1-based page number as sent. It answers with Success,
				// RecordCount and Data, and Data is parsed from its string form.
				if("F100".equals(wInterfaceout.getVersion())){
					JSONObject jsonObject =  this.iZhxF100ApiService.pointRecord(wInterfaceout, vip, String.valueOf(Integer.valueOf(pageno)), pagesize);
					if(jsonObject != null && !jsonObject.isEmpty()) {
					      boolean success = jsonObject.getBoolean("Success");
					      if(success) {
					        String total = jsonObject.getString("RecordCount");
					        PagingView pv = new PagingView(Integer.valueOf(pageno).intValue());
					        pv.setPageSize(Integer.valueOf(pagesize));
					        // Page count is ceil(total / pagesize), computed in double so the
					        // division does not truncate. For example, RecordCount 45 with
					        // pagesize 20 gives ceil(2.25) = 3 pages.
					        pv.setPageCount(Math.round(Math.ceil(Long.valueOf(total).longValue()/(double)Integer.valueOf(pagesize).intValue())));
					        pv.setRowCount(Long.valueOf(total));
					        JSONArray jsonArray = JSONArray.fromObject(jsonObject.getString("Data"));
					        List<LinkedHashMap<String,Object>> list2=new ArrayList<LinkedHashMap<String,Object>>();
					        for (int i = 0; i < jsonArray.size(); i++) {
					          JSONObject jb = JSONObject.fromObject(jsonArray.get(i));
					          // Only the first ten characters of sure_date are kept as the date; a
					          // shorter value makes substring throw.
					          String date = jb.getString("sure_date").substring(0, 10);
					          
					          String department =  "";
					          String ThisPoint =  jb.getString("centum");
					          String type =  "";
					          String Memo =  UnicodeUtil.decodeUnicode(jb.getString("comment"));
					          LinkedHashMap<String,Object> linkedHashMap=new LinkedHashMap<String,Object>();
					          linkedHashMap.put("date", date);
					          linkedHashMap.put("department", department);
					          linkedHashMap.put("ThisPoint", ThisPoint);
					          linkedHashMap.put("type", type);
					          linkedHashMap.put("Memo", Memo);
					          list2.add(linkedHashMap);
					        } 
					        HashMap<String, Object> map = new HashMap<String, Object>();
					        map.put("list", list2);
					        map.put("pv", pv);
					        integrallist=map;
					      } 
					} 
				}else{
					// The standard Zhx client gets a 0-based page (pageno - 1). It answers with
					// success "1" and puts total and data under obj.
					JSONObject jsonObject =  this.iZhxApiService.pointRecord(wInterfaceout, vip, String.valueOf(Integer.valueOf(pageno).intValue() - 1), pagesize);
					if(jsonObject!=null && !jsonObject.isEmpty()) {
					      String success = jsonObject.getString("success");
					      if("1".equals(success)) {
					    	  JSONObject jsonObject2 = jsonObject.getJSONObject("obj");
					        String total = jsonObject2.getString("total");
					        PagingView pv = new PagingView(Integer.valueOf(pageno).intValue());
					        pv.setPageSize(Integer.valueOf(pagesize));
					        pv.setPageCount(Math.round(Math.ceil(Long.valueOf(total).longValue()/(double)Integer.valueOf(pagesize).intValue())));
					        pv.setRowCount(Long.valueOf(total));
					        JSONArray jsonArray = jsonObject2.getJSONArray("data");
					        List<LinkedHashMap<String,Object>> list2=new ArrayList<LinkedHashMap<String,Object>>();
					        for (int i = 0; i < jsonArray.size(); i++) {
					          JSONObject jb = JSONObject.fromObject(jsonArray.get(i));
					          // This client's date field is setdate, not sure_date.
					          String date = jb.getString("setdate").substring(0, 10);
					          
					          String department =  "";
					          String ThisPoint =  jb.getString("centum");
					          String type =  "";
					          String Memo =  UnicodeUtil.decodeUnicode(jb.getString("comment"));
					          LinkedHashMap<String,Object> linkedHashMap=new LinkedHashMap<String,Object>();
					          linkedHashMap.put("date", date);
					          linkedHashMap.put("department", department);
					          linkedHashMap.put("ThisPoint", ThisPoint);
					          linkedHashMap.put("type", type);
					          linkedHashMap.put("Memo", Memo);
					          list2.add(linkedHashMap);
					        } 
					        HashMap<String, Object> map = new HashMap<String, Object>();
					        map.put("list", list2);
					        map.put("pv", pv);
					        integrallist=map;
					      } 
					}
				}
			}
		 }
		 jsonMessage.setCode("1");
		 jsonMessage.setData(integrallist);
		 return jsonMessage; 
     }
	 
	 
	 
	 /**
	  * 会员余额
	  */
	 @RequestMapping("/vipbalance")
	 public ModelAndView vipbalance(HttpServletRequest request){
		 HashMap<String, Object> map = new HashMap<String, Object>();
		 String vipid = request.getParameter("parmString");
		 String type = "0";
		 String[] params = vipid.split("\\|");
		 if(params.length>1){
			 vipid = params[0];
			 type = params[1];
		 }
		 String deptname = "";
		 WConfig config = configService.selectByPrimaryKey((short)30);
		 if(config!=null){
			 Department department = departmentService.selectByPrimaryKey(config.getItemvalue());
			 if(department!=null){
				 deptname = department.getDepartment();
			 }
		 }
			 
		 Vip vip = vipSevice.selectByPrimaryKey(vipid);
		 map.put("deptname",deptname);
		 map.put("type",type);
		 map.put("vipid",vipid);
		 map.put("vipname",vip==null?"":vip.getVip());
		 map.put("usabledepositamount",vip==null?0:
			 (vip.getUsabledepositamount()==null?0:vip.getUsabledepositamount()));
		 return new ModelAndView("vipmanager/vipbalance",map);
	 }
	 
	 @SuppressWarnings({ "deprecation", "unused" })
	@RequestMapping("/vipbalancelist")
	 @ResponseBody
	 public JsonMessage vipbalancelist(HttpServletRequest request){
		 // Returns one page of stored-value history. With no active interface row, the local POS
		 // and deposit-log query answers. An active REGENT row with non-empty urlsup, keysup and
		 // password sends the member's VIPNO to getVIPAddValueList. An active Zhx row calls the
		 // remote client, whose rows become date, department, DepositAmount, type and Memo. With
		 // active rows that fit neither case, balancelist stays null and is returned as the data.
		 JsonMessage jsonMessage = new JsonMessage();
		 String pagesize = request.getParameter("pagesize");
		 String pageno = request.getParameter("pageno");
		 String vipid = request.getParameter("vipid");
		 Map<String,Object> balancelist=null;
		 WInterfaceoutExample wInterfaceoutExample =new WInterfaceoutExample();
		 wInterfaceoutExample.createCriteria().andActiveEqualTo((byte)1);
		 List<WInterfaceout> interfaceouts =  wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
		 if(interfaceouts.size()>0){
			 WInterfaceout wInterfaceout=new WInterfaceout();
			 for (int i = 0; i < interfaceouts.size(); i++) {
				if("VIP".equals(interfaceouts.get(i).getSubsystem())){
					wInterfaceout=interfaceouts.get(i);
				}
				if("REGENT".equals(interfaceouts.get(i).getSubsystem())){
					wInterfaceout=interfaceouts.get(i);
				}
				if("Zhx".equals(interfaceouts.get(i).getSubsystem())){
					wInterfaceout=interfaceouts.get(i);
				}
			 }
			if(wInterfaceout != null && "REGENT".equals(wInterfaceout.getSubsystem())
				&& wInterfaceout.getUrlsup() != null && !"".equals(wInterfaceout.getUrlsup()) 
				&& wInterfaceout.getKeysup() != null && !"".equals(wInterfaceout.getKeysup())
				&& wInterfaceout.getPassword() != null && !"".equals(wInterfaceout.getPassword())) {
				Vip vip = this.vipSevice.selectByPrimaryKey(vipid);
				balancelist=poSalesService.getVIPAddValueList(vip.getVipno(), Integer.valueOf(pageno), Integer.valueOf(pagesize), wInterfaceout);
			}else if(wInterfaceout != null && "Zhx".equals(wInterfaceout.getSubsystem())){
					int pageNo = Integer.valueOf(pageno) ;
					Vip vip = this.vipSevice.selectByPrimaryKey(vipid);
					if("F100".equals(wInterfaceout.getVersion())){
						JSONObject jsonObject =  this.iZhxF100ApiService.amountRecord(wInterfaceout, vip, String.valueOf(pageNo), pagesize);
						if(jsonObject != null && !jsonObject.isEmpty()) {
						      boolean success = jsonObject.getBoolean("Success");
						      if(success) {
						        String total = jsonObject.getString("RecordCount");
						        PagingView pv = new PagingView(pageNo);
						        pv.setPageSize(Integer.valueOf(pagesize));
						        pv.setPageCount(Math.round(Math.ceil(Long.valueOf(total).longValue()/(double)Integer.valueOf(pagesize).intValue())));
						        pv.setRowCount(Long.valueOf(total));
						        JSONArray jsonArray = JSONArray.fromObject(jsonObject.getString("Data"));
						        // Store codes (depotid) are gathered first so that all departments
						        // on the page come back in one IN query. The second pass then maps
						        // each row's depotid to a department name, leaving "" when no
						        // department has that code.
						        List<String> dList=new ArrayList<String>();
						        for (int i = 0; i < jsonArray.size(); i++) {
						          JSONObject jb = JSONObject.fromObject(jsonArray.get(i));
						          String code = jb.getString("depotid");
						          dList.add(code);
						        } 
						        List<Department> departments=new ArrayList<Department>();
						        // The department query runs only when the page has rows.
						        if(dList.size()>0){
						          DepartmentExample example= new DepartmentExample(); 
						          example.createCriteria().andCodeIn(dList);
						          departments=this.departmentService.selectByExample(example);
						        } 
						        List<LinkedHashMap<String,Object>> list2=new ArrayList<LinkedHashMap<String,Object>>();
						        for (int i = 0; i < jsonArray.size(); i++) {
						          JSONObject jb = JSONObject.fromObject(jsonArray.get(i).toString());
						          String date = jb.getString("sure_date").substring(0, 10);
						          String shop_code = jb.getString("depotid");
						          String department = "";
						          for (int j = 0; j < departments.size(); j++) {
						            if (shop_code.equals(departments.get(j).getCode())) {
						              department = departments.get(j).getDepartment();
						              break;
						            } 
						          }
						          String DepositAmount = jb.getString("balance");
						          String balance= jb.getString("balance");
						          
						          // Blank balance or waysums values are read as "0", so the
						          // BigDecimal constructors below never see an empty string; a
						          // non-numeric value still throws.
						          if(balance==null || "".equals(balance.trim())){
						        	  balance="0";
						          }
						          String waysums= jb.getString("waysums");
						          if(waysums==null || "".equals(waysums.trim())){
						        	  waysums="0";
						          } 
						          // For F100, the amount shown is balance plus waysums, using the
						          // ICU BigDecimal imported above; for example, "100.5" and a
						          // blank waysums give "100.5".
						          DepositAmount =new BigDecimal(balance).add(new BigDecimal(waysums)).toString();
						          // sure_type and comment fall back to "" when absent or when
						          // json-lib returns its JSON null, whose text is "null".
						          String type = ((jb.get("sure_type") != null )&& (!"null".equals(jb.get("sure_type").toString())))?jb.getString("sure_type"):"";
						          String Memo = ((jb.get("comment") != null)&& (!"null".equals(jb.get("comment").toString())))?jb.getString("comment"):"";
						          LinkedHashMap<String,Object> linkedHashMap=new LinkedHashMap<String,Object>();
						          linkedHashMap.put("date", date); 
						          linkedHashMap.put("department", department);
						          linkedHashMap.put("DepositAmount", DepositAmount);
						          linkedHashMap.put("type", type);
						          linkedHashMap.put("Memo", Memo);
						          list2.add(linkedHashMap);
						        } 
						        HashMap<String, Object> map = new HashMap<String, Object>();
						        map.put("list", list2);
						        map.put("pv", pv);
						        balancelist=map;
						      } 
						} 
					}else{
						// The standard Zhx client gets a 0-based page. Its amount is insums, used
						// as sent with no balance arithmetic.
						JSONObject jsonObject =  this.iZhxApiService.amountRecord(wInterfaceout, vip, String.valueOf(pageNo - 1), pagesize);
						if(jsonObject!=null && !jsonObject.isEmpty()) {
						      String success = jsonObject.getString("success");
						      if("1".equals(success)) {
						        JSONObject jsonObject2 = jsonObject.getJSONObject("obj");
						        String total = jsonObject2.getString("total");
						        PagingView pv = new PagingView(pageNo);
						        pv.setPageSize(Integer.valueOf(pagesize));
						        pv.setPageCount(Math.round(Math.ceil(Long.valueOf(total).longValue()/(double)Integer.valueOf(pagesize).intValue())));
						        pv.setRowCount(Long.valueOf(total));
						        JSONArray jsonArray = jsonObject2.getJSONArray("data");
						        List<String> dList=new ArrayList<String>();
						        for (int i = 0; i < jsonArray.size(); i++) {
						          JSONObject jb = JSONObject.fromObject(jsonArray.get(i));
						          String code = jb.getString("depotid");
						          dList.add(code);
						        } 
						        List<Department> departments=new ArrayList<Department>();
						        if(dList.size()>0){
						          DepartmentExample example= new DepartmentExample(); 
						          example.createCriteria().andCodeIn(dList);
						          departments=this.departmentService.selectByExample(example);
						        } 
						        List<LinkedHashMap<String,Object>> list2=new ArrayList<LinkedHashMap<String,Object>>();
						        for (int i = 0; i < jsonArray.size(); i++) {
						          JSONObject jb = JSONObject.fromObject(jsonArray.get(i).toString());
						          String date = jb.getString("sure_date").substring(0, 10);
						          String shop_code = jb.getString("depotid");
						          String department = "";
						          for (int j = 0; j < departments.size(); j++) {
						            if (shop_code.equals(departments.get(j).getCode())) {
						              department = departments.get(j).getDepartment();
						              break;
						            } 
						          }
						          String DepositAmount = jb.getString("insums");
						          String type = ((jb.get("sure_type") != null )&& (!"null".equals(jb.get("sure_type").toString())))?jb.getString("sure_type"):"";
						          String Memo = ((jb.get("comment") != null)&& (!"null".equals(jb.get("comment").toString())))?jb.getString("comment"):"";
						          LinkedHashMap<String,Object> linkedHashMap=new LinkedHashMap<String,Object>();
						          linkedHashMap.put("date", date); 
						          linkedHashMap.put("department", department);
						          linkedHashMap.put("DepositAmount", DepositAmount);
						          linkedHashMap.put("type", type);
						          linkedHashMap.put("Memo", Memo);
						          list2.add(linkedHashMap);
						        } 
						        HashMap<String, Object> map =new HashMap<String, Object>();
						        map.put("list", list2);
						        map.put("pv", pv);
						        balancelist=map;
						      } 
						}
					}
			 }
		 }else{
			 // No active interface row at all, so the local query answers.
			 balancelist = poSalesService.queryPOSSalesAndVIPDepositLogBySql(vipid, Integer.valueOf(pageno), Integer.valueOf(pagesize));
		 }
		 jsonMessage.setCode("1");
		 jsonMessage.setData(balancelist);
		 return jsonMessage;
	 }
	 
	 /**
	  * 导入会员excel
	  */

	 @RequestMapping("/uploadvip")
	 @ResponseBody
	 public String uploadvip(HttpServletRequest request) {
		 // Imports members from the Excel file named by the excelfile parameter through
		 // vipSevice.inputVip. The reply is a hand-built {message:"..."} string whose text goes
		 // through Common.escape first. A missing session user, the import result and any
		 // exception message all come back in that one field.
		 String excelfile = request.getParameter("excelfile");
		 
			try {
				WUser aUser = (WUser)request.getSession().getAttribute("user");
				if(aUser==null) return "{message:\""+Common.escape("请登录！")+"\"}";
				
				String result = vipSevice.inputVip(request, excelfile);
				return "{message:\""+Common.escape(result)+"\"}";
			} catch (Exception e) {
				return "{message:\""+Common.escape("导入失败！"+e.getMessage())+"\"}";
			}
			
		}

	 @RequestMapping("/autolistdept")
	 @ResponseBody
	 public String autolistdept(HttpServletRequest request) {
		 try {
			 // Returns the vipDept departments serialized with fastjson; on failure it prints the
			 // stack trace and returns null.
			 List<LinkedHashMap<String,Object>> depts = departmentService.vipDept();
			 return JSON.toJSONString(depts);
		 } catch (Exception e){
			 e.printStackTrace();
			 return null;
		 }
	 }
	 
	 /**
	  * 会员明细
	  */
	 @RequestMapping("/vipdetail")
	 public ModelAndView vipdetail(HttpServletRequest request){
		 // Renders the full member detail page. refrashVip runs on the entity first, and its
		 // usable deposit amount and points then overwrite the UsableDepositAmount and UsablePoint
		 // keys of the vipdetail map. The page therefore shows what the entity holds after that
		 // call. Labels, guides, the newest foot scan and photos ordered by PhotoIndex complete
		 // the model.
		 HashMap<String, Object> map = new HashMap<String, Object>();
		 String vipid = request.getParameter("parmString");
		 String type = "0";
		 String[] params = vipid.split("\\|");
		 if(params.length>1){
			 vipid = params[0];
			 type = params[1];
		 }
		 Vip vip2 = vipSevice.selectByPrimaryKey(vipid);
		 vipSevice.refrashVip(vip2);
		 LinkedHashMap<String,Object> vip = vipSevice.vipdetail(vipid);
		 vip.put("UsableDepositAmount", vip2.getUsabledepositamount());
		 vip.put("UsablePoint", vip2.getUsablepoint());
		 List<LinkedHashMap<String,Object>> viplabel = vipLabelService.getvipLabel(vipid);
		 List<LinkedHashMap<String, Object>> guides =guideService.getGuidersOfVip(vipid);
		 WFootscan wFootscan = null;
		 // Only the newest scan is used: scans are ordered by FootScanID descending and the first
		 // is taken. Without a scan, leftfoot, rightfoot, both mold labels and footsize are absent
		 // from the model.
		 WFootscanExample wFootscanExample = new WFootscanExample();
		 wFootscanExample.createCriteria().andVipidEqualTo(vipid);
		 wFootscanExample.setOrderByClause(" FootScanID desc");
		 List<WFootscan> wFootscanslist = iwFootscanService.selectByExample(wFootscanExample);
		 if(wFootscanslist!=null && wFootscanslist.size()>0){
			  wFootscan=wFootscanslist.get(0);
			  WFootscandtlExample wFootscandtlExample = new WFootscandtlExample();
			  wFootscandtlExample.createCriteria().andFootscanidEqualTo(wFootscan.getFootscanid());
			  List<WFootscandtl> wFootscandtlslist = wFootscandtlMapper.selectByExample(wFootscandtlExample);
			  for(int i=0;i<wFootscandtlslist.size();i++){
				  // A Rorl of 1 marks the left-foot row and any other value counts as the right
				  // foot. A later row for the same side replaces an earlier one in the model.
				  if(wFootscandtlslist.get(i).getRorl().intValue()==1){
					  map.put("leftfoot", wFootscandtlslist.get(i));
					  String footmold="未知";
					  // Type codes 1 to 5 map to five fixed arch labels; any other code keeps the
					  // default label set just above.
					  if(wFootscandtlslist.get(i).getType().intValue()==1){
						  footmold="高弓足";
					  }else if(wFootscandtlslist.get(i).getType().intValue()==2){
						  footmold="正常足";
					  }else if(wFootscandtlslist.get(i).getType().intValue()==3){
						  footmold="略微扁平";
					  }else if(wFootscandtlslist.get(i).getType().intValue()==4){
						  footmold="轻度扁平";
					  }else if(wFootscandtlslist.get(i).getType().intValue()==5){
						  footmold="中度扁平";
					  }
					  map.put("leftmold", footmold);
				  }else{
					  map.put("rightfoot", wFootscandtlslist.get(i));
					  String footmold="未知";
					  if(wFootscandtlslist.get(i).getType().intValue()==1){
						  footmold="高弓足";
					  }else if(wFootscandtlslist.get(i).getType().intValue()==2){
						  footmold="正常足";
					  }else if(wFootscandtlslist.get(i).getType().intValue()==3){
						  footmold="略微扁平";
					  }else if(wFootscandtlslist.get(i).getType().intValue()==4){
						  footmold="轻度扁平";
					  }else if(wFootscandtlslist.get(i).getType().intValue()==5){
						  footmold="中度扁平";
					  }
					  map.put("rightmold", footmold);
				  }
			  }
			  // footsize comes from the first size row of the scan, or is "" when the scan has
			  // none.
			  String footsize="";
			  WFootsizeExample wFootsizeExample = new WFootsizeExample();
			  wFootsizeExample.createCriteria().andFootscanidEqualTo(wFootscan.getFootscanid());
			  List<WFootsize>  wFootsizeslist = wFootsizeMapper.selectByExample(wFootsizeExample);
			  if(wFootsizeslist!=null && wFootsizeslist.size()>0){
				  footsize=wFootsizeslist.get(0).getSize();
			  }
			  map.put("footsize", footsize);
		 }
		 
		 WVipphotodtlExample wVipphotodtlExample = new WVipphotodtlExample();
		 wVipphotodtlExample.createCriteria().andVipidEqualTo(vipid);
		 wVipphotodtlExample.setOrderByClause(" PhotoIndex ASC");
		 List<WVipphotodtl> wVipphotodtlslist =  iwVipPhotoDtlService.selectByExample(wVipphotodtlExample);
		 map.put("wVipphotodtlslist",wVipphotodtlslist);
		 
		 map.put("vipid",vipid);
		 map.put("type",type);
		 map.put("vip", vip);
		 map.put("viplabel", viplabel);
		 map.put("guides", guides);
		 return new ModelAndView("vipmanager/vipdetail",map);
	 }
	 
	 
	 /**
	  * 会员类型
	  */
	 @RequestMapping("/viptypes")
	 public ModelAndView viptypes(HttpServletRequest request){
		 // Lists member types for editing, excluding id "-111" and ordered by ShowIndex, with
		 // rights from model 806. regentflag is set to "regent" only when an active REGENT
		 // interface row exists.
		 Map<String, Object> map = new HashMap<String, Object>();
		 ViptypeExample example = new ViptypeExample();
		 example.createCriteria().andViptypeidNotEqualTo("-111");
		 example.setOrderByClause("ShowIndex asc");
		 List<Viptype> viptypes = viptypeService.selectByExample(example);
		 map.put("viptypes", viptypes);
		 
		 WUser user = (WUser)(request.getSession().getAttribute("user"));
		 List<String> rights = rightservice.selectOperatingID(user.getRoleid(), 806);
		 map.put("rights", rights);
		 WInterfaceoutExample interfaceoutExample =new WInterfaceoutExample();
		 interfaceoutExample.createCriteria().andActiveEqualTo((byte)1).andSubsystemEqualTo("REGENT");
		 List<WInterfaceout> interfaceoutslist =  wInterfaceoutMapper.selectByExample(interfaceoutExample);
		 if(interfaceoutslist.size()>0){
			 map.put("regentflag","regent");
		 }
		 return new ModelAndView("vipmanager/viptypes", map);
	 }
	 
	 @RequestMapping("/saveviptype")
	 @ResponseBody
	 public JsonMessage saveviptype(HttpServletRequest request,@RequestBody List<Viptype> viptypes){
		 // Saves the posted member types through saveViptypes with the session user. A missing
		 // user, or any exception from the save, comes back as code "0" with a message.
		 JsonMessage jsonMessage = new JsonMessage();
		 try{
			 WUser user = (WUser)(request.getSession().getAttribute("user"));
			 if(user==null){
				 jsonMessage.setCode("0");
				 jsonMessage.setMessage("请登录！");
				 return jsonMessage;
			 }
			 viptypeService.saveViptypes(viptypes,user);
			 jsonMessage.setCode("1");
			 jsonMessage.setMessage("提交成功！");
		 }catch(Exception ee){
			 jsonMessage.setCode("0");
			 jsonMessage.setMessage(ee.getMessage());
		 }
		 return jsonMessage;
	 }
	 
	 
	 @RequestMapping("/vipsearch")
	 public ModelAndView vipsearch(HttpServletRequest request){
		 // Renders the advanced search page. Member types exclude "-111" and are ordered by Grade,
		 // unlike the ShowIndex order used on the type editor.
		 Map<String, Object> map = new HashMap<String, Object>();
		 ViptypeExample example = new ViptypeExample();
		 example.createCriteria().andViptypeidNotEqualTo("-111");
		 example.setOrderByClause("Grade asc");
		 List<Viptype> viptypes = viptypeService.selectByExample(example);
		 map.put("viptypes", viptypes);
		 
		 WLabelExample wLabelExample = new WLabelExample();
		 wLabelExample.setOrderByClause(" ShowIndex asc");
		 List <WLabel> labels = labelService.selectByExample(wLabelExample);
		 List<WLabel> bodyLabels = new ArrayList<WLabel>();
		 List<WLabel> shoppingLabels = new ArrayList<WLabel>();
		 List<WLabel> workLabels = new ArrayList<WLabel>();
		 List<WLabel> familyLabels = new ArrayList<WLabel>();
		 List<WLabel> interestLabels = new ArrayList<WLabel>();
		 
		 List<WLabel> goodsLabels = new ArrayList<WLabel>();
		 List<WLabel> rfmLabels = new ArrayList<WLabel>() ;
		 List<WLabel> ageLabels = new ArrayList<WLabel>();
		 List<WLabel> manageLabels = new ArrayList<WLabel>();
		 // Labels are sorted by labeltype codes 1 to 9 into nine lists; a label with any other
		 // code lands in none of them.
		 for(WLabel lb : labels){
			 if(lb.getLabeltype().intValue() ==1){
				 bodyLabels.add(lb);
			 }else if(lb.getLabeltype().intValue() == 4 ){
				 shoppingLabels.add(lb);
			 }else if(lb.getLabeltype().intValue() ==5 ){
				 workLabels.add(lb);
			 }else if(lb.getLabeltype().intValue() ==6 ){
				 familyLabels.add(lb);
			 }else if(lb.getLabeltype().intValue() ==7){
				 interestLabels.add(lb);
			 }else if(lb.getLabeltype().intValue() ==2 ){
				 goodsLabels.add(lb);
			 }else if(lb.getLabeltype().intValue() ==3 ){
				 rfmLabels.add(lb);
			 }else if(lb.getLabeltype().intValue() ==8){
				 ageLabels.add(lb);
			 }else if(lb.getLabeltype().intValue() ==9){
				 manageLabels.add(lb);
			 }
		 }
		 map.put("bodyLabels", bodyLabels);
		 map.put("shoppingLabels", shoppingLabels);
		 map.put("workLabels", workLabels);
		 map.put("familyLabels", familyLabels);
		 map.put("interestLabels", interestLabels);
		 map.put("goodsLabels", goodsLabels);
		 map.put("rfmLabels", rfmLabels);
		 map.put("ageLabels", ageLabels);
		 map.put("manageLabels", manageLabels);
		 // labeltype is the position of the first non-empty list in the order body, shopping,
		 // work, family, interest, goods, rfm, age, manage, numbered 1 to 9, or 10 when all are
		 // empty. It is the position, not the label's type code: no body labels but some shopping
		 // labels (type 4) gives 2.
		 if(bodyLabels.size()>0){
			 map.put("labeltype", 1);
		 }else if(bodyLabels.size()==0 && shoppingLabels.size()>0){
			 map.put("labeltype", 2);
		 }else if(bodyLabels.size()==0 && shoppingLabels.size()==0 && workLabels.size()>0){
			 map.put("labeltype", 3);
		 }else if(bodyLabels.size()==0 && shoppingLabels.size()==0 && workLabels.size()==0 && familyLabels.size()>0){
			 map.put("labeltype", 4);
		 }else if(bodyLabels.size()==0 && shoppingLabels.size()==0 && workLabels.size()==0 && familyLabels.size()==0 && interestLabels.size()>0){
			 map.put("labeltype", 5);
		 }else if(bodyLabels.size()==0 && shoppingLabels.size()==0 && workLabels.size()==0 && familyLabels.size()==0 && interestLabels.size()==0 && goodsLabels.size()>0){
			 map.put("labeltype", 6);
		 }else if(bodyLabels.size()==0 && shoppingLabels.size()==0 && workLabels.size()==0 && familyLabels.size()==0 && interestLabels.size()==0 && goodsLabels.size()==0 && rfmLabels.size()>0){
			 map.put("labeltype", 7);
		 }else if(bodyLabels.size()==0 && shoppingLabels.size()==0 && workLabels.size()==0 && familyLabels.size()==0 && interestLabels.size()==0 && goodsLabels.size()==0 && rfmLabels.size()==0 && ageLabels.size()>0){
			 map.put("labeltype", 8);
		 }else if(bodyLabels.size()==0 && shoppingLabels.size()==0 && workLabels.size()==0 && familyLabels.size()==0 && interestLabels.size()==0 && goodsLabels.size()==0 && rfmLabels.size()==0 && ageLabels.size()==0 && manageLabels.size()>0){
			 map.put("labeltype", 9);
		 }else{
			 map.put("labeltype", 10);
		 }
		 
		 TpAreasExample aExample = new TpAreasExample();
		 aExample.createCriteria().andTypeEqualTo(2);
		 List<TpAreas> areas = areasService.selectByExample(aExample);
		 map.put("areas", areas);
		 WUser user = (WUser)(request.getSession().getAttribute("user"));
		 List<String> rights = rightservice.selectOperatingID(user.getRoleid(), 807);
		 map.put("rights", rights);
		 return new ModelAndView("vipmanager/vipsearch", map);
	 }
	 
	 
	 @RequestMapping("/searchlistdata")
	 @ResponseBody
	 public JsonMessage searchlistdata(HttpServletRequest request,@RequestBody Vipsearch vipsearch){
		 // Runs the advanced search for one page. The posted Vipsearch supplies types, labels,
		 // areas, measurement ranges and spending ranges. buynumber, buymoney, buyprice, pageno
		 // and pagesize come from query parameters, and an empty status is sent as "-1".
		 WUser user = (WUser)(request.getSession().getAttribute("user"));
		 JsonMessage jsonMessage = new JsonMessage();
		 String vip = vipsearch.getVip();
		 String department = vipsearch.getDepartment();
		 String birthday = vipsearch.getBirthday();
		 String status = vipsearch.getStatus();
		 if(status.equals("")){
			 status = "-1";
		 }
		 
		 // In this handler the free-text vip field is the one value passed through SqlParamFilter;
		 // a rejected value returns code "0".
		 if(!SqlParamFilter.IsHaveAttack(vip)){
			 jsonMessage.setCode("0");
			 jsonMessage.setMessage("输入的查询内容包含非法字符");
			 return jsonMessage;
		 }
		 String pagesize = request.getParameter("pagesize");
		 String pageno = request.getParameter("pageno");
		 
		 List<String> typelist = vipsearch.getViptypes();
		 Map<String, String> exp = vipsearch.getExpenses();
		 List<Integer> labellist = vipsearch.getViplabels();
		 List<String> arealist = vipsearch.getAreas();
		 Map<String, String> prop = vipsearch.getVipsizes();
		 
		 // Both builders run on the posted maps before paging; a non-numeric range value makes
		 // numericValues throw out of the handler.
		 String props = Buildprop(prop);
         
         String expens = BuildExpens(exp, vip);
         String province = vipsearch.getProvince();
         String city = vipsearch.getCity();
         String cdndec = vipsearch.getCdndec();
         System.out.println(Common.unescape(cdndec));
         String buynumber = request.getParameter("buynumber");
         String buymoney = request.getParameter("buymoney");
         String buyprice = request.getParameter("buyprice");
		 HashMap<String, Object> viplist= vipSevice.searchViplist(typelist, labellist, arealist, props, expens,
				 department, birthday, status, Integer.valueOf(pageno), Integer.valueOf(pagesize),province,city,buynumber,buymoney,buyprice);
		 List<LinkedHashMap<String, Object>> rights = rightservice.selectDtlByModel(user.getRoleid(), 807);
		 viplist.put("rights", rights);
		 jsonMessage.setCode("1");
		 jsonMessage.setData(viplist);
		 return jsonMessage;
	 }
	 
	 /**
	  * Builds the spending and activity part of the advanced search. Values are normalized by
	  * numericValues first. A lower key (suffix 1), an upper key (suffix 2) or both add one clause
	  * per metric, chosen by which keys are present rather than by their values. All clauses,
	  * including the name/phone match, are joined with " or " and wrapped in one pair of
	  * parentheses; with nothing set the result is "".
	  */
	 private String BuildExpens(Map<String, String> exp, String vip) {
	        exp = numericValues(exp);
	        // Single quotes in the name text are doubled before it goes inside the LIKE literals,
	        // and the same text is matched against both name and mobile phone.
	        String likeVip = vip.replace("'", "''");
	        String expens = vip.equals("")?"":"(a.vip like '%" + likeVip + "%' or a.MobilePhone like '%" + likeVip + "%')";
	        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        Date date = new Date();
	        Calendar calendar1 = new GregorianCalendar();
	        Calendar calendar2 = new GregorianCalendar();
	        // Date metrics are counted in days back from now, with suffix 1 the nearer bound and
	        // suffix 2 the farther one. lastpurchaseddate1 = 30 and lastpurchaseddate2 = 90 give a
	        // range from now minus 90 days to now minus 30 days, keeping the current time of day.
	        // Suffix 1 alone means at least that many days ago, and suffix 2 alone means at most
	        // that many.
	        if(exp.containsKey("lastpurchaseddate1") && exp.containsKey("lastpurchaseddate2")){
	        	calendar1.setTime(date);
	        	calendar1.add(Calendar.DATE,-1*Integer.valueOf(exp.get("lastpurchaseddate1")));
	        	calendar2.setTime(date);
	        	calendar2.add(Calendar.DATE,-1*Integer.valueOf(exp.get("lastpurchaseddate2")));
	        	expens = expens+ ((!expens.equals("")?" or ":""))+ "(a.lastpurchaseddate between '"+df.format(calendar2.getTime())+"' and '"+df.format(calendar1.getTime())+"')";
	        }else if(exp.containsKey("lastpurchaseddate1") && !exp.containsKey("lastpurchaseddate2")){
	        	calendar1.setTime(date);
	        	calendar1.add(Calendar.DATE,-1*Integer.valueOf(exp.get("lastpurchaseddate1")));
	        	expens = expens+ ((!expens.equals("")?" or ":""))+ "(a.lastpurchaseddate <='"+df.format(calendar1.getTime())+"')";
	        }else if(!exp.containsKey("lastpurchaseddate1") && exp.containsKey("lastpurchaseddate2")){
	        	calendar2.setTime(date);
	        	calendar2.add(Calendar.DATE,-1*Integer.valueOf(exp.get("lastpurchaseddate2")));
	        	expens = expens+ ((!expens.equals("")?" or ":""))+ "(a.lastpurchaseddate >='"+df.format(calendar2.getTime())+"')";
	        }
	        
	        // Count and amount metrics compare isnull(column,0), so a member with no value counts
	        // as 0. For example, buytimes2 = 3 alone matches buy counts from 0 to 3, including
	        // null. The bounds are written as quoted literals.
	        if(exp.containsKey("buytimes1") && exp.containsKey("buytimes2")){
	        	expens = expens+ ((!expens.equals("")?" or ":""))+ "(isnull(a.buytimes,0) between '"+exp.get("buytimes1")+"' and '"+exp.get("buytimes2")+"')";
	        }else if(exp.containsKey("buytimes1") && !exp.containsKey("buytimes2")){
	        	expens = expens+ ((!expens.equals("")?" or ":""))+ "(isnull(a.buytimes,0) >='"+exp.get("buytimes1")+"')";
	        }else if(!exp.containsKey("buytimes1") && exp.containsKey("buytimes2")){
	        	expens = expens+ ((!expens.equals("")?" or ":"")) + "(isnull(a.buytimes,0) <='"+exp.get("buytimes2")+"')";
	        }
	        if(exp.containsKey("purchasedamount1") && exp.containsKey("purchasedamount2")){
	        	expens = expens+ ((!expens.equals("")?" or ":""))+"(isnull(a.purchasedamount,0) between '"+exp.get("purchasedamount1")+"' and '"+exp.get("purchasedamount2")+"')";
	        }else if(exp.containsKey("purchasedamount1") && !exp.containsKey("purchasedamount2")){
	        	expens = expens+ ((!expens.equals("")?" or ":""))+"(isnull(a.purchasedamount,0) >='"+exp.get("purchasedamount1")+"')";
	        }else if(!exp.containsKey("purchasedamount1") && exp.containsKey("purchasedamount2")){
	        	expens = expens+ ((!expens.equals("")?" or ":""))+"(isnull(a.purchasedamount,0) <='"+exp.get("purchasedamount2")+"')";
	        }
	        
	        if(exp.containsKey("buyprice1") && exp.containsKey("buyprice2")){
	        	expens = expens+ ((!expens.equals("")?" or ":""))+ "(isnull(a.buyprice,0) between '"+exp.get("buyprice1")+"' and '"+exp.get("buyprice2")+"')";
	        }else if(exp.containsKey("buyprice1") && !exp.containsKey("buyprice2")){
	        	expens = expens+ ((!expens.equals("")?" or ":""))+ "(isnull(a.buyprice,0) >='"+exp.get("buyprice1")+"')";
	        }else if(!exp.containsKey("buyprice1") && exp.containsKey("buyprice2")){
	        	expens = expens+ ((!expens.equals("")?" or ":""))+ "(isnull(a.buyprice,0) <='"+exp.get("buyprice2")+"')";
	        }
	        
	        if(exp.containsKey("usablepoint1") && exp.containsKey("usablepoint2")){
	        	expens = expens+ ((!expens.equals("")?" or ":""))+ "(isnull(a.usablepoint,0) between '"+exp.get("usablepoint1")+"' and '"+exp.get("usablepoint2")+"')";
	        }else if(exp.containsKey("usablepoint1") && !exp.containsKey("usablepoint2")){
	        	expens = expens+ ((!expens.equals("")?" or ":""))+ "(isnull(a.usablepoint,0) >='"+exp.get("usablepoint1")+"')";
	        }else if(!exp.containsKey("usablepoint1") && exp.containsKey("usablepoint2")){
	        	expens = expens+ ((!expens.equals("")?" or ":""))+ "(isnull(a.usablepoint,0) <='"+exp.get("usablepoint2")+"')";
	        }
	        
	        if(exp.containsKey("usabledepositamount1") && exp.containsKey("usabledepositamount2")){
	        	expens = expens+ ((!expens.equals("")?" or ":""))+ "(isnull(a.usabledepositamount,0) between '"+exp.get("usabledepositamount1")+"' and '"+exp.get("usabledepositamount2")+"')";
	        }else if(exp.containsKey("usabledepositamount1") && !exp.containsKey("usabledepositamount2")){
	        	expens = expens+ ((!expens.equals("")?" or ":""))+ "(isnull(a.usabledepositamount,0) >='"+exp.get("usabledepositamount1")+"')";
	        }else if(!exp.containsKey("usabledepositamount1") && exp.containsKey("usabledepositamount2")){
	        	expens = expens+ ((!expens.equals("")?" or ":""))+ "(isnull(a.usabledepositamount,0) <='"+exp.get("usabledepositamount2")+"')";
	        }
	        
	        // enrollmentdate and lastchatdate reuse calendar1 and calendar2, but each branch
	        // resets them to the same captured moment before adding days, so earlier metrics do
	        // not shift these bounds.
	        if(exp.containsKey("enrollmentdate1") && exp.containsKey("enrollmentdate2")){
	        	calendar1.setTime(date);
	        	calendar1.add(Calendar.DATE,-1*Integer.valueOf(exp.get("enrollmentdate1")));
	        	calendar2.setTime(date);
	        	calendar2.add(Calendar.DATE,-1*Integer.valueOf(exp.get("enrollmentdate2")));
	        	expens = expens+ ((!expens.equals("")?" or ":""))+ "(a.enrollmentdate between '"+df.format(calendar2.getTime())+"' and '"+df.format(calendar1.getTime())+"')";
	        }else if(exp.containsKey("enrollmentdate1") && !exp.containsKey("enrollmentdate2")){
	        	calendar1.setTime(date);
	        	calendar1.add(Calendar.DATE,-1*Integer.valueOf(exp.get("enrollmentdate1")));
	        	expens = expens+ ((!expens.equals("")?" or ":""))+ "(a.enrollmentdate <='"+df.format(calendar1.getTime())+"')";
	        }else if(!exp.containsKey("enrollmentdate1") && exp.containsKey("enrollmentdate2")){
	        	calendar2.setTime(date);
	        	calendar2.add(Calendar.DATE,-1*Integer.valueOf(exp.get("enrollmentdate2")));
	        	expens = expens+ ((!expens.equals("")?" or ":""))+ "(a.enrollmentdate >='"+df.format(calendar2.getTime())+"')";
	        }
	        
	        if(exp.containsKey("lastchatdate1") && exp.containsKey("lastchatdate2")){
	        	calendar1.setTime(date);
	        	calendar1.add(Calendar.DATE,-1*Integer.valueOf(exp.get("lastchatdate1")));
	        	calendar2.setTime(date);
	        	calendar2.add(Calendar.DATE,-1*Integer.valueOf(exp.get("lastchatdate2")));
	        	expens = expens+ ((!expens.equals("")?" or ":"")) + "(a.lastchatdate between '"+df.format(calendar2.getTime())+"' and '"+df.format(calendar1.getTime())+"')";
	        }else if(exp.containsKey("lastchatdate1") && !exp.containsKey("lastchatdate2")){
	        	calendar1.setTime(date);
	        	calendar1.add(Calendar.DATE,-1*Integer.valueOf(exp.get("lastchatdate1")));
	        	expens = expens+ ((!expens.equals("")?" or ":"")) + "(a.lastchatdate <='"+df.format(calendar1.getTime())+"')";
	        }else if(!exp.containsKey("lastchatdate1") && exp.containsKey("lastchatdate2")){
	        	calendar2.setTime(date);
	        	calendar2.add(Calendar.DATE,-1*Integer.valueOf(exp.get("lastchatdate2")));
	        	expens = expens+ ((!expens.equals("")?" or ":"")) + "(a.lastchatdate >='"+df.format(calendar2.getTime())+"')";
	        }
	        // The outer parentheses keep the or-chain as one unit if it is later ANDed with other
	        // conditions.
	        expens = expens.equals("")?"":("("+expens+")");
	        return expens;
	    }
	    /**
	     * Returns a new map and leaves the input unchanged. Each non-blank value is parsed by
	     * java.math.BigDecimal and rewritten with toPlainString, so " 1.5E2 " becomes "150" and
	     * "007" becomes "7". Null or blank values are copied as they are, and any other text
	     * throws NumberFormatException, so range values inserted into the condition text are plain
	     * numbers.
	     */
	    private Map<String, String> numericValues(Map<String, String> values) {
	        Map<String, String> result = new HashMap<String, String>();
	        for (Map.Entry<String, String> entry : values.entrySet()) {
	            String value = entry.getValue();
	            result.put(entry.getKey(), (value == null || value.trim().equals("")) ? value
	                    : new java.math.BigDecimal(value.trim()).toPlainString());
	        }
	        return result;
	    }

	    /**
	     * Builds the body-measurement part of the search by the same rules as BuildExpens, on the
	     * p alias. Values are normalized, each measurement adds a between, >= or <= clause by
	     * which of its keys are present, and clauses are joined with " or " inside one pair of
	     * parentheses, or "" when none apply. For example, height1 = 160 and weight2 = 60 give
	     * "((p.height >='160') or (p.weight <='60'))".
	     */
	    private String Buildprop(Map<String, String> prop) {
	        prop = numericValues(prop);
	        String props = "";
	        // Height is handled first, so it is added with no separator check.
	        if(prop.containsKey("height1") && prop.containsKey("height2")){
	        	props = props +"(p.height between '"+prop.get("height1")+"' and '"+prop.get("height2")+"')";
	        }else if(prop.containsKey("height1") && !prop.containsKey("height2")){
	        	props = props + "(p.height >='"+prop.get("height1")+"')";
	        }else if(!prop.containsKey("height1") && prop.containsKey("height2")){
	        	props = props + "(p.height <='"+prop.get("height2")+"')";
	        }
	        if(prop.containsKey("weight1") && prop.containsKey("weight2")){
	        	props = props + ((!props.equals("")?" or ":""))+ "(p.weight between '"+prop.get("weight1")+"' and '"+prop.get("weight2")+"')";
	        }else if(prop.containsKey("weight1") && !prop.containsKey("weight2")){
	        	props = props+ ((!props.equals("")?" or ":"")) + "(p.weight >='"+prop.get("weight1")+"')";
	        }else if(!prop.containsKey("weight1") && prop.containsKey("weight2")){
	        	props = props+ ((!props.equals("")?" or ":"")) + "(p.weight <='"+prop.get("weight2")+"')";
	        }
	        if(prop.containsKey("bust1") && prop.containsKey("bust2")){
	        	props = props+ ((!props.equals("")?" or ":"")) + "(p.bust between '"+prop.get("bust1")+"' and '"+prop.get("bust2")+"')";
	        }else if(prop.containsKey("bust1") && !prop.containsKey("bust2")){
	        	props = props + ((!props.equals("")?" or ":""))+"(p.bust >='"+prop.get("bust1")+"')";
	        }else if(!prop.containsKey("bust1") && prop.containsKey("bust2")){
	        	props = props+ ((!props.equals("")?" or ":"")) + "(p.bust <='"+prop.get("bust2")+"')";
	        }
	        if(prop.containsKey("waistline1") && prop.containsKey("waistline2")){
	        	props = props + ((!props.equals("")?" or ":""))+"(p.waistline between '"+prop.get("waistline1")+"' and '"+prop.get("waistline2")+"')";
	        }else if(prop.containsKey("waistline1") && !prop.containsKey("waistline2")){
	        	props = props + ((!props.equals("")?" or ":""))+"(p.waistline >='"+prop.get("waistline1")+"')";
	        }else if(!prop.containsKey("waistline1") && prop.containsKey("waistline2")){
	        	props = props + ((!props.equals("")?" or ":""))+"(p.waistline <='"+prop.get("waistline2")+"')";
	        }
	        if(prop.containsKey("hips1") && prop.containsKey("hips2")){
	        	props = props + ((!props.equals("")?" or ":""))+ "(p.hips between '"+prop.get("hips1")+"' and '"+prop.get("hips2")+"')";
	        }else if(prop.containsKey("hips1") && !prop.containsKey("hips2")){
	        	props = props + ((!props.equals("")?" or ":""))+ "(p.hips >='"+prop.get("hips1")+"')";
	        }else if(!prop.containsKey("hips1") && prop.containsKey("hips2")){
	        	props = props+ ((!props.equals("")?" or ":"")) + "(p.hips <='"+prop.get("hips2")+"')";
	        }
	        if(prop.containsKey("shoulder1") && prop.containsKey("shoulder2")){
	        	props = props+ ((!props.equals("")?" or ":"")) + "(p.shoulder between '"+prop.get("shoulder1")+"' and '"+prop.get("shoulder2")+"')";
	        }else if(prop.containsKey("shoulder1") && !prop.containsKey("shoulder2")){
	        	props = props + ((!props.equals("")?" or ":""))+"(p.shoulder >='"+prop.get("shoulder1")+"')";
	        }else if(!prop.containsKey("shoulder1") && prop.containsKey("shoulder2")){
	        	props = props + ((!props.equals("")?" or ":"")) + "(p.shoulder <='"+prop.get("shoulder2")+"')";
	        }
	        if(prop.containsKey("uparmsize1") && prop.containsKey("uparmsize2")){
	        	props = props+ ((!props.equals("")?" or ":"")) + "(p.uparmsize between '"+prop.get("uparmsize1")+"' and '"+prop.get("uparmsize2")+"')";
	        }else if(prop.containsKey("uparmsize1") && !prop.containsKey("uparmsize2")){
	        	props = props + ((!props.equals("")?" or ":""))+"(p.uparmsize >='"+prop.get("uparmsize1")+"')";
	        }else if(!prop.containsKey("uparmsize1") && prop.containsKey("uparmsize2")){
	        	props = props + ((!props.equals("")?" or ":"")) + "(p.uparmsize <='"+prop.get("uparmsize2")+"')";
	        }
	        if(prop.containsKey("uparmsize1") && prop.containsKey("uparmsize2")){
	        	props = props+ ((!props.equals("")?" or ":"")) + "(p.uparmsize between '"+prop.get("uparmsize1")+"' and '"+prop.get("uparmsize2")+"')";
	        }else if(prop.containsKey("uparmsize1") && !prop.containsKey("uparmsize2")){
	        	props = props + ((!props.equals("")?" or ":""))+"(p.uparmsize >='"+prop.get("uparmsize1")+"')";
	        }else if(!prop.containsKey("uparmsize1") && prop.containsKey("uparmsize2")){
	        	props = props + ((!props.equals("")?" or ":"")) + "(p.uparmsize <='"+prop.get("uparmsize2")+"')";
	        }
	        if(prop.containsKey("bottombust1") && prop.containsKey("bottombust2")){
	        	props = props+ ((!props.equals("")?" or ":"")) + "(p.bottombust between '"+prop.get("bottombust1")+"' and '"+prop.get("bottombust2")+"')";
	        }else if(prop.containsKey("bottombust1") && !prop.containsKey("bottombust2")){
	        	props = props + ((!props.equals("")?" or ":""))+"(p.bottombust >='"+prop.get("bottombust1")+"')";
	        }else if(!prop.containsKey("bottombust1") && prop.containsKey("bottombust2")){
	        	props = props + ((!props.equals("")?" or ":"")) + "(p.bottombust <='"+prop.get("bottombust2")+"')";
	        }
	        if(prop.containsKey("footlen1") && prop.containsKey("footlen2")){
	        	props = props+ ((!props.equals("")?" or ":"")) + "(p.footlen between '"+prop.get("footlen1")+"' and '"+prop.get("footlen2")+"')";
	        }else if(prop.containsKey("footlen1") && !prop.containsKey("footlen2")){
	        	props = props + ((!props.equals("")?" or ":""))+"(p.footlen >='"+prop.get("footlen1")+"')";
	        }else if(!prop.containsKey("footlen1") && prop.containsKey("footlen2")){
	        	props = props + ((!props.equals("")?" or ":"")) + "(p.footlen <='"+prop.get("footlen2")+"')";
	        }
	        if(prop.containsKey("footwidth1") && prop.containsKey("footwidth2")){
	        	props = props+ ((!props.equals("")?" or ":"")) + "(p.footwidth between '"+prop.get("footwidth1")+"' and '"+prop.get("footwidth2")+"')";
	        }else if(prop.containsKey("footwidth1") && !prop.containsKey("footwidth2")){
	        	props = props + ((!props.equals("")?" or ":""))+"(p.footwidth >='"+prop.get("footwidth1")+"')";
	        }else if(!prop.containsKey("footwidth1") && prop.containsKey("footwidth2")){
	        	props = props + ((!props.equals("")?" or ":"")) + "(p.footwidth <='"+prop.get("footwidth2")+"')";
	        }
	        if(prop.containsKey("footcycle1") && prop.containsKey("footcycle2")){
	        	props = props+ ((!props.equals("")?" or ":"")) + "(p.footcycle between '"+prop.get("footcycle1")+"' and '"+prop.get("footcycle2")+"')";
	        }else if(prop.containsKey("footcycle1") && !prop.containsKey("footcycle2")){
	        	props = props + ((!props.equals("")?" or ":"")) +"(p.footcycle >='"+prop.get("footcycle1")+"')";
	        }else if(!prop.containsKey("footcycle1") && prop.containsKey("footcycle2")){
	        	props = props + ((!props.equals("")?" or ":"")) +"(p.footcycle <='"+prop.get("footcycle2")+"')";
	        }
	        props = props.equals("")?"":("("+props+")");
	        return props;
	    }
	    
	    @RequestMapping("/getticket")
	    @ResponseBody
	    public JsonMessage getticket(HttpServletRequest request){
	    	JsonMessage jsonMessage=new JsonMessage();
	    	// Returns the coupon choices from ticketService.dropdownticket.
	    	List<LinkedHashMap<String,Object>> tickets = ticketService.dropdownticket();
	    	jsonMessage.setCode("1");
	    	jsonMessage.setData(tickets);
	    	return jsonMessage;
	    }
	    
	    /**
		 * 赠送优惠
		 */
	    @RequestMapping("/dopressent")
		@ResponseBody
		public JsonMessage dopressent(HttpServletRequest request) {
	    	// Gives a coupon, points or money to members picked on the page. vipids arrives
	    	// escaped and '^'-separated. After Common.unescape, entries equal to "[[<>]]" are
	    	// dropped, so "A^[[<>]]^B" yields A and B. The matching members become maps with the
	    	// keys VIPID, VIP, MobilePhone, VIPNO, Code and wxId, the shape every gift service
	    	// below receives.
	    	String[] vipids = Common.unescape(request.getParameter("vipids")).split("\\^");
	    	String ticketid = request.getParameter("ticketid");
	    	String points = request.getParameter("points");
	    	String moneys = request.getParameter("moneys");
	    	WUser user = (WUser) request.getSession().getAttribute("user");
	    	WInterfaceoutExample interfaceoutExample=new WInterfaceoutExample();
	 		interfaceoutExample.createCriteria().andActiveEqualTo((byte)1);
	 		List<WInterfaceout> interfaceouts=interfaceoutService.selectByExample(interfaceoutExample);
	    	List<String> vstr = new ArrayList<String>();
	    	for(String s:vipids)
	    		if(!s.equals("[[<>]]")) vstr.add(s);
	    	VipExample example = new VipExample();
	    	example.createCriteria().andVipidIn(vstr);
	    	List<Vip> vips = vipSevice.selectByExample(example);
	    	List<LinkedHashMap<String,Object>> viplist=new ArrayList<LinkedHashMap<String,Object>>();
	    	for(Vip vp : vips){
	    		LinkedHashMap<String,Object> map = new LinkedHashMap<String,Object>();
	    		map.put("VIPID", vp.getVipid());
	    		map.put("VIP", vp.getVip());
	    		map.put("MobilePhone", vp.getMobilephone());
	    		map.put("VIPNO", vp.getVipno());
	    		map.put("Code", vp.getCode());
	    		map.put("wxId", vp.getWxid());
	    		viplist.add(map);
	    	}
	    	// Routing: an active REGENT row goes to iRegentService, VIP goes to the VIP subsystem
	    	// client, and Zhx goes to the F100 or the standard Zhx client by version. With no
	    	// active rows, vipSevice handles the gift locally. Active rows that match none of
	    	// these reach the final return null.
	    	if(interfaceouts.size()>0){
				   WInterfaceout interfaceout=new WInterfaceout();
					for (int i = 0; i < interfaceouts.size(); i++) {
						if("VIP".equals(interfaceouts.get(i).getSubsystem())){
							interfaceout=interfaceouts.get(i);
						}
						if("REGENT".equals(interfaceouts.get(i).getSubsystem())){
							interfaceout=interfaceouts.get(i);
						}
						if("Zhx".equals(interfaceouts.get(i).getSubsystem())){
							interfaceout=interfaceouts.get(i);
						}
					}
					if("REGENT".equals(interfaceout.getSubsystem())){
						return iRegentService.doPressent(viplist, ticketid, points, moneys, user,"");
					}else if("VIP".equals(interfaceout.getSubsystem())){
						return baisonApiService.sendPressent(viplist, ticketid, points, moneys, user,"");
					}else if("Zhx".equals(interfaceout.getSubsystem())){
						if("F100".equals(interfaceout.getVersion())){
							return iZhxF100ApiService.doPressent(interfaceout,viplist, ticketid, points, moneys,user,"");
						}else{
							return iZhxApiService.doPressent(interfaceout, viplist, ticketid, points, moneys,user,"");
						}
					}
				}else{
					return vipSevice.doPressent(viplist, ticketid, points, moneys, user, "");
				}
	    	return null;
	    }
		/**
	     * 赠送优惠
	     */
	    @RequestMapping("/sopressent")
	    @ResponseBody
	    public JsonMessage sopressent(HttpServletRequest request,@RequestBody Vipsearch vipsearch){
	    	// Gives the same gifts to every member matched by an advanced search instead of a
	    	// picked list. The search is rebuilt from the posted Vipsearch and run unpaged by
	    	// searchVipBaselist, and the selection size is logged under model 807, operation
	    	// 807003. In this handler the unescaped cdndec reaches only the local doPressent; the
	    	// remote clients get "".
	    	String vip = vipsearch.getVip();
	    	String cdndec=Common.unescape(vipsearch.getCdndec());
	         String department = vipsearch.getDepartment();
	         List<String> typelist = vipsearch.getViptypes();
	         Map<String, String> exp = vipsearch.getExpenses();
	         List<Integer> labellist = vipsearch.getViplabels();
	         List<String> arealist = vipsearch.getAreas();
	         Map<String, String> prop = vipsearch.getVipsizes();
	         
	         String props = Buildprop(prop);
	         
	         String expens = BuildExpens(exp, vip);

	         String birthday = vipsearch.getBirthday();
	         String status = vipsearch.getStatus();
	         if(status.equals("")){
	        	 status = "-1";
	         }
	         String province = vipsearch.getProvince();
	         String city = vipsearch.getCity();
	         List<LinkedHashMap<String, Object>> viplist= vipSevice.searchVipBaselist(typelist, labellist, arealist, props, expens,
					 department, birthday, status, province, city);
	         iwLogsService.insert(new Date(),(byte)1,0,"",807,"会员营销",807003,"赠送优惠","选取会员数"+String.valueOf(viplist.size()));
	         String ticketid = request.getParameter("ticketid");
	    	 String points = request.getParameter("points");
	    	 String moneys = request.getParameter("moneys");
	    	 WUser user = (WUser) request.getSession().getAttribute("user");
	    	 WInterfaceoutExample interfaceoutExample=new WInterfaceoutExample();
	 		 interfaceoutExample.createCriteria().andActiveEqualTo((byte)1);
	 		 List<WInterfaceout> interfaceouts=interfaceoutService.selectByExample(interfaceoutExample);
	 		 // Repeat guard: when a coupon is being given, the first member of the result is
	 		 // checked for the same coupon. If that member's newest grant is under 60 minutes old,
	 		 // the whole run is refused with code "0". The minute count is whole-minute integer
	 		 // division, so 59.9 minutes gives 59 and blocks, while 60 passes. Only that first
	 		 // member is checked.
	 		 if(ticketid!=null && !ticketid.equals("") && viplist.size()>0){
	 			WVipticketExample tickExample = new WVipticketExample();
	 			tickExample.createCriteria().andVipidEqualTo(viplist.get(0).get("VIPID").toString()).andTicketidEqualTo(Long.valueOf(ticketid));
	 			tickExample.setOrderByClause(" gettime desc ");
	 			List<WVipticket> tickets = vipTicketService.selectByExample(tickExample);
	 			if(tickets.size()>0 && (new Date().getTime() - tickets.get(0).getGettime().getTime())/(1000*60)<60){
	 				JsonMessage msg = new JsonMessage();
	 				msg.setCode("0");
	 		    	msg.setMessage("已拦截重复赠送");
	 		    	return msg;
	 			}
	 		 }	   
	 		// Routing follows dopressent, except that active rows with no recognised subsystem
	 		// return null in the inner else.
	 		if(interfaceouts.size()>0){
	 			WInterfaceout interfaceout = new WInterfaceout();
				for (int i = 0; i < interfaceouts.size(); i++) {
					if("VIP".equals(interfaceouts.get(i).getSubsystem())){
						interfaceout = interfaceouts.get(i);
					}
					if("REGENT".equals(interfaceouts.get(i).getSubsystem())){
						interfaceout = interfaceouts.get(i);
					}
					if("Zhx".equals(interfaceouts.get(i).getSubsystem())){
						interfaceout = interfaceouts.get(i);
					}
				}
				if("REGENT".equals(interfaceout.getSubsystem())){
					return iRegentService.doPressent(viplist, ticketid, points, moneys, user,"");
				}else if("VIP".equals(interfaceout.getSubsystem())){
					return baisonApiService.sendPressent(viplist, ticketid, points, moneys, user,"");
				}else if("Zhx".equals(interfaceout.getSubsystem())){
					if("F100".equals(interfaceout.getVersion())){
						return iZhxF100ApiService.doPressent(interfaceout, viplist, ticketid, points, moneys,user,"");
					}else{
						// The standard Zhx path writes a second log entry before the call starts.
						iwLogsService.insert(new Date(),(byte)1,0,"",807,"会员营销",807003,"赠送优惠","开始执行赠送");
						return iZhxApiService.doPressent(interfaceout, viplist, ticketid, points, moneys,user,"");
					}
				}else{
					return null;
				}
			}else{
				return vipSevice.doPressent(viplist, ticketid, points, moneys,user,cdndec);
			}
	    }
	    
	 
	    @RequestMapping("/wmaplistdata")
		@ResponseBody
		public JsonMessage wmaplistdata(HttpServletRequest request) {
	    	JsonMessage jsonMessage = new JsonMessage();
	    	String conditions ="";
	    	String pagesize = request.getParameter("pagesize");
		 	String pageno = request.getParameter("pageno");
		 	// Pages mapService.wMapList rows with an empty condition string, so this handler
		 	// applies no filter.
		 	HashMap<String,Object> wmap = mapService.wMapList(conditions, Integer.valueOf(pageno), Integer.valueOf(pagesize));
		 	jsonMessage.setCode("1");
		 	jsonMessage.setData(wmap);
	    	return jsonMessage;
	    }
	    
	    
	    /**
		 * 群发消息
		 */ 
	    @RequestMapping("/sendmsg")
		@ResponseBody
		public JsonMessage sendmsg(HttpServletRequest request) {
	    	// Sends the item chosen by mapid to the picked members through muchsend, together with
	    	// the session user's number, id and name. vipids is unescaped when read and again
	    	// before the '^' split, and then "[[<>]]" markers are dropped. mapid must parse as a
	    	// short, and any failure comes back as code "0" with the cause appended.
	    	String mapid = request.getParameter("mapid");
	    	String vipids = Common.unescape(request.getParameter("vipids"));
	    	JsonMessage jsonMessage = new JsonMessage();
	    	try{
	    		WUser aUser = (WUser)request.getSession().getAttribute("user");
	    		if(aUser==null) {
	    			jsonMessage.setCode("0");
		    		jsonMessage.setMessage("请登录！");
		    		return jsonMessage;
	    		}
	    		List<String> vstr = new ArrayList<String>();
	    		for(String s:Common.unescape(vipids).split("\\^"))
		    	 if(!s.equals("[[<>]]")) vstr.add(s);	
	    		VipExample example = new VipExample();
		    	example.createCriteria().andVipidIn(vstr);
		    	List<Vip> vips = vipSevice.selectByExample(example);
		    	List<LinkedHashMap<String,Object>> viplist=new ArrayList<LinkedHashMap<String,Object>>();
		    	for(Vip vp : vips){
		    		LinkedHashMap<String,Object> map = new LinkedHashMap<String,Object>();
		    		map.put("VIPID", vp.getVipid());
		    		map.put("VIP", vp.getVip());
		    		map.put("MobilePhone", vp.getMobilephone());
		    		map.put("VIPNO", vp.getVipno());
		    		map.put("Code", vp.getCode());
		    		map.put("wxId", vp.getWxid());
		    		// interactionTime is the last interaction in epoch milliseconds as text, or
		    		// "0" when the member has none.
		    		String interactionTime = "0";
		    		if(vp.getInteractiontime()!=null){
		    			interactionTime = String.valueOf(vp.getInteractiontime().getTime());
		    		}
		    		map.put("interactionTime", interactionTime);
		    		viplist.add(map);
		    	}
	    		return mapService.muchsend(Short.valueOf(mapid), viplist, aUser.getUserno(), aUser.getUserid(),aUser.getUsername(),"");
	    	}catch(Exception e){
	    		jsonMessage.setCode("0");
				jsonMessage.setMessage("发送失败！"+e.getMessage());
				return jsonMessage;
	    	}
	    }
	    
	    /**
	     * 按查询结果群发消息
	     */ 
	    @RequestMapping("/sosendmsg")
	    @ResponseBody
	    public JsonMessage sosendmsg(HttpServletRequest request,@RequestBody Vipsearch vipsearch){
	    	// Sends to every member matched by an advanced search built as in sopressent, and
	    	// passes the unescaped cdndec to muchsend. The unpaged search runs before the session
	    	// user is checked.
	    	String vip = vipsearch.getVip();
	         String department = vipsearch.getDepartment();
	         List<String> typelist = vipsearch.getViptypes();
	         Map<String, String> exp = vipsearch.getExpenses();
	         List<Integer> labellist = vipsearch.getViplabels();
	         List<String> arealist = vipsearch.getAreas();
	         Map<String, String> prop = vipsearch.getVipsizes();
	         
	         String props = Buildprop(prop);
	         
	         String expens = BuildExpens(exp, vip);
	         String cdndec =  Common.unescape(vipsearch.getCdndec());
	         String birthday = vipsearch.getBirthday();
	         String status = vipsearch.getStatus();
	         String province = vipsearch.getProvince();
	         String city = vipsearch.getCity();
	         List<LinkedHashMap<String, Object>> viplist =  vipSevice.searchVipBaselist(typelist, labellist, arealist, props, expens,
					 department, birthday, status, province, city);
	         String mapid = request.getParameter("mapid");
	    	 JsonMessage jsonMessage = new JsonMessage();
	    	 try{
	    		WUser aUser = (WUser)request.getSession().getAttribute("user");
	    		if(aUser==null) {
	    			jsonMessage.setCode("0");
		    		jsonMessage.setMessage("请登录！");
		    		return jsonMessage;
	    		}
	    		return mapService.muchsend(Short.valueOf(mapid), viplist, aUser.getUserno(), aUser.getUserid(),aUser.getUsername(),cdndec);
	    	}catch(Exception e){
	    		jsonMessage.setCode("0");
				jsonMessage.setMessage("发送失败！"+e.getMessage());
				return jsonMessage;
	    	}
	    }
	    
	    /**
		 * 添加会员
		 */ 
	    @RequestMapping("/addVip")
		public ModelAndView addvip() {
	    	// Renders the add-member form with member types, departments and a suggested id from
	    	// checkVipId.
	    	List<LinkedHashMap<String, Object>> typeList=viptypeService.selectviptype();
			 List<LinkedHashMap<String, Object>> departmentList=departmentService.departmentget();
			 Map<String, Object> map = new HashMap<String, Object>();
			 map.put("type", typeList);
			 map.put("department", departmentList);
			 map.put("vipId", checkVipId());
			return new ModelAndView("vipmanager/vipadd",map);
			
		}
	    
	    private String checkVipId(){
	    	
			// Builds an eight-digit id from the clock as month, day, minute and second (pattern
			// MMddmmss), leaving out the hour. It keeps re-reading the clock until no member has
			// that id, so a taken id waits for a later second to give a new value.
			SimpleDateFormat format=new SimpleDateFormat("MMddmmss");
			
			String vipId=format.format(new Date());
			Vip vipInfo=vipSevice.selectByPrimaryKey(vipId);
			while(vipInfo!=null){
				 vipId=format.format(new Date());
				vipInfo=vipSevice.selectByPrimaryKey(vipId);
			}
			
	    	return vipId;
	    }
	    
	    @RequestMapping("/addVipInfo")
		@ResponseBody
		public JsonMessage addVipInfo(@RequestBody Vip record) {
	    	// Inserts a posted member after checking that no member already has its mobile phone.
	    	// Any posted vipid is overwritten by generateTableID36(89), RegistType is set to 8 and
	    	// EnrollmentDate to now. Any exception gives code "0" with a fixed message that does
	    	// not include the cause.
	    	JsonMessage jsonMessage=new JsonMessage();
	    	try{
	    		VipExample example=new VipExample();
	    		
	    		example.createCriteria().andMobilephoneEqualTo(record.getMobilephone());
	    		List<Vip> listVips=vipSevice.selectByExample(example);
	    		if(listVips.size()>0){
	    			jsonMessage.setCode("0");
	   	    	 jsonMessage.setMessage("已存在手机号码！");
		   	     return jsonMessage;
	    		}
	    		SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    		
	    		record.setVipid(procedureDao.generateTableID36(89));
	    		record.setRegisttype((byte)8);
	    		// Formatting and re-parsing with yyyy-MM-dd HH:mm:ss drops the milliseconds, so
	    		// the enrollment time is stored in whole seconds.
	    		record.setEnrollmentdate(format.parse(format.format(new Date())));
	    			vipSevice.insertSelective(record);
		    	 jsonMessage.setCode("1");
		    	 jsonMessage.setMessage("添加会员成功！");
	    		
	    	}catch(Exception e){
		    	 jsonMessage.setCode("0");
		    	 jsonMessage.setMessage("添加会员信息失败！");
	    	}
	    	 return jsonMessage;
		}
	    
	    
	    @RequestMapping("/alterVipInfo")
		public ModelAndView alterVipInfo(HttpServletRequest request) {
			// Renders the edit form. Provinces are the areas whose parent id is 1. When the member
			// has a province, that area is found by name and its children become the city list.
			// The city whose name equals the member's City then supplies the county list. A
			// province name with no area row leaves city and county out of the model.
			Map<String, Object> map = new HashMap<String, Object>();
			String vipId=request.getParameter("parmString");
			LinkedHashMap<String, Object> mapInfo=vipSevice.selectalterinfo(vipId);
			map.put("alterInfo", mapInfo);
			List<LinkedHashMap<String, Object>> vipTypes=viptypeService.selectviptype();
			map.put("vipType", vipTypes);
			List<LinkedHashMap<String, Object>> departmentList=departmentService.departmentget();
			map.put("department", departmentList);
			 TpAreasExample example = new TpAreasExample();
			 example.createCriteria().andParentIdEqualTo(1l);
			 List<TpAreas> provinces = areasService.selectByExample(example);
			 map.put("province", provinces);
			 if(mapInfo.get("Province")!=null &&!"".equals(mapInfo.get("Province"))){
				 TpAreasExample tpAreasExample=new TpAreasExample();
				 tpAreasExample.createCriteria().andNameEqualTo((String)mapInfo.get("Province"));
				List<TpAreas> provinceList= areasService.selectByExample(tpAreasExample);
				if(provinceList.size()>0){
					TpAreas pTpAreas=provinceList.get(0);
					Long parentId=pTpAreas.getId();
					tpAreasExample=new TpAreasExample();
					tpAreasExample.createCriteria().andParentIdEqualTo(parentId);
					List<TpAreas> cityList= areasService.selectByExample(tpAreasExample);
					map.put("city", cityList);
					 for(TpAreas tpAreas:cityList){
						 if(tpAreas.getName().equals(mapInfo.get("City"))){
							 parentId=tpAreas.getId();
							 tpAreasExample=new TpAreasExample();
							 tpAreasExample.createCriteria().andParentIdEqualTo(parentId);
							 List<TpAreas> countyList= areasService.selectByExample(tpAreasExample);
							 map.put("county", countyList);
						 }
						 
					 }
					 
				}
			 }
			 
			 
			return new ModelAndView("vipmanager/vipalter",map);
			
		}
	    
	    @RequestMapping("/updateVipInfo")
		@ResponseBody
		public JsonMessage updateVipInfo(HttpServletRequest request,@RequestBody Vip vip) {
	    	 // Updates the posted member by primary key through updateByPrimaryKeySelective. With
	    	 // no mobile phone in the body the update runs straight away. With one, any member
	    	 // that already holds that number makes the reply code "0" and nothing is written. A
	    	 // missing session user gives a login message.
	    	 JsonMessage jsonMessage = new JsonMessage();
		  		WUser user = (WUser) request.getSession().getAttribute("user");
		  		if(user==null){
				        jsonMessage.setCode("0");
				        jsonMessage.setMessage("请登录！");
			      }else{
				      try{
					      				if(vip.getMobilephone()==null){
					      					try{
					      						 vipSevice.updateByPrimaryKeySelective(vip);
					      						 jsonMessage.setCode("1");
					      						 jsonMessage.setMessage("修改成功！");
					      					}catch(Exception e){
					      						 jsonMessage.setCode("0");
								    			 jsonMessage.setMessage("修改失败！");
					      					}
					      				}else{
					      					
						    				 VipExample example=new VipExample();
									    		example.createCriteria().andMobilephoneEqualTo(vip.getMobilephone());
									    		List<Vip> listVips=vipSevice.selectByExample(example);
									    		if(listVips.size()>0){
									    			jsonMessage.setCode("0");
									   	    	 jsonMessage.setMessage("手机号码已存在！");
								    			}else{
								    				 vipSevice.updateByPrimaryKeySelective(vip);
									    			 jsonMessage.setCode("1");
									    			 jsonMessage.setMessage("修改成功！");
								    			}
					      				}
					          
							
						}catch(Exception e){
					    	jsonMessage.setCode("0");
					    	jsonMessage.setMessage("修改失败！");
						}
			     }
		  	return jsonMessage;
	    }
	    
	    
	    @RequestMapping("/delVipInfo")
		@ResponseBody
		public JsonMessage delVipInfo(HttpServletRequest request) {
	    	// Deletes a member by vipId only when no Eshoporder row references it; a member with
	    	// orders is refused with code "0". The order lookup runs outside the try, so a failure
	    	// there is not turned into a JSON message.
	    	JsonMessage jsonMessage = new JsonMessage();
	    	WUser user = (WUser) request.getSession().getAttribute("user");
	    	String vipid=request.getParameter("vipId");
	    	if(user==null){
		        jsonMessage.setCode("0");
		        jsonMessage.setMessage("请登录！");
	        }else{
	        	EshoporderExample example=new EshoporderExample();
	        	example.createCriteria().andVipidEqualTo(vipid);
				List<Eshoporder> orders=shopOrderService.selectByExample(example);
			    if(orders.size()>0){
					jsonMessage.setCode("0");
					jsonMessage.setMessage("无法删除有订单的记录的会员信息!");
			    }else{
				      try{
					      				vipSevice.deleteByPrimaryKey(vipid);
					    				
									    jsonMessage.setCode("1");
									    jsonMessage.setMessage("删除成功！");
				      			}catch(Exception e){
							    	 jsonMessage.setCode("0");
							    	 jsonMessage.setMessage("删除失败！");
				      				}
			     }
	        }
	    	 
	    	 return jsonMessage;
	    }
	    
	    
	    
	    /**
	     * 会员优惠券
	     */
	    @RequestMapping("/vipcoupon")
	    public ModelAndView vipcoupon(HttpServletRequest request){
		    // Renders the coupon tab header with the same parmString split and config-30
		    // department name as the other detail tabs.
		    HashMap<String, Object> map = new HashMap<String, Object>();
		    String vipid = request.getParameter("parmString");
		    String type = "0";
		    String[] params = vipid.split("\\|");
		    if(params.length>1){
		      vipid = params[0];
		      type = params[1];
		    }
	    	String deptname = "";
	    	 WConfig config = configService.selectByPrimaryKey((short)30);
	    	 if(config!=null){
	    		 Department department = departmentService.selectByPrimaryKey(config.getItemvalue());
	    		 if(department!=null){
	    			 deptname = department.getDepartment();
	    		 }
	    	 }
	    	 map.put("deptname",deptname);
	    	 map.put("type",type);
	    	 Vip vip = vipSevice.selectByPrimaryKey(vipid);
	    	 map.put("vipid",vipid);
	    	 map.put("vipname",vip==null?"":vip.getVip());
	    	 return new ModelAndView("vipmanager/vipcoupon",map);
	    }
	    
	    @RequestMapping("/vipcouponlist")
		 @ResponseBody
		 public JsonMessage vipcouponlist(HttpServletRequest request){
			 JsonMessage jsonMessage = new JsonMessage();
			 String pagesize = request.getParameter("pagesize");
			 String pageno = request.getParameter("pageno");
			 String vipid = request.getParameter("vipid");
			 // Pages all of a member's coupons through vipTicketService.allvipcoupons.
			 Map<String, Object> couponlist = vipTicketService.allvipcoupons(vipid, Integer.valueOf(pageno), Integer.valueOf(pagesize));
			 jsonMessage.setCode("1");
			 jsonMessage.setData(couponlist);
			 return jsonMessage;
		 }
	    
	    
	    /**
	     * 会员变更
	     */
	    @RequestMapping("/vipchange")
	    public ModelAndView vipchange(HttpServletRequest request){
			// Renders the member-type change tab header in the same way as the coupon tab.
			HashMap<String, Object> map = new HashMap<String, Object>();
			String vipid = request.getParameter("parmString");
			String type = "0";
			String[] params = vipid.split("\\|");
			if(params.length>1){
				vipid = params[0];
				type = params[1];
			}
			String deptname = "";
			WConfig config = configService.selectByPrimaryKey((short)30);
			if(config!=null){
				Department department = departmentService.selectByPrimaryKey(config.getItemvalue());
				if(department!=null){
					deptname = department.getDepartment();
				}
			}
			map.put("deptname",deptname);
			map.put("type",type);
			Vip vip = vipSevice.selectByPrimaryKey(vipid);
			map.put("vipid",vipid);
			map.put("vipname",vip==null?"":vip.getVip());
			return new ModelAndView("vipmanager/vipchange",map);
	    }
	    
	    @RequestMapping("/vipchangelist")
		 @ResponseBody
		 public JsonMessage vipchangelist(HttpServletRequest request){
			 JsonMessage jsonMessage = new JsonMessage();
			 String pagesize = request.getParameter("pagesize");
			 String pageno = request.getParameter("pageno");
			 String vipid = request.getParameter("vipid");
			 // PagingView carries the page number and size into the type-history service.
			 PagingView pv = new PagingView(Integer.valueOf(pageno).intValue());
		     pv.setPageSize(Integer.valueOf(pagesize));
			 Map<String,Object> vipchangelist = iwVipTypeHistoryService.vipchangelist(vipid, pv);
			 jsonMessage.setCode("1");
			 jsonMessage.setData(vipchangelist);
			 return jsonMessage;
	    }
	    
	    
	    /**
	     * 对话记录
	     */
	    @RequestMapping("/vipchat")
	    public ModelAndView vipchat(HttpServletRequest request){
			// Renders the chat tab header in the same way as the coupon tab.
			HashMap<String, Object> map = new HashMap<String, Object>();
			String vipid = request.getParameter("parmString");
			String type = "0";
			String[] params = vipid.split("\\|");
			if(params.length>1){
				vipid = params[0];
				type = params[1];
			}
			String deptname = "";
			WConfig config = configService.selectByPrimaryKey((short)30);
			if(config!=null){
				Department department = departmentService.selectByPrimaryKey(config.getItemvalue());
				if(department!=null){
					deptname = department.getDepartment();
				}
			}
			map.put("deptname",deptname);
			map.put("type",type);
			Vip vip = vipSevice.selectByPrimaryKey(vipid);
			map.put("vipid",vipid);
			map.put("vipname",vip==null?"":vip.getVip());
			return new ModelAndView("vipmanager/vipchat",map);
	    }
	    
	    @RequestMapping("/vipchatlist")
		 @ResponseBody
		  public JsonMessage vipchatlist(HttpServletRequest request){
			 // Pages chat records, which are read from the source registered as "dataSource2". The
			 // condition starts with "where 1=1" so the vipid clause can always be appended with "
			 // and ", and quotes in vipid are doubled. An empty or missing vipid lists every
			 // record.
			 JsonMessage jsonMessage = new JsonMessage();
			 String pagesize = request.getParameter("pagesize");
			 String pageno = request.getParameter("pageno");
			 String vipid = request.getParameter("vipid");
			 PagingView pv = new PagingView(Integer.valueOf(pageno).intValue());
		     pv.setPageSize(Integer.valueOf(pagesize));
		     Map<String,Object> chatlist = null;
		     String conditions="where 1=1";
		        if(vipid!=null&&!vipid.equalsIgnoreCase(""))
		     		conditions=conditions+" and  a.vipid ='"+vipid.replace("'", "''")+"'";
				try{
					//切换到对话记录所在的数据源
					MultipleDataSource.setDataSourceKey("dataSource2");
					chatlist= iDataService.chatlist(conditions, pv);
					MultipleDataSource.setDataSourceKey("dataSource");
				}catch(Exception e){
					e.printStackTrace();
					//切换回默认数据源
					MultipleDataSource.setDataSourceKey("dataSource");
					jsonMessage.setCode("0");
					jsonMessage.setMessage(e.getMessage());
					return jsonMessage;
				}
			 jsonMessage.setCode("1");
			 jsonMessage.setData(chatlist);
			 return jsonMessage;
	    }
	    
	    @SuppressWarnings("unchecked")
		@RequestMapping("/downloadChatlog")
		  public void downloadChatlog(HttpServletRequest request,HttpServletResponse response) throws ParseException{
	    	 // Exports a member's whole chat history as an .xls file. A page size of 9999999
	    	 // brings everything back in one page, though pageno must still parse. Jackson's
	    	 // convertValue turns the service's "list" entry into the list of maps that
	    	 // ExcelChatData writes. The data-source key is restored before the file is written
	    	 // and again in the catch, and failures answer with status 500.
	    	 try {
	    		 request.getParameter("pagesize");
				 String pageno = request.getParameter("pageno");
				 String vipid = request.getParameter("vipid");
				 PagingView pv = new PagingView(Integer.valueOf(pageno).intValue());
			     pv.setPageSize(9999999);
			     Map<String,Object> chatdata = null;
				 MultipleDataSource.setDataSourceKey("dataSource2");
				 //外部连接数据库
				 ObjectMapper mapper = new ObjectMapper();  
				 List<LinkedHashMap<String, Object>> chatlist = new ArrayList<LinkedHashMap<String, Object>>();
				 String conditions="where 1=1";
		        if(vipid!=null&&!vipid.equalsIgnoreCase(""))
		     		conditions=conditions+" and  a.vipid ='"+vipid.replace("'", "''")+"'";
		        chatdata= iDataService.chatlist(conditions, pv);
		        chatlist = mapper.convertValue(chatdata.get("list"),ArrayList.class);
		        String encode = "UTF-8";
				MultipleDataSource.setDataSourceKey("dataSource");
				try {
					String userAgent = request.getHeader("USER-AGENT");
					if (userAgent.indexOf("Mozilla") >= 0)
						encode = "ISO8859-1";
				} catch (Exception e) {
				}
				ExcelChatData excelChatData = new ExcelChatData();
				excelChatData.downloadFile(response, encode, chatlist, "对话记录列表.xls");
	    	} catch (Exception e) {
	    		 e.printStackTrace();
	    		 MultipleDataSource.setDataSourceKey("dataSource");
	    		 response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
	    	}
	    }
	    
	    /**
	     * 保存搜索条件
	     */
	    @RequestMapping("/savevipsearchplan")
	    @ResponseBody
	    public JsonMessage savevipsearchplan(HttpServletRequest request){
	    	// Saves the searchplan text under planname for the userid parameter, which is taken
	    	// from the request and not from the session user. A plan with the same name for that
	    	// user is refused with code "0". Mapper calls go through iBaseService with the mapper
	    	// class and the method name.
	    	JsonMessage jsonMessage = new JsonMessage();
	    	String searchplan = request.getParameter("searchplan");
	    	String planname = request.getParameter("planname");
	    	String userid = request.getParameter("userid");
	    	try{
	    		WVipsearchplanExample wVipsearchplanExample=new WVipsearchplanExample();
	    		wVipsearchplanExample.createCriteria().andPlannameEqualTo(planname).andUseridEqualTo(Integer.valueOf(userid));
	    		List<WVipsearchplan> wVipsearchplanslist = iBaseService.selectByExample(wVipsearchplanExample, WVipsearchplanMapper.class, "selectByExample");
	    		if(wVipsearchplanslist!=null && wVipsearchplanslist.size()>0){
	    			jsonMessage.setCode("0");
		    		jsonMessage.setMessage("方案名称已存在！");
		    		return jsonMessage;
	    		}else{
		    		WVipsearchplan wVipsearchplan = new WVipsearchplan();
		    		wVipsearchplan.setUserid(Integer.valueOf(userid));
		    		wVipsearchplan.setPlanname(planname);
		    		wVipsearchplan.setPlancontext(searchplan);
		    		iBaseService.insertSelective(wVipsearchplan, WVipsearchplanMapper.class, "insertSelective");
		    		jsonMessage.setCode("1");
		    		jsonMessage.setMessage("保存成功！");
		    		return jsonMessage;
	    		}    		
	    	}catch(Exception e){
	    		e.printStackTrace();
	    		jsonMessage.setCode("0");
	    		jsonMessage.setMessage(e.getMessage());
	    		return jsonMessage;
	    	}
	    }
	    
	    /**
	     * 加载方案
	     */
	    @RequestMapping("/getsearchplan")
	    @ResponseBody
	    public JsonMessage getsearchplan(HttpServletRequest request){
	    	JsonMessage jsonMessage = new JsonMessage();
	    	String userid = request.getParameter("userid");
	    	// Loads the given user's plans sorted by PlanName; a non-numeric userid comes back as
	    	// code "0" with the parse message.
	    	try{
	    		WVipsearchplanExample wVipsearchplanExample=new WVipsearchplanExample();
	    		wVipsearchplanExample.createCriteria().andUseridEqualTo(Integer.valueOf(userid));
	    		wVipsearchplanExample.setOrderByClause(" PlanName asc");
	    		List<WVipsearchplan> wVipsearchplanslist = iBaseService.selectByExample(wVipsearchplanExample, WVipsearchplanMapper.class, "selectByExample");
	    		jsonMessage.setCode("1");
	    		jsonMessage.setMessage("加载方案成功！");
	    		jsonMessage.setData(wVipsearchplanslist);
	    		return jsonMessage;
	    	}catch(Exception e){
	    		e.printStackTrace();
	    		jsonMessage.setCode("0");
	    		jsonMessage.setMessage(e.getMessage());
	    		return jsonMessage;
	    	}
	    }
	    
	    @RequestMapping("/detelesearchplan")
	    @ResponseBody
	    public JsonMessage detelesearchplan(HttpServletRequest request){
	    	JsonMessage jsonMessage = new JsonMessage();
	    	String planid = request.getParameter("planid");
	    	// Deletes a plan by primary key; a non-numeric planid fails with the parse error as
	    	// the message.
	    	try{
	    		iBaseService.deleteByPrimaryKey(Integer.valueOf(planid),WVipsearchplanMapper.class,"deleteByPrimaryKey");
	    		jsonMessage.setCode("1");
	    		jsonMessage.setMessage("删除方案成功！");
	    		return jsonMessage;
	    	}catch(Exception e){
	    		e.printStackTrace();
	    		jsonMessage.setCode("0");
	    		jsonMessage.setMessage(e.getMessage());
	    		return jsonMessage;
	    	}
	    }
	    
	    
	    
	    @RequestMapping("/updatevipno")
	    @ResponseBody
	    public JsonMessage updatevipno(HttpServletRequest request){
	    	// Changes a member's offline number. A null or blank VIPNO is refused, and the value
	    	// is trimmed before updateVipNo.
	    	JsonMessage jsonMessage = new JsonMessage();
	    	String vipid = request.getParameter("VIPID");
	    	try{
	    		String vipno =request.getParameter("VIPNO");
	    		if(vipno==null || vipno.trim().equals("")){
	    			jsonMessage.setCode("0");
		    		System.out.println("会员线下编码不能为空");
		    		jsonMessage.setMessage("会员线下编码不能为空");
		    		return jsonMessage;
	    		}
	    		vipSevice.updateVipNo(vipid, vipno.trim());
	    		jsonMessage.setCode("1");
	    		jsonMessage.setMessage("修改线下会员编号成功！");
	    		return jsonMessage;
	    	}catch(Exception e){
	    		e.printStackTrace();
	    		jsonMessage.setCode("0");
	    		jsonMessage.setMessage(e.getMessage());
	    		return jsonMessage;
	    	}
	    }
	    
	    @RequestMapping("/getmanagelabel")
	    @ResponseBody
	    public JsonMessage getmanagelabel(HttpServletRequest request){
	    	// Returns labels of type 9, the group the search page lists as manageLabels, ordered
	    	// by showindex.
	    	JsonMessage jsonMessage = new JsonMessage();
	    	WLabelExample example = new WLabelExample();
	    	example.createCriteria().andLabeltypeEqualTo((byte)9);
	    	example.setOrderByClause(" showindex");
	    	List<WLabel> list = wLabelMapper.selectByExample(example);
	    	jsonMessage.setCode("1");
  			jsonMessage.setData(list);  
	    	return jsonMessage;
	    }
	    
	    
	    @RequestMapping("/dosetlable")
	    @ResponseBody
	    public JsonMessage dosetlable(HttpServletRequest request){
	    	// Passes the picked members, parsed and shaped as in dopressent, to
	    	// vipSevice.doSetLable with labelid, addtype and an empty cdndec.
	    	String[] vipids = Common.unescape(request.getParameter("vipids")).split("\\^");
	    	String labelid = request.getParameter("labelid");
	    	String addtype = request.getParameter("addtype");
	    	WUser user = (WUser) request.getSession().getAttribute("user");
	    	
	    	List<String> vstr = new ArrayList<String>();
	    	for(String s:vipids)
	    		if(!s.equals("[[<>]]")) vstr.add(s);
	    	VipExample example = new VipExample();
	    	example.createCriteria().andVipidIn(vstr);
	    	List<Vip> vips = vipSevice.selectByExample(example);
	    	List<LinkedHashMap<String,Object>> viplist=new ArrayList<LinkedHashMap<String,Object>>();
	    	for(Vip vp : vips){
	    		LinkedHashMap<String,Object> map = new LinkedHashMap<String,Object>();
	    		map.put("VIPID", vp.getVipid());
	    		map.put("VIP", vp.getVip());
	    		map.put("MobilePhone", vp.getMobilephone());
	    		map.put("VIPNO", vp.getVipno());
	    		map.put("Code", vp.getCode());
	    		map.put("wxId", vp.getWxid());
	    		viplist.add(map);
	    	}
	    	return vipSevice.doSetLable(viplist, labelid, user,"",addtype);
	    }
	    
	    @RequestMapping("/sosetlable")
	    @ResponseBody
	    public JsonMessage sosetlable(HttpServletRequest request,@RequestBody Vipsearch vipsearch){
	    	// Runs doSetLable on every member matched by an advanced search built as in
	    	// sopressent, passing the unescaped cdndec.
	    	String vip = vipsearch.getVip();
	    	String cdndec=Common.unescape(vipsearch.getCdndec());
	         String department = vipsearch.getDepartment();
	         List<String> typelist = vipsearch.getViptypes();
	         Map<String, String> exp = vipsearch.getExpenses();
	         List<Integer> labellist = vipsearch.getViplabels();
	         List<String> arealist = vipsearch.getAreas();
	         Map<String, String> prop = vipsearch.getVipsizes();
	         
	         String props = Buildprop(prop);
	         
	         String expens = BuildExpens(exp, vip);

	         String birthday = vipsearch.getBirthday();
	         String status = vipsearch.getStatus();
	         if(status.equals("")){
	        	 status = "-1";
	         }
	         String province = vipsearch.getProvince();
	         String city = vipsearch.getCity();
	         List<LinkedHashMap<String, Object>> viplist= vipSevice.searchVipBaselist(typelist, labellist, arealist, props, expens,
					 department, birthday, status, province, city);
	         String labelid = request.getParameter("labelid");
	         String addtype = request.getParameter("addtype");
	         WUser user = (WUser) request.getSession().getAttribute("user");
	    	return vipSevice.doSetLable(viplist, labelid, user,cdndec,addtype);
	    }
	   
	    @RequestMapping("/savesearchdata")
	    @ResponseBody
	    public JsonMessage savesearchdata(HttpServletRequest request,@RequestBody Vipsearch vipsearch){
	    	// Stores the posted search in the session under "searchdata". outputsearchvip reads it
	    	// once and removes it, so this call must come before every export.
	    	JsonMessage jsonMessage = new JsonMessage();
	    	jsonMessage.setCode("1");
	    	request.getSession().setAttribute("searchdata", vipsearch);
	    	return jsonMessage;
	    }
	    
	    @RequestMapping("/dellabel")
	    @ResponseBody
	    public JsonMessage dellabel(HttpServletRequest request){
	    	// Removes one label from each picked member by deleting the (labelid, vipid) key in
	    	// w_viplabel. Only ids that match an existing member are processed. A non-numeric
	    	// labelid fails at the first member and returns the parse message as code "0".
	    	JsonMessage jsonMessage = new JsonMessage();
	    	String labelid = request.getParameter("labelid");
	    	String[] vipids=Common.unescape(request.getParameter("vipids")).split("\\^");
	    	List<String> vstr = new ArrayList<String>();
	    	for(String s:vipids)
	    		if(!s.equals("[[<>]]")) vstr.add(s);
	    	VipExample example = new VipExample();
	    	example.createCriteria().andVipidIn(vstr);
	    	List<Vip> vips = vipSevice.selectByExample(example);
	    	try{
	    		for(Vip vp : vips){
	    			WViplabelKey key = new WViplabelKey();
	    			key.setLabelid(Integer.parseInt(labelid));
	    			key.setVipid(vp.getVipid());
	    			wViplabelMapper.deleteByPrimaryKey(key);
	    		}
	    		jsonMessage.setCode("1");
	    		jsonMessage.setMessage("删除成功");
	    		return jsonMessage;
	    	}catch(Exception e){
	    		jsonMessage.setCode("0");
	    		jsonMessage.setMessage(e.getMessage());
	    		return jsonMessage;
	    	}
	    }
	    
	    @RequestMapping("/outputsearchvip")
		  public void outputsearchvip(HttpServletRequest request,HttpServletResponse response) throws ParseException{
			 try{
			 // Exports the advanced-search result through XmlSearchVipListFile under an .xls file
			 // name. The search is read from the session and removed at once, so a second export
			 // without a new savesearchdata finds null and ends in status 500. Filters are rebuilt
			 // as in searchlistdata, with buynumber, buymoney and buyprice from query parameters,
			 // and all matching rows come from oupputSearchViplist without paging.
			 Vipsearch vipsearch = (Vipsearch)request.getSession().getAttribute("searchdata");
			 request.getSession().removeAttribute("searchdata");
			 String vip = vipsearch.getVip();
			 String department = vipsearch.getDepartment();
			 String birthday = vipsearch.getBirthday();
			 String status = vipsearch.getStatus();
			 if(status.equals("")){
				 status = "-1";
			 }
			 List<String> typelist = vipsearch.getViptypes();
			 Map<String, String> exp = vipsearch.getExpenses();
			 List<Integer> labellist = vipsearch.getViplabels();
			 List<String> arealist = vipsearch.getAreas();
			 Map<String, String> prop = vipsearch.getVipsizes();
			 
			 String props = Buildprop(prop);
			 
			 String expens = BuildExpens(exp, vip);
			 String province = vipsearch.getProvince();
			 String city = vipsearch.getCity();
			 String cdndec = vipsearch.getCdndec();
			 System.out.println(Common.unescape(cdndec));
			 String buynumber = request.getParameter("buynumber");
		     String buymoney = request.getParameter("buymoney");
		     String buyprice = request.getParameter("buyprice");
			 List<LinkedHashMap<String, Object>> viplist = vipSevice.oupputSearchViplist(typelist, labellist, arealist, props, expens,
					 department, birthday, status,province,city,buynumber,buymoney,buyprice);
			 String encode = "UTF-8";
			try {
				String userAgent = request.getHeader("USER-AGENT");
				if (userAgent.indexOf("Mozilla") >= 0)
					encode = "ISO8859-1";
			} catch (Exception e) {
			}
			XmlSearchVipListFile xml = new XmlSearchVipListFile();
			String xmlhead = xml.viplistXml(viplist);
			xml.downloadFile(response, encode, xmlhead, "会员列表.xls");
			 }catch(Exception e){
				 e.printStackTrace();
				 response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			 }
	 }
}
