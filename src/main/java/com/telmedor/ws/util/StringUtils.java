package com.telmedor.ws.util;

/**
 * 字符串判断（isBlank、isNotBlank、isEmpty、isNumeric 等），沿用 commons-lang3 的实现；isNumeric 按 commons-lang 2，
 * 空串算作数字，调用处以空串表示未给出
 */
public class StringUtils extends org.apache.commons.lang3.StringUtils {

	public static boolean isNumeric(CharSequence cs) {
		return cs != null && (cs.length() == 0 || org.apache.commons.lang3.StringUtils.isNumeric(cs));
	}
}
