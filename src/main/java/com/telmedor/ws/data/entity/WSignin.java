/*
 * Carries a vipid, the time of the last sign-in and two Integer counters, all nullable; only the
 * vipid setter alters its input.
 */
package com.telmedor.ws.data.entity;

import java.util.Date;

public class WSignin {
    private String vipid;

    private Date lastsign;

    private Integer continuoustimes;

    private Integer totaltime;

    public String getVipid() {
        return vipid;
    }

    /**
     * Trims surrounding whitespace, so " A1 " is stored as "A1"; null is kept as null, because
     * calling trim on it would throw.
     */
    public void setVipid(String vipid) {
        this.vipid = vipid == null ? null : vipid.trim();
    }

    public Date getLastsign() {
        return lastsign;
    }

    /**
     * The Date is stored and returned as the same mutable object.
     */
    public void setLastsign(Date lastsign) {
        this.lastsign = lastsign;
    }

    public Integer getContinuoustimes() {
        return continuoustimes;
    }

    public void setContinuoustimes(Integer continuoustimes) {
        this.continuoustimes = continuoustimes;
    }

    public Integer getTotaltime() {
        return totaltime;
    }

    public void setTotaltime(Integer totaltime) {
        this.totaltime = totaltime;
    }
}
