/*
 * Holds one row that links a vipid to a goodsid, with a date and an Integer key. The two string
 * setters trim surrounding whitespace, and the key and date are stored as given.
 */
package com.telmedor.ws.data.entity;

import java.util.Date;

public class Vipfavorites {
    private Integer vipfavoritesid;

    private String vipid;

    private String goodsid;

    private Date date;

    public Integer getVipfavoritesid() {
        return vipfavoritesid;
    }

    public void setVipfavoritesid(Integer vipfavoritesid) {
        this.vipfavoritesid = vipfavoritesid;
    }

    public String getVipid() {
        return vipid;
    }

    public void setVipid(String vipid) {
        // Trimming stores " V01 " as "V01", and a null argument is kept as null instead of
        // throwing.
        this.vipid = vipid == null ? null : vipid.trim();
    }

    public String getGoodsid() {
        return goodsid;
    }

    public void setGoodsid(String goodsid) {
        this.goodsid = goodsid == null ? null : goodsid.trim();
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
