/*
 * Serves the supplier pages: a supplier list with filters, creating, editing and deleting
 * suppliers, and supplier statements with spreadsheet downloads. Each list or export endpoint
 * first builds a SQL WHERE fragment from request parameters and then passes it to
 * IWSupplierService, which runs the query. The user stored in the session decides which rights are
 * loaded: a user with a positive supplierid gets the 1106 rights and sees only their own
 * supplier's statement rows, while any other user gets the 410 rights and may filter by supplier.
 * Form pages load the top-level area list (parent id 1) so the province, city and county selectors
 * can be filled in.
 */
package com.telmedor.ws.web.controller;

import com.alibaba.fastjson.JSON;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.TpAreas;
import com.telmedor.ws.data.entity.TpAreasExample;
import com.telmedor.ws.data.entity.WGoods;
import com.telmedor.ws.data.entity.WGoodsExample;
import com.telmedor.ws.data.entity.WSupplier;
import com.telmedor.ws.data.entity.WSupplierExample;
import com.telmedor.ws.data.entity.WUser;
import com.telmedor.ws.data.entity.WUserExample;
import com.telmedor.ws.service.IDepartmentService;
import com.telmedor.ws.service.ITpAreasService;
import com.telmedor.ws.service.IWGoodsService;
import com.telmedor.ws.service.IWSupplierService;
import com.telmedor.ws.service.IWUserService;
import com.telmedor.ws.service.impl.RoleRightService;
import com.telmedor.ws.util.CommonUtil;
import com.telmedor.ws.util.PagingView;
import com.telmedor.ws.util.SqlParamFilter;
import com.telmedor.ws.util.impl.XmlAccountDetailFile;
import com.telmedor.ws.util.impl.XmlAccountFile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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
 * Every handler reads the "user" session attribute without a null check, except openaccountdetail,
 * so these endpoints expect a signed-in session.
 */
@RequestMapping("/supplier")
@Controller
public class SupplierController {
	@Autowired
	IWSupplierService iwSupplierService;
	@Autowired
	RoleRightService rightService;
	@Autowired
	ITpAreasService iTpAreasService;
	@Autowired
	IDepartmentService iDepartmentService;
	@Autowired
	IWGoodsService iwGoodsService;
	@Autowired
	IWUserService iwUserService;
	//供应商列表
	@RequestMapping("/supplierlist")
	public ModelAndView supplierlist(HttpServletRequest request){
		HashMap<String, Object> map=new HashMap<String, Object>();
		WUser user=(WUser) request.getSession().getAttribute("user");
		// Loads the operation ids this role holds under code 606; the view uses them to decide
		// which buttons to show.
		List<String> rights=rightService.selectOperatingID(user.getRoleid(), 606);
		map.put("rights", rights);
		//所在地区省份
		TpAreasExample example=new TpAreasExample();
		// Areas whose parent id is 1 form the province list; cities and counties are reached later
		// by following ids down through parent_id.
		example.createCriteria().andParentIdEqualTo((long) 1);
		List<TpAreas> province=iTpAreasService.selectByExample(example);
		map.put("province", province);
		return new ModelAndView("supplier/supplierlist",map);
		
	}
	@RequestMapping("/listdata")
	@ResponseBody
	public JsonMessage listdata(HttpServletRequest request){
		JsonMessage jsonMessage=new JsonMessage();
		String conditions="";
		// A filter error, such as a rejected parameter or a missing one that fails on trim, is
		// returned as code "0" with the exception text rather than thrown.
		try {
			//过滤条件
			conditions=builcondition(request);
		} catch (Exception ex) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ex.getMessage());
			return jsonMessage;
		}
		String pagesize=request.getParameter("pagesize");
		String pageno=request.getParameter("pageno");			
		WUser user=(WUser) request.getSession().getAttribute("user");
		// pageno and pagesize must be integer strings, because Integer.valueOf is called outside
		// the try block and any parse error escapes this method.
		HashMap<String, Object> supplierlist=iwSupplierService.supplierlist(conditions, Integer.valueOf(pageno), Integer.valueOf(pagesize));
		List<LinkedHashMap<String, Object>> rights=rightService.selectDtlByModel(user.getRoleid(), 606);
		HashMap<String, Object> map=new HashMap<String, Object>();
		map.put("supplierlist", supplierlist);
		map.put("rights", rights);
		jsonMessage.setCode("1");
		jsonMessage.setData(map);
		return jsonMessage;
	}
	//供应商列表查询参数
	private String builcondition(HttpServletRequest request) throws Exception {
		// Starts from the always-true " 1=1 " so each filter below can simply append " and ..."
		// whether or not an earlier filter was added.
		String conditions=" 1=1 ";
		//供应商编码/供应商名称
		String no=request.getParameter("no");			
		// When IsHaveAttack returns false the request is refused; when it returns true the value
		// goes on to the trim check, which also needs the parameter to be present.
		if(!SqlParamFilter.IsHaveAttack(no)){
			throw new Exception("供应商有非法字符");
		}
		if(!no.trim().equals("")){
			// One keyword is matched as a substring against five columns at once, so "abc" finds
			// rows where the supplier number, name, short name, manager or manager mobile contains
			// "abc".
			String noValue=escapeLiteral(no.trim());
			conditions += " and (a.SupplierNo like '%"+noValue+"%' or a.SupplierName like '%"+noValue+"%' or a.ShortName like '%"+noValue+"%' or a.Manager like '%"+noValue+"%' or a.ManagerMobile like '%"+noValue+"%' ) ";
		}
		//发货仓库
		String department=request.getParameter("department");			
		if(!SqlParamFilter.IsHaveAttack(department)){
			throw new Exception("发货仓库有非法字符");
		}
		if(!department.trim().equals("")){
			conditions += " and b.Department like '%"+escapeLiteral(department.trim())+"%' ";
		}
		//所在地区-省份
		String province=request.getParameter("province");			
		if(!SqlParamFilter.IsHaveAttack(province)){
			throw new Exception("所在地区省份有非法字符");
		}
		if(!province.trim().equals("")){
			conditions += " and a.Province like '%"+escapeLiteral(province.trim())+"%' ";
		}
		//所在地区-地市
		String city=request.getParameter("city");			
		if(!SqlParamFilter.IsHaveAttack(city)){
			throw new Exception("所在地区城市有非法字符");
		}
		if(!city.trim().equals("")){
			conditions += " and a.City like '%"+escapeLiteral(city.trim())+"%' ";
		}
		//所在地区-区县
		String county=request.getParameter("county");			
		if(!SqlParamFilter.IsHaveAttack(county)){
			throw new Exception("所在地区区县有非法字符");
		}
		if(!county.trim().equals("")){
			conditions += " and a.County like '%"+escapeLiteral(county.trim())+"%' ";
		}
		//状态
		String status=request.getParameter("status");			
		if(!SqlParamFilter.IsHaveAttack(status)){
			throw new Exception("状态有非法字符");
		}
		if(!status.trim().equals("")){
			// Only "0" and "1" add a StopFlag filter; any other non-blank status is ignored and
			// every status is listed.
			if("0".equals(status.trim())){//启用
				conditions += " and a.StopFlag=0 ";
			}else if("1".equals(status.trim())){//停用
				conditions += " and a.StopFlag=1 ";
			}
		}
		return conditions;
	}
	private static String escapeLiteral(String value){
		// Doubles each single quote so the value stays inside the quoted SQL literal; for example
		// O'Neil becomes O''Neil. A null input returns null.
		return value==null ? null : value.replace("'", "''");
	}
	@RequestMapping("/editsupplier")
	public ModelAndView editsupplier(HttpServletRequest request){
		HashMap<String, Object> map=new HashMap<String, Object>();
		String supplierid=request.getParameter("parmString");
		
		//所在地区省份
		TpAreasExample example=new TpAreasExample();
		example.createCriteria().andParentIdEqualTo((long) 1);
		List<TpAreas> province=iTpAreasService.selectByExample(example);
		map.put("province", province);
		// A missing or empty parmString means add mode, and any other value is parsed as the
		// supplier id to edit.
		if(supplierid==null ||"".equals(supplierid)){
			//新增
			//供应商编码
			String supplierno = null;
			String no;
			// Draws an 8-digit random number and looks for an existing supplier with that number;
			// the loop runs again only while a match is found, so the number it returns is unused
			// at the moment of the check.
			while(supplierno==null){
				//生成随机8位数字
				Long aRandom=CommonUtil.getRandom(8);
				no = aRandom.toString();
				
				WSupplierExample wSupplierExample = new WSupplierExample();
				wSupplierExample.createCriteria().andSuppliernoEqualTo(no);
				List<WSupplier> wSuppliers=iwSupplierService.selectByExample(wSupplierExample);
				if(null == wSuppliers || wSuppliers.size()<1){
					supplierno = no;
					break;
				}
			}
			map.put("supplierno", supplierno);
			map.put("type", "add");
		}else{
			//修改
			WSupplier wSupplier=iwSupplierService.selectByPrimaryKey(Integer.valueOf(supplierid));
			map.put("wSupplier", wSupplier);
			// The warehouse name and id are passed to the form separately so the warehouse
			// selector can show the current choice.
			Department department=iDepartmentService.selectByPrimaryKey(wSupplier.getDepartmentid());
			map.put("department", department.getDepartment());
			map.put("departmentid", department.getDepartmentid());
			// Rebuilds the city and county lists from the stored area names: the province name
			// gives its id, that id's children are the cities, and the child whose name equals the
			// supplier's city gives the counties.
			if(wSupplier.getProvince()!=null && !wSupplier.getProvince().equals("")){
				//根据省份名取省份id，再根据id取对应城市
				TpAreasExample tpAreasExample=new TpAreasExample();
				tpAreasExample.createCriteria().andNameEqualTo(wSupplier.getProvince());
				List<TpAreas> provinceList=iTpAreasService.selectByExample(tpAreasExample);
				// If the province name is not found, neither city nor county is put in the map,
				// and the form gets only the province list.
				if(provinceList.size()>0){
					TpAreas pTpAreas=provinceList.get(0);
					Long parentid=pTpAreas.getId();
					tpAreasExample=new TpAreasExample();
					tpAreasExample.createCriteria().andParentIdEqualTo(parentid);
					List<TpAreas> cityList=iTpAreasService.selectByExample(tpAreasExample);
					map.put("city", cityList);
					List<TpAreas> countyList=new ArrayList<TpAreas>();
					// Only the first city whose name matches is used; if none matches, no county
					// list is put in the map.
					for (TpAreas tpAreas : cityList) {
						if(tpAreas.getName().equals(wSupplier.getCity())){
							parentid=tpAreas.getId();
							tpAreasExample=new TpAreasExample();
							tpAreasExample.createCriteria().andParentIdEqualTo(parentid);
							countyList=iTpAreasService.selectByExample(tpAreasExample);
							map.put("county", countyList);
							break;
						}
					}
				}
			}
			map.put("type", "update");
		}
		return new ModelAndView("supplier/editsupplier",map);
	}
	@RequestMapping("/savesupplier")
	@ResponseBody
	public JsonMessage savesupplier(HttpServletRequest request){
		JsonMessage jsonMessage=new JsonMessage();
		try {
			// getParameter(...).trim() fails when a parameter is missing; that exception is caught
			// below and returned as code "0" with its message.
			WUser user=(WUser) request.getSession().getAttribute("user");
			//供应商ID
			String supplierid=request.getParameter("supplierid");
			//供应商编码
			String supplierno=request.getParameter("supplierno").trim();
			//原供应商编码
			String oldsupplierno=request.getParameter("oldsupplierno");
			//供应商名称
			String suppliername=request.getParameter("suppliername").trim();
			//供应商简称
			String shortname=request.getParameter("shortname").trim();
			//供应商所在地区-省份
			String province=request.getParameter("province");
			//供应商所在地区-地市
			String city=request.getParameter("city");
			//供应商所在地区-区县
			String county=request.getParameter("county");
			//供应商地址
			String address=request.getParameter("address").trim();
			//供应商联系人
			String manager=request.getParameter("manager").trim();
			//供应商联系电话
			String mobile=request.getParameter("mobile").trim();
			//发货仓库
			String departmentid=request.getParameter("departmentid");
			//结算方式
			String settletype=request.getParameter("settletype");
			//采购折扣率
			String discount=request.getParameter("discount").trim();
			//状态
			String stopflag=request.getParameter("stopflag");
			// The service returns the whole JsonMessage, so checks such as duplicate supplier
			// numbers and the add-or-update choice happen there, not here.
			jsonMessage=iwSupplierService.savesupplier(user, supplierid, supplierno, oldsupplierno, suppliername, shortname, province, city, county, address, manager, mobile, departmentid, settletype, discount, stopflag);
		} catch (Exception e) {
			e.printStackTrace();
			jsonMessage.setCode("0");
			jsonMessage.setMessage(e.getMessage());
		}
		return jsonMessage;		
	}
	@RequestMapping("/delsupplier")
	@ResponseBody
	public JsonMessage delsupplier(HttpServletRequest request){
		JsonMessage jsonMessage=new JsonMessage();
		String supplierid=request.getParameter("supplierid");
		try {
			// A blank id is reported as a plain failure without touching the database.
			if(supplierid ==null ||"".equals(supplierid)){
				jsonMessage.setCode("0");
				jsonMessage.setMessage("删除失败！");
			}else{
				WGoodsExample wGoodsExample = new WGoodsExample();
				// Deletion is refused while any goods row still points at this supplier with
				// selfflag 0; goods with other selfflag values do not block it.
				wGoodsExample.createCriteria().andSupplieridIsNotNull().andSupplieridEqualTo(Integer.valueOf(supplierid)).andSelfflagEqualTo((byte)0);
				List<WGoods> wGoodslist=iwGoodsService.selectByExample(wGoodsExample);
				if(wGoodslist!=null && wGoodslist.size()>0){
					jsonMessage.setCode("0");
					jsonMessage.setMessage("删除失败！存在此供应商商品");
					return jsonMessage;
				}
				WUserExample wUserExample=new WUserExample();
				// Deletion is also refused while any user account is linked to this supplier.
				wUserExample.createCriteria().andSupplieridEqualTo(Integer.valueOf(supplierid));
				List<WUser> wUserslist=iwUserService.selectByExample(wUserExample);
				if(wUserslist!=null && wUserslist.size()>0){
					jsonMessage.setCode("0");
					jsonMessage.setMessage("删除失败！存在此供应商用户");
					return jsonMessage;
				}
				// A count of 0 means no row had this id, which is reported as a failure.
				int i=iwSupplierService.deleteByPrimaryKey(Integer.valueOf(supplierid));
				if(i>0){
					jsonMessage.setCode("1");
					jsonMessage.setMessage("删除成功！");
				}else{
					jsonMessage.setCode("0");
					jsonMessage.setMessage("删除失败！");
				}
			}
		} catch (Exception e) {
			jsonMessage.setCode("0");
			// A non-numeric id fails in Integer.valueOf and ends up here, with the exception text
			// appended to the failure message.
			jsonMessage.setMessage("删除失败！"+e.getMessage());
		}
		return jsonMessage;
	}
	@RequestMapping("/getsupplier")
	@ResponseBody 
	public String getsupplier(HttpServletRequest request){
		try {
			// Returns the supplier list as a JSON string; any exception gives null, so the client
			// receives an empty body instead of an error payload.
			List<LinkedHashMap<String, Object>> sup=iwSupplierService.getsupplier();
			return JSON.toJSONString(sup);
		} catch (Exception e) {
			return null;
		}	
	}
	@RequestMapping("/supplieraccount")
	public ModelAndView supplieraccount(HttpServletRequest request){
		HashMap<String, Object> map=new HashMap<String, Object>();
		WUser user=(WUser) request.getSession().getAttribute("user");
		List<String> rights=null;
		// A positive supplierid marks the user as belonging to a supplier, which chooses the 1106
		// rights instead of 410.
		if(user.getSupplierid()!=null && user.getSupplierid()>0){
			rights=rightService.selectOperatingID(user.getRoleid(), 1106);
		}else{
			rights=rightService.selectOperatingID(user.getRoleid(), 410);
		}		
		map.put("rights", rights);
		SimpleDateFormat sDateFormat=new SimpleDateFormat("yyyy-MM");
		// The default range runs from the first day of the current month to today; both strings
		// end with a space because the patterns themselves do, as in "yyyy-MM" plus "-01 ".
		String date=sDateFormat.format(new Date())+"-01 ";
		SimpleDateFormat sDateFormat1=new SimpleDateFormat("yyyy-MM-dd ");
		String date1=sDateFormat1.format(new Date());
		map.put("date", date);
		map.put("date1", date1);
		map.put("supplierid", user.getSupplierid());
		String supplierflag="";
		// Supplier users get their own name and the "supplier" flag so the page can fix the
		// supplier filter; other users get an empty flag.
		if(user.getSupplierid()!=null && user.getSupplierid()>0){
			supplierflag="supplier";
			map.put("suppliername", user.getSuppliername());
		}
		map.put("supplierflag", supplierflag);
		return new ModelAndView("supplier/supplieraccount",map);
		
	}
	@RequestMapping("/accountdata")
	@ResponseBody
	public JsonMessage accountdata(HttpServletRequest request){
		JsonMessage jsonMessage=new JsonMessage();
		String conditions="";
		try {
			//过滤条件
			conditions=accountcondition(request);
		} catch (Exception ex) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ex.getMessage());
			return jsonMessage;
		}
		String pagesize=request.getParameter("pagesize");
		String pageno=request.getParameter("pageno");	
		// PagingView takes the page number and is then given the page size; both must parse as
		// integers.
		PagingView page=new PagingView(Integer.valueOf(pageno));
		page.setPageSize(Integer.valueOf(pagesize));
		WUser user=(WUser) request.getSession().getAttribute("user");
		HashMap<String, Object> accountlist=iwSupplierService.account(conditions, page);
		List<LinkedHashMap<String, Object>> rights;
		// The rights are added into the service's result map, so the client reads rows and rights
		// from the same data object.
		if(user.getSupplierid()!=null && user.getSupplierid()>0){
			rights=rightService.selectDtlByModel(user.getRoleid(), 1106);
			accountlist.put("rights", rights);
		}else{
			rights=rightService.selectDtlByModel(user.getRoleid(), 410);
			accountlist.put("rights", rights);
		}
		jsonMessage.setCode("1");
		jsonMessage.setData(accountlist);
		return jsonMessage;
	}
	//过滤条件
	private String accountcondition(HttpServletRequest request) throws Exception {
		// Unlike builcondition, there is no base predicate; every fragment starts with " and ", so
		// the service must put the result after an existing condition.
		String conditions=" ";
		WUser user=(WUser) request.getSession().getAttribute("user");	
		if(user.getSupplierid()!=null && user.getSupplierid()>0){
			// A supplier user is always limited to their own SupplierID, and the "supplier"
			// parameter is not read at all in that case.
			conditions += " and a.SupplierID='"+user.getSupplierid() +"' ";
		}else{
			//供应商编码/供应商名称
			String supplier=request.getParameter("supplier");			
			if(!SqlParamFilter.IsHaveAttack(supplier)){
				throw new Exception("供应商有非法字符");
			}
			if(!supplier.trim().equals("")){
				String supplierValue=escapeLiteral(supplier.trim());
				conditions += " and (a.SupplierNo like '%"+supplierValue+"%' or a.SupplierName like '%"+supplierValue+"%' or a.ShortName like '%"+supplierValue+"%' )";
			}
		}
		
		//下单日期
		String bdate=request.getParameter("bdate");			
		if(!SqlParamFilter.IsHaveAttack(bdate)){
			throw new Exception("下单日期有非法字符");
		}
		if(!bdate.trim().equals("")){
			// The trimmed value only decides whether the filter applies; the untrimmed value is
			// what goes into the query.
			conditions += " and b.Date>= convert(datetime,'"+escapeLiteral(bdate)+"')";
		}
		String edate=request.getParameter("edate");			
		if(!SqlParamFilter.IsHaveAttack(edate)){
			throw new Exception("下单日期有非法字符");
		}
		if(!edate.trim().equals("")){
			// Adding one day and using < makes the end date inclusive: an edate of day D keeps
			// every row before midnight at the start of D+1, including times late on D.
			conditions += " and b.Date< dateadd(d,1,convert(datetime,'"+escapeLiteral(edate)+"'))";
		}
		return conditions;
	}
	/**
	 * 输出对账单
	 * @param request
	 * @param response
	 * @throws ParseException 
	 */
	@RequestMapping("/outputaccount")
	public void outputaccount(HttpServletRequest request, HttpServletResponse response) throws ParseException{
		String conditions="";
		try {
			// Uses the same filter as the paged statement, so the file holds the same rows as the
			// screen, without paging.
			conditions = accountcondition(request);
			List<LinkedHashMap<String, Object>> orders=iwSupplierService.accountOutput(conditions);
			
			// 根据浏览器选择文件名编码
			String encode = "UTF-8";
			try {
				String userAgent = request.getHeader("USER-AGENT");
				// Any user agent containing "Mozilla" gets ISO8859-1 as the file-name encoding; if
				// the header is missing, getHeader returns null, the empty catch swallows the
				// resulting exception and UTF-8 is kept.
				if (userAgent.indexOf("Mozilla") >= 0) {
					encode = "ISO8859-1";
				}
			} catch (Exception e) {
			}
			XmlAccountFile xml=new XmlAccountFile();
			String xmlStr=xml.OrderXml(orders);
			xml.downloadFile(response, encode, xmlStr, "供应商对账单.xls");
		} catch (Exception ex) {
			ex.printStackTrace();
			// Failures are logged and rethrown unchecked, so the servlet container handles the
			// error instead of a JSON reply.
			throw new RuntimeException(ex.getMessage(), ex);
		}		
	}
	@RequestMapping("/openaccountdetail")
	public ModelAndView openaccountdetail(HttpServletRequest request) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		String suppliername=request.getParameter("suppliername");
		
		try {
			if(suppliername!=null && !"".equals(suppliername)){
				//传递的参数（中文）处理
				suppliername=new String(suppliername.getBytes("ISO-8859-1"), "UTF-8");
			}else{
				suppliername="";
			}					
		} catch (Exception e) {
			e.printStackTrace();
		}
		String date=request.getParameter("date");
		String date1=request.getParameter("date1");
		String versiontype=(String) request.getSession().getAttribute("versiontype");
		WUser aUser = (WUser) request.getSession().getAttribute("user");
		// This is the only handler here that checks for a missing session user; without one it
		// forwards to the login page.
		if (aUser == null) {
			return new ModelAndView("forward:/login.jsp");
		} else {
			// Rights here are looked up by role together with the session's versiontype for the
			// shared management view, not by the 1106 or 410 codes.
			List<LinkedHashMap<String, Object>> rights=rightService.selectByRole(aUser.getRoleid(), versiontype);
			map.put("rights", rights);
		}	
		map.put("date", date);
		map.put("date1", date1);
		map.put("suppliername", suppliername);
		return new ModelAndView("management/management", map);
	}
	/**
	 * 供应商对账单明细
	 * @param request
	 * @return
	 */
	@RequestMapping("/accountdetail")
	public ModelAndView accountdetail(HttpServletRequest request){
		HashMap<String, Object> map=new HashMap<String, Object>();
		String suppliername=request.getParameter("suppliername");
		
		try {
			if(suppliername!=null && !"".equals(suppliername)){
				//传递的参数（中文）处理
				suppliername=new String(suppliername.getBytes("ISO-8859-1"), "UTF-8");
			}else{
				suppliername="";
			}					
		} catch (Exception e) {
			e.printStackTrace();
		}
		String bdate=request.getParameter("bdate");
		String edate=request.getParameter("edate");
		WUser user=(WUser) request.getSession().getAttribute("user");
		List<String> rights=null;
		if(user.getSupplierid()!=null && user.getSupplierid()>0){
			rights=rightService.selectOperatingID(user.getRoleid(), 1106);
		}else{
			rights=rightService.selectOperatingID(user.getRoleid(), 410);
		}		
		map.put("rights", rights);
		// The literal strings "null", "NULL" and "undefined" are treated as missing, so the page
		// still opens with the default month-to-date range.
		if(bdate==null || "".equals(bdate)|| "null".equals(bdate)|| "NULL".equals(bdate)|| "undefined".equals(bdate)){
			SimpleDateFormat sDateFormat=new SimpleDateFormat("yyyy-MM");
			bdate=sDateFormat.format(new Date())+"-01 ";
		}
		if(edate==null || "".equals(edate)|| "null".equals(edate)|| "NULL".equals(edate)|| "undefined".equals(edate)){	
			SimpleDateFormat sDateFormat1=new SimpleDateFormat("yyyy-MM-dd ");
			edate=sDateFormat1.format(new Date());			
		}
		map.put("date", bdate);
		map.put("date1", edate);
		map.put("suppliername", suppliername);
		map.put("supplierid", user.getSupplierid());
		String supplierflag="";
		if(user.getSupplierid()!=null && user.getSupplierid()>0){
			supplierflag="supplier";
			// For a supplier user this replaces the decoded request name with the user's own
			// supplier name, so the page always shows their own supplier.
			map.put("suppliername", user.getSuppliername());
		}
		map.put("supplierflag", supplierflag);
		return new ModelAndView("supplier/accountdetail",map);
	}
	/**
	 * 供应商对账单明细
	 * @param request
	 * @return
	 */
	@RequestMapping("/accountdetaildata")
	@ResponseBody
	public JsonMessage accountdetaildata(HttpServletRequest request){
		JsonMessage jsonMessage=new JsonMessage();
		String conditions="";
		try {
			//过滤条件
			conditions=accountcondition(request);
		} catch (Exception ex) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ex.getMessage());
			return jsonMessage;
		}
		String pagesize=request.getParameter("pagesize");
		String pageno=request.getParameter("pageno");	
		PagingView page=new PagingView(Integer.valueOf(pageno));
		page.setPageSize(Integer.valueOf(pagesize));
		// Uses the same accountcondition filter as accountdata, including the SupplierID limit for
		// supplier users, but no rights are added to the result.
		HashMap<String, Object> accountlist=iwSupplierService.accountdetail(conditions, page);
		
		jsonMessage.setCode("1");
		jsonMessage.setData(accountlist);
		return jsonMessage;
	}
	/**
	 * 输出对账单明细
	 * @param request
	 * @param response
	 * @throws ParseException 
	 */
	@RequestMapping("/outputaccountdetail")
	public void outputaccountdetail(HttpServletRequest request, HttpServletResponse response) throws ParseException{
		// Builds the filter here instead of calling accountcondition, because the supplier
		// parameter must be re-decoded from ISO-8859-1 to UTF-8 before it is checked.
		String conditions=" ";
		try {
			String bdate=request.getParameter("bdate");			
			if(!SqlParamFilter.IsHaveAttack(bdate)){
				throw new Exception("下单日期有非法字符");
			}
			// The date fragments come before the supplier fragment; because every fragment is
			// joined with " and ", the order does not change which rows match.
			if(!bdate.trim().equals("")){
				conditions += " and b.Date>= convert(datetime,'"+escapeLiteral(bdate)+"')";
			}
			String edate=request.getParameter("edate");			
			if(!SqlParamFilter.IsHaveAttack(edate)){
				throw new Exception("下单日期有非法字符");
			}
			if(!edate.trim().equals("")){
				conditions += " and b.Date< dateadd(d,1,convert(datetime,'"+escapeLiteral(edate)+"'))";
			}
			WUser user=(WUser) request.getSession().getAttribute("user");
			if(user.getSupplierid()!=null && user.getSupplierid()>0){
				conditions += " and a.SupplierID='"+user.getSupplierid() +"' ";
			}else{
				String supplier=request.getParameter("supplier");
				try {
					// A missing supplier becomes "", so the check and trim below are still called
					// on a non-null value and no supplier filter is added.
					if(supplier!=null && !"".equals(supplier)){
						//传递的参数（中文）处理
						supplier=new String(supplier.getBytes("ISO-8859-1"), "UTF-8");
					}else{
						supplier="";
					}					
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(!SqlParamFilter.IsHaveAttack(supplier)){
					throw new Exception("供应商有非法字符");
				}
				if(!supplier.trim().equals("")){
					String supplierValue=escapeLiteral(supplier.trim());
					conditions += " and (a.SupplierNo like '%"+supplierValue+"%' or a.SupplierName like '%"+supplierValue+"%' or a.ShortName like '%"+supplierValue+"%' )";
				}
			}
			// The rows go to XmlAccountDetailFile, which writes them as a file named as an .xls
			// sheet with the file-name encoding chosen from the user agent.
			List<LinkedHashMap<String, Object>> orders=iwSupplierService.accountdetailOutput(conditions);
			
			// 根据浏览器选择文件名编码
			String encode = "UTF-8";
			try {
				String userAgent = request.getHeader("USER-AGENT");
				if (userAgent.indexOf("Mozilla") >= 0) {
					encode = "ISO8859-1";
				}
			} catch (Exception e) {
			}
			XmlAccountDetailFile xml=new XmlAccountDetailFile();
			String xmlStr=xml.OrderXml(orders);
			xml.downloadFile(response, encode, xmlStr, "供应商对账单明细.xls");
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new RuntimeException(ex.getMessage(), ex);
		}		
	}
}
