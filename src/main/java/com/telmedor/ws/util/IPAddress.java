/*
 * Checks the proxy headers in a fixed order and returns the first value that is not empty and not
 * "unknown", cut at the first comma and trimmed; otherwise it returns the connection's remote
 * address.
 */
package com.telmedor.ws.util;

import javax.servlet.http.HttpServletRequest;

/**
 * 取客户端 IP：经代理转发时取转发头中的第一个地址，否则取连接的地址
 */
public class IPAddress {

	public static String getRemoteIP(HttpServletRequest request) {
		String[] headers = { "X-Forwarded-For", "Proxy-Client-IP", "WL-Proxy-Client-IP", "X-Real-IP" };
		for (String header : headers) {
			String ip = request.getHeader(header);
			if (ip != null && ip.length() > 0 && !"unknown".equalsIgnoreCase(ip)) {
				int comma = ip.indexOf(',');
				return (comma > -1 ? ip.substring(0, comma) : ip).trim();
			}
		}
		return request.getRemoteAddr();
	}
}
