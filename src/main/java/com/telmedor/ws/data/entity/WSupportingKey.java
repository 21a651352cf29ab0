/*
 * Pairs a goods id with a supporting id; only the goods id setter changes its input before storing
 * it.
 */
package com.telmedor.ws.data.entity;

public class WSupportingKey {
    private String goodsid;

    private Integer supportingid;

    public String getGoodsid() {
        return goodsid;
    }

    public void setGoodsid(String goodsid) {
        // Null stays null, and " A1 " is stored as "A1", so the getter never returns padded text.
        this.goodsid = goodsid == null ? null : goodsid.trim();
    }

    public Integer getSupportingid() {
        return supportingid;
    }

    public void setSupportingid(Integer supportingid) {
        this.supportingid = supportingid;
    }
}
