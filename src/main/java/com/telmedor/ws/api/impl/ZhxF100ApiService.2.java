package com.telmedor.ws.api.impl;

import com.telmedor.ws.api.IZhxF100ApiService;
import com.telmedor.ws.data.dao.DepartmentMapper;
import com.telmedor.ws.data.dao.DepartmenttypeMapper;
import com.telmedor.ws.data.dao.DistrictMapper;
import com.telmedor.ws.data.dao.EmployeeMapper;
import com.telmedor.ws.data.dao.SysLogMapper;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.dao.impl.ProcedureDao;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.DepartmentExample;
import com.telmedor.ws.data.entity.Departmenttype;
import com.telmedor.ws.data.entity.DepartmenttypeExample;
import com.telmedor.ws.data.entity.District;
import com.telmedor.ws.data.entity.DistrictExample;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.EmployeeExample;
import com.telmedor.ws.data.entity.SysLog;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.service.IBaseService;
import com.telmedor.ws.service.IEmployeeService;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Each call reads the first active interface row with subsystem "Zhx" and version "F100". Its
 * password is sent as the accesstoken and its urlsup is the POST target. If no such row exists, no
 * request is made and the empty JSONObject is returned.
 */
@Service("ZhxF100ApiService")
public class ZhxF100ApiService implements IZhxF100ApiService
{
	@Autowired
	IEmployeeService iEmployeeService;
	
	@Autowired
	IBaseService iBaseService;
	
	@Autowired
	com.telmedor.ws.service.impl.DepartmentService departmentService;
	
	@Autowired
	ProcedureDao procedureDao;
	
	//离职
	@Override
	public JSONObject EmployeeQuit(String employeeid) {
		// Sends the employee's code with a freeze flag derived from the local stop flag. Failures
		// and exceptions are written to SysLog and never rethrown, so callers only see the
		// returned object.
		Employee employee=null;
		JSONObject jsonObject = new JSONObject();
		String data = "";
		EmployeeExample example = new EmployeeExample();
		//组织要提交的参数数据
		if(!employeeid.equals(null)&&!employeeid.equals("")) {
			example.createCriteria().andEmployeeidEqualTo(employeeid);
			employee= (Employee) iBaseService.selectByPrimaryKey(example, EmployeeMapper.class, "selectByExample");
			// The flag is inverted: a stopped employee is sent as freeze "0", an active one as
			// "1".
			int freeze=-1;
			if(employee.getStopflag()) {
				freeze=0;
			}else {
				freeze=1;
			}
			// This builds the inside of the JSON object without braces, which are added when the
			// request is assembled. With code "E01" and stopflag true it gives
			// "employeeid":"E01","freeze":"0". With an empty employeeid it stays empty and the
			// body sent is {}.
			data = "\"employeeid\":\""+ employee.getCode()+"\",";
			data += "\"freeze\":\""+String.valueOf(freeze)+"\"";
		}
		WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
		wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx").andActiveEqualTo((byte)1).andVersionEqualTo("F100");
		List<WInterfaceout> wInterfaceoutslist = iBaseService.selectByExample(wInterfaceoutExample, WInterfaceoutMapper.class, "selectByExample");
		if(wInterfaceoutslist!=null&&wInterfaceoutslist.size()>0)
		{
			try{
				WInterfaceout wInterfaceout = wInterfaceoutslist.get(0);
				
				//组织要提交的参数数据
			    String paramStr = "accesstoken="+wInterfaceout.getPassword();
				paramStr += "&apicode=vset.employee.item.quit";
				paramStr += "&data=";
				paramStr += "{";
				paramStr += data;
				paramStr += "}";
				
				String posturl = wInterfaceout.getUrlsup();
				// When httpRequest returns null, nothing is logged and null is returned to the
				// caller.
				jsonObject = httpRequest(posturl, "POST", paramStr);
				if(jsonObject!=null) {
					// "Success" must be a boolean in the response, otherwise getBoolean throws and
					// the catch below logs it.
					Boolean success = jsonObject.getBoolean("Success");
					if(!success){
						SysLog sysLog=new SysLog();
						sysLog.setMemo("F100api获取导购离职失败："+jsonObject.toString());
						sysLog.setModelname("");
						sysLog.setTime(new Date());
						iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
					}else{
						if(success.equals("1"))
						{
							iEmployeeService.newsetTurnover(employee.getEmployeetypeid());
						}
					}
				}
				
			}catch(Exception e){
				// The exception message is stored in SysLog. The method then returns whatever
				// jsonObject held, either the empty object or the last response.
				e.printStackTrace();
				SysLog sysLog=new SysLog();
				sysLog.setMemo("F100api获取导购离职异常："+e.getMessage());
				sysLog.setModelname("");
				sysLog.setTime(new Date());
				iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
			}
		}
		return jsonObject;
	}
	/**
	 * 复职
	 */
	@Override
	public JSONObject EmployeeActive(String employeeid, String departmentid) {
		// Same request shape as EmployeeQuit, but both employeeid and departmentid must be
		// non-empty before the employee is looked up.
		JSONObject jsonObject = new JSONObject();
		String data = "";
		EmployeeExample example = new EmployeeExample();
		//组织要提交的参数数据
		if(!employeeid.equals("")&&!employeeid.equals(null)&&!departmentid.equals("")&&!departmentid.equals(null)) {
			example.createCriteria().andEmployeeidEqualTo(employeeid);
			Employee employee= (Employee) iBaseService.selectByPrimaryKey(example, EmployeeMapper.class, "selectByExample");
			int freeze=-1;
			if(employee.getStopflag()) {
				freeze=0;
			}else {
				freeze=1;
			}
			data = "\"employeeid\":\""+ employee.getCode()+"\",";
			data += "\"freeze\":\""+String.valueOf(freeze)+"\"";
		}
		WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
		wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx").andActiveEqualTo((byte)1).andVersionEqualTo("F100");
		List<WInterfaceout> wInterfaceoutslist = iBaseService.selectByExample(wInterfaceoutExample, WInterfaceoutMapper.class, "selectByExample");
		if(wInterfaceoutslist!=null&&wInterfaceoutslist.size()>0)
		{
			try{
				WInterfaceout wInterfaceout = wInterfaceoutslist.get(0);
				
				//组织要提交的参数数据
			    String paramStr = "accesstoken="+wInterfaceout.getPassword();
				paramStr += "&apicode=vset.employee.item.quit";
				paramStr += "&data=";
				paramStr += "{";
				paramStr += data;
				paramStr += "}";
				
				String posturl = wInterfaceout.getUrlsup();
				jsonObject = httpRequest(posturl, "POST", paramStr);
				if(jsonObject!=null) {
					Boolean success = jsonObject.getBoolean("Success");
					if(!success){
						SysLog sysLog=new SysLog();
						sysLog.setMemo("F100api获取导购复职失败："+jsonObject.toString());
						sysLog.setModelname("");
						sysLog.setTime(new Date());
						iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
					}
					else {
						if(success.equals("1"))
						{
							iEmployeeService.activeemployee(employeeid, departmentid);
						}
					}
				}
				
			}catch(Exception e){
				e.printStackTrace();
				SysLog sysLog=new SysLog();
				sysLog.setMemo("F100api获取导购离职异常："+e.getMessage());
				sysLog.setModelname("");
				sysLog.setTime(new Date());
				iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
			}
		}
		return jsonObject;
	}
	/*
	 * 员工转店铺
	 * (non-Javadoc)
	 * @see com.telmedor.ws.api.IZhxF100ApiService#EmployeeToShop(java.lang.String, java.lang.String)
	 */

	@Override
	public JSONObject EmployeeToShop(String employeeid, String departmentid) {
		JSONObject jsonObject = new JSONObject();
		String data = "";
		EmployeeExample example = new EmployeeExample();
		// The employee and department are looked up before the emptiness check, so empty ids still
		// cause both queries.
		example.createCriteria().andEmployeeidEqualTo(employeeid);
		Employee employee= (Employee) iBaseService.selectByPrimaryKey(example, EmployeeMapper.class, "selectByExample");
		Department department= departmentService.selectByPrimaryKey(departmentid);
		//组织要提交的参数数据
		if(!employeeid.equals("")&&!employeeid.equals(null)&&!departmentid.equals("")&&!departmentid.equals(null)) {
			if(department!=null) {
				// The trailing comma lets the employeeid field follow. Without a department this
				// fragment is skipped, but the request below is also skipped.
				data = "\"depotid\":\""+ department.getCode()+"\",";
			}
			else {
				SysLog sysLog=new SysLog();
				sysLog.setMemo("F100api获取V+门店编号失败："+jsonObject.toString());
				sysLog.setModelname("");
				sysLog.setTime(new Date());
				iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
			}
			
			data += "\"employeeid\":\""+ employee.getCode()+"\"";
		}
		// The request is sent only when the department exists locally, since its code is used as
		// the depotid.
		if(department!=null) {
			WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
			wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx").andActiveEqualTo((byte)1).andVersionEqualTo("F100");
			List<WInterfaceout> wInterfaceoutslist = iBaseService.selectByExample(wInterfaceoutExample, WInterfaceoutMapper.class, "selectByExample");
			if(wInterfaceoutslist!=null&&wInterfaceoutslist.size()>0)
			{
				try{
					WInterfaceout wInterfaceout = wInterfaceoutslist.get(0);
					
					//组织要提交的参数数据
				    String paramStr = "accesstoken="+wInterfaceout.getPassword();
					paramStr += "&apicode=vset.employee.item.toshop";
					paramStr += "&data=";
					paramStr += "{";
					paramStr += data;
					paramStr += "}";
					
					String posturl = wInterfaceout.getUrlsup();
					jsonObject = httpRequest(posturl, "POST", paramStr);
					if(jsonObject!=null) {
						Boolean success = jsonObject.getBoolean("Success");
						if(!success){
							SysLog sysLog=new SysLog();
							sysLog.setMemo("F100api获取导购转店失败："+jsonObject.toString());
							sysLog.setModelname("");
							sysLog.setTime(new Date());
							iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
						}
					}
					
				}catch(Exception e){
					e.printStackTrace();
					SysLog sysLog=new SysLog();
					sysLog.setMemo("F100api获取导购转店异常："+e.getMessage());
					sysLog.setModelname("");
					sysLog.setTime(new Date());
					iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
				}
			}
		}
		return jsonObject;
	}
	/*
	 * 获取店铺档案
	 * (non-Javadoc)
	 * @see com.telmedor.ws.api.IZhxF100ApiService#DepotInfo()
	 */
	@Override
	public JSONObject DepotInfo() {
		JSONObject jsonObject = new JSONObject();
		Map<String,String> retmap=new HashMap<String,String>();
		WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
		wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx").andActiveEqualTo((byte)1).andVersionEqualTo("F100");
		List<WInterfaceout> wInterfaceoutslist = iBaseService.selectByExample(wInterfaceoutExample, WInterfaceoutMapper.class, "selectByExample");
		if(wInterfaceoutslist!=null&&wInterfaceoutslist.size()>0)
		{
			WInterfaceout wInterfaceout = wInterfaceoutslist.get(0);
			try{
				Integer page=1;
				// Pages hold 100 stores. A full page leads to another request, and a shorter page
				// ends the loop.
				Integer pagesize=100;
				while(true) {
					//组织要提交的参数数据
				    String paramStr = "accesstoken="+wInterfaceout.getPassword();
					paramStr += "&apicode=vset.depot.page.get";
					paramStr += "&data=";
					paramStr += "{\"PageIndex\":\""+page+"\",";
					paramStr += "\"PageSize\":\""+pagesize+"\",";
					paramStr += "\"Is_Mall\":\"1\"}";
					
					String posturl = wInterfaceout.getUrlsup();
					jsonObject = httpRequest(posturl, "POST", paramStr);
					// A null response ends the sync at once and returns null.
					if(jsonObject==null) {
						return jsonObject;
					}
					else {
						Boolean success = jsonObject.getBoolean("Success");
						if(!success){
							SysLog sysLog=new SysLog();
							sysLog.setMemo("F100api获取店铺档案失败："+jsonObject.toString());
							sysLog.setModelname("");
							sysLog.setTime(new Date());
							iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
						}
						else {
							JSONArray jsonArray= JSONArray.fromObject(jsonObject.get("Data"));
							//同步数据
							DepartmenttypeExample example = new DepartmenttypeExample(); 
							// Types, districts and departments are loaded once per page and then
							// extended in memory as rows are inserted. Later rows on the same page
							// therefore match the new records instead of inserting duplicates.
							List<Departmenttype> deptypes = iBaseService.selectByExample(example, DepartmenttypeMapper.class, "selectByExample");
							DistrictExample example2 = new DistrictExample();
							List<District> districts = iBaseService.selectByExample(example2, DistrictMapper.class, "selectByExample");
							DepartmentExample example3 = new DepartmentExample();
							List<Department> list = iBaseService.selectByExample(example3, DepartmentMapper.class, "selectByExample");
							for(int i=0;i<jsonArray.size();i++) {
								JSONObject jo=jsonArray.getJSONObject(i);
								//获取店铺类别id区域id
								String deptypeid = jo.getString("m_type").trim();//用类型编号作为类别id
								String districtid = "";
								String districtname = jo.getString("area").trim();//用区域名称获取区域id
								Boolean has=false;
								// Types match on the trimmed, case-insensitive "typename", not on
								// "m_type". When nothing matches, a new type is inserted with a
								// generated id and appended to deptypes.
								for (Departmenttype dtype:deptypes) {
									if(dtype.getDepartmenttype().trim().toLowerCase().equals(jo.getString("typename").trim().toLowerCase()))
									{
										deptypeid=dtype.getDepartmenttypeid().trim();
										has=true;
										break;
									}
								}
								if(!has) {
									Departmenttype dttype = new Departmenttype();
									deptypeid = procedureDao.generateTableID36(14);
									dttype.setDepartmenttypeid(deptypeid);
									dttype.setDepartmenttype(jo.getString("typename").trim());
									iBaseService.insertSelective(dttype, DepartmenttypeMapper.class, "insertSelective");
									deptypes.add(dttype);
								}
								has=false;
								// Districts match on the trimmed, case-insensitive "area" name. A
								// new district uses its generated id as its code too.
								for (District dc : districts) {
									if(dc.getDistrict().trim().toLowerCase().equals(districtname.toLowerCase())) {
										districtid=dc.getDistrictid();
										has=true;
										break;
									}
								}
								if(!has) {
									districtid = procedureDao.generateTableID36(9);
									District district=new District();
									district.setDistrictid(districtid);
									district.setDistrict(districtname);
									district.setCode(districtid);
									iBaseService.insertSelective(district, DistrictMapper.class, "insertSelective");
									districts.add(district);
								}
								Department department = new Department();
								department.setCode(jo.getString("depotid").trim());
								department.setDepartment(jo.getString("d_name"));
								// The literal text "null" is stored as empty. For province the
								// check ignores case, while city and district must match "null"
								// exactly.
								department.setProvince(jo.getString("province").toLowerCase().equals("null")?"":jo.getString("province"));
								department.setCity(jo.getString("city").equals("null")?"":jo.getString("city"));
								department.setCounty(jo.getString("district").equals("null")?"":jo.getString("district"));
								department.setAddr(jo.getString("addmsg"));
								department.setContact(jo.getString("contacts"));
								department.setTel(jo.getString("mobile"));
								department.setDepartmenttypeid(deptypeid);
								department.setDistrictid(districtid);
								department.setEshopsendflag(true);
								department.setSendflag(true);
								// This uses the same convention as employees: freeze "0" means
								// stopped.
								department.setStopflag(jo.getString("freeze").equals("0")?true:false);
								//对比结果
								has = false;
								for (int k = 0;k < list.size();k++) {
									// Store codes match after trimming, ignoring case.
									if (list.get(k).getCode().trim().toUpperCase()
											.equals(jsonArray.getJSONObject(i).getString("depotid").trim().toUpperCase())) {
										// Null local fields count as empty strings, so null versus
										// "" is not treated as a change. The update runs only when
										// some compared field differs. Contents are compared
										// ignoring case, so a change in letter case alone does not
										// trigger an update.
										if (!(list.get(k).getDepartment() == null ? "" : list.get(k).getDepartment())
												.equalsIgnoreCase(department.getDepartment())
												|| !(list.get(k).getProvince() == null ? "": list.get(k).getProvince()).equalsIgnoreCase(department.getProvince())
												|| !(list.get(k).getCity() == null ? "": list.get(k).getCity()).equalsIgnoreCase(department.getCity())
												|| !(list.get(k).getCounty() == null ? "": list.get(k).getCounty()).equalsIgnoreCase(department.getCounty())
												|| !(list.get(k).getAddr() == null ? "": list.get(k).getAddr()).equalsIgnoreCase(department.getAddr())
												|| !(list.get(k).getContact() == null ? "": list.get(k).getContact()).equalsIgnoreCase(department.getContact())
												|| !(list.get(k).getTel() == null ? "": list.get(k).getTel()).equalsIgnoreCase(department.getTel())
												|| !(list.get(k).getDepartmenttypeid() == null ? "": list.get(k).getDepartmenttypeid()).equalsIgnoreCase(department.getDepartmenttypeid())
												|| !list.get(k).getEshopsendflag().equals(department.getEshopsendflag())
												|| !list.get(k).getStopflag().equals(department.getStopflag())
												|| !districtid.equals(department.getDistrictid())) {
											// The local id is reused so the selective update
											// overwrites the existing row.
											department.setDepartmentid(list.get(k).getDepartmentid());
											iBaseService.updateByPrimaryKeySelective(department,DepartmentMapper.class, "updateByPrimaryKeySelective");
										}
										has = true;
										break;
									}
								}
								// Unmatched stores are inserted with a generated id and added to
								// the list. A repeated depotid later on the page then updates that
								// row rather than inserting again.
								if (!has) {
									String departmentid = procedureDao.generateTableID36(15);
									department.setDepartmentid(departmentid);
									iBaseService.insertSelective(department, DepartmentMapper.class,"insertSelective");
									list.add(department);
								}
							}
							if(jsonArray.size()<pagesize) {
								return jsonObject;
							}
						}
					}
					
				}
				
			}catch(Exception e){
				// Any failure, including a missing "Data" or field, ends the whole sync after
				// logging. Rows already written stay in the database.
				e.printStackTrace();
				SysLog sysLog=new SysLog();
				sysLog.setMemo("F100api获取店铺档案异常："+e.getMessage());
				sysLog.setModelname("");
				sysLog.setTime(new Date());
				iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
			}
		}
		return jsonObject;
	}
	/**
	 * 获取指定款式库存信息
	 */
	@Override
	public JSONObject DepotStyleStockByOne(String styleid, String depotid) {
		// Unlike the other calls, this method has no catch, so request and parsing exceptions
		// reach the caller.
		JSONObject jsonObject = new JSONObject();				
		WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
		wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx").andActiveEqualTo((byte)1).andVersionEqualTo("F100");
		List<WInterfaceout> wInterfaceoutslist = iBaseService.selectByExample(wInterfaceoutExample, WInterfaceoutMapper.class, "selectByExample");
		if(wInterfaceoutslist!=null&&wInterfaceoutslist.size()>0)
		{
			WInterfaceout wInterfaceout = wInterfaceoutslist.get(0);
			//组织要提交的参数数据
			String dataStr="";
			// Fields are joined with commas only between the ones present. styleid "S1" with
			// depotid "D1" gives "styleid":"S1","depotid":"D1", and with neither the body is {}.
			if(!styleid.equals(null)&&!styleid.equals("")) {
				if(dataStr.length()>0) {
					dataStr=dataStr+",";
				}
				dataStr=dataStr+ "\"styleid\":\""+styleid+"\"";
			}
			if(!depotid.equals(null)&&!depotid.equals("")) {
				if(dataStr.length()>0) {
					dataStr=dataStr+",";
				}
				dataStr=dataStr+"\"depotid\":\""+depotid+"\"";
			}
		    String paramStr = "accesstoken="+wInterfaceout.getPassword();
			paramStr += "&apicode=vset.stock.item.getstyle";
			paramStr += "&data={"+dataStr+"}";
			
			String posturl = wInterfaceout.getUrlsup();
			jsonObject = httpRequest(posturl, "POST", paramStr);
			if(jsonObject!=null) {
				Boolean success = jsonObject.getBoolean("Success");
				if(!success){
					SysLog sysLog=new SysLog();
					sysLog.setMemo("F100api获取指定款式库存信息失败："+jsonObject.toString());
					sysLog.setModelname("");
					sysLog.setTime(new Date());
					iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
				}
				else {
					JSONArray jsonArray= JSONArray.fromObject(jsonObject.get("Data"));
					
				}
				
			}
			
		}
		return jsonObject;
	}
}
