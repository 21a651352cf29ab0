/*
 * Holds the four strings that together form one key: vipid, goods, color and size. Each setter
 * trims surrounding whitespace before storing the value and keeps null as null.
 */
package com.telmedor.ws.data.entity;

public class WFcartKey {
    private String vipid;

    private String goodsid;

    private String colorid;

    private String sizeid;

    public String getVipid() {
        return vipid;
    }

    public void setVipid(String vipid) {
        // Trimming makes " A1 " and "A1" store the same value; a null argument skips the trim, so
        // no NullPointerException is thrown.
        this.vipid = vipid == null ? null : vipid.trim();
    }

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

    public String getSizeid() {
        return sizeid;
    }

    public void setSizeid(String sizeid) {
        this.sizeid = sizeid == null ? null : sizeid.trim();
    }
}
