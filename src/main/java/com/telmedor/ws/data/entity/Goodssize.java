/*
 * Holds four values, an Integer goodssizeid and the String identifiers goodsid, sizeid and
 * sizegroupid, each read and written through a plain getter and setter with no checks.
 */
package com.telmedor.ws.data.entity;

public class Goodssize {
    /**
     * goodssizeid
     *
     *
     */
    private Integer goodssizeid;

    /**
     * goodsid
     *
     *
     */
    private String goodsid;

    /**
     * sizeid
     *
     *
     */
    private String sizeid;

    private String sizegroupid;

    /**
     * goodssizeid is an Integer that stays null until set, so unboxing getGoodssizeid() to int
     * throws NullPointerException in that case.
     */
    public Integer getGoodssizeid() {
        return goodssizeid;
    }

    public void setGoodssizeid(Integer goodssizeid) {
        this.goodssizeid = goodssizeid;
    }

    public String getGoodsid() {
        return goodsid;
    }

    public void setGoodsid(String goodsid) {
        this.goodsid = goodsid;
    }

    public String getSizeid() {
        return sizeid;
    }

    public void setSizeid(String sizeid) {
        this.sizeid = sizeid;
    }

    public String getSizegroupid() {
        return sizegroupid;
    }

    public void setSizegroupid(String sizegroupid) {
        this.sizegroupid = sizegroupid;
    }
}
