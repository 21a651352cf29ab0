/*
 * Plain data holder for one recharge setting row: an integer id, a VIP type code, two BigDecimal
 * amounts, and creation and modification stamps, each exposed through a getter and setter pair.
 */
package com.telmedor.ws.data.entity;

import java.math.BigDecimal;
import java.util.Date;

public class WRechargeset {
    private Integer rechargesetid;

    private String viptypeid;

    private BigDecimal rechargenum;

    private BigDecimal handselnum;

    private Date created;

    private String creater;

    private Date modified;

    private String modifier;

    public Integer getRechargesetid() {
        return rechargesetid;
    }

    public void setRechargesetid(Integer rechargesetid) {
        this.rechargesetid = rechargesetid;
    }

    public String getViptypeid() {
        return viptypeid;
    }

    public void setViptypeid(String viptypeid) {
        // Trims surrounding whitespace and keeps null as null, so "  V1 " is stored as "V1"; the
        // creater and modifier setters apply the same rule.
        this.viptypeid = viptypeid == null ? null : viptypeid.trim();
    }

    public BigDecimal getRechargenum() {
        return rechargenum;
    }

    /**
     * Stored as given, with no scale or sign adjustment.
     */
    public void setRechargenum(BigDecimal rechargenum) {
        this.rechargenum = rechargenum;
    }

    public BigDecimal getHandselnum() {
        return handselnum;
    }

    public void setHandselnum(BigDecimal handselnum) {
        this.handselnum = handselnum;
    }

    public Date getCreated() {
        return created;
    }

    /**
     * Keeps the caller's Date reference, so later changes to that Date object show up here.
     */
    public void setCreated(Date created) {
        this.created = created;
    }

    public String getCreater() {
        return creater;
    }

    public void setCreater(String creater) {
        this.creater = creater == null ? null : creater.trim();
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
        this.modifier = modifier == null ? null : modifier.trim();
    }
}
