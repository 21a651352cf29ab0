/*
 * Plain holder with a getter and setter for each of three strings, none of them checked or changed
 * when set.
 */
package com.telmedor.ws.data.entity;

/**
 * 微信网页授权凭证：access_token、用户 openid 及授权作用域
 */
public class WeixinOauth2Token {
    /**
     * Each field reads null until its setter is called.
     */
    private String accessToken;
    private String openId;
    private String scope;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }
}
