/*
 * Scans the string once, replacing each backslash-u escape followed by four hex digits with its
 * character.
 */
package com.telmedor.ws.util;

/**
 * Unicode 转义的解码
 */
public class UnicodeUtil {

	/**
	 * 把文本中的 \\uXXXX 还原为对应字符，其余字符原样保留
	 */
	public static String decodeUnicode(String str) {
		if (str == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(str.length());
		int i = 0;
		while (i < str.length()) {
			char c = str.charAt(i);
			if (c == '\\' && i + 5 < str.length() && str.charAt(i + 1) == 'u') {
				try {
					sb.append((char) Integer.parseInt(str.substring(i + 2, i + 6), 16));
					i += 6;
					continue;
				} catch (NumberFormatException e) {
					// 不是合法的转义，按原文保留
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}
}
