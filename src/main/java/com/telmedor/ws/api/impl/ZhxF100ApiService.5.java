package com.telmedor.ws.api.impl;
import com.telmedor.ws.api.IZhxF100ApiService;
import com.telmedor.ws.data.dao.VipMapper;
import com.telmedor.ws.data.dao.ViptypeMapper;
import com.telmedor.ws.data.dao.WConfigMapper;
import com.telmedor.ws.data.dao.WDistributerMapper;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.dao.WVisitorsMapper;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.DepartmentExample;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.VipExample;
import com.telmedor.ws.data.entity.Viptype;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WDistributer;
import com.telmedor.ws.data.entity.WDistributerExample;
import com.telmedor.ws.data.entity.WGuide;
import com.telmedor.ws.data.entity.WGuideExample;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.data.entity.WVisitors;
import com.telmedor.ws.data.entity.WVisitorsExample;
import com.telmedor.ws.data.entity.WeixinUserInfo;
import com.telmedor.ws.service.IBaseService;
import com.telmedor.ws.service.IEmployeeService;
import com.telmedor.ws.service.IWGuideService;
import com.telmedor.ws.service.IWInviterService;
import com.telmedor.ws.service.impl.WechatService;
import com.telmedor.ws.util.DBUtil;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("ZhxF100ApiService")
public class ZhxF100ApiService implements IZhxF100ApiService {

	@Autowired
	IEmployeeService iEmployeeService;

	@Autowired
	IBaseService iBaseService;

	@Autowired
	com.telmedor.ws.service.impl.DepartmentService departmentService;

	@Autowired
	WechatService wechatService;

	@Autowired
	DBUtil dbUtil;

	@Autowired
	IWGuideService iwGuideService;

	@Autowired
	WConfigMapper wConfigMapper;

	@Autowired
	VipMapper vipMapper;

	@Autowired
	IWInviterService iwInviterService;

	// 会员注册
	public String saveVip(HttpServletRequest request, Map<String, String> map) {

		// Returns the add_or_set_vip result, "succ,new" once an inviter is recorded, or "" if any
		// step throws before add_or_set_vip runs.
		String err = "";

		String phone = map.get("mobile");
		String wxid = "";
		String RecommenderCode = "";
		String wxname = "";
		String wxheadurl = "";
		String departmentid = "";
		String guideshareid = "";
		String registtype = "";
		int wxsex = 0;
		String wxprovince = "";
		String wxcity = "";

		if (map.get("wxid") != null && !map.get("wxid").equals("")) {
			wxid = map.get("wxid");
		}
		if (map.get("RecommenderCode") != null
				&& !map.get("RecommenderCode").equals("")) {
			RecommenderCode = map.get("RecommenderCode");
		}
		if (map.get("wxname") != null && !map.get("wxname").equals("")) {
			wxname = map.get("wxname");
		}
		if (map.get("wxheadurl") != null && !map.get("wxheadurl").equals("")) {
			wxheadurl = map.get("wxheadurl");
		}
		if (map.get("departmentid") != null && !map.get("departmentid").equals("")) {
			departmentid = map.get("departmentid");
		}
		if (map.get("guideshareid") != null && !map.get("guideshareid").equals("")) {
			guideshareid = map.get("guideshareid");
		}

		// Literal "null", "NULL" and "undefined" from the client count as blank. The session value
		// "giftcardguideid" is used instead and may itself be null.
		if (guideshareid == null || "".equals(guideshareid)
				|| "null".equals(guideshareid) || "NULL".equals(guideshareid)
				|| "undefined".equals(guideshareid)) {
			guideshareid = (String) request.getSession().getAttribute(
					"giftcardguideid");
		}

		if (map.get("registtype") != null && !map.get("registtype").equals("")) {
			registtype = map.get("registtype");
		}
		if (map.get("wxsex") != null && !map.get("wxsex").equals("")) {
			wxsex = Integer
					.valueOf(map.get("wxsex")
							== null
							? "0"
							: ("".equals(map.get("wxsex")) ? "0"
							: map.get("wxsex")));
		}
		if (map.get("wxprovince") != null
				&& !map.get("wxprovince").equals("")) {
			wxprovince = map.get("wxprovince");
		}
		if (map.get("wxcity") != null && !map.get("wxcity").equals("")) {
			wxcity = map.get("wxcity");
		}
		// 推荐人id
		String recommenderid = RecommenderCode;

		String interactiontime = (String) request.getSession().getAttribute(
				"interactiontime");

		// A registtype that is blank or contains "null" is derived. It is 2 with a recommender
		// code, 1 with only a wxid, and 5 otherwise.
		if (registtype == null || "".equals(registtype)
				|| registtype.indexOf("null") > -1) {
			if (RecommenderCode != null && !"".equals(RecommenderCode)
					&& RecommenderCode.indexOf("null") < 0) {
				// 推荐注册
				registtype = "2";
			} else {
				if (wxid != null && !"".equals(wxid)) {
					// 普通微信注册
					registtype = "1";
				} else {
					// 普通注册
					registtype = "5";
				}
			}
		}

		// Only a department that exists and is not stopped is kept. Clearing it lets the
		// recommender's department be inherited below.
		if(departmentid != null&&!"".equals(departmentid)) {
			DepartmentExample departmentExample = new DepartmentExample();
			departmentExample.createCriteria().andDepartmentidEqualTo(departmentid).andStopflagEqualTo(false);
			List<Department> departmentslist = departmentService.selectByExample(departmentExample);
			if (departmentslist.size() < 1) {
				departmentid = "";
			}
		}
		// 推荐人id存在时
		if (RecommenderCode != null && !RecommenderCode.equals("")) {
			// recommenderid keeps the key that was passed in, while RecommenderCode becomes the
			// recommender's code. Later primary-key lookups use recommenderid, and code lookups
			// use RecommenderCode.
			Vip revVip = (Vip) iBaseService.selectByPrimaryKey(
					RecommenderCode, VipMapper.class, "selectByPrimaryKey");
			if(departmentid == null || "".equals(departmentid))
			{
				WConfigExample wConfigExample = new WConfigExample();
				// Only the first kind-57 row is checked. Its itemvalue must be exactly "1" for the
				// recommender's department to be inherited.
				wConfigExample.createCriteria().andKindEqualTo("57");
				List<WConfig> wConfigs = iBaseService.selectByExample(wConfigExample, WConfigMapper.class, "selectByExample");
				if (wConfigs!=null && wConfigs.size() > 0){
					if (wConfigs.get(0).getItemvalue().equals("1")){
						if (revVip != null && revVip.getDepartmentid() != null && !revVip.getDepartmentid().equals("")){
							departmentid = revVip.getDepartmentid();
						}
					}
				}
			}

			if (revVip != null && revVip.getCode() != null
					&& !revVip.getCode().equals("")) {
				RecommenderCode = revVip.getCode();
			}
		}

		try {

			// 创建会员
			String enpwd = "";
			// Registers with an empty password. A non-numeric registtype throws here, so nothing
			// is created and "" is returned.
			String vipcode = dbUtil.wx_registerVIPByWeiXin(phone, wxid,
					enpwd, "", RecommenderCode, wxname, wxheadurl,
					departmentid, 0, Integer.valueOf(registtype));

			VipExample example = new VipExample();
			example.createCriteria().andCodeEqualTo(vipcode);
			Vip vip = (Vip) iBaseService.selectByExample(example, VipMapper.class,
					"selectByExample").get(0);

			// The selective update skips null fields, so the stored enrollment date is left as is
			// there. The full update after success writes every field.
			vip.setEnrollmentdate(null);

			// This wConfig is read again before the inviter step. That step runs only when config
			// 246 exists and its value is not "1".
			WConfig wConfig = wConfigMapper.selectByPrimaryKey(Short
					.valueOf("246"));
			if (wConfig != null && wConfig.getItemvalue() != null
					&& "2".equals(wConfig.getItemvalue().trim())) {

				vip.setCode(phone);
				vipMapper.updateByPrimaryKeySelective(vip);
			}

			if (recommenderid != null && !recommenderid.equals("")) {
				// Copies the recommender's belongguide. It also inserts a copy of the
				// recommender's default guide row under the new member's vipid, with a new created
				// date and no last chat date.
				Vip revVip = vipMapper.selectByPrimaryKey(recommenderid);
				if (revVip != null && revVip.getCode() != null
						&& !revVip.getCode().equals("")) {
					if (revVip.getBelongguide() != null
							&& !"".equals(revVip.getBelongguide())) {
						vip.setBelongguide(revVip.getBelongguide());
					}
					WGuideExample wGuideExample = new WGuideExample();
					wGuideExample.createCriteria()
							.andVipidEqualTo(revVip.getVipid())
							.andIsdefaultEqualTo((byte) 1);
					List<WGuide> wGuideslist = iwGuideService
							.selectByExample(wGuideExample);
					if (wGuideslist != null && wGuideslist.size() > 0) {
						WGuide defaultGuide = wGuideslist.get(0);
						defaultGuide.setVipid(vip.getVipid());
						defaultGuide.setCreated(new Date());
						defaultGuide.setLastchatdate(null);
						iwGuideService.insertSelective(defaultGuide);
					}
				}
			}
			// 默认导购员
			vip = defaultGuide(vip, registtype, departmentid, guideshareid,
					recommenderid);

			// 根据会员类型id获取会员类型
			Viptype viptype = new Viptype();
			viptype = (Viptype) iBaseService.selectByPrimaryKey(
					vip.getViptypeid(), ViptypeMapper.class,
					"selectByPrimaryKey");
			request.getSession().setAttribute("viptype", viptype);

			String vipname = map.get("vipname");
			String vipsex = map.get("vipsex");
			String vipbirthday = map.get("vipbirthday");
			String viparea = map.get("vipareaval");
			String vipemail = map.get("vipemail");
			String vipdepartment = map.get("vipdepartment");
			// Each form field is saved only when its config id has itemvalue "1" and the field is
			// non-blank.
			List<Short> configidList = new ArrayList<Short>();
			configidList.add((short) 171); // 注册广告-姓名
			configidList.add((short) 172); // 注册广告-性别
			configidList.add((short) 173); // 注册广告-出生日期
			configidList.add((short) 174); // 注册广告-地址
			configidList.add((short) 175); // 注册广告-常用邮箱
			configidList.add((short) 181); // 注册广告-所属部门
			WConfigExample wConfigsExample = new WConfigExample();
			wConfigsExample.createCriteria().andConfigidIn(configidList)
					.andItemvalueEqualTo("1");
			List<WConfig> wConfiglist = iBaseService.selectByExample(
					wConfigsExample, WConfigMapper.class, "selectByExample");
			for (int i = 0; i < wConfiglist.size(); i++) {
				// 保存姓名
				if (wConfiglist.get(i).getConfigid().shortValue() == 171
						&& vipname != null && !"".equals(vipname)) {
					vip.setVip(vipname);
				}
				// 保存性别
				if (wConfiglist.get(i).getConfigid().shortValue() == 172
						&& vipsex != null && !"".equals(vipsex)) {
					// Only "0" and "1" map to a sex, and any other value is ignored.
					if ("0".equals(vipsex)) {
						vip.setSex("男");
					} else if ("1".equals(vipsex)) {
						vip.setSex("女");
					}
				}
				// 保存出生日期
				if (wConfiglist.get(i).getConfigid().shortValue() == 173
						&& vipbirthday != null && !"".equals(vipbirthday)) {
					// A birthday not in yyyy-MM-dd is only logged, and registration goes on
					// without it.
					try {
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd");
						Date date =sdf.parse(vipbirthday);
						vip.setBirthday(date);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// 保存地址
				if (wConfiglist.get(i).getConfigid().shortValue() == 174
						&& viparea != null && !"".equals(viparea)) {
					// Splits on single spaces. The first token is the province, and every later
					// token overwrites the city, so "A B C" gives province A and city C.
					String[] strArray = viparea.split(" ");
					for (int j = 0; j < strArray.length; j++) {
						if(j==0){
							vip.setProvince(strArray[j]);
						}else{
							vip.setCity(strArray[j]);
						}
					}
				}
				// 保存常用邮箱
				if (wConfiglist.get(i).getConfigid().shortValue() == 175
						&& vipemail != null && !"".equals(vipemail)) {
					vip.setEmail(vipemail);
				}
				// 保存部门
				if (wConfiglist.get(i).getConfigid().shortValue() == 181
						&& vipdepartment != null && !"".equals(vipdepartment)) {
					vip.setDepartmentid(vipdepartment);
				}
			}

			// 门店名称
			WDistributerExample wDistributerExample = new WDistributerExample();
			wDistributerExample.createCriteria()
					.andVipEqualTo(vip.getVipid()).andStatusEqualTo((byte) 1);
			List<WDistributer> wDistributerslist = iBaseService
					.selectByExample(wDistributerExample,
							WDistributerMapper.class, "selectByExample");
			if (wDistributerslist != null && wDistributerslist.size() > 0) {
				request.getSession().setAttribute("shopname",
						wDistributerslist.get(0).getShopname());
			}

			// 存在导购员处理
			if (guideshareid != null && !guideshareid.equals("")) {
				// 获取导购员基础信息
				Employee employee = iEmployeeService
						.selectByPrimaryKey(guideshareid);
				if (employee.getVipid() != null
						&& !"".equals(employee.getVipid())) {
					WDistributerExample distributerExample = new WDistributerExample();
					distributerExample.createCriteria()
							.andVipEqualTo(employee.getVipid())
							.andStatusEqualTo((byte) 1);

					List<WDistributer> wlist = iBaseService.selectByExample(
							distributerExample, WDistributerMapper.class,
							"selectByExample");

					if (wlist != null && wlist.size() > 0) {
						WVisitorsExample wexample = new WVisitorsExample();
						wexample.createCriteria().andWxidEqualTo(wxid)
								.andDistributeidEqualTo(employee.getVipid());
						wexample.setOrderByClause(" VisitorDate DESC");
						List<WVisitors> vList = iBaseService
								.selectByExample(wexample,
										WVisitorsMapper.class,
										"selectByExample");
						if (vList.size() < 1) {
							WVisitors wVisitors = new WVisitors();
							String VisitorID = dbUtil.generateTableID(
									"W_Visitors", "VisitorID");
							wVisitors.setWxid(wxid);
							wVisitors.setVisitorid(Long.valueOf(VisitorID));
							wVisitors.setDistributeid(employee.getVipid());
							wVisitors.setVisitordate(new Date());
							iBaseService.insertSelective(wVisitors,
									WVisitorsMapper.class, "insertSelective");
						} else {
							WVisitors wVisitors = vList.get(0);
							wVisitors.setVisitordate(new Date());
							iBaseService.updateByPrimaryKeySelective(
									wVisitors, WVisitorsMapper.class,
									"updateByPrimaryKeySelective");
						}
					}
				}

				// 加到专属导购关系中
				try {
					// A failure to add the exclusive guide is logged and does not stop
					// registration.
					iwGuideService.addguide(guideshareid, vip, "add");
				} catch (Exception exce) {
					exce.printStackTrace();
				}
			}

			// 保存时更新性别
			if (0 != wxsex && (vip.getSex() == null || "".equals(vip.getSex()))) {
				if (1 == wxsex) {
					vip.setSex("男");
				} else {
					vip.setSex("女");
				}
			}

			// 保存时更新省
			if (!"".equals(wxprovince)
					&& (vip.getProvince() == null || "".equals(vip.getProvince()))) {
				vip.setProvince(wxprovince);
			}
			// 保存时更新市
			if (!"".equals(wxcity)
					&& (vip.getCity() == null || "".equals(vip.getCity()))) {
				vip.setCity(wxcity);
			}
			if (wxid != null && !"".equals(wxid)) {
				// The WeChat profile is fetched only for members not already marked as following.
				if (vip.getAttention() == null || !vip.getAttention()) {
					WeixinUserInfo wInfo = new WeixinUserInfo();
					wInfo = wechatService.getUserInfo(wxid);
					int subscribe = wInfo == null ? 0 : wInfo.getSubscribe();
					if (subscribe == 1) {
						vip.setAttention(true);
					}
					// Unlike the fill-ins above, these replace sex, province and city only when
					// the member already has a value.
					if (wInfo != null && wInfo.getSex() != 0
							&& vip.getSex() != null && !"".equals(vip.getSex())) {
						if (wInfo.getSex() == 1) {
							vip.setSex("男");
						} else {
							vip.setSex("女");
						}
					}
					if (wInfo != null && wInfo.getProvince() != null
							&& !"".equals(wInfo.getProvince())
							&& vip.getProvince() != null
							&& !"".equals(vip.getProvince())) {
						vip.setProvince(wInfo.getProvince());
					}
					if (wInfo != null && wInfo.getCity() != null
							&& !"".equals(wInfo.getCity())
							&& vip.getCity() != null
							&& !"".equals(vip.getCity())) {
						vip.setCity(wInfo.getCity());
					}

					// An interactiontime from the session takes precedence. subscribe_time is in
					// seconds, hence the ×1000 for Date's milliseconds.
					if (wInfo != null && wInfo.getSubscribeTime() != null
							&& !"".equals(wInfo.getSubscribeTime()) && (interactiontime == null || "".equals(interactiontime))) {
						SimpleDateFormat format = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						Long time = new Long(wInfo.getSubscribeTime());

						interactiontime = format.format(new Date(time * 1000));
					}
				}
				if(interactiontime != null && !"".equals(interactiontime)){
					SimpleDateFormat format = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					// Must be yyyy-MM-dd HH:mm:ss. A parse failure jumps to the outer catch before
					// add_or_set_vip, so "" is returned and the member is not updated.
					vip.setInteractiontime(format.parse(interactiontime));
				}
			}

			// 获取注册接口信息
			WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
			wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx")
					.andActiveEqualTo((byte) 1).andVersionEqualTo("F100");
			List<WInterfaceout> interfaceouts = iBaseService.selectByExample(
					wInterfaceoutExample, WInterfaceoutMapper.class,
					"selectByExample");
			// Requires an active Zhx/F100 interface row. With none, get(0) throws and "" is
			// returned.
			WInterfaceout interfaceout = interfaceouts.get(0);
			// 注册
			err = add_or_set_vip(vip);
			// Success is recognised by the substring "succ,". Only then is the full member row
			// written, stored in the session, and the one-time randomCode discarded.
			if (err != null && err.indexOf("succ,") > -1) {

				iBaseService.updateByPrimaryKey(vip, VipMapper.class,
						"updateByPrimaryKey");
				request.getSession().setAttribute("vip", vip);
				request.getSession().removeAttribute("randomCode");

				WConfig config = wConfigMapper.selectByPrimaryKey(Short
						.valueOf("278"));
				// Notifications are sent unless config 278 is exactly "1".
				if (config == null || config.getItemvalue() == null
						|| !"1".equals(config.getItemvalue().trim())) {
					register_send(interfaceout, vip);
					if (RecommenderCode != null && !"".equals(RecommenderCode)) {
						VipExample vipExample = new VipExample();
						vipExample.createCriteria().andCodeEqualTo(RecommenderCode);
						List<Vip> viplists = iBaseService.selectByExample(vipExample, VipMapper.class,
								"selectByExample");
						if (viplists.size() > 0)
						{
							Vip reVip = viplists.get(0);
							recommend_send(interfaceout, reVip, vip);
						}
					}

					if (wConfig != null && wConfig.getItemvalue() != null && !"1".equals(wConfig.getItemvalue().trim())) {
						String inviterid = map.get("inviterid");
						if(inviterid!=null&&!"".equals(inviterid.trim())&&!"null".equalsIgnoreCase(inviterid.trim())&&!"undefined".equalsIgnoreCase(inviterid.trim())) {
							// A non-numeric inviterid throws into the outer catch, and err keeps
							// the add_or_set_vip result.
							iwInviterService.inviter(Integer.valueOf(inviterid.trim()), vip);
							err = "succ,new";
						}
					}
				}

			}

		} catch (Exception e) {
			// Every failure in this block is only logged. The caller sees err as it stood at that
			// point.
			e.printStackTrace();
		}
		return err;
	}

}
