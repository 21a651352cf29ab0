/*
 * Back-office role and permission management: a page listing roles, saving and deleting roles,
 * building one role's operation tree with granted entries ticked, and saving grants. A login is
 * the session attribute "user" (a WUser). The save and delete endpoints also require
 * hasRightManage, which is true only when the operation ids the service returns for the user's
 * role and 7 include "705". JSON replies are JsonMessage objects with code "1" for success and "0"
 * for failure. rightset narrows the operation list in steps: config kind 39, role type, the
 * session's crmversiontype, and finally versiontype.
 */
package com.telmedor.ws.web.controller;

import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WOperating;
import com.telmedor.ws.data.entity.WOperatingExample;
import com.telmedor.ws.data.entity.WRight;
import com.telmedor.ws.data.entity.WRightExample;
import com.telmedor.ws.data.entity.WRightKey;
import com.telmedor.ws.data.entity.WRole;
import com.telmedor.ws.data.entity.WUser;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.service.impl.FXmanagerService;
import com.telmedor.ws.service.impl.RoleRightService;
import com.telmedor.ws.service.impl.WOperatingService;
import com.telmedor.ws.service.impl.WRightService;
import com.telmedor.ws.service.impl.WRoleService;
import com.telmedor.ws.service.impl.WUserService;
import com.telmedor.ws.util.Common;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@RequestMapping(value = "/right")
@Controller
public class RightController {
	
	@Autowired
	WOperatingService operatingService;
	@Autowired
	WRoleService roleService;
    @Autowired
    WRightService rightService;
	@Autowired
	IWConfigService configService;
	@Autowired
	RoleRightService rightservice;
	@Autowired
	WUserService wUserService;
	@Autowired
	FXmanagerService managerService;
	
	/**
	 * Without a session user it forwards to login.jsp; otherwise it loads every role (null
	 * example) and the user's ids under 705 as "rights".
	 */
	@RequestMapping("/right")
    public ModelAndView right(HttpServletRequest request){
    	Object loginuser = request.getSession().getAttribute("user");
    	if(loginuser==null)return new ModelAndView("forward:/login.jsp");
    	List<WRole> role =  roleService.selectByExample(null);
    	HashMap<String, Object> map = new HashMap<String, Object>();
    	//取得当前使用的crm版本
    	String ver = request.getSession().getAttribute("crmversiontype")==null?"":request.getSession().getAttribute("crmversiontype").toString();
    	// The view flag is 1 only when the session crmversiontype equals the literal "旗舰版", and 0
    	// otherwise, including when it is absent.
    	map.put("crmversiontype",ver.equals("旗舰版")?1:0);
        map.put("role", role);
        List<String> rights = rightservice.selectAllOperatingID(((WUser)loginuser).getRoleid(),705);
        map.put("rights",rights);
        
    	return new ModelAndView("management/right",map);
    }
	/***
     * 角色
     * @param request
     * @param roles
     * @return
     */
	@RequestMapping("/saverole")
    @ResponseBody
    public JsonMessage saverole(HttpServletRequest request,@RequestBody List<WRole> roles){
    	// The whole submitted role list goes to saveRole in one call; on failure the exception's
    	// own message is returned to the client.
    	JsonMessage jsonMessage = new JsonMessage();
        WUser user   = (WUser)request.getSession().getAttribute("user");
    	if(user==null){
    		jsonMessage.setCode("0");
    		jsonMessage.setMessage("请登录！");
    		return jsonMessage;
    	}
    	if(!hasRightManage(user)){
    		jsonMessage.setCode("0");
    		jsonMessage.setMessage("无权限！");
    		return jsonMessage;
    	}
		try {
			roleService.saveRole(roles);
			jsonMessage.setCode("1");
    		jsonMessage.setMessage("提交成功！");
		} catch (Exception ee) {
			jsonMessage.setCode("0");
    		jsonMessage.setMessage(ee.getMessage());
		}
    	return jsonMessage;
    }
	/***
     * 删除角色
     * @param request
     * @return
     */
	@RequestMapping("/delrole")
    @ResponseBody
    public JsonMessage delrole(HttpServletRequest request){
    	JsonMessage jsonMessage = new JsonMessage();
        WUser user   = (WUser)request.getSession().getAttribute("user");
        String roleid = request.getParameter("roleid");
    	if(user==null){
    		jsonMessage.setCode("0");
    		jsonMessage.setMessage("请登录！");
    		return jsonMessage;
    	}
    	if(!hasRightManage(user)){
    		jsonMessage.setCode("0");
    		jsonMessage.setMessage("无权限！");
    		return jsonMessage;
    	}
		try {
			// The service builds the reply itself; an exception replaces it with a failure message
			// plus the exception text.
			jsonMessage = roleService.delRole(roleid);
		} catch (Exception ee) {
			jsonMessage.setCode("0");
    		jsonMessage.setMessage("删除失败！"+ee.getMessage());
		}
    	return jsonMessage;
    }
	/**
	 * 权限设置
	 * @param request
	 * @return
	 */
    @RequestMapping("/rightset")
	public ModelAndView rightset(HttpServletRequest request){
		// roleid must be numeric, because it is parsed before the login check. The unescaped
		// rolename and roletype 1 are only fallbacks, used when no role row is found.
		String roleid = request.getParameter("roleid");
		String rolename = Common.unescape(request.getParameter("rolename"));
        String versiontype= (String) request.getSession().getAttribute("versiontype");
		Byte roletype = 1;
		WRole role = roleService.selectByPrimaryKey(Integer.valueOf(roleid));
        if(role!=null){
        	rolename = role.getRolename();
        	roletype = role.getRoletype();
        }
    	Object loginuser = request.getSession().getAttribute("user");
    	if(loginuser==null)return new ModelAndView("forward:/login.jsp");
    	WOperatingExample example = new WOperatingExample();
		// Without a config row for kind 39 / item 1, no criteria are added and every operation is
		// listed.
		List<WConfig> config =  configService.selectByKindvalue("39","1");
		if(config.size()>0){
			WOperatingExample.Criteria criteria= example.createCriteria();
			//权限类型不同
			if(config.get(0).getItemvalue().equals("1")){
				criteria.andViewflagNotEqualTo(Byte.valueOf("1")).andBelongoperIsNull();
			}else{
				criteria.andViewflagNotEqualTo(Byte.valueOf("2")).andBelongoperIsNull();
			}
			//是否为部门管理员
			if(roletype.intValue()==3){
				criteria.andDeptoperEqualTo(Byte.valueOf("1"));
			}else{
				criteria.andMastoperEqualTo(Byte.valueOf("1"));
			}
		}
		example.setOrderByClause(" PoperatingID asc, ShowIndex asc ");
        List<WOperating> operating = operatingService.selectByExmp(example);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("roleid", roleid);
        map.put("rolename", rolename);
		WRightExample rexample=new WRightExample();
		rexample.createCriteria().andRoleidEqualTo(Integer.valueOf(roleid));
		List<WRight> right =rightService.selectByExample(rexample);
        // memo is reused as a tick: "0" by default, and "1" when the role has a right row with the
        // same operating id.
        for(WOperating per:operating){
        	per.setMemo("0");
        	for(WRightKey ri:right){
        		if(per.getOperatingid().intValue()==ri.getOperatingid().intValue()){
        			per.setMemo("1");
        		}
        	}
        }
		String ver = request.getSession().getAttribute("crmversiontype")==null?"":request.getSession().getAttribute("crmversiontype").toString();
		// When crmversiontype is anything other than the literal, including absent (""),
		// operations 606, 606001-606003, 410, 410001 and 410002 are dropped. The loop runs
		// backwards so that removing an item does not shift entries still to be visited.
		if(ver!=null&&!"旗舰版".equals(ver)){
	        for(int i=operating.size()-1;i>-1;i--){
	        	if(operating.get(i).getOperatingid().intValue()==606||operating.get(i).getOperatingid().intValue()==606001
	        			||operating.get(i).getOperatingid().intValue()==606002||operating.get(i).getOperatingid().intValue()==606003){
	        		operating.remove(i);
	        		continue;
	        	}
				if(operating.get(i).getOperatingid().intValue()==410||operating.get(i).getOperatingid().intValue()==410001
						||operating.get(i).getOperatingid().intValue()==410002){
					operating.remove(i);
					continue;
				}
	        }
		}
		//精简版
		if(StringUtils.isNotBlank(versiontype) && versiontype.equals("1")){
			for (int i=operating.size()-1;i>-1;i--){
				if(operating.get(i).getOperatingid().intValue()==3){
					operating.remove(i);
					continue;
				}
				if(operating.get(i).getPoperatingid()!=null && operating.get(i).getPoperatingid().intValue()==3 && operating.get(i).getOperatetype().byteValue()==1){
					operating.remove(i);
					continue;
				}
				if(operating.get(i).getOperatingid().intValue()==10){
					operating.remove(i);
					continue;
				}
				if(operating.get(i).getPoperatingid()!=null && operating.get(i).getPoperatingid().intValue()==10 && operating.get(i).getOperatetype().byteValue()==1){
					operating.remove(i);
					continue;
				}
				if(operating.get(i).getOperatingid().intValue()==206||operating.get(i).getOperatingid().intValue()==205
						||operating.get(i).getOperatingid().intValue()==201005||operating.get(i).getOperatingid().intValue()==201006
						||operating.get(i).getOperatingid().intValue()==201017||operating.get(i).getOperatingid().intValue()==201018
						||operating.get(i).getOperatingid().intValue()==201019||operating.get(i).getOperatingid().intValue()==601008
						||operating.get(i).getOperatingid().intValue()==602002||operating.get(i).getOperatingid().intValue()==602003){
					operating.remove(i);
					continue;
				}
				if(operating.get(i).getPoperatingid()!=null && operating.get(i).getPoperatingid().intValue()==4 && operating.get(i).getOperatetype().byteValue()==1 && operating.get(i).getOperatingid().intValue()!=401){
					operating.remove(i);
					continue;
				}
				if(operating.get(i).getPoperatingid()!=null && operating.get(i).getPoperatingid().intValue()==5 && operating.get(i).getOperatetype().byteValue()==1
						&& operating.get(i).getOperatingid().intValue()!=501 && operating.get(i).getOperatingid().intValue()!=502
						&& operating.get(i).getOperatingid().intValue()!=503){
					operating.remove(i);
					continue;
				}
				if(operating.get(i).getPoperatingid()!=null && operating.get(i).getPoperatingid().intValue()==6 && operating.get(i).getOperatetype().byteValue()==1 && operating.get(i).getOperatingid().intValue()!=601){
					operating.remove(i);
					continue;
				}
				if(operating.get(i).getPoperatingid()!=null && operating.get(i).getPoperatingid().intValue()==7 && operating.get(i).getOperatetype().byteValue()==1
						&& operating.get(i).getOperatingid().intValue()!=701 && operating.get(i).getOperatingid().intValue()!=702
						&& operating.get(i).getOperatingid().intValue()!=707 && operating.get(i).getOperatingid().intValue()!=704
						&& operating.get(i).getOperatingid().intValue()!=705){
					operating.remove(i);
					continue;
				}
				if(operating.get(i).getPoperatingid()!=null && operating.get(i).getPoperatingid().intValue()==8 && operating.get(i).getOperatetype().byteValue()==1 && operating.get(i).getOperatingid().intValue()!=602){
					operating.remove(i);
					continue;
				}
				if(operating.get(i).getPoperatingid()!=null && operating.get(i).getPoperatingid().intValue()==9 && operating.get(i).getOperatetype().byteValue()==1
						&& operating.get(i).getOperatingid().intValue()!=901 && operating.get(i).getOperatingid().intValue()!=902){
					operating.remove(i);
				}
			}
		}
        map.put("handle", operating);

    	// The whole map is exposed to the view as a single model attribute named "map".
    	return new ModelAndView("management/rightset","map",map);
	}
    @RequestMapping("/saveright")
    @ResponseBody
    public JsonMessage saveright(@RequestBody HashMap handles,HttpServletRequest request){
    	// The body must hold "role" and "handles". Their toString values are passed with the user
    	// id to rightService.insert, and a missing key throws inside the try, so the generic
    	// failure message is returned.
    	JsonMessage jsonMessage = new JsonMessage();
		try{
			WUser user = (WUser)request.getSession().getAttribute("user");
        	if(user==null){
        		jsonMessage.setCode("0");
        		jsonMessage.setMessage("请登录！");
        		return jsonMessage;
        	}
        	if(!hasRightManage(user)){
        		jsonMessage.setCode("0");
        		jsonMessage.setMessage("无权限！");
        		return jsonMessage;
        	}
    		rightService.insert(user.getUserid(), handles.get("role").toString(), handles.get("handles").toString());
    		jsonMessage.setCode("1");
    		jsonMessage.setMessage("提交成功！");
		}catch(Exception e){
			jsonMessage.setCode("0");
    		jsonMessage.setMessage("提交失败！");
		}
    	return jsonMessage;
    }

    private boolean hasRightManage(WUser user){
    	return rightservice.selectAllOperatingID(user.getRoleid(),7).contains("705");
    }
}
