/*
 * Posts a UTF-8 body to a WeChat Pay URL after passing it through CommonUtil.wechatUrl. Only when
 * the resulting connection is HTTPS does sslContext load the PKCS12 file under the web app and
 * present it as the client key. The reply is read as text by CommonUtil.readText.
 */
package com.telmedor.ws.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.servlet.http.HttpServletRequest;

/**
 * 带商户证书的微信支付请求（退款、企业付款等）。
 * 证书为微信支付商户平台下载的 apiclient_cert.p12，放在 /WEB-INF/cert/ 下，密码为商户号。
 */
public class ClientCustomSSL {

	public static String doRefund(HttpServletRequest request, String url, String data, String mchId) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(CommonUtil.wechatUrl(url)).openConnection();
		if (conn instanceof HttpsURLConnection) {// 设置 wechat.server 时为 http，不带证书
			((HttpsURLConnection) conn).setSSLSocketFactory(sslContext(request, mchId).getSocketFactory());
		}
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		OutputStream out = conn.getOutputStream();
		out.write(data.getBytes("UTF-8"));
		out.close();
		try {
			// An error status makes getInputStream throw IOException, which reaches the caller.
			// disconnect runs either way.
			return CommonUtil.readText(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	private static SSLContext sslContext(HttpServletRequest request, String mchId) throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		String path = request.getSession().getServletContext().getRealPath("/WEB-INF/cert/apiclient_cert.p12");
		InputStream in = new FileInputStream(path);
		try {
			// mchId is used both as the keystore password and as the key password. A wrong value
			// fails here or in kmf.init.
			keyStore.load(in, mchId.toCharArray());
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, mchId.toCharArray());
		SSLContext sslContext = SSLContext.getInstance("TLS");
		// A null trust manager array means the JVM's default trust store checks the server
		// certificate.
		sslContext.init(kmf.getKeyManagers(), null, null);
		return sslContext;
	}
}
