/*
 * Holds the two key fields; setVipid trims surrounding whitespace and keeps null as null, while
 * labelid is stored unchanged.
 */
package com.telmedor.ws.data.entity;

public class WViplabelKey {
    private String vipid;

    private Integer labelid;

    public String getVipid() {
        return vipid;
    }

    public void setVipid(String vipid) {
        this.vipid = vipid == null ? null : vipid.trim();
    }

    public Integer getLabelid() {
        return labelid;
    }

    public void setLabelid(Integer labelid) {
        this.labelid = labelid;
    }
}
