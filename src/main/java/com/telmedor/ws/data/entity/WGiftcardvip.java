/*
 * Plain data holder of eighteen fields: strings, boxed numbers, a BigDecimal and Dates, each with
 * a getter and a setter. Every setter stores its argument unchanged, with no trimming, validation
 * or copying, so null and surrounding spaces come back exactly as given.
 */
package com.telmedor.ws.data.entity;

import java.math.BigDecimal;
import java.util.Date;

public class WGiftcardvip {
    private String giftcardno;

    private Integer giftcardid;

    private String vipid;

    /**
     * Status, handout and paytype are Byte, so each takes a value from -128 to 127 or null; the
     * codes are not defined in this class.
     */
    private Byte status;

    /**
     * Dates are kept by reference. A caller that changes a Date after passing it here changes what
     * this getter returns, and the same holds for prepaytime and activetime.
     */
    private Date buytime;

    private String employeeid;

    /**
     * Keeps whatever scale and sign the caller gave; nothing here rounds or checks it.
     */
    private BigDecimal gainvalue;

    /**
     * Integer, not BigDecimal like gainvalue, so whole numbers only.
     */
    private Integer guidgain;

    private Byte handout;

    private String prepayemployee;

    private String prepayvip;

    private Date prepaytime;

    private String activepwd;

    private Date activetime;

    private String payno;

    private Byte paytype;

    /**
     * Strings are not trimmed here, so " V1" and "V1" are different values, and an empty string is
     * distinct from null.
     */
    private String recomvipid;

    private String wxpayno;

    public String getGiftcardno() {
        return giftcardno;
    }

    public void setGiftcardno(String giftcardno) {
        this.giftcardno = giftcardno;
    }

    public Integer getGiftcardid() {
        return giftcardid;
    }

    public void setGiftcardid(Integer giftcardid) {
        this.giftcardid = giftcardid;
    }

    public String getVipid() {
        return vipid;
    }

    public void setVipid(String vipid) {
        this.vipid = vipid;
    }

    public Byte getStatus() {
        return status;
    }

    public void setStatus(Byte status) {
        this.status = status;
    }

    public Date getBuytime() {
        return buytime;
    }

    public void setBuytime(Date buytime) {
        this.buytime = buytime;
    }

    public String getEmployeeid() {
        return employeeid;
    }

    public void setEmployeeid(String employeeid) {
        this.employeeid = employeeid;
    }

    public BigDecimal getGainvalue() {
        return gainvalue;
    }

    public void setGainvalue(BigDecimal gainvalue) {
        this.gainvalue = gainvalue;
    }

    public Integer getGuidgain() {
        return guidgain;
    }

    public void setGuidgain(Integer guidgain) {
        this.guidgain = guidgain;
    }

    public Byte getHandout() {
        return handout;
    }

    public void setHandout(Byte handout) {
        this.handout = handout;
    }

    public String getPrepayemployee() {
        return prepayemployee;
    }

    public void setPrepayemployee(String prepayemployee) {
        this.prepayemployee = prepayemployee;
    }

    public String getPrepayvip() {
        return prepayvip;
    }

    public void setPrepayvip(String prepayvip) {
        this.prepayvip = prepayvip;
    }

    public Date getPrepaytime() {
        return prepaytime;
    }

    public void setPrepaytime(Date prepaytime) {
        this.prepaytime = prepaytime;
    }

    public String getActivepwd() {
        return activepwd;
    }

    public void setActivepwd(String activepwd) {
        this.activepwd = activepwd;
    }

    public Date getActivetime() {
        return activetime;
    }

    public void setActivetime(Date activetime) {
        this.activetime = activetime;
    }

    public String getPayno() {
        return payno;
    }

    public void setPayno(String payno) {
        this.payno = payno;
    }

    public Byte getPaytype() {
        return paytype;
    }

    public void setPaytype(Byte paytype) {
        this.paytype = paytype;
    }

    public String getRecomvipid() {
        return recomvipid;
    }

    public void setRecomvipid(String recomvipid) {
        this.recomvipid = recomvipid;
    }

    public String getWxpayno() {
        return wxpayno;
    }

    public void setWxpayno(String wxpayno) {
        this.wxpayno = wxpayno;
    }
}
