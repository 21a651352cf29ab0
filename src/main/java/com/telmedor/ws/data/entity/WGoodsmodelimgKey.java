/*
 * Two-part key of goods id and color id; both setters trim their text and pass null through
 * unchanged.
 */
package com.telmedor.ws.data.entity;

public class WGoodsmodelimgKey {
    private String goodsid;

    private String colorid;

    public String getGoodsid() {
        return goodsid;
    }

    public void setGoodsid(String goodsid) {
        this.goodsid = goodsid == null ? null : goodsid.trim();
    }

    public String getColorid() {
        return colorid;
    }

    public void setColorid(String colorid) {
        this.colorid = colorid == null ? null : colorid.trim();
    }
}
