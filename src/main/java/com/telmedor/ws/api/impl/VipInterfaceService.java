/*
 * Serves member queries and uploads for registered outside applications, plus member lookup and
 * game-prize ticket issuing. getvip and uploadvip share one gate: read the request map, reject a
 * timestamp more than five minutes from server time, load the calling application by ApplyID, and
 * verify the signature with that application's key and the client IP. Only then do they query or
 * write members and record the application's last access time. getbyopenid and savegameresult skip
 * that gate and work directly on a member id. Outcomes return as JsonMessage codes rather than
 * thrown exceptions.
 */
package com.telmedor.ws.api.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.telmedor.ws.data.dao.DepartmentMapper;
import com.telmedor.ws.data.dao.EmployeeMapper;
import com.telmedor.ws.data.dao.TpAreasMapper;
import com.telmedor.ws.data.dao.VipMapper;
import com.telmedor.ws.data.dao.ViptypeMapper;
import com.telmedor.ws.data.dao.WApplyMapper;
import com.telmedor.ws.data.dao.impl.ProcedureDao;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.DepartmentExample;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.EmployeeExample;
import com.telmedor.ws.data.entity.GameResult;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.VipExample;
import com.telmedor.ws.data.entity.Viptype;
import com.telmedor.ws.data.entity.WApply;
import com.telmedor.ws.data.entity.WTicket;
import com.telmedor.ws.data.entity.WVipticket;
import com.telmedor.ws.data.entity.WVipticketExample;
import com.telmedor.ws.service.IEmployeeService;
import com.telmedor.ws.service.IWTicketService;
import com.telmedor.ws.service.IWVipTicketService;
import com.telmedor.ws.service.impl.ValidService;
import com.telmedor.ws.util.Common;
import com.telmedor.ws.util.SqlParamFilter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

/**
 * 
 * 提供接口服务调用的接口
 */

 
@Service("vipInterfaceService")
public class VipInterfaceService {
	@Autowired
	VipMapper vipMapper;	
	@Autowired
	ViptypeMapper viptypeMapper;
	@Autowired
	TpAreasMapper areasMapper;
	/**
	 * Despite the field name this is the department mapper; uploadvip resolves each record's store
	 * code to a department id through it.
	 */
	@Autowired
	DepartmentMapper departmentService;
	@Autowired
	IEmployeeService iEmployeeService;
	/**
	 * Holds the registered calling applications, whose key, flag and department drive signature
	 * checks and access limits.
	 */
	@Autowired
	WApplyMapper applyService;
	@Autowired
	ValidService validService;
	@Autowired
	EmployeeMapper employeeMapper;
	@Autowired
	ProcedureDao procedureDao;
	@Autowired
	IWVipTicketService iwVipTicketService;
	@Autowired
	IWTicketService iWTicketService;

	// 外部接口调用
	public JsonMessage getvip(Map<String, Object> map) {
		// 返回提示信息

		JsonMessage jsonMessage = new JsonMessage(); // 消息
		try {
			// 获取参数
			String ApplyID = map.get("ApplyID").toString();
			String Sign = map.get("Sign").toString(); // 签名
			String Code = map.get("Code") == null ? null : map.get("Code").toString(); // 会员编码
			String MobilePhone = map.get("MobilePhone") == null ? null : map.get("MobilePhone").toString(); // 会员电话
			String DepartmentID = map.get("DepartmentID") == null ? null : map.get("DepartmentID").toString(); // 门店
			String EnrollmentDate1 = map.get("EnrollmentDate1") == null ? null : map.get("EnrollmentDate1").toString(); // 起始入会时间
			String EnrollmentDate2 = map.get("EnrollmentDate2") == null ? null : map.get("EnrollmentDate2").toString(); // 终止入会时间
			String DateTime = map.get("DateTime") == null ? null : map.get("DateTime").toString(); // 时间戳 格式 yyyy-MM-dd
																// HH:mm:ss
			Code = Code == null ? "" : Code.trim();
			MobilePhone = MobilePhone == null ? "" : MobilePhone.trim();
			DepartmentID = DepartmentID == null ? "" : DepartmentID.trim();
			// The date values are unescaped before they are signed and placed in the query, so the
			// client must sign the unescaped text.
			EnrollmentDate1 = EnrollmentDate1 == null ? "" : Common.unescape(EnrollmentDate1.trim());
			EnrollmentDate2 = EnrollmentDate2 == null ? "" : Common.unescape(EnrollmentDate2.trim());
			DateTime = DateTime == null ? "" : Common.unescape(DateTime.trim());
			String ip = map.get("remortip").toString();
			if (DateTime.trim().equals("")) {
				jsonMessage.setCode("9");// 时间戳参数不能为空
				return jsonMessage;
			}
			// 验证时间戳 如果过期5分钟 无效
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
			// A timestamp not in yyyy-MM-dd HH:mm:ss makes parse throw, which ends as code 12.
			Date date = df.parse(DateTime);
			Date newdate = new Date();
			// Formatting and reparsing the current time drops its milliseconds so both sides
			// compare at whole seconds. For example, a request stamped 10:00:00 checked at
			// 10:05:00.900 differs by exactly 300000 ms and passes, while one checked at 10:05:01
			// fails.
			String newDateStr = df.format(newdate);
			if (Math.abs(df.parse(newDateStr).getTime() - date.getTime()) > 5 * 60 * 1000) {
				jsonMessage.setCode("6"); // 超过时间范围
				return jsonMessage;
			}

			// The phone filter is optional, but when given it must be exactly 11 characters long;
			// its content is not checked here.
			if (!(MobilePhone == null || MobilePhone.equals(""))) {
				if (MobilePhone.length() != 11) {
					jsonMessage.setCode("2"); // 手机号码格式不对
					return jsonMessage;
				}
			}
			WApply apply = applyService.selectByPrimaryKey(ApplyID);
			if (apply == null) {
				jsonMessage.setCode("3"); // 未授权访问
				return jsonMessage;
			}
			// The signature covers these values in exactly this order, with empty strings for
			// unused filters, so the client must build the same list.
			List<String> param = new ArrayList<String>();
			param.add(ApplyID);
			param.add(Code);
			param.add(MobilePhone);
			param.add(DepartmentID);
			param.add(EnrollmentDate1);
			param.add(EnrollmentDate2);
			param.add(DateTime);
			param.add(ip); // 客户端ip参与签名
			// Only a result of 1 from checkSignature counts as a valid signature.
			if (validService.checkSignature(param, Sign, apply.getApplykey()) != 1) {
				jsonMessage.setCode("4"); // 签名验证不对 拒绝访问
				return jsonMessage;
			}

			String conditions = "";
			if (DepartmentID.equals("")) {
				// An application with flag 2 is limited to its own department: that department is
				// forced when none is given, and a different one is refused with code 3.
				if (apply.getApplyflag() == 2) {
					conditions += " a.DepartmentID = '" + apply.getDepartmentid() + "' ";
				}
			} else {
				// A false result from SqlParamFilter.IsHaveAttack rejects the value with code 12
				// before it is quoted into the condition text.
				if (!SqlParamFilter.IsHaveAttack(DepartmentID)) {
					jsonMessage.setCode("12");
					jsonMessage.setMessage("门店ID参数有非法字符");
					return jsonMessage;
				}
				if (apply.getApplyflag() == 2 && !DepartmentID.equals(apply.getDepartmentid().trim())) {
					jsonMessage.setCode("3"); // 未授权访问
					return jsonMessage;
				}
				conditions += " a.DepartmentID = '" + DepartmentID + "' ";
			}
			if (!Code.equals("")) {
				if (!SqlParamFilter.IsHaveAttack(Code)) {
					jsonMessage.setCode("12");
					jsonMessage.setMessage("会员编码参数有非法字符");
					return jsonMessage;
				}
				// " and " is added only after the first clause, so the conditions never start with
				// a dangling connective.
				if(!conditions.equals(""))
				{
					conditions+=" and ";
				}
				conditions += " a.Code = '" + Code + "' ";
			}
			if (!MobilePhone.equals("")) {
				if (!SqlParamFilter.IsHaveAttack(MobilePhone)) {
					jsonMessage.setCode("12");
					jsonMessage.setMessage("会员编码参数有非法字符");
					return jsonMessage;
				}
				if(!conditions.equals(""))
				{
					conditions+=" and ";
				}
				conditions += " a.MobilePhone = '" + MobilePhone + "' ";
			}
			// A date range needs both ends; a single bound is refused instead of being treated as
			// open-ended.
			if (!EnrollmentDate1.equals("") && EnrollmentDate2.equals(""))
			{
				jsonMessage.setCode("8"); // 缺少终止入会时间
				return jsonMessage;
			}
			if (!EnrollmentDate2.equals("") && EnrollmentDate1.equals(""))
			{
				jsonMessage.setCode("7"); // 缺少起始入会时间
				return jsonMessage;
			}
			if (!(EnrollmentDate1 == null || EnrollmentDate1.equals(""))
					&& !(EnrollmentDate2 == null || EnrollmentDate2.equals(""))) {
				if (!SqlParamFilter.IsHaveAttack(EnrollmentDate1)) {
					jsonMessage.setCode("12");
					jsonMessage.setMessage("起始入会时间参数有非法字符");
					return jsonMessage;
				}
				if (!SqlParamFilter.IsHaveAttack(EnrollmentDate2)) {
					jsonMessage.setCode("12");
					jsonMessage.setMessage("终止入会时间参数有非法字符");
					return jsonMessage;
				}

				if(!conditions.equals(""))
				{
					conditions+=" and ";
				}
				conditions += " a.EnrollmentDate between '" + EnrollmentDate1 + "' and '" + EnrollmentDate2 + "' ";
			}

			// With no filters and no forced department, the query is refused with code 10 instead
			// of returning every member.
			if (conditions.equals("")) {
				jsonMessage.setCode("10"); // 无搜索条件
				return jsonMessage;
			}
			HashMap<String, Object> selectmap = new HashMap<>();
			selectmap.put("conditions", conditions);
			List<LinkedHashMap<String, Object>> vip = vipMapper.getVip(selectmap);
			// The access time is stamped only after a successful query; every earlier return
			// leaves it unchanged.
			apply.setLastlocadtime(new Date()); //记录最后的访问时间
			applyService.updateByPrimaryKeySelective(apply);
			jsonMessage.setCode("0");
			jsonMessage.setData(vip);
			return jsonMessage;
		} catch (Exception ex) {
			jsonMessage.setCode("12"); //未知错误
			return jsonMessage;
		}
	}

	// 外部接口调用
	@Transactional(rollbackFor = Exception.class)
	public JsonMessage uploadvip(Map<String, Object> map) { // 更新本地会员数据
		JsonMessage jsonMessage = new JsonMessage(); // 消息
		try {
			// 获取参数
			String ApplyID = map.get("ApplyID").toString();
			String Sign = map.get("Sign").toString(); // 签名
			// Only the presence of Data is checked here; a missing key throws and returns code 12.
			map.get("Data").toString(); // Data 参数必须存在
			String DateTime = map.get("DateTime").toString(); // 时间戳
			String ip = map.get("remortip").toString();
			if (DateTime.trim().equals("")) {
				jsonMessage.setCode("9");// 时间戳参数不能为空
				return jsonMessage;
			}
			// 验证时间戳 如果过期5分钟 无效
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
			Date date = df.parse(DateTime);
			Date newdate = new Date();
			// Unlike getvip, this compares raw milliseconds without truncating the current time.
			if (Math.abs(newdate.getTime() - date.getTime()) > 5 * 60 * 1000) {
				jsonMessage.setCode("6"); // 超过时间范围
				return jsonMessage;
			}

			WApply apply = applyService.selectByPrimaryKey(ApplyID);
			if (apply == null) {
				jsonMessage.setCode("3"); // 未授权访问
				return jsonMessage;
			}
			List<Vip> viplist = new ArrayList<>();
			try {
				// Data is read back as a string through a net.sf JSONObject and parsed with
				// fastjson into Vip records, accepting ISO 8601 dates. A parse failure returns
				// code 1 before the signature is checked.
				JSONObject jsonObjectFromMap = JSONObject.fromObject(map);

				String jsinData = jsonObjectFromMap.getString("Data");
				Vip[] vips = JSON.parseObject(jsinData, new TypeReference<Vip[]>(){}, Feature.AllowISO8601DateFormat);
				// 转化成list
				viplist = Arrays.asList(vips);
			} catch (Exception ex) {
				jsonMessage.setCode("1"); // 数据格式有误
				return jsonMessage;
			}

			// Only ApplyID, DateTime and ip, in that order, enter the signature; the Data payload
			// itself is not part of the signed list.
			List<String> param = new ArrayList<String>(); // 数据进行签名
			param.add(ApplyID);
			param.add(DateTime);
			
			param.add(ip);
			
			if (validService.checkSignature(param, Sign, apply.getApplykey()) != 1) {
				jsonMessage.setCode("4"); // 签名验证不对 拒绝访问
				return jsonMessage;
			}

			// Member types are loaded once per upload, and newly created ones are appended so
			// later records in the same batch reuse them.
			List<Viptype> types = viptypeMapper.selectByExample(null);
			for (Vip vip : viplist) {
				String deptid = "";
				String guidid = "";
				String viptypeid = "";
				// 如果门店编码不为空
				if (!vip.getDepartment().trim().equals("")) {
					DepartmentExample dexample = new DepartmentExample();
					dexample.createCriteria().andDepartmentEqualTo(vip.getDepartment());
					List<Department> d = departmentService.selectByExample(dexample);
					if (d.size() == 0) {
						// An unknown store code marks the whole transaction for rollback, so
						// records already written in this batch are undone too.
						TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
						jsonMessage.setCode("7"); // 门店编码不存在
						return jsonMessage;
					} else {
						deptid = d.get(0).getDepartmentid().trim();
					}
				}
				vip.setDepartmentid(deptid);
				EmployeeExample eexExample = new EmployeeExample();
				// 查询导购员信息
				eexExample.createCriteria().andNameEqualTo(vip.getBelongguide());
				List<Employee> employees = employeeMapper.selectByExample(eexExample);
				if (employees.size() > 0) {
					guidid = employees.get(0).getEmployeeid();
					for (Employee employee : employees) // 找到对应的员工所属门店
					{
						if (deptid.equals(employee.getDepartmentid())) {
							guidid = employee.getEmployeeid();
							break;
						}
					}
				}

				// 生成对应的guidid 如果guidname存在
				if (guidid.equals("")) {
					vip.setBelongguide(null);
				}
				else {
					vip.setBelongguide(guidid);
				}
				for (Viptype ty : types)// 看看会员类型是否存在
				{
					// Types are matched on trimmed names; a record whose type name is missing
					// makes trim throw, which rolls back the batch with code 12.
					if (ty.getViptype().trim().equals(vip.getViptype().trim())) {
						viptypeid = ty.getViptypeid();
						break;
					}
				}
				if (viptypeid.equals("")) {
					// 如果对应的系别不存在
					Viptype viptype = new Viptype();// 并插入会员系别表
					// An unmatched type name gets a new id from the procedure DAO and is inserted
					// before the member that uses it.
					viptypeid = procedureDao.generateTableID36(88); // viptype
					viptype.setViptypeid(viptypeid);
					viptype.setViptype(vip.getViptype().trim());
					viptypeMapper.insertSelective(viptype);
					types.add(viptype);
				}
				vip.setViptypeid(viptypeid);
				VipExample vExample = new VipExample(); 
				// Members are upserted by trimmed code: an existing code keeps its stored vipid
				// and is updated, and a new code gets a generated id and is inserted.
				vExample.createCriteria().andCodeEqualTo(vip.getCode().trim());
				List<Vip> stored = vipMapper.selectByExample(vExample);
				if (stored.size() > 0) {
					vip.setVipid(stored.get(0).getVipid());
					vipMapper.updateByPrimaryKeySelective(vip); // 会员编码已存在时按主键更新
				} else {
					String vipid = procedureDao.generateTableID36(89);// vip
					vip.setVipid(vipid);
					vipMapper.insertSelective(vip);
				}
			}
			// The access time is stamped only when every record in the batch succeeded.
			apply.setLastlocadtime(new Date());
			applyService.updateByPrimaryKeySelective(apply);
			jsonMessage.setCode("0");
			return jsonMessage;
		} catch (Exception ex) {
			// Any unexpected failure rolls back every write in this call and reports code 12.
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			jsonMessage.setCode("12"); //未知异常
			return jsonMessage;
		}
	}

	/**
	 * Returns the first member whose Wxid equals openid. Here code 1 means found and code 0 means
	 * no such member, the opposite of the 0-means-success codes above.
	 */
	public JsonMessage getbyopenid(String openid) {
		JsonMessage jsonMessage = new JsonMessage(); // 消息
		VipExample example = new VipExample();
		example.createCriteria().andWxidEqualTo(openid);
		List<Vip> vips = vipMapper.selectByExample(example);
		HashMap<String, Object> map = new HashMap<>();
		if (vips.size() > 0) { //根据微信id获取vip
			map.put("vipid", vips.get(0).getVipid());
			map.put("openid", vips.get(0).getWxid());
			map.put("nickname", vips.get(0).getNickname());
			map.put("mobilephone", vips.get(0).getMobilephone());
			jsonMessage.setCode("1");
			jsonMessage.setData(map);
		} else {
			jsonMessage.setCode("0");
			jsonMessage.setMessage("无此会员");
		}
		return jsonMessage;
	}

	/**
	 * Code 0 with a message marks a rejected request. Otherwise each ticket in the list is handled
	 * independently, and its outcome is appended to one shared message.
	 */
	public JsonMessage savegameresult(GameResult gameResult) {
		JsonMessage jsonMessage = new JsonMessage(); // 消息
		String vipid = gameResult.getVipid();
		List<WTicket> tickets = gameResult.getTickets();
		if (vipid == null || "".equals(vipid)) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage("会员ID不能为空");
			return jsonMessage;
		}
		if (tickets == null || tickets.size() == 0) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage("券数据不能空");
			return jsonMessage;
		}
		Vip vip = vipMapper.selectByPrimaryKey(vipid);
		if (vip == null) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage("会员ID不存在");
			return jsonMessage;
		}
		// givenum is reassigned in every branch that uses it, so a value never carries over from
		// one ticket to the next.
		Integer givenum = 0; // 应发放数量
		StringBuffer msg = new StringBuffer();
		Boolean sended = false;
		for (WTicket tk : tickets) {
			if (tk.getTicketid() == null) {
				msg.append("券ID不能空；");
				continue;
			}
			WTicket wTicket = iWTicketService.selectByPrimaryKey(tk.getTicketid());
			if (wTicket == null) {
				msg.append("券ID不存在；");
				continue;
			}
			Date now = new Date();
			WVipticketExample example = new WVipticketExample();
			example.createCriteria().andVipidEqualTo(vipid).andTicketidEqualTo(wTicket.getTicketid());
			List<WVipticket> viptickets = iwVipTicketService.selectByExample(example);
			int ParVIP = wTicket.getParvip();
			int Pringting = wTicket.getPringting();
			int SendOut = wTicket.getSendout();
			// Checks run in order: missing quantity, expired ticket, per-member limit already
			// reached, stock used up. Only a ticket passing all four is issued.
			if (tk.getSendout() == null) {
				msg.append("券数量不能空；");
			} else if (wTicket.getEndtime().getTime() < now.getTime()) {
				msg.append("“" + wTicket.getTicketname() + "”已过期；");
			} else if (viptickets != null && viptickets.size() >= ParVIP) {
				msg.append("“" + wTicket.getTicketname() + "”超过每人限领数" + String.valueOf(ParVIP) + "；");
			} else if (Pringting <= SendOut) {
				msg.append("“" + wTicket.getTicketname() + "”已领完；");
			} else {
				msg.append("“" + wTicket.getTicketname() + "”");
				// When the request would reach the per-member limit, the grant is capped at the
				// member's remaining allowance and then at the remaining stock. For example, with
				// a limit of 3, 1 already held and 5 requested, 2 are wanted; if only 1 remains in
				// stock (100 printed, 99 sent), 1 is granted with a "last 1 left" note.
				if (tk.getSendout() + viptickets.size() >= ParVIP) {
					if ((Pringting - SendOut) >= (ParVIP - viptickets.size())) {
						givenum = ParVIP - viptickets.size();
						msg.append("每人限领" + String.valueOf(ParVIP) + "张，已领" + String.valueOf(viptickets.size()) + "张；");
					} else {
						givenum = Pringting - SendOut;
						msg.append("剩最后" + String.valueOf(givenum) + "张；");
					}
				} else {
					// Below the limit the full request is granted only when stock strictly exceeds
					// it; if stock equals the request, the same count is granted and the "last few
					// left" note is added.
					if (Pringting - SendOut > tk.getSendout()) {
						givenum = tk.getSendout();
					} else {
						givenum = Pringting - SendOut;
						msg.append("剩最后" + String.valueOf(givenum) + "张；");
					}
				}
				Integer realnum = 0;
				// Each getVipTicket call tries to issue one ticket; an empty number means that
				// attempt failed, so realnum counts only tickets actually issued.
				while (givenum > 0) {
					String no = iwVipTicketService.getVipTicket(wTicket, vip);
					if (!"".equals(no)) {
						realnum++;
						if (sended == false)
							sended = true;
					}
					givenum--;
				}
				if (realnum > 0) {
					msg.append("本次实领" + String.valueOf(realnum) + "张；");
				}
			}
		}

		// Code 1 is set only if at least one ticket was issued across the whole list; otherwise
		// the code is left as JsonMessage's default and only the message is filled in.
		if (sended == true)
			jsonMessage.setCode("1");
		jsonMessage.setMessage(msg.toString());
		return jsonMessage;
	}
}
