package com.telmedor.ws.api.impl;
import com.telmedor.ws.api.IZhxApiService;
import com.telmedor.ws.data.dao.DepartmentMapper;
import com.telmedor.ws.data.dao.EmployeeMapper;
import com.telmedor.ws.data.dao.SysLogMapper;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.dao.impl.ProcedureDao;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.DepartmenttypeExample;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.EmployeeExample;
import com.telmedor.ws.data.entity.SysLog;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.service.IBaseService;
import com.telmedor.ws.service.IEmployeeService;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Calls the Zhx interface for employee, depot, stock and member point operations.
 */
@Service("ZhxApiService")
public class ZhxApiService implements IZhxApiService {
	@Autowired
	IEmployeeService iEmployeeService;
	
	@Autowired
	IBaseService iBaseService;
	
	@Autowired
	com.telmedor.ws.service.impl.DepartmentService departmentService ;
	
	@Autowired
	ProcedureDao procedureDao;
	

	@Override
	public JSONObject EmployeeActive(String employeeid, String departmentid) {// 激活导购
		
		JSONObject jsonObject = new JSONObject();
		
		Map<String,Object> data = new HashMap<String,Object>();
		 
		EmployeeExample example = new EmployeeExample();

		// The employee is looked up and data filled only when both ids are non-empty; otherwise an
		// empty data map is still posted.
		if(!employeeid.equals("")&&!employeeid.equals(null)&&!departmentid.equals("")&&!departmentid.equals(null)){
			example.createCriteria().andEmployeeidEqualTo(employeeid);
			Employee employee=(Employee) iBaseService.selectByPrimaryKey(example, EmployeeMapper.class, "selectByExample");
           int freeze=-1;
			// A stopped employee is sent as freeze 0 and an active one as freeze 1, for example
			// stopflag true gives freeze 0.
			if (employee.getStopflag()) {//导购是否停用true:已停用false:未停用
				 freeze=0;

			} else {
				 freeze=1;
			}
			// The remote side identifies the employee by its code, not by the local employeeid.
			data.put("employeeid", employee.getCode());
			data.put("freeze", freeze);
		}

		// Only the first active "Zhx" interface row is used; its password is the access token and
		// urlsup the base URL. With no such row nothing is sent and an empty object is returned.
		WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();// 根据接口拿到token
		wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx")
				.andActiveEqualTo((byte) 1);
		List<WInterfaceout> wInterfaceoutslist = iBaseService.selectByExample(wInterfaceoutExample,
				WInterfaceoutMapper.class, "selectByExample");
		if (wInterfaceoutslist != null && wInterfaceoutslist.size() > 0) {
			
			try {
				String api_code = "";
				WInterfaceout wInterfaceout = wInterfaceoutslist.get(0);
				JSONObject jObject = new JSONObject();
				jObject.put("access_token", wInterfaceout.getPassword());
				jObject.put("api_code", api_code);
				jObject.put("data", data);

				// The request goes to the EmployeeQuit path even though this method activates the
				// employee.
				String posturl = wInterfaceout.getUrlsup() + "/api/Employee/EmployeeQuit";

				jsonObject = httpRequest(posturl, "POST", jObject.toString());
				
				if(jsonObject!=null)
				{
					String success=jsonObject.getString("success");
					
					// Any value other than the string "1", including a missing flag, is treated as
					// failure and only logged.
					if (!success.equals("1")) {// 判断是否成功
						
						   // Failures are recorded in SysLog with the full response text and a
						   // blank model name; the response is still returned to the caller.
						   SysLog sysLog = new SysLog();
						   sysLog.setMemo("zhxapi获取导购复职失败："+jsonObject.toString());//错误信息 将错误信息放进去
						   sysLog.setModelname("");//类名或方法名
						   sysLog.setTime(new Date());
						   iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
					}else if(success.equals("1")){
						
						// The local record changes only after the remote side answers success "1",
						// so a failed or rejected call leaves local data as it was.
						iEmployeeService.activeemployee(employeeid, departmentid);//修改本地数据
					}
					
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				
				SysLog sysLog = new SysLog();
				sysLog.setMemo("zhxapi获取导购离职异常："+e.getMessage());//错误信息 将错误信息放进去
				sysLog.setModelname("");//类名或方法名
				sysLog.setTime(new Date());
				iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
			}

		}
		// Returns the last remote response, or the empty object created above when no request was
		// made.
		return jsonObject;
	}

	@Override
	public JSONObject EmployeeToShop(String employeeid, String departmentid) {// 导购转店
		JSONObject jsonObject = new JSONObject();
		
		EmployeeExample example = new EmployeeExample();
		example.createCriteria().andEmployeeidEqualTo(employeeid);
		Employee employee=(Employee) iBaseService.selectByPrimaryKey(example, EmployeeMapper.class, "selectByExample");
		
		// The department is read before the id check, so the lookup runs even for empty ids.
		Department department=departmentService.selectByPrimaryKey(departmentid);
		 
		Map<String,Object> data = new HashMap<String,Object>();
		
		if(!employeeid.equals("")&&!employeeid.equals(null)&&!departmentid.equals("")&&!departmentid.equals(null))
		{
			data.put("employeeid", employee.getCode());
			// Without a matching department no depotid is set, the miss is logged, and the remote
			// call below is skipped.
			if (department!=null) {
				
				data.put("depotid", department.getCode());
			}else {
				
				SysLog sysLog = new SysLog();
			    sysLog.setMemo("zhxapi获取V+门店编号失败："+jsonObject.toString());//错误信息 将错误信息放进去
			    sysLog.setModelname("");//类名或方法名
			    sysLog.setTime(new Date());
			    iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
			}

			
		}
		
		// The remote transfer is attempted only when the target department exists locally.
		if(department!=null){
		  WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
		  wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx").andActiveEqualTo((byte) 1);
		  List<WInterfaceout> wInterfaceoutslist =iBaseService.selectByExample(wInterfaceoutExample, WInterfaceoutMapper.class, "selectByExample");//根据接口拿到token
		  if(wInterfaceoutslist!=null&&wInterfaceoutslist.size()>0) {
				  try {   
						 
			            String  api_code="";
			             WInterfaceout wInterfaceout =wInterfaceoutslist.get(0);	
						 JSONObject jObject =new JSONObject();	
						 jObject.put("access_token",wInterfaceout.getPassword());
						 jObject.put("api_code",api_code);
						 jObject.put("data",data);
							
						 String posturl=wInterfaceout.getUrlsup()+"/api/Employee/EmployeeToShop";
						 jsonObject = httpRequest(posturl, "POST",jObject.toString());
						
						 if(jsonObject!=null)
						 {
							 String success=jsonObject.getString("success");
			                 // On success there is nothing to update locally; the caller gets the
			                 // remote response.
			                 if (!"1".equals(success)) {// 判断是否成功
									SysLog sysLog = new SysLog();
									
									sysLog.setMemo("zhxapi获取导购转店失败："+jsonObject.toString());//错误信息 将错误信息放进去
									sysLog.setModelname("");//类名或方法名
									sysLog.setTime(new Date());
									iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
									
			                 }
			                 else if ("1".equals(success)) {// 判断是否成功
			                 }
						 }
				  }
				  catch (Exception e) {
					e.printStackTrace();
					
					 SysLog sysLog = new SysLog();
					 sysLog.setMemo("zhxapi获取导购转店异常："+e.getMessage());//错误信息 将错误信息放进去
					 sysLog.setModelname("");//类名或方法名
					 sysLog.setTime(new Date());
					 iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
				}
		  }
		}
		
		
		// Returns the remote response, or an empty object when the department or interface row was
		// missing.
		return jsonObject;
	}

	@Override
	public JSONObject DepotInfo() {// 门店档案

			JSONObject jsonObject = new JSONObject();
			Map<String,Object> data = new HashMap<String,Object>();

			WInterfaceoutExample wInterfaceoutExample =new WInterfaceoutExample();
			wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx").andActiveEqualTo((byte)1);
			List<WInterfaceout> wInterfaceoutslist = iBaseService.selectByExample(wInterfaceoutExample,WInterfaceoutMapper.class, "selectByExample");

			if (wInterfaceoutslist != null && wInterfaceoutslist.size() > 0) {
				WInterfaceout wInterfaceout = wInterfaceoutslist.get(0);
				 try {

								String api_code = "";
								JSONObject jObject = new JSONObject();
								jObject.put("access_token", wInterfaceout.getPassword());
								jObject.put("api_code", api_code);
								// The depot list takes no filter, so data is sent as an empty
								// string.
								jObject.put("data", "");

								String posturl = wInterfaceout.getUrlsup() + "/api/Depot/DepotInfo";

								jsonObject = httpRequest(posturl, "POST", jObject.toString());
								if(jsonObject!=null)
								{
									String success=jsonObject.getString("success");
					                 if (!"1".equals(success)) {// 判断是否成功
											SysLog sysLog = new SysLog();
											sysLog.setMemo("zhxapi获取店铺档案失败："+jsonObject.toString());//错误信息 将错误信息放进去
											sysLog.setModelname("");//类名或方法名
											sysLog.setTime(new Date());
											iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
									
					                 } else if ("1".equals(success)) {// 判断是否成功

					                     // Syncs the remote depot list into the local department
					                     // table: unchanged depots are skipped, changed ones
					                     // updated, unknown ones inserted.
					                     JSONArray jsonArray = jsonObject.getJSONArray("obj");
					                     DepartmenttypeExample example = new DepartmenttypeExample();
					                     // All local departments are loaded once and scanned
					                     // linearly for each remote depot, so the cost grows with
					                     // remote count times local count.
					                     List<Department> list = iBaseService.selectByExample(example, DepartmentMapper.class, "selectByExample");

					                     for (int i = 0; i < jsonArray.size(); i++) {
					                
					                    	 boolean has = false; 
					                    	 JSONObject jo = jsonArray.getJSONObject(i);
					                         Department department = new Department();//一个门店对象
					                         
					                         department.setCode(jo.getString("depotid"));
					                         department.setDepartment(jo.getString("d_name"));
					                         department.setProvince(jo.getString("province"));
					                         department.setCity(jo.getString("city"));
					                         department.setCounty(jo.getString("district"));
					                         department.setAddr(jo.getString("addmsg"));
					                         
					                         department.setContact(jo.getString("contacts"));
					                         department.setTel(jo.getString("mobile"));
					                         department.setDepartmenttypeid(jo.getString("m_type"));
	     		                        	 // The flag is forced true before comparing, so a
	     		                        	 // matching local row whose flag is false counts as
	     		                        	 // changed and is updated to true.
	     		                        	 department.setEshopsendflag(true);                       	 
					                         
					                         int k = 0;
						                            while(k < list.size()) {
						                                //有code的才有资格对比
						                                if (list.get(k).getCode().toUpperCase().equals(jsonArray.getJSONObject(i).getString("depotid").toUpperCase())){
						                                    // Every listed field must match, ignoring case, for
						                                    // the row to count as unchanged; one difference
						                                    // rewrites the whole row.
						                                    if (list.get(k).getDepartment().equalsIgnoreCase(department.getDepartment()) 
						                                            && list.get(k).getProvince().equalsIgnoreCase(department.getProvince())
						                                            && list.get(k).getCity().equalsIgnoreCase(department.getCity())
						                                            && list.get(k).getCounty().equalsIgnoreCase(department.getCounty())
						                                            && list.get(k).getAddr().equalsIgnoreCase(department.getAddr())
						                                            && list.get(k).getContact().equalsIgnoreCase(department.getContact())
						                                            && list.get(k).getTel().equalsIgnoreCase(department.getTel())
						                                            && list.get(k).getDepartmenttypeid().equalsIgnoreCase(department.getDepartmenttypeid())
						                                            && list.get(k).getEshopsendflag().equals(department.getEshopsendflag())) {
						                                        has = true;
						                                    } else {
						                                            department.setEshopsendflag(department.getEshopsendflag());                                          
						                                            department.setCode(department.getCode());
						                                            department.setDepartment(department.getDepartment());
						                                            department.setProvince(department.getProvince());
						                                            department.setCity(department.getCity());
						                                            department.setCounty(department.getCounty());
						                                            department.setAddr(department.getAddr());

						                                            department.setContact(department.getContact());
						                                            department.setTel(department.getTel());
						                                            // The local departmentid is the only value set here
						                                            // that differs from what was parsed, and it makes
						                                            // the selective update target the matched local row.
						                                            department.setDepartmentid(list.get(k).getDepartmentid());

						                                        iBaseService.updateByPrimaryKeySelective(department, DepartmentMapper.class, "updateByPrimaryKeySelective");
						                                        has = true;
						                                    }
						                                    break;
						                                }
						                              k++;
						                            }
						                            if (!has) {
						                                // A remote depot with no local code match is
						                                // inserted under a newly generated id.
						                                String departmentid = procedureDao.generateTableID36(17);
						                                department.setDepartmentid(departmentid);
						                            	
						                                iBaseService.insertSelective(department, DepartmentMapper.class, "insertSelective");    		                               
						                            }
					                       
											}
					                 }
								}
								
					   } catch (Exception e) {
					   // A failure partway through the loop stops the sync; depots already written
					   // before it are not revisited here.
					   e.printStackTrace();
			
					   SysLog sysLog = new SysLog();
					   sysLog.setMemo("zhxapi获取店铺档案异常："+e.getMessage());//错误信息 将错误信息放进去
					   sysLog.setModelname("");//类名或方法名
					   sysLog.setTime(new Date());
					   iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
			    	}
			}

		// The returned object is the raw depot response; callers see the list under "obj" when
		// success is "1".
		return jsonObject;
		}

	@Override
	public JSONObject DepotStyleStockByOne(String styleid, String depotid) {// 指定款式库存信息【一】
			JSONObject jsonObject = new JSONObject();
			
			WInterfaceoutExample wInterfaceoutExample =new WInterfaceoutExample();
		    wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx").andActiveEqualTo((byte)1);
		    List<WInterfaceout> wInterfaceoutslist =iBaseService.selectByExample(wInterfaceoutExample, WInterfaceoutMapper.class, "selectByExample");
			
			  if(wInterfaceoutslist!=null&&wInterfaceoutslist.size()>0) {
				 WInterfaceout wInterfaceout = wInterfaceoutslist.get(0);
				 HashMap<Object, Object> map = new HashMap<Object, Object>();
				 String api_code="";
				 
				 // styleid is left out of the request when empty, while depotid below is always
				 // present, as an empty string when not given.
				 if (!styleid.equals(null)&&!styleid.equals("")) {
					  //款式编码
					 map.put("styleid", styleid);
				 }
				 if (!depotid.equals(null)&&!depotid.equals("")) {
					 map.put("depotid", depotid);
				 }else{
					 map.put("depotid", "");
				 }
				 
				 JSONObject jObject = new JSONObject();	
				 jObject.put("access_token", wInterfaceout.getPassword());
				 jObject.put("api_code", api_code);
				 jObject.put("data", map);
				 String posturl=wInterfaceout.getUrlsup()+"/api/Stock/DepotStyleStockByOne";
				 jsonObject = httpRequest(posturl, "POST", jObject.toString());
				
				// These lookup methods read the response without a try block, so errors here reach
				// the caller instead of being logged.
				String success=jsonObject.getString("success");
	            if (!"1".equals(success)) {// 判断是否成功
					SysLog sysLog = new SysLog();
					System.out.println(jsonObject.getString("message"));
					sysLog.setMemo("zhxapi获取指定款式库存信息失败："+jsonObject.toString());//错误信息 将错误信息放进去
					sysLog.setModelname("");//类名或方法名
					sysLog.setTime(new Date());
					iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
	            } else if ("1".equals(success)) {// 判断是否成功
 		              JSONArray jsonArray = jsonObject.getJSONArray("obj");
	             }
			 }
		return jsonObject;
	}

	@Override
	public JSONObject DepotSkuStockByOne(String sku, String depid) {// 指定SKU库存信息【一】
		JSONObject jsonObject = new JSONObject();
		 
		WInterfaceoutExample wInterfaceoutExample =new WInterfaceoutExample();
		wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx").andActiveEqualTo((byte)1);
		List<WInterfaceout> wInterfaceoutslist =iBaseService.selectByExample(wInterfaceoutExample, WInterfaceoutMapper.class, "selectByExample");
		
		if(wInterfaceoutslist!=null&&wInterfaceoutslist.size()>0) {
			WInterfaceout wInterfaceout = wInterfaceoutslist.get(0);
			HashMap<Object, Object> map = new HashMap<Object, Object>();
			String api_code="";
			
			// Either key is omitted from the request when its value is empty.
			if (!sku.equals(null) && !sku.equals("")) {
				map.put("sku", sku);
			}
			if (!depid.equals(null) && !depid.equals("")) {
				map.put("depotid", depid);
			}
			JSONObject jObject = new JSONObject();
			jObject.put("access_token", wInterfaceout.getPassword());
			jObject.put("api_code", api_code);
			jObject.put("data", map);
			String posturl=wInterfaceout.getUrlsup()+"/api/Stock/DepotSkuStockByOne";
			jsonObject = httpRequest(posturl, "POST", jObject.toString());
                
			String success = jsonObject.getString("success");
			if (!"1".equals(success)) {// 判断是否成功
				SysLog sysLog = new SysLog();
				System.out.println(jsonObject.getString("message"));
				sysLog.setMemo("zhxapi获取指定SKU库存信息失败："+jsonObject.toString());//错误信息 将错误信息放进去
				sysLog.setModelname("");//类名或方法名
				sysLog.setTime(new Date());
				iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
			}
		}
		return jsonObject;
	}

	@Override
	public JSONObject DepotSkuStockByPage(String departmentid, String styleid, Integer page, Integer pagesize) {// 查询门店款式库存
		JSONObject jsonObject = new JSONObject();
		
		WInterfaceoutExample wInterfaceoutExample =new WInterfaceoutExample();
		wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx").andActiveEqualTo((byte)1);
		List<WInterfaceout> wInterfaceoutslist =iBaseService.selectByExample(wInterfaceoutExample, WInterfaceoutMapper.class, "selectByExample");
		
		if(wInterfaceoutslist!=null&&wInterfaceoutslist.size()>0) {
			WInterfaceout wInterfaceout = wInterfaceoutslist.get(0);
			 
			HashMap<Object, Object> map = new HashMap<Object, Object>();
			String api_code="";
			// All four values are required by the remote side; if any is missing the data map
			// stays empty and the request is still sent.
			if (!departmentid.equals(null)&&!departmentid.equals("")&&!styleid.equals("")&&!styleid.equals(null)&&page!=null&&pagesize!=null) {
				
				map.put("depotid", departmentid);//	门店编号 必填
				map.put("styleid", styleid);//款式编号 必填
				// Paging values are passed through unchanged in the remote PageIndex and PageSize
				// names.
				map.put("PageIndex", page);//第几页 必填
				map.put("PageSize", pagesize);//一页显示几个数据 必填
				
			}
			JSONObject jObject = new JSONObject();
			jObject.put("access_token", wInterfaceout.getPassword());
			jObject.put("api_code", api_code);
			jObject.put("data", map);
			String posturl=wInterfaceout.getUrlsup()+"/api/Stock/DepotSkuStockByPage";
			jsonObject = httpRequest(posturl, "POST", jObject.toString());
		
			String success = jsonObject.getString("success");
			if (!"1".equals(success)) {// 判断是否成功
				SysLog sysLog = new SysLog();
				System.out.println(jsonObject.getString("message"));
				sysLog.setMemo("zhxapi获取指定SKU库存信息失败："+jsonObject.toString());//错误信息 将错误信息放进去
				sysLog.setModelname("");//类名或方法名
				sysLog.setTime(new Date());
				iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
            }
		 }
		return jsonObject;
	}

	@Override
	public JSONObject VipScoreToCashcard( String mobilephone,BigDecimal usabledepositamount,BigDecimal usablepoint) {// 会员积分转储值
		JSONObject jsonObject = new JSONObject();
		WInterfaceoutExample wInterfaceoutExample =new WInterfaceoutExample();
		
		wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx").andActiveEqualTo((byte)1);
		List<WInterfaceout> wInterfaceoutslist =iBaseService.selectByExample(wInterfaceoutExample, WInterfaceoutMapper.class, "selectByExample");//根据接口拿到token
		
		if(wInterfaceoutslist!=null&&wInterfaceoutslist.size()>0) 
		{
			WInterfaceout wInterfaceout =wInterfaceoutslist.get(0);	
					
			HashMap<Object, Object> map = new HashMap<Object, Object>();
			String api_code="";
			 
			// The phone number, deposit amount and point count are sent only together; if any is
			// missing the map stays empty and the request is still sent.
			if (!mobilephone.equals("")&&!mobilephone.equals(null)&&usabledepositamount!=null&&usablepoint!=null)
			{
				map.put("mobtel", mobilephone);
				// Amounts go out as BigDecimal under the remote names insums and centum, with no
				// rounding or unit change here.
				map.put("insums", usabledepositamount);
				map.put("centum", usablepoint);
			}
			JSONObject jObject = new JSONObject();
			jObject.put("access_token", wInterfaceout.getPassword());
			jObject.put("api_code", api_code);
			jObject.put("data", map);
			String posturl=wInterfaceout.getUrlsup()+"/api/Vip/VipScoreToCashcard";
			jsonObject = httpRequest(posturl, "POST", jObject.toString());
	
			String success = jsonObject.getString("success");
			if (!"1".equals(success)) {// 判断是否成功
				SysLog sysLog = new SysLog();
				System.out.println(jsonObject.getString("message"));
				sysLog.setMemo("zhxapi会员积分转储值失败："+jsonObject.toString());//错误信息 将错误信息放进去
				sysLog.setModelname("");//类名或方法名
				sysLog.setTime(new Date());
				iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
	        }
		}
		return jsonObject;
	}



}
