/*
 * Wraps the WeChat official-account and WeChat Pay HTTP APIs in one Spring service. Most calls
 * build a JSON body from small ordered maps and pass it to api(), which puts in the cached access
 * token from getToken(). api() returns either WeChat's reply or a made-up errcode/errmsg object,
 * so callers can always read errcode without a null check. Setting values are read from W_Config
 * through config() on every use. The token and the jsapi/card tickets are cached in instance
 * fields under this object's lock. Pay calls sign a sorted parameter map with createSign, write it
 * with xml() and flatten the XML reply into a name-to-text map, and all template notices pass
 * through sendTemplate.
 */
package com.telmedor.ws.service.impl;

import com.alibaba.fastjson.JSON;
import com.telmedor.ws.data.dao.SysLogMapper;
import com.telmedor.ws.data.dao.VipMapper;
import com.telmedor.ws.data.entity.SNSUserInfo;
import com.telmedor.ws.data.entity.SysLog;
import com.telmedor.ws.data.entity.Token;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WMenu;
import com.telmedor.ws.data.entity.WMenuExample;
import com.telmedor.ws.data.entity.WRepair;
import com.telmedor.ws.data.entity.WeixinOauth2Token;
import com.telmedor.ws.data.entity.WeixinQRCodeTicket;
import com.telmedor.ws.data.entity.WeixinUserInfo;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.service.IWMenuService;
import com.telmedor.ws.service.IWechatService;
import com.telmedor.ws.util.AdvancedUtil;
import com.telmedor.ws.util.ClientCustomSSL;
import com.telmedor.ws.util.CommonUtil;
import com.telmedor.ws.util.MD5Util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONException;
import net.sf.json.JSONObject;

import org.dom4j.Element;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 公众号接口：access_token、网页授权、用户信息、JS-SDK 与卡券 ticket、菜单、分组、群发、
 * 模板消息、客服消息、会员卡、素材上传及微信支付签名与退款。
 * 公众号参数取自 W_Config：6 AppID，7 AppSecret，9 Token，11 商户号，12 支付密钥，69 商城域名，
 * 129 会员卡 card_id；模板消息的模板ID见各 TEMPLATE_ 常量（120、237 由调用方读取后传入）。
 */
@Service("WechatService")
public class WechatService implements IWechatService {

	/** 模板ID所在的 W_Config 行 */
	private static final short TEMPLATE_REGISTER = 284;// 会员注册成功
	private static final short TEMPLATE_REGISTER_CARD = 285;// 会员注册成功（带会员卡号）
	private static final short TEMPLATE_INVITED = 286;// 邀请好友注册成功
	private static final short TEMPLATE_ORDER_PAY = 287;// 订单支付成功
	private static final short TEMPLATE_ORDER_CHANGE = 288;// 订单金额修改
	private static final short TEMPLATE_ORDER_SEND = 289;// 订单发货
	private static final short TEMPLATE_SHOP_RESULT = 290;// 分销店铺审核结果
	private static final short TEMPLATE_VIPTYPE_UPGRADE = 291;// 会员等级升级
	private static final short TEMPLATE_VISITOR = 292;// 导购新消息
	private static final short TEMPLATE_DEALS_REMIND = 293;// 交易提醒
	private static final short TEMPLATE_RETURN_MONEY = 294;// 退款通知
	private static final short TEMPLATE_REPAIR_PAY = 295;// 维修单支付成功
	private static final short TEMPLATE_REPAIR_SEND = 296;// 维修商品寄回
	private static final short TEMPLATE_NEWS = 297;// 图文消息推送
	private static final short TEMPLATE_DISTRIBUTE_RISE = 298;// 分销商晋升
	/**
	 * Both subordinate reminders use this one row; only their first line of text differs.
	 */
	private static final short TEMPLATE_SUBORDINATE = 299;// 新增下级

	/**
	 * 配置项Service
	 */
	@Autowired
	IWConfigService iwConfigService;
	/**
	 * 系统日志的Dao
	 */
	@Autowired
	SysLogMapper sysLogMapper;
	/**
	 * Used only by repairsendTemplate, to find the member who receives the notice from the repair
	 * order's vipid.
	 */
	@Autowired
	VipMapper vipMapper;
	/**
	 * Read by menus() to load one level of the menu tree at a time.
	 */
	@Autowired
	IWMenuService iwMenuService;

	/** 缓存的 access_token 及其取得时间，按返回的 expires_in 过期 */
	private Token token;
	/**
	 * Epoch milliseconds at which the cached token was requested; read and written only inside
	 * synchronized getToken().
	 */
	private long tokenTime;
	/** 缓存的 ticket（jsapi、wx_card）及其过期时间 */
	private Map<String, String> tickets = new HashMap<String, String>();
	/**
	 * Holds absolute epoch-millisecond deadlines under the same keys as tickets; both maps are
	 * touched only inside synchronized ticket(), so plain HashMaps are enough.
	 */
	private Map<String, Long> ticketExpires = new HashMap<String, Long>();

	/**
	 * 公众号 access_token，过期前取缓存，否则以 AppID（6）、AppSecret（7）重新获取；获取失败时为 null
	 */
	@Override
	public synchronized Token getToken() {
		Date date = new Date();
		// The null check comes first, so getExpiresIn is never called on a missing token; 1000L
		// makes the product a long, e.g. expires_in 7200 gives 7,200,000 ms, after which a new
		// token is fetched.
		if (token == null || date.getTime() - tokenTime >= token.getExpiresIn() * 1000L) {
			String token_url = "https://api.weixin.qq.com/cgi-bin/token?grant_type=client_credential&appid=APPID&secret=APPSECRET";
			// The placeholders are replaced with the values of rows 6 and 7 before the request.
			String requestUrl = token_url.replace("APPID", config(6)).replace("APPSECRET", config(7));
			JSONObject jsonObject = CommonUtil.httpsRequest(requestUrl, "GET", null);
			// A failed request leaves the old token and tokenTime as they were, so the next call
			// tries again.
			if (jsonObject == null) {
				return null;
			}
			// An error reply has no access_token, so getString throws and control goes to the
			// catch; the cache is replaced only after both fields have parsed.
			try {
				Token newToken = new Token();
				newToken.setAccessToken(jsonObject.getString("access_token"));
				newToken.setExpiresIn(jsonObject.getInt("expires_in"));
				token = newToken;
				// The time was taken before the request went out, so the token counts as expired
				// slightly before WeChat's own deadline.
				tokenTime = date.getTime();
			} catch (JSONException e) {
				// 获取token失败
				log("获取公众号AccessToken失败", jsonObject.toString());
				return null;
			}
		}
		return token;
	}

	/**
	 * 以给定的 AppID 和 AppSecret 获取 access_token，能取得时为 true（校验公众号参数）
	 */
	public boolean getAccessToken(String appid, String secret) {
		// Not cached and not taken from W_Config, so a candidate AppID/AppSecret pair can be
		// tested before it is saved.
		String requestUrl = "https://api.weixin.qq.com/cgi-bin/token?grant_type=client_credential&appid=" + appid + "&secret=" + secret;
		JSONObject jsonObject = CommonUtil.httpsRequest(requestUrl, "GET", null);
		return jsonObject != null && jsonObject.has("access_token");
	}

	/**
	 * 服务器配置校验：Token（9）、timestamp、nonce 按字典序排序后拼接，SHA1 后与 signature 比较
	 */
	@Override
	public boolean checkSignature(String signature, String timestamp, String nonce) {
		// timestamp and nonce must not be null, because sorting compares each element.
		String[] arr = new String[] { config(9), timestamp, nonce };
		Arrays.sort(arr);
		StringBuilder sb = new StringBuilder();
		for (String s : arr) {
			sb.append(s);
		}
		// A null signature returns false instead of throwing; the comparison is case-sensitive
		// against getSign's output.
		return signature != null && signature.equals(CommonUtil.getSign(sb.toString()));
	}

	/**
	 * Exchanges the one-time code from the OAuth redirect for a page token and openid; the result
	 * is not cached, because each code works only once.
	 */
	@Override
	public WeixinOauth2Token getOauth2AccessToken(String code) {
		String requestUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + config(6) + "&secret=" + config(7) + "&code=" + code + "&grant_type=authorization_code";
		JSONObject jsonObject = CommonUtil.httpsRequest(requestUrl, "GET", null);
		if (jsonObject == null) {
			return null;
		}
		// Any of the three fields missing from the reply throws JSONException, and the reply is
		// logged.
		try {
			WeixinOauth2Token wat = new WeixinOauth2Token();
			wat.setAccessToken(jsonObject.getString("access_token"));
			wat.setOpenId(jsonObject.getString("openid"));
			wat.setScope(jsonObject.getString("scope"));
			return wat;
		} catch (JSONException e) {
			log("获取网页授权凭证失败", jsonObject.toString());
			return null;
		}
	}

	@Override
	public WeixinUserInfo getUserInfo(String openId) {
		// api never returns null, so has() is safe here; error replies have no subscribe field and
		// give null.
		JSONObject jsonObject = api("https://api.weixin.qq.com/cgi-bin/user/info?access_token=ACCESS_TOKEN&openid=" + openId + "&lang=zh_CN", null);
		if (!jsonObject.has("subscribe")) {
			return null;
		}
		// 未关注的用户只返回 subscribe 和 openid
		WeixinUserInfo info = new WeixinUserInfo();
		// getInt is safe because subscribe was checked above; the optional fields become "" or 0
		// when they are missing.
		info.setSubscribe(jsonObject.getInt("subscribe"));
		info.setSubscribeTime(jsonObject.optString("subscribe_time"));
		info.setNickname(jsonObject.optString("nickname"));
		info.setSex(jsonObject.optInt("sex"));
		info.setProvince(jsonObject.optString("province"));
		info.setCity(jsonObject.optString("city"));
		info.setHeadImgUrl(jsonObject.optString("headimgurl"));
		info.setUnionid(jsonObject.optString("unionid"));
		return info;
	}

	/**
	 * 以网页授权 access_token 拉取用户信息（snsapi_userinfo）；失败时为 null
	 */
	public SNSUserInfo getSNSUserInfo(String accessToken, String openId) {
		// Calls WeChat with the user's page token instead of going through api(), so a failure
		// here does not involve the cached service token.
		String requestUrl = "https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken + "&openid=" + openId + "&lang=zh_CN";
		JSONObject jsonObject = CommonUtil.httpsRequest(requestUrl, "GET", null);
		if (jsonObject == null || !jsonObject.has("openid")) {
			return null;
		}
		// The openid is only used to tell success from an error reply; it is not copied into the
		// result.
		SNSUserInfo info = new SNSUserInfo();
		info.setNickname(jsonObject.optString("nickname"));
		info.setSex(jsonObject.optInt("sex"));
		info.setProvince(jsonObject.optString("province"));
		info.setCity(jsonObject.optString("city"));
		info.setHeadImgUrl(jsonObject.optString("headimgurl"));
		info.setUnionid(jsonObject.optString("unionid"));
		return info;
	}

	/**
	 * 临时二维码，场景值为 url，有效期取微信允许的最长 30 天；失败时为 null
	 */
	@Override
	public WeixinQRCodeTicket getQRCodeTicket(String url) {
		// LinkedHashMap keeps insertion order, so the keys come out in the serialized JSON in the
		// order they were put.
		Map<String, Object> scene = new LinkedHashMap<String, Object>();
		scene.put("scene_str", url);
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("expire_seconds", 2592000);
		body.put("action_name", "QR_STR_SCENE");
		// Produces action_info {"scene":{"scene_str":url}} inside the request body.
		body.put("action_info", map("scene", scene));
		JSONObject jsonObject = api("https://api.weixin.qq.com/cgi-bin/qrcode/create?access_token=ACCESS_TOKEN", JSON.toJSONString(body));
		// Error replies, including those api makes up, have no ticket and give null.
		if (!jsonObject.has("ticket")) {
			return null;
		}
		WeixinQRCodeTicket qrCodeTicket = new WeixinQRCodeTicket();
		qrCodeTicket.setTicket(jsonObject.getString("ticket"));
		qrCodeTicket.setExpireSeconds(jsonObject.optInt("expire_seconds"));
		qrCodeTicket.setUrl(jsonObject.optString("url"));
		return qrCodeTicket;
	}

	@Override
	public String getTicket() {
		// The type string is both the cache key and the type query parameter, so jsapi and wx_card
		// are cached apart.
		return ticket("jsapi");
	}

	@Override
	public String getWxcardTicket() {
		return ticket("wx_card");
	}

	/**
	 * jsapi_ticket 或卡券 api_ticket，过期前取缓存；获取失败时为 null
	 */
	private synchronized String ticket(String type) {
		// A null deadline means this ticket type has never been fetched since the service was
		// created.
		Long expires = ticketExpires.get(type);
		if (expires == null || System.currentTimeMillis() >= expires) {
			JSONObject jsonObject = api("https://api.weixin.qq.com/cgi-bin/ticket/getticket?access_token=ACCESS_TOKEN&type=" + type, null);
			// On failure the cache is left as it was and null is returned; the next call tries
			// again.
			if (!jsonObject.has("ticket")) {
				log("获取" + type + "ticket失败", jsonObject.toString());
				return null;
			}
			tickets.put(type, jsonObject.getString("ticket"));
			// Stores an absolute deadline, e.g. expires_in 7200 gives now + 7,200,000 ms.
			ticketExpires.put(type, System.currentTimeMillis() + jsonObject.getInt("expires_in") * 1000L);
		}
		return tickets.get(type);
	}

	@Override
	public JSONObject getgroups() {
		return api("https://api.weixin.qq.com/cgi-bin/groups/get?access_token=ACCESS_TOKEN", null);
	}

	@Override
	public JSONObject creategroups(String groupName) {
		return api("https://api.weixin.qq.com/cgi-bin/groups/create?access_token=ACCESS_TOKEN", JSON.toJSONString(map("group", map("name", groupName))));
	}

	@Override
	public JSONObject updategroups(String id, String groupName) {
		// Integer.valueOf throws NumberFormatException for a non-numeric id; the id is sent as a
		// JSON number, not a string.
		Map<String, Object> group = map("id", Integer.valueOf(id));
		group.put("name", groupName);
		return api("https://api.weixin.qq.com/cgi-bin/groups/update?access_token=ACCESS_TOKEN", JSON.toJSONString(map("group", group)));
	}

	@Override
	public JSONObject deletegroups(String id) {
		return api("https://api.weixin.qq.com/cgi-bin/groups/delete?access_token=ACCESS_TOKEN", JSON.toJSONString(map("group", map("id", Integer.valueOf(id)))));
	}

	/**
	 * 向全部用户群发；文本消息发送内容，其余类型发送素材 media_id
	 */
	@Override
	public void masssend(String msgType, String content) {
		// For text the body is
		// {"filter":{"is_to_all":true},"msgtype":"text","text":{"content":...}}; for any other
		// type, e.g. image, it is "image":{"media_id":...}.
		Map<String, Object> body = map("filter", map("is_to_all", true));
		body.put("msgtype", msgType);
		body.put(msgType, map("text".equals(msgType) ? "content" : "media_id", content));
		JSONObject jsonObject = api("https://api.weixin.qq.com/cgi-bin/message/mass/sendall?access_token=ACCESS_TOKEN", JSON.toJSONString(body));
		// optInt defaults to -1, so a reply with no errcode, or one made up by api, counts as a
		// failure and is logged.
		if (jsonObject.optInt("errcode", -1) != 0) {
			log("群发消息失败", jsonObject.toString());
		}
	}

	/**
	 * 按 W_Menu 发布自定义菜单：一级菜单 PmenuID 为 0，二级菜单挂在一级菜单下，均按 MenuIdx 排序，
	 * 名称为空的不发布。链接为网址时是 view 菜单；“数字+map”及含 VipSign 的链接作为 click 菜单的 key，
	 * 其余链接为回复的文字，key 为“菜单ID+text”（见 CoreService 的菜单点击事件）。
	 */
	@Override
	public String creatmenu(HttpServletRequest request, HttpServletResponse response) {
		// Builds at most two levels: the rows with PmenuID 0, and the rows under each of them.
		List<Map<String, Object>> buttons = new ArrayList<Map<String, Object>>();
		for (WMenu menu : menus(0)) {
			List<Map<String, Object>> subs = new ArrayList<Map<String, Object>>();
			for (WMenu sub : menus(menu.getMenuid())) {
				subs.add(button(sub));
			}
			// A parent that has children is sent with only name and sub_button, so its own link is
			// not used; a parent with no children becomes a normal button.
			if (subs.size() > 0) {
				Map<String, Object> button = map("name", menu.getMenuname().trim());
				button.put("sub_button", subs);
				buttons.add(button);
			} else {
				buttons.add(button(menu));
			}
		}
		JSONObject jsonObject = api("https://api.weixin.qq.com/cgi-bin/menu/create?access_token=ACCESS_TOKEN", JSON.toJSONString(map("button", buttons)));
		// Success is decided only by errcode 0; otherwise WeChat's errmsg, or the made-up one from
		// api, is shown.
		if (jsonObject.optInt("errcode", -1) == 0) {
			return "菜单发布成功！";
		}
		return "菜单发布失败：" + jsonObject.optString("errmsg");
	}

	private List<WMenu> menus(Integer pmenuid) {
		WMenuExample example = new WMenuExample();
		// Passing 0 selects the top level; passing a menu id selects its children, sorted by
		// menuidx in the query.
		example.createCriteria().andPmenuidEqualTo(pmenuid);
		example.setOrderByClause("menuidx asc");
		List<WMenu> list = new ArrayList<WMenu>();
		for (WMenu menu : iwMenuService.selectByExample(example)) {
			// Blank names are dropped here, so a parent whose children all have blank names
			// becomes a leaf button.
			if (menu.getMenuname() != null && !"".equals(menu.getMenuname().trim())) {
				list.add(menu);
			}
		}
		return list;
	}

	private Map<String, Object> button(WMenu menu) {
		// A null link becomes "", which falls into the click branch below.
		String link = menu.getLinkurl() == null ? "" : menu.getLinkurl().trim();
		Map<String, Object> button = map("name", menu.getMenuname().trim());
		if (link.startsWith("http://") || link.startsWith("https://")) {
			button.put("type", "view");
			button.put("url", link);
		} else {
			button.put("type", "click");
			// The whole link must match: "12map" is kept as the key, "a12map" is not; any link
			// containing VipSign is kept; link "hello" on menu 5 gives key "5text".
			button.put("key", link.matches("\\d+map") || link.contains("VipSign") ? link : menu.getMenuid() + "text");
		}
		return button;
	}

	/**
	 * 微信支付签名：参数按名称升序，空值及 sign、key 不参与，以 & 连接后追加“key=支付密钥（12）”，MD5 后转大写
	 */
	@Override
	public String createSign(SortedMap<String, String> map) {
		// The SortedMap's iteration order gives the ascending parameter order that the signature
		// needs.
		StringBuffer sb = new StringBuffer();
		Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> entry = it.next();
			String k = entry.getKey();
			String v = entry.getValue();
			// Example: {appid=a, mch_id=m, nonce_str=n, sign=x} gives
			// "appid=a&mch_id=m&nonce_str=n&" before the key is added.
			if (null != v && !"".equals(v) && !"sign".equals(k) && !"key".equals(k)) {
				sb.append(k + "=" + v + "&");
			}
		}
		// The key part is always added, even when no parameter passed the filter.
		sb.append("key=" + config(12));
		return MD5Util.MD5Encode(sb.toString(), "UTF-8").toUpperCase();
	}

	@Override
	public JSONObject getUserSummary(String begin, String end) {
		Map<String, Object> body = map("begin_date", begin);
		body.put("end_date", end);
		return api("https://api.weixin.qq.com/datacube/getusersummary?access_token=ACCESS_TOKEN", JSON.toJSONString(body));
	}

	/**
	 * 客服消息，json 为完整的消息体
	 */
	public JSONObject customsend_map(String json) {
		// The caller builds the whole message; unlike sendTemplate, failures here are not logged
		// and the reply is returned as it is.
		return api("https://api.weixin.qq.com/cgi-bin/message/custom/send?access_token=ACCESS_TOKEN", json);
	}

	/**
	 * 为客服账号创建与用户的会话，返回结果说明
	 */
	public String customtalk(String openid, String kfAccount) {
		Map<String, Object> body = map("kf_account", kfAccount);
		body.put("openid", openid);
		JSONObject jsonObject = api("https://api.weixin.qq.com/customservice/kfsession/create?access_token=ACCESS_TOKEN", JSON.toJSONString(body));
		if (jsonObject.optInt("errcode", -1) == 0) {
			return "创建会话成功";
		}
		return "创建会话失败：" + jsonObject.optString("errmsg");
	}

	/**
	 * 上传图片素材，返回 media_id：type 为 1 时为永久素材（自动回复），2 时为临时素材；失败时为空串
	 */
	public String wximgupload(String imgurl, String type) {
		// Any type other than "1", including null, uses the temporary upload endpoint.
		String api = "1".equals(type) ? "https://api.weixin.qq.com/cgi-bin/material/add_material?access_token=ACCESS_TOKEN&type=image"
				: "https://api.weixin.qq.com/cgi-bin/media/upload?access_token=ACCESS_TOKEN&type=image";
		// The token is fetched up front because this multipart request is built by hand instead of
		// through api().
		Token t = getToken();
		if (t == null) {
			return "";
		}
		try {
			// A relative path is joined directly to row 69 with no separator added, so it must
			// already start with "/" when the domain does not end with one.
			String src = imgurl.startsWith("http://") || imgurl.startsWith("https://") ? imgurl : config(69) + imgurl;
			ByteArrayOutputStream img = new ByteArrayOutputStream();
			InputStream in = new URL(src).openStream();
			try {
				byte[] buf = new byte[8192];
				// A negative return from read ends the loop at end of stream; the whole image is
				// held in memory before the upload starts.
				for (int n; (n = in.read(buf)) > 0;) {
					img.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
			// Uses the current time as the part separator; it only has to be absent from the image
			// bytes.
			String boundary = "----" + System.currentTimeMillis();
			// Takes the text after the last "/", e.g. ".../pics/a.jpg" gives "a.jpg"; any query
			// string stays in the name.
			String filename = src.substring(src.lastIndexOf('/') + 1);
			HttpURLConnection conn = (HttpURLConnection) new URL(CommonUtil.wechatUrl(api.replace("ACCESS_TOKEN", t.getAccessToken()))).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			try {
				OutputStream out = conn.getOutputStream();
				try {
					// WeChat reads the file from the single form field named media.
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"media\"; filename=\"" + filename
							+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
					out.write(img.toByteArray());
					// The closing boundary has a trailing "--" to end the multipart body.
					out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
				} finally {
					// The request body is closed before getInputStream, which sends the request
					// and waits for the reply.
					out.close();
				}
				InputStream rin = conn.getInputStream();
				try {
					byte[] buf = new byte[8192];
					for (int n; (n = rin.read(buf)) > 0;) {
						result.write(buf, 0, n);
					}
				} finally {
					rin.close();
				}
			} finally {
				conn.disconnect();
			}
			// A reply that is not JSON throws here and ends up in the catch below.
			JSONObject jsonObject = JSONObject.fromObject(result.toString("UTF-8"));
			if (!jsonObject.has("media_id")) {
				log("上传图片素材失败", jsonObject.toString());
				return "";
			}
			return jsonObject.getString("media_id");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 激活会员卡：会员卡号、初始积分及余额
	 */
	public JSONObject membershipactivate(String cardid, String membershipNumber, String code, int initBonus, int initBalance) {
		Map<String, Object> body = map("membership_number", membershipNumber);
		body.put("code", code);
		body.put("card_id", cardid);
		body.put("init_bonus", initBonus);
		body.put("init_balance", initBalance);
		return api("https://api.weixin.qq.com/card/membercard/activate?access_token=ACCESS_TOKEN", JSON.toJSONString(body));
	}

	/**
	 * 拉取会员卡上的会员信息（会员卡号、开卡时填写的资料等）
	 */
	public JSONObject membercardinfo(String cardid, String code) {
		Map<String, Object> body = map("card_id", cardid);
		body.put("code", code);
		return api("https://api.weixin.qq.com/card/membercard/userinfo/get?access_token=ACCESS_TOKEN", JSON.toJSONString(body));
	}

	/**
	 * 领取会员卡的二维码，outer_id 为领卡场景（W_WXCard），结果含 show_qrcode_url
	 */
	public JSONObject membercardqrcode(String cardid, Integer outerId) {
		Map<String, Object> card = map("card_id", cardid);
		card.put("outer_id", outerId);
		Map<String, Object> body = map("action_name", "QR_CARD");
		body.put("action_info", map("card", card));
		return api("https://api.weixin.qq.com/card/qrcode/create?access_token=ACCESS_TOKEN", JSON.toJSONString(body));
	}

	/**
	 * 用户已领取的卡券，结果含 card_list
	 */
	public JSONObject membercardlist(String openid, String cardid) {
		Map<String, Object> body = map("openid", openid);
		body.put("card_id", cardid);
		return api("https://api.weixin.qq.com/card/user/getcardlist?access_token=ACCESS_TOKEN", JSON.toJSONString(body));
	}

	/**
	 * 开启支付即会员：商户号（11）的每笔支付都可领取会员卡（129），自开启起一年内有效
	 */
	public JSONObject addpaygiftmembercard() {
		// WeChat expects these times in seconds; end_time is 365 × 24 × 3600 = 31,536,000 seconds
		// after begin_time.
		long now = System.currentTimeMillis() / 1000;
		// Only the one merchant number from row 11 is listed.
		Map<String, Object> baseInfo = map("mchid_list", Arrays.asList(config(11)));
		baseInfo.put("begin_time", now);
		baseInfo.put("end_time", now + 365L * 24 * 3600);
		Map<String, Object> memberRule = map("card_id", config(129));
		memberRule.put("least_cost", 1);
		memberRule.put("max_cost", 100000000);
		Map<String, Object> ruleInfo = map("type", "RULE_TYPE_PAY_MEMBER_CARD");
		ruleInfo.put("base_info", baseInfo);
		ruleInfo.put("member_rule", memberRule);
		return api("https://api.weixin.qq.com/card/paygiftcard/add?access_token=ACCESS_TOKEN", JSON.toJSONString(map("rule_info", ruleInfo)));
	}

	/**
	 * 关闭支付即会员：删除生效中的支付即会员规则
	 */
	public void deletepaygiftmembercard() {
		Map<String, Object> query = map("type", "RULE_TYPE_PAY_MEMBER_CARD");
		query.put("effective", true);
		query.put("offset", 0);
		query.put("count", 100);
		// Lists only the first page of up to 100 effective rules.
		JSONObject jsonObject = api("https://api.weixin.qq.com/card/paygiftcard/batchget?access_token=ACCESS_TOKEN", JSON.toJSONString(query));
		// optJSONArray gives null when there are no rules or the call failed, so the loop does not
		// run.
		JSONArray rules = jsonObject.optJSONArray("rule_list");
		for (int i = 0; rules != null && i < rules.size(); i++) {
			String ruleId = rules.getJSONObject(i).getString("rule_id");
			// Each rule is removed with its own call, and those replies are discarded.
			api("https://api.weixin.qq.com/card/paygiftcard/delete?access_token=ACCESS_TOKEN", JSON.toJSONString(map("rule_id", ruleId)));
		}
	}

	/**
	 * 微信支付退款：先查订单得到订单总额，再以商户证书申请退款 refund（元）；返回微信应答的各字段，失败时为空
	 */
	public Map<String, String> WeiXinRefund(HttpServletRequest request, String outTradeNo, String outRefundNo, BigDecimal refund) {
		// Returned empty if anything throws before the reply is parsed.
		Map<String, String> map = new HashMap<String, String>();
		String appid = config(6);
		String mchId = config(11);
		try {
			// A TreeMap, so that xml() writes and signs the fields in ascending name order.
			SortedMap<String, String> query = new TreeMap<String, String>();
			query.put("appid", appid);
			query.put("mch_id", mchId);
			query.put("out_trade_no", outTradeNo);
			// Each request gets its own nonce.
			query.put("nonce_str", nonceStr());
			// The order's total_fee, read from the query reply, is sent back as total_fee in the
			// refund request.
			String totalFee = AdvancedUtil.getWeiXinOrder(xml(query)).get("total_fee");

			SortedMap<String, String> params = new TreeMap<String, String>();
			params.put("appid", appid);
			params.put("mch_id", mchId);
			params.put("nonce_str", nonceStr());
			params.put("out_trade_no", outTradeNo);
			params.put("out_refund_no", outRefundNo);
			params.put("total_fee", totalFee);
			// Converts yuan to fen with half-up rounding, e.g. 12.345 becomes 1234.5 and then
			// 1235, and 0.1 becomes 10.
			params.put("refund_fee", refund.multiply(new BigDecimal(100)).setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString());
			params.put("op_user_id", mchId);
			String xmlString = ClientCustomSSL.doRefund(request, "https://api.mch.weixin.qq.com/secapi/pay/refund", xml(params), mchId);
			// Only the root's direct children are read, each flattened to element name and text,
			// so nested structure is lost.
			Iterator<?> it = AdvancedUtil.xxeRepair(xmlString).getRootElement().elementIterator();
			while (it.hasNext()) {
				Element element = (Element) it.next();
				map.put(element.getName(), element.getText());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * 查询订单已退款的金额（分）：没有退款时为 0，查询失败时为 -1
	 */
	public BigDecimal WeiXinRefundQuery(String outTradeNo) {
		SortedMap<String, String> params = new TreeMap<String, String>();
		params.put("appid", config(6));
		params.put("mch_id", config(11));
		params.put("nonce_str", nonceStr());
		params.put("out_trade_no", outTradeNo);
		try {
			// The query is sent without the merchant certificate, unlike the refund request.
			String result = CommonUtil.gethttpsRequest("https://api.mch.weixin.qq.com/pay/refundquery", "POST", xml(params));
			Map<String, String> map = new HashMap<String, String>();
			Iterator<?> it = AdvancedUtil.xxeRepair(result).getRootElement().elementIterator();
			while (it.hasNext()) {
				Element element = (Element) it.next();
				map.put(element.getName(), element.getText());
			}
			// Both codes must be SUCCESS; refund_fee is taken as returned, and a reply missing it
			// throws and gives -1 below.
			if ("SUCCESS".equals(map.get("return_code")) && "SUCCESS".equals(map.get("result_code"))) {
				return new BigDecimal(map.get("refund_fee"));
			}
			// An order that has never been refunded is told apart from a failed query by this
			// error code.
			if ("REFUNDNOTEXIST".equals(map.get("err_code"))) {
				return BigDecimal.ZERO;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new BigDecimal(-1);
	}

	/**
	 * 会员注册成功通知
	 */
	public JSONObject registerTemplate(String wxid, String vipname, String mobile, String memo) {
		// Values fill first, keyword1 (name), keyword2 (mobile) and remark, in that order, through
		// sendTemplate.
		return sendTemplate(wxid, config(TEMPLATE_REGISTER), oauthUrl("vipauto"),
				"您好，您已成功注册成为会员" + memo, vipname, mobile, "感谢您的关注！");
	}

	/**
	 * 会员注册成功通知（带会员卡号及注册时间）
	 */
	public JSONObject registerTemplateByAitu(String wxid, String vipname, String code, String mobile, String registerTime, String memo) {
		return sendTemplate(wxid, config(TEMPLATE_REGISTER_CARD), oauthUrl("vipauto"),
				"您好，您已成功注册成为会员" + memo, code, vipname, mobile, registerTime, "感谢您的关注！");
	}

	/**
	 * 通知邀请人：其邀请的好友已注册成为会员
	 */
	public JSONObject invitedTemplate(String wxid, String inviter, String vipname, String mobile, String time, String memo) {
		return sendTemplate(wxid, config(TEMPLATE_INVITED), oauthUrl("vipauto"),
				"您好" + inviter + "，您邀请的好友已注册成为会员" + memo, vipname, mobile, time, "感谢您的推荐！");
	}

	/**
	 * 订单支付成功通知；orderid 为空时不带链接
	 */
	public JSONObject OrderPaySuccessTemplate(String vipname, String orderno, String amount, String orderid, String wxid) {
		// Only an empty orderid drops the link; otherwise it opens the order detail page through
		// OAuth, with state such as "42orderdetail".
		return sendTemplate(wxid, config(TEMPLATE_ORDER_PAY), "".equals(orderid) ? "" : oauthUrl(orderid + "orderdetail"),
				"您好" + vipname + "，您的订单已支付成功", orderno, amount, "感谢您的惠顾！");
	}

	/**
	 * 订单金额修改通知
	 */
	public JSONObject OrderChangeTemplate(String vipname, String orderno, String oldamount, String newamount, String orderid, String wxid) {
		return sendTemplate(wxid, config(TEMPLATE_ORDER_CHANGE), oauthUrl(orderid + "orderdetail"),
				"您好" + vipname + "，您的订单金额已修改", orderno, oldamount, newamount, "请核对后尽快付款。");
	}

	/**
	 * 订单发货通知
	 */
	public JSONObject SendsTemplate(String orderid, String wxid, String vipname, String orderno, String postcompany, String postno) {
		return sendTemplate(wxid, config(TEMPLATE_ORDER_SEND), oauthUrl(orderid + "orderdetail"),
				"您好" + vipname + "，您的订单已发货", orderno, postcompany, postno, "请留意查收。");
	}

	/**
	 * 分销店铺审核结果通知，result 为 success 或 reject
	 */
	public JSONObject ShopResultTemplate(String vipname, String wxid, String result) {
		// Any result other than "success" is treated as a rejection.
		boolean success = "success".equals(result);
		return sendTemplate(wxid, config(TEMPLATE_SHOP_RESULT), oauthUrl("distributers"),
				success ? "恭喜您，您的分销店铺申请已通过审核" : "很抱歉，您的分销店铺申请未通过审核",
				vipname, success ? "审核通过" : "审核未通过", now(), "感谢您的支持！");
	}

	/**
	 * 会员等级升级通知，source 为升级的来源（本系统或 erp）
	 */
	public JSONObject VipTypeUpgradeNews(String vipname, String wxid, String viptype, String time, String source) {
		return sendTemplate(wxid, config(TEMPLATE_VIPTYPE_UPGRADE), oauthUrl("vipupgrade"),
				"恭喜您，您的会员等级已升级", vipname, viptype, time, "感谢您的支持！");
	}

	/**
	 * 导购发来新消息的通知，url 为会话页面
	 */
	public JSONObject VisitorTemplate(String url, String wxid, String vipnick, String guidenick, String sendtime) {
		return sendTemplate(wxid, config(TEMPLATE_VISITOR), url,
				"您好" + vipnick + "，导购" + guidenick + "给您发来了新消息", guidenick, sendtime, "点击查看消息。");
	}

	/**
	 * 交易提醒：门店、交易类型、金额、储值余额、积分余额、时间
	 */
	public JSONObject dealsremindTemplate(String vipname, String department, String wxid, String type, String money, String amount, String integral, String time) {
		return sendTemplate(wxid, config(TEMPLATE_DEALS_REMIND), oauthUrl("myamount"),
				"您好" + vipname + "，您有一笔新的交易", department, type, money, amount, integral, time, "感谢您的惠顾！");
	}

	/**
	 * 退款通知，type 为 order 时链接到订单，否则链接到退货单
	 */
	public JSONObject returnmoneyTemplate(String vipname, String no, String money, String id, String wxid, String type) {
		// Any type other than "order" links to the return detail page.
		return sendTemplate(wxid, config(TEMPLATE_RETURN_MONEY), oauthUrl(id + ("order".equals(type) ? "orderdetail" : "returndetail")),
				"您好" + vipname + "，您的退款已办理", no, money, "款项将原路退回，请留意查收。");
	}

	/**
	 * 维修单支付成功通知
	 */
	public JSONObject repairpayTemplate(WRepair wRepair, Vip vip) {
		// A missing payment time is shown as the current time.
		return sendTemplate(vip.getWxid(), config(TEMPLATE_REPAIR_PAY), oauthUrl(wRepair.getRepairid() + "repairdetail"),
				"您好" + vip.getVip() + "，您的维修单已支付成功", wRepair.getRepairno(), String.valueOf(wRepair.getPayed()),
				wRepair.getPaytime() == null ? now() : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(wRepair.getPaytime()), "我们将尽快为您维修。");
	}

	/**
	 * 维修商品寄回通知
	 */
	public JSONObject repairsendTemplate(WRepair wRepair) {
		// The member must exist for this repair's vipid, because the lookup result is used without
		// a check.
		Vip vip = vipMapper.selectByPrimaryKey(wRepair.getVipid());
		return sendTemplate(vip.getWxid(), config(TEMPLATE_REPAIR_SEND), oauthUrl(wRepair.getRepairid() + "repairdetail"),
				"您好" + vip.getVip() + "，您的维修商品已寄回", wRepair.getRepairno(), wRepair.getPostname1(), wRepair.getPostno1(), "请留意查收。");
	}

	/**
	 * 图文推送通知，链接到图文
	 */
	public JSONObject NewsTemplate(String mapurl, String wxid, String title, String shopname, String date) {
		// The title takes the place of the usual greeting as the first field.
		return sendTemplate(wxid, config(TEMPLATE_NEWS), mapurl, title, shopname, date, "点击查看详情。");
	}

	/**
	 * 分销商晋升通知
	 */
	public JSONObject riseDistributeNews(String vipname, String wxid, String time) {
		return sendTemplate(wxid, config(TEMPLATE_DISTRIBUTE_RISE), oauthUrl("distributers"),
				"恭喜您，您的分销商等级已晋升", vipname, time, "感谢您的支持！");
	}

	/**
	 * 通知上级分销商：有新的下级会员（分销申请无需审核时）
	 */
	public JSONObject subordinate_remind_one(String wxid, String upname, String vipname, String mobile, String date) {
		return sendTemplate(wxid, config(TEMPLATE_SUBORDINATE), oauthUrl("myteam"),
				"您好" + upname + "，您有新的下级会员加入", vipname, mobile, date, "点击查看我的团队。");
	}

	/**
	 * 通知上级分销商：有新的下级分销商
	 */
	public JSONObject subordinate_remind_two(String wxid, String upname, String vipname, String mobile, String date) {
		return sendTemplate(wxid, config(TEMPLATE_SUBORDINATE), oauthUrl("myteam"),
				"您好" + upname + "，您有新的下级分销商加入", vipname, mobile, date, "点击查看我的团队。");
	}

	/**
	 * 退货申请已同意的通知：寄回的联系人、电话及地址
	 */
	public JSONObject agreeReturnApplyTemplate(String templateid, String url, String wxid, String vipName, String orderNo, String contact, String tel, String fullAddress, String serviceTel) {
		// The template id and link come from the caller instead of W_Config.
		return sendTemplate(wxid, templateid, url, "您好" + vipName + "，您的退货申请已同意，请将商品寄回", orderNo, contact, tel, fullAddress,
				"如有疑问请致电" + serviceTel);
	}

	/**
	 * 会员账户变动通知（模板 120）。key 为商城域名（或其 OAuthController.do 地址），targeturl 为授权后跳转的 state；
	 * configtype 为 0 时不发送
	 */
	public JSONObject VipAccountChanged(String vipname, String mobile, String context, String servicetel, String targeturl, String wxid, String key, String appid,
			String templateid, String configtype) {
		if ("0".equals(configtype)) {
			return null;
		}
		// A key that already ends in /OAuthController.do is used as it is; otherwise the suffix is
		// added.
		String oauthurl = key.endsWith("/OAuthController.do") ? key : key + "/OAuthController.do";
		// Uses the caller's appid instead of row 6, so the link can point at a different account's
		// OAuth.
		return sendTemplate(wxid, templateid, oauthUrl(appid, oauthurl, targeturl), "您好" + vipname + "，您的会员账户有变动", mobile, context, now(),
				"如有疑问请致电" + servicetel);
	}

	/**
	 * 在新线程中发送会员账户变动通知
	 */
	public void newThreadVipAccountChanged(final String vipname, final String mobile, final String context, final String servicetel, final String targeturl,
			final String wxid, final String key, final String appid, final String templateid, final String configtype) {
		// Starts a new unpooled thread each time and discards the reply; the caller does not wait,
		// and the token cache is still shared through getToken's lock.
		new Thread(new Runnable() {
			public void run() {
				VipAccountChanged(vipname, mobile, context, servicetel, targeturl, wxid, key, appid, templateid, configtype);
			}
		}).start();
	}

	/**
	 * 模板消息：values 依次为 first、keyword1..n、remark
	 */
	private JSONObject sendTemplate(String touser, String templateid, String url, String... values) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		for (int i = 0; i < values.length; i++) {
			// Position decides the name: with four values they become first, keyword1, keyword2,
			// remark; with two values, first and remark; with one value, first only.
			String name = i == 0 ? "first" : (i == values.length - 1 ? "remark" : "keyword" + i);
			data.put(name, map("value", values[i]));
		}
		Map<String, Object> body = map("touser", touser);
		body.put("template_id", templateid);
		body.put("url", url);
		body.put("data", data);
		JSONObject jsonObject = api("https://api.weixin.qq.com/cgi-bin/message/template/send?access_token=ACCESS_TOKEN", JSON.toJSONString(body));
		// Failures are logged, but the reply is still returned so the caller can check errcode
		// itself.
		if (jsonObject.optInt("errcode", -1) != 0) {
			log("发送模板消息失败", jsonObject.toString());
		}
		return jsonObject;
	}

	/**
	 * 调用公众号接口，url 中的 ACCESS_TOKEN 换为当前凭证；body 为空时 GET，否则 POST。
	 * 取不到凭证或请求失败时，返回与微信出错时同样形式的 errcode、errmsg
	 */
	private JSONObject api(String url, String body) {
		JSONObject jsonObject = null;
		// Every call asks getToken, which returns the cached token until it expires.
		Token t = getToken();
		if (t != null) {
			// A null body means GET; any body, even an empty string, means POST.
			jsonObject = CommonUtil.httpsRequest(url.replace("ACCESS_TOKEN", t.getAccessToken()), body == null ? "GET" : "POST", body);
		}
		// When there is no token or no reply, an object shaped like a WeChat error is made, so
		// callers can still read errcode and errmsg.
		if (jsonObject == null) {
			jsonObject = new JSONObject();
			jsonObject.put("errcode", -1);
			jsonObject.put("errmsg", t == null ? "获取access_token失败" : "请求微信接口失败");
		}
		return jsonObject;
	}

	/**
	 * 公众号网页授权地址：授权后回到商城的 OAuthController.do，由 state 决定跳转的页面
	 */
	private String oauthUrl(String state) {
		// Sends the user back to the mall's OAuthController.do at row 69, with the given state.
		return oauthUrl(config(6), config(69) + "/OAuthController.do", state);
	}

	private String oauthUrl(String appid, String oauthurl, String state) {
		// The redirect target is URL-encoded with the platform default charset; snsapi_base
		// returns only the openid without asking the user.
		return "https://open.weixin.qq.com/connect/oauth2/authorize?appid=" + appid + "&redirect_uri=" + URLEncoder.encode(oauthurl)
				+ "&response_type=code&scope=snsapi_base&state=" + state + "#wechat_redirect";
	}

	/**
	 * Values are written as they are, between tags named after their keys; only the sign is
	 * wrapped in CDATA.
	 */
	private String xml(SortedMap<String, String> params) {
		StringBuilder sb = new StringBuilder("<xml>");
		for (Map.Entry<String, String> entry : params.entrySet()) {
			sb.append("<" + entry.getKey() + ">" + entry.getValue() + "</" + entry.getKey() + ">");
		}
		// The signature is computed over the same map, so each field written above is signed.
		sb.append("<sign><![CDATA[" + createSign(params) + "]]></sign></xml>");
		return sb.toString();
	}

	private String nonceStr() {
		String currTime = CommonUtil.getCurrTime();
		// Drops the first eight characters of getCurrTime's string and adds four characters from
		// getRandom.
		return currTime.substring(8, currTime.length()) + CommonUtil.getRandom(4);
	}

	private String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * W_Config 某行的值（去空格）；没有该行时为空串
	 */
	private String config(int configid) {
		// Reads from the config service on every call, so a changed W_Config row takes effect on
		// the next request.
		WConfig wConfig = iwConfigService.selectByPrimaryKey((short) configid);
		return wConfig == null || wConfig.getItemvalue() == null ? "" : wConfig.getItemvalue().trim();
	}

	/**
	 * Returns a mutable LinkedHashMap, so callers can add more keys, and insertion order becomes
	 * the JSON key order.
	 */
	private static Map<String, Object> map(String key, Object value) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put(key, value);
		return map;
	}

	/**
	 * Writes failures to SysLog with the step name and WeChat's raw reply, stamped with the
	 * current time.
	 */
	private void log(String modelname, String memo) {
		SysLog sysLog = new SysLog();
		sysLog.setMemo(memo);
		sysLog.setModelname(modelname);
		sysLog.setTime(new Date());
		sysLogMapper.insertSelective(sysLog);
	}
}
