/*
 * A Spring MVC controller under /distribute for managing distributors. It serves pages that put
 * role rights into the model, paged JSON lists, spreadsheet exports, and action endpoints. Most
 * handlers read the logged-in WUser from the session attribute "user". The list and export
 * endpoints build a SQL WHERE fragment from request parameters, with builcondition1 for
 * distributors and builcondition for cash withdrawals, and pass it with paging to a service. JSON
 * results are wrapped in JsonMessage, with code "1" for success and "0" for failure. Exports
 * render rows through an Xml*File helper and stream them as a named file, or set status 500 on any
 * exception.
 */
package com.telmedor.ws.web.controller;

import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.TpAreasExample;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.WUser;
import com.telmedor.ws.service.ITpAreasService;
import com.telmedor.ws.service.IVipSevice;
import com.telmedor.ws.service.IWDistributerService;
import com.telmedor.ws.service.IWGetcashService;
import com.telmedor.ws.service.IWProfitsharService;
import com.telmedor.ws.service.impl.RoleRightService;
import com.telmedor.ws.util.Common;
import com.telmedor.ws.util.SqlParamFilter;
import com.telmedor.ws.util.impl.XmlDistributeFile;
import com.telmedor.ws.util.impl.XmlGetCashFile;
import com.telmedor.ws.util.impl.XmlProfFile;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * 分销商控制器
 */
@Controller
@RequestMapping("/distribute")
public class DistributerController {
	/**
	 * Spring injects these services. The handlers only shape request parameters and responses, and
	 * leave all data access and state changes to the services.
	 */
	@Autowired
	IWDistributerService distributerService;
	@Autowired
	ITpAreasService areasService;
	@Autowired
	IVipSevice vipSevice;
	@Autowired
	IWGetcashService caService;
	@Autowired
	IWProfitsharService profitsharService;
	@Autowired
	RoleRightService rightservice;
	
	/**
	 * 分销商管理
	 * @param request
	 * @return 
	 */
	@RequestMapping("/distribute")
	public ModelAndView distribute(HttpServletRequest request){
		// parmString carries a distributor VIP id. A missing value becomes "", so the VIPID placed
		// in the model is never null.
		String vipid=request.getParameter("parmString");
		String NickName="";
		if(vipid==null)
			vipid="";
		if(vipid!=""){
			Vip vip=vipSevice.selectByPrimaryKey(vipid);
			// The display name is the VIP field when it is non-empty, otherwise the line nickname.
			// For example, if getVip() returns null, name becomes "" and NickName falls back to
			// getLinenickname().
			if(vip!=null){
				String name=(vip.getVip()==null?"":vip.getVip());
				NickName=(name.equals("")?vip.getLinenickname():name);
			}
		}
			
		TpAreasExample example=new TpAreasExample();
		TpAreasExample.Criteria criterion = example.createCriteria();
		criterion.andTypeEqualTo(2);
		
		Map<String,Object> map=new HashMap<String,Object>();
		// The page needs a logged-in session user, because its role id and module 604 select which
		// operations the view may show.
		WUser user=(WUser)request.getSession().getAttribute("user");
		List<String> rights = rightservice.selectOperatingID(user.getRoleid(), 604);
		map.put("rights", rights);
		map.put("VIPID", vipid);
		map.put("NickName", NickName);
		return new ModelAndView("distribute/distribute",map);
	}
	/**
	 * 分成明细管理
	 * @param request
	 * @return 
	 */
	@RequestMapping("/profitshar")
	public ModelAndView profitshar(HttpServletRequest request){
		String getcashid=request.getParameter("parmString");
		String mobile="";String nickname="";
		LinkedHashMap<String,Object> cash=new LinkedHashMap<String,Object>();
		Map<String,Object> map=new HashMap<String,Object>();
		// A missing or blank id leaves mobile and nickname as "", so the view opens without a
		// preset withdrawal filter.
		if(getcashid==null||getcashid.equals("")==true){			
		}else{
			// This line has no surrounding catch, so a non-numeric id makes Long.valueOf throw out
			// of the handler. The returned row is expected to hold MobilePhone and VIP values,
			// because toString is called on both.
			cash=caService.selectGetCashByID(Long.valueOf(getcashid));
			mobile=cash.get("MobilePhone").toString();
			nickname=cash.get("VIP").toString();
		}
		WUser user=(WUser)request.getSession().getAttribute("user");
		// This uses detail-level operation ids for module 403, while getcash asks for plain
		// operation ids of the same module.
		List<String> rights = rightservice.selectDtlOperatingID(user.getRoleid(), 403);
		map.put("rights", rights);
		
		map.put("getcashid", getcashid);
		map.put("mobile", mobile);
		map.put("nickname", nickname);
		return new ModelAndView("distribute/profitshar",map);
	}
	
	/**
	 * 现金抵用管理
	 * @param request
	 * @return 
	 */
	@RequestMapping("/getcash")
	public ModelAndView getcash(HttpServletRequest request){
		Map<String,Object> map=new HashMap<String,Object>();
		WUser user=(WUser)request.getSession().getAttribute("user");
		List<String> rights = rightservice.selectOperatingID(user.getRoleid(), 403);
		map.put("rights", rights);
		return new ModelAndView("distribute/getcash",map);
	}
	
	/**
	 * 分销商列表
	 * @param request
	 * @return 
	 */
	@RequestMapping("/listdata")
	@ResponseBody
	public JsonMessage listdata(HttpServletRequest request){
		JsonMessage jsonMessage=new JsonMessage();
		try{
			// Both paging values are parsed with Integer.valueOf inside the try. A missing or
			// non-numeric value therefore ends in code "0".
			String pagesize=request.getParameter("pagesize");
			String pageno=request.getParameter("pageno");
			
			WUser user=(WUser)request.getSession().getAttribute("user");
			// Exceptions from the builder land in the catch below. Its field-specific text is
			// replaced by the generic failure message.
			String conditions=builcondition1(request,user);
			
			Map<String,Object> distribute=distributerService.selectCorpTeam(conditions,Integer.valueOf(pageno),Integer.valueOf(pagesize));
			List<LinkedHashMap<String,Object>> rights = rightservice.selectDtlByModel(user.getRoleid(), 604);
			// 追加查看二维码的操作按钮
			LinkedHashMap<String,Object> moreview = new LinkedHashMap<String,Object>();
			moreview.put("RoleID", user.getRoleid());
			moreview.put("OperatingID",604008);
			moreview.put("PoperatingID", 604);
			moreview.put("Operating", "二维码");
			moreview.put("OPeratetype", 2);
			moreview.put("Event", "window.open('distribute/distributecode.html?vip=@keyvalue')");
			rights.add(moreview);
			distribute.put("rights",rights);
			
			jsonMessage.setCode("1");
			jsonMessage.setData(distribute);
			
		}catch(Exception e){
			jsonMessage.setCode("0");
			jsonMessage.setMessage("获取数据失败。");
		}
		return jsonMessage;
	}
	/**
	 * Builds the WHERE fragment for distributor queries. A clause is prefixed with " and " only
	 * when conditions is already non-empty. Example: vipid "V1", nickname "ab", status "1" and a
	 * type-2 user in department D3 give " a.RecommenderVIP='V1'  and  (b.MobilePhone like '%ab%'
	 * or b.VIP like '%ab%') and  a.Status=1 and  a.DepartmentID = 'D3' ".
	 */
	private String builcondition1(HttpServletRequest request,WUser user) throws Exception{ 
		String conditions="";  
		
		String NickName=request.getParameter("nickname");
		String VIPID=request.getParameter("vipid");
		// An explicit vipid lists the distributors recommended by that VIP. Without one, the level
		// parameter decides the starting clause.
		if(VIPID!=null&&VIPID.equals("")==false){
			if(SqlParamFilter.IsHaveAttack(VIPID)==false){
				throw new Exception("分销商编号包含非法字符");
			}
			conditions=" a.RecommenderVIP='"+sqlText(VIPID)+"' ";
		}else{
			String level=request.getParameter("level");
			// Level "1" selects top-level distributors, those whose RecommenderVIP is empty or
			// null. Any other level adds no clause.
			if(level.equals("1")==true){
				conditions=" (a.RecommenderVIP='' or a.RecommenderVIP is null) ";
			}
		}
		// Every parameter check in this builder goes on only when IsHaveAttack returns true. A
		// false result throws an exception whose text names the field.
		if(SqlParamFilter.IsHaveAttack(NickName)){
			if(NickName.trim().equals("")==false){
				if(conditions.equals("")==false){
					conditions+=" and "; 
				}
				// The nickname is matched as a substring against the b alias's mobile or VIP
				// columns. The mobilephone parameter below is matched the same way against the t
				// alias, the superior distributor according to its error text.
				conditions+=" (b.MobilePhone like '%"+sqlText(NickName.trim())+"%' or b.VIP like '%"+sqlText(NickName.trim())+"%')";
			}
		}else{
			throw new Exception("分销商昵称包含非法字符"); 
		} 
		
		String MobilePhone=request.getParameter("mobilephone");
		if(SqlParamFilter.IsHaveAttack(MobilePhone)){
			if(MobilePhone.trim().equals("")==false){
				if(conditions.equals("")==false){
					conditions+=" and "; 
				}
				conditions+=" (t.MobilePhone like '%"+sqlText(MobilePhone.trim())+"%' or t.VIP like '%"+sqlText(MobilePhone.trim())+"%')";
			}
		}else{
			throw new Exception("上级分销商包含非法字符"); 
		} 
		
		String Status=request.getParameter("status");
		if(SqlParamFilter.IsHaveAttack(Status)){
			if(Status.trim().equals("")==false){
				if(conditions.equals("")==false){
					conditions+=" and "; 
				}
				// Status is parsed as a long, so only a number is put into the SQL. Non-numeric
				// text throws NumberFormatException to the caller.
				conditions+=" a.Status="+Long.parseLong(Status.trim());
			}
		}else{
			throw new Exception("状态非法字符"); 
		} 
		
		// A user of type 2 is always limited to their own department, and the departmentid
		// parameter is ignored for them. Other users may filter by any department or by none.
		if(user.getUsertype()==2){
			if(conditions.equals("")==false){
				conditions+=" and "; 
			}
			conditions+=" a.DepartmentID = '"+user.getDepartmentid()+"' ";
		}else{ 
			String departmentid=request.getParameter("departmentid");
			if(SqlParamFilter.IsHaveAttack(departmentid)){
				if(departmentid.trim().equals("")==false){
					if(conditions.equals("")==false){
						conditions+=" and "; 
					}
					conditions+=" a.DepartmentID='"+sqlText(departmentid)+"'";
				}
			}else{
				throw new Exception("所属门店包含非法字符"); 
			} 
		}
		
		return conditions;
	}
	/**
	 * 分成明细列表
	 * @param request
	 * @return 
	 */
	@RequestMapping("/profitshardata")
	@ResponseBody
	public JsonMessage profitshardata(HttpServletRequest request){
		JsonMessage jsonMessage=new JsonMessage();
		try{
			String pagesize=request.getParameter("pagesize");
			String pageno=request.getParameter("pageno");
			String NickName=request.getParameter("nickname");
			String Mobile=request.getParameter("mobilephone");
			String Status=request.getParameter("status");
			String Source=request.getParameter("source");
			// departmentid stays "" unless the user is type 2. The leading "" argument fills the
			// service's first filter slot in both calls.
			String departmentid="";
			
			WUser user=(WUser)request.getSession().getAttribute("user");
			if(user.getUsertype()==2){
				departmentid=user.getDepartmentid();
			}
			
			Map<String,Object> profit=profitsharService.selectProfitshar("",NickName,Mobile, Status, Source, departmentid, Integer.valueOf(pageno), Integer.valueOf(pagesize));
			// The totals use the same filters without paging. They ride along in the page result
			// under the key "total".
			Map<String,Object> total=profitsharService.selectProfitsharTotal("",NickName,Mobile, Status, Source, departmentid);
			profit.put("total", total);
			jsonMessage.setCode("1");
			jsonMessage.setData(profit);
			jsonMessage.setMessage("");
		}catch(Exception ex){
			jsonMessage.setCode("0");
			jsonMessage.setMessage("查询数据出现异常");
		}
		return jsonMessage;
	}
	
	/**
	 * 导出分成明细
	 * @param request
	 */
	@RequestMapping("/outputprof")
	public void outputprof(HttpServletRequest request,HttpServletResponse response) throws ParseException{
		try{
			// Only the nickname is passed through Common.unescape before the query. profitshardata
			// uses the raw parameter.
			String NickName=Common.unescape(request.getParameter("nickname")); 
			String Mobile=request.getParameter("mobilephone");
			String Status=request.getParameter("status");
			String Source=request.getParameter("source");
			String departmentid="";
			
			WUser user=(WUser)request.getSession().getAttribute("user");
			if(user.getUsertype()==2){
				departmentid=user.getDepartmentid();
			}
			
			List<LinkedHashMap<String,Object>> profit=profitsharService.selectProfout("",NickName,Mobile, Status, Source, departmentid);
			// Any user agent containing "Mozilla" switches the download encoding to ISO8859-1. If
			// the header is absent, getHeader returns null and indexOf throws. That exception is
			// swallowed, and UTF-8 stays in effect.
			String encode="UTF-8";
			try{
				String userAgent = request.getHeader("USER-AGENT");
				if(userAgent.indexOf("Mozilla")>=0){
					encode="ISO8859-1";
				}
			}catch(Exception ex){ }
			XmlProfFile xml=new XmlProfFile();
			String xmlStr=xml.ProfXml(profit);
			xml.downloadFile(response,encode,xmlStr,"分销商分成明细.xls");
		}catch(Exception ex){
			// On any failure, including a missing session user, the client gets status 500 and no
			// file.
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}
	
	/**
	 * 提现列表
	 * @param request
	 * @return 
	 */
	@RequestMapping("/cashdata")
	@ResponseBody
	public JsonMessage cashdata(HttpServletRequest request){
		JsonMessage jsonMessage=new JsonMessage();
		try{
			String pagesize=request.getParameter("pagesize");
			String pageno=request.getParameter("pageno");
			
			WUser user=(WUser)request.getSession().getAttribute("user");
			
			// isout false uses the parameters exactly as received, which suits the JSON list
			// request.
			String conditions=builcondition(request,user,false);
			
			Map<String,Object> distribute=caService.selectGetCash(conditions,Integer.valueOf(pageno),Integer.valueOf(pagesize));
			List<LinkedHashMap<String,Object>> rights = rightservice.selectDtlByModel(user.getRoleid(), 403);
			distribute.put("rights",rights);
			jsonMessage.setCode("1");
			jsonMessage.setData(distribute);
			
		}catch(Exception e){
			jsonMessage.setCode("0");
			jsonMessage.setMessage("获取数据失败。");
		}
		return jsonMessage;
	}
	/**
	 * Builds the WHERE fragment for withdrawal records, using the same empty-check " and " joining
	 * as builcondition1. When isout is true, nickname and holdname are re-decoded before use.
	 */
	private String builcondition(HttpServletRequest request,WUser user,boolean isout)throws Exception{
		String conditions="";
		
		String NickName=request.getParameter("nickname");
		if(SqlParamFilter.IsHaveAttack(NickName)){
			if(NickName.trim().equals("")==false){
				conditions=""+
						" b.VIP like '%"+sqlText(isout==true?new String(NickName.getBytes("ISO-8859-1"), "UTF-8").trim():NickName.trim())+"%' ";
			}      
		}else{
			throw new Exception("姓名包含非法字符");
		}
		
		String MobilePhone=request.getParameter("mobilephone");
		if(SqlParamFilter.IsHaveAttack(MobilePhone)){
			if(MobilePhone.trim().equals("")==false){
				if(conditions.equals("")==false){
					conditions+=" and ";
				}
				// The phone number must match exactly here, unlike the substring match in the
				// distributor builder.
				conditions+=" b.MobilePhone='"+sqlText(MobilePhone.trim())+"' ";
			}
		}else{
			throw new Exception("手机号包含非法字符");
		}
		
		String VipBankno=request.getParameter("vipbankno");
		if(SqlParamFilter.IsHaveAttack(VipBankno)){
			if(VipBankno.trim().equals("")==false){
				if(conditions.equals("")==false){
					conditions+=" and ";
				}
				conditions+=" a.VipBankNo like '%"+sqlText(VipBankno.trim())+"%' ";
			}
		}else{
			throw new Exception("开户卡号包含非法字符");
		}
		
		String HoldName=request.getParameter("holdname");
		if(SqlParamFilter.IsHaveAttack(HoldName)){
			if(HoldName.trim().equals("")==false){
				if(conditions.equals("")==false){
					conditions+=" and ";
				}
				conditions+=" a.HoldName='"+sqlText(isout==true?new String(HoldName.getBytes("ISO-8859-1"), "UTF-8").trim():HoldName.trim())+"' ";
			}
		}else{
			throw new Exception("持卡人名包含非法字符");
		}
		
		String bdate=request.getParameter("bdate");
		// Both dates are validated before either is used, even when they are empty.
		if(SqlParamFilter.IsHaveAttack(bdate)==false){
			throw new Exception("申请日期有非法字符");
		}
		String edate=request.getParameter("edate");
		if(SqlParamFilter.IsHaveAttack(edate)==false){
			throw new Exception("申请日期有非法字符");
		}
		if(bdate.trim().equals("")==false){
			if(conditions.equals("")==false){
				conditions+=" and ";
			}
			// bdate is an inclusive lower bound through SQL Server's convert(datetime). edate is
			// moved one day later with dateadd and compared with strict less-than, so records from
			// anywhere on the end day are included.
			conditions+=" a.Created>= convert(datetime,'"+sqlText(bdate)+"')";
		}      
		if(edate.trim().equals("")==false){
			if(conditions.equals("")==false){
				conditions+=" and ";
			}
			conditions+=" a.Created< dateadd(d,1,convert(datetime,'"+sqlText(edate)+"'))";
		}
		
		String Status=request.getParameter("status");
		
		if(SqlParamFilter.IsHaveAttack(Status)==false){
			throw new Exception("状态有非法字符");
		}
		if(Status.trim().equals("")==false){
			if(conditions.equals("")==false){
				conditions+=" and ";
			}
			conditions+=" a.Status="+Long.parseLong(Status.trim());
		}
		
		// This applies the same own-department scope for type-2 users as the distributor builder.
		if(user.getUsertype()==2){
			if(conditions.equals("")==false){
				conditions+=" and "; 
			}
			conditions+=" a.DepartmentID = '"+user.getDepartmentid()+"' ";
		}
		return conditions;
	}
	
	/**
	 * Doubles each single quote so the value stays inside its quoted SQL literal. For example,
	 * O'Neil becomes O''Neil.
	 */
	private static String sqlText(String value){
		return value.replace("'", "''");
	}
	
	/**
	 * 分销商处理
	 * @param request
	 * @return
	 */
	@RequestMapping("/handle")
	@ResponseBody
	public JsonMessage handle(HttpServletRequest request){
		String vipid=request.getParameter("vipid");
		String handletype=request.getParameter("handletype");
		JsonMessage jsonMessage=new JsonMessage();
		try{
			// With no session user, the service is never called, and the reply is code "0" with a
			// login prompt.
			WUser aUser=(WUser)request.getSession().getAttribute("user");
			if(aUser==null){
				jsonMessage.setCode("0"); 
				jsonMessage.setMessage("请登录！");
			}else{
				// The service's returned text is shown as the success message. A thrown
				// exception's message is appended to the failure text instead.
				String msg=distributerService.handle(vipid,handletype);
				jsonMessage.setCode("1");
				jsonMessage.setMessage(msg);
			}
		}catch(Exception e){
			jsonMessage.setCode("0");
			jsonMessage.setMessage("处理失败！"+e.getMessage());
		} 
		return jsonMessage;
	}
	
	@RequestMapping("/rise")
	@ResponseBody
	public JsonMessage rise(HttpServletRequest request) {
		JsonMessage jsonMessage = new JsonMessage();
		try {
			WUser aUser = (WUser)request.getSession().getAttribute("user");
			if(aUser == null) {
				jsonMessage.setCode("0");
				jsonMessage.setMessage("请登录！");
			} else {
				// The upgrade takes no input from the request, and success always reports a fixed
				// message.
				distributerService.autoRiseDistribute();
				jsonMessage.setCode("1");
				jsonMessage.setMessage("升级成功！");
			}
		}catch(Exception e){
			jsonMessage.setCode("0");
			jsonMessage.setMessage("升级失败！"+e.getMessage());
		} 
		return jsonMessage;
	}
	
	/**
	 * 现金提现处理
	 * @param request
	 * @return 
	 */
	@RequestMapping("/handlecash")
	@ResponseBody
	public JsonMessage handlecash(HttpServletRequest request){
		String getcashid=request.getParameter("getcashid");
		String handletype=request.getParameter("handletype");
		JsonMessage jsonMessage=new JsonMessage();
		try{
			WUser aUser=(WUser)request.getSession().getAttribute("user");
			if(aUser==null){
				jsonMessage.setCode("0"); 
				jsonMessage.setMessage("请登录！");
			}else{
				// The id must parse as a long. The operator's user number is passed along with the
				// requested handle type.
				String msg=caService.handlecash(Long.valueOf(getcashid),aUser.getUserno(),handletype);
				jsonMessage.setCode("1");
				jsonMessage.setMessage(msg);
			}
		}catch(Exception e){
			jsonMessage.setCode("0");
			jsonMessage.setMessage("处理失败！"+e.getMessage());
		}
		return jsonMessage;
	}
	
	/**
	 * 跳转管理页面
	 * @param request
	 * @return 
	 */
	@RequestMapping("/goprofitshar")
	public ModelAndView goprofitshar(HttpServletRequest request){
		WUser user=(WUser)request.getSession().getAttribute("user");
		String getcashid=request.getParameter("getcashid");
		String versiontype=(String)request.getSession().getAttribute("versiontype");
		Map<String,Object> map=new HashMap<String,Object>();
		// getcashid goes into the model before the login check. Without a session user, the
		// request is forwarded to login.jsp and the map is dropped.
		map.put("getcashid", getcashid);
		if(user==null){
			return new ModelAndView("forward:/login.jsp"); 
		}
		// The management page's rights come from the role together with the versiontype stored in
		// the session.
		List<LinkedHashMap<String,Object>> rights = rightservice.selectByRole(user.getRoleid(),versiontype);
		map.put("rights", rights);
		return new ModelAndView("management/management",map);
	}
	/**
	 * 同意提现
	 * @param request
	 * @return 
	 */
	@RequestMapping("/allow")
	@ResponseBody
	public JsonMessage allow(HttpServletRequest request){
		String getcashid=request.getParameter("getcashid");
		JsonMessage jsonMessage=new JsonMessage();
		try{
			WUser aUser=(WUser)request.getSession().getAttribute("user");
			if(aUser==null){
				jsonMessage.setCode("0"); 
				jsonMessage.setMessage("请登录！");
			}else{
				// Unlike handlecash, the id is passed to the service as the raw string.
				String msg=caService.allow(getcashid,aUser.getUserno());
				jsonMessage.setCode("1");
				jsonMessage.setMessage(msg);
			}
		}catch(Exception e){
			jsonMessage.setCode("0");
			jsonMessage.setMessage("同意失败！"+e.getMessage());
		} 
		return jsonMessage;
	}
	
	/**
	 * 导出提现记录
	 * @param request
	 */
	@RequestMapping("/outputgetcash")
	public void outputgetcash(HttpServletRequest request,HttpServletResponse response) throws ParseException{
		try{
			WUser user=(WUser)request.getSession().getAttribute("user");
			// isout true re-decodes the name fields for the export request, so the file uses the
			// same filters as the list.
			String conditions=builcondition(request,user,true);
			List<LinkedHashMap<String,Object>> cashs=caService.outputCash(conditions);
			String encode="UTF-8";
			try{
				String userAgent = request.getHeader("USER-AGENT");
				if(userAgent.indexOf("Mozilla")>=0){
					encode="ISO8859-1";
				}
			}catch(Exception ex){ }
			XmlGetCashFile xml=new XmlGetCashFile();
			String xmlStr=xml.GetCashXml(cashs);
			xml.downloadFile(response,encode,xmlStr,"分销商提现记录.xls");
		}catch(Exception ex){
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}
	
	@RequestMapping("/adddistribute")
	@ResponseBody
	public JsonMessage adddistribute(HttpServletRequest request){
		// Both values go to the service as received.
		String vipcode=request.getParameter("vipcode");
		String deptid=request.getParameter("deptid");
		JsonMessage jsonMessage=new JsonMessage(); 
		try{
			String msg=distributerService.adddistribute(vipcode,deptid);
			if(msg != "") {
				jsonMessage.setCode("0");
				jsonMessage.setMessage(msg);
			} else {
				jsonMessage.setCode("1");
				jsonMessage.setMessage("新增分销商成功。");
			} 
		}catch(Exception e){
			jsonMessage.setCode("0");
			jsonMessage.setMessage("新增失败！"+e.getMessage());
		}
		return jsonMessage;
	}
	@RequestMapping("/deldistribute")
	@ResponseBody
	public JsonMessage deldistribute(HttpServletRequest request){
		String vipid=request.getParameter("vipid");
		JsonMessage jsonMessage=new JsonMessage();
		
		try{
			String msg=distributerService.deldistribute(vipid);
			if(msg != "") {
				jsonMessage.setCode("0");
				jsonMessage.setMessage(msg);
			} else {
				jsonMessage.setCode("1");
				jsonMessage.setMessage("删除成功。");
			} 
		}catch(Exception e){
			jsonMessage.setCode("0");
			jsonMessage.setMessage("删除失败！"+e.getMessage());
		}
		return jsonMessage;
	}
	/**
	 * 导出分销商
	 * @param request
	 */
	@RequestMapping("/outputdistribute")
	public void outputdistribute(HttpServletRequest request,HttpServletResponse response) throws ParseException{
		try{
			WUser user=(WUser)request.getSession().getAttribute("user");
			
			// This reuses the list's builder, so the export applies the same filters and
			// department scope as listdata.
			String conditions=builcondition1(request,user);
			
			List<LinkedHashMap<String,Object>> distributes=distributerService.outputDistribute(conditions);
			String encode="UTF-8";
			try{
				String userAgent = request.getHeader("USER-AGENT");
				if(userAgent.indexOf("Mozilla")>=0){
					encode="ISO8859-1";
				}
			}catch(Exception ex){ }
			XmlDistributeFile xml=new XmlDistributeFile();
			String xmlStr=xml.GetDistributeXml(distributes);
			xml.downloadFile(response,encode,xmlStr,"分销商记录.xls");
		}catch(Exception ex){
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}
	
	/**
	 * 查看分销商二维码
	 * @param request
	 * @return 
	 * @throws UnsupportedEncodingException 
	 */
	@RequestMapping("/distributecode")
	public ModelAndView distributecode(HttpServletRequest request) throws UnsupportedEncodingException{
		// The vip parameter goes straight into the model. The QR-code button added in listdata
		// opens this page with the row's key.
		String vip=request.getParameter("vip");
		Map<String,Object> map=new HashMap<String,Object>();
		map.put("vip", vip);
		return new ModelAndView("/distribute/distributecode", map);
	}
}
