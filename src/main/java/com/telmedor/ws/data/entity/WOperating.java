/*
 * Carries one row of operation data as plain fields with getters and setters. The fields are
 * Integer operatingid, poperatingid and belongoper; String operating, event and memo; a Short
 * showindex; and Byte operatetype, viewflag, deptoper, mastoper and showsite. All are nullable
 * wrappers. Setters store values unchanged with no range check, so any Byte from -128 to 127 is
 * accepted.
 */
package com.telmedor.ws.data.entity;

public class WOperating {
    private Integer operatingid;

    private Integer poperatingid;

    private String operating;

    private Byte operatetype;

    private String event;

    private String memo;

    private Short showindex;

    /**
     * WOperatingExample can filter on this field with a not-equal test against the ViewFlag column
     * text.
     */
    private Byte viewflag;

    /**
     * deptoper and mastoper are the fields WOperatingExample offers equality tests for, through
     * the DeptOper and MastOper column texts.
     */
    private Byte deptoper;

    private Byte mastoper;

    /**
     * The only test WOperatingExample offers for this field is andBelongoperIsNull.
     */
    private Integer belongoper;

    private Byte showsite;

    public Integer getOperatingid() {
        return operatingid;
    }

    public void setOperatingid(Integer operatingid) {
        this.operatingid = operatingid;
    }

    public Integer getPoperatingid() {
        return poperatingid;
    }

    public void setPoperatingid(Integer poperatingid) {
        this.poperatingid = poperatingid;
    }

    public String getOperating() {
        return operating;
    }

    public void setOperating(String operating) {
        this.operating = operating;
    }

    public Byte getOperatetype() {
        return operatetype;
    }

    public void setOperatetype(Byte operatetype) {
        this.operatetype = operatetype;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public Short getShowindex() {
        return showindex;
    }

    public void setShowindex(Short showindex) {
        this.showindex = showindex;
    }

    public Byte getViewflag() {
        return viewflag;
    }

    public void setViewflag(Byte viewflag) {
        this.viewflag = viewflag;
    }

    public Byte getDeptoper() {
        return deptoper;
    }

    public void setDeptoper(Byte deptoper) {
        this.deptoper = deptoper;
    }

    public Byte getMastoper() {
        return mastoper;
    }

    public void setMastoper(Byte mastoper) {
        this.mastoper = mastoper;
    }

    public Integer getBelongoper() {
        return belongoper;
    }

    public void setBelongoper(Integer belongoper) {
        this.belongoper = belongoper;
    }

    public Byte getShowsite() {
        return showsite;
    }

    public void setShowsite(Byte showsite) {
        this.showsite = showsite;
    }
}
