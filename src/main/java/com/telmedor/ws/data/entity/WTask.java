/*
 * Carries one task's values as a mutable bean, with each private field reached through a plain
 * getter and setter pair. Unlike setGoodsid in WSupportingKey, no setter here trims, checks or
 * converts its argument, so whatever is set, null included, comes back unchanged from the matching
 * getter. The numeric codes are boxed Byte values, so any of them may be null, and unboxing a null
 * one throws NullPointerException.
 */
package com.telmedor.ws.data.entity;

import java.util.Date;

public class WTask {
    private Integer taskid;

    private String taskname;

    private Byte rank;

    /**
     * The Date is stored and returned as the same instance, so a caller that changes a returned
     * Date changes this task too.
     */
    private Date taskdate;

    /**
     * Held as text rather than a Date, unlike taskdate, so nothing here parses or formats it and
     * any string is accepted.
     */
    private String endtime;

    private String context;

    private Byte status;

    private Byte chargeflag;

    private Byte deptflag;

    private Byte settimeflag;

    /**
     * created and modified are not filled in here; they stay null until a caller sets them.
     */
    private Date created;

    private String creater;

    private Date modified;

    private String modifier;

    public Integer getTaskid() {
        return taskid;
    }

    public void setTaskid(Integer taskid) {
        this.taskid = taskid;
    }

    public String getTaskname() {
        return taskname;
    }

    public void setTaskname(String taskname) {
        this.taskname = taskname;
    }

    public Byte getRank() {
        return rank;
    }

    public void setRank(Byte rank) {
        this.rank = rank;
    }

    public Date getTaskdate() {
        return taskdate;
    }

    public void setTaskdate(Date taskdate) {
        this.taskdate = taskdate;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public Byte getStatus() {
        return status;
    }

    public void setStatus(Byte status) {
        this.status = status;
    }

    public Byte getChargeflag() {
        return chargeflag;
    }

    public void setChargeflag(Byte chargeflag) {
        this.chargeflag = chargeflag;
    }

    public Byte getDeptflag() {
        return deptflag;
    }

    public void setDeptflag(Byte deptflag) {
        this.deptflag = deptflag;
    }

    public Byte getSettimeflag() {
        return settimeflag;
    }

    public void setSettimeflag(Byte settimeflag) {
        this.settimeflag = settimeflag;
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
