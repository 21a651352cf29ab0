/*
 * Holds the goodsid and colorid pair that Goodscolor extends; with no equals or hashCode here, two
 * keys compare by identity.
 */
package com.telmedor.ws.data.entity;

public class GoodscolorKey {
    private String goodsid;

    private String colorid;

    public String getGoodsid() {
        return goodsid;
    }

    public void setGoodsid(String goodsid) {
        this.goodsid = goodsid;
    }

    public String getColorid() {
        return colorid;
    }

    public void setColorid(String colorid) {
        this.colorid = colorid;
    }
}
