/*
 * Wraps the JDK security API for SHA1withRSA signing and verification and for RSA PKCS#1
 * decryption. Keys arrive as Base64 DER text: PKCS#8 for private keys and X.509 for public keys.
 * sign and verify turn any error into null or false, while decrypt lets errors propagate.
 */
package com.telmedor.ws.util;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Base64;

/**
 * 支付宝 RSA 签名方式（0001）：SHA1withRSA 签名、验签及私钥解密，密钥与密文均为 Base64
 */
public class RSAUtil {

	/**
	 * 用 PKCS8 私钥签名，返回 Base64 的签名；失败时为 null
	 */
	public static String sign(String content, String privateKey, String inputCharset) {
		try {
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(privateKey(privateKey));
			// The charset decides which bytes get signed, so the signer and the verifier must use
			// the same one.
			signature.update(content.getBytes(inputCharset));
			return Base64.encodeBase64String(signature.sign());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 用公钥验签
	 */
	public static boolean verify(String content, String sign, String publicKey, String inputCharset) {
		try {
			PublicKey pubKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decodeBase64(publicKey)));
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initVerify(pubKey);
			signature.update(content.getBytes(inputCharset));
			return signature.verify(Base64.decodeBase64(sign));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 用私钥解密 Base64 的密文，按密钥长度分块
	 */
	public static String decrypt(String content, String privateKey, String inputCharset) throws Exception {
		PrivateKey key = privateKey(privateKey);
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		byte[] data = Base64.decodeBase64(content);
		// Each RSA ciphertext block is as long as the modulus in bytes. A 1024-bit key gives 128,
		// so 256 bytes of input are decrypted as two blocks and the two plaintexts are
		// concatenated.
		int block = ((RSAKey) key).getModulus().bitLength() / 8;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < data.length; i += block) {
			out.write(cipher.doFinal(data, i, Math.min(block, data.length - i)));
		}
		return new String(out.toByteArray(), inputCharset);
	}

	/**
	 * Shared by sign and decrypt. A malformed key throws from generatePrivate.
	 */
	private static PrivateKey privateKey(String key) throws Exception {
		return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decodeBase64(key)));
	}
}
