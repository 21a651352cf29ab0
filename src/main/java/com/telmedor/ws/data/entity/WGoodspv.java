/*
 * Plain record of a Long id, goods and vip ids, an Integer form id and a click time, exposed only
 * through getters and setters.
 */
package com.telmedor.ws.data.entity;

import java.util.Date;

public class WGoodspv {
    private Long id;

    private String goodsid;

    private String vipid;

    private Integer formid;

    private Date clicktime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getGoodsid() {
        return goodsid;
    }

    /**
     * String setters trim, so " G1 " is stored as "G1"; null stays null.
     */
    public void setGoodsid(String goodsid) {
        this.goodsid = goodsid == null ? null : goodsid.trim();
    }

    public String getVipid() {
        return vipid;
    }

    public void setVipid(String vipid) {
        this.vipid = vipid == null ? null : vipid.trim();
    }

    public Integer getFormid() {
        return formid;
    }

    public void setFormid(Integer formid) {
        this.formid = formid;
    }

    public Date getClicktime() {
        return clicktime;
    }

    /**
     * Keeps the caller's Date object itself, so later changes to that object show through
     * getClicktime.
     */
    public void setClicktime(Date clicktime) {
        this.clicktime = clicktime;
    }
}
