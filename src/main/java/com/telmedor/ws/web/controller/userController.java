/*
 * Serves the /user pages and JSON endpoints for listing, editing, saving and deleting users and
 * for resetting passwords, all scoped by the session user's usertype. Every handler reads the
 * logged-in WUser from the session attribute "user". Usertype 1 is unrestricted, 2 is confined to
 * its own department and 3 to its own supplier. The list view renders roles and rights, and then
 * userlistdata turns the request filters into a SQL condition fragment via buildCondition and
 * pages it through WUserService.userList. Deleting, saving and password reset consult canManage
 * against the stored target, and answer with a JsonMessage whose code is "1" on success or "0"
 * with a message.
 */
package com.telmedor.ws.web.controller;

import com.alibaba.fastjson.JSON;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.WRole;
import com.telmedor.ws.data.entity.WRoleExample;
import com.telmedor.ws.data.entity.WSupplier;
import com.telmedor.ws.data.entity.WUser;
import com.telmedor.ws.service.IDepartmentService;
import com.telmedor.ws.service.IWSupplierService;
import com.telmedor.ws.service.impl.RoleRightService;
import com.telmedor.ws.service.impl.WRoleService;
import com.telmedor.ws.service.impl.WUserService;
import com.telmedor.ws.util.CommonUtil;
import com.telmedor.ws.util.Encryption;
import com.telmedor.ws.util.SqlParamFilter;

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
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@RequestMapping("/user")
@Controller
public class userController {
	@Autowired
	WUserService userService;
	
	@Autowired
	WRoleService roleService;
	
	@Autowired
	RoleRightService rightservice;
	
	@Autowired
	IDepartmentService deptService;
	
	@Autowired
	IWSupplierService supplierService;
	
	//用户管理
	@RequestMapping("/userlist")
	public ModelAndView goodslist(HttpServletRequest request) {
		
		// The session user is dereferenced at once, so a request without a "user" attribute ends
		// in a NullPointerException here.
		WUser auser = (WUser) request.getSession().getAttribute("user");
		WRoleExample example = new WRoleExample();
		WRoleExample.Criteria cri = example.createCriteria();
		cri.andRoletypeEqualTo(auser.getUsertype());		
		// Usertype 1 passes null instead of the example and gets every role; any other usertype
		// gets only roles whose roletype equals its own usertype.
		List<WRole> roles = roleService.selectByExample(auser.getUsertype()==1? null:example);
		
		HashMap<String,Object> map=new HashMap<String,Object>();
		map.put("roles", roles);
		
		WUser user=(WUser)request.getSession().getAttribute("user");
		// moldid is 704 unless the user has usertype 3, where it is 1105; userlistdata repeats the
		// same choice, so the two must be changed together.
		Integer moldid =704;
		if(user.getUsertype() == 3)
			moldid = 1105;	
        // The operating ids the user's role holds for that moldid reach the view as "rights".
        List<String> rights =rightservice.selectOperatingID(user.getRoleid(),moldid);
        map.put("rights", rights);
        map.put("usertype", user.getUsertype());
        map.put("deptid", user.getDepartmentid());
        map.put("deptname", user.getDepartmentname());
		return new ModelAndView("management/usermanage", map);
	}
	
	//用户管理数据集
	@RequestMapping("/userlistdata")
	@ResponseBody
	public JsonMessage userlistdata(HttpServletRequest request) {
		
		String conditions = "";
		JsonMessage jsonMessage = new JsonMessage();	
		// Both values are parsed with Integer.valueOf below, outside the try, so a missing or
		// non-numeric value propagates as NumberFormatException instead of a code "0" message.
		String pagesize = request.getParameter("pagesize");
		String pageno = request.getParameter("pageno");
		
		try {
			// Any failure while validating filters is returned as code "0" with its message before
			// the query runs.
			conditions = buildCondition(request);
		} catch (Exception ex) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ex.getMessage());
			return jsonMessage;
		}
		// The returned page map is reused as the payload, and the detailed rights rows are added
		// to it under "rights".
		HashMap<String, Object> users = userService.userList(conditions, Integer.valueOf(pageno),Integer.valueOf(pagesize));
		WUser user=(WUser)request.getSession().getAttribute("user");
		Integer moldid =704;
		if(user.getUsertype() == 3)
			moldid = 1105;
		List<LinkedHashMap<String,Object>> rights =rightservice.selectDtlByModel(user.getRoleid(),moldid);
		users.put("rights", rights);
		
		jsonMessage.setCode("1");
		jsonMessage.setData(users);

		return jsonMessage;
	}
	
	//判断当前用户能否管理目标用户
	private boolean canManage(WUser auser, WUser user) {
		// A usertype 2 actor may manage only usertype 2 users of the same department, and a
		// usertype 3 actor only usertype 3 users of the same supplier; any other actor may manage
		// anyone. Example: actor type 2 in department "D1" against a type 2 target in "D2" gives
		// false, and against a type 3 target also gives false. A null department or supplier id on
		// the actor gives false.
		if (auser.getUsertype() == 2)
			return user.getUsertype() != null && user.getUsertype() == 2 && auser.getDepartmentid() != null && auser.getDepartmentid().equals(user.getDepartmentid());
		if (auser.getUsertype() == 3)
			return user.getUsertype() != null && user.getUsertype() == 3 && auser.getSupplierid() != null && auser.getSupplierid().equals(user.getSupplierid());
		return true;
	}
	
	//构建查询条件
	private String buildCondition(HttpServletRequest request) throws Exception {
		// Builds a condition fragment without the WHERE keyword, adding " and " only when
		// something is already present. Example: UserNo "ab" and RoleID "5" give " a.UserNo like
		// '%ab%'  and  a.RoleID = 5 ". Each parameter is trimmed without a null check, so each
		// must be sent, even if empty.
		String conditions = "";
		
		String UserNo = request.getParameter("UserNo");
		//防止sql注入的检测方法
		if (SqlParamFilter.IsHaveAttack(UserNo) == false)
			throw new Exception("用户编号包含非法字符");
		if (!UserNo.trim().equals(""))			
			conditions += " a.UserNo like '%"+UserNo.trim()+"%' ";		
		
		String RoleID = request.getParameter("RoleID");
		if (SqlParamFilter.IsHaveAttack(RoleID) == false)
			throw new Exception("用户角色包含非法字符");
		if (!RoleID.trim().equals("")){
			if (!conditions.equals(""))
				conditions += " and ";		
			// RoleID is parsed as an integer, so a non-numeric value throws NumberFormatException,
			// which reaches the client as the error message.
			conditions += " a.RoleID = "+Integer.valueOf(RoleID.trim())+" ";
		}
		
		String UserName = request.getParameter("UserName");
		if (SqlParamFilter.IsHaveAttack(UserName) == false)
			throw new Exception("用户姓名包含非法字符");
		if (!UserName.trim().equals("")) {
			if (!conditions.equals(""))
				conditions += " and ";
			conditions += " a.UserName like '%"+UserName.trim()+"%' ";	
		}
		
		String ActiveFlag = request.getParameter("ActiveFlag");
		if (SqlParamFilter.IsHaveAttack(ActiveFlag) == false)
			throw new Exception("暂停使用包含非法字符");
		if (!ActiveFlag.trim().equals("")) {
			if (!conditions.equals(""))
				conditions += " and ";
			// The emptiness test uses the trimmed value but the clause inserts ActiveFlag
			// untrimmed; UserType and DepartmentID below do the same.
			conditions += " a.ActiveFlag = '"+ActiveFlag+"' ";
		}
		
		//get user data
		WUser user=(WUser)request.getSession().getAttribute("user");
		// Only usertype 1 may filter by UserType and DepartmentID from the request; for other
		// usertypes those parameters are never read.
		if(user.getUsertype()==1){
			String UserType = request.getParameter("UserType");
			if (SqlParamFilter.IsHaveAttack(UserType) == false)
				throw new Exception("用户类型包含非法字符");
			if (!UserType.trim().equals("")) {
				if (!conditions.equals(""))
					conditions += " and ";
				conditions += " a.UserType = '"+UserType+"' ";
			}
			
			String DepartmentID = request.getParameter("DepartmentID");
			if (SqlParamFilter.IsHaveAttack(DepartmentID) == false)
				throw new Exception("所属部门包含非法字符");
			if (!DepartmentID.trim().equals("")) {
				if (!conditions.equals(""))
					conditions += " and ";
				conditions += " a.DepartmentID = '"+DepartmentID+"' ";	
			}
		}else if(user.getUsertype()==2){
			if (!conditions.equals(""))
				conditions += " and ";
			// Usertype 2 is always restricted to usertype 2 users of its own department, whatever
			// the request sends.
			conditions += " a.UserType = 2 and a.DepartmentID = '"+user.getDepartmentid()+"'";	
		}else if(user.getUsertype()==3){
			if (!conditions.equals(""))
				conditions += " and ";
			// Usertype 3 is restricted to its own supplier; the supplier id is inserted unquoted
			// as a number. Any other usertype adds no scope clause.
			conditions += " a.UserType = 3 and a.SupplierID = "+user.getSupplierid();	
		}
		
		return conditions;
	}
	
	//删除用户，系统默认用户不能删除
	@RequestMapping("/deleteuser")
	@ResponseBody
	public JsonMessage deleteuser(HttpServletRequest request){
		JsonMessage jsonMessage = new JsonMessage();	
		try{
			String userid = request.getParameter("userid");
			// The user with id "1" is refused by a string comparison made before the id is parsed.
			if(userid.equals("1")){
				jsonMessage.setCode("0");
				jsonMessage.setMessage("系统默认用户不能删除！");
				return jsonMessage;
			}
			WUser auser = (WUser) request.getSession().getAttribute("user");
			// If no row exists, target is null, canManage is skipped and deleteByKey still runs.
			WUser user = userService.selectByPrimaryKey(Integer.valueOf(userid));
			if(user != null && !canManage(auser, user)){
				jsonMessage.setCode("0");
				jsonMessage.setMessage("删除失败！无权删除该用户。");
				return jsonMessage;
			}
			// The acting user's id and name are passed along with the target id.
			userService.deleteByKey(Integer.valueOf(userid),auser.getUserid(),auser.getUsername());
	
			jsonMessage.setCode("1");
			jsonMessage.setMessage("删除成功！");
		}catch (Exception ex) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ex.getMessage());
		}
		return jsonMessage;
	}
	
	//新增或编辑用户的画面
	@RequestMapping("/user")
	public ModelAndView user(HttpServletRequest request) throws ParseException {
		
		// The id arrives as parmString; when it is absent or empty, or no row matches, the form
		// opens for a new user.
		String userid = request.getParameter("parmString");
		WUser auser = (WUser) request.getSession().getAttribute("user");
		
		WUser us = null;
		if(userid!=null && !userid.equals(""))
			us = userService.selectByPrimaryKey(Integer.valueOf(userid));
		if(us!=null){
			// Department and supplier names are looked up only for display, and only when the ids
			// are set and non-zero.
			if(us.getDepartmentid()!= null && !us.getDepartmentid().equals("")){
				Department dept = deptService.selectByPrimaryKey(us.getDepartmentid());
				if(dept!=null)
					us.setDepartmentname(dept.getDepartment());
			}
			if(us.getSupplierid()!=null && us.getSupplierid()!=0){
				WSupplier sup = supplierService.selectByPrimaryKey(us.getSupplierid());
				if(sup!=null)
					us.setSuppliername(sup.getSuppliername());
			}
		}else{//新增用户
			// New-user defaults copy the department (usertype 2) or supplier (usertype 3) and
			// usertype from the actor; usertype 1 leaves them unset. New users start inactive with
			// an allow date of 2099-12-31 23:59:59.
			us = new WUser();
			//DEFAULT VALUE
			if(auser.getUsertype()==2){
				us.setDepartmentid(auser.getDepartmentid());
				us.setDepartmentname(auser.getDepartmentname());						
				us.setUsertype(auser.getUsertype());
			}
			if(auser.getUsertype()==3){
				us.setSupplierid(auser.getSupplierid());
				us.setSuppliername(auser.getSuppliername());						
				us.setUsertype(auser.getUsertype());
			}
			us.setActiveflag(false);	
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date allowdate = df.parse("2099-12-31 23:59:59");
			us.setAllowdate(allowdate);
		}
		
		WRoleExample example = new WRoleExample();
		WRoleExample.Criteria cri = example.createCriteria();
		cri.andRoletypeEqualTo(auser.getUsertype());		
		// Uses the same role filtering as the list view.
		List<WRole> roles = roleService.selectByExample(auser.getUsertype()==1? null:example);
		
		HashMap<String,Object> map=new HashMap<String,Object>();
		map.put("us", us);
		map.put("roles", roles);
		map.put("usertype", auser.getUsertype());
		return new ModelAndView("management/manusernew", map);
	}
	
	//获取角色类型对应的角色列表
	@RequestMapping("/rolelist")
	@ResponseBody
	public JsonMessage rolelist(HttpServletRequest request) {	
		JsonMessage jsonMessage = new JsonMessage();	
		String roletype = request.getParameter("roletype");
		WUser auser = (WUser) request.getSession().getAttribute("user");
		// Callers other than usertype 1 have the roletype parameter replaced with their own
		// usertype. For usertype 1, Byte.valueOf throws on a missing or non-numeric roletype, and
		// that is not caught here.
		if(auser.getUsertype()!=1){
			roletype = auser.getUsertype()+"";//string
		}
		WRoleExample example = new WRoleExample();
		WRoleExample.Criteria cri = example.createCriteria();
		cri.andRoletypeEqualTo(Byte.valueOf(roletype));	
		List<WRole> roles = roleService.selectByExample(example);
		
		jsonMessage.setCode("1");		
		jsonMessage.setData(roles);
		return jsonMessage;
	}
	
	
	//保存用户信息
	@RequestMapping("/saveuser")
	@ResponseBody
	public JsonMessage saveuser(HttpServletRequest request,@RequestBody WUser user) {
		
		JsonMessage jsonMessage = new JsonMessage();		
		try{
			WUser aUser = (WUser) request.getSession().getAttribute("user");
			// Usertype 2 gets its own department and a cleared supplier (0 and ""); usertype 3
			// gets the reverse. A usertype 1 body is saved as sent.
			if(aUser.getUsertype()==2){
				user.setDepartmentid(aUser.getDepartmentid());
				user.setDepartmentname(aUser.getDepartmentname());
				user.setSupplierid(0);
				user.setSuppliername("");
			}
			
			if(aUser.getUsertype()==3){
				user.setSupplierid(aUser.getSupplierid());
				user.setSuppliername(aUser.getSuppliername());
				user.setDepartmentid("");
				user.setDepartmentname("");
			}	
			if(aUser.getUsertype()==2 || aUser.getUsertype()==3){
				// The permission check runs only when userid is set and a stored row exists;
				// otherwise it is skipped.
				WUser old = user.getUserid() == null ? null : userService.selectByPrimaryKey(user.getUserid());
				if(old != null && !canManage(aUser, old)){
					jsonMessage.setCode("0");
					jsonMessage.setMessage("提交失败！无权修改该用户。");
					return jsonMessage;
				}
				// Usertype is forced to the actor's. The chosen role must exist and its roletype
				// must equal the actor's usertype; for example, a usertype 3 actor choosing a role
				// of type 2 is rejected.
				user.setUsertype(aUser.getUsertype());
				WRole role = roleService.selectByPrimaryKey(user.getRoleid());
				if(role == null){
					jsonMessage.setCode("0");
					jsonMessage.setMessage("没有选择角色。");
					return jsonMessage;
				}
				if(role.getRoletype().intValue() != aUser.getUsertype().intValue()){
					jsonMessage.setCode("0");
					jsonMessage.setMessage("所选角色类型错误。");
					return jsonMessage;
				}
			}
			// The same insert call is made whether or not userid was supplied, with the acting
			// user's id and name.
			userService.insert(user,aUser.getUserid(),aUser.getUsername());
			// When users save their own record, the session attribute is replaced by the submitted
			// object so later requests see the new values.
			if(aUser.getUserid().intValue()==user.getUserid().intValue())
			    request.getSession().setAttribute("user", user);
			
			jsonMessage.setCode("1");		
			jsonMessage.setMessage("提交成功！");
			
		}catch (Exception ex){
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ex.getMessage());
		}
		return jsonMessage;
	} 	
	
	//重置密码
	@RequestMapping("/resetpwd")
	@ResponseBody
	public JsonMessage resetpwd(HttpServletRequest request) {
		JsonMessage jsonMessage = new JsonMessage();	
		try{
			String userid = request.getParameter("userid");
			// An empty or missing userid is answered with code "0"; a missing target or a failed
			// canManage check is refused as well.
			if(userid!=null && !userid.equals("")){
				WUser user = userService.selectByPrimaryKey(Integer.valueOf(userid));
				WUser auser = (WUser) request.getSession().getAttribute("user");
				if(user == null || !canManage(auser, user)){
					jsonMessage.setCode("0");
					jsonMessage.setMessage("重置失败！无权重置该用户密码。");
					return jsonMessage;
				}
				// A 6-digit random value from CommonUtil becomes the new password. The encrypted
				// form is stored, and the plain value is returned in data for the caller to
				// display.
				String pwd = CommonUtil.getRandom(6)+"";
				user.setPassword(Encryption.encrypt(pwd));
				// The selective update is applied to the freshly loaded record carrying the new
				// password.
				userService.updateByPrimaryKeySelective(user);
				jsonMessage.setCode("1");		
				jsonMessage.setMessage("重置成功！");
				jsonMessage.setData(pwd);
			}else{
				jsonMessage.setCode("0");
			    jsonMessage.setMessage("重置失败！用户不能为空。");
			}
		}catch(Exception ex){
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ex.getMessage());
		}		
		
		return jsonMessage;
	} 
	
	//自动完成获取部门
	@RequestMapping("/autodeptlist")
	@ResponseBody
	public String autodeptlist(HttpServletRequest request) {	
		try{
			WUser auser = (WUser) request.getSession().getAttribute("user");
			List<LinkedHashMap<String, Object>> dept= new ArrayList<LinkedHashMap<String, Object>>();			
			// A usertype 2 caller receives only its own department as a single entry; everyone
			// else gets the vipDept list.
			if(auser.getUsertype() == 2){
				LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
				map.put("departmentid", auser.getDepartmentid());
				map.put("department", auser.getDepartmentname());
				dept.add(map);
			}else{
				dept = deptService.vipDept();
			}
			// The list is serialized with fastjson and returned as the response body string.
			return JSON.toJSONString(dept);
		}catch(Exception e){
			// On any exception the stack trace is printed and null is returned as the body.
			e.printStackTrace();
		}
		return null;

	}
	
	//自动完成获取供应商
	@RequestMapping("/autosuplist")
	@ResponseBody
	public String autosuplist(HttpServletRequest request) {	
		try{
			WUser auser = (WUser) request.getSession().getAttribute("user");
			List<LinkedHashMap<String, Object>> supplier= new ArrayList<LinkedHashMap<String, Object>>();			
			// A usertype 3 caller receives only its own supplier; the keys "SupplierID" and
			// "SupplierName" differ in style from the department list's keys.
			if(auser.getUsertype() == 3){
				LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
				map.put("SupplierID", auser.getSupplierid());
				map.put("SupplierName", auser.getSuppliername());
				supplier.add(map);
			}else{
				// Other usertypes get the full selectSupNo list.
				supplier = supplierService.selectSupNo();
			}
			return JSON.toJSONString(supplier);
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;

	}
}
