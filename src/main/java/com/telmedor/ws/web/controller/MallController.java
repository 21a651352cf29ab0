/*
 * Serves the member mall's phone-facing pages and the phone-number sign-in flow. Page handlers
 * fill a model map from request parameters and services, then return a view name; recomgift and
 * openguideqrcode also read config row 6 as the WeChat appid. Sign-in needs getcode to run first:
 * it stores a six-digit code and the target mobile in the HTTP session. logincheck and changepwd
 * check both through codeWrong before anything else. They then pick the member backend from
 * activeInterface and pass the collected fields to the matching service, with mallService as the
 * fallback.
 */
package com.telmedor.ws.web.controller;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

import com.telmedor.ws.api.IBaisonApiService;
import com.telmedor.ws.api.IRegentService;
import com.telmedor.ws.api.IZhxApiService;
import com.telmedor.ws.api.IZhxF100ApiService;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.dao.WReglogMapper;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.data.entity.WReglog;
import com.telmedor.ws.service.IEmployeeService;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.service.IWMicroFormService;
import com.telmedor.ws.service.IWShowsetService;
import com.telmedor.ws.service.IWShowsetsoService;
import com.telmedor.ws.service.impl.MallService;
import com.telmedor.ws.util.SMSTools;
import com.telmedor.ws.util.ZipFileTool;

/**
 * 会员商城：首页、微页面、推荐有礼活动入口、导购二维码、手机号登录注册与找回密码
 */
@Controller
@RequestMapping("/mall")
public class MallController {

	@Autowired
	IWShowsetService iwShowsetService;

	@Autowired
	IWShowsetsoService iwShowsetsoService;

	@Autowired
	IWMicroFormService iwMicroFormService;

	@Autowired
	IWConfigService iwConfigService;

	@Autowired
	IEmployeeService iEmployeeService;

	@Autowired
	WInterfaceoutMapper wInterfaceoutMapper;

	@Autowired
	WReglogMapper wReglogMapper;

	@Autowired
	MallService mallService;

	@Autowired
	IBaisonApiService baisonApiService;

	@Autowired
	IRegentService iRegentService;

	@Autowired
	IZhxApiService iZhxApiService;

	@Autowired
	IZhxF100ApiService iZhxF100ApiService;

	@Autowired
	SMSTools smsTools;

	/** 登录注册表单带上的参数 */
	private static final String[] LOGIN_KEYS = { "registtype", "RecommenderCode", "guideshareid", "inviterid", "footid",
			"key", "departmentid", "backurl" };

	/** 登录注册表单提交的会员资料 */
	private static final String[] VIP_KEYS = { "mobile", "vipcode", "vipname", "vipsex", "vipbirthday", "vipareaval",
			"vipemail", "vipdepartment" };

	//商城首页
	@RequestMapping("")
	public ModelAndView mall(HttpServletRequest request) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("showSet", iwShowsetService.showSet("1"));
		// departmentid is copied as given, so the view gets null when the parameter is absent.
		map.put("departmentid", request.getParameter("departmentid"));
		return new ModelAndView("mall/mall", map);
	}

	//微页面，ispre 为预览
	@RequestMapping("/microPage")
	public ModelAndView microPage(HttpServletRequest request) {
		String formid = request.getParameter("formid");
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Only the presence of ispre matters, not its value; any value loads the layout from the
		// preview service instead of the published one.
		if (request.getParameter("ispre") != null) {
			map.put("showSet", iwShowsetsoService.microPage(formid));
		} else {
			map.put("showSet", iwShowsetService.microPage(formid));
		}
		// formid must be numeric: Integer.valueOf throws on a missing or non-numeric value, and
		// the request fails.
		map.put("microform", iwMicroFormService.selectByPrimaryKey(Integer.valueOf(formid)));
		return new ModelAndView("mall/microPage", map);
	}

	//推荐有礼活动：经微信授权（state 为 活动ID+recomgift）进入活动页
	@RequestMapping("/recomgift")
	public ModelAndView recomgift(HttpServletRequest request) throws Exception {
		String promotionsid = request.getParameter("promotionsid");
		String ua = request.getHeader("user-agent");
		// Only WeChat's in-app browser is sent through OAuth; a missing user-agent or any other
		// browser goes straight to the activity page below.
		if (ua != null && ua.indexOf("MicroMessenger") > -1) {
			// This redirect target is built without the server port, unlike the links built in
			// PromotionsController.baseurl.
			String oauthurl = request.getScheme() + "://" + request.getServerName() + request.getContextPath() + "/OAuthController.do";
			String appid = iwConfigService.selectByPrimaryKey((short) 6).getItemvalue();
			// state joins the activity id and the literal suffix, so promotionsid 12 gives state
			// "12recomgift", and the OAuth callback gets both back in one value.
			String url = "https://open.weixin.qq.com/connect/oauth2/authorize?appid=" + appid + "&redirect_uri="
					+ URLEncoder.encode(oauthurl, "UTF-8") + "&response_type=code&scope=snsapi_base&state=" + promotionsid
					+ "recomgift#wechat_redirect";
			return new ModelAndView("redirect:" + url);
		}
		return new ModelAndView("redirect:/recom/recomActivity.html?promotionsid=" + promotionsid);
	}

	//导购的二维码：会员扫码成为该导购的会员
	@RequestMapping("/openguideqrcode")
	public ModelAndView openguideqrcode(HttpServletRequest request) throws Exception {
		String gshareid = request.getParameter("gshareid");
		String appid = iwConfigService.selectByPrimaryKey((short) 6).getItemvalue();
		// The generated image is 400 wide and built from the appid and the guide's share id.
		BufferedImage img = new ZipFileTool().buildBarcodeFile(request, appid, 400, gshareid);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("employee", iEmployeeService.selectByPrimaryKey(gshareid));
		// The PNG bytes are Base64-encoded so the view can embed the QR code inline, with no
		// separate image request.
		map.put("qrcode", Base64.getEncoder().encodeToString(out.toByteArray()));
		return new ModelAndView("mall/openguideqrcode", map);
	}

	//手机号登录注册
	@RequestMapping("/login")
	public ModelAndView login(HttpServletRequest request) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Only parameters actually present are copied, so absent ones stay out of the model;
		// logincheck, by contrast, puts every key in, with null for missing ones.
		for (String key : LOGIN_KEYS) {
			if (request.getParameter(key) != null) {
				map.put(key, request.getParameter(key));
			}
		}
		//注册须填写的资料：170 卡号 171 姓名 172 性别 173 生日 174 地区 175 邮箱 181 门店
		List<Short> configidList = new ArrayList<Short>();
		for (short id : new short[] { 170, 171, 172, 173, 174, 175, 181 }) {
			configidList.add(id);
		}
		WConfigExample example = new WConfigExample();
		example.createCriteria().andConfigidIn(configidList).andItemvalueEqualTo("1");
		// Each enabled item adds a flag named after its id; for example, if only configs 171 and
		// 181 have itemvalue "1", the view gets need171="1" and need181="1" and nothing else.
		for (WConfig wConfig : iwConfigService.selectByExample(example)) {
			map.put("need" + wConfig.getConfigid(), "1");
		}
		return new ModelAndView("mall/login", map);
	}

	//发送验证码到手机
	@RequestMapping(value = "/getcode", method = RequestMethod.POST)
	@ResponseBody
	public String getcode(HttpServletRequest request) {
		String result = "false";
		String phone = request.getParameter("mobile");
		if (phone != null && !"".equals(phone)) {
			// nextInt(899999) returns 0 to 899998, so the code is always six digits, from 100000
			// to 999998.
			Integer randomCode = new SecureRandom().nextInt(899999) + 100000;
			// The code and the mobile it was sent to are stored together; codeWrong accepts the
			// code only with that same mobile.
			request.getSession().setAttribute("randomCode", String.valueOf(randomCode));
			request.getSession().setAttribute("randomCodeMobile", phone);
			// Clearing the error count gives each newly sent code three fresh attempts.
			request.getSession().removeAttribute("codeErrCount");
			String msg = smsTools.smsSend(phone, String.valueOf(randomCode), request);
			// Only the reply "0" from smsSend counts as delivered; anything else returns "false"
			// and writes no log row, but the code stays in the session.
			if ("0".equals(msg)) {
				result = "true";
				WReglog wReglog = new WReglog();
				wReglog.setMobilephone(phone);
				wReglog.setCheckno(String.valueOf(randomCode));
				wReglog.setChecktime(new Date());
				// An existing log row is updated first; if the update touches no row, a new one is
				// inserted instead.
				if (wReglogMapper.updateByPrimaryKeySelective(wReglog) < 1)
					wReglogMapper.insertSelective(wReglog);
			}
		}
		return result;
	}

	//验证码登录，没有会员时注册
	@RequestMapping(value = "/logincheck", method = RequestMethod.POST)
	@ResponseBody
	public String logincheck(HttpServletRequest request) throws Exception {
		if (codeWrong(request)) {
			// The trailing comma keeps the same reply format as the service results returned
			// further down.
			return "codewrong,";
		}
		Map<String, String> map = new HashMap<String, String>();
		for (String key : LOGIN_KEYS) {
			map.put(key, request.getParameter(key));
		}
		for (String key : VIP_KEYS) {
			map.put(key, request.getParameter(key));
		}
		//新会员取微信授权时存入 session 的资料
		HttpSession session = request.getSession();
		// The WeChat identity comes from the session, not the request, and each value is null if
		// that session never went through OAuth.
		map.put("wxid", (String) session.getAttribute("openid"));
		map.put("wxname", (String) session.getAttribute("wxname"));
		map.put("wxheadurl", (String) session.getAttribute("wxheadurl"));
		// wxsex is converted with toString rather than cast, so a non-String value is accepted,
		// and an absent one becomes an empty string instead of null.
		map.put("wxsex", session.getAttribute("wxsex") == null ? "" : session.getAttribute("wxsex").toString());
		map.put("wxprovince", (String) session.getAttribute("wxprovince"));
		map.put("wxcity", (String) session.getAttribute("wxcity"));
		WInterfaceout interfaceout = activeInterface();
		String result;
		if ("VIP".equals(interfaceout.getSubsystem())) {
			result = baisonApiService.loginCheck(map, request, interfaceout);
		} else if ("REGENT".equals(interfaceout.getSubsystem())) {
			result = iRegentService.login(map, request);
		} else if ("Zhx".equals(interfaceout.getSubsystem()) && "F100".equals(interfaceout.getVersion())) {
			result = iZhxF100ApiService.login(map, request);
		} else if ("Zhx".equals(interfaceout.getSubsystem())) {
			result = iZhxApiService.login(map, request);
		} else {
			result = mallService.loginCheck(map, request);
		}
		// A successful login removes the code so it cannot be used again; on failure the code
		// stays for another try, within the limit codeWrong enforces.
		if (result != null && result.startsWith("succ")) {
			request.getSession().removeAttribute("randomCode");
		}
		return result;
	}

	//找回密码
	@RequestMapping(value = "/changepwd", method = RequestMethod.POST)
	@ResponseBody
	public String changepwd(HttpServletRequest request) {
		if (codeWrong(request)) {
			return "codewrong";
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("phone", request.getParameter("mobile"));
		map.put("password", request.getParameter("password"));
		WInterfaceout interfaceout = activeInterface();
		// Only the VIP subsystem has its own password change; REGENT, Zhx and everything else go
		// through mallService.
		if ("VIP".equals(interfaceout.getSubsystem())) {
			return baisonApiService.changepwd(request, map, interfaceout);
		}
		return mallService.changepwd(request, map);
	}

	/** 验证码须是发到所填手机号的那个；连错三次即作废，须重新获取 */
	private boolean codeWrong(HttpServletRequest request) {
		HttpSession session = request.getSession();
		String code = request.getParameter("code");
		String mobile = request.getParameter("mobile");
		// A correct code alone is not enough: the submitted mobile must also equal the one the
		// code was sent to, and a match does not reset the error count.
		if (code != null && code.equals(session.getAttribute("randomCode")) && mobile != null
				&& mobile.equals(session.getAttribute("randomCodeMobile"))) {
			return false;
		}
		Object errCountObj = session.getAttribute("codeErrCount");
		// The count starts at 1 when nothing is stored; for example, a first wrong try stores 1
		// and a third stores 3.
		int errCount = errCountObj instanceof Integer ? (Integer) errCountObj + 1 : 1;
		session.setAttribute("codeErrCount", errCount);
		// On the third wrong try the code is dropped, so every later check fails until getcode
		// sends a new one.
		if (errCount >= 3) {
			session.removeAttribute("randomCode");
		}
		return true;
	}

	/** 启用的会员接口，与 VIPController.saveVip 的选择相同 */
	private WInterfaceout activeInterface() {
		WInterfaceoutExample example = new WInterfaceoutExample();
		example.createCriteria().andActiveEqualTo((byte) 1);
		WInterfaceout interfaceout = new WInterfaceout();
		// When several active rows match, the last one in the result wins.
		for (WInterfaceout out : wInterfaceoutMapper.selectByExample(example)) {
			if ("VIP".equals(out.getSubsystem()) || "REGENT".equals(out.getSubsystem()) || "Zhx".equals(out.getSubsystem())) {
				interfaceout = out;
			}
		}
		// When no active row matches, a new empty WInterfaceout is returned rather than null, so
		// callers can still call its getters.
		return interfaceout;
	}
}
