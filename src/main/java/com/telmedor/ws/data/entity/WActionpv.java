/*
 * Holds one record pairing a vipid and goodsid with an action name, a controller URL and a click
 * time, keyed by a Long id. Unlike Vipfavorites, its string setters store values untrimmed, so
 * surrounding whitespace is kept.
 */
package com.telmedor.ws.data.entity;

import java.util.Date;

public class WActionpv {
    private Long actionpvid;

    private String vipid;

    private String goodsid;

    private String actionname;

    private String controllerurl;

    private Date clicktime;

    public Long getActionpvid() {
        return actionpvid;
    }

    public void setActionpvid(Long actionpvid) {
        this.actionpvid = actionpvid;
    }

    public String getVipid() {
        return vipid;
    }

    public void setVipid(String vipid) {
        this.vipid = vipid;
    }

    public String getGoodsid() {
        return goodsid;
    }

    public void setGoodsid(String goodsid) {
        this.goodsid = goodsid;
    }

    public String getActionname() {
        return actionname;
    }

    public void setActionname(String actionname) {
        this.actionname = actionname;
    }

    public String getControllerurl() {
        return controllerurl;
    }

    public void setControllerurl(String controllerurl) {
        this.controllerurl = controllerurl;
    }

    public Date getClicktime() {
        return clicktime;
    }

    /**
     * Keeps the caller's Date object itself, so later changes to that object also change this
     * record.
     */
    public void setClicktime(Date clicktime) {
        this.clicktime = clicktime;
    }
}
