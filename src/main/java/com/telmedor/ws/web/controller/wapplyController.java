/*
 * Serves the /apply pages and endpoints for interface applications: a list view with rights, paged
 * JSON data filtered by buildCondition, deletion, a form for a new application and saving. Each
 * handler except saveapply reads the logged-in WUser from the session attribute "user". Usertype 2
 * is confined to its own department in listing and deletion, and in the form it gets its
 * department code prefilled. Other usertypes are not restricted there. Rights are fetched with the
 * fixed value 710 in both the list view and the data endpoint.
 */
package com.telmedor.ws.web.controller;

import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.WApply;
import com.telmedor.ws.data.entity.WUser;
import com.telmedor.ws.service.IDepartmentService;
import com.telmedor.ws.service.IWApplyService;
import com.telmedor.ws.service.impl.RoleRightService;
import com.telmedor.ws.util.SqlParamFilter;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/apply")
public class wapplyController {
	@Autowired
	IWApplyService applyService;
	
	@Autowired
	RoleRightService rightservice;
	
	@Autowired
	IDepartmentService departmentService;
	
	//接口申请
	@RequestMapping("/applylist")
	public ModelAndView goodslist(HttpServletRequest request) {
		
		HashMap<String,Object> map=new HashMap<String,Object>();
		WUser user=(WUser)request.getSession().getAttribute("user");
        // 710 is the moldid also used for selectDtlByModel in userlistdata; the two must match.
        List<String> rights =rightservice.selectOperatingID(user.getRoleid(),710);
        map.put("rights", rights);

		return new ModelAndView("management/applylist", map);
	}
	
	//接口申请数据集
	@RequestMapping("/applylistdata")
	@ResponseBody
	public JsonMessage userlistdata(HttpServletRequest request) {
		
		String conditions = "";
		JsonMessage jsonMessage = new JsonMessage();	
		String pagesize = request.getParameter("pagesize");
		String pageno = request.getParameter("pageno");
		
		try {
			// Filter validation errors return code "0" before any query; pageno and pagesize are
			// parsed only afterwards and propagate NumberFormatException if invalid.
			conditions = buildCondition(request);
		} catch (Exception ex) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ex.getMessage());
			return jsonMessage;
		}
		
		// The page map returned by applyList carries the detailed rights as well.
		HashMap<String, Object> apply = applyService.applyList(conditions, Integer.valueOf(pageno),Integer.valueOf(pagesize));
		WUser user=(WUser)request.getSession().getAttribute("user");
		List<LinkedHashMap<String,Object>> rights =rightservice.selectDtlByModel(user.getRoleid(),710);
		apply.put("rights", rights);
		
		jsonMessage.setCode("1");		
		jsonMessage.setData(apply);
		
		return jsonMessage;
	}
	
	//构建查询条件
	private String buildCondition(HttpServletRequest request) throws Exception {
		// Produces a condition fragment without WHERE, joined by " and ". Example: ApplyID "7" and
		// ApplyFlag "1" give " a.ApplyID like '%7%'  and  a.ApplyFlag = '1' ".
		String conditions = "";
		
		String ApplyID = request.getParameter("ApplyID");
		if (SqlParamFilter.IsHaveAttack(ApplyID) == false)
			throw new Exception("接口应用ID包含非法字符");
		if (!ApplyID.trim().equals(""))			
			conditions += " a.ApplyID like '%"+ApplyID.trim()+"%' ";		
		
		String Code = request.getParameter("Code");
		if (SqlParamFilter.IsHaveAttack(Code) == false)
			throw new Exception("申请部门编号包含非法字符");
		if (!Code.trim().equals("")){
			if (!conditions.equals(""))
				conditions += " and ";		
			// Code and ApplyFlag are tested trimmed but inserted untrimmed.
			conditions += " a.Code = '"+Code+"' ";
		}
		
		// DepartmentID is validated for every caller even though only non-usertype-2 callers use
		// it.
		String DepartmentID = request.getParameter("DepartmentID");
		if (SqlParamFilter.IsHaveAttack(DepartmentID) == false)
			throw new Exception("申请者部门包含非法字符");
		
        WUser user=(WUser)request.getSession().getAttribute("user");
        // Usertype 2 is always filtered to its own department, and the request's DepartmentID is
        // ignored.
        if(user.getUsertype()==2){
           	if (!conditions.equals(""))
				conditions += " and ";		
			conditions += " a.DepartmentID = '"+user.getDepartmentid()+"' ";        	
        }else{ 
    		if (!DepartmentID.trim().equals("")) {
    			if (!conditions.equals(""))
    				conditions += " and ";
    			conditions += " a.DepartmentID = '"+DepartmentID+"' ";	
    		}
        }
		
		String ApplyFlag = request.getParameter("ApplyFlag");
		if (SqlParamFilter.IsHaveAttack(ApplyFlag) == false)
			throw new Exception("申请者类型包含非法字符");
		if (!ApplyFlag.trim().equals("")) {
			if (!conditions.equals(""))
				conditions += " and ";
			conditions += " a.ApplyFlag = '"+ApplyFlag+"' ";	
		}
		
		return conditions;
	}
	
	//删除申请
	@RequestMapping("/deleteapply")
	@ResponseBody
	public JsonMessage deleteuser(HttpServletRequest request){
		JsonMessage jsonMessage = new JsonMessage();	
		try{
			String applyid = request.getParameter("applyid");
			WUser user=(WUser)request.getSession().getAttribute("user");
			WApply apply = applyService.selectByPrimaryKey(applyid);
			// Only usertype 2 is restricted, to applications of its own department. When no
			// application is found, the check is skipped and deleteByPrimaryKey is still called.
			if(user.getUsertype()==2 && apply!=null && !user.getDepartmentid().equals(apply.getDepartmentid())){
				jsonMessage.setCode("0");
				jsonMessage.setMessage("删除失败！无权删除该申请。");
				return jsonMessage;
			}
			applyService.deleteByPrimaryKey(applyid);	
			jsonMessage.setCode("1");
			jsonMessage.setMessage("删除成功！");
		}catch (Exception ex) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ex.getMessage());
		}
		return jsonMessage;
	}
	
	//申请接口
	@RequestMapping("/apply")
	public ModelAndView user(HttpServletRequest request) {
		String code ="";
		WUser user = (WUser)request.getSession().getAttribute("user");
		// Only usertype 2 gets its department code prefilled; it stays empty when the department
		// is not found or for other usertypes.
		if(user.getUsertype()==2){
			Department dept = departmentService.selectByPrimaryKey(user.getDepartmentid());
			if(dept!=null)
				code = dept.getCode();
		}
		HashMap<String,Object> map=new HashMap<String,Object>();
		map.put("code",code);
		return new ModelAndView("management/apply", map);
	}
	
	//保存申请
	@RequestMapping("/saveapply")
	@ResponseBody
	public JsonMessage saveapply(HttpServletRequest request,@RequestBody WApply apply) {
		JsonMessage jsonMessage = new JsonMessage();		
		try{
			// NewApply builds the response itself; only exceptions are turned into code "0" here,
			// and the session user is not consulted.
			return applyService.NewApply(apply);
		}catch (Exception ex){
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ex.getMessage());
		}
		return jsonMessage;
	}
}
