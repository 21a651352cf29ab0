/*
 * Implements the member service: thin pass-throughs to the member mapper, paged list and search
 * queries, hand-built SQL reports around escaped ids, spreadsheet import, session setup, and
 * marketing actions that hand out coupons, points and stored value. Actions that touch balances
 * first read the active interface rows and pick one by its subsystem tag (VIP, REGENT or Zhx).
 * They then call that system's API, switch MultipleDataSource to dataSource3 for direct stored
 * routines, or write local deduction and deposit records when no row is active. Sign-in rewards
 * start in vipsign, which updates the streak and then calls signsentamt, signsentpoint and
 * signsentcoupon. Marketing gifts run from doPressent into preseent on a background thread.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.api.IMyRegentApiService;
import com.telmedor.ws.api.IRegentApiService;
import com.telmedor.ws.api.IZhxApiService;
import com.telmedor.ws.api.IZhxF100ApiService;
import com.telmedor.ws.api.impl.BaisonApiService;
import com.telmedor.ws.base.MultipleDataSource;
import com.telmedor.ws.data.dao.DeductsalespointMapper;
import com.telmedor.ws.data.dao.DepartmentMapper;
import com.telmedor.ws.data.dao.TpAreasMapper;
import com.telmedor.ws.data.dao.VipMapper;
import com.telmedor.ws.data.dao.VipdepositlogMapper;
import com.telmedor.ws.data.dao.ViptypeMapper;
import com.telmedor.ws.data.dao.WApplyMapper;
import com.telmedor.ws.data.dao.WConfigMapper;
import com.telmedor.ws.data.dao.WGuideMapper;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.dao.WLabelMapper;
import com.telmedor.ws.data.dao.WSigninMapper;
import com.telmedor.ws.data.dao.WTicketMapper;
import com.telmedor.ws.data.dao.WViplabelMapper;
import com.telmedor.ws.data.dao.impl.ProcedureDao;
import com.telmedor.ws.data.entity.Deductsalespoint;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.DepartmentExample;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.EmployeeExample;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.TpAreas;
import com.telmedor.ws.data.entity.TpAreasExample;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.VipExample;
import com.telmedor.ws.data.entity.Vipdepositlog;
import com.telmedor.ws.data.entity.Viptype;
import com.telmedor.ws.data.entity.ViptypeExample;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WDistributer;
import com.telmedor.ws.data.entity.WDistributerExample;
import com.telmedor.ws.data.entity.WGuide;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.data.entity.WLabel;
import com.telmedor.ws.data.entity.WLabelExample;
import com.telmedor.ws.data.entity.WSignin;
import com.telmedor.ws.data.entity.WTicket;
import com.telmedor.ws.data.entity.WTicketdept;
import com.telmedor.ws.data.entity.WTicketdeptExample;
import com.telmedor.ws.data.entity.WUser;
import com.telmedor.ws.data.entity.WViplabelExample;
import com.telmedor.ws.data.entity.WViplabelKey;
import com.telmedor.ws.service.IEmployeeService;
import com.telmedor.ws.service.IVipSevice;
import com.telmedor.ws.service.IVipdepositlogService;
import com.telmedor.ws.service.IWDistributerService;
import com.telmedor.ws.service.IWLogsService;
import com.telmedor.ws.service.IWTicketDeptService;
import com.telmedor.ws.service.IWVipTicketService;
import com.telmedor.ws.util.DBUtil;
import com.telmedor.ws.util.ExcelFile;
import com.telmedor.ws.util.PagingView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.ibatis.annotations.Param;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("vipService")
public class VipService implements IVipSevice {

	@Autowired
	VipMapper vipMapper;
	@Autowired
	ViptypeMapper viptypeMapper;
	@Autowired
	TpAreasMapper areasMapper;
	@Autowired
	ExcelFile excelFile;
	@Autowired
	ProcedureDao procedureDao;
	/**
	 * Typed as a DepartmentMapper despite its name; the import reads store rows from its vipDept
	 * query, while departmentMapper further down serves lookups by key and by code.
	 */
	@Autowired
	DepartmentMapper departmentService;
	@Autowired
	WConfigMapper configMapper;
	@Autowired
	IEmployeeService iEmployeeService;
	@Autowired
	IWDistributerService iwDistributerService;
	@Autowired
	WApplyMapper applyService;
	@Autowired
	ValidService validService;
	@Autowired
	WInterfaceoutMapper wInterfaceoutMapper;
	@Autowired
	DeductsalespointMapper deductsalespointMapper;
	@Autowired
	WTicketMapper ticketMapper;
	@Autowired
	IWVipTicketService vipTicketService;
	@Autowired
	IVipdepositlogService iVipdepositlogService;
	@Autowired
	WechatService wechatService;
	@Autowired
	VipdepositlogMapper vipdepositlogMapper;
	@Autowired
	BaisonApiService baisonApiService;
	@Autowired
	WSigninMapper wSigninMapper;
	@Autowired
	IWLogsService logsService;
	/**
	 * Runs the stored routines of the second database for the direct REGENT routes; each caller
	 * sets MultipleDataSource to dataSource3 just before the call and back to dataSource
	 * afterwards, in the catch block as well, so later queries return to the main database.
	 */
	@Autowired
	DBUtil dbUtil;
	@Autowired
	IRegentApiService iRegentApiService;
	@Autowired
	DepartmentMapper departmentMapper;
	@Autowired
	IWTicketDeptService iwTicketDeptService;
	@Autowired
    WGuideMapper wGuideMapper;
	@Autowired
    IMyRegentApiService iMyRegentApiService;
	@Autowired
    IZhxApiService iZhxApiService;
	@Autowired
    IZhxF100ApiService iZhxF100ApiService;
	@Autowired
    WLabelMapper wLabelMapper;
	@Autowired
    WViplabelMapper wViplabelMapper;

	// 转义SQL字符串字面量中的单引号
	private static String escapeSqlLiteral(String value) {
		// Doubles every single quote so the value can sit inside a '...' literal in the SQL
		// strings built below, e.g. ab'c becomes ab''c. A null stays null, and string
		// concatenation then writes the word null between the quotes.
		return value == null ? null : value.replace("'", "''");
	}

	// 将逗号分隔的值列表重新组成SQL字符串字面量列表
	private static String toSqlInList(String values) {
		// Splits a comma list whose items may be bare or single-quoted, then quotes and escapes
		// each item again. Trace for a, 'b''c' ,d : a is read and the comma closes it, the quoted
		// b''c yields b'c, the next comma closes that, d is read and the end of input adds it; the
		// output is 'a','b''c','d'. Null input returns null, which later prints as null inside in
		// (...).
		if (values == null) {
			return null;
		}
		List<String> items = new ArrayList<String>();
		StringBuilder item = new StringBuilder();
		// quoted is true while inside a '...' item; pending records that the current item has
		// begun, so a last item with no trailing comma, or a quoted empty item '', is still kept
		// when the loop ends.
		boolean quoted = false;
		boolean pending = false;
		for (int i = 0; i < values.length(); i++) {
			char ch = values.charAt(i);
			// Inside quotes every character is kept, commas and spaces included; a doubled quote
			// stands for one literal quote and the index skips its second half, while a lone quote
			// ends the quoted part.
			if (quoted) {
				if (ch != '\'') {
					item.append(ch);
				} else if (i + 1 < values.length() && values.charAt(i + 1) == '\'') {
					item.append(ch);
					i++;
				} else {
					quoted = false;
				}
			} else if (ch == '\'') {
				quoted = true;
				pending = true;
			} else if (ch == ',') {
				items.add(item.toString());
				item.setLength(0);
				pending = false;
			} else if (!Character.isWhitespace(ch)) {
				// Outside quotes whitespace is dropped wherever it sits, so a b becomes ab rather
				// than being only trimmed at the ends.
				item.append(ch);
				pending = true;
			}
		}
		// A trailing comma still adds an empty last item once any item exists, so a, gives 'a',''.
		// Input of spaces only, with no comma and no quote, adds nothing and yields an empty
		// result.
		if (pending || !items.isEmpty()) {
			items.add(item.toString());
		}
		StringBuilder sql = new StringBuilder();
		for (String s : items) {
			if (sql.length() > 0) {
				sql.append(',');
			}
			// Items come out of the parser unescaped, so each one is escaped again here before its
			// quotes are added.
			sql.append('\'').append(escapeSqlLiteral(s)).append('\'');
		}
		return sql.toString();
	}

	/**
	 * This and the following overrides down to updateByPrimaryKey pass their arguments straight to
	 * vipMapper and return its result unchanged; any filtering or null handling lives in the
	 * mapper.
	 */
	@Override
	public Vip selectVipAmount(String vipid) {

		return vipMapper.selectVipAmount(vipid);
	}

	@Override
	public int countByExample(VipExample example) {
		return vipMapper.countByExample(example);
	}

	@Override
	public int deleteByPrimaryKey(String vipid) {
		return vipMapper.deleteByPrimaryKey(vipid);

	}

	@Override
	public int insert(Vip record) {
		return vipMapper.insert(record);
	}

	@Override
	public int insertSelective(Vip record) {
		return vipMapper.insertSelective(record);
	}

	@Override
	public List<Vip> selectByExampleWithBLOBs(VipExample example) {
		return vipMapper.selectByExampleWithBLOBs(example);
	}

	@Override
	public List<Vip> selectByExample(VipExample example) {
		return vipMapper.selectByExample(example);
	}

	@Override
	public Vip selectByPrimaryKey(String vipid) {
		return vipMapper.selectByPrimaryKey(vipid);
	}

	@Override
	public int updateByPrimaryKeySelective(Vip record) {
		return vipMapper.updateByPrimaryKeySelective(record);
	}

	@Override
	public int updateByPrimaryKeyWithBLOBs(Vip record) {
		return vipMapper.updateByPrimaryKeyWithBLOBs(record);
	}

	@Override
	public int updateByPrimaryKey(Vip record) {
		return vipMapper.updateByPrimaryKey(record);
	}

	@Override
	public HashMap<String, Object> selectViplist(String conditions,
			int pageno, int pagesize) {

		// conditions reaches the mapper as a ready-made string, so the caller builds the filter;
		// the order is fixed here to newest registration first with VIPID descending as the tie
		// breaker. The same PagingView object goes into the query map and into the result under
		// page, so the caller reads paging state from the object the mapper received.
		PagingView page = new PagingView(pageno);
		page.setPageSize(pagesize);
		page.setOrderBy(" order by a.BeginDate desc,a.VIPID desc");

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("conditions", conditions);
		map.put("page", page);

		List<LinkedHashMap<String, Object>> vips = vipMapper.selectViplist(map);

		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("vip", vips);
		map1.put("page", page);
		return map1;
	}

	@Override
	public String inputVip(HttpServletRequest request, String excelFileName)
			throws Exception {

		// Maps each sheet column header to the Vip property that ExcelToClass fills. Some
		// properties first carry text that SaveVip later swaps for ids: viptypeid holds the type
		// name, departmentid the store name, belongguide the guide's employee code.
		HashMap<String, Object> fieldMap = new HashMap<String, Object>();
		fieldMap.put("会员编号", "code");
		fieldMap.put("会员分类", "viptypeid");
		fieldMap.put("会员姓名", "vip");
		fieldMap.put("性别", "sex");
		fieldMap.put("生日", "birthday");
		fieldMap.put("省份", "province");
		fieldMap.put("城市", "city");
		fieldMap.put("昵称", "linenickname");
		fieldMap.put("手机", "mobilephone");
		fieldMap.put("电子邮件", "email");
		fieldMap.put("可用积分", "initsalespoint");
		fieldMap.put("账户余额", "usabledepositamount");
		fieldMap.put("所属门店", "departmentid");
		fieldMap.put("推荐导购编号", "belongguide");
		fieldMap.put("推荐导购姓名", "employeeid");

		String msg = "";
		String resultmsg = "";
		// Messages number rows from 2 and the counter advances once per object read, whatever the
		// outcome, so each message names the position of the row that produced it.
		int rowid = 2;
		// Defaults used when the config rows are missing: ConvDeposit is replaced by the item
		// value of config 56, and usefx becomes false when the trimmed item value of config 39 is
		// anything other than 1.
		String ConvDeposit = "100";
		Boolean usefx = true;

		// 原会员类型
		List<Viptype> viptypes = viptypeMapper.selectByExample(null);
		// The types loaded above, the areas of type 2 and 3, and the store rows are all read once
		// before the loop and shared by every row; SaveVip appends new types to viptypes so a type
		// created for one row is matched by later rows instead of being created twice.
		TpAreasExample example = new TpAreasExample();
		List<Integer> t = new ArrayList<Integer>();
		t.add(2);
		t.add(3);
		example.createCriteria().andTypeIn(t);
		// Province and city are both matched against this single list by exact trimmed name.
		List<TpAreas> areas = areasMapper.selectByExample(example);
		List<LinkedHashMap<String, Object>> departments = departmentService
				.vipDept();
		WConfig config = configMapper.selectByPrimaryKey((short) 56);
		if (config != null) {
			ConvDeposit = config.getItemvalue();
		}
		WConfig config1 = configMapper.selectByPrimaryKey((short) 39);
		if (config1 != null) {
			if (config1.getItemvalue().trim().equals("1")) {
				usefx = true;
			} else {
				usefx = false;
			}
		}
		List<Object> vipobj = excelFile.ExcelToClass(request, excelFileName,
				"会员信息", "com.telmedor.ws.data.entity.Vip", fieldMap);
		// A row needs a code and a guide code before SaveVip is called; rows missing either are
		// reported and skipped. SaveVip returns an empty string on success, so only non-empty
		// results become messages.
		for (Object object : vipobj) {
			Vip vip = (Vip) object;
			if (vip.getCode() != null && !vip.getCode().equals("")) {
				if (vip.getBelongguide() != null
						&& !vip.getBelongguide().equals("")) {

					msg = SaveVip(vip, viptypes, areas, departments, ConvDeposit,
							usefx);
					if (!msg.equals("")) {
						// Messages are appended, separated by <br/>, while the text is under 300
						// characters; after that one <br/>…… marker is added and later messages
						// are dropped. The length is checked before appending, so the final text
						// can exceed 300 by one message.
						if (resultmsg.length() < 300) {
							if (!resultmsg.equals("")) {
								resultmsg += "<br/>";
							}
							resultmsg += "第"
									+ String.valueOf(rowid)
									+ "行：" + msg + "；";
						} else {
							if (!resultmsg.endsWith("……")) {
								resultmsg += "<br/>……";
							}
						}
					}

					rowid++;
				} else {
					if (resultmsg.length() < 300) {
						if (!resultmsg.equals("")) {
							resultmsg += "<br/>";
						}
						resultmsg += "第" + String.valueOf(rowid)
								+ "行：缺推荐导购编号；";
					} else {
						if (!resultmsg.endsWith("……")) {
							resultmsg += "<br/>……";
						}
					}
					rowid++;

				}

			} else {
				if (resultmsg.length() < 300) {
					if (!resultmsg.equals("")) {
						resultmsg += "<br/>";
					}
					resultmsg += "第" + String.valueOf(rowid) + "行：缺会员编号；";
				} else {
					if (!resultmsg.endsWith("……")) {
						resultmsg += "<br/>……";
					}
				}
				rowid++;

			}

		}
		return resultmsg;
	}

	/**
	 * Resolves the text fields of one imported row into ids, then inserts or updates the member
	 * matched by code and links it to its guide. Returns an empty string on success, otherwise a
	 * message. An unknown province or city only adds to the message and the row is still saved; a
	 * missing guide or missing config 30 returns before any member write. Exceptions are caught
	 * and their text returned, so one bad row never stops the import loop.
	 */
	private String SaveVip(Vip vip, List<Viptype> viptypes, List<TpAreas> areas,
			List<LinkedHashMap<String, Object>> departments, String ConvDeposit,
			Boolean usefx) {
		String msg = "";
		try {
			boolean has = false;
			// 会员分类
			for (Viptype t : viptypes) {
				// The sheet value in viptypeid is the type's name; on a match it is replaced by
				// the type's id. When usefx is false, a type whose conversion value differs from
				// ConvDeposit is updated both in the table and in the shared list object.
				if (vip.getViptypeid().trim().equals(t.getViptype().trim())) {
					vip.setViptypeid(t.getViptypeid());
					if (!usefx
							&& t.getConvdepositfromxpoint().doubleValue() != Double
									.valueOf(ConvDeposit).doubleValue()) {
						// 关系转化金额变化
						t.setConvdepositfromxpoint(new BigDecimal(ConvDeposit));
						viptypeMapper.updateByPrimaryKeySelective(t);
					}
					has = true;
				}
			}

			// An unknown name creates a type with an id from generateTableID36(88), carrying
			// ConvDeposit only when usefx is false, and adds it to the shared list so later rows
			// of the same import find it.
			if (!has) {
				Viptype viptype = new Viptype();
				String viptypeid = procedureDao.generateTableID36(88);
				viptype.setViptypeid(viptypeid);
				viptype.setViptype(vip.getViptypeid().trim());

				if (!usefx) {
					viptype.setConvdepositfromxpoint(new BigDecimal(ConvDeposit));
				}

				viptypeMapper.insertSelective(viptype);
				viptypes.add(viptype);
				vip.setViptypeid(viptypeid);

			}

			// 省份、城市
			String province = "";
			String city = "";
			// The loop stops once both names are found. An unmatched name leaves its field blank
			// and adds a message, yet the member is still saved with that field empty.
			for (TpAreas tpAreas : areas) {
				if (tpAreas.getName().trim().equals(vip.getProvince().trim())) {

					province = tpAreas.getName().trim();
				}
				if (tpAreas.getName().trim().equals(vip.getCity().trim())) {
					city = tpAreas.getName().trim();
				}
				if (!province.equals("") && !city.equals("")) {
					break;
				}
			}
			if (province.equals("")) {
				msg += "省份“" + vip.getProvince().trim() + "”不标准，未导入";
			}
			if (city.equals("")) {
				if(!msg.equals("")){
					msg +="，<br/>";
				}
				msg += "城市“" + vip.getCity().trim() + "”不标准，未导入";
			}
			vip.setProvince(province);
			vip.setCity(city);

			// 所属门店
			String deptid = "";
			// Store names come from the department column of the vipDept rows; on a match
			// departmentid becomes that row's departmentid. The loop doesn't stop, so with
			// duplicate names the last row wins.
			for (LinkedHashMap<String, Object> map : departments) {
				if (map.get("department").toString().trim()
						.equals(vip.getDepartmentid().trim())) {
					deptid = map.get("departmentid").toString();
				}
			}
			vip.setDepartmentid(deptid);
			// With no matching store, the item value of config 30 becomes the store. A missing
			// config row ends the row before any write; a blank item value leaves departmentid
			// empty and carries on.
			if (deptid.equals("")) {
				WConfig config = configMapper.selectByPrimaryKey((short) 30);
				if (config == null) {
					if(!msg.equals("")){
						msg +="，<br/>";
					}
					msg += "没有设置“微商城业务部门”，导入失败";
					return msg;
				}

				if (config.getItemvalue() != null
						&& !"".equals(config.getItemvalue())) {
					vip.setDepartmentid(config.getItemvalue());

					EmployeeExample example = new EmployeeExample();
					example.createCriteria().andDepartmentidEqualTo(
							config.getItemvalue());
					List<Employee> ems = iEmployeeService
							.selectByExample(example);
					// The first employee listed for that department becomes the member's
					// employeeid, replacing the name read from the sheet, provided a guide code is
					// present.
					if (ems.size() > 0) {
						// 如果有推荐导购
						if (vip.getBelongguide() != null
								&& !vip.getBelongguide().equals("")) {
							vip.setemployeeid(ems.get(0).getEmployeeid());
						}

					}
				}
			}

			WGuide guide = new WGuide();
			/*---- 导购 ----*/
			if (vip.getBelongguide() != null
					&& !vip.getBelongguide().equals("")) {

				// The guide code is looked up as an employee code; an unknown code ends the row.
				// On a match belongguide switches from the code to the employee id and a default
				// guide link is prepared, whose vipid is filled in once the member id is known.
				EmployeeExample exampEmp = new EmployeeExample();
				exampEmp.createCriteria().andCodeEqualTo(
						vip.getBelongguide());
				List<Employee> emp = iEmployeeService
						.selectByExample(exampEmp);
				if (emp.size() == 0) {
					if(!msg.equals("")){
						msg +="，<br/>";
					}
					msg += "导购“"
							+ vip.getBelongguide().toString() + "”系统不存在，导入失败";
					vip.setBelongguide("");
					return msg;
				} else {
					vip.setBelongguide(emp.get(0).getEmployeeid());
					guide.setCreated(new Date());
					guide.setEmployeeid(emp.get(0).getEmployeeid());
					guide.setIsdefault((byte) 1);

				}
			} else {
				if(!msg.equals("")){
					msg +="，<br/>";
				}
				vip.setBelongguide("");
				msg += "缺导购，导入失败";
				return msg;
			}

			/*--- 会员 ---*/
			VipExample example = new VipExample();
			// Members are matched by code, not by id, so re-importing the same sheet updates
			// rather than duplicates.
			example.createCriteria().andCodeEqualTo(vip.getCode());
			List<Vip> vips = vipMapper.selectByExample(example);
			if (vips.size() > 0) {
				// 更新
				vip.setUsablepoint(null);
				vip.setUsabledepositamount(null);
				vip.setVipid(vips.get(0).getVipid());
				
				if (vips.get(0).getBelongguide() != null
						&& !vips.get(0).getBelongguide().equals("")) {
					vip.setBelongguide(vips.get(0).getBelongguide());
				}
				
				vipMapper.updateByPrimaryKeySelective(vip);
				if (guide != null) {
					guide.setVipid(vips.get(0).getVipid());
					// 添加顾导关系
					try {
						// The guide link is inserted first; if the insert throws, the same record
						// is written by key through an update instead.
						wGuideMapper.insertSelective(guide);
					} catch (Exception e) {
						wGuideMapper.updateByPrimaryKeySelective(guide);
						
					}
				}
				
				
			} else {
				// 插入
				String vipid = procedureDao.generateTableID36(89);
				// A new member gets an id from generateTableID36(89), registration type 7 and the
				// current time as its begin date.
				vip.setVipid(vipid);
				vip.setRegisttype((byte) 7); // 会员导入
				vip.setBegindate(new Date());
				vipMapper.insertSelective(vip);
				if (guide != null) {
					guide.setVipid(vipid);
					// 添加顾导关系
					try {
						wGuideMapper.insertSelective(guide);
					} catch (Exception e) {
						wGuideMapper.updateByPrimaryKeySelective(guide);
						
					}
				}
				
			}

		} catch (Exception e) {
			// The returned text falls back to toString when the exception carries no message, so a
			// failed row always produces a non-empty message for the caller.
			e.printStackTrace();
			msg = e.getMessage() == null ? e.toString() : e.getMessage();
		}
		return msg;
	}

	@Override
	public void setvipsession(HttpServletRequest request, Vip vip) {

		// 设置vip、雇佣关系 分销店铺 存入SESSION
		Viptype viptype = new Viptype();
        // The type is read by the member's viptypeid and put in the session, null when no row
        // matches.
        viptype = viptypeMapper.selectByPrimaryKey(vip.getViptypeid());
        request.getSession().setAttribute("viptype", viptype);
        EmployeeExample employeeExample = new EmployeeExample();
        // Only a guide employee linked to this member and not stopped counts; the first such
        // employee sets the session employeeid and marks the Vip object as a guide with that
        // employeeid before it is stored.
        employeeExample.createCriteria().andVipidEqualTo(vip.getVipid())
                .andIsguideEqualTo(true).andStopflagEqualTo(false);
        List<Employee> employees = iEmployeeService.selectByExample(employeeExample);

        if (employees != null && employees.size() > 0) {
            String employeeid = employees.get(0).getEmployeeid();
            request.getSession().setAttribute("employeeid", employeeid);
            vip.setIsguide(true);
            vip.setemployeeid(employees.get(0).getEmployeeid());
        }


		// The shop name comes from the member's own distributer row with status 1; failing that,
		// from the active distributer whose vip equals the DistributeCode session value. If
		// neither matches, any shopname already in the session is left as it was.
		WDistributerExample wDistributerExample = new WDistributerExample();
		wDistributerExample.createCriteria().andVipEqualTo(vip.getVipid())
				.andStatusEqualTo((byte) 1);
		List<WDistributer> wDistributerslist = iwDistributerService
				.selectByExample(wDistributerExample);
		if (wDistributerslist != null && wDistributerslist.size() > 0) {
			request.getSession().setAttribute("shopname",
					wDistributerslist.get(0).getShopname());
		} else {
			String Distribute = (String) request.getSession().getAttribute(
					"DistributeCode");
			if (Distribute != null && !Distribute.equals("")) {
				// 有推荐号可能是分销店铺
				WDistributerExample example2 = new WDistributerExample();
				example2.createCriteria().andVipEqualTo(Distribute)
						.andStatusEqualTo((byte) 1);
				List<WDistributer> list2 = iwDistributerService
						.selectByExample(example2);
				if (list2 != null && list2.size() > 0) {
					request.getSession().setAttribute("shopname",
							list2.get(0).getShopname());
				}
			}

		}
		// The member is stored last so the guide flag and employeeid set above are part of the
		// session object.
		request.getSession().setAttribute("vip", vip);
	}

	@Override
	public LinkedHashMap<String, Object> vipdetail(@Param("vipid") String vipid) {

		return vipMapper.vipdetail(vipid);
	}

	@Override
	public List<LinkedHashMap<String, Object>> vipLabels(String vipid) {
		return vipMapper.vipLabels(vipid);
	}

	@Override
	public List<LinkedHashMap<String, Object>> noSelectLabel(List<String> param) {
		return vipMapper.noSelectLabel(param);
	}

	@Override
	public HashMap<String, Object> searchViplist(List<String> typelist,
			List<Integer> labellist, List<String> arealist, String props,
			String expens, String department, String birthday, String status,
			int pageno, int pagesize, String Province, String City,
			String buynumber, String buymoney, String buyprice) {

		// Each filter goes to the mapper under its own key, with Province and City renamed to
		// provincename and cityname. As in selectViplist, the page object is both passed in and
		// returned.
		PagingView page = new PagingView(pageno);
		page.setPageSize(pagesize);

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("typelist", typelist);
		map.put("labellist", labellist);
		map.put("arealist", arealist);
		map.put("props", props);
		map.put("expens", expens);
		map.put("department", department);
		map.put("birthday", birthday);
		map.put("status", status);
		map.put("page", page);
		map.put("provincename", Province);
		map.put("cityname", City);
		map.put("buynumber", buynumber);
		map.put("buymoney", buymoney);
		map.put("buyprice", buyprice);

		List<LinkedHashMap<String, Object>> vips = vipMapper.searchViplist(map);

		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("vip", vips);
		map1.put("page", page);
		return map1;
	}

	@Override
	public List<LinkedHashMap<String, Object>> oupputSearchViplist(
			List<String> typelist, List<Integer> labellist,
			List<String> arealist, String props, String expens,
			String department, String birthday, String status, String Province,
			String City, String buynumber, String buymoney, String buyprice) {

		// Builds the same filter map as searchViplist without a page entry and calls the same
		// mapper statement, so the export and the paged screen share one filter.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("typelist", typelist);
		map.put("labellist", labellist);
		map.put("arealist", arealist);
		map.put("props", props);
		map.put("expens", expens);
		map.put("department", department);
		map.put("birthday", birthday);
		map.put("status", status);
		map.put("provincename", Province);
		map.put("cityname", City);
		map.put("buynumber", buynumber);
		map.put("buymoney", buymoney);
		map.put("buyprice", buyprice);
		return vipMapper.searchViplist(map);
	}

	@Override
	public List<LinkedHashMap<String, Object>> searchVipBaselist(
			List<String> typelist, List<Integer> labellist,
			List<String> arealist, String props, String expens,
			String department, String birthday, String status,
			String Province, String City) {

		// A subset of the search filters, without the purchase count, amount and price keys, sent
		// to a separate mapper statement.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("typelist", typelist);
		map.put("labellist", labellist);
		map.put("arealist", arealist);
		map.put("props", props);
		map.put("expens", expens);
		map.put("department", department);
		map.put("birthday", birthday);
		map.put("status", status);
		map.put("provincename", Province);
		map.put("cityname", City);
		return vipMapper.searchVipBaselist(map);
	}

	@Override
	public JsonMessage doPressent(List<LinkedHashMap<String, Object>> viplist,
			String ticketid, String points, String moneys, WUser user,String cdndec) {
		JsonMessage msg = new JsonMessage();

		// Config rows 6, 10, 69 and 120 are read in ConfigID order and then picked by position:
		// index 0 gives appid, 1 the service phone, 2 is passed to wechatService inside preseent,
		// and 3 gives the template id and type. All four rows must exist; a missing one shifts the
		// positions or makes get throw.
		List<Short> configlist = new ArrayList<>();
		configlist.add((short) 6);
		configlist.add((short) 10);
		configlist.add((short) 69);
		configlist.add((short) 120);
		WConfigExample example = new WConfigExample();
		example.createCriteria().andConfigidIn(configlist);
		example.setOrderByClause(" ConfigID ASC");
		List<WConfig> list = configMapper.selectByExample(example);

		final String appid = list.get(0).getItemvalue();
		final String servicetel = list.get(1).getItemvalue();
		final String templateid = list.get(3).getItemvalue();
		// configtype comes from the same row as the template id, with a null type turned into an
		// empty string.
		final String configtype = String
				.valueOf(list.get(3).getConfigtype() == null ? "" : list.get(3)
						.getConfigtype());

		// date is the one timestamp for the whole batch: the expiry checks and the point records
		// in preseent all use it, even though the work finishes later on another thread.
		final Date date = new Date();

		final Date senddate = new Date();

		WTicket wTicket = null;
		// A ticket id is optional; when given, the ticket must exist, have at least as many unsent
		// copies (printed minus sent out) as there are members, and not be past its end time, or
		// an error returns before anything is sent. Example: 100 printed, 95 sent and 6 members
		// fails the count check.
		if (ticketid != null && !ticketid.equals("")) {
			wTicket = ticketMapper.selectByPrimaryKey(Long.valueOf(ticketid));
			if (wTicket == null) {
				msg.setCode("0");
				msg.setMessage("系统找不到对应的优惠券。");
				return msg;
			} else {
				if (wTicket.getPringting() - wTicket.getSendout() < viplist
						.size()) {
					msg.setCode("0");
					msg.setMessage("优惠券数量不够。");
					return msg;
				}
				if (date.getTime() >= wTicket.getEndtime().getTime()) {
					msg.setCode("0");
					msg.setMessage("优惠券已过期。");
					return msg;
				}
			}
		}
		final WTicket finalWTicket = wTicket;
		final List<WConfig> configlst = list;
		// Gifts are handed out on a new thread, so this method returns code 1 and the member count
		// at once, before any coupon, point or balance is written; problems inside the thread
		// never reach the caller. One JsonMessage is shared by every member of the batch.
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				JsonMessage threadMsg = new JsonMessage();
				for (LinkedHashMap<String, Object> vip : viplist) {

					// Each row is copied into a bare Vip holding only the fields preseent and the
					// notice need, with missing map values turned into empty strings.
					Vip v = new Vip();
					v.setVipid(vip.get("VIPID") == null ? "" : vip.get("VIPID")
							.toString());
					v.setVipno(vip.get("VIPNO") == null ? "" : vip.get("VIPNO")
							.toString());
					v.setVip(vip.get("VIP") == null ? "" : vip.get("VIP")
							.toString());
					v.setMobilephone(vip.get("MobilePhone") == null ? "" : vip
							.get("MobilePhone").toString());
					v.setCode(vip.get("Code") == null ? "" : vip.get("Code")
							.toString());
					v.setWxid(vip.get("wxId") == null ? "" : vip.get("wxId")
							.toString());

					preseent(v, finalWTicket, points, moneys, user.getUserno(),
							appid, servicetel, templateid, configtype, date,
							configlst, threadMsg);

				}

				// One log line per batch, only when a coupon was part of it, recording its value,
				// the batch size and the ticket number and name.
				if (finalWTicket != null) {
					String OperContent = "赠送" + finalWTicket.getParvalue().toString()
							+ "元优惠券（" + viplist.size() + "人）:"
							+ finalWTicket.getTicketno() + "-"
							+ finalWTicket.getTicketname();
					logsService.insert(senddate, (byte) 1, user.getUserid(),
							user.getUsername(), 807, "会员营销", 807003, "赠送优惠",
							OperContent);
				}

			}
		};
		new Thread(runnable).start();

		msg.setCode("1");
		msg.setData(viplist.size());

		return msg;
	}

	/**
	 * Gives one member the batch's coupon, points and stored value, and builds the notice text
	 * from what was given. Coupon count and expiry are checked again per member because copies are
	 * used up as the batch proceeds. Points and stored value are written whenever their strings
	 * are non-empty, whatever happened to the coupon; both strings must be non-null. Returns the
	 * notice text, empty when nothing was given.
	 */
	private String preseent(Vip v, WTicket wTicket, String points,
			String moneys, String userno, String appid, String servicetel,
			String templateid, String configtype, Date date,
			List<WConfig> list, JsonMessage msg) {

		String context = "";
		String targeturl = "";
		if (wTicket != null) {
			// A shortage or expiry here only sets a message; this member gets no coupon while the
			// points and balance below still apply.
			if (wTicket.getPringting() > wTicket.getSendout()) {
				if (date.getTime() <= wTicket.getEndtime().getTime()) {
					// getVipTicket issues the coupon locally and returns its number, which the
					// REGENT sync below passes on.
					String ticketno = vipTicketService
							.getVipTicket(wTicket, v);
					// 同步接口
					WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
			        wInterfaceoutExample.createCriteria().andActiveEqualTo((byte) 1);
			        List<WInterfaceout> interfaceouts = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
			        // Of the active interface rows, the last one tagged VIP, REGENT or Zhx is
			        // kept; with no match it stays an empty WInterfaceout whose null subsystem
			        // fails the test below. Only REGENT is synced here, and other tags keep just
			        // the local coupon.
			        if (interfaceouts.size() > 0) {
			            WInterfaceout interfaceout = new WInterfaceout();
			            for (int i = 0; i < interfaceouts.size(); i++) {
			                if ("VIP".equals(interfaceouts.get(i).getSubsystem())) {
			                    interfaceout = interfaceouts.get(i);
			                }
			                if ("REGENT".equals(interfaceouts.get(i).getSubsystem())) {
			                    interfaceout = interfaceouts.get(i);
			                }
			                if ("Zhx".equals(interfaceouts.get(i).getSubsystem())) {
			                    interfaceout = interfaceouts.get(i);
			                }
			            }
			            if ("REGENT".equals(interfaceout.getSubsystem())) {
			            	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String enddate = sdf.format(wTicket.getEndtime());
                            // The end date sent is the ticket's end time unless effectiveday is
                            // set; then it is that many days after now, or after the begin time
                            // when the ticket has not started yet. Example: effectiveday 7 with a
                            // begin time three days ahead gives begin plus 7 days, ten days from
                            // now.
                            if (wTicket.getEffectiveday() != 0) {
                                Calendar c = Calendar.getInstance();
                                if (date.getTime() < wTicket.getBegintime().getTime()) {
                                    c.setTime(wTicket.getBegintime());
                                }
                                c.add(Calendar.DATE, wTicket.getEffectiveday());
                                enddate = sdf.format(c.getTime());
                            }
                            String CustLst = "";
                            // useshop 1 sends the literal 全部; otherwise the codes of the ticket's
                            // linked departments are joined as ,A,B and substring(1) drops the
                            // leading comma to give A,B. Departments without a code are skipped,
                            // and no codes at all leaves an empty string.
                            if (wTicket.getUseshop() == 1) {
                                CustLst = "全部";
                            } else {
                                WTicketdeptExample wTicketdeptExample = new WTicketdeptExample();
                                wTicketdeptExample.createCriteria().andTicketidEqualTo(wTicket.getTicketid());
                                List<WTicketdept> wTicketdeptslist = iwTicketDeptService.selectByExample(wTicketdeptExample);
                                for (int i = 0; i < wTicketdeptslist.size(); i++) {
                                    Department department = departmentMapper.selectByPrimaryKey(wTicketdeptslist.get(i).getDepartmentid());
                                    if (department != null) {
                                        if (department.getCode() != null && !"".equals(department.getCode())) {
                                            CustLst = CustLst + "," + department.getCode();
                                        }
                                    }
                                }
                                if (CustLst != null && !"".equals(CustLst)) {
                                    CustLst = CustLst.substring(1, CustLst.length());
                                }
                            }
                            String SendCust = "";
                            // The sending store code is that of the department named by config 30,
                            // empty when the config, the department or its code is missing.
                            WConfig wConfig = configMapper.selectByPrimaryKey((short) 30);
                            if (wConfig != null) {
                                if (wConfig.getItemvalue() != null && !"".equals(wConfig.getItemvalue())) {
                                    Department department = departmentMapper.selectByPrimaryKey(wConfig.getItemvalue());
                                    if (department != null) {
                                        if (department.getCode() != null && !"".equals(department.getCode())) {
                                            SendCust = department.getCode();
                                        }
                                    }
                                }
                            }
			            	// The face value is cut to its integer part with intValue before
			            	// sending, so 9.5 goes out as 9.
			            	sendRegentCoupon(v.getVipno(),ticketno,new BigDecimal(wTicket.getParvalue().intValue()),enddate,CustLst,SendCust,"");
			            }
			        }
					context = wTicket.getParvalue().toString() + "元优惠券";
					targeturl = "mycoupon";
				} else {
					msg.setMessage("优惠券已过期。");
				}
			} else {
				if (msg.getMessage().equals("")) {
					msg.setMessage("优惠券数量不够。");
				}
			}
		}

		// A gift is stored as a negative deduction: points 50 becomes a deductsalespoint of -50
		// with style 3. The local point record in exchange uses the opposite sign to take points
		// away.
		if (!points.equals("")) {// 积分赠送
			Deductsalespoint deductsalespoint = new Deductsalespoint();
			deductsalespoint.setVipid(v.getVipid());
			deductsalespoint.setDeductsalespoint(new BigDecimal(points)
					.multiply(new BigDecimal(-1)));
			deductsalespoint.setDeductreason("营销赠送");
			deductsalespoint.setDeductdate(date);
			deductsalespoint.setEditor(userno);
			deductsalespoint.setStyle((byte) 3);
			deductsalespointMapper.insertSelective(deductsalespoint);
			// The notice lists the gifts joined by 、 while targeturl keeps the page of the first
			// gift given, in the order coupon, points, balance. Example: a coupon whose value
			// prints as 20 plus 100 points gives 20元优惠券、100积分 and mycoupon.
			context = (context == "" ? "" : (context + "、")) + points + "积分";
			targeturl = targeturl == "" ? "mypoint" : targeturl;
		}

		// Stored value is added as a positive deposit log written through the deposit log service.
		if (!moneys.equals("")) {// 储蓄金赠送
			Vipdepositlog vipdepositlog = new Vipdepositlog();
			vipdepositlog.setVipid(v.getVipid());
			vipdepositlog.setDate(new Date());
			vipdepositlog.setDepositamount(new BigDecimal(moneys));
			vipdepositlog.setMemo("营销赠送");
			iVipdepositlogService.insertSelective(vipdepositlog);
			context = (context == "" ? "" : (context + "、")) + moneys
					+ "元储值";
			targeturl = targeturl == "" ? "myamount" : targeturl;
		}

		// A notice goes out only when something was given; the list entry at position 2, config
		// 69, is handed to the notice along with the batch settings.
		if (!context.equals("")) { // 如果有赠送
			wechatService.newThreadVipAccountChanged(v.getVip(),
					v.getMobilephone(), "您已获得" + context, servicetel,
					targeturl, v.getWxid(), list.get(2).getItemvalue(), appid,
					templateid, configtype);

		}

		return context;
	}

	/**
	 * Writes one issued coupon into the second database through fx_VIPTicket_add. The routing key
	 * is dataSource3 only for that call and returns to dataSource on both the normal and the
	 * failing path; failures are printed and swallowed, so callers cannot tell whether the sync
	 * happened.
	 */
	public void sendRegentCoupon(String vipno, String ticketno, BigDecimal Parvalue, String EndDate, String CustLst, String SendCust, String Remark) {
		try {
			MultipleDataSource.setDataSourceKey("dataSource3");
			dbUtil.fx_VIPTicket_add(vipno, ticketno, Parvalue, EndDate, CustLst, SendCust, Remark);
			MultipleDataSource.setDataSourceKey("dataSource");
		} catch (Exception e) {
			e.printStackTrace();
			MultipleDataSource.setDataSourceKey("dataSource");
		}
	}

	@Override
	public String exchange(Vip vip, BigDecimal exchangepoint, BigDecimal exchangeamt) {
		// Converts exchangepoint points into exchangeamt of stored value, choosing the route from
		// the active interface rows; the returned string is the message shown for the result.
		String result = "积分转储值成功";

		/* 同步接口 */
		WInterfaceoutExample example = new WInterfaceoutExample();
		example.createCriteria().andActiveEqualTo((byte) 1);
		List<WInterfaceout> iList = wInterfaceoutMapper.selectByExample(example);
		// As elsewhere, the last active row tagged VIP, REGENT or Zhx decides the route, and the
		// branch order below then picks the remote API, the direct database or the versioned Zhx
		// service.
		if (iList.size() > 0) {
			WInterfaceout wInterfaceout = new WInterfaceout();
			for (int i = 0; i < iList.size(); i++) {
				if ("VIP".equals(iList.get(i).getSubsystem())) {
					wInterfaceout = iList.get(i);
				}
				if ("REGENT".equals(iList.get(i).getSubsystem())) {
					wInterfaceout = iList.get(i);
				}
				if ("Zhx".equals((iList.get(i).getSubsystem()))) {
					wInterfaceout = iList.get(i);
				}
			}
			/* 百胜 */
			if (wInterfaceout != null && wInterfaceout.getSubsystem() != null
					&& "VIP".equals(wInterfaceout.getSubsystem())) {
				// The VIP tag hands the whole exchange to baisonexchange, which undoes its own
				// point deduction on failure.
				result = baisonexchange(vip, exchangepoint,exchangeamt, wInterfaceout);
			}
			/* REGENT */
			else if (wInterfaceout != null
					&& "REGENT".equals(wInterfaceout.getSubsystem())
					&& wInterfaceout.getUrlsup() != null
					&& !"".equals(wInterfaceout.getUrlsup())
					&& wInterfaceout.getKeysup() != null
					&& !"".equals(wInterfaceout.getKeysup())
					&& wInterfaceout.getPassword() != null
					&& !"".equals(wInterfaceout.getPassword())) {
				// A REGENT row with URL, key and password all set uses the API; a REGENT row
				// missing any of them drops to the next branch.
				result = regentexchange(vip, exchangepoint,exchangeamt,wInterfaceout);
			}
			/* REGENT(未配置接口地址时直连数据库) */
			else if (wInterfaceout != null && wInterfaceout.getSubsystem() != null
					&& "REGENT".equals(wInterfaceout.getSubsystem())) {
				// 业务部门ID
				WConfig wConfig = configMapper.selectByPrimaryKey((short) 30);
				/* REGENT扣减积分 */
				try {
					// Points are taken off in the second database with config 30's item value as
					// the department; any failure, a missing config 30 row included, lands in the
					// catch and returns before stored value is added.
					MultipleDataSource.setDataSourceKey("dataSource3");
					dbUtil.fx_VIPPoint_Dec(vip.getVipno(), exchangepoint,
							wConfig.getItemvalue(), "积分转储值扣减");
					MultipleDataSource.setDataSourceKey("dataSource");
				} catch (Exception e) {
					e.printStackTrace();
					MultipleDataSource.setDataSourceKey("dataSource");
					return "扣减积分失败";
				}
				/* 增加储蓄金 */
				Vipdepositlog vipdepositlog = new Vipdepositlog();
				vipdepositlog.setVipid(vip.getVipid());
				vipdepositlog.setDate(new Date());
				vipdepositlog.setDepositamount(exchangeamt);
				vipdepositlog.setMemo("积分转储值");
				vipdepositlogMapper.insertSelective(vipdepositlog);
				result = "积分转储值成功";

			}
			/* Zhx */
			else if(wInterfaceout != null && "Zhx".equals(wInterfaceout.getSubsystem())){
				// Starts from the failure text and switches to success only on a positive reply:
				// F100 replies carry a boolean Success, other versions a success string equal to
				// 1. A null or empty reply stays a failure, and this branch writes no local
				// records.
				result = "转储值失败";
				if("F100".equals(wInterfaceout.getVersion())){
					JSONObject jsonObject = iZhxF100ApiService.pointchangeamount(wInterfaceout, vip, exchangepoint, exchangeamt);
					if(jsonObject!= null && !jsonObject.isEmpty()){
						boolean success = jsonObject.getBoolean("Success");
						if(success){
							result = "积分转储值成功";
						}
					}
				}else{
					JSONObject jsonObject = iZhxApiService.pointchangeamount(wInterfaceout, vip, exchangepoint, exchangeamt);
					if(jsonObject!= null && !jsonObject.isEmpty()){
						String success = jsonObject.getString("success");
						if("1".equals(success)){
							result = "积分转储值成功";
						}
					}
				}
			}
		} else {
			// No active interface rows: the exchange is done locally with a positive
			// deductsalespoint taking the points away and a positive deposit log adding the
			// amount.
			Date date = new Date();
			Deductsalespoint deductsalespoint = new Deductsalespoint();
			deductsalespoint.setVipid(vip.getVipid());
			deductsalespoint.setDeductsalespoint(exchangepoint);
			deductsalespoint.setDeductreason("积分转储值扣减");
			deductsalespoint.setDeductdate(date);
			deductsalespoint.setEditor("系统");
			deductsalespoint.setStyle((byte) 3);
			deductsalespointMapper.insertSelective(deductsalespoint);
			
			Vipdepositlog vipdepositlog = new Vipdepositlog();
			vipdepositlog.setVipid(vip.getVipid());
			vipdepositlog.setDate(new Date());
			vipdepositlog.setDepositamount(exchangeamt);
			vipdepositlog.setMemo("积分转储值");
			vipdepositlogMapper.insertSelective(vipdepositlog);
			result = "积分转储值成功";
		}

		return result;
	}
	
	// REGENT积分转储值
	public String regentexchange(Vip vip,BigDecimal exchangepoint,BigDecimal exchangeamt,WInterfaceout wInterfaceout ){
		String result = "积分转储值成功";
		// Points are subtracted by adding their negative, e.g. 200 is sent as -200.
		JSONObject jObject = iMyRegentApiService.VIPAddIntegral(wInterfaceout.getUrlsup(), wInterfaceout.getKeysup(), wInterfaceout.getPassword(), vip.getVipno(), String.valueOf(exchangepoint.multiply(new BigDecimal(-1))),"积分转储值");
		if(jObject!= null){
			String flag = jObject.getString("flag");
			if("1".equals(flag)){
				JSONObject jObject2 = iMyRegentApiService.getRetailPayment(wInterfaceout.getUrlsup(), wInterfaceout.getKeysup(), wInterfaceout.getPassword());
				if(jObject2!= null){
					String flag1 = jObject2.getString("flag");
					if("1".equals(flag1)){
						JSONArray data = jObject2.getJSONArray("data");
						if(data!= null && data.size() > 0){
							// Only the first payment type returned is used to book the amount.
							JSONObject jsonObject2 = data.getJSONObject(0);
							String paymentID = jsonObject2.getString("paymentID");
							
							JSONObject jb = new JSONObject();
							jb.put("paymentID", paymentID);
							jb.put("amount", exchangeamt);
							JSONArray jsonArray = new JSONArray();
							jsonArray.add(jb);
							JSONObject jsonObject = iMyRegentApiService.VIPAddAmount(wInterfaceout.getUrlsup(), wInterfaceout.getKeysup(), wInterfaceout.getPassword(),jsonArray, vip.getVipno(),"积分转储值");
							if(jsonObject!= null){
								String flag2 = jsonObject.getString("flag");
								if(!"1".equals(flag2)){
									iMyRegentApiService.VIPAddIntegral(wInterfaceout.getUrlsup(), wInterfaceout.getKeysup(), wInterfaceout.getPassword(), vip.getVipno(), String.valueOf(exchangepoint),"积分转储值失败");
									result = "转储值失败";
								}
							}else{
								iMyRegentApiService.VIPAddIntegral(wInterfaceout.getUrlsup(), wInterfaceout.getKeysup(), wInterfaceout.getPassword(), vip.getVipno(), String.valueOf(exchangepoint),"积分转储值失败");
								result = "转储值失败";
							}
						}else{
							iMyRegentApiService.VIPAddIntegral(wInterfaceout.getUrlsup(), wInterfaceout.getKeysup(), wInterfaceout.getPassword(), vip.getVipno(), String.valueOf(exchangepoint),"积分转储值失败");
							result = "转储值失败";
						}
					}else{
						iMyRegentApiService.VIPAddIntegral(wInterfaceout.getUrlsup(), wInterfaceout.getKeysup(), wInterfaceout.getPassword(), vip.getVipno(), String.valueOf(exchangepoint),"积分转储值失败");
						result = "转储值失败";
					}
				}else{
					iMyRegentApiService.VIPAddIntegral(wInterfaceout.getUrlsup(), wInterfaceout.getKeysup(), wInterfaceout.getPassword(), vip.getVipno(), String.valueOf(exchangepoint),"积分转储值失败");
					result = "转储值失败";
				}
				
			}else{
				result = "扣减积分失败";
			}
		}else{
			result = "扣减积分失败";
		}
		return result;
	}
	
	// 百胜积分转储值
	public String baisonexchange(Vip vip,BigDecimal exchangepoint,BigDecimal exchangeamt,WInterfaceout wInterfaceout ){
		String result = "积分转储值成功";
		JSONObject jsonObject = baisonApiService.givepoint("积分转储值", vip.getVipno(), "", String.valueOf(exchangepoint.multiply(new BigDecimal(-1))), wInterfaceout);
		if(jsonObject != null){
			try {
				String status = jsonObject.getString("status");
				if("1".equals(status)){
					JSONObject jObject = baisonApiService.changemoney(vip.getCode(), String.valueOf(exchangeamt), wInterfaceout);
					if(jObject!= null){
						try {
						 String code = jObject.getString("code");
						 if(!"A00006".equals(code)){
							 baisonApiService.givepoint("积分转储值失败", vip.getVipno(), "", String.valueOf(exchangepoint), wInterfaceout);
							 result = "转储值失败";
						 }
						}catch(Exception ee){
							 baisonApiService.givepoint("积分转储值失败", vip.getVipno(), "", String.valueOf(exchangepoint), wInterfaceout);
							 result = "转储值失败";
						}
						
					}else{
						 baisonApiService.givepoint("积分转储值失败", vip.getVipno(), "", String.valueOf(exchangepoint), wInterfaceout);
						 result = "转储值失败";
					}
				}else{
					result = "扣减积分失败";
				}
			}catch(Exception e){
				result = "扣减积分失败";
			}
		}else{
			result = "扣减积分失败";
		}
		return result;
	}

	@Override
	public LinkedHashMap<String, Object> selectalterinfo(String vipId) {
		return vipMapper.selectalterinfo(vipId);
	}

	@Override
	public List<LinkedHashMap<String, Object>> outputViplist(String conditions) {
		// Same conditions string as selectViplist but with no page or order, for exports.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("conditions", conditions);

		return vipMapper
				.outputViplist(map);
	}

	@Override
	public List<LinkedHashMap<String, Object>> vipinfo(String vipid) {
		// One summary row: totals with nulls read as 0; unit price as purchased amount over buy
		// count (600 over 4 buys gives 150, zero or null buys give 0); points floored to whole
		// numbers; dates cut to yyyy-mm-dd by style 121; and the count of the member's status 0
		// coupons whose ticket is currently between its begin and end times.
		vipid = escapeSqlLiteral(vipid);
		String sql = "select a.VIPID,a.VIP,a.City,a.MobilePhone,isnull(a.PurchasedAmount,0) as PurchasedAmount,"
				+ "isnull(a.BuyTimes,0) as BuyTimes,"
				+ "CASE WHEN a.BuyTimes is null then 0 WHEN a.BuyTimes=0 then 0.00 else isnull(a.PurchasedAmount,0)/a.BuyTimes end as VipUnitPrice,"
				+ "CONVERT(varchar(10),a.BirthDay,121) as BirthDay,"
				+ "CONVERT(varchar(10),a.LastPurchasedDate,121) as LastPurchasedDate,"
				+ "FLOOR(isnull(a.UsablePoint,0)) as UsablePoint,isnull(a.UsableDepositAmount,0) as UsableDepositAmount,"
				+ "a.PhotoUrl,a.VIPTypeID,b.VIPType,"
				+ "isnull(c.TicketCount,0) as TicketCount "
				+ "from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID "
				+ "left join (select a1.Vipid,COUNT(a1.TicketNo) as TicketCount from W_VipTicket as a1 (nolock) "
				+ "inner join W_Ticket as a2 (nolock) on a1.TicketID=a2.TicketID where a2.BeginTime<=GETDATE() and a2.EndTime>=GETDATE() and a1.Status=0 "
				+ "group by a1.Vipid) as c on a.VIPID=c.Vipid " + "where a.VIPID='"
				+ vipid + "'";

		return vipMapper.vipinfo(sql);
	}

	@Override
	public List<LinkedHashMap<String, Object>> vippreference(String vipid) {
		// The three most recently paid lines of type 1 orders, with color, size, name, goods type
		// and store.
		vipid = escapeSqlLiteral(vipid);
		String sql = "select top 3 b.OrderID,a.Color,a.Size,a.GoodName,a.GoodsType,b.Department "
				+ "from WD_Ordersdtl as a (nolock) inner join WD_Orders as b (nolock) on a.OrderID=b.OrderID "
				+ "where b.OrderType=1 and b.Vipid='"
				+ vipid
				+ "' order by b.pay_time desc";
		return vipMapper
				.vippreference(sql);
	}

	@Override
	public List<LinkedHashMap<String, Object>> vipstyle(String vipid) {

		// Same order filter but returns the labels of the bought goods through the vippreference
		// mapper entry; a goods item with several labels gives several rows within the top 3.
		vipid = escapeSqlLiteral(vipid);
		String sql = "select top 3 a.OrderID,a.GoodsID,c.LabelID,d.LabelName "
				+ "from WD_Ordersdtl as a (nolock) inner join WD_Orders as b (nolock) on a.OrderID=b.OrderID "
				+ "inner join W_GoodsLabel as c (nolock) on a.GoodsID=c.GoodsID "
				+ "inner join W_Label as d (nolock) on c.LabelID=d.LabelID "
				+ "where b.OrderType=1 and b.Vipid='"
				+ vipid
				+ "' order by b.pay_time desc ";
		return vipMapper
				.vippreference(sql);
	}

	@Override
	public Map<String, Object> viprecommend(String vipid,PagingView page) {
		Map<String, Object> map = new HashMap<String, Object>();

		// Sorting is set on the caller's page object, which the mapper receives with the SQL and
		// which comes back under page.
		page.setOrderBy(" order by a.ListTime desc");

		vipid = escapeSqlLiteral(vipid);
		// Goods listed for sale (AtList=1) that share any type 2 label with the member; the group
		// by merges goods matched through several labels into one row.
		String sql = "select a.GoodsID,a.GoodName,a.Price,a.ImgPath,a.ListTime,a.PayByPoint,a.Integral "
				+ "from W_Goods as a (nolock) inner join W_GoodsLabel as b (nolock) on a.GoodsID=b.GoodsID "
				+ "inner join (select a1.LabelID from W_VipLabel as a1 (nolock) "
				+ "inner join W_Label as b1 (nolock) on a1.LabelID=b1.LabelID "
				+ "where b1.LabelType=2 and a1.VIPID='"
				+ vipid
				+ "') as c on b.LabelID=c.LabelID "
				+ "where a.AtList=1 group by a.GoodsID,a.GoodName,a.Price,a.ImgPath,a.ListTime,a.PayByPoint,a.Integral ";

		List<LinkedHashMap<String, Object>> list = vipMapper
				.viprecommend(sql, page);

		map.put("page", page);
		map.put("list", list);

		return map;
	}

	@Override
	public List<LinkedHashMap<String, Object>> purchasedate(String vipid, PagingView page) {

		// An order counts as a purchase when it is type 2, or type 1 with a status above 3 or
		// status 1 with a pay time; the result has one row per day and store pair, newest day
		// first.
		page.setOrderBy(" order by CONVERT(varchar(10),a.Date,121) desc,a.Department asc");
		vipid = escapeSqlLiteral(vipid);
		String sql = "select CONVERT(varchar(10),a.Date,121) as Date,a.Department  "
				+ "from WD_Orders as a (nolock) "
				+ "where (a.OrderType=2 or (a.OrderType=1 and (a.Status>3 or (a.Status=1 and a.pay_time is not null)))) and a.Vipid='"
				+ vipid
				+ "' group by CONVERT(varchar(10),a.Date,121),a.Department ";
		return vipMapper.purchasedate(sql, page);
	}

	@Override
	public List<LinkedHashMap<String, Object>> purchasehistory(String vipid,String dates,
			String departments) {
		vipid = escapeSqlLiteral(vipid);
		// dates and departments arrive as comma lists and are quoted by toSqlInList, so D1, D2
		// becomes 'D1','D2'. The two lists filter separately: an order matches when its day is in
		// dates and its store is in departments, not only on the pairs purchasedate returned.
		dates = toSqlInList(dates);
		departments = toSqlInList(departments);
		// Lines are grouped per day, member, goods, color, size, price, amount and store, with
		// quantities summed.
		String sql = "select CONVERT(varchar(10),b.Date,121) as Date,b.Vipid,a.Color,a.Size,"
				+ "a.Price,SUM(a.Quantity) as Quantity,a.Amount,"
				+ "a.ImgPath,a.Code,a.GoodsID,a.GoodName,b.Department "
				+ "from WD_Ordersdtl as a (nolock) "
				+ "inner join WD_Orders as b (nolock) on a.OrderID=b.OrderID "
				+ "where (b.OrderType=2 or (b.OrderType=1 and (b.Status>3 or (b.Status=1 and b.pay_time is not null)))) and b.Vipid='"
				+ vipid
				+ "' and CONVERT(varchar(10),b.Date,121) in ("
				+ dates
				+ ") "
				+ "and b.Department in ("
				+ departments
				+ ") "
				+ "group by CONVERT(varchar(10),b.Date,121),b.Vipid,a.Color,a.Size,a.Price,a.Amount,a.ImgPath,a.Code,"
				+ "a.GoodsID,a.GoodName,b.Department order by b.Date desc,b.Department asc,a.Code asc,a.GoodName asc ";		
		return vipMapper
				.purchasehistory(sql);
	}

	/**
	 * @param wSignin   签到数据
	 * @param vip   会员
	 * @param signday   赠送间隔次数
	 * @param signpoint   积分
	 */
	@Override
	public void signsentpoint(WSignin wSignin, Vip vip, String signday, String signpoint) {
		/* 同步接口 */
		WInterfaceoutExample example = new WInterfaceoutExample();
		// Credits signpoint through the route of the chosen row: givepoint on the VIP-tag service,
		// the REGENT API, the REGENT database routine, the Zhx service by version, or a local
		// negative deduction when no row is active. Every route applies the same interval rule,
		// and remote failures are not reported back.
		example.createCriteria().andActiveEqualTo((byte) 1);
		List<WInterfaceout> list = wInterfaceoutMapper.selectByExample(example);
		if (list.size() > 0) {
			WInterfaceout wInterfaceout = new WInterfaceout();
			for (int i = 0; i < list.size(); i++) {
				if ("VIP".equals(list.get(i).getSubsystem())) {
					wInterfaceout = list.get(i);
				}
				if ("REGENT".equals(list.get(i).getSubsystem())) {
					wInterfaceout = list.get(i);
				}
				if ("Zhx".equals(list.get(i).getSubsystem())) {
					wInterfaceout = list.get(i);
				}
			}
			/* 百胜 */
			if (wInterfaceout != null && "VIP".equals(wInterfaceout.getSubsystem())) {
				//间隔大于1次，则循环次数满足了在赠送
				if (signday != null && !"".equals(signday) && !"1".equals(signday)) {
					// Interval rule shared by the sign-in code: signday null, empty or 1 rewards
					// every sign-in; otherwise only a consecutive count that is a positive
					// multiple of signday rewards. With signday 3, counts 3, 6 and 9 reward while
					// 1, 2, 4 and 5 do not. A non-numeric signday makes Integer.valueOf throw.
					if (wSignin != null) {
						//连续签到次数大于等于间隔次数并且次数/间隔的次数余数为0
						if(wSignin.getContinuoustimes() >= Integer.valueOf(signday) && wSignin.getContinuoustimes()%Integer.valueOf(signday) == 0){
							baisonApiService.givepoint("签到赠送", vip.getVipno(), "", signpoint, wInterfaceout);
						} 
					}
				}else{
					baisonApiService.givepoint("签到赠送", vip.getVipno(), "", signpoint, wInterfaceout);
				}
			/* REGENT */
			} else if (wInterfaceout != null && "REGENT".equals(wInterfaceout.getSubsystem())
					&& wInterfaceout.getUrlsup() != null && !"".equals(wInterfaceout.getUrlsup())
					&& wInterfaceout.getKeysup() != null && !"".equals(wInterfaceout.getKeysup())
					&& wInterfaceout.getPassword() != null && !"".equals(wInterfaceout.getPassword())) {
				//间隔大于1次，则循环次数满足了在赠送
				if (signday != null && !"".equals(signday) && !"1".equals(signday)) {
					if (wSignin != null) {
						//连续签到次数大于等于间隔次数并且次数/间隔的次数余数为0
						if(wSignin.getContinuoustimes() >= Integer.valueOf(signday) && wSignin.getContinuoustimes()%Integer.valueOf(signday) == 0){
							iMyRegentApiService.VIPAddIntegral(wInterfaceout.getUrlsup(), wInterfaceout.getKeysup(), wInterfaceout.getPassword(), vip.getVipno(), signpoint,"签到赠送");
						} 
					}
				}else{
					iMyRegentApiService.VIPAddIntegral(wInterfaceout.getUrlsup(), wInterfaceout.getKeysup(), wInterfaceout.getPassword(), vip.getVipno(), signpoint,"签到赠送");
				}
			/* REGENT(未配置接口地址时直连数据库) */
			} else if (wInterfaceout != null && "REGENT".equals(wInterfaceout.getSubsystem())) {
				//间隔大于1次，则循环次数满足了在赠送
				if (signday != null && !"".equals(signday) && !"1".equals(signday)) {
					if (wSignin != null) {
						//连续签到次数大于等于间隔次数并且次数/间隔的次数余数为0
						if(wSignin.getContinuoustimes() >= Integer.valueOf(signday) && wSignin.getContinuoustimes()%Integer.valueOf(signday) == 0){
								/* REGENT增加积分 */
								try {
									// Direct route: a failure is printed and the key returned to
									// dataSource, while the sign-in itself stays recorded.
									MultipleDataSource.setDataSourceKey("dataSource3");
									dbUtil.fx_VIPPoint_add(vip.getVipno(), new BigDecimal(signpoint), "签到赠送");
									MultipleDataSource.setDataSourceKey("dataSource");
								} catch (Exception e) {
									e.printStackTrace();
									MultipleDataSource.setDataSourceKey("dataSource");
								}
						}
					} 
				}else{
					/* REGENT增加积分 */
					try {
						MultipleDataSource.setDataSourceKey("dataSource3");
						dbUtil.fx_VIPPoint_add(vip.getVipno(), new BigDecimal(signpoint), "签到赠送");
						MultipleDataSource.setDataSourceKey("dataSource");
					} catch (Exception e) {
						e.printStackTrace();
						MultipleDataSource.setDataSourceKey("dataSource");
					}
				}
			/* Zhx */
			}else if(wInterfaceout != null && "Zhx".equals(wInterfaceout.getSubsystem())){
				//间隔大于1次，则循环次数满足了在赠送
				if (signday != null && !"".equals(signday) && !"1".equals(signday)) {
					if (wSignin != null) {
						//连续签到次数大于等于间隔次数并且次数/间隔的次数余数为0
						if(wSignin.getContinuoustimes() >= Integer.valueOf(signday) && wSignin.getContinuoustimes()%Integer.valueOf(signday) == 0){
							// F100 and other Zhx versions use separate services with the same
							// ChangeVipPoint call.
							if("F100".equals(wInterfaceout.getVersion())){
								iZhxF100ApiService.ChangeVipPoint(wInterfaceout, vip, new BigDecimal(signpoint), "签到赠送", "");
							}else{
								iZhxApiService.ChangeVipPoint(wInterfaceout, vip, new BigDecimal(signpoint), "签到赠送", "");
							}
						} 
					}
				}else{
					if("F100".equals(wInterfaceout.getVersion())){
						iZhxF100ApiService.ChangeVipPoint(wInterfaceout, vip, new BigDecimal(signpoint), "签到赠送", "");
					}else{
						iZhxApiService.ChangeVipPoint(wInterfaceout, vip, new BigDecimal(signpoint), "签到赠送", "");
					}
				}
			}
		}else{
			if (signday != null && !"".equals(signday) && !"1".equals(signday)) {
				if (wSignin != null) {
					//连续签到次数大于等于间隔次数并且次数/间隔的次数余数为0
					if(wSignin.getContinuoustimes() >= Integer.valueOf(signday) && wSignin.getContinuoustimes()%Integer.valueOf(signday) == 0){
						Deductsalespoint deductsalespoint = new Deductsalespoint();
						deductsalespoint.setVipid(vip.getVipid());
						// As in preseent, a gift is a negative deduction, so signpoint 10 is
						// stored as -10.
						deductsalespoint.setDeductsalespoint(new BigDecimal(signpoint).multiply(new BigDecimal(-1)));
						deductsalespoint.setDeductreason("签到赠送");
						deductsalespoint.setDeductdate(new Date());
						deductsalespoint.setEditor("系统管理员");
						deductsalespoint.setStyle((byte) 3);
						deductsalespointMapper.insertSelective(deductsalespoint);
					} 
				}
			}else{
				Deductsalespoint deductsalespoint = new Deductsalespoint();
				deductsalespoint.setVipid(vip.getVipid());
				deductsalespoint.setDeductsalespoint(new BigDecimal(signpoint).multiply(new BigDecimal(-1)));
				deductsalespoint.setDeductreason("签到赠送");
				deductsalespoint.setDeductdate(new Date());
				deductsalespoint.setEditor("系统管理员");
				deductsalespoint.setStyle((byte) 3);
				deductsalespointMapper.insertSelective(deductsalespoint);
			}
		}
	}

	/**
	 * @param wSignin   签到数据
	 * @param vip   会员
	 * @param signday   赠送间隔次数
	 * @param signamt   储蓄金
	 */
	@Override
	public void signsentamt(WSignin wSignin, Vip vip, String signday, String signamt) {
		/* 同步接口 */
		WInterfaceoutExample example = new WInterfaceoutExample();
		// Credits signamt stored value through the chosen route under the same interval rule. A
		// local deposit log is written for the REGENT database route, for Zhx only after the
		// remote call reports success, and for the local route; the VIP-tag and REGENT API routes
		// write nothing locally.
		example.createCriteria().andActiveEqualTo((byte) 1);
		List<WInterfaceout> list = wInterfaceoutMapper.selectByExample(example);
		if (list.size() > 0) {
			WInterfaceout wInterfaceout = new WInterfaceout();
			for (int i = 0; i < list.size(); i++) {
				if ("VIP".equals(list.get(i).getSubsystem())) {
					wInterfaceout = list.get(i);
				}
				if ("REGENT".equals(list.get(i).getSubsystem())) {
					wInterfaceout = list.get(i);
				}
				if ("Zhx".equals(list.get(i).getSubsystem())) {
					wInterfaceout = list.get(i);
				}
			}
			/* 百胜 */
			if (wInterfaceout != null && "VIP".equals(wInterfaceout.getSubsystem())) {
				//间隔大于1次，则循环次数满足了在赠送
				if (signday != null && !"".equals(signday) && !"1".equals(signday)) {
					if (wSignin != null) {
						//连续签到次数大于等于间隔次数并且次数/间隔的次数余数为0
						if(wSignin.getContinuoustimes() >= Integer.valueOf(signday) && wSignin.getContinuoustimes()%Integer.valueOf(signday) == 0){
							// Spaces are stripped from the amount before sending, so " 5 " goes
							// out as 5, while the other routes parse signamt as given.
							baisonApiService.changemoney(vip.getCode(), signamt.replace(" ", ""), wInterfaceout);
						} 
					}
				}else{
					baisonApiService.changemoney(vip.getCode(), signamt.replace(" ", ""), wInterfaceout);
				}
			} 
			/* REGENT */
			else if (wInterfaceout != null && "REGENT".equals(wInterfaceout.getSubsystem())
					&& wInterfaceout.getUrlsup() != null && !"".equals(wInterfaceout.getUrlsup())
					&& wInterfaceout.getKeysup() != null && !"".equals(wInterfaceout.getKeysup())
					&& wInterfaceout.getPassword() != null && !"".equals(wInterfaceout.getPassword())) {
				//间隔大于1次，则循环次数满足了在赠送
				if (signday != null && !"".equals(signday) && !"1".equals(signday)) {
					if (wSignin != null) {
						//连续签到次数大于等于间隔次数并且次数/间隔的次数余数为0
						if(wSignin.getContinuoustimes() >= Integer.valueOf(signday) && wSignin.getContinuoustimes()%Integer.valueOf(signday) == 0){
							// The amount is booked against the first payment type the API returns;
							// no payment type or a flag other than 1 means nothing is added.
							JSONObject jsonObject = iMyRegentApiService.getRetailPayment(wInterfaceout.getUrlsup(), wInterfaceout.getKeysup(), wInterfaceout.getPassword());
							if(jsonObject!= null){
								String flag1 = jsonObject.getString("flag");
								if("1".equals(flag1)){
									JSONArray data = jsonObject.getJSONArray("data");
									if(data!= null && data.size() > 0){
										JSONObject jsonObject2 = data.getJSONObject(0);
										String paymentID = jsonObject2.getString("paymentID");
										
										JSONObject jb = new JSONObject();
										jb.put("paymentID", paymentID);
										jb.put("amount", signamt.replace(" ", ""));
										JSONArray jsonArray = new JSONArray();
										jsonArray.add(jb);
										iMyRegentApiService.VIPAddAmount(wInterfaceout.getUrlsup(), wInterfaceout.getKeysup(), wInterfaceout.getPassword(),jsonArray, vip.getVipno(),"签到赠送");
									}
								}
							}
						} 
					}
				}else{
					JSONObject jsonObject = iMyRegentApiService.getRetailPayment(wInterfaceout.getUrlsup(), wInterfaceout.getKeysup(), wInterfaceout.getPassword());
					if(jsonObject!= null){
						String flag1 = jsonObject.getString("flag");
						if("1".equals(flag1)){
							JSONArray data = jsonObject.getJSONArray("data");
							if(data!= null && data.size() > 0){
								JSONObject jsonObject2 = data.getJSONObject(0);
								String paymentID = jsonObject2.getString("paymentID");
								
								JSONObject jb = new JSONObject();
								jb.put("paymentID", paymentID);
								jb.put("amount", signamt.replace(" ", ""));
								JSONArray jsonArray = new JSONArray();
								jsonArray.add(jb);
								iMyRegentApiService.VIPAddAmount(wInterfaceout.getUrlsup(), wInterfaceout.getKeysup(), wInterfaceout.getPassword(),jsonArray, vip.getVipno(),"签到赠送");
							}
						}
					}
				}
			/* REGENT(未配置接口地址时直连数据库) */
			} else if (wInterfaceout != null && "REGENT".equals(wInterfaceout.getSubsystem())) {
				//间隔大于1次，则循环次数满足了在赠送
				if (signday == null || "".equals(signday) || "1".equals(signday)
						|| (wSignin != null && wSignin.getContinuoustimes() >= Integer.valueOf(signday) && wSignin.getContinuoustimes()%Integer.valueOf(signday) == 0)) {
					/* 增加储蓄金 */
					Vipdepositlog vipdepositlog = new Vipdepositlog();
					// The interval rule is folded into one condition here, and the direct REGENT
					// route only writes the local deposit log without calling a database routine.
					vipdepositlog.setVipid(vip.getVipid());
					vipdepositlog.setDate(new Date());
					vipdepositlog.setDepositamount(new BigDecimal(signamt));
					vipdepositlog.setMemo("签到赠送");
					iVipdepositlogService.insertSelective(vipdepositlog);
				}
			/* Zhx */
			}else if(wInterfaceout != null && "Zhx".equals(wInterfaceout.getSubsystem())){
				//间隔大于1次，则循环次数满足了在赠送
				if (signday != null && !"".equals(signday) && !"1".equals(signday)) {
					if (wSignin != null) {
						//连续签到次数大于等于间隔次数并且次数/间隔的次数余数为0
						if(wSignin.getContinuoustimes() >= Integer.valueOf(signday) && wSignin.getContinuoustimes()%Integer.valueOf(signday) == 0){
							if("F100".equals(wInterfaceout.getVersion())){
								// F100 also needs the store from config 30: the department must
								// exist with a non-blank id, and its code is sent with the amount.
								// Any missing piece skips the gift without a message.
								WConfig wConfig = configMapper.selectByPrimaryKey((short) 30);
								if (wConfig != null) {
									if(wConfig.getItemvalue() != null && !"".equals(wConfig.getItemvalue().trim())){
										Department department = departmentMapper.selectByPrimaryKey(wConfig.getItemvalue().trim());
										if(department != null){
											if (department.getDepartmentid() != null
													&& !"".equals(department.getDepartmentid().trim())) {
												JSONObject jsonObject = iZhxF100ApiService.ChangeVipAmount(wInterfaceout, vip, new BigDecimal(signamt), BigDecimal.ZERO, department.getCode().trim(), "");
												if(jsonObject!= null && !jsonObject.isEmpty()){
													boolean success = jsonObject.getBoolean("Success");
													if(success){
														Vipdepositlog vipdepositlog = new Vipdepositlog();
														vipdepositlog.setVipid(vip.getVipid());
														vipdepositlog.setDate(new Date());
														vipdepositlog.setDepositamount(new BigDecimal(signamt));
														vipdepositlog.setMemo("签到赠送");
														iVipdepositlogService.insertSelective(vipdepositlog);
													}
												}
											}
										}
									}
								}
							}else{
								// Non-F100 versions need no store and report success as the string
								// 1.
								JSONObject jsonObject = iZhxApiService.ChangeVipAmount(wInterfaceout, vip, new BigDecimal(signamt), BigDecimal.ZERO, "");
								if(jsonObject!= null && !jsonObject.isEmpty()){
									String success = jsonObject.getString("success");
									if("1".equals(success)){
										Vipdepositlog vipdepositlog = new Vipdepositlog();
										vipdepositlog.setVipid(vip.getVipid());
										vipdepositlog.setDate(new Date());
										vipdepositlog.setDepositamount(new BigDecimal(signamt));
										vipdepositlog.setMemo("签到赠送");
										iVipdepositlogService.insertSelective(vipdepositlog);
									}
								}
							}
						} 
					}
				}else{
					if("F100".equals(wInterfaceout.getVersion())){
						WConfig wConfig = configMapper.selectByPrimaryKey((short) 30);
						if (wConfig != null) {
							if(wConfig.getItemvalue() != null && !"".equals(wConfig.getItemvalue().trim())){
								Department department = departmentMapper.selectByPrimaryKey(wConfig.getItemvalue().trim());
								if(department != null){
									if (department.getDepartmentid() != null
											&& !"".equals(department.getDepartmentid().trim())) {
										JSONObject jsonObject = iZhxF100ApiService.ChangeVipAmount(wInterfaceout, vip, new BigDecimal(signamt), BigDecimal.ZERO, department.getCode().trim(), "");
										if(jsonObject!= null && !jsonObject.isEmpty()){
											boolean success = jsonObject.getBoolean("Success");
											if(success){
												Vipdepositlog vipdepositlog = new Vipdepositlog();
												vipdepositlog.setVipid(vip.getVipid());
												vipdepositlog.setDate(new Date());
												vipdepositlog.setDepositamount(new BigDecimal(signamt));
												vipdepositlog.setMemo("签到赠送");
												iVipdepositlogService.insertSelective(vipdepositlog);
											}
										}
									}
								}
							}
						}
					}else{
						JSONObject jsonObject = iZhxApiService.ChangeVipAmount(wInterfaceout, vip, new BigDecimal(signamt), BigDecimal.ZERO, "");
						if(jsonObject!= null && !jsonObject.isEmpty()){
							String success = jsonObject.getString("success");
							if("1".equals(success)){
								Vipdepositlog vipdepositlog = new Vipdepositlog();
								vipdepositlog.setVipid(vip.getVipid());
								vipdepositlog.setDate(new Date());
								vipdepositlog.setDepositamount(new BigDecimal(signamt));
								vipdepositlog.setMemo("签到赠送");
								iVipdepositlogService.insertSelective(vipdepositlog);
							}
						}
					}
				}
			}
		}else{
			if (signday != null && !"".equals(signday) && !"1".equals(signday)) {
				if (wSignin != null) {
					//连续签到次数大于等于间隔次数并且次数/间隔的次数余数为0
					if(wSignin.getContinuoustimes() >= Integer.valueOf(signday) && wSignin.getContinuoustimes()%Integer.valueOf(signday) == 0){
						Vipdepositlog vipdepositlog = new Vipdepositlog();
						vipdepositlog.setVipid(vip.getVipid());
						vipdepositlog.setDate(new Date());
						vipdepositlog.setDepositamount(new BigDecimal(signamt));
						vipdepositlog.setMemo("签到赠送");
						iVipdepositlogService.insertSelective(vipdepositlog);
					} 
				}
			}else{
				Vipdepositlog vipdepositlog = new Vipdepositlog();
				vipdepositlog.setVipid(vip.getVipid());
				vipdepositlog.setDate(new Date());
				vipdepositlog.setDepositamount(new BigDecimal(signamt));
				vipdepositlog.setMemo("签到赠送");
				iVipdepositlogService.insertSelective(vipdepositlog);
			}
		}
	}

	/**
	 * @param wSignin   签到数据
	 * @param vip   会员
	 * @param signday   赠送间隔次数
	 * @param signcoupon   优惠券ID
	 */
	@Override
	public void signsentcoupon(WSignin wSignin, Vip vip, String signday, String signcoupon) {
		// Issues the configured coupon locally before the interface rows are even read, so it is
		// granted on every route; only a REGENT row without full API settings then copies it to
		// the second database. The interval check is done by vipsign before calling, and signday
		// is not used here.
		WTicket wTicket = ticketMapper.selectByPrimaryKey(Long.valueOf(signcoupon));
		String ticketno = vipTicketService.getVipTicket(wTicket, vip);
		Date now = new Date();
		// 同步接口
		WInterfaceoutExample example = new WInterfaceoutExample();
		example.createCriteria().andActiveEqualTo((byte) 1);
		List<WInterfaceout> list = wInterfaceoutMapper.selectByExample(example);
		if(list.size() > 0){
			WInterfaceout wInterfaceout = new WInterfaceout();
			for (int i = 0; i < list.size(); i++) {
				if ("VIP".equals(list.get(i).getSubsystem())) {
					wInterfaceout = list.get(i);
				}
				if ("REGENT".equals(list.get(i).getSubsystem())) {
					wInterfaceout = list.get(i);
				}
				if ("Zhx".equals(list.get(i).getSubsystem())) {
					wInterfaceout = list.get(i);
				}
			}
			/* 百胜 */
			if (wInterfaceout != null && "VIP".equals(wInterfaceout.getSubsystem())) {
				
			}else if (wInterfaceout != null && "REGENT".equals(wInterfaceout.getSubsystem())
					&& wInterfaceout.getUrlsup() != null && !"".equals(wInterfaceout.getUrlsup())
					&& wInterfaceout.getKeysup() != null && !"".equals(wInterfaceout.getKeysup())
					&& wInterfaceout.getPassword() != null && !"".equals(wInterfaceout.getPassword())) {
				
			}else if(wInterfaceout != null && "REGENT".equals(wInterfaceout.getSubsystem())){
				// End date, store list and sending store are derived as in preseent, with this
				// call's now as the time compared with the begin time.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String enddate = sdf.format(wTicket.getEndtime());
                if (wTicket.getEffectiveday() != 0) {
                    Calendar c = Calendar.getInstance();
                    if (now.getTime() < wTicket.getBegintime().getTime()) {
                        c.setTime(wTicket.getBegintime());
                    }
                    c.add(Calendar.DATE, wTicket.getEffectiveday());
                    enddate = sdf.format(c.getTime());
                }
                String CustLst = "";
                if (wTicket.getUseshop() == 1) {
                    CustLst = "全部";
                } else {
                    WTicketdeptExample wTicketdeptExample = new WTicketdeptExample();
                    wTicketdeptExample.createCriteria().andTicketidEqualTo(wTicket.getTicketid());
                    List<WTicketdept> wTicketdeptslist = iwTicketDeptService.selectByExample(wTicketdeptExample);
                    for (int i = 0; i < wTicketdeptslist.size(); i++) {
                        Department department = departmentMapper.selectByPrimaryKey(wTicketdeptslist.get(i).getDepartmentid());
                        if (department != null) {
                            if (department.getCode() != null && !"".equals(department.getCode())) {
                                CustLst = CustLst + "," + department.getCode();
                            }
                        }
                    }
                    if (CustLst != null && !"".equals(CustLst)) {
                        CustLst = CustLst.substring(1, CustLst.length());
                    }
                }
                String SendCust = "";
                WConfig wConfig = configMapper.selectByPrimaryKey((short) 30);
                if (wConfig != null) {
                    if (wConfig.getItemvalue() != null && !"".equals(wConfig.getItemvalue())) {
                        Department department = departmentMapper.selectByPrimaryKey(wConfig.getItemvalue());
                        if (department != null) {
                            if (department.getCode() != null && !"".equals(department.getCode())) {
                                SendCust = department.getCode();
                            }
                        }
                    }
                }
			    sendRegentCoupon(vip.getVipno(),ticketno,new BigDecimal(wTicket.getParvalue().intValue()),enddate,CustLst,SendCust,"");
			}else if(wInterfaceout != null && "Zhx".equals(wInterfaceout.getSubsystem())){
				
			}
		}
	}

	/**
	 * Records today's sign-in for the member and hands out the configured rewards. Returns hadsign
	 * when the member already signed in today, novip without a member, closesign when sign-in is
	 * off, and success otherwise.
	 */
	@Override
	public String vipsign(Vip vip) {
		String result = "";
		String signin = "0";
		String signday = "";
		String signpoint = "0";
		String signamt = "0";
		String signcoupon = "";
		String presentpoint = "";
		String presentamt = "";
		String presentcoupon = "";
		
		// Sign-in settings are read from eight config rows and assigned by ConfigID: 113 set to 1
		// turns sign-in on, 114 is the interval, 115 and 135 the point and stored value amounts,
		// 218 a ticket id, and 219, 220 and 221 set to 1 enable the point, stored value and coupon
		// gifts. Missing rows keep the defaults above.
		List<Short> cShorts = new ArrayList<>();
		cShorts.add((short) 113);
		cShorts.add((short) 114);
		cShorts.add((short) 115);
		cShorts.add((short) 135);
		cShorts.add((short) 218);
		cShorts.add((short) 219);
		cShorts.add((short) 220);
		cShorts.add((short) 221);
		WConfigExample example = new WConfigExample();
		example.createCriteria().andConfigidIn(cShorts);
		example.setOrderByClause(" ConfigID ASC");
		List<WConfig> wConfiglists = configMapper.selectByExample(example);
		for (int i = 0; i < wConfiglists.size(); i++) {
			if(wConfiglists.get(i).getConfigid() == 113){
				signin = wConfiglists.get(i).getItemvalue();
				if(signin == null || "".equals(signin)){
				    signin = "0";
				}
			}
			if(wConfiglists.get(i).getConfigid() == 114){
				signday = wConfiglists.get(i).getItemvalue();
			}
			if(wConfiglists.get(i).getConfigid() == 115){
				signpoint = wConfiglists.get(i).getItemvalue();
			}
			if(wConfiglists.get(i).getConfigid() == 135){
				signamt = wConfiglists.get(i).getItemvalue();
			}
			if(wConfiglists.get(i).getConfigid() == 218){
				// The ticket id is used only when it is not blank or the text null or undefined
				// and names an existing ticket; signcoupon then holds that ticket's id. A
				// non-numeric value makes Long.valueOf throw.
				if(wConfiglists.get(i).getItemvalue() != null && !"".equals(wConfiglists.get(i).getItemvalue().trim()) && !"null".equals(wConfiglists.get(i).getItemvalue().trim().toLowerCase()) && !"undefined".equals(wConfiglists.get(i).getItemvalue().trim().toLowerCase())){
					WTicket wTicket = ticketMapper.selectByPrimaryKey(Long.valueOf(wConfiglists.get(i).getItemvalue()));
					if(wTicket != null){
						signcoupon = String.valueOf(wTicket.getTicketid());
					}
				}
			}
			if(wConfiglists.get(i).getConfigid() == 219){
				presentpoint = wConfiglists.get(i).getItemvalue();
			}
			if(wConfiglists.get(i).getConfigid() == 220){
				presentamt = wConfiglists.get(i).getItemvalue();
			}
			if(wConfiglists.get(i).getConfigid() == 221){
				presentcoupon = wConfiglists.get(i).getItemvalue();
			}
		}
		
		if("1".equals(signin)){
			if(vip != null){
				// One sign-in row per member, keyed by vipid.
				WSignin wSignin = wSigninMapper.selectByPrimaryKey(vip.getVipid());
				if(wSignin!= null){
					if (signday != null && !"".equals(signday) && !"1".equals(signday)) {
						Calendar c1 = Calendar.getInstance();
						Calendar c2 = Calendar.getInstance();
						c1.setTime(wSignin.getLastsign());
						c2.setTime(new Date());
						
						
						// Day numbers count whole days since the epoch in local time: adding the
						// zone offset before toDays gives two times on the same local calendar day
						// the same number. Example: 23:30 yesterday and 00:10 today differ by 1
						// although they are 40 minutes apart. The difference is made absolute.
						int day1 = (int) TimeUnit.MILLISECONDS.toDays(c1.getTimeInMillis() + c1.getTimeZone().getOffset(c1.getTimeInMillis()));
						int day2 = (int) TimeUnit.MILLISECONDS.toDays(c2.getTimeInMillis() + c2.getTimeZone().getOffset(c2.getTimeInMillis()));
						int between = day2 - day1;
						between = Math.abs(between);
						
						// The next day extends the streak by one, the same day returns hadsign
						// with nothing written, and any longer gap restarts it at 1.
						if (between == 1) {
							wSignin.setContinuoustimes(wSignin.getContinuoustimes() + 1);
						}else {
							if (between == 0) {
								result = "hadsign";
								return result;
							}else {
								wSignin.setContinuoustimes(1);
							}
							
						}
						wSignin.setLastsign(new Date());
					}else{
						// Without an interval the streak is not tracked: every new day sets it to
						// 1.
						Calendar c1 = Calendar.getInstance();
						Calendar c2 = Calendar.getInstance();
						c1.setTime(wSignin.getLastsign());
						c2.setTime(new Date());
						
						
						int day1 = (int) TimeUnit.MILLISECONDS.toDays(c1.getTimeInMillis() + c1.getTimeZone().getOffset(c1.getTimeInMillis()));
						int day2 = (int) TimeUnit.MILLISECONDS.toDays(c2.getTimeInMillis() + c2.getTimeZone().getOffset(c2.getTimeInMillis()));
						int between = day2 - day1;
						between = Math.abs(between);
						if (between == 0) {
							result = "hadsign";
							return result;
						}else {
							wSignin.setLastsign(new Date());
							wSignin.setContinuoustimes(1);
						}
						
					}
					// The total rises by one and the row is saved before any reward is sent, so a
					// failing reward does not undo the sign-in.
					wSignin.setTotaltime(wSignin.getTotaltime() + 1);
					wSigninMapper.updateByPrimaryKeySelective(wSignin);
				}else{
					// First sign-in ever: a new row with streak and total 1, which the reward
					// checks below then use.
					WSignin wSignin2 = new WSignin();
					wSignin2.setVipid(vip.getVipid());
					wSignin2.setLastsign(new Date());
					wSignin2.setContinuoustimes(1);
					wSignin2.setTotaltime(1);
					wSigninMapper.insertSelective(wSignin2);
					wSignin = wSignin2;
				}
				
				// Each gift needs its switch set to 1 and a non-empty, non-zero amount; stored
				// value and points apply the interval rule inside their own methods, while the
				// coupon's interval is checked here. Stored value goes first, then points, then
				// the coupon.
				if("1".equals(presentamt) && signamt != null && !"".equals(signamt) && !"0".equals(signamt)){
					signsentamt(wSignin, vip, signday, signamt);
				}
				if("1".equals(presentpoint) && signpoint != null && !"".equals(signpoint) && !"0".equals(signpoint)){
					signsentpoint(wSignin, vip, signday, signpoint);
				}
				if("1".equals(presentcoupon) && signcoupon != null && !"".equals(signcoupon) && !"0".equals(signcoupon)){
					if (signday != null && !"".equals(signday) && !"1".equals(signday)) {
						if (wSignin != null) {
							//连续签到次数大于等于间隔次数并且次数/间隔的次数余数为0
							if(wSignin.getContinuoustimes() >= Integer.valueOf(signday) && wSignin.getContinuoustimes()%Integer.valueOf(signday) == 0){
								signsentcoupon(wSignin, vip, signday, signcoupon);
							} 
						}
					}else{
						signsentcoupon(wSignin, vip, signday, signcoupon);
					}
				}
				// success is returned once the sign-in is saved, whether or not the rewards went
				// through.
				result = "success";
			}else{
				result = "novip";
			}
		}else{
			result = "closesign";
		}
		return result;
	}

	@Override
	public List<LinkedHashMap<String, Object>> getRegentData(String sql) {
		
		return vipMapper.getRegentData(sql);
	}

	@Override
	public Vip getRegentVip(Vip vip) {
		
		
		
		List<LinkedHashMap<String,Object>> CustomerVIPlist = null;
		List<LinkedHashMap<String,Object>> CustomerVIPlist2 = null;
		try {
			// Both lookups by vipno run against dataSource3, and the key goes back to dataSource
			// before the type, department and member queries below, which use the main database.
			MultipleDataSource.setDataSourceKey("dataSource3");
			CustomerVIPlist = iRegentApiService.getCustomerVIP_by_code(vip.getVipno());
			CustomerVIPlist2 = iRegentApiService.getCustomerVIPPoint_by_code(vip.getVipno());
			MultipleDataSource.setDataSourceKey("dataSource");
			boolean update_flag = false;
			// A points row alone is enough to save the member; the customer row's fields are
			// copied only when that row is present.
			if(CustomerVIPlist2 != null && CustomerVIPlist2.size()>0){
			    update_flag = true;
                vip.setUsablepoint(new BigDecimal(String.valueOf(CustomerVIPlist2.get(0).get("Point"))));
            }
            if(CustomerVIPlist != null && CustomerVIPlist.size()>0){
				update_flag = true;
				// String.valueOf turns a missing value into the text null, hence the checks
				// against null and NULL before each field is copied. The remote VIP value becomes
				// both code and vipno.
				String lj_code = String.valueOf(CustomerVIPlist.get(0).get("VIP"));
				String lj_name = String.valueOf(CustomerVIPlist.get(0).get("Name"));
				String lj_viptype = String.valueOf(CustomerVIPlist.get(0).get("VipGrade"));
				String lj_departmentid = String.valueOf(CustomerVIPlist.get(0).get("Customer_ID"));
				String lj_province = String.valueOf(CustomerVIPlist.get(0).get("Province"));
				String lj_city = String.valueOf(CustomerVIPlist.get(0).get("City"));
				String lj_sex = String.valueOf(CustomerVIPlist.get(0).get("Sex"));
				String lj_birth = String.valueOf(CustomerVIPlist.get(0).get("BirthDate"));
				String lj_email = String.valueOf(CustomerVIPlist.get(0).get("Email"));
				String lj_begindate = String.valueOf(CustomerVIPlist.get(0).get("BegainDate"));
				vip.setCode(lj_code);
				vip.setVipno(lj_code);
				if(lj_name != null && !"".equals(lj_name) && !"null".equals(lj_name) && !"NULL".equals(lj_name)){
				    vip.setVip(lj_name);
				}
				// The grade is matched to a local type by name and the customer id to a local
				// department by code; no match keeps the member's current value.
				if(lj_viptype != null && !"".equals(lj_viptype) && !"null".equals(lj_viptype) && !"NULL".equals(lj_viptype)){
				    ViptypeExample viptypeExample = new ViptypeExample();
				    viptypeExample.createCriteria().andViptypeEqualTo(lj_viptype);
				    List<Viptype> viptypeslist = viptypeMapper.selectByExample(viptypeExample);
				    if(viptypeslist != null && viptypeslist.size() > 0){
				        vip.setViptypeid(viptypeslist.get(0).getViptypeid());
				    }
				}
				if(lj_departmentid != null && !"".equals(lj_departmentid) && !"null".equals(lj_departmentid) && !"NULL".equals(lj_departmentid)){
				    DepartmentExample departmentExample = new DepartmentExample();
				    departmentExample.createCriteria().andCodeEqualTo(lj_departmentid);
				    List<Department> departmentslist = departmentMapper.selectByExample(departmentExample);
				    if(departmentslist != null && departmentslist.size() > 0 ){
				        vip.setDepartmentid(departmentslist.get(0).getDepartmentid());
				    }
				}
				if(lj_province != null && !"".equals(lj_province) && !"null".equals(lj_province) && !"NULL".equals(lj_province)){
				    vip.setProvince(lj_province);
				}
				if(lj_city != null && !"".equals(lj_city) && !"null".equals(lj_city) && !"NULL".equals(lj_city)){
				    vip.setCity(lj_city);
				}
				if(lj_sex != null && !"".equals(lj_sex) && !"null".equals(lj_sex) && !"NULL".equals(lj_sex)){
				    vip.setSex(lj_sex);
				}
				if(lj_birth != null && !"".equals(lj_birth) && !"null".equals(lj_birth) && !"NULL".equals(lj_birth)){
				    // Dates must parse as yyyy-MM-dd HH:mm:ss; another format throws into the
				    // catch, which skips the save and resets the data source key.
				    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				    Date date = sdf.parse(lj_birth);
				    vip.setBirthday(date);
				}
				if(lj_email != null && !"".equals(lj_email) && !"null".equals(lj_email) && !"NULL".equals(lj_email)){
				    vip.setEmail(lj_email);
				}
				if(lj_begindate != null && !"".equals(lj_begindate) && !"null".equals(lj_begindate) && !"NULL".equals(lj_begindate)){
				    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				    Date date = sdf.parse(lj_begindate);
				    vip.setBegindate(date);
				}
			}
			// The whole member is written with updateByPrimaryKey rather than the selective form
			// used elsewhere.
			if(update_flag){
                vipMapper.updateByPrimaryKey(vip);
            }
		} catch (Exception e) {
			e.printStackTrace();
			MultipleDataSource.setDataSourceKey("dataSource");
		}
		// The same object is returned, changed in place, even when the lookups fail.
		return vip;
	}

	@Override
	public List<LinkedHashMap<String, Object>> giftcard_salesdate(String employeeid, String giftcardid, PagingView page) {
		
		// Distinct days on which this employee sold this gift card (status not 0 and a buy time
		// set), newest first, paged through the purchasedate mapper entry.
		page.setOrderBy(" order by CONVERT(varchar(10),a.BuyTime,121) desc");
		employeeid = escapeSqlLiteral(employeeid);
		giftcardid = escapeSqlLiteral(giftcardid);
		String sql = "select CONVERT(varchar(10),a.BuyTime,121) as Date from W_GiftCardVip as a (nolock) "
				+ "where a.BuyTime is not null and a.Status<>0 and a.EmployeeID='"
				+ employeeid
				+ "' and a.GiftCardID='"+giftcardid+"' "
				+ "group by CONVERT(varchar(10),a.BuyTime,121)";
		return vipMapper.purchasedate(sql, page);
	}
	
	@Override
	public List<LinkedHashMap<String, Object>> percentage_salesdate(String employeeid, PagingView page) {
		
		// Same as giftcard_salesdate across all gift cards of the employee.
		page.setOrderBy(" order by CONVERT(varchar(10),a.BuyTime,121) desc");
		employeeid = escapeSqlLiteral(employeeid);
		String sql = "select CONVERT(varchar(10),a.BuyTime,121) as Date from W_GiftCardVip as a (nolock) "
				+ "where a.BuyTime is not null and a.Status<>0 and a.EmployeeID='"
				+ employeeid
				+ "' group by CONVERT(varchar(10),a.BuyTime,121)";
		return vipMapper.purchasedate(sql, page);
	}

	@Override
	public List<LinkedHashMap<String, Object>> percentage_saleslist(String employeeid, String dates) {

		employeeid = escapeSqlLiteral(employeeid);
		// Sales on the chosen days with buyer and GuidGain; dates go through toSqlInList as in
		// purchasehistory, and the query runs through the purchasehistory mapper entry.
		dates = toSqlInList(dates);
		String sql = "select a.GiftCardID,a.GiftCardNo,CONVERT(varchar(10),a.BuyTime,121) as Date,"
				+ "c.VIPID,c.VIP,c.PhotoUrl,a.GuidGain from W_GiftCardVip as a (nolock) "
				+ "inner join W_GiftCard as b (nolock) on a.GiftCardID=b.GiftCardID "
				+ "inner join VIP as c (nolock) on a.Vipid=c.VIPID "
				+ "where a.BuyTime is not null and a.Status<>0 " + "and a.EmployeeID='"
				+ employeeid + "' " + "and CONVERT(varchar(10),a.BuyTime,121) in ("
				+ dates + ") "
				+ "order by a.BuyTime desc,c.VIP asc ";
		return vipMapper
				.purchasehistory(sql);
	}
	
	@Override
	public List<LinkedHashMap<String, Object>> giftcard_saleslist(String employeeid, String giftcardid, String dates) {
		
		// Same as percentage_saleslist restricted to one gift card, without GuidGain.
		employeeid = escapeSqlLiteral(employeeid);
		giftcardid = escapeSqlLiteral(giftcardid);
		dates = toSqlInList(dates);
		String sql = "select a.GiftCardID,a.GiftCardNo,CONVERT(varchar(10),a.BuyTime,121) as Date,"
				+ "c.VIPID,c.VIP,c.PhotoUrl from W_GiftCardVip as a (nolock) "
				+ "inner join W_GiftCard as b (nolock) on a.GiftCardID=b.GiftCardID "
				+ "inner join VIP as c (nolock) on a.Vipid=c.VIPID "
				+ "where a.BuyTime is not null and a.Status<>0 " + "and a.EmployeeID='"
				+ employeeid + "' " + "and a.GiftCardID='"+giftcardid+"' and CONVERT(varchar(10),a.BuyTime,121) in ("
				+ dates + ") "
				+ "order by a.BuyTime desc,c.VIP asc ";
		return vipMapper.purchasehistory(sql);
	}

	@Override
	public Vip getVipIntegral(Vip vip) {
		
		WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
		wInterfaceoutExample.createCriteria().andActiveEqualTo((byte) 1);
		List<WInterfaceout> interfaceouts = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
		// Refreshes balance and points from the active interface; with no active row it reloads
		// the member from the local table by id instead, returning null if that row is gone.
		if(interfaceouts.size()>0){
			WInterfaceout wInterfaceout = new WInterfaceout();
			for (int i = 0; i < interfaceouts.size(); i++) {
                if ("VIP".equals(interfaceouts.get(i).getSubsystem())) {
                    wInterfaceout = interfaceouts.get(i);
                }
                if ("REGENT".equals(interfaceouts.get(i).getSubsystem())) {
                    wInterfaceout = interfaceouts.get(i);
                }
                if ("Zhx".equals(interfaceouts.get(i).getSubsystem())) {
                    wInterfaceout = interfaceouts.get(i);
                }
            }
			
			/* 百胜*/ 
			if(wInterfaceout != null && "VIP".equals(wInterfaceout.getSubsystem())){
				// The VIP-tag lookup uses vipno and mobile phone; on status 1 the first data entry
				// supplies money, points and a password kept on vip. Blank money gives 0, and
				// blank or null-text points give 0, before the selective update.
				JSONObject jsonObject = baisonApiService.getvipbytel(vip.getVipno(), vip.getMobilephone(), wInterfaceout);
				if(jsonObject!= null){
					String status = jsonObject.getString("status");
					if("1".equals(status)){
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						JSONObject jb = (JSONObject) jsonArray.get(0);
						String left_money = jb.getString("money");
					    String vip_integral = jb.getString("customer_integral");
					    String baisonpwd = jb.getString("password");
					    vip.setVippassword(baisonpwd);
					    if (left_money != null && !"".equals(left_money)) {
                            vip.setUsabledepositamount(new BigDecimal(left_money));
                        } else {
                            vip.setUsabledepositamount(BigDecimal.ZERO);
                        }
                        if(vip_integral != null && !"".equals(vip_integral) && !"null".equals(vip_integral)){
                            vip.setUsablepoint(new BigDecimal(vip_integral));
                        } else {
                            vip.setUsablepoint(BigDecimal.ZERO);
                        }
                        vipMapper.updateByPrimaryKeySelective(vip);
					}
				}
			}
			/* REGENT */ 
			else if(wInterfaceout != null && "REGENT".equals(wInterfaceout.getSubsystem())){
				List<LinkedHashMap<String,Object>> CustomerVIPlist = null;
				try {
				    // getRegentVip already refreshes and saves the member, points included; the
				    // points are then read again from dataSource3 and saved once more.
				    vip = getRegentVip(vip);
					MultipleDataSource.setDataSourceKey("dataSource3");
					CustomerVIPlist = iRegentApiService.getCustomerVIPPoint_by_code(vip.getVipno());
					MultipleDataSource.setDataSourceKey("dataSource");
		        } catch (Exception e) {
		            e.printStackTrace();
		            MultipleDataSource.setDataSourceKey("dataSource");
		        }
				if(CustomerVIPlist != null && CustomerVIPlist.size()>0){
					vip.setUsablepoint(new BigDecimal(String.valueOf(CustomerVIPlist.get(0).get("Point"))));
					vipMapper.updateByPrimaryKeySelective(vip);
				}
			}
			/* Zhx */
			else if(wInterfaceout != null && "Zhx".equals(wInterfaceout.getSubsystem())){
				// Zhx refreshing is left entirely to the versioned service's updateVip.
				if("F100".equals(wInterfaceout.getVersion())){
					iZhxF100ApiService.updateVip(wInterfaceout, vip);
				}else{
					iZhxApiService.updateVip(wInterfaceout, vip);
				}
			}
		}else{
			vip = vipMapper.selectByPrimaryKey(vip.getVipid());
		}
		return vip;
	}

	@Override
	public List<LinkedHashMap<String, Object>> getnews(String vipid) {
		// Eight counters come back as one row of scalar subqueries over the same escaped vipid:
		// orders by flag, returns, cart lines, repairs, pending distributers the member
		// recommended, and pending fittings.
		vipid = escapeSqlLiteral(vipid);
		String sql = "select (select count(*) nopay from EShopOrder (nolock) where order_flag=3 and VIPID='"+vipid+"') as nopay,"
				+ "(select count(*) nosend from EShopOrder (nolock) where order_flag in (4,8) and VIPID='"+vipid+"') as nosend,"
				+ "(select count(*) hadsend from EShopOrder (nolock) where order_flag=5 and VIPID='"+vipid+"') as hadsend,"
				+ "(select count(*) waitreturn from W_Return (nolock) where Status=3 and VIPID='"+vipid+"') as waitreturn,"
				+ "(select count(*) cart from W_Cart (nolock) where VIPID='"+vipid+"') as cart,"
				+ "(select count(*) repair from W_Repair (nolock) where Status in (1,3,5) and VIPID='"+vipid+"') as repair,"
				+ "(select count(*) destributer from W_Distributer where Status=0 and RecommenderVIP='"+vipid+"') as destributer ,"
				+ "(select count(*) waitfitting from W_Fitting where  Appointmented in (0,4) and Visit in(0,1,2) and VIPID='"+vipid+"') as waitfitting";
		
		return wGuideMapper.news(sql);
	}

	@Override
	public HashMap<String, Object> selectnoViplist(String conditions, int pageno, int pagesize) {

		// Same paging and order as selectViplist, sent to the mapper's selectnoViplist statement.
		PagingView page = new PagingView(pageno);
		page.setPageSize(pagesize);
		page.setOrderBy(" order by a.BeginDate desc,a.VIPID desc");

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("conditions", conditions);
		map.put("page", page);

		List<LinkedHashMap<String, Object>> vips = vipMapper.selectnoViplist(map);

		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("vip", vips);
		map1.put("page", page);
		return map1;
	}

    @Override
    public void updateVipNo(String vipid,String vipno) {
        // Passes vipid and vipno under those keys to the mapper's update.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("vipid", vipid);
        map.put("vipno", vipno);
        vipMapper.updateVipNo(map);
    }

    @Override
    public void refrashVip(Vip vip) {
        // Only REGENT and Zhx rows are considered, the last in list order winning. A REGENT row
        // with URL, key and password uses updatevipinfo, a Zhx row with key and password the
        // versioned updateVip, and a REGENT row lacking API settings falls back to getRegentVip's
        // read from the second database.
        WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
        wInterfaceoutExample.createCriteria().andActiveEqualTo((byte) 1);
        List<WInterfaceout> interfaceouts = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
        if (interfaceouts.size() > 0) {
            WInterfaceout wInterfaceout = new WInterfaceout();
            for (int i = 0; i < interfaceouts.size(); i++) {
                if ("REGENT".equals(interfaceouts.get(i).getSubsystem())) {
                    wInterfaceout = interfaceouts.get(i);
                }
                if ("Zhx".equals(interfaceouts.get(i).getSubsystem())) {
                    wInterfaceout = interfaceouts.get(i);
                }
            }
            /* REGENT */
            if (wInterfaceout != null && "REGENT".equals(wInterfaceout.getSubsystem())
                    && wInterfaceout.getUrlsup() != null && !"".equals(wInterfaceout.getUrlsup())
                    && wInterfaceout.getKeysup() != null && !"".equals(wInterfaceout.getKeysup())
                    && wInterfaceout.getPassword() != null && !"".equals(wInterfaceout.getPassword())) {
                iMyRegentApiService.updatevipinfo(wInterfaceout.getUrlsup(), wInterfaceout.getKeysup(), wInterfaceout.getPassword(), vip);
            }
            /* Zhx */
            else if(wInterfaceout != null && "Zhx".equals(wInterfaceout.getSubsystem())
                    && !"".equals(wInterfaceout.getKeysup())
                    && wInterfaceout.getPassword() != null && !"".equals(wInterfaceout.getPassword())){
                if("F100".equals(wInterfaceout.getVersion())){
                    iZhxF100ApiService.updateVip(wInterfaceout, vip);
                }else{
                    iZhxApiService.updateVip(wInterfaceout, vip);
                }
            }
            /* REGENT(未配置接口地址时直连数据库) */
            else if (wInterfaceout != null && "REGENT".equals(wInterfaceout.getSubsystem())) {
                getRegentVip(vip);
            }
        }
    }

	@Override
	public JsonMessage doSetLable(List<LinkedHashMap<String, Object>> viplist
			,String labelid,WUser user,String vips,String addtype) {
		JsonMessage msg = new JsonMessage();

		int success = 0;
		String sp = "";
		String vipstr = vips;
		// One timestamp is shared by every log line this call writes.
		final Date senddate = new Date();

		WLabel wLabel = null;
		List<Integer> labelidList = new ArrayList<>();
		// A label id must name an existing label. The ids of all type 9 labels are gathered as
		// well; with addtype 2 those are removed from each member before the chosen label is
		// added.
		if (labelid != null && !labelid.equals("")) {
			wLabel = wLabelMapper.selectByPrimaryKey(Integer.valueOf(labelid));
			if (wLabel == null) {
				msg.setCode("0");
				msg.setMessage("系统找不到对应的标签。");
				return msg;
			} 
			/*
			 * 清除标签
			 */
			WLabelExample example = new WLabelExample();
			example.createCriteria().andLabeltypeEqualTo((byte)9);
			List<WLabel> list = wLabelMapper.selectByExample(example);
			for (int i = 0; i < list.size(); i++) {
				labelidList.add(list.get(i).getLabelid());
			}
		}
		// A blank label id with members fails; with an empty member list the call returns code 1
		// and count 0.
		if (wLabel == null && viplist.size() > 0) {
			msg.setCode("0");
			msg.setMessage("系统找不到对应的标签。");
			return msg;
		}
		for (LinkedHashMap<String, Object> vip : viplist) {
			Vip v = new Vip();
			v.setVipid(vip.get("VIPID") == null ? "" : vip.get("VIPID")
					.toString());
			v.setVipno(vip.get("VIPNO") == null ? "" : vip.get("VIPNO")
					.toString());
			v.setVip(vip.get("VIP") == null ? "" : vip.get("VIP")
					.toString());
			v.setMobilephone(vip.get("MobilePhone") == null ? "" : vip
					.get("MobilePhone").toString());
			v.setCode(vip.get("Code") == null ? "" : vip.get("Code")
					.toString());
			v.setWxid(vip.get("wxId") == null ? "" : vip.get("wxId")
					.toString());
			/*
			 * 清除标签
			 */
			if("2".equals(addtype)){
				// Clearing issues one delete by composite key per type 9 label per member, whether
				// the link exists or not.
				if (labelidList.size() > 0) {
					for (int i = 0; i < labelidList.size(); i++) {
						WViplabelKey key = new WViplabelKey();
						key.setLabelid(labelidList.get(i));
						key.setVipid(v.getVipid());
						wViplabelMapper.deleteByPrimaryKey(key);
					}
				}
			}
			/* 
			 * 重复标签避免 
			 */
			WViplabelExample example = new WViplabelExample();
			// The link is added only when the member lacks it, so repeating the call adds no
			// duplicate rows, yet the member still counts toward success.
			example.createCriteria().andVipidEqualTo(v.getVipid()).andLabelidEqualTo(wLabel.getLabelid());
			List<WViplabelKey> list = wViplabelMapper.selectByExample(example);
			if(list == null || list.size() < 1){
				WViplabelKey key = new WViplabelKey();
				key.setLabelid(wLabel.getLabelid());
				key.setVipid(v.getVipid());
				wViplabelMapper.insertSelective(key);
			}
			
			success = success+1;
			sp = "成功";
			// When the caller passes no vips text, a list is built from each member's name
			// followed by phone, joined by /; otherwise the caller's text is logged as given.
			if (vips.equals("")) {
				if (!vipstr.equals(""))
					vipstr = vipstr + "/";
				vipstr = vipstr + v.getVip() + v.getMobilephone();
			}
		}
		if (success > 0 && sp != "") {
			sp = "设置" + sp + "（" + String.valueOf(success) + "人）：" + vipstr;

			// Log lines hold at most 100 characters, so the text is cut into 100-character pieces:
			// 250 characters give two full lines and a final 50.
			while (sp.length() > 100) {
				String str = sp.substring(0, 100);
				logsService.insert(senddate, (byte) 1, user.getUserid(),
						user.getUsername(), 807, "会员营销", 807007, "设置标签",
						str);
				sp = sp.substring(100);
			}

			if (sp.length() > 0)
				logsService.insert(senddate, (byte) 1, user.getUserid(),
						user.getUsername(), 807, "会员营销", 807007, "设置标签",
						sp);
		}

		msg.setCode("1");
		msg.setData(success);

		return msg;
	}

	@Override
	public LinkedHashMap<String, Object> getVipsNum(String day) {
		LinkedHashMap<String,Object> map = new LinkedHashMap<>();
		String sql="";
		// The total comes from a dedicated mapper query; most counts below run raw SQL and leave
		// out the row with VIPID -111.
		int vipcount = vipMapper.selectCountVips();
		map.put("vipcount", vipcount);
		if(day != null && !day.isEmpty()){
			// day splits members by days since BeginDate: up to day days is new, more is old, and
			// a null BeginDate counts as 0 days and lands in new. Without day, new is 0 and old is
			// every member. A non-integer day makes parseInt throw.
			int days = Integer.parseInt(day.trim());
			sql = "select COUNT(*) from vip where  ISNULL (datediff(day,BeginDate,getdate()),0)  <="+days+" and  VIPID <>'-111'";
			int newvip = vipMapper.selectVipsNum(sql);
			map.put("newvip", newvip);
			sql = "select COUNT(*) from vip where datediff(day,BeginDate,getdate()) >"+days+" and  VIPID <>'-111'";
			int oldvip= vipMapper.selectVipsNum(sql);
			map.put("oldvip", oldvip);
		}else {
			sql = "select COUNT(*) from vip  where  VIPID <>'-111' ";
			int oldvip= vipMapper.selectVipsNum(sql);
			map.put("newvip", 0);
			map.put("oldvip", oldvip);
		}
		
		// Week start is computed as the whole weeks between day 0 and today, added back to day 0.
		sql = "select COUNT(*) from vip where  BeginDate >= DATEADD(WEEK, DATEDIFF(WEEK, 0,GETDATE()), 0) and BeginDate < DATEADD(WEEK, DATEDIFF(WEEK, 0,GETDATE())+1, 1)  and  VIPID <>'-111'";
		int thisweekvip = vipMapper.selectVipsNum(sql);
		map.put("thisweekvip", thisweekvip);
		
		sql = "select COUNT(*) from vip where datediff(month,BeginDate,getdate())=0 and VIPID <>'-111'";
		int thismonthvip = vipMapper.selectVipsNum(sql);
		map.put("thismonthvip", thismonthvip);
		
		//本周生日
		sql = "select count(1) from vip  WHERE DATEADD(Year,DATEDIFF(Year,Birthday,DATEADD(WEEK, DATEDIFF(WEEK, 0,GETDATE()), 0)),Birthday)>= DATEADD(WEEK, DATEDIFF(WEEK, 0,GETDATE()), 0) "
				+ "AND  DATEADD(Year,DATEDIFF(Year,Birthday,DATEADD(WEEK, DATEDIFF(WEEK, 0,GETDATE()), 0)),Birthday)< DATEADD(WEEK, DATEDIFF(WEEK, 0, GETDATE()) + 1, 0)"
				+ "or DATEADD(Year,DATEDIFF(Year,Birthday,DATEADD(WEEK, DATEDIFF(WEEK, 0,GETDATE()+1), 0)),Birthday)>= DATEADD(WEEK, DATEDIFF(WEEK, 0,GETDATE()), 0) "
				+ "AND  DATEADD(Year,DATEDIFF(Year,Birthday,DATEADD(WEEK, DATEDIFF(WEEK, 0,GETDATE())+1, 0)),Birthday)< DATEADD(WEEK, DATEDIFF(WEEK, 0, GETDATE()) + 1, 0) and VIPID <>'-111'";
		// The query built above moves each birthday into the year of the current week's start with
		// DATEADD and DATEDIFF on Year, then tests it against that week's range.
		int thisweekbirthDay = vipMapper.selectVipsNum(sql);
		map.put("thisweekbirthDay", thisweekbirthDay);
		
		
		sql = "select  COUNT(*) from vip WHERE MONTH( BirthDay) = MONTH ( GetDate() )";
		int thismonthbirthDay = vipMapper.selectVipsNum(sql);
		map.put("thismonthbirthDay", thismonthbirthDay);
		//下周生日
		sql = "select  COUNT(*) from vip WHERE DATEADD(Year,DATEDIFF(Year,Birthday,DATEADD(WEEK, DATEDIFF(WEEK, 0,GETDATE())+1, 0)),Birthday)>= DATEADD(WEEK, DATEDIFF(WEEK, 0,GETDATE())+1, 0) "
				+ "AND  DATEADD(Year,DATEDIFF(Year,Birthday,DATEADD(WEEK, DATEDIFF(WEEK, 0,GETDATE())+1, 0)),Birthday)< DATEADD(WEEK, DATEDIFF(WEEK, 0, GETDATE()) + 2, 0)"
				+ "or DATEADD(Year,DATEDIFF(Year,Birthday,DATEADD(WEEK, DATEDIFF(WEEK, 0,GETDATE()+2), 0)),Birthday)>= DATEADD(WEEK, DATEDIFF(WEEK, 0,GETDATE())+1, 0) "
				+ "AND  DATEADD(Year,DATEDIFF(Year,Birthday,DATEADD(WEEK, DATEDIFF(WEEK, 0,GETDATE())+2, 0)),Birthday)< DATEADD(WEEK, DATEDIFF(WEEK, 0, GETDATE()) + 2, 0) and VIPID <>'-111'";
		int nextweekbirthDay = vipMapper.selectVipsNum(sql);
		map.put("nextweekbirthDay", nextweekbirthDay);
		//下个月生日
		sql = "SELECT  COUNT(*) FROM vip WHERE (DatePart(mm,birthday) - DatePart(mm, GetDate()) = 1"
				+ " or DatePart(mm, GetDate())=12 and DatePart(mm,birthday)=1) and VIPID <>'-111'";
		// The query built above counts birth months one above the current month, plus January when
		// the current month is December; in November it counts December birthdays.
		int nextmonthbirthDay = vipMapper.selectVipsNum(sql);
		map.put("nextmonthbirthDay", nextmonthbirthDay);
		return map;
	}

	@Override
	public HashMap<String, Object> getGroupVipsList(String pageno, int pagesize,String type,String day) {
		List<LinkedHashMap<String, Object>> groupVipsList = new ArrayList<LinkedHashMap<String,Object>>(); 
		// pageno arrives as text and is parsed; getGroupCondition supplies the join fragment that
		// the mapper's list query applies.
		PagingView page = new PagingView(Integer.valueOf(pageno));
		page.setPageSize(pagesize);
		String conditions = getGroupCondition(type,day);
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("conditions", conditions);
		map.put("page", page);
		
		// Type 3 without a day gets the shared empty literal back from getGroupCondition, so this
		// check holds and the query is skipped, returning an empty list.
		if(!(conditions=="" && type.equals("3"))){
			groupVipsList = vipMapper.selectGroupViplist(map);
		}
		
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("groupVipsList", groupVipsList);
		map1.put("page", page);
		return map1;
	}

	@Override
	public List<LinkedHashMap<String, Object>> getGroupVipsList(String type, String day) {
		// Export form of the same grouping without paging, through outputGroupViplist.
		List<LinkedHashMap<String, Object>> groupVipsList = new ArrayList<LinkedHashMap<String,Object>>(); 
		HashMap<String, Object> map = new HashMap<String, Object>();
		String conditions = getGroupCondition(type,day);
		
		map.put("conditions", conditions);
		
		if(!(conditions=="" && type.equals("3"))){
			groupVipsList = vipMapper.outputGroupViplist(map);
		}
		return groupVipsList;
	}

	/**
	 * Returns a join fragment that narrows the caller's query to one member group; every fragment
	 * joins on a.vipid, so the query's a alias must carry vipid. Unknown types return the empty
	 * string and add no join.
	 */
	private String getGroupCondition(String type,String day) {
		String conditions = "";
		switch (type) {
		case "2":   //过期会员
			if(day != null && !day.isEmpty()){
				// day is parsed as an int before it is placed in the SQL, so non-numeric text
				// throws instead of reaching the query.
				conditions = " join (select vipid from vip where datediff(day,BeginDate,getdate()) >"+Integer.parseInt(day.trim())+") groupVip on a.vipid=groupVip.vipid ";
			}
			break;
		case "3":  //有效会员
			if(day != null && !day.isEmpty()){
				conditions = " join (select vipid from vip where  ISNULL (datediff(day,BeginDate,getdate()),0)  <="+Integer.parseInt(day.trim())+") groupVip on a.vipid=groupVip.vipid ";
			}
			break;
		case "4":  //本周新会员
			conditions = " join (select vipid from vip where  BeginDate >= DATEADD(WEEK, DATEDIFF(WEEK, 0,GETDATE()), 0) and BeginDate < DATEADD(WEEK, DATEDIFF(WEEK, 0,GETDATE())+1, 1)) groupVip  on a.vipid=groupVip.vipid  ";
			break;
		case "5":  //本月新会员
			conditions = " join ( select vipid from vip where datediff(month,BeginDate,getdate())=0) groupVip  on a.vipid=groupVip.vipid ";
			break;
		case "6":  //本周生日
			conditions = " join (select vipid from vip  WHERE DATEADD(Year,DATEDIFF(Year,Birthday,DATEADD(WEEK, DATEDIFF(WEEK, 0,GETDATE()), 0)),Birthday)>= DATEADD(WEEK, DATEDIFF(WEEK, 0,GETDATE()), 0) "
					+ "AND  DATEADD(Year,DATEDIFF(Year,Birthday,DATEADD(WEEK, DATEDIFF(WEEK, 0,GETDATE()), 0)),Birthday)< DATEADD(WEEK, DATEDIFF(WEEK, 0, GETDATE()) + 1, 0)"
					+ "or DATEADD(Year,DATEDIFF(Year,Birthday,DATEADD(WEEK, DATEDIFF(WEEK, 0,GETDATE()+1), 0)),Birthday)>= DATEADD(WEEK, DATEDIFF(WEEK, 0,GETDATE()), 0) "
					+ "AND  DATEADD(Year,DATEDIFF(Year,Birthday,DATEADD(WEEK, DATEDIFF(WEEK, 0,GETDATE())+1, 0)),Birthday)< DATEADD(WEEK, DATEDIFF(WEEK, 0, GETDATE()) + 1, 0)) groupVip  on a.vipid=groupVip.vipid ";
			break;
		case "7":  //下周生日
			conditions = " join (select vipid from vip WHERE DATEADD(Year,DATEDIFF(Year,Birthday,DATEADD(WEEK, DATEDIFF(WEEK, 0,GETDATE())+1, 0)),Birthday)>= DATEADD(WEEK, DATEDIFF(WEEK, 0,GETDATE())+1, 0) "
					+ "AND  DATEADD(Year,DATEDIFF(Year,Birthday,DATEADD(WEEK, DATEDIFF(WEEK, 0,GETDATE())+1, 0)),Birthday)< DATEADD(WEEK, DATEDIFF(WEEK, 0, GETDATE()) + 2, 0)"
					+ "or DATEADD(Year,DATEDIFF(Year,Birthday,DATEADD(WEEK, DATEDIFF(WEEK, 0,GETDATE()+2), 0)),Birthday)>= DATEADD(WEEK, DATEDIFF(WEEK, 0,GETDATE())+1, 0) "
					+ "AND  DATEADD(Year,DATEDIFF(Year,Birthday,DATEADD(WEEK, DATEDIFF(WEEK, 0,GETDATE())+2, 0)),Birthday)< DATEADD(WEEK, DATEDIFF(WEEK, 0, GETDATE()) + 2, 0)) groupVip  on a.vipid=groupVip.vipid  ";
			break;
		case "8":  //本月生日
			conditions = " join (select vipid from vip WHERE MONTH( BirthDay) = MONTH ( GetDate() )) groupVip  on a.vipid=groupVip.vipid ";
			break;
		case "9":	//下月生日
			conditions = " join (SELECT  vipid FROM vip WHERE DatePart(mm,birthday) - DatePart(mm, GetDate()) = 1"
					+ "or DatePart(mm, GetDate())=12 and DatePart(mm,birthday)=1) groupVip  on a.vipid=groupVip.vipid  ";
			break;
		}
		return conditions;
	}
}
