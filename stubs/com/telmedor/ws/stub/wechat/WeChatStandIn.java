/*
 * Stand-in for WeChat's servers: the official account's sign-in and messaging API
 * (api.weixin.qq.com), WeChat Work's (qyapi.weixin.qq.com), WeChat Pay (api.mch.weixin.qq.com) and
 * the OAuth authorize page (open.weixin.qq.com). A plain stand-in on the JDK's HTTP server: the
 * program reaches it through the setting wechat.server, which turns https://HOST/P into
 * SERVER/HOST/P. Every answer is worked out from the request; it keeps nothing but what it issued.
 * Who signs in on the authorize page is the parameter user, else the browser's cookie wxuser, else
 * a new user (the cookie then keeps it). WeChat Pay here is a billing service: an order is created
 * but never paid, so no paid notice is sent and refunds fail.
 *
 * Start: java -cp target/classes com.telmedor.ws.stub.wechat.WeChatStandIn [port, 8092] [pay key, setting 12]
 */
package com.telmedor.ws.stub.wechat;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class WeChatStandIn {

	private final String payKey;

	public WeChatStandIn(String payKey) {
		this.payKey = payKey;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8092;
		start(port, args.length > 1 ? args[1] : "");
		System.out.println("WeChat stand-in on http://localhost:" + port);
	}

	/** Starts the stand-in on the port (0: a free one) and returns its server. */
	public static HttpServer start(int port, String payKey) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		final WeChatStandIn standIn = new WeChatStandIn(payKey);
		server.createContext("/", exchange -> {
			try {
				standIn.handle(exchange);
			} catch (Exception e) {
				e.printStackTrace();
				exchange.sendResponseHeaders(500, -1);
			}
			exchange.close();
		});
		server.start();
		return server;
	}

	private void handle(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		String body = read(ex.getRequestBody());
		int slash = path.indexOf('/', 1);
		String host = slash < 0 ? path.substring(1) : path.substring(1, slash);
		String p = slash < 0 ? "" : path.substring(slash);
		if (host.equals("open.weixin.qq.com") && p.equals("/connect/oauth2/authorize")) {
			authorize(ex, q);
		} else if (host.equals("api.weixin.qq.com")) {
			send(ex, "application/json", api(ex, p, q, body));
		} else if (host.equals("qyapi.weixin.qq.com")) {
			send(ex, "application/json", qyapi(ex, p, q, body));
		} else if (host.equals("api.mch.weixin.qq.com")) {
			send(ex, "text/xml", pay(p, xml(body)));
		} else if (host.equals("headimg")) {
			headImage(ex, p);
		} else {
			ex.sendResponseHeaders(404, -1);
		}
	}

	/** The user agrees at once: back to redirect_uri with a code that names the user and the scope. */
	private void authorize(HttpExchange ex, Map<String, String> q) throws Exception {
		String user = q.get("user");
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		Matcher m = Pattern.compile("wxuser=([0-9a-z]+)").matcher(cookie == null ? "" : cookie);
		if (user == null || user.isEmpty()) {
			user = m.find() ? m.group(1) : "u" + UUID.randomUUID().toString().substring(0, 8);
			ex.getResponseHeaders().add("Set-Cookie", "wxuser=" + user + "; Path=/");
		}
		String scope = "snsapi_userinfo".equals(q.get("scope")) ? "i" : "b";
		String code = scope + hex(user.getBytes("UTF-8")) + "_" + UUID.randomUUID().toString().substring(0, 8);
		String redirect = q.get("redirect_uri");
		String state = q.get("state") == null ? "" : q.get("state");
		ex.getResponseHeaders().add("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code + "&state=" + URLEncoder.encode(state, "UTF-8"));
		ex.sendResponseHeaders(302, -1);
	}

	/** The user that a code issued by authorize names, or null. */
	private static String user(String code) throws Exception {
		if (code == null || !code.matches("[bi]([0-9a-f]{2})+_[0-9a-f]{8}")) {
			return null;
		}
		String hex = code.substring(1, code.indexOf('_'));
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return new String(bytes, "UTF-8");
	}

	private String api(HttpExchange ex, String p, Map<String, String> q, String body) throws Exception {
		if (p.equals("/cgi-bin/token")) {
			return token(q.get("appid"), q.get("secret"));
		}
		if (p.equals("/sns/oauth2/access_token")) {
			// The code is decoded from its own text, not looked up, so it works any number of
			// times and the secret parameter is never read. On WeChat a code works only once, and
			// the secret must match the appid.
			String user = user(q.get("code"));
			if (user == null || empty(q.get("appid"))) {
				return error(40029, "invalid code");
			}
			return json("access_token", "sns" + sha1(q.get("code")).substring(0, 24), "expires_in", 7200, "refresh_token", sha1("r" + q.get("code")),
					"openid", "o" + sha1(q.get("appid") + ":" + user).substring(0, 27),
					"scope", q.get("code").startsWith("i") ? "snsapi_userinfo" : "snsapi_base");
		}
		// Any non-empty access_token is accepted here, even one that was never issued or has
		// expired. WeChat instead answers an unknown or expired token with an error.
		if (empty(q.get("access_token"))) {
			return error(41001, "access_token missing");
		}
		if (p.equals("/sns/userinfo") || p.equals("/cgi-bin/user/info")) {
			String openid = q.get("openid");
			if (empty(openid)) {
				return error(40003, "invalid openid");
			}
			String h = sha1(openid);
			String[][] places = { { "广东", "深圳" }, { "浙江", "杭州" }, { "四川", "成都" } };
			String[] place = places[Character.digit(h.charAt(1), 16) % places.length];
			return json("openid", openid, "nickname", "微信用户" + h.substring(0, 4), "sex", 1 + Character.digit(h.charAt(0), 16) % 2,
					"province", place[0], "city", place[1], "country", "中国", "headimgurl", "http://" + host(ex) + "/headimg/" + openid + ".png",
					"subscribe", 1, "subscribe_time", 1700000000 + Character.digit(h.charAt(2), 16), "unionid", "u" + h.substring(8, 36));
		}
		if (p.equals("/cgi-bin/ticket/getticket")) {
			return json("errcode", 0, "errmsg", "ok", "ticket", issued(q.get("type")), "expires_in", 7200);
		}
		if (p.equals("/cgi-bin/qrcode/create") || p.equals("/card/qrcode/create")) {
			String scene = field(body, "scene_str");
			scene = scene != null ? scene : field(body, "scene_id") != null ? field(body, "scene_id") : field(body, "card_id") + ":" + field(body, "outer_id");
			String url = "http://" + host(ex) + "/q/" + URLEncoder.encode(scene, "UTF-8");
			String expire = field(body, "expire_seconds");
			return json("errcode", 0, "errmsg", "ok", "ticket", issued("qrcode"), "expire_seconds", expire == null ? 0 : Integer.parseInt(expire), "url", url,
					"show_qrcode_url", url);
		}
		if (p.equals("/card/user/getcardlist")) {
			String card = field(body, "card_id");
			return "{\"errcode\":0,\"errmsg\":\"ok\",\"card_list\":[" + (empty(card) ? "" : json("card_id", card, "code", digits(field(body, "openid") + card).substring(0, 12))) + "]}";
		}
		if (p.equals("/card/membercard/userinfo/get")) {
			return json("errcode", 0, "errmsg", "ok", "membership_number", field(body, "code"), "user_card_status", "NORMAL");
		}
		if (p.equals("/cgi-bin/message/template/send")) {
			return json("errcode", 0, "errmsg", "ok", "msgid", Long.parseLong(digits(body + System.nanoTime()).substring(0, 15)));
		}
		if (p.equals("/cgi-bin/message/mass/sendall")) {
			return json("errcode", 0, "errmsg", "send job submission success", "msg_id", Long.parseLong(digits(body + System.nanoTime()).substring(0, 10)));
		}
		if (p.equals("/cgi-bin/media/upload") || p.equals("/cgi-bin/material/add_material")) {
			String mediaId = issued(body);
			return json("type", q.get("type"), "media_id", mediaId, "url", "http://" + host(ex) + "/media/" + mediaId, "created_at", System.currentTimeMillis() / 1000);
		}
		if (p.equals("/card/paygiftcard/add")) {
			return json("errcode", 0, "errmsg", "ok", "rule_id", issued(body));
		}
		// menus, groups, custom messages, customer-service sessions, card activation, rule lists and deletes, datacube
		return "{\"errcode\":0,\"errmsg\":\"ok\",\"groups\":[],\"rule_list\":[],\"list\":[]}";
	}

	private String qyapi(HttpExchange ex, String p, Map<String, String> q, String body) throws Exception {
		if (p.equals("/cgi-bin/gettoken")) {
			return token(q.get("corpid"), q.get("corpsecret"));
		}
		// As with the official account API, any non-empty access_token passes. WeChat Work would
		// reject one it never issued or that has expired.
		if (empty(q.get("access_token"))) {
			return error(41001, "access_token missing");
		}
		if (p.equals("/cgi-bin/user/getuserinfo")) {
			String user = user(q.get("code"));
			if (user == null) {
				return error(40029, "invalid code");
			}
			return json("errcode", 0, "errmsg", "ok", "UserId", user, "OpenId", qyOpenid(user), "DeviceId", sha1(q.get("code")).substring(0, 16));
		}
		if (p.equals("/cgi-bin/user/convert_to_openid")) {
			return json("errcode", 0, "errmsg", "ok", "openid", qyOpenid(field(body, "userid")));
		}
		if (p.equals("/cgi-bin/user/get")) {
			String userid = q.get("userid");
			return json("errcode", 0, "errmsg", "ok", "userid", userid, "name", "成员" + userid, "avatar", "http://" + host(ex) + "/headimg/" + qyOpenid(userid) + ".png");
		}
		if (p.equals("/cgi-bin/get_jsapi_ticket")) {
			return json("errcode", 0, "errmsg", "ok", "ticket", issued("jsapi"), "expires_in", 7200);
		}
		// message/send, menu/create, chat/create, convert_to_userid
		return "{\"errcode\":0,\"errmsg\":\"ok\",\"invaliduser\":\"\"}";
	}

	private static String qyOpenid(String userid) throws Exception {
		return "oqy" + sha1("qy:" + userid).substring(0, 25);
	}

	/** WeChat Pay: orders are created and stay unpaid. */
	private String pay(String p, Map<String, String> req) throws Exception {
		Map<String, String> a = new TreeMap<String, String>();
		a.put("return_code", "SUCCESS");
		a.put("return_msg", "OK");
		a.put("appid", req.get("appid"));
		a.put("mch_id", req.get("mch_id"));
		a.put("nonce_str", UUID.randomUUID().toString().replace("-", ""));
		// The request's sign is never checked, and neither is the merchant id. WeChat Pay rejects
		// a request whose sign does not match the merchant's key.
		if (p.equals("/pay/unifiedorder") && !empty(req.get("out_trade_no")) && !empty(req.get("total_fee"))) {
			a.put("result_code", "SUCCESS");
			a.put("trade_type", req.get("trade_type"));
			a.put("prepay_id", "wx" + issued(req.get("out_trade_no")).substring(0, 30));
			a.put("code_url", "weixin://wxpay/bizpayurl?pr=" + sha1(a.get("prepay_id")).substring(0, 7));
		} else if (p.equals("/pay/orderquery")) {
			a.put("result_code", "SUCCESS");
			a.put("out_trade_no", req.get("out_trade_no"));
			a.put("trade_state", "NOTPAY");
			a.put("trade_state_desc", "订单未支付");
		} else {
			a.put("result_code", "FAIL");
			a.put("err_code", p.equals("/pay/refundquery") ? "REFUNDNOTEXIST" : p.equals("/pay/unifiedorder") ? "PARAM_ERROR" : "TRADE_STATE_ERROR");
			a.put("err_code_des", p.equals("/pay/unifiedorder") ? "缺少参数" : "订单未支付");
		}
		a.values().removeIf(v -> v == null);
		StringBuilder sign = new StringBuilder();
		StringBuilder xml = new StringBuilder("<xml>");
		for (Map.Entry<String, String> e : a.entrySet()) {
			sign.append(e.getKey()).append('=').append(e.getValue()).append('&');
			xml.append('<').append(e.getKey()).append("><![CDATA[").append(e.getValue()).append("]]></").append(e.getKey()).append('>');
		}
		sign.append("key=").append(payKey);
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		return xml.append("<sign><![CDATA[").append(hex(md5.digest(sign.toString().getBytes("UTF-8"))).toUpperCase()).append("]]></sign></xml>").toString();
	}

	/** The head image that userinfo names: one colour worked out from the openid. */
	private void headImage(HttpExchange ex, String p) throws Exception {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		g.setColor(new Color(Integer.parseInt(sha1(p).substring(0, 6), 16)));
		g.fillRect(0, 0, 64, 64);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		ex.getResponseHeaders().add("Content-Type", "image/png");
		ex.sendResponseHeaders(200, out.size());
		ex.getResponseBody().write(out.toByteArray());
	}

	private static String token(String id, String secret) throws Exception {
		// Any non-empty id and secret get a fresh token, so a wrong secret still succeeds. WeChat
		// and WeChat Work reject a secret that does not belong to the account.
		if (empty(id) || empty(secret)) {
			return error(40013, "invalid appid");
		}
		return json("access_token", issued(id + secret), "expires_in", 7200);
	}

	/** A new token, ticket or id, different at each call. */
	private static String issued(String seed) throws Exception {
		return sha1(seed + UUID.randomUUID());
	}

	private static String error(int code, String msg) {
		return json("errcode", code, "errmsg", msg);
	}

	/** A flat JSON object of name, value pairs; strings are quoted, numbers are not. */
	private static String json(Object... kv) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) {
			sb.append(i == 0 ? "" : ",").append('"').append(kv[i]).append("\":");
			Object v = kv[i + 1];
			sb.append(v instanceof Number ? v.toString() : '"' + String.valueOf(v).replace("\\", "\\\\").replace("\"", "\\\"") + '"');
		}
		return sb.append('}').toString();
	}

	/** A string or number field of a JSON body, wherever it stands; null when absent. */
	private static String field(String body, String name) {
		Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|(-?\\d+))").matcher(body);
		return m.find() ? (m.group(2) != null ? m.group(2) : m.group(3)) : null;
	}

	private static Map<String, String> xml(String body) {
		Map<String, String> map = new HashMap<String, String>();
		Matcher m = Pattern.compile("<(\\w+)>(?:<!\\[CDATA\\[(.*?)\\]\\]>|([^<]*))</\\1>", Pattern.DOTALL).matcher(body);
		while (m.find()) {
			map.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
		}
		return map;
	}

	private static Map<String, String> query(String raw) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}

	private static String host(HttpExchange ex) {
		String host = ex.getRequestHeaders().getFirst("Host");
		return host != null ? host : "localhost:" + ex.getLocalAddress().getPort();
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static String digits(String seed) throws Exception {
		return new BigInteger(sha1(seed), 16).toString();
	}

	private static String sha1(String s) throws Exception {
		return hex(MessageDigest.getInstance("SHA-1").digest(s.getBytes("UTF-8")));
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toString("UTF-8");
	}

	private static void send(HttpExchange ex, String type, String text) throws Exception {
		byte[] bytes = text.getBytes("UTF-8");
		ex.getResponseHeaders().add("Content-Type", type + ";charset=UTF-8");
		ex.sendResponseHeaders(200, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
	}
}
