/*
 * Mutable record of a questionnaire: its id and name, begin and end times, status and hasfraction
 * as Byte, deposit and integration as BigDecimal, a ticket id, and the creation and modification
 * times and authors. Every field is a nullable wrapper with a plain getter and setter and no
 * validation.
 */
package com.telmedor.ws.data.entity;

import java.math.BigDecimal;
import java.util.Date;

public class WQuestionnaire {
    private Integer qtid;

    private String qtname;

    /**
     * Dates are stored and returned by reference, so changing a returned Date changes this
     * object's value too.
     */
    private Date begintime;

    private Date endtime;

    /**
     * A Byte, so a setter call needs a Byte value or a cast literal, as in setStatus((byte) 1).
     */
    private Byte status;

    private Byte hasfraction;

    /**
     * BigDecimal keeps the scale it was given: 1.0 and 1.00 are not equal under equals, so compare
     * amounts with compareTo.
     */
    private BigDecimal deposit;

    private BigDecimal integration;

    /**
     * A Long, so values beyond the int range fit.
     */
    private Long ticketid;

    private Date created;

    private String creater;

    private Date modified;

    private String modifier;

    public Integer getQtid() {
        return qtid;
    }

    public void setQtid(Integer qtid) {
        this.qtid = qtid;
    }

    public String getQtname() {
        return qtname;
    }

    public void setQtname(String qtname) {
        this.qtname = qtname;
    }

    public Date getBegintime() {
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

    public Byte getStatus() {
        return status;
    }

    public void setStatus(Byte status) {
        this.status = status;
    }

    public Byte getHasfraction() {
        return hasfraction;
    }

    public void setHasfraction(Byte hasfraction) {
        this.hasfraction = hasfraction;
    }

    public BigDecimal getDeposit() {
        return deposit;
    }

    public void setDeposit(BigDecimal deposit) {
        this.deposit = deposit;
    }

    public BigDecimal getIntegration() {
        return integration;
    }

    public void setIntegration(BigDecimal integration) {
        this.integration = integration;
    }

    public Long getTicketid() {
        return ticketid;
    }

    public void setTicketid(Long ticketid) {
        this.ticketid = ticketid;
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
