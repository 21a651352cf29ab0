/*
 * Carries one employee record as plain mutable properties with no validation. It holds an identity
 * and code, a name, a department id and department text, a type id, contact and account
 * identifiers, several Boolean flags and a modification timestamp. Each getter returns the stored
 * field as is and each setter overwrites it, so a new object has every field null.
 */
package com.telmedor.ws.data.entity;

import java.util.Date;

public class Employee {
    private String employeeid;

    private String code;

    private String name;

    /**
     * Stores both a department id and a separate department string. The setters do not keep the
     * two consistent, so a caller that updates one should update the other.
     */
    private String departmentid;

    private String department;

    /**
     * A String key; nothing here checks it against an Employeetype record.
     */
    private String employeetypeid;

    private String zw;

    private String mobilphone;

    /**
     * These flags use the Boolean wrapper, so each may be null, meaning unset, and unboxing a null
     * one throws NullPointerException.
     */
    private Boolean isguide;

    private Boolean isofficer;

    private Boolean isdistribute;

    private Boolean districtmanagerflag;

    private Boolean stopflag;

    private Boolean useflag;

    /**
     * userid, vipid and openid are independent strings; any of them can be null, and none is
     * derived from the others.
     */
    private String userid;

    private String vipid;

    private String openid;

    private String photourl;

    /**
     * The same Date reference is stored and returned, so mutating the object a caller gets from
     * the getter changes this record too.
     */
    private Date modifydate;

    public String getEmployeeid() {
        return employeeid;
    }

    public void setEmployeeid(String employeeid) {
        this.employeeid = employeeid;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDepartmentid() {
        return departmentid;
    }

    public void setDepartmentid(String departmentid) {
        this.departmentid = departmentid;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getEmployeetypeid() {
        return employeetypeid;
    }

    public void setEmployeetypeid(String employeetypeid) {
        this.employeetypeid = employeetypeid;
    }

    public String getZw() {
        return zw;
    }

    public void setZw(String zw) {
        this.zw = zw;
    }

    public String getMobilphone() {
        return mobilphone;
    }

    public void setMobilphone(String mobilphone) {
        this.mobilphone = mobilphone;
    }

    public Boolean getIsguide() {
        return isguide;
    }

    public void setIsguide(Boolean isguide) {
        this.isguide = isguide;
    }

    public Boolean getIsofficer() {
        return isofficer;
    }

    public void setIsofficer(Boolean isofficer) {
        this.isofficer = isofficer;
    }

    public Boolean getIsdistribute() {
        return isdistribute;
    }

    public void setIsdistribute(Boolean isdistribute) {
        this.isdistribute = isdistribute;
    }

    public Boolean getDistrictmanagerflag() {
        return districtmanagerflag;
    }

    public void setDistrictmanagerflag(Boolean districtmanagerflag) {
        this.districtmanagerflag = districtmanagerflag;
    }

    public Boolean getStopflag() {
        return stopflag;
    }

    public void setStopflag(Boolean stopflag) {
        this.stopflag = stopflag;
    }

    public Boolean getUseflag() {
        return useflag;
    }

    public void setUseflag(Boolean useflag) {
        this.useflag = useflag;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getVipid() {
        return vipid;
    }

    public void setVipid(String vipid) {
        this.vipid = vipid;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getPhotourl() {
        return photourl;
    }

    public void setPhotourl(String photourl) {
        this.photourl = photourl;
    }

    public Date getModifydate() {
        return modifydate;
    }

    public void setModifydate(Date modifydate) {
        this.modifydate = modifydate;
    }
}
