/*
 * Holds the goods, color and size id strings that WStore inherits; WStoreExample filters each of
 * them with an equality condition, and every setter stores its argument as given.
 */
package com.telmedor.ws.data.entity;

public class WStoreKey {
    private String goodsid;

    private String colorid;

    private String sizeid;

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
