/*
 * Plain mutable holder of ten values with no logic or checks: each setter stores its argument
 * unchanged and each getter returns it, so every field is null until it is set.
 */
package com.telmedor.ws.data.entity;

public class WMicroform {
    private Integer formid;

    private String formtitle;

    private String formurl;

    private String summary;

    /**
     * Boxed Short, so values are limited to -32768 to 32767, with null meaning not set.
     */
    private Short mouldid;

    /**
     * Boxed Byte holds -128 to 127 or null; no narrower set of allowed values is checked here.
     */
    private Byte status;

    private Short showindex;

    /**
     * Like status, showmenu, shownavigation and navigationtype are Byte and accept any value in
     * that range, including null.
     */
    private Byte showmenu;

    private Byte shownavigation;

    private Byte navigationtype;

    public Integer getFormid() {
        return formid;
    }

    public void setFormid(Integer formid) {
        this.formid = formid;
    }

    public String getFormtitle() {
        return formtitle;
    }

    public void setFormtitle(String formtitle) {
        this.formtitle = formtitle;
    }

    public String getFormurl() {
        return formurl;
    }

    public void setFormurl(String formurl) {
        this.formurl = formurl;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public Short getMouldid() {
        return mouldid;
    }

    public void setMouldid(Short mouldid) {
        this.mouldid = mouldid;
    }

    public Byte getStatus() {
        return status;
    }

    public void setStatus(Byte status) {
        this.status = status;
    }

    public Short getShowindex() {
        return showindex;
    }

    public void setShowindex(Short showindex) {
        this.showindex = showindex;
    }

    public Byte getShowmenu() {
        return showmenu;
    }

    public void setShowmenu(Byte showmenu) {
        this.showmenu = showmenu;
    }

    public Byte getShownavigation() {
        return shownavigation;
    }

    public void setShownavigation(Byte shownavigation) {
        this.shownavigation = shownavigation;
    }

    public Byte getNavigationtype() {
        return navigationtype;
    }

    public void setNavigationtype(Byte navigationtype) {
        this.navigationtype = navigationtype;
    }
}
