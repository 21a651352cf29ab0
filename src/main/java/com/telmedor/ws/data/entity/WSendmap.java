/*
 * Holds one send-map record: ids, label text, a count, the sender and a timestamp. Every setter
 * stores its argument unchanged, with no trimming and no checks.
 */
package com.telmedor.ws.data.entity;

import java.util.Date;

public class WSendmap {
    private Integer sendmapid;

    private Short mapid;

    private String sendlabels;

    private Integer sendnum;

    private String sender;

    /**
     * The Date reference passed in is stored directly, so later changes through the caller's
     * reference are visible through getSended.
     */
    private Date sended;

    public Integer getSendmapid() {
        return sendmapid;
    }

    public void setSendmapid(Integer sendmapid) {
        this.sendmapid = sendmapid;
    }

    public Short getMapid() {
        return mapid;
    }

    public void setMapid(Short mapid) {
        this.mapid = mapid;
    }

    public String getSendlabels() {
        return sendlabels;
    }

    public void setSendlabels(String sendlabels) {
        this.sendlabels = sendlabels;
    }

    public Integer getSendnum() {
        return sendnum;
    }

    public void setSendnum(Integer sendnum) {
        this.sendnum = sendnum;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public Date getSended() {
        return sended;
    }

    public void setSended(Date sended) {
        this.sended = sended;
    }
}
