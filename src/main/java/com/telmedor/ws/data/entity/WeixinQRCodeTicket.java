/*
 * Plain holder for three values, stored as given with no checks.
 */
package com.telmedor.ws.data.entity;

/**
 * 微信带参数二维码的 ticket、有效秒数及二维码内容地址
 */
public class WeixinQRCodeTicket {
    private String ticket;
    /**
     * Primitive int, so it reads 0 until set, which looks the same as a real zero-second value.
     */
    private int expireSeconds;
    private String url;

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public int getExpireSeconds() {
        return expireSeconds;
    }

    public void setExpireSeconds(int expireSeconds) {
        this.expireSeconds = expireSeconds;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
