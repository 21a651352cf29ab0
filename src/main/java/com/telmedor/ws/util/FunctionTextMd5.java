package com.telmedor.ws.util;

/**
 * 接口签名用的 MD5
 */
public class FunctionTextMd5 {

	/**
	 * 按 UTF-8 编码做 MD5，得到 32 位小写十六进制串
	 */
	public String md5_3(String text) {
		return MD5Util.MD5Encode(text, "UTF-8");
	}
}
