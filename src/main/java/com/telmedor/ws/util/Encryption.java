/*
 * Reversible string encryption. cipher derives a 128-bit AES key from the MD5 of the key string.
 * encrypt returns the ciphertext as uppercase hex through CommonUtil.toHex, and decrypt parses
 * that hex back and decrypts with the same key derivation. The overloads without a key use
 * encryption.key, read from config once when the class loads. SHA1 only delegates to
 * CommonUtil.getSign.
 */
package com.telmedor.ws.util;

import java.security.MessageDigest;
import java.util.ResourceBundle;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 可逆加密（密码、卡密等）：AES/ECB/PKCS5Padding，密钥为密钥串的 MD5，密文为十六进制大写。
 * 同一明文总得到同一密文，所以登录、改密码时可直接比较密文。
 */
public class Encryption {

	/** 未指定密钥时使用的密钥串：config.properties 的 encryption.key */
	private static final String DEFAULT_KEY = ResourceBundle.getBundle("config").getString("encryption.key");

	public static String encrypt(String text) {
		return encrypt(text, DEFAULT_KEY);
	}

	/**
	 * 用给定的密钥串加密；text 为 null 时返回 null
	 */
	public static String encrypt(String text, String key) {
		if (text == null) {
			return null;
		}
		try {
			byte[] data = cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8"));
			return CommonUtil.toHex(data).toUpperCase();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String decrypt(String text) {
		return decrypt(text, DEFAULT_KEY);
	}

	/**
	 * 解密 encrypt 的结果；text 为 null 时返回 null，不是有效密文时抛出 IllegalArgumentException
	 */
	public static String decrypt(String text, String key) {
		if (text == null) {
			return null;
		}
		// Two hex characters per byte, and a trailing odd character is ignored. Hex case does not
		// matter; a non-hex pair throws inside the try.
		byte[] data = new byte[text.length() / 2];
		try {
			for (int i = 0; i < data.length; i++) {
				data[i] = (byte) Integer.parseInt(text.substring(i * 2, i * 2 + 2), 16);
			}
			return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(data), "UTF-8");
		} catch (Exception e) {
			// Bad hex, a wrong key and bad padding all surface as this same
			// IllegalArgumentException.
			throw new IllegalArgumentException("不是有效的密文", e);
		}
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		// MD5 always yields 16 bytes, so the key is AES-128 whatever the length of the key string.
		byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(keyBytes, "AES"));
		return cipher;
	}

	/**
	 * SHA1 摘要，十六进制小写
	 */
	public static String SHA1(String text) {
		return CommonUtil.getSign(text);
	}
}
