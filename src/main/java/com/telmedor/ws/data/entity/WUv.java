/*
 * Plain holder for one visit-like record. It has its own id, a Byte type, an IP string, a vip id,
 * a goods id, a form id and a creation time. Every field is a nullable object that starts as null,
 * and no accessor validates or converts its value.
 */
package com.telmedor.ws.data.entity;

import java.util.Date;

public class WUv {
    private Integer uvid;

    /**
     * A boxed Byte whose meaning is not defined in this class.
     */
    private Byte type;

    private String ip;

    private String vipid;

    private String goodsid;

    private Integer formid;

    private Date created;

    public Integer getUvid() {
        return uvid;
    }

    public void setUvid(Integer uvid) {
        this.uvid = uvid;
    }

    public Byte getType() {
        return type;
    }

    public void setType(Byte type) {
        this.type = type;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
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

    public Integer getFormid() {
        return formid;
    }

    public void setFormid(Integer formid) {
        this.formid = formid;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }
}
