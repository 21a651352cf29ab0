/*
 * Holds a two-part key, a string vipid and a Short mapid; the vipid setter trims whitespace and
 * keeps null as null.
 */
package com.telmedor.ws.data.entity;

public class WVipresendKey {
    private String vipid;

    private Short mapid;

    public String getVipid() {
        return vipid;
    }

    public void setVipid(String vipid) {
        this.vipid = vipid == null ? null : vipid.trim();
    }

    public Short getMapid() {
        return mapid;
    }

    public void setMapid(Short mapid) {
        this.mapid = mapid;
    }
}
