package com.telmedor.ws.api.impl;
import com.telmedor.ws.api.IZhxApiService;
import com.telmedor.ws.data.dao.DepartmentMapper;
import com.telmedor.ws.data.dao.SysLogMapper;
import com.telmedor.ws.data.dao.VipMapper;
import com.telmedor.ws.data.dao.ViptypeMapper;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.DepartmentExample;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.EmployeeExample;
import com.telmedor.ws.data.entity.SysLog;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.Viptype;
import com.telmedor.ws.data.entity.WGuide;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.service.IBaseService;
import com.telmedor.ws.service.IEmployeeService;
import com.telmedor.ws.service.IWGuideService;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Wraps the remote member API. Each call posts {access_token, api_code, data} to urlsup plus a
 * path, using the interface password as access_token. On any exception it writes a SysLog row and
 * returns the empty JSONObject created at the start, so callers must treat {} as failure.
 */
@Service("ZhxApiService")
public class ZhxApiService implements IZhxApiService{
	
	@Autowired
	IEmployeeService iEmployeeService;
	@Autowired
    IBaseService iBaseService;
	@Autowired
	IWGuideService iwGuideService;
	
	//检查会员是否存在，不存在则新增
	public void checkVIPAndAdd(WInterfaceout wInterfaceout,Vip vip) {
		
		JSONObject jsonObject=new JSONObject();
		
		try {
			
			// Reloads the member by vipid and replaces only this local reference. The caller's
			// object is untouched. A missing row makes getMobilephone() throw, which ends up in
			// the SysLog catch.
			vip=(Vip)iBaseService.selectByPrimaryKey(vip.getVipid(), VipMapper.class, "selectByPrimaryKey");
			
			JSONObject dataJsonObject=new JSONObject();
			dataJsonObject.put("mobtel",vip.getMobilephone());
			
			JSONObject jObject=new JSONObject();
			jObject.put("access_token", wInterfaceout.getPassword());//认证秘钥
			jObject.put("api_code", "");
			jObject.put("data", dataJsonObject);
			
			String posturl=wInterfaceout.getUrlsup()+"/api/Vip/SelVipInfoByOne";
			jsonObject=httpRequest(posturl, "POST",jObject.toString());
			
			// Any answer other than success "1" with a non-empty obj array counts as "not found",
			// including a null or empty reply. A failed lookup therefore also leads to an add
			// attempt.
			boolean noVip_Flag=true;
			if(jsonObject != null && !jsonObject.isEmpty()) {
				String success=jsonObject.getString("success");
				if("1".equals(success)) {
					JSONArray jsonArray=jsonObject.getJSONArray("obj");
					if(jsonArray != null && jsonArray.size()>0) {
						noVip_Flag=false;
					}
				}
			}
			if(noVip_Flag) {
				addVip(wInterfaceout, vip);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			SysLog sysLog=new SysLog();
			sysLog.setMemo("zhxapi会员检查and新增异常："+e.getMessage());
			sysLog.setModelname("");
			sysLog.setTime(new Date());
			iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
		}
	}
	
	//增减积分
	@Override
	public JSONObject ChangeVipPoint(WInterfaceout wInterfaceout,Vip vip,BigDecimal point,String memo,String orderid) {
		
		JSONObject jsonObject=new JSONObject();
		
		try {
			
			// Ensures the member exists remotely before adjusting. Its own failures are logged
			// inside and do not stop the adjustment below.
			checkVIPAndAdd(wInterfaceout, vip);
		
			JSONObject dataJsonObject=new JSONObject();
			// This call identifies the member by vipcode from the caller's object, while the
			// existence check above matched by mobile phone.
			dataJsonObject.put("vipcode",vip.getCode());
			dataJsonObject.put("d_type", "0");
			dataJsonObject.put("orderid", orderid);
			dataJsonObject.put("centum",point);
			dataJsonObject.put("comment",memo);
			
			JSONObject jObject=new JSONObject();
			jObject.put("access_token", wInterfaceout.getPassword());//认证秘钥
			jObject.put("api_code", "");
			jObject.put("data", dataJsonObject);
			
			
			String posturl=wInterfaceout.getUrlsup()+"/api/Vip/SubmitVipChangjf";
			jsonObject=httpRequest(posturl, "POST",jObject.toString());	
		
		} catch (Exception e) {
			e.printStackTrace();
			SysLog sysLog=new SysLog();
			sysLog.setMemo("zhxapi会员积分调整异常："+e.getMessage());
			sysLog.setModelname("");
			sysLog.setTime(new Date());
			iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
		}
		
		return jsonObject;
	}
	
	//增减储值
	@Override
	public JSONObject ChangeVipAmount(WInterfaceout wInterfaceout,Vip vip,BigDecimal amount,BigDecimal bounty,String orderid) {
		
		JSONObject jsonObject=new JSONObject();
		
		try {
			
			checkVIPAndAdd(wInterfaceout, vip);
		
			JSONObject dataJsonObject=new JSONObject();
			dataJsonObject.put("mobtel",vip.getMobilephone());
			dataJsonObject.put("orderid", orderid);
			dataJsonObject.put("insums", amount);
			dataJsonObject.put("bounty", bounty);
			
			JSONObject jObject=new JSONObject();
			jObject.put("access_token", wInterfaceout.getPassword());//认证秘钥
			jObject.put("api_code", "");
			jObject.put("data", dataJsonObject);
					
			String posturl=wInterfaceout.getUrlsup()+"/api/Vip/VipCashcard";
			jsonObject=httpRequest(posturl, "POST",jObject.toString());	
		
		} catch (Exception e) {
			e.printStackTrace();
			SysLog sysLog=new SysLog();
			sysLog.setMemo("zhxapi会员储值调整异常："+e.getMessage());
			sysLog.setModelname("");
			sysLog.setTime(new Date());
			iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
		}
		
		return jsonObject;
	}
	
	//储值充值
	@Override
	public JSONObject ChangeVipCashcard(WInterfaceout wInterfaceout,Vip vip,BigDecimal amount,BigDecimal bounty,String cashdepot) {
		
		JSONObject jsonObject=new JSONObject();
		
		try {
			
			checkVIPAndAdd(wInterfaceout, vip);
		
			JSONObject dataJsonObject=new JSONObject();
			dataJsonObject.put("mobtel",vip.getMobilephone());
			// Same endpoint as ChangeVipAmount, but without an order id.
			dataJsonObject.put("orderid", "");
			dataJsonObject.put("insums", amount);
			dataJsonObject.put("bounty", bounty);
			// cashdepot is sent only when non-blank, so a blank value leaves the key out rather
			// than sending "".
			if(cashdepot != null && !"".equals(cashdepot.trim())) {
				dataJsonObject.put("cashdepot", cashdepot);
			}
			
			JSONObject jObject=new JSONObject();
			jObject.put("access_token", wInterfaceout.getPassword());//认证秘钥
			jObject.put("api_code", "");
			jObject.put("data", dataJsonObject);

			String posturl=wInterfaceout.getUrlsup()+"/api/Vip/VipCashcard";
			jsonObject=httpRequest(posturl, "POST",jObject.toString());	
		
		} catch (Exception e) {
			e.printStackTrace();
			SysLog sysLog=new SysLog();
			sysLog.setMemo("zhxapi会员储值调整异常："+e.getMessage());
			sysLog.setModelname("");
			sysLog.setTime(new Date());
			iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
		}
		
		return jsonObject;
	}
	
	//获取会员信息
	@Override
	public JSONObject getvipinfo(WInterfaceout wInterfaceout,String mobilephone) {
		
		JSONObject jsonObject=new JSONObject();
		
		try {
			
			JSONObject dataJsonObject=new JSONObject();
			dataJsonObject.put("mobtel",mobilephone);
			
			JSONObject jObject=new JSONObject();
			jObject.put("access_token", wInterfaceout.getPassword());//认证秘钥
			jObject.put("api_code", "");
			jObject.put("data", dataJsonObject);
			
			String posturl=wInterfaceout.getUrlsup()+"/api/Vip/SelVipInfoByOne";
			
			jsonObject=httpRequest(posturl, "POST",jObject.toString());	
			
		} catch (Exception e) {
			e.printStackTrace();
			SysLog sysLog=new SysLog();
			sysLog.setMemo("zhxapi会员信息获取异常："+e.getMessage());
			sysLog.setModelname("");
			sysLog.setTime(new Date());
			iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
		}
		
		return jsonObject;
	}
	
	//新增会员
	@Override
	public JSONObject addVip(WInterfaceout wInterfaceout,Vip vip){
	
		JSONObject jsonObject=new JSONObject();
		
		try {

			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
			String birthday="";
			if(vip.getBirthday()!=null) {
				birthday=sdf.format(vip.getBirthday());
			}
			// A missing department makes department.getCode() throw below, and no add request is
			// sent.
			Department department=(Department)iBaseService.selectByPrimaryKey(vip.getDepartmentid(), DepartmentMapper.class, "selectByPrimaryKey");
			
			JSONObject dataJsonObject=new JSONObject();
			dataJsonObject.put("mobtel", vip.getMobilephone());
			// A null or blank code falls back to the mobile number. For example, code "  " with
			// mobile 13800000000 sends vipcode 13800000000. vipname follows the same rule.
			dataJsonObject.put("vipcode", vip.getCode()==null?vip.getMobilephone():("".equals(vip.getCode().trim())?vip.getMobilephone():vip.getCode()));
			dataJsonObject.put("vipname", vip.getVip()==null?vip.getMobilephone():("".equals(vip.getVip().trim())?vip.getMobilephone():vip.getVip()));
			dataJsonObject.put("viptypeid",vip.getViptypeid());
			dataJsonObject.put("vipsex", vip.getSex());
			// vipbirth is omitted when the member has no birthday.
			if(birthday != null && !"".equals(birthday.trim())) {
				dataJsonObject.put("vipbirth", birthday);
			}
			dataJsonObject.put("depotid", department.getCode());
			dataJsonObject.put("vipemail", vip.getEmail());
			dataJsonObject.put("country",vip.getProvince());
			dataJsonObject.put("city", vip.getCity());
			dataJsonObject.put("vipadd", vip.getAddress());
			dataJsonObject.put("comment", "");
			
			JSONObject jObject=new JSONObject();
			jObject.put("access_token", wInterfaceout.getPassword());//认证秘钥
			jObject.put("api_code", "");
			jObject.put("data", dataJsonObject);
			
			String posturl=wInterfaceout.getUrlsup()+"/api/Vip/AddVipUser";
			
			jsonObject=httpRequest(posturl, "POST",jObject.toString());	
						
		} catch (Exception e) {
			e.printStackTrace();
			SysLog sysLog=new SysLog();
			sysLog.setMemo("zhxapi会员新增异常："+e.getMessage());
			sysLog.setModelname("");
			sysLog.setTime(new Date());
			iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
		}
		
		return jsonObject;
	}
	
	//更新会员信息
	@Override
	public void updateVip(WInterfaceout wInterfaceout, Vip vip) {
		
		try {
			
		// Pulls the remote record and overwrites the local member with it. Only the first element
		// of obj is used.
		JSONObject jsonObject=getvipinfo(wInterfaceout,vip.getMobilephone());
		if(jsonObject != null && !jsonObject.isEmpty()) {
			String success=jsonObject.getString("success");
			if("1".equals(success)) {
				JSONArray jsonArray=jsonObject.getJSONArray("obj");
				if(!jsonArray.isEmpty() && jsonArray.size()>0) {
					JSONObject jObject=jsonArray.getJSONObject(0);	
					String zhx_vipname=jObject.getString("vipname");
					String zhx_vipcode=jObject.getString("vipcode");					
					String zhx_viptypeid=jObject.getString("viptypeid");
					String zhx_vipsex=jObject.getString("vipsex");
					String zhx_vipbirth=jObject.getString("vipbirth");
					String zhx_depotid=jObject.getString("depotid");
					String zhx_vipemail=jObject.getString("vipemail");
					String zhx_country=jObject.getString("country");
					String zhx_city=jObject.getString("city");
					String zhx_vipadd=jObject.getString("vipadd");
					String zhx_vipcentum=jObject.getString("vipcentum");
					String zhx_vipsums=jObject.getString("vipsums");
					String zhx_crdate=jObject.getString("crdate");
					String tz_id=jObject.getString("tz_id");
					jObject.getString("tz_name");
					
					// The type id from the remote record is stored whether or not it exists
					// locally. VipCardType() is called first when it does not.
					Viptype thisViptype=(Viptype)iBaseService.selectByPrimaryKey(zhx_viptypeid.trim(), ViptypeMapper.class, "selectByPrimaryKey");
					if(thisViptype!=null) {
						vip.setViptypeid(zhx_viptypeid);
					}else {
						VipCardType();
						vip.setViptypeid(zhx_viptypeid);
					}
					
					vip.setCode(zhx_vipcode);
					vip.setVip(zhx_vipname);
					vip.setSex(zhx_vipsex);
					// Remote text may be null, "", "null" or "undefined" in any case, and each of
					// these is treated as absent. Absent dates leave the local value unchanged.
					// parse() ignores text after yyyy-MM-dd, so a trailing time part is dropped.
					if(zhx_vipbirth != null && !"".equals(zhx_vipbirth.trim()) && !"null".equals(zhx_vipbirth.trim().toLowerCase()) && !"undefined".equals(zhx_vipbirth.trim().toLowerCase())) {
						SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
						vip.setBirthday(sdf.parse(zhx_vipbirth));
					}
					if(zhx_crdate != null && !"".equals(zhx_crdate.trim()) && !"null".equals(zhx_crdate.trim().toLowerCase()) && !"undefined".equals(zhx_crdate.trim().toLowerCase())) {
						SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
						vip.setBegindate(sdf.parse(zhx_crdate));
					}
					DepartmentExample departmentExample=new DepartmentExample();
					departmentExample.createCriteria().andCodeEqualTo(zhx_depotid.trim());
					List<Department> departmentslist=iBaseService.selectByExample(departmentExample, DepartmentMapper.class, "selectByExample");
					if(departmentslist!=null && departmentslist.size()>0) {
						vip.setDepartmentid(departmentslist.get(0).getDepartmentid());
					}else {
						// If no department has the remote code, DepotInfo() runs and the lookup is
						// repeated. If it still finds none, departmentid keeps its old value.
						DepotInfo();
						departmentExample=new DepartmentExample();
						departmentExample.createCriteria().andCodeEqualTo(zhx_depotid.trim());
						departmentslist=iBaseService.selectByExample(departmentExample, DepartmentMapper.class, "selectByExample");
						if(departmentslist!=null && departmentslist.size()>0) {
							vip.setDepartmentid(departmentslist.get(0).getDepartmentid());
						}
					}
					// Absent text fields become "" instead of keeping the old value. Unlike the
					// others, the address is stored untrimmed.
					if(zhx_vipemail==null || "".equals(zhx_vipemail) || "null".equals(zhx_vipemail.toLowerCase()) || "undefined".equals(zhx_vipemail.toLowerCase())) {
						zhx_vipemail="";
					}
					vip.setEmail(zhx_vipemail.trim());
					if(zhx_country==null || "".equals(zhx_country) || "null".equals(zhx_country.toLowerCase()) || "undefined".equals(zhx_country.toLowerCase())) {
						zhx_country="";
					}
					vip.setProvince(zhx_country.trim());
					if(zhx_city==null || "".equals(zhx_city) || "null".equals(zhx_city.toLowerCase()) || "undefined".equals(zhx_city.toLowerCase())) {
						zhx_city="";
					}
					vip.setCity(zhx_city.trim());
					if(zhx_vipadd==null || "".equals(zhx_vipadd) || "null".equals(zhx_vipadd.toLowerCase()) || "undefined".equals(zhx_vipadd.toLowerCase())) {
						zhx_vipadd="";
					}
					vip.setAddress(zhx_vipadd);
					// Absent balances become 0. Any other non-numeric value makes new BigDecimal
					// throw, and nothing is saved.
					if(zhx_vipcentum==null || "".equals(zhx_vipcentum.trim()) || "null".equals(zhx_vipcentum.trim().toLowerCase()) || "undefined".equals(zhx_vipcentum.trim().toLowerCase()) ) {
						zhx_vipcentum="0";
					}
					if(zhx_vipsums==null || "".equals(zhx_vipsums) || "null".equals(zhx_vipsums.trim().toLowerCase()) || "undefined".equals(zhx_vipsums.trim().toLowerCase())) {
						zhx_vipsums="0";
					}
					vip.setUsablepoint(new BigDecimal(zhx_vipcentum.trim()));
					vip.setUsabledepositamount(new BigDecimal(zhx_vipsums.trim()));
					
					// A guide is bound only when the remote tz_id is set and the member has none
					// yet. The first employee whose code matches tz_id is used.
					if(tz_id!=null && !"".equals(tz_id.trim()) && (vip.getBelongguide()==null || "".equals(vip.getBelongguide().trim()))) {
						EmployeeExample employeeExample=new EmployeeExample();
						employeeExample.createCriteria().andCodeEqualTo(tz_id.trim());
						List<Employee> employeesList=iEmployeeService.selectByExample(employeeExample);
						if(employeesList!=null && employeesList.size()>0) {
							Employee employee=employeesList.get(0);
							//绑定导购，更新数据表
							vip.setBelongguide(employee.getEmployeeid());
							//添加默认关注
							WGuide defaultGuide = new WGuide();
							defaultGuide.setEmployeeid(employee.getEmployeeid());
							defaultGuide.setVipid(vip.getVipid());
							defaultGuide.setCreated(new Date());
							defaultGuide.setLastchatdate(null);
							defaultGuide.setIsdefault((byte)1);
							defaultGuide.setPass((byte)0);
							// This insert happens before the member update. If the update fails,
							// the guide row stays.
							iwGuideService.insertSelective(defaultGuide);
						}	
					}
					
					// This runs last, so any exception above leaves the member row unchanged.
					iBaseService.updateByPrimaryKeySelective(vip, VipMapper.class, "updateByPrimaryKeySelective");

				}
			}
		}
			
		}catch (Exception e) {
			// Unlike the other methods, failures here are only printed, not written to SysLog.
			e.printStackTrace();
		}	
	}
	
	//积分流水获取
	@Override
	public JSONObject pointRecord(WInterfaceout wInterfaceout,Vip vip,String pageno,String pagesize) {
		JSONObject jsonObject=new JSONObject();
		
		try {
			
			JSONObject dataJsonObject=new JSONObject();
			// Page values are passed through as given, with no check.
			dataJsonObject.put("PageIndex", pageno);
			dataJsonObject.put("PageSize", pagesize);
			dataJsonObject.put("vipcode", vip.getCode());
			
			JSONObject jObject=new JSONObject();
			jObject.put("access_token", wInterfaceout.getPassword());//认证秘钥
			jObject.put("api_code", "");
			jObject.put("data", dataJsonObject);
			
			String posturl=wInterfaceout.getUrlsup()+"/api/Vip/SelVipCentumByPage";
			
			// The timestamps printed before and after the request show how long the remote call
			// took.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String daString=dateFormat.format(new Date());
			System.out.println("SelVipCentumByPage:"+daString);
			jsonObject=httpRequest(posturl, "POST",jObject.toString());	
			daString=dateFormat.format(new Date());			
			System.out.println("SelVipCentumByPage:"+daString);
			
		} catch (Exception e) {
			e.printStackTrace();
			SysLog sysLog=new SysLog();
			sysLog.setMemo("zhxapi会员积分流水获取异常："+e.getMessage());
			sysLog.setModelname("");
			sysLog.setTime(new Date());
			iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
		}
		
		return jsonObject;
	}
	
	//储值流水获取
	@Override
	public JSONObject amountRecord(WInterfaceout wInterfaceout,Vip vip,String pageno,String pagesize) {
		JSONObject jsonObject=new JSONObject();
		
		try {
			
			JSONObject dataJsonObject=new JSONObject();
			dataJsonObject.put("PageIndex", pageno);
			dataJsonObject.put("PageSize", pagesize);
			// Point history is keyed by vipcode, but stored-value history is keyed by mobile
			// phone.
			dataJsonObject.put("mobtel", vip.getMobilephone());
			
			JSONObject jObject=new JSONObject();
			jObject.put("access_token", wInterfaceout.getPassword());//认证秘钥
			jObject.put("api_code", "");
			jObject.put("data", dataJsonObject);
			
			String posturl=wInterfaceout.getUrlsup()+"/api/Vip/SelVipCashcardByPage";
			jsonObject=httpRequest(posturl, "POST",jObject.toString());	
			
		} catch (Exception e) {
			e.printStackTrace();
			SysLog sysLog=new SysLog();
			sysLog.setMemo("zhxapi会员储值流水获取异常："+e.getMessage());
			sysLog.setModelname("");
			sysLog.setTime(new Date());
			iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
		}
		
		return jsonObject;
	}
}
