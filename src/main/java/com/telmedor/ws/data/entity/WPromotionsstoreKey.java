/*
 * Plain mutable holder for four identifiers, an Integer promotionsid and the String goodsid,
 * colorid and sizeid, each null until its setter is called.
 */
package com.telmedor.ws.data.entity;

public class WPromotionsstoreKey {
    /**
     * Integer rather than int, so an unset value reads as null instead of 0.
     */
    private Integer promotionsid;

    private String goodsid;

    private String colorid;

    private String sizeid;

    public Integer getPromotionsid() {
        return promotionsid;
    }

    public void setPromotionsid(Integer promotionsid) {
        this.promotionsid = promotionsid;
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
