/*
 * Holds one cash row as boxed fields with getter and setter pairs and no logic beyond trimming.
 * Every String setter strips surrounding whitespace, so " A1 " is stored as "A1", while null stays
 * null. Numbers are stored exactly as given, and Dates by reference.
 */
package com.telmedor.ws.data.entity;

import java.math.BigDecimal;
import java.util.Date;

public class WVipcash {
    /**
     * Boxed Long, so the id reads null until it is set.
     */
    private Long getcashid;

    private String getcashno;

    private String vipid;

    private String vipname;

    private String holdname;

    private String vipbank;

    private String vipbankno;

    /**
     * BigDecimal keeps cashnum exact in decimal, so 0.10 is not turned into a binary
     * approximation. No scale or sign is enforced here.
     */
    private BigDecimal cashnum;

    /**
     * cashway and status are Byte, limited to -128 through 127, and they can also be null because
     * they are boxed.
     */
    private Byte cashway;

    private Byte status;

    private String departmentid;

    /**
     * created and confirmed keep the very Date objects passed in, so changing such an object later
     * also changes what this record returns.
     */
    private Date created;

    private Date confirmed;

    private String confirmer;

    public Long getGetcashid() {
        return getcashid;
    }

    public void setGetcashid(Long getcashid) {
        this.getcashid = getcashid;
    }

    public String getGetcashno() {
        return getcashno;
    }

    public void setGetcashno(String getcashno) {
        this.getcashno = getcashno == null ? null : getcashno.trim();
    }

    public String getVipid() {
        return vipid;
    }

    public void setVipid(String vipid) {
        this.vipid = vipid == null ? null : vipid.trim();
    }

    public String getVipname() {
        return vipname;
    }

    public void setVipname(String vipname) {
        this.vipname = vipname == null ? null : vipname.trim();
    }

    public String getHoldname() {
        return holdname;
    }

    public void setHoldname(String holdname) {
        this.holdname = holdname == null ? null : holdname.trim();
    }

    public String getVipbank() {
        return vipbank;
    }

    public void setVipbank(String vipbank) {
        this.vipbank = vipbank == null ? null : vipbank.trim();
    }

    public String getVipbankno() {
        return vipbankno;
    }

    public void setVipbankno(String vipbankno) {
        this.vipbankno = vipbankno == null ? null : vipbankno.trim();
    }

    public BigDecimal getCashnum() {
        return cashnum;
    }

    public void setCashnum(BigDecimal cashnum) {
        this.cashnum = cashnum;
    }

    public Byte getCashway() {
        return cashway;
    }

    public void setCashway(Byte cashway) {
        this.cashway = cashway;
    }

    public Byte getStatus() {
        return status;
    }

    public void setStatus(Byte status) {
        this.status = status;
    }

    public String getDepartmentid() {
        return departmentid;
    }

    public void setDepartmentid(String departmentid) {
        this.departmentid = departmentid == null ? null : departmentid.trim();
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getConfirmed() {
        return confirmed;
    }

    public void setConfirmed(Date confirmed) {
        this.confirmed = confirmed;
    }

    public String getConfirmer() {
        return confirmer;
    }

    public void setConfirmer(String confirmer) {
        this.confirmer = confirmer == null ? null : confirmer.trim();
    }
}
