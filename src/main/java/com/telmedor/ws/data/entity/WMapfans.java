/*
 * Holds a fansid with its mapid, vipid, fantype and entertime. All are nullable and each setter
 * assigns directly, without checks.
 */
package com.telmedor.ws.data.entity;

import java.util.Date;

public class WMapfans {
    /**
     * Long gives fansid a far wider range than the Short mapid next to it.
     */
    private Long fansid;

    private Short mapid;

    private String vipid;

    private Byte fantype;

    /**
     * The caller's Date reference is kept rather than a copy.
     */
    private Date entertime;

    public Long getFansid() {
        return fansid;
    }

    public void setFansid(Long fansid) {
        this.fansid = fansid;
    }

    public Short getMapid() {
        return mapid;
    }

    public void setMapid(Short mapid) {
        this.mapid = mapid;
    }

    public String getVipid() {
        return vipid;
    }

    public void setVipid(String vipid) {
        this.vipid = vipid;
    }

    public Byte getFantype() {
        return fantype;
    }

    public void setFantype(Byte fantype) {
        this.fantype = fantype;
    }

    public Date getEntertime() {
        return entertime;
    }

    public void setEntertime(Date entertime) {
        this.entertime = entertime;
    }
}
