/*
 * Holds a key of a Long fitting number plus goods, color and size strings. The setters store
 * values as given, without the trimming that WFcartKey applies, so " A1" and "A1" stay different
 * here.
 */
package com.telmedor.ws.data.entity;

public class WFittingdtlKey {
    /**
     * Same Long type as WFitting's fitting field, so that id can be assigned here directly.
     */
    private Long fitting;

    private String goodsid;

    private String colorid;

    private String sizeid;

    public Long getFitting() {
        return fitting;
    }

    public void setFitting(Long fitting) {
        this.fitting = fitting;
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
