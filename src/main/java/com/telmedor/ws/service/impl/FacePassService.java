/*
 * Connects departments, guides' members and store staff to an external face-recognition service.
 * Each outbound call goes through post(), which reads the interface row afresh, adds the
 * credentials and turns any failure into null. getDept() registers a department through addShop()
 * the first time its area code is needed, so getVipSnapList() and addVipByCaptureList() can both
 * trigger a registration. Results go back as a map with a code flag or as "success"/"fail"
 * strings. pushVip() reads the stored face-to-member rows to word its notification.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.DepartmentMapper;
import com.telmedor.ws.data.dao.EmployeeMapper;
import com.telmedor.ws.data.dao.VipMapper;
import com.telmedor.ws.data.dao.WConfigMapper;
import com.telmedor.ws.data.dao.WConfigcorpMapper;
import com.telmedor.ws.data.dao.WDeptforfacepassMapper;
import com.telmedor.ws.data.dao.WGuideMapper;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.dao.WVipforfacepassMapper;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.EmployeeExample;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.WConfigcorp;
import com.telmedor.ws.data.entity.WDeptforfacepass;
import com.telmedor.ws.data.entity.WGuide;
import com.telmedor.ws.data.entity.WGuideExample;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.data.entity.WVipforfacepass;
import com.telmedor.ws.service.IFacePassService;
import com.telmedor.ws.service.IQYWeiXinService;
import com.telmedor.ws.util.CommonUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 人脸识别：服务地址、账号、密码取 W_InterfaceOut 的 FACEPASS 行（UrlSup、KeySup、Password），不论是否启用：
 * 取任一启用行的 ERP 接口会把启用的 FACEPASS 行当作 ERP。
 * 请求为 POST JSON（带 account、password），应答 success 为 "1" 时成功：
 * 地址/shop/add 登记门店（应答 areaCode，记入 W_DeptForFacepass；门店未登记时先登记），地址/snap/list 按 areaCode 取抓拍，
 * 地址/face/add 把抓拍登记为会员人脸（应答 id，记入 W_VipForFacepass）。
 * 识别到人脸时服务端请求 /facepass/pushVip（shopId、id），通知该门店的员工。
 */
@Service("FacePassService")
public class FacePassService implements IFacePassService {

	@Autowired
	WInterfaceoutMapper wInterfaceoutMapper;
	@Autowired
	WDeptforfacepassMapper wDeptforfacepassMapper;
	@Autowired
	DepartmentMapper departmentMapper;
	@Autowired
	WVipforfacepassMapper wVipforfacepassMapper;
	@Autowired
	VipMapper vipMapper;
	@Autowired
	WGuideMapper wGuideMapper;
	@Autowired
	EmployeeMapper employeeMapper;
	@Autowired
	WConfigMapper wConfigMapper;
	@Autowired
	WConfigcorpMapper wConfigcorpMapper;
	/**
	 * Used only by pushVip, to send the staff messages.
	 */
	@Autowired
	IQYWeiXinService iqyWeiXinService;

	/**
	 * Takes the first FACEPASS row in the order the mapper returns; with no row it returns null,
	 * and post and enterConfig then fall back.
	 */
	private WInterfaceout getInterfaceout() {
		WInterfaceoutExample example = new WInterfaceoutExample();
		example.createCriteria().andSubsystemEqualTo("FACEPASS");
		List<WInterfaceout> list = wInterfaceoutMapper.selectByExample(example);
		return list.size() > 0 ? list.get(0) : null;
	}

	// 调用人脸识别服务；未配置或失败时为 null
	private JSONObject post(String path, JSONObject params) {
		// Looked up on every call rather than kept in a field.
		WInterfaceout out = getInterfaceout();
		if (out == null) {
			return null;
		}
		// Writes the credentials into the caller's params object, so that object still carries
		// them after the call.
		params.put("account", out.getKeysup());
		params.put("password", out.getPassword());
		JSONObject jsonObject = CommonUtil.httpsRequest(out.getUrlsup() + path, "POST", params.toString());
		// optString gives an empty string when success is absent, so a reply without it fails just
		// like a null reply.
		return jsonObject != null && "1".equals(jsonObject.optString("success")) ? jsonObject : null;
	}

	/**
	 * 抓拍列表页的设置：人脸识别服务地址（未配置时为空）
	 */
	@Override
	public HashMap<String, Object> enterConfig() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		WInterfaceout out = getInterfaceout();
		// Put as an empty string when there is no FACEPASS row.
		map.put("facepassurl", out == null ? "" : out.getUrlsup());
		return map;
	}

	/**
	 * 导购的会员中按姓名、手机号或卡号含关键字查找
	 */
	@Override
	public List<?> getVipList(String employeeid, String keywords) {
		// One member lookup per guide row of the employee; a row whose member does not resolve is
		// skipped, and a member linked by two rows is listed twice.
		WGuideExample example = new WGuideExample();
		example.createCriteria().andEmployeeidEqualTo(employeeid);
		List<Vip> vips = new ArrayList<Vip>();
		for (WGuide guide : wGuideMapper.selectByExample(example)) {
			Vip vip = vipMapper.selectByPrimaryKey(guide.getVipid());
			// A null keywords returns all the employee's members; otherwise the trimmed keywords
			// is a case-sensitive substring test on name, mobile phone and card number. Example:
			// keywords " 138 " matches card number "V138"; keywords of only spaces trims to empty
			// and matches every member with any of the three fields non-null.
			if (vip != null && (keywords == null || contains(vip.getVip(), keywords)
					|| contains(vip.getMobilephone(), keywords) || contains(vip.getVipno(), keywords))) {
				vips.add(vip);
			}
		}
		return vips;
	}

	private static boolean contains(String value, String keywords) {
		return value != null && value.contains(keywords.trim());
	}

	/**
	 * 门店的抓拍列表：code 为 1 时 list 为抓拍
	 */
	@Override
	public HashMap<String, Object> getVipSnapList(String departmentid) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Stays "0" when the department has no area code and cannot be registered, or when the
		// service call fails.
		map.put("code", "0");
		// May register the department with the service as a side effect.
		WDeptforfacepass dept = getDept(departmentid);
		if (dept != null) {
			JSONObject params = new JSONObject();
			params.put("areaCode", dept.getAreacode());
			JSONObject jsonObject = post("/snap/list", params);
			if (jsonObject != null) {
				map.put("code", "1");
				// Passes the service's data array on unchanged.
				map.put("list", jsonObject.getJSONArray("data"));
			}
		}
		return map;
	}

	/**
	 * 把抓拍（imagePath）登记为会员（vipid）的人脸
	 */
	@Override
	public String addVipByCaptureList(HttpServletRequest request) {
		Employee employee = (Employee) request.getSession().getAttribute("employee");
		String vipid = request.getParameter("vipid");
		String imagePath = request.getParameter("imagePath");
		// The department comes from the session's employee and is resolved, possibly registered,
		// before vipid and imagePath are checked.
		WDeptforfacepass dept = getDept(employee.getDepartmentid());
		if (dept == null || vipid == null || imagePath == null) {
			return "fail";
		}
		JSONObject params = new JSONObject();
		params.put("areaCode", dept.getAreacode());
		params.put("vipId", vipid);
		params.put("imagePath", imagePath);
		JSONObject jsonObject = post("/face/add", params);
		if (jsonObject == null) {
			return "fail";
		}
		// The local row is written only after the service accepts the face, keyed by the id it
		// returned, so a failed call stores nothing.
		WVipforfacepass record = new WVipforfacepass();
		record.setId(jsonObject.getString("id"));
		record.setVipid(vipid);
		record.setPhotourl(imagePath);
		wVipforfacepassMapper.insert(record);
		return "success";
	}

	// 门店的区域编号：门店未登记时以部门的地址、名称、省、市登记后再读
	private WDeptforfacepass getDept(String departmentid) {
		WDeptforfacepass dept = wDeptforfacepassMapper.selectByPrimaryKey(departmentid);
		// The department is read only when no area-code row exists; a department missing from both
		// tables yields null.
		Department department = dept == null ? departmentMapper.selectByPrimaryKey(departmentid) : null;
		if (department != null) {
			addShop(department.getAddr(), department.getDepartment(), department.getProvince(), department.getCity(), departmentid);
			// Re-read because addShop returns nothing; if registration failed this is null again,
			// and the callers answer "0" or "fail".
			dept = wDeptforfacepassMapper.selectByPrimaryKey(departmentid);
		}
		return dept;
	}

	/**
	 * 在人脸识别服务登记门店，记下服务端的区域编号
	 */
	@Override
	public void addShop(String address, String name, String province, String city, String departmentid) {
		JSONObject params = new JSONObject();
		params.put("shopId", departmentid);
		params.put("name", name);
		params.put("address", address);
		params.put("province", province);
		params.put("city", city);
		JSONObject jsonObject = post("/shop/add", params);
		// On failure nothing is stored or reported, so the next getDept call for this department
		// tries to register again.
		if (jsonObject != null) {
			WDeptforfacepass record = new WDeptforfacepass();
			record.setDepartmentid(departmentid);
			record.setAreacode(jsonObject.getString("areaCode"));
			wDeptforfacepassMapper.insert(record);
		}
	}

	/**
	 * 人脸识别服务推送的进店人脸：以企业微信消息通知该门店的员工，附抓拍列表的链接
	 */
	@Override
	public void pushVip(HttpServletRequest request) {
		String shopId = request.getParameter("shopId");
		String id = request.getParameter("id");
		List<WConfigcorp> corps = wConfigcorpMapper.selectByExample(null);
		// Without a shopId or a corp config row there is nobody to notify and no app to send from,
		// so it returns quietly.
		if (shopId == null || corps.size() == 0) {
			return;
		}
		String visitor = "顾客";
		// A missing or unknown id keeps the generic customer label; a known face uses the member's
		// name, or the mobile phone when the name is null.
		WVipforfacepass face = id == null ? null : wVipforfacepassMapper.selectByPrimaryKey(id);
		if (face != null) {
			Vip vip = vipMapper.selectByPrimaryKey(face.getVipid());
			if (vip != null) {
				visitor = "会员" + (vip.getVip() == null ? vip.getMobilephone() : vip.getVip());
			}
		}
		// Config row 69 supplies the base of the redirect address, and row 500, trimmed, replaces
		// CORPID. The redirect is URL-encoded because it travels as a query parameter inside the
		// authorize link.
		String oauthurl = wConfigMapper.selectByPrimaryKey((short) 69).getItemvalue() + "/qyoauth/menunotify.html";
		String url = "https://open.weixin.qq.com/connect/oauth2/authorize?appid=CORPID&redirect_uri=REDIRECT_URI&response_type=code&scope=snsapi_base&state=snaplist#wechat_redirect";
		url = url.replace("CORPID", wConfigMapper.selectByPrimaryKey((short) 500).getItemvalue().trim())
				.replace("REDIRECT_URI", URLEncoder.encode(oauthurl));
		EmployeeExample example = new EmployeeExample();
		// Only employees of the shopId department that have a userid are messaged, since messages
		// are addressed by userid; the link is the same for all, and only the greeting name
		// differs.
		example.createCriteria().andDepartmentidEqualTo(shopId).andUseridIsNotNull();
		for (Employee employee : employeeMapper.selectByExample(example)) {
			String content = employee.getName() + "您好，" + visitor + "已进店，请<a href='" + url + "'>查看抓拍</a>。";
			// Always sends through the first corp config row's appid.
			iqyWeiXinService.qysendmsg(employee.getUserid(), corps.get(0).getAppid(), content);
		}
	}
}
