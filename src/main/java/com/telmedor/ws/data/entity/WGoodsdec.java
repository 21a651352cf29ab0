/*
 * Holds a goods ID and a dec string. Both setters strip surrounding whitespace, so " A01 " is
 * stored as "A01", and they keep null as null.
 */
package com.telmedor.ws.data.entity;

public class WGoodsdec {
    private String goodsid;

    private String dec;

    public String getGoodsid() {
        return goodsid;
    }

    public void setGoodsid(String goodsid) {
        this.goodsid = goodsid == null ? null : goodsid.trim();
    }

    public String getDec() {
        return dec;
    }

    public void setDec(String dec) {
        this.dec = dec == null ? null : dec.trim();
    }
}
