/*
 * Checks the signature on a WeChat Work callback URL verification and then decrypts the echo
 * string, using key material fixed at construction. The signature is compared before any
 * decryption, so a string that fails the check is never decrypted.
 */
package com.telmedor.ws.util;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * 企业微信回调消息的签名校验与解密，按企业微信公开的加解密方案：
 * 签名为 token、timestamp、nonce、密文 排序后拼接的 SHA1；
 * 密文为 AES-256-CBC（密钥为 EncodingAESKey 的 Base64 解码，IV 为密钥前 16 字节，PKCS#7 按 32 字节补位），
 * 明文为 16 字节随机串、4 字节网络序的消息长度、消息、接收方 ID。
 */
public class WXBizMsgCrypt {

	private final String token;
	private final String receiveid;
	private final byte[] aesKey;

	public WXBizMsgCrypt(String token, String encodingAesKey, String receiveid) throws Exception {
		if (encodingAesKey == null || encodingAesKey.length() != 43) {
			throw new Exception("EncodingAESKey 非法");
		}
		this.token = token;
		this.receiveid = receiveid;
		// 43 Base64 characters plus one padding character decode to exactly 32 bytes, the AES-256
		// key length.
		this.aesKey = Base64.decodeBase64(encodingAesKey + "=");
	}

	/**
	 * 校验回调 URL：签名相符时返回解密后的 echostr
	 */
	public String VerifyURL(String msgSignature, String timeStamp, String nonce, String echoStr) throws Exception {
		String[] array = new String[] { token, timeStamp, nonce, echoStr };
		Arrays.sort(array);
		StringBuilder sb = new StringBuilder();
		for (String s : array) {
			sb.append(s);
		}
		if (!CommonUtil.getSign(sb.toString()).equals(msgSignature)) {
			throw new Exception("签名验证错误");
		}
		return decrypt(echoStr);
	}

	private String decrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"),
				new IvParameterSpec(Arrays.copyOfRange(aesKey, 0, 16)));
		byte[] original = cipher.doFinal(Base64.decodeBase64(text));
		// Any padding value outside 1 to 32 is treated as no padding. Because bytes are signed, a
		// value above 127 also counts as none.
		int pad = original[original.length - 1];
		if (pad < 1 || pad > 32) {
			pad = 0;
		}
		byte[] bytes = Arrays.copyOfRange(original, 0, original.length - pad);
		// Bytes 16 to 19 hold the big-endian message length. For example, 00 00 01 00 gives 256,
		// so the content is bytes 20 to 275 and the remaining bytes are the receiver ID.
		int length = ((bytes[16] & 0xff) << 24) | ((bytes[17] & 0xff) << 16) | ((bytes[18] & 0xff) << 8) | (bytes[19] & 0xff);
		String content = new String(bytes, 20, length, "UTF-8");
		String fromReceiveid = new String(bytes, 20 + length, bytes.length - 20 - length, "UTF-8");
		if (!fromReceiveid.equals(receiveid)) {
			throw new Exception("ReceiveId 校验错误");
		}
		return content;
	}
}
