/*
 * Holds the three key values that WProfitsenddtl inherits: eshoporderid, possalesid and goodsid.
 * The class defines no equals or hashCode, so two keys with equal values still compare as
 * different objects.
 */
package com.telmedor.ws.data.entity;

public class WProfitsenddtlKey {
    private Integer eshoporderid;

    private String possalesid;

    private String goodsid;

    public Integer getEshoporderid() {
        return eshoporderid;
    }

    public void setEshoporderid(Integer eshoporderid) {
        this.eshoporderid = eshoporderid;
    }

    public String getPossalesid() {
        return possalesid;
    }

    public void setPossalesid(String possalesid) {
        this.possalesid = possalesid;
    }

    public String getGoodsid() {
        return goodsid;
    }

    public void setGoodsid(String goodsid) {
        this.goodsid = goodsid;
    }
}
