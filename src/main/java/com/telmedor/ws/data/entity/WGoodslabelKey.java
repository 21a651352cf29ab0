/*
 * Pairs a goods ID string with an Integer labelid. The ID setter trims whitespace and keeps null
 * as null.
 */
package com.telmedor.ws.data.entity;

public class WGoodslabelKey {
    private String goodsid;

    private Integer labelid;

    public String getGoodsid() {
        return goodsid;
    }

    public void setGoodsid(String goodsid) {
        this.goodsid = goodsid == null ? null : goodsid.trim();
    }

    public Integer getLabelid() {
        return labelid;
    }

    public void setLabelid(Integer labelid) {
        this.labelid = labelid;
    }
}
