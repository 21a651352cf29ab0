/*
 * Stand-in for com.taobao.api.DefaultTaobaoClient, which no registry serves: posts the request
 * that its caller builds to the gateway URL it is given, with the system parameters and the MD5
 * signature of the open platform's documented protocol, and parses the JSON answer.
 */
package com.taobao.api;

import com.alibaba.fastjson.JSONObject;
import com.taobao.api.request.AlibabaAliqinFcSmsNumSendRequest;
import com.taobao.api.response.AlibabaAliqinFcSmsNumSendResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

public class DefaultTaobaoClient implements TaobaoClient {

    private final String serverUrl;
    private final String appKey;
    private final String appSecret;
    private final String format;

    public DefaultTaobaoClient(String serverUrl, String appKey, String appSecret, String format) {
        this.serverUrl = serverUrl;
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.format = format;
    }

    @Override
    public AlibabaAliqinFcSmsNumSendResponse execute(AlibabaAliqinFcSmsNumSendRequest request) throws ApiException {
        try {
            Map<String, String> params = new TreeMap<>(request.getTextParams());
            SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            time.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            params.put("method", request.getApiMethodName());
            params.put("app_key", appKey);
            params.put("timestamp", time.format(new Date()));
            params.put("format", format.toLowerCase());
            params.put("v", "2.0");
            // Always signs with md5, where the library can also sign with hmac.
            params.put("sign_method", "md5");
            params.put("sign", sign(params));
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (body.length() > 0) body.append('&');
                body.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // Both timeouts are fixed at 10 s here, while the library takes them from a
            // constructor overload.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                byte[] buf = new byte[4096];
                for (int n; in != null && (n = in.read(buf)) > 0; ) answer.write(buf, 0, n);
            }
            return AlibabaAliqinFcSmsNumSendResponse.parse(JSONObject.parseObject(answer.toString("UTF-8")));
        } catch (Exception e) {
            throw new ApiException(e);
        }
    }

    /** MD5 of secret + each sorted key and value + secret, in upper-case hex. */
    private String sign(Map<String, String> sorted) throws Exception {
        StringBuilder text = new StringBuilder(appSecret);
        for (Map.Entry<String, String> e : sorted.entrySet()) text.append(e.getKey()).append(e.getValue());
        text.append(appSecret);
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"))) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }
}
