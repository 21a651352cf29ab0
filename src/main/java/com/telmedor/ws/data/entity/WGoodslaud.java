/*
 * Holds one laud entry: a Long laudid, goods and vip ID strings, and a laudtime Date. The string
 * setters trim whitespace, so " V1 " becomes "V1", and leave null unchanged.
 */
package com.telmedor.ws.data.entity;

import java.util.Date;

public class WGoodslaud {
    private Long laudid;

    private String goodsid;

    private String vipid;

    private Date laudtime;

    public Long getLaudid() {
        return laudid;
    }

    public void setLaudid(Long laudid) {
        this.laudid = laudid;
    }

    public String getGoodsid() {
        return goodsid;
    }

    public void setGoodsid(String goodsid) {
        this.goodsid = goodsid == null ? null : goodsid.trim();
    }

    public String getVipid() {
        return vipid;
    }

    public void setVipid(String vipid) {
        this.vipid = vipid == null ? null : vipid.trim();
    }

    public Date getLaudtime() {
        return laudtime;
    }

    /**
     * Keeps the caller's Date object rather than a copy, so later changes to that object show
     * through getLaudtime().
     */
    public void setLaudtime(Date laudtime) {
        this.laudtime = laudtime;
    }
}
