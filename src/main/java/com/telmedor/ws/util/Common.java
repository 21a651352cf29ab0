/*
 * Static helpers for servlet code. escape and unescape mirror the browser's escape() and
 * unescape() encoding, with isHex checking each percent sequence. getParameterStringMap flattens
 * request parameters into single strings, removeZeroOfNum trims decimal strings, and getRemoteIP
 * delegates to IPAddress. getRealIp and getMacAddress both start from getRealAddress, which picks
 * the first IPv4 address on an interface that is up and not loopback. When no such address exists,
 * both fall back to the local host address.
 */
package com.telmedor.ws.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 公共方法：与浏览器 escape/unescape 对应的编码解码、请求参数、IP 及网卡地址
 */
public class Common {

	/**
	 * 按浏览器 escape() 的规则编码：字母数字及 *@-_+./ 保持不变，
	 * 其余 0-255 的字符写成 %XX，更大的字符写成 %uXXXX
	 */
	public static String escape(String src) {
		if (src == null) {
			return null;
		}
		// Capacity is six chars per input char, the length of the longest form %uXXXX.
		StringBuilder sb = new StringBuilder(src.length() * 6);
		for (int i = 0; i < src.length(); i++) {
			char c = src.charAt(i);
			// && binds before ||, so the listed symbols pass unchanged. Only ASCII letters and
			// digits are kept, because isLetterOrDigit also accepts other scripts. Examples: space
			// (32) becomes %20, and newline (10) becomes %0A with the padding zero.
			if (c < 128 && Character.isLetterOrDigit(c) || "*@-_+./".indexOf(c) > -1) {
				sb.append(c);
			} else if (c < 256) {
				sb.append('%');
				if (c < 16) {
					sb.append('0');
				}
				sb.append(Integer.toString(c, 16).toUpperCase());
			} else {
				sb.append("%u");
				// Pads to four hex digits, so U+0100 gives hex 100 and is written as %u0100.
				String hex = Integer.toString(c, 16).toUpperCase();
				for (int k = hex.length(); k < 4; k++) {
					sb.append('0');
				}
				sb.append(hex);
			}
		}
		return sb.toString();
	}

	/**
	 * 解码 escape() 的结果：%uXXXX 与 %XX 还原为字符，不成形的 % 原样保留
	 */
	public static String unescape(String src) {
		if (src == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(src.length());
		int i = 0;
		while (i < src.length()) {
			char c = src.charAt(i);
			// The %u form is tried first, then %XX. A % without valid hex after it, as in "50%" or
			// "%u12", is copied as is.
			if (c == '%' && i + 1 < src.length() && src.charAt(i + 1) == 'u' && isHex(src, i + 2, 4)) {
				sb.append((char) Integer.parseInt(src.substring(i + 2, i + 6), 16));
				i += 6;
			} else if (c == '%' && isHex(src, i + 1, 2)) {
				sb.append((char) Integer.parseInt(src.substring(i + 1, i + 3), 16));
				i += 3;
			} else {
				sb.append(c);
				i++;
			}
		}
		return sb.toString();
	}

	private static boolean isHex(String s, int from, int len) {
		// Returns false when the sequence would run past the end, so a truncated escape at the end
		// of the string stays literal.
		if (from + len > s.length()) {
			return false;
		}
		for (int i = from; i < from + len; i++) {
			if (Character.digit(s.charAt(i), 16) < 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 请求的全部参数，多个值以逗号连接
	 */
	public static Map<String, Object> getParameterStringMap(HttpServletRequest request) {
		Map<String, Object> map = new HashMap<String, Object>();
		Map<String, String[]> params = request.getParameterMap();
		// Values of a repeated parameter are joined in the order the container gives them, for
		// example a=1&a=2 gives "1,2".
		for (Map.Entry<String, String[]> entry : params.entrySet()) {
			String[] values = entry.getValue();
			StringBuilder value = new StringBuilder();
			for (int i = 0; i < values.length; i++) {
				if (i > 0) {
					value.append(',');
				}
				value.append(values[i]);
			}
			map.put(entry.getKey(), value.toString());
		}
		return map;
	}

	/**
	 * 去掉小数末尾多余的 0 及小数点，如 "0.90" 得 "0.9"，"100.00" 得 "100"
	 */
	public static String removeZeroOfNum(String num) {
		if (num == null || num.indexOf('.') < 0) {
			return num;
		}
		// The indexOf guard keeps "100" intact. Trailing zeros go first, then a bare trailing dot,
		// so "5.000" gives "5".
		return num.replaceAll("0+$", "").replaceAll("\\.$", "");
	}

	/**
	 * 客户端的 IP
	 */
	public static String getRemoteIP(HttpServletRequest request) {
		return IPAddress.getRemoteIP(request);
	}

	/**
	 * 本机第一个非回环的 IPv4 地址，取不到时为本机地址
	 */
	public static String getRealIp() {
		try {
			InetAddress address = getRealAddress();
			// getRealAddress returns null when no interface qualifies. Any exception, including
			// one from getLocalHost, yields the empty string.
			return address == null ? InetAddress.getLocalHost().getHostAddress() : address.getHostAddress();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 本机 IP 所在网卡的 MAC 地址，形如 00-1A-2B-3C-4D-5E，取不到时为空串
	 */
	public static String getMacAddress() {
		try {
			InetAddress address = getRealAddress();
			// The interface is looked up by address, so the MAC comes from the same interface
			// whose address getRealIp reports.
			NetworkInterface ni = NetworkInterface.getByInetAddress(address == null ? InetAddress.getLocalHost() : address);
			byte[] mac = ni == null ? null : ni.getHardwareAddress();
			if (mac == null) {
				return "";
			}
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < mac.length; i++) {
				if (i > 0) {
					sb.append('-');
				}
				// & 0xff turns negative bytes into 0–255 before formatting, so the byte 0xAB
				// prints as AB.
				sb.append(String.format("%02X", mac[i] & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	private static InetAddress getRealAddress() throws Exception {
		Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
		while (interfaces.hasMoreElements()) {
			NetworkInterface ni = interfaces.nextElement();
			if (ni.isLoopback() || !ni.isUp()) {
				continue;
			}
			Enumeration<InetAddress> addresses = ni.getInetAddresses();
			while (addresses.hasMoreElements()) {
				InetAddress address = addresses.nextElement();
				// A 4-byte address is IPv4; 16-byte IPv6 addresses are skipped. The first match in
				// the platform's enumeration order wins.
				if (address.getAddress().length == 4) {
					return address;
				}
			}
		}
		return null;
	}
}
