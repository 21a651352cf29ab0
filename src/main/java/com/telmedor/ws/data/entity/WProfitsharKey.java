/*
 * Holds the two key values WProfitshar inherits, eshoporderid and goodsid. With no equals or
 * hashCode, keys compare by identity.
 */
package com.telmedor.ws.data.entity;

public class WProfitsharKey {
    private Integer eshoporderid;

    private String goodsid;

    public Integer getEshoporderid() {
        return eshoporderid;
    }

    public void setEshoporderid(Integer eshoporderid) {
        this.eshoporderid = eshoporderid;
    }

    public String getGoodsid() {
        return goodsid;
    }

    public void setGoodsid(String goodsid) {
        this.goodsid = goodsid;
    }
}
