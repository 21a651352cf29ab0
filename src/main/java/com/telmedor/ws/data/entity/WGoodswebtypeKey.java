/*
 * Composite key of a String goods id and an Integer type id; only the String setter trims, and
 * null passes through unchanged.
 */
package com.telmedor.ws.data.entity;

public class WGoodswebtypeKey {
    private String goodsid;

    private Integer goodstypeid;

    public String getGoodsid() {
        return goodsid;
    }

    public void setGoodsid(String goodsid) {
        this.goodsid = goodsid == null ? null : goodsid.trim();
    }

    public Integer getGoodstypeid() {
        return goodstypeid;
    }

    public void setGoodstypeid(Integer goodstypeid) {
        this.goodstypeid = goodstypeid;
    }
}
