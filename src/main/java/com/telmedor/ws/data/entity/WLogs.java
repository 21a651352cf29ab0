/*
 * Holds one log entry: a Long id, a timestamp, a type byte, the acting user's id and name, two
 * id-and-text pairs for the operation, and free-text content. Every setter stores its argument as
 * given; no String is trimmed here, unlike WLabel.
 */
package com.telmedor.ws.data.entity;

import java.util.Date;

public class WLogs {
    /**
     * Long rather than Integer, so ids above 2,147,483,647 still fit.
     */
    private Long logid;

    /**
     * Keeps the caller's Date object itself, so calling setTime on that Date later also changes
     * this entry's timestamp.
     */
    private Date logdate;

    private Byte logtype;

    private Integer userid;

    private String username;

    /**
     * Pairs with poperating the same way operatingid pairs with operating; the two pairs are set
     * independently and nothing ties an id to its text.
     */
    private Integer poperatingid;

    private String poperating;

    private Integer operatingid;

    private String operating;

    private String opercontent;

    public Long getLogid() {
        return logid;
    }

    public void setLogid(Long logid) {
        this.logid = logid;
    }

    public Date getLogdate() {
        return logdate;
    }

    public void setLogdate(Date logdate) {
        this.logdate = logdate;
    }

    public Byte getLogtype() {
        return logtype;
    }

    public void setLogtype(Byte logtype) {
        this.logtype = logtype;
    }

    public Integer getUserid() {
        return userid;
    }

    public void setUserid(Integer userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Integer getPoperatingid() {
        return poperatingid;
    }

    public void setPoperatingid(Integer poperatingid) {
        this.poperatingid = poperatingid;
    }

    public String getPoperating() {
        return poperating;
    }

    public void setPoperating(String poperating) {
        this.poperating = poperating;
    }

    public Integer getOperatingid() {
        return operatingid;
    }

    public void setOperatingid(Integer operatingid) {
        this.operatingid = operatingid;
    }

    public String getOperating() {
        return operating;
    }

    public void setOperating(String operating) {
        this.operating = operating;
    }

    public String getOpercontent() {
        return opercontent;
    }

    public void setOpercontent(String opercontent) {
        this.opercontent = opercontent;
    }
}
