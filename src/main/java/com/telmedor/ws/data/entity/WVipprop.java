package com.telmedor.ws.data.entity;

public class WVipprop {
    private String vipid;

    private String height;

    private String weight;

    private String footlen;

    private String footcycle;

    public String getVipid() {
        return vipid;
    }

    public void setVipid(String vipid) {
        this.vipid = vipid == null ? null : vipid.trim();
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height == null ? null : height.trim();
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight == null ? null : weight.trim();
    }

    public String getFootlen() {
        return footlen;
    }

    public void setFootlen(String footlen) {
        this.footlen = footlen == null ? null : footlen.trim();
    }

    public String getFootcycle() {
        return footcycle;
    }

    public void setFootcycle(String footcycle) {
        this.footcycle = footcycle == null ? null : footcycle.trim();
    }
}
