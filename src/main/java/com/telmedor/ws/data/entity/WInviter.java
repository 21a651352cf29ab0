/*
 * Carries one inviter record as plain fields with getters and setters: a begin and end date, a
 * shareurl, flag-and-value fields for the inviter and for the adherent, and creation and
 * modification fields. Setters store what they receive without checks, so a begindate after
 * enddate, a null flag or a negative amount are all accepted.
 */
package com.telmedor.ws.data.entity;

import java.math.BigDecimal;
import java.util.Date;

public class WInviter {
    private Integer id;

    /**
     * Date objects are stored by reference, so changing a Date after passing it to a setter, or
     * after reading it from a getter, also changes the value held here.
     */
    private Date begindate;

    private Date enddate;

    /**
     * A Byte, so null is possible as well as 0; callers must handle null before unboxing.
     */
    private Byte useflag;

    private String shareurl;

    /**
     * Each amount, point count and ticket has a Byte flag beside it, but this class keeps each
     * flag independent of its value.
     */
    private Byte inviterdeopostflag;

    /**
     * BigDecimal keeps the amount exact; scale and rounding are whatever the caller supplied.
     */
    private BigDecimal inviterdeopost;

    private Byte inviterpointflag;

    /**
     * Integer point count with no range check, so negative or null values are stored.
     */
    private Integer inviterpoint;

    private Byte inviterticketflag;

    /**
     * The adherent fields mirror the inviter fields one for one: a flag plus a BigDecimal, a flag
     * plus an Integer, and a ticket flag.
     */
    private Byte adherentdeopostflag;

    private BigDecimal adherentdeopost;

    private Byte adherentpointflag;

    private Integer adherentpoint;

    private Byte adherentticketflag;

    /**
     * The creation and modification fields are plain values; nothing in this class fills them, so
     * they hold only what a caller sets.
     */
    private Date created;

    private String creater;

    private Date modified;

    private String modifier;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Date getBegindate() {
        return begindate;
    }

    public void setBegindate(Date begindate) {
        this.begindate = begindate;
    }

    public Date getEnddate() {
        return enddate;
    }

    public void setEnddate(Date enddate) {
        this.enddate = enddate;
    }

    public Byte getUseflag() {
        return useflag;
    }

    public void setUseflag(Byte useflag) {
        this.useflag = useflag;
    }

    public String getShareurl() {
        return shareurl;
    }

    public void setShareurl(String shareurl) {
        this.shareurl = shareurl;
    }

    public Byte getInviterdeopostflag() {
        return inviterdeopostflag;
    }

    public void setInviterdeopostflag(Byte inviterdeopostflag) {
        this.inviterdeopostflag = inviterdeopostflag;
    }

    public BigDecimal getInviterdeopost() {
        return inviterdeopost;
    }

    public void setInviterdeopost(BigDecimal inviterdeopost) {
        this.inviterdeopost = inviterdeopost;
    }

    public Byte getInviterpointflag() {
        return inviterpointflag;
    }

    public void setInviterpointflag(Byte inviterpointflag) {
        this.inviterpointflag = inviterpointflag;
    }

    public Integer getInviterpoint() {
        return inviterpoint;
    }

    public void setInviterpoint(Integer inviterpoint) {
        this.inviterpoint = inviterpoint;
    }

    public Byte getInviterticketflag() {
        return inviterticketflag;
    }

    public void setInviterticketflag(Byte inviterticketflag) {
        this.inviterticketflag = inviterticketflag;
    }

    public Byte getAdherentdeopostflag() {
        return adherentdeopostflag;
    }

    public void setAdherentdeopostflag(Byte adherentdeopostflag) {
        this.adherentdeopostflag = adherentdeopostflag;
    }

    public BigDecimal getAdherentdeopost() {
        return adherentdeopost;
    }

    public void setAdherentdeopost(BigDecimal adherentdeopost) {
        this.adherentdeopost = adherentdeopost;
    }

    public Byte getAdherentpointflag() {
        return adherentpointflag;
    }

    public void setAdherentpointflag(Byte adherentpointflag) {
        this.adherentpointflag = adherentpointflag;
    }

    public Integer getAdherentpoint() {
        return adherentpoint;
    }

    public void setAdherentpoint(Integer adherentpoint) {
        this.adherentpoint = adherentpoint;
    }

    public Byte getAdherentticketflag() {
        return adherentticketflag;
    }

    public void setAdherentticketflag(Byte adherentticketflag) {
        this.adherentticketflag = adherentticketflag;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public String getCreater() {
        return creater;
    }

    public void setCreater(String creater) {
        this.creater = creater;
    }

    public Date getModified() {
        return modified;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    public String getModifier() {
        return modifier;
    }

    public void setModifier(String modifier) {
        this.modifier = modifier;
    }
}
