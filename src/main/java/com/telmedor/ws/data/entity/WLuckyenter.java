/*
 * Adds draw counters and two timestamps to the promotionsid and vipid fields inherited from
 * WLuckyenterKey. All values are nullable wrappers or references that the setters store as given,
 * without checks.
 */
package com.telmedor.ws.data.entity;

import java.util.Date;

public class WLuckyenter extends WLuckyenterKey {
    /**
     * The Integer counters start as null, not zero, so a caller reading one for arithmetic must
     * handle the unset case first.
     */
    private Integer drawtimes;

    private Integer winningtime;

    private Integer currenttime;

    /**
     * The Date passed in is kept by reference, so later changes to that same Date object show
     * through the getter.
     */
    private Date firstentertime;

    private Date lasttime;

    public Integer getDrawtimes() {
        return drawtimes;
    }

    public void setDrawtimes(Integer drawtimes) {
        this.drawtimes = drawtimes;
    }

    public Integer getWinningtime() {
        return winningtime;
    }

    public void setWinningtime(Integer winningtime) {
        this.winningtime = winningtime;
    }

    public Integer getCurrenttime() {
        return currenttime;
    }

    public void setCurrenttime(Integer currenttime) {
        this.currenttime = currenttime;
    }

    public Date getFirstentertime() {
        return firstentertime;
    }

    public void setFirstentertime(Date firstentertime) {
        this.firstentertime = firstentertime;
    }

    public Date getLasttime() {
        return lasttime;
    }

    public void setLasttime(Date lasttime) {
        this.lasttime = lasttime;
    }
}
