/*
 * Pairs a goods ID string with an Integer goodsimgid. The ID setter strips surrounding whitespace
 * and keeps null, and WGoodsimg builds on it.
 */
package com.telmedor.ws.data.entity;

public class WGoodsimgKey {
    private String goodsid;

    private Integer goodsimgid;

    public String getGoodsid() {
        return goodsid;
    }

    public void setGoodsid(String goodsid) {
        this.goodsid = goodsid == null ? null : goodsid.trim();
    }

    public Integer getGoodsimgid() {
        return goodsimgid;
    }

    public void setGoodsimgid(Integer goodsimgid) {
        this.goodsimgid = goodsimgid;
    }
}
