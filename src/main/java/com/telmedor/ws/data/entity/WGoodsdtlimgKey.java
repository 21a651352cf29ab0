/*
 * Pairs a goods ID string with an Integer goodsdtlimgid. The ID setter trims surrounding
 * whitespace and keeps null, and WGoodsdtlimg extends this class with its other fields.
 */
package com.telmedor.ws.data.entity;

public class WGoodsdtlimgKey {
    private String goodsid;

    private Integer goodsdtlimgid;

    public String getGoodsid() {
        return goodsid;
    }

    public void setGoodsid(String goodsid) {
        this.goodsid = goodsid == null ? null : goodsid.trim();
    }

    public Integer getGoodsdtlimgid() {
        return goodsdtlimgid;
    }

    public void setGoodsdtlimgid(Integer goodsdtlimgid) {
        this.goodsdtlimgid = goodsdtlimgid;
    }
}
