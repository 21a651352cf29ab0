/*
 * Holds one record of card settings: a name, a Byte type, decimal amounts, begin and end dates,
 * several integer counters, three Long share identifiers and creation details. Every setter stores
 * its argument unchanged, with no trimming, range checks or defaults, so any field may be null.
 */
package com.telmedor.ws.data.entity;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Plain field holder; none of its setters validates or converts input.
 */
public class WGiftcard {
    private Integer giftcardid;

    private String cardname;

    /**
     * Byte wrapper, so a type code lies between -128 and 127 or is null.
     */
    private Byte type;

    /**
     * cardvalue and deposit use BigDecimal, so an amount such as 50.00 keeps its exact decimal
     * scale.
     */
    private BigDecimal cardvalue;

    private BigDecimal deposit;

    /**
     * java.util.Date values are stored and returned as the same object reference, so changing the
     * Date a caller holds also changes this record.
     */
    private Date begintime;

    private Date endtime;

    /**
     * The integer counters are plain Integer wrappers with no checks for negative values or for
     * relations between them.
     */
    private Integer pringnum;

    private Integer sendnum;

    private Integer activenum;

    private Integer limitnum;

    private Integer validity;

    private String viptype;

    private Integer guidgain;

    /**
     * The three share identifiers are Long wrappers and are set independently; nothing here
     * requires any of them to be present.
     */
    private Long firstshareid;

    private Long secondshareid;

    private Long thirdshareid;

    private Date created;

    private String creater;

    public Integer getGiftcardid() {
        return giftcardid;
    }

    public void setGiftcardid(Integer giftcardid) {
        this.giftcardid = giftcardid;
    }

    public String getCardname() {
        return cardname;
    }

    /**
     * Stored as given, with no trimming, unlike the String setters of WGcart.
     */
    public void setCardname(String cardname) {
        this.cardname = cardname;
    }

    public Byte getType() {
        return type;
    }

    public void setType(Byte type) {
        this.type = type;
    }

    public BigDecimal getCardvalue() {
        return cardvalue;
    }

    public void setCardvalue(BigDecimal cardvalue) {
        this.cardvalue = cardvalue;
    }

    public BigDecimal getDeposit() {
        return deposit;
    }

    public void setDeposit(BigDecimal deposit) {
        this.deposit = deposit;
    }

    public Date getBegintime() {
        // Returns the stored Date itself, not a copy.
        return begintime;
    }

    public void setBegintime(Date begintime) {
        this.begintime = begintime;
    }

    public Date getEndtime() {
        return endtime;
    }

    public void setEndtime(Date endtime) {
        this.endtime = endtime;
    }

    public Integer getPringnum() {
        return pringnum;
    }

    public void setPringnum(Integer pringnum) {
        this.pringnum = pringnum;
    }

    public Integer getSendnum() {
        return sendnum;
    }

    public void setSendnum(Integer sendnum) {
        this.sendnum = sendnum;
    }

    public Integer getActivenum() {
        return activenum;
    }

    public void setActivenum(Integer activenum) {
        this.activenum = activenum;
    }

    public Integer getLimitnum() {
        return limitnum;
    }

    public void setLimitnum(Integer limitnum) {
        this.limitnum = limitnum;
    }

    public Integer getValidity() {
        return validity;
    }

    public void setValidity(Integer validity) {
        this.validity = validity;
    }

    public String getViptype() {
        return viptype;
    }

    public void setViptype(String viptype) {
        this.viptype = viptype;
    }

    public Integer getGuidgain() {
        return guidgain;
    }

    public void setGuidgain(Integer guidgain) {
        this.guidgain = guidgain;
    }

    public Long getFirstshareid() {
        return firstshareid;
    }

    public void setFirstshareid(Long firstshareid) {
        this.firstshareid = firstshareid;
    }

    public Long getSecondshareid() {
        return secondshareid;
    }

    public void setSecondshareid(Long secondshareid) {
        this.secondshareid = secondshareid;
    }

    public Long getThirdshareid() {
        return thirdshareid;
    }

    public void setThirdshareid(Long thirdshareid) {
        this.thirdshareid = thirdshareid;
    }

    public Date getCreated() {
        return created;
    }

    /**
     * Takes the given Date as is; nothing here fills in the current time.
     */
    public void setCreated(Date created) {
        this.created = created;
    }

    public String getCreater() {
        return creater;
    }

    public void setCreater(String creater) {
        this.creater = creater;
    }
}
