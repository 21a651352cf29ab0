/*
 * Divides the current epoch milliseconds by 1000, truncating, and returns the whole seconds as
 * decimal text.
 */
package com.telmedor.ws.util;

/**
 * 微信签名用的时间戳
 */
public class Sha1Util {

	/**
	 * 当前时间的秒数
	 */
	public static String getTimeStamp() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}
}
