/*
 * Plain holder filled through setters. Until they are called, the token is null and expiresIn is
 * 0, and no check forces the count to be positive.
 */
package com.telmedor.ws.data.entity;

/**
 * 微信公众号接口调用凭证 access_token 及其有效秒数
 */
public class Token {
    private String accessToken;
    private int expiresIn;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public int getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
    }
}
