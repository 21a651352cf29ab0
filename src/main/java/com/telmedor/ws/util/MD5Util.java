/*
 * MD5Encode hashes the text's bytes in the given charset and hex-encodes them with
 * CommonUtil.toHex. sign appends the key to the text before hashing. verify recomputes that
 * signature and compares it with String.equals, so the letter case must match.
 */
package com.telmedor.ws.util;

import java.security.MessageDigest;

/**
 * MD5 摘要与签名（十六进制小写）
 */
public class MD5Util {

	/**
	 * 对 text 按 charsetname 编码后做 MD5；编码为空时用平台默认编码
	 */
	public static String MD5Encode(String text, String charsetname) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = charsetname == null || charsetname.equals("") ? text.getBytes() : text.getBytes(charsetname);
			return CommonUtil.toHex(md.digest(bytes));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 签名：待签名串后接密钥再做 MD5
	 */
	public static String sign(String text, String key, String inputCharset) {
		return MD5Encode(text + key, inputCharset);
	}

	/**
	 * 验签：按同样方式重算签名后比较
	 */
	public static boolean verify(String text, String sign, String key, String inputCharset) {
		return sign(text, key, inputCharset).equals(sign);
	}
}
