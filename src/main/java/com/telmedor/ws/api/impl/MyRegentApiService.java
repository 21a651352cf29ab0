/*
 * Wraps a remote member and retail HTTP API behind one method per endpoint. Each endpoint method
 * hands call a path, an optional JSON body and name/value query pairs. call builds the URL, logs
 * in through gettoken for a fresh token, and sends through httpRequest and send. Problems are not
 * thrown to the caller: they are written as SysLog rows by log and the caller gets null.
 * updatevipinfo works the other way, reading one member record and copying it into the local Vip,
 * resolving grade and store codes against local tables.
 */
package com.telmedor.ws.api.impl;

import com.telmedor.ws.api.IMyRegentApiService;
import com.telmedor.ws.data.dao.DepartmentMapper;
import com.telmedor.ws.data.dao.SysLogMapper;
import com.telmedor.ws.data.dao.VipMapper;
import com.telmedor.ws.data.dao.ViptypeMapper;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.DepartmentExample;
import com.telmedor.ws.data.entity.SysLog;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.Viptype;
import com.telmedor.ws.data.entity.ViptypeExample;
import com.telmedor.ws.util.CommonUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Regent(快乐)接口：W_InterfaceOut 的 UrlSup 为接口地址，KeySup、Password 为 api 登录用户名和密码，
 * 调用方按此顺序作为前三个参数传入。每次调用先登录取 token（POST 地址/token，
 * grant_type=password&username=..&password=..，应答的 access_token），
 * 再以 Authorization: Bearer token 调用 地址/api/名称（查询用 GET 加查询串，提交用 POST JSON），返回应答 JSON。
 */
@Service("MyRegentApiService")
public class MyRegentApiService implements IMyRegentApiService {

	/**
	 * Every logged failure in this class, from login to member sync, becomes a row through this
	 * mapper; the other three mappers serve only updatevipinfo.
	 */
	@Autowired
	SysLogMapper sysLogMapper;
	@Autowired
	VipMapper vipMapper;
	@Autowired
	ViptypeMapper viptypeMapper;
	@Autowired
	DepartmentMapper departmentMapper;

	/**
	 * 登录，返回 token；失败时为 null
	 */
	@Override
	public String gettoken(String domainname, String userno, String password) {
		// Any exception here, including a reply that JSONObject.fromObject cannot parse or a null
		// user or password reaching URLEncoder, is logged and turned into a null token.
		try {
			// Credentials travel in a form-encoded body, so each value is URL-encoded; a user name
			// a&b becomes a%26b and cannot split the field list.
			String params = "grant_type=password&username=" + URLEncoder.encode(userno, "UTF-8") + "&password="
					+ URLEncoder.encode(password, "UTF-8");
			// No token is passed, so send adds no Authorization header to the login request
			// itself.
			String result = send(domainname + "/token", "POST", "application/x-www-form-urlencoded", params, null);
			JSONObject jsonObject = JSONObject.fromObject(result);
			// A parsed reply without access_token is logged verbatim so the remote error text is
			// kept.
			if (jsonObject.containsKey("access_token")) {
				return jsonObject.getString("access_token");
			}
			log("Regent接口登录失败：" + result);
		} catch (Exception e) {
			log("Regent接口登录异常：" + e.getMessage());
		}
		return null;
	}

	/**
	 * 带 token 调用接口，返回应答 JSON；失败时为 null
	 */
	@Override
	public JSONObject httpRequest(String requestUrl, String requestMethod, String outputStr, String token) {
		// The body is sent as JSON; a reply that is not a JSON object, or an exception thrown from
		// send, ends as null after logging together with the URL.
		try {
			return JSONObject.fromObject(send(requestUrl, requestMethod, "application/json", outputStr, token));
		} catch (Exception e) {
			log("Regent接口请求异常：" + requestUrl + " " + e.getMessage());
			return null;
		}
	}

	/**
	 * Performs one HTTP exchange and returns the whole response body as one string with line
	 * breaks dropped, which does not change JSON content. Errors are thrown rather than logged, so
	 * gettoken and httpRequest decide how to report them.
	 */
	private String send(String requestUrl, String requestMethod, String contentType, String outputStr, String token)
			throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(requestUrl).openConnection();
		try {
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod(requestMethod);
			// Only authenticated calls carry a token; the login call passes null.
			if (token != null) {
				conn.setRequestProperty("Authorization", "Bearer " + token);
			}
			// A null body means a request with no content, such as a GET; output is enabled only
			// when there is something to write, and the Content-Type names UTF-8 to match the
			// bytes written below.
			if (outputStr != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType + ";charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(outputStr.getBytes("UTF-8"));
				out.close();
			}
			// HttpURLConnection throws from getInputStream on error statuses, so an HTTP failure
			// reaches the caller as an exception rather than as an error body.
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();
			return sb.toString();
		} finally {
			// The connection is released in finally even when writing or reading throws.
			conn.disconnect();
		}
	}

	/**
	 * 登录后调用 地址/api/path；query 为 名,值 成对的查询参数，body 不为 null 时 POST
	 */
	private JSONObject call(String domainname, String userno, String password, String path, String body,
			String... query) {
		try {
			StringBuilder url = new StringBuilder(domainname + "/api/" + path);
			// Query items are read as name/value pairs: ("VIP_Card", "123", "page", null) yields
			// ?VIP_Card=123&page=, because null values become empty and only values are encoded; a
			// trailing unpaired name is skipped by the i + 1 < length test.
			for (int i = 0; i + 1 < query.length; i += 2) {
				url.append(i == 0 ? "?" : "&").append(query[i]).append("=")
						.append(URLEncoder.encode(query[i + 1] == null ? "" : query[i + 1], "UTF-8"));
			}
			// A token is fetched on every call with no caching, so each endpoint method costs two
			// HTTP round trips.
			String token = gettoken(domainname, userno, password);
			// gettoken has already logged a failed login, so that case falls through to null; a
			// non-null body switches the method from GET to POST.
			if (token != null) {
				return httpRequest(url.toString(), body == null ? "GET" : "POST", body, token);
			}
		} catch (Exception e) {
			// Exceptions from URL encoding land here; gettoken and httpRequest catch and log their
			// own.
			log("Regent接口" + path + "异常：" + e.getMessage());
		}
		return null;
	}

	/**
	 * Each message is stored as a SysLog row with this module's name and the current time, so
	 * failures are traced from the database rather than from an exception.
	 */
	private void log(String memo) {
		SysLog sysLog = new SysLog();
		sysLog.setMemo(memo);
		sysLog.setModelname("Regent");
		sysLog.setTime(new Date());
		sysLogMapper.insertSelective(sysLog);
	}

	@Override
	public JSONObject getCustomerList(String domainname, String userno, String password) {
		return call(domainname, userno, password, "Customer", null);
	}

	@Override
	public JSONObject getCustomer(String domainname, String userno, String password, String customercode) {
		// The customer code goes into the customer_ID query parameter of the same Customer
		// endpoint that getCustomerList calls without parameters.
		return call(domainname, userno, password, "Customer", null, "customer_ID", customercode);
	}

	@Override
	public JSONObject getBuisnessMan(String domainname, String userno, String password, String code) {
		return call(domainname, userno, password, "BuisnessMan", null, "buisnessMan_ID", code);
	}

	@Override
	public JSONObject getBuisnessManList(String domainname, String userno, String password) {
		return call(domainname, userno, password, "BuisnessMan", null);
	}

	/**
	 * 会员储值记录（分页）：调用方先传页码再传每页条数
	 */
	@Override
	public JSONObject getVIPAddValueList(String domainname, String userno, String password, String vipno,
			String page, String pagesize, String shopCode, String shopType) {
		// shopCode and shopType are sent as customer_ID and customerType; the order of pairs in
		// the URL does not matter, so pageSize coming before page has no effect.
		return call(domainname, userno, password, "VIPAddValueList", null, "VIP_Card", vipno, "customer_ID", shopCode,
				"customerType", shopType, "pageSize", pagesize, "page", page);
	}

	/**
	 * 会员储值余额，应答 message 为余额
	 */
	@Override
	public JSONObject getVIPAddValue(String domainname, String userno, String password, String vipno) {
		return call(domainname, userno, password, "VIPAddValue", null, "VIP_Card", vipno);
	}

	/**
	 * 会员储值：json 为 paymentID、amount 的明细
	 */
	@Override
	public JSONObject VIPAddAmount(String domainname, String userno, String password, JSONArray json, String vipno,
			String remark) {
		// The deposit date copies input_Date so both carry the same formatted timestamp, and the
		// caller's array is embedded as the details field.
		JSONObject jObject = document(vipno, remark);
		jObject.put("vipAddValue_Date", jObject.get("input_Date"));
		jObject.put("details", json);
		return call(domainname, userno, password, "VIPAddAmount", jObject.toString());
	}

	/**
	 * 会员积分增减：integral 为负数时扣减
	 */
	@Override
	public JSONObject VIPAddIntegral(String domainname, String userno, String password, String vipno,
			String integral, String remark) {
		// The common document fields are reused and input_Date doubles as the integral date;
		// integral is passed as the caller's text, so a value like -50 is sent as given.
		JSONObject jObject = document(vipno, remark);
		jObject.put("vipAddIntegral_Date", jObject.get("input_Date"));
		// The payment code and the empty ticket fields are the same fixed values for every
		// integral adjustment made through this method.
		jObject.put("payment", "80");
		jObject.put("integral", integral);
		jObject.put("ticketID", "");
		jObject.put("ticketTypeID", "");
		return call(domainname, userno, password, "VIPAddIntegral", jObject.toString());
	}

	// 单据公共字段：单号为 yyyyMMddHHmmss 加 4 位随机数
	private JSONObject document(String vipno, String remark) {
		// One Date feeds both formats, so manual_ID and the input and posted dates agree to the
		// second; two documents made in the same second differ only in the random suffix.
		Date date = new Date();
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
		JSONObject jObject = new JSONObject();
		jObject.put("manual_ID", new SimpleDateFormat("yyyyMMddHHmmss").format(date) + CommonUtil.getRandom(4));
		jObject.put("vip", vipno);
		// Operator and poster are the same fixed system name and posted is "1", so every document
		// goes out already marked as posted.
		jObject.put("operator", "系统");
		jObject.put("input_Date", time);
		jObject.put("postUser", "系统");
		jObject.put("postedDate", time);
		jObject.put("posted", "1");
		jObject.put("remark", remark);
		return jObject;
	}

	/**
	 * 按卡号取会员，应答 data 为会员对象
	 */
	@Override
	public JSONObject getCustomerVIP(String domainname, String userno, String password, String vipno) {
		return call(domainname, userno, password, "CustomerVIP", null, "VIP_Card", vipno);
	}

	/**
	 * 按手机号取会员，应答 data 为会员数组
	 */
	@Override
	public JSONObject getCustomerVIPbyPhone(String domainname, String userno, String password, String phone) {
		return call(domainname, userno, password, "CustomerVIPbyPhone", null, "mobileTel", phone);
	}

	@Override
	public JSONObject getCustomerVIPList(String domainname, String userno, String password, String page,
			String pagesize) {
		return call(domainname, userno, password, "CustomerVIPList", null, "pageSize", pagesize, "page", page);
	}

	/**
	 * 会员可用积分，应答 message 为积分
	 */
	@Override
	public JSONObject getIntegral(String domainname, String userno, String password, String vipno) {
		return call(domainname, userno, password, "Integral", null, "VIP_Card", vipno);
	}

	@Override
	public JSONObject UpdateCustomerVIP(String domainname, String userno, String password, String json) {
		return call(domainname, userno, password, "UpdateCustomerVIP", json);
	}

	@Override
	public JSONObject AddCustomerVIP(String domainname, String userno, String password, String json) {
		return call(domainname, userno, password, "AddCustomerVIP", json);
	}

	@Override
	public JSONObject Register(String domainname, String userno, String password, String json) {
		return call(domainname, userno, password, "Register", json);
	}

	@Override
	public JSONObject getGoodsList(String domainname, String userno, String password, String page, String pagesize) {
		return call(domainname, userno, password, "GoodsList", null, "pageSize", pagesize, "page", page);
	}

	@Override
	public JSONObject getCheckList(String domainname, String userno, String password, String code, String status,
			String shopCode, String pagesize, String page) {
		return call(domainname, userno, password, "CheckList", null, "code", code, "status", status, "customer_ID",
				shopCode, "pageSize", pagesize, "page", page);
	}

	@Override
	public JSONObject AddKS2_RetailOrder(String domainname, String userno, String password, String json) {
		return call(domainname, userno, password, "AddKS2_RetailOrder", json);
	}

	@Override
	public JSONObject getKS2_RetailOrder(String domainname, String userno, String password, String code,
			String status, String user, String pagesize, String page) {
		return call(domainname, userno, password, "KS2_RetailOrder", null, "code", code, "status", status, "user", user,
				"pageSize", pagesize, "page", page);
	}

	@Override
	public JSONObject getSingKS2_RetailOrder(String domainname, String userno, String password, String code) {
		return call(domainname, userno, password, "SingKS2_RetailOrder", null, "code", code);
	}

	@Override
	public JSONObject getKS2_Logistics(String domainname, String userno, String password) {
		return call(domainname, userno, password, "KS2_Logistics", null);
	}

	/**
	 * 零售付款方式，应答 data 为付款方式数组（paymentID）
	 */
	@Override
	public JSONObject getRetailPayment(String domainname, String userno, String password) {
		return call(domainname, userno, password, "RetailPayment", null);
	}

	@Override
	public JSONObject getStockList(String domainname, String userno, String password, String code, String warehouse) {
		return call(domainname, userno, password, "StockList", null, "code", code, "warehouse", warehouse);
	}

	/**
	 * 新建 VIP 礼票
	 */
	@Override
	public JSONObject AddTokenCoil(String domainname, String userno, String password, String couponno, String amount,
			String TakeEffectDt, String LapseDate, String Input_Date, String vipno, String PaymentID,
			String SendCardCust, Integer LowerLimit, JSONArray jsonArray) {
		// Keys are sent exactly as spelled here, mixing lower camel case with capitalised names
		// such as SendCardCust and LowerLimit.
		JSONObject jObject = new JSONObject();
		// couponno serves as both the coupon id and the manual document number, and Input_Date is
		// also used as PostedDate.
		jObject.put("tokenCoilID", couponno);
		jObject.put("paymentID", PaymentID);
		jObject.put("amount", amount);
		jObject.put("takeEffectDt", TakeEffectDt);
		jObject.put("lapseDate", LapseDate);
		jObject.put("input_Date", Input_Date);
		jObject.put("manual_ID", couponno);
		jObject.put("vip", vipno);
		jObject.put("tokenCoilCustList", jsonArray);
		jObject.put("SendCardCust", SendCardCust);
		// Remarks embeds the member card number after a fixed prefix.
		jObject.put("Remarks", "WX发券VIP:" + vipno);
		jObject.put("Operator", "wxsys");
		jObject.put("PostUser", "wxsys");
		jObject.put("PostedDate", Input_Date);
		jObject.put("LowerLimit", LowerLimit);
		jObject.put("IsOverlay", "0");
		return call(domainname, userno, password, "AddTokenCoil", jObject.toString());
	}

	/**
	 * 核销会员的礼票
	 */
	@Override
	public JSONObject CancelCoupon(String domainname, String userno, String password, String vipno, String ticketno) {
		// Cancellation and check both send a small JSON body, so call uses POST; CheckCoupon also
		// adds the store code as customer_ID.
		JSONObject jObject = new JSONObject();
		jObject.put("vip", vipno);
		jObject.put("tokenCoilID", ticketno);
		return call(domainname, userno, password, "CancelCoupon", jObject.toString());
	}

	@Override
	public JSONObject CheckCoupon(String domainname, String userno, String password, String vipno, String ticketno,
			String customercode) {
		JSONObject jObject = new JSONObject();
		jObject.put("vip", vipno);
		jObject.put("tokenCoilID", ticketno);
		jObject.put("customer_ID", customercode);
		return call(domainname, userno, password, "CheckCoupon", jObject.toString());
	}

	/**
	 * 会员礼票（分页），应答 code、dataList（tokenCoilID、depose）
	 */
	@Override
	public JSONObject getVipCoupon(String domainname, String userno, String password, String vipno,
			String tokenCoilID, String page, String pagesize) {
		// The coupon filter goes out under the capitalised query name TokenCoilID, unlike the
		// lower-case keys used in the JSON bodies.
		return call(domainname, userno, password, "ReadVipCoupon", null, "VIP_Card", vipno, "TokenCoilID", tokenCoilID,
				"pageSize", pagesize, "page", page);
	}

	/**
	 * 以 Regent 的会员资料更新本地会员并保存
	 */
	@Override
	public void updatevipinfo(String domainname, String userno, String password, Vip vip) {
		// The member is read by its current card number; a missing reply or any flag other than
		// "1" leaves the local record untouched, and that case is not logged here.
		JSONObject jsonObject = getCustomerVIP(domainname, userno, password, vip.getVipno());
		if (jsonObject == null || !"1".equals(jsonObject.optString("flag"))) {
			return;
		}
		try {
			// Fields are copied only when has reports a real value, so blanks from the remote side
			// never overwrite local data.
			JSONObject data = jsonObject.getJSONObject("data");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The remote card number becomes both code and vipno.
			if (has(data, "vip")) {
				vip.setCode(data.getString("vip"));
				vip.setVipno(data.getString("vip"));
			}
			if (has(data, "name")) {
				vip.setVip(data.getString("name"));
			}
			// The grade name is matched against Viptype.viptype and the first match's id is used;
			// with no match the existing viptypeid stays.
			if (has(data, "vipGrade")) {
				ViptypeExample viptypeExample = new ViptypeExample();
				viptypeExample.createCriteria().andViptypeEqualTo(data.getString("vipGrade"));
				List<Viptype> viptypeslist = viptypeMapper.selectByExample(viptypeExample);
				if (viptypeslist.size() > 0) {
					vip.setViptypeid(viptypeslist.get(0).getViptypeid());
				}
			}
			if (has(data, "customer_ID")) {
				DepartmentExample departmentExample = new DepartmentExample();
				// The store code is trimmed before lookup, so a padded code still matches a
				// Department code.
				departmentExample.createCriteria().andCodeEqualTo(data.getString("customer_ID").trim());
				List<Department> departmentslist = departmentMapper.selectByExample(departmentExample);
				if (departmentslist.size() > 0) {
					vip.setDepartmentid(departmentslist.get(0).getDepartmentid());
				}
			}
			if (has(data, "province")) {
				vip.setProvince(data.getString("province"));
			}
			if (has(data, "city")) {
				vip.setCity(data.getString("city"));
			}
			if (has(data, "sex")) {
				vip.setSex(data.getString("sex"));
			}
			if (has(data, "email")) {
				vip.setEmail(data.getString("email"));
			}
			// Remote dates use a T separator, so text shaped like yyyy-MM-ddTHH:mm:ss becomes
			// yyyy-MM-dd HH:mm:ss for the parser; a value with no time part fails to parse and
			// throws.
			if (has(data, "birthDate")) {
				vip.setBirthday(sdf.parse(data.getString("birthDate").replace("T", " ")));
			}
			if (has(data, "begainDate")) {
				vip.setBegindate(sdf.parse(data.getString("begainDate").replace("T", " ")));
			}
			// The save runs only after every field has been read; any exception above, such as an
			// unparsable date, skips it and is logged, though setters already called have changed
			// the passed Vip object.
			vipMapper.updateByPrimaryKeySelective(vip);
		} catch (Exception e) {
			log("Regent接口更新会员资料异常：" + e.getMessage());
		}
	}

	// 值为空、null 或 undefined 时视为没有
	private static boolean has(JSONObject data, String key) {
		// optString with an empty default covers a missing key; comparisons use trimmed text and
		// ignore case, so " NULL " counts as absent.
		String value = data.optString(key, "").trim();
		return !"".equals(value) && !"null".equalsIgnoreCase(value) && !"undefined".equalsIgnoreCase(value);
	}
}
