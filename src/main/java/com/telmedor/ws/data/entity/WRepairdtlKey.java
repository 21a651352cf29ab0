/*
 * Holds four fields, repairid, goodsid, colorid and sizeid, each with a plain getter and setter.
 * WRepairdtl extends it to add a fee, and unlike WReturn its String setters store values
 * untrimmed.
 */
package com.telmedor.ws.data.entity;

public class WRepairdtlKey {
    private Long repairid;

    private String goodsid;

    private String colorid;

    private String sizeid;

    public Long getRepairid() {
        return repairid;
    }

    public void setRepairid(Long repairid) {
        this.repairid = repairid;
    }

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

    public String getSizeid() {
        return sizeid;
    }

    public void setSizeid(String sizeid) {
        this.sizeid = sizeid;
    }
}
