/*
 * Holds the key that WSendmapdtl extends: an Integer sendmapid and a String vipid, both nullable
 * and stored as given.
 */
package com.telmedor.ws.data.entity;

public class WSendmapdtlKey {
    private Integer sendmapid;

    private String vipid;

    public Integer getSendmapid() {
        return sendmapid;
    }

    public void setSendmapid(Integer sendmapid) {
        this.sendmapid = sendmapid;
    }

    public String getVipid() {
        return vipid;
    }

    public void setVipid(String vipid) {
        this.vipid = vipid;
    }
}
