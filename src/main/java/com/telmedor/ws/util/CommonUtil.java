/*
 * Shared helpers for HTTP, digests and signing strings. gethttpsRequest is the common HTTP path:
 * it rewrites the URL with wechatUrl, posts an optional UTF-8 body, reads the reply with readText,
 * and turns any failure into null. httpsRequest adds JSON parsing on top of it. paraFilter and
 * then createLinkString build the string to sign, and toHex is shared by getSign, MD5Util and
 * Encryption.
 */
package com.telmedor.ws.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.ResourceBundle;

import net.sf.json.JSONObject;

/**
 * 调用外部接口（微信、支付宝）用到的公共方法：HTTP 请求、随机数、时间串、签名串
 */
public class CommonUtil {

	/**
	 * 发起 HTTP(S) 请求，把应答解析为 JSON；请求或解析失败时为 null
	 * @param requestUrl 请求地址
	 * @param requestMethod GET 或 POST
	 * @param outputStr 提交的数据，没有时为 null
	 */
	public static JSONObject httpsRequest(String requestUrl, String requestMethod, String outputStr) {
		String result = gethttpsRequest(requestUrl, requestMethod, outputStr);
		if (result == null) {
			return null;
		}
		try {
			// A reply that is not a JSON object throws here and becomes null.
			return JSONObject.fromObject(result);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 微信服务器的地址：config.properties 的 wechat.server（可由同名系统属性覆盖）不为空时，
	 * https://api.weixin.qq.com/P、qyapi.weixin.qq.com、api.mch.weixin.qq.com 改为 wechat.server/主机名/P
	 */
	public static String wechatUrl(String url) {
		// The bundle value is read first as the default argument. config.properties must therefore
		// define wechat.server even when the system property is set; a missing key throws
		// MissingResourceException.
		String server = System.getProperty("wechat.server", ResourceBundle.getBundle("config").getString("wechat.server"));
		if (server.isEmpty() || !url.matches("https://(api|qyapi|api\\.mch)\\.weixin\\.qq\\.com/.*")) {
			return url;
		}
		return server + "/" + url.substring("https://".length());
	}

	/**
	 * 发起 HTTP(S) 请求，返回应答的文本（UTF-8）；请求失败时为 null
	 */
	public static String gethttpsRequest(String requestUrl, String requestMethod, String outputStr) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(wechatUrl(requestUrl)).openConnection();
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod(requestMethod);
			// The output stream is opened only when there is a body.
			if (outputStr != null) {
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(outputStr.getBytes("UTF-8"));
				out.close();
			}
			return readText(conn.getInputStream());
		} catch (Exception e) {
			// Every failure, including an error status that makes getInputStream throw, is printed
			// and returned as null, so callers never see the status.
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	static String readText(InputStream in) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		StringBuilder sb = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			// readLine strips line breaks and nothing is put between lines, so a multi-line reply
			// comes back as one line.
			sb.append(line);
		}
		reader.close();
		return sb.toString();
	}

	/**
	 * length 位的随机整数（首位不为 0）
	 */
	public static long getRandom(int length) {
		// min is the smallest number with that many digits, and the result lies in [min, 10*min).
		// For example, length 6 gives 100000 to 999999.
		long min = (long) Math.pow(10, length - 1);
		return min + (long) (new Random().nextDouble() * min * 9);
	}

	/**
	 * 当前时间 yyyyMMddHHmmss
	 */
	public static String getCurrTime() {
		// Uses the JVM default time zone. SimpleDateFormat is not thread-safe, so each call
		// creates its own.
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	/**
	 * 对签名串做 SHA1，得到小写十六进制的签名（微信 JS-SDK、卡券签名）
	 */
	public static String getSign(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			// Every Java platform must support SHA-1 and UTF-8, so the checked exception is
			// rethrown unchecked.
			return toHex(md.digest(str.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Two lowercase hex digits per byte. & 0xff avoids sign extension, so byte -1 gives
			// ff.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/**
	 * 去掉空值及 sign、sign_type 参数，得到参与签名的参数
	 */
	public static Map<String, String> paraFilter(Map<String, String> sArray) {
		Map<String, String> result = new HashMap<String, String>();
		if (sArray == null) {
			return result;
		}
		for (Map.Entry<String, String> entry : sArray.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			// Keys are compared ignoring case, so SIGN and Sign_Type are removed too. Null and
			// empty values are dropped.
			if (value == null || value.equals("") || key.equalsIgnoreCase("sign") || key.equalsIgnoreCase("sign_type")) {
				continue;
			}
			result.put(key, value);
		}
		return result;
	}

	/**
	 * 按参数名升序，以“参数=参数值”的形式用 & 连接
	 */
	public static String createLinkString(Map<String, String> params) {
		List<String> keys = new ArrayList<String>(params.keySet());
		// Natural String order compares UTF-16 code units, so uppercase names sort before
		// lowercase ones, for example Z before a.
		Collections.sort(keys);
		StringBuilder sb = new StringBuilder();
		for (String key : keys) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			// Values are appended as they are, and a null value prints as null.
			sb.append(key).append('=').append(params.get(key));
		}
		return sb.toString();
	}

	/**
	 * 按 map 自身的顺序，以“参数=参数值”的形式用 & 连接
	 */
	public static String createLinkStringNoSort(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		// Output order is whatever the map's iterator gives, so it depends on the map type passed
		// in.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(entry.getKey()).append('=').append(entry.getValue());
		}
		return sb.toString();
	}

	/**
	 * 请求地址并返回应答的第一行（支付宝通知校验返回 true 或 false）；失败时为空串
	 */
	public static String checkUrl(String urlvalue) {
		try {
			// The URL is not passed through wechatUrl. Only the first line of the reply is read.
			HttpURLConnection conn = (HttpURLConnection) new URL(urlvalue).openConnection();
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			String line = in.readLine();
			in.close();
			return line == null ? "" : line;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 用商户私钥解密通知中的 notify_data（RSA 签名方式下支付宝加密该参数）
	 */
	public static Map<String, String> decrypt(Map<String, String> inputPara, String privateKey) throws Exception {
		// Replaces notify_data in the caller's own map and returns that same map.
		inputPara.put("notify_data", RSAUtil.decrypt(inputPara.get("notify_data"), privateKey, "utf-8"));
		return inputPara;
	}
}
