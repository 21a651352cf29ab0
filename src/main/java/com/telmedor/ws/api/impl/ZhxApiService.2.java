package com.telmedor.ws.api.impl;
import com.telmedor.ws.api.IZhxApiService;
import com.telmedor.ws.data.dao.EmployeeMapper;
import com.telmedor.ws.data.dao.SysLogMapper;
import com.telmedor.ws.data.dao.ViptypeMapper;
import com.telmedor.ws.data.dao.WConfigMapper;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.DepartmentExample;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.EmployeeExample;
import com.telmedor.ws.data.entity.SysLog;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.Viptype;
import com.telmedor.ws.data.entity.ViptypeExample;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WGuide;
import com.telmedor.ws.data.entity.WGuideKey;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.service.IBaseService;
import com.telmedor.ws.service.IEmployeeService;
import com.telmedor.ws.service.IWGuideService;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Client for the Zhx endpoints. Each call posts access_token, an empty api_code and a data payload
 * to the first active Zhx interface row. A reply whose success is not "1", or any exception, is
 * written to SysLog and not rethrown.
 */
@Service("ZhxApiService")
public class ZhxApiService implements IZhxApiService {

	@Autowired
	IEmployeeService iEmployeeService;

	@Autowired
	IBaseService iBaseService;

	@Autowired
	com.telmedor.ws.service.impl.DepartmentService departmentService;

	@Autowired
	IWGuideService iwGuideService;

	@Autowired
	WConfigMapper wConfigMapper;

	/**
	 * Returns the raw reply. It is an empty object when no active Zhx row exists, and null if
	 * httpRequest returns null.
	 */
	@Override
	public JSONObject StyleInfoByOne(String styleid) {
		JSONObject jsonObject = new JSONObject();
		Map<String, String> data = new HashMap<String, String>();
		// A null or empty styleid sends an empty data map rather than skipping the call.
		if (styleid != null && !styleid.equals("")) {
			data.put("styleid", styleid);
		}
		WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
		// Only the first active row is used. Its password is the access token and urlsup is the
		// base for every path.
		wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx").andActiveEqualTo((byte) 1);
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
				String posturl = wInterfaceout.getUrlsup() + "/api/Style/StyleInfoByOne";
				jsonObject = httpRequest(posturl, "POST", jObject.toString());
				if (jsonObject != null) {
					// If the reply has no success key, net.sf.json throws here, so the reply is
					// logged by the catch block instead.
					String success = jsonObject.getString("success");
					if (!"1".equals(success)) {
						SysLog sysLog = new SysLog();
						sysLog.setMemo("zhxapi获取单条款式失败：" + jsonObject.toString());
						sysLog.setModelname("");
						sysLog.setTime(new Date());
						iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				SysLog sysLog = new SysLog();
				sysLog.setMemo("zhxapi获取单条款式异常：" + e.getMessage());
				sysLog.setModelname("");
				sysLog.setTime(new Date());
				iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
			}
		}
		return jsonObject;
	}

	/**
	 * Syncs local Viptype rows from the remote card types. It inserts unknown ids and updates ids
	 * whose name differs.
	 */
	@Override
	public JSONObject VipCardType() {
		JSONObject jsonObject = new JSONObject();
		WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
		wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx").andActiveEqualTo((byte) 1);
		List<WInterfaceout> wInterfaceoutslist = iBaseService.selectByExample(wInterfaceoutExample,
				WInterfaceoutMapper.class, "selectByExample");
		if (wInterfaceoutslist != null && wInterfaceoutslist.size() > 0) {
			try {
				String api_code = "";
				WInterfaceout wInterfaceout = wInterfaceoutslist.get(0);
				JSONObject jObject = new JSONObject();
				jObject.put("access_token", wInterfaceout.getPassword());
				jObject.put("api_code", api_code);
				jObject.put("data", "");
				String posturl = wInterfaceout.getUrlsup() + "/api/Vip/VipCardType";
				jsonObject = httpRequest(posturl, "POST", jObject.toString());
				if (jsonObject != null) {
					String success = jsonObject.getString("success");
					if (!"1".equals(success)) {
						SysLog sysLog = new SysLog();
						sysLog.setMemo("zhxapi获取会员卡类型失败：" + jsonObject.toString());
						sysLog.setModelname("");
						sysLog.setTime(new Date());
						iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
					} else if ("1".equals(success)) {
						JSONArray jsonArray = jsonObject.getJSONArray("obj");
						ViptypeExample example = new ViptypeExample();
						List<Viptype> list = iBaseService.selectByExample(example, ViptypeMapper.class,
								"selectByExample");
						for (int i = 0; i < jsonArray.size(); i++) {
							boolean has = false;
							Viptype viptype = new Viptype();
							JSONObject jo = jsonArray.getJSONObject(i);
							viptype.setViptypeid(jo.getString("viptypeid"));
							// Whatever vipdis1 holds is stored unchanged as a whole-number
							// BigDecimal, so 95 is stored as 95.
							Long discountrate = jo.getLong("vipdis1");
							BigDecimal disc = BigDecimal.valueOf(discountrate);
							viptype.setDiscountrate(disc);
							viptype.setViptype(jo.getString("viptypename"));

							for (int k = 0; k < list.size(); k++) {
								// Ids match without regard to case. The first match ends the inner
								// loop, so a duplicated local id is only compared once.
								if (list.get(k).getViptypeid().toUpperCase()
										.equals(jsonArray.getJSONObject(i).getString("viptypeid").toUpperCase())) {
									// A name that matches apart from case counts as unchanged and
									// causes no write.
									if (list.get(k).getViptype().equalsIgnoreCase(viptype.getViptype()))
										has = true;
									else {
										viptype.setViptype(viptype.getViptype());
										viptype.setDiscountrate(viptype.getDiscountrate());
										iBaseService.updateByPrimaryKeySelective(viptype, ViptypeMapper.class,
												"updateByPrimaryKeySelective");
										has = true;
									}
									break;
								}
							}
							// Reached only when no local id matched. An exception partway through
							// the array stops the sync, so earlier rows stay written and later
							// rows are skipped.
							if (!has) {
								iBaseService.insertSelective(viptype, ViptypeMapper.class, "insertSelective");

							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				SysLog sysLog = new SysLog();
				sysLog.setMemo("zhxapi获取会员卡类型异常：" + e.getMessage());
				sysLog.setModelname("");
				sysLog.setTime(new Date());
				iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
			}
		}
		return jsonObject;
	}

	/**
	 * Always returns a Vip, never null. On failure it is empty, or filled only up to the field
	 * that threw, such as an empty obj array, a vipbirth not in yyyy-MM-dd form, or non-numeric
	 * vipcentum or vipsums.
	 */
	@Override
	public Vip SelVipInfoByOne(String mobilephone) {
		JSONObject jsonObject = new JSONObject();
		Map<String, String> data = new HashMap<String, String>();
		if (mobilephone != null && !mobilephone.equals("")) {
			data.put("mobtel", mobilephone);
		}
		WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
		wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx").andActiveEqualTo((byte) 1);
		List<WInterfaceout> wInterfaceoutslist = iBaseService.selectByExample(wInterfaceoutExample,
				WInterfaceoutMapper.class, "selectByExample");
		Vip vip = new Vip();
		if (wInterfaceoutslist != null && wInterfaceoutslist.size() > 0) {
			try {
				String api_code = "";
				WInterfaceout wInterfaceout = wInterfaceoutslist.get(0);
				JSONObject jObject = new JSONObject();
				jObject.put("access_token", wInterfaceout.getPassword());
				jObject.put("api_code", api_code);
				jObject.put("data", data);
				String posturl = wInterfaceout.getUrlsup() + "/api/Vip/SelVipInfoByOne";
				jsonObject = httpRequest(posturl, "POST", jObject.toString());
				if (jsonObject != null) {
					String success = jsonObject.getString("success");
					if (!"1".equals(success)) {
						SysLog sysLog = new SysLog();
						sysLog.setMemo("zhxapi获取单个会员档案失败：" + jsonObject.toString());
						sysLog.setModelname("");
						sysLog.setTime(new Date());
						iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
					} else if ("1".equals(success)) {
						JSONObject jb = (JSONObject) jsonObject.getJSONArray("obj").get(0);
						vip.setMobilephone(jb.getString("mobtel"));
						vip.setVip(jb.getString("vipname"));
						vip.setViptypeid(jb.getString("viptypeid"));
						vip.setSex(jb.getString("vipsex"));
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						vip.setBirthday(sdf.parse(jb.getString("vipbirth")));
						String belongGuideid = "";
						// net.sf.json returns the text "null" for a JSON null, so that text is
						// treated the same as a missing store code.
						if (jb.getString("depotid") != null && !"null".equals(jb.getString("depotid"))
								&& !"".equals(jb.getString("depotid"))) {
							DepartmentExample example2 = new DepartmentExample();
							example2.createCriteria().andCodeEqualTo(jb.getString("depotid").trim());
							List<Department> dept = departmentService.selectByExample(example2);
							if (dept.size() > 0) {
								vip.setDepartmentid(dept.get(0).getDepartmentid());
							}
						} else {
							// With no store code, the department comes from config row 30's item
							// value. The default guide is then chosen from that department's
							// active employees.
							WConfig config = wConfigMapper.selectByPrimaryKey(Short.valueOf("30"));
							vip.setDepartmentid(config.getItemvalue());
							EmployeeExample employeeExample = new EmployeeExample();
							employeeExample.createCriteria().andDepartmentidEqualTo(config.getItemvalue())
									.andStopflagEqualTo(false);
							List<Employee> employees = iEmployeeService.selectByExample(employeeExample);
							// Guide is the store manager if there is one, else the first active employee
							if (employees.size() > 0) {
								for (Employee emp : employees) {
									if ("".equals(belongGuideid)) {
										belongGuideid = emp.getEmployeeid();
									}
									if ("店长".equals(emp.getZw())) {
										vip.setBelongguide(emp.getEmployeeid());
										belongGuideid = emp.getEmployeeid();
										break;
									}
								}
							}
							// Stays empty when the department has no active employees.
							vip.setBelongguide(belongGuideid);
						}
						vip.setEmail(jb.getString("vipemail"));
						vip.setCountry(jb.getString("country"));
						vip.setCity(jb.getString("city"));
						vip.setAddress(jb.getString("vipadd"));
						vip.setUsablepoint(new BigDecimal(jb.getString("vipcentum")));
						vip.setUsabledepositamount(new BigDecimal(jb.getString("vipsums")));

						String empid = "";
						if (jb.getString("tz_id") != null && !"".equals(jb.getString("tz_id"))
								&& !"null".equals(jb.getString("tz_id"))) {
							EmployeeExample example = new EmployeeExample();
							example.createCriteria().andCodeEqualTo(jb.getString("tz_id"));
							List<Employee> emplist = iEmployeeService.selectByExample(example);
							// The tz_id employee becomes the guide only when none was set above.
							// On the store-code path that is always the case, because belongguide
							// is not set there.
							if (emplist.size() > 0 && (vip.getBelongguide() == null || "".equals(vip.getBelongguide()))) {
								vip.setBelongguide(emplist.get(0).getEmployeeid());
								empid = emplist.get(0).getEmployeeid();
							}
						}
						// empid is non-empty only when the tz_id employee was taken as guide. A
						// link row is inserted only if that vip and employee pair is not already
						// stored.
						if (!"".equals(empid)) {
							WGuideKey guideKey = new WGuideKey();
							guideKey.setVipid(vip.getVipid());
							guideKey.setEmployeeid(empid);
							WGuide guide = iwGuideService.selectByPrimaryKey(guideKey);
							if (guide == null) {
								guide = new WGuide();
								guide.setCreated(new Date());
								guide.setEmployeeid(empid);
								guide.setVipid(vip.getVipid());
								iwGuideService.insertSelective(guide);
							}
						}
						// The default-guide link is added only for a guide picked from the config
						// department. It is skipped when that guide is the same as empid, so the
						// pair is not written twice.
						if (!"".equals(belongGuideid) && !empid.equals(belongGuideid)) {
							WGuideKey guideKey = new WGuideKey();
							guideKey.setVipid(vip.getVipid());
							guideKey.setEmployeeid(belongGuideid);
							WGuide guide = iwGuideService.selectByPrimaryKey(guideKey);
							if (guide == null) {
								guide = new WGuide();
								guide.setCreated(new Date());
								guide.setEmployeeid(belongGuideid);
								guide.setVipid(vip.getVipid());
								// Only this link is flagged as default. The tz_id link above
								// leaves isdefault unset.
								guide.setIsdefault(Byte.valueOf("1"));
								iwGuideService.insertSelective(guide);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				SysLog sysLog = new SysLog();
				sysLog.setMemo("zhxapi获取单个会员档案异常：" + e.getMessage());
				sysLog.setModelname("");
				sysLog.setTime(new Date());
				iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
			}
		}
		return vip;
	}

	@Override
	public JSONObject SelVipCentumByPage(String vipcode, Integer page, Integer pagesize) {
		JSONObject jsonObject = new JSONObject();
		Map<String, Object> data = new HashMap<String, Object>();
		// Paging fields are sent only when page, pagesize and vipcode are all present. Otherwise
		// data goes out empty.
		if (page != null && pagesize != null && vipcode != null && !vipcode.equals("")) {
			data.put("PageIndex", page);
			data.put("PageSize", pagesize);
			data.put("vipcode", vipcode);
		}
		WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
		wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx").andActiveEqualTo((byte) 1);
		List<WInterfaceout> wInterfaceoutslist = iBaseService.selectByExample(wInterfaceoutExample,
				WInterfaceoutMapper.class, "selectByExample");
		if (wInterfaceoutslist != null && wInterfaceoutslist.size() > 0) {
			WInterfaceout wInterfaceout = wInterfaceoutslist.get(0);
			try {
				String api_code = "";
				JSONObject jObject = new JSONObject();
				jObject.put("access_token", wInterfaceout.getPassword());
				jObject.put("api_code", api_code);
				jObject.put("data", data);
				String posturl = wInterfaceout.getUrlsup() + "/api/Vip/SelVipCentumByPage";
				jsonObject = httpRequest(posturl, "POST", jObject.toString());
				if (jsonObject != null) {
					String success = jsonObject.getString("success");
					if (!"1".equals(success)) {
						SysLog sysLog = new SysLog();
						sysLog.setMemo("zhxapi分页查询指定会员积分流水记录失败：" + jsonObject.toString());
						sysLog.setModelname("");
						sysLog.setTime(new Date());
						iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				SysLog sysLog = new SysLog();
				sysLog.setMemo("zhxapi获取分页查询会员档案异常：" + e.getMessage());
				sysLog.setModelname("");
				sysLog.setTime(new Date());
				iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
			}
		}
		return jsonObject;
	}

	/**
	 * Reports the employee's stop flag to Zhx. On success it calls newsetTurnover with the
	 * employee type id.
	 */
	@Override
	public JSONObject EmployeeQuit(String employeeid) {
		Employee employee = null;
		JSONObject jsonObject = new JSONObject();
		Map<String, Object> data = new HashMap<String, Object>();
		EmployeeExample example = new EmployeeExample();
		if (employeeid != null && !employeeid.equals("")) {
			example.createCriteria().andEmployeeidEqualTo(employeeid);
			employee = (Employee) iBaseService.selectByPrimaryKey(example, EmployeeMapper.class, "selectByExample");
			// A stopped employee is sent as freeze 0 and an active one as freeze 1. The remote
			// side is given the employee code, not the local id.
			int freeze = -1;
			if (employee.getStopflag()) {
				freeze = 0;
			} else {
				freeze = 1;
			}
			data.put("employeeid", employee.getCode());
			data.put("freeze", freeze);
		}
		WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
		wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx").andActiveEqualTo((byte) 1);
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
				String posturl = wInterfaceout.getUrlsup() + "/api/Employee/EmployeeQuit";
				jsonObject = httpRequest(posturl, "POST", jObject.toString());
				if (jsonObject != null) {
					String success = jsonObject.getString("success");
					// A missing success key throws on lookup, so this path ends in the catch
					// block.
					if (!success.equals("1")) {
						SysLog sysLog = new SysLog();
						sysLog.setMemo("zhxapi获取导购离职失败：" + jsonObject.toString());
						sysLog.setModelname("");
						sysLog.setTime(new Date());
						iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
					} else if (success.equals("1")) {
						iEmployeeService.newsetTurnover(employee.getEmployeetypeid());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				SysLog sysLog = new SysLog();
				sysLog.setMemo("zhxapi获取导购离职异常：" + e.getMessage());
				sysLog.setModelname("");
				sysLog.setTime(new Date());
				iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
			}
		}
		return jsonObject;
	}

}
