/*
 * Holds one visitor row as a mutable bean of ids, a visit date, card details, an activation flag
 * and a points count. Every String setter trims its input and keeps null as null, so stored
 * strings never carry leading or trailing spaces. The Long, Date, Boolean and Integer values are
 * stored exactly as passed, with no checks.
 */
package com.telmedor.ws.data.entity;

import java.util.Date;

public class WVisitors {
    private Long visitorid;

    private String wxid;

    private Date visitordate;

    private String recommenderid;

    private String distributeid;

    private String cardid;

    private String cardcode;

    private Boolean activateflag;

    private Integer points;

    public Long getVisitorid() {
        return visitorid;
    }

    public void setVisitorid(Long visitorid) {
        this.visitorid = visitorid;
    }

    public String getWxid() {
        return wxid;
    }

    public void setWxid(String wxid) {
        // Trimming stores " abc " as "abc", and an all-space id becomes the empty string rather
        // than null.
        this.wxid = wxid == null ? null : wxid.trim();
    }

    public Date getVisitordate() {
        return visitordate;
    }

    /**
     * The caller's Date object itself is kept, not a copy, so changing it later also changes this
     * visitor's date.
     */
    public void setVisitordate(Date visitordate) {
        this.visitordate = visitordate;
    }

    public String getRecommenderid() {
        return recommenderid;
    }

    public void setRecommenderid(String recommenderid) {
        this.recommenderid = recommenderid == null ? null : recommenderid.trim();
    }

    public String getDistributeid() {
        return distributeid;
    }

    public void setDistributeid(String distributeid) {
        this.distributeid = distributeid == null ? null : distributeid.trim();
    }

    public String getCardid() {
        return cardid;
    }

    public void setCardid(String cardid) {
        this.cardid = cardid == null ? null : cardid.trim();
    }

    public String getCardcode() {
        return cardcode;
    }

    public void setCardcode(String cardcode) {
        this.cardcode = cardcode == null ? null : cardcode.trim();
    }

    public Boolean getActivateflag() {
        return activateflag;
    }

    /**
     * A null Boolean is distinct from false; callers that unbox it must check for null first.
     */
    public void setActivateflag(Boolean activateflag) {
        this.activateflag = activateflag;
    }

    public Integer getPoints() {
        return points;
    }

    /**
     * No range check is made, so null or negative values are kept as given.
     */
    public void setPoints(Integer points) {
        this.points = points;
    }
}
