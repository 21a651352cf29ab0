/*
 * Holds one record with string ids and codes, a Byte flag and two Date fields, accessed through
 * plain getters and setters. No setter trims or validates, so every value, including null, is
 * stored exactly as passed.
 */
package com.telmedor.ws.data.entity;

import java.util.Date;

public class WApply {
    private String applyid;

    private String code;

    private String departmentid;

    private String applykey;

    private String registerno;

    /**
     * A Byte holds only -128 to 127, so the flag cannot take values outside that range.
     */
    private Byte applyflag;

    /**
     * Of type Date, so it holds a timestamp. The setter keeps the caller's Date object itself, so
     * later edits to that object show here.
     */
    private Date creater;

    private Date lastlocadtime;

    public String getApplyid() {
        return applyid;
    }

    public void setApplyid(String applyid) {
        this.applyid = applyid;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDepartmentid() {
        return departmentid;
    }

    public void setDepartmentid(String departmentid) {
        this.departmentid = departmentid;
    }

    public String getApplykey() {
        return applykey;
    }

    public void setApplykey(String applykey) {
        this.applykey = applykey;
    }

    public String getRegisterno() {
        return registerno;
    }

    public void setRegisterno(String registerno) {
        this.registerno = registerno;
    }

    public Byte getApplyflag() {
        return applyflag;
    }

    public void setApplyflag(Byte applyflag) {
        this.applyflag = applyflag;
    }

    public Date getCreater() {
        return creater;
    }

    public void setCreater(Date creater) {
        this.creater = creater;
    }

    public Date getLastlocadtime() {
        return lastlocadtime;
    }

    public void setLastlocadtime(Date lastlocadtime) {
        this.lastlocadtime = lastlocadtime;
    }
}
