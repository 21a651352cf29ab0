package com.telmedor.ws.util;

/**
 * 字符串判断（isBlank、isNotBlank、isEmpty、isNumeric 等），沿用 commons-lang3 的实现
 */
public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
