/*
 * Plain holder for one user row. It keeps identity fields, a password, a role, a user type, the
 * department and supplier ids with their names, an active flag and a date. Every field is a
 * nullable object that starts as null. The getters and setters do no validation or conversion, so
 * any value a caller sets is returned unchanged.
 */
package com.telmedor.ws.data.entity;

import java.util.Date;

public class WUser {
    private Integer userid;

    private String userno;

    private String username;

    /**
     * Kept as whatever string the caller sets; this class does not transform or check it.
     */
    private String password;

    private Integer roleid;

    /**
     * A boxed Byte whose allowed values are not defined in this class.
     */
    private Byte usertype;

    private String departmentid;

    /**
     * Stored separately from departmentid, so nothing here keeps the id and the name in step.
     */
    private String departmentname;

    private Integer supplierid;

    /**
     * Like departmentname, this name is independent of supplierid, and no consistency is enforced.
     */
    private String suppliername;

    /**
     * A boxed Boolean, so an unset flag is null rather than false. Code that unboxes it must allow
     * for that.
     */
    private Boolean activeflag;

    private Date allowdate;

    public Integer getUserid() {
        return userid;
    }

    public void setUserid(Integer userid) {
        this.userid = userid;
    }

    public String getUserno() {
        return userno;
    }

    public void setUserno(String userno) {
        this.userno = userno;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Integer getRoleid() {
        return roleid;
    }

    public void setRoleid(Integer roleid) {
        this.roleid = roleid;
    }

    public Byte getUsertype() {
        return usertype;
    }

    public void setUsertype(Byte usertype) {
        this.usertype = usertype;
    }

    public String getDepartmentid() {
        return departmentid;
    }

    public void setDepartmentid(String departmentid) {
        this.departmentid = departmentid;
    }

    public String getDepartmentname() {
        return departmentname;
    }

    public void setDepartmentname(String departmentname) {
        this.departmentname = departmentname;
    }

    public Integer getSupplierid() {
        return supplierid;
    }

    public void setSupplierid(Integer supplierid) {
        this.supplierid = supplierid;
    }

    public String getSuppliername() {
        return suppliername;
    }

    public void setSuppliername(String suppliername) {
        this.suppliername = suppliername;
    }

    public Boolean getActiveflag() {
        return activeflag;
    }

    public void setActiveflag(Boolean activeflag) {
        this.activeflag = activeflag;
    }

    public Date getAllowdate() {
        return allowdate;
    }

    public void setAllowdate(Date allowdate) {
        this.allowdate = allowdate;
    }
}
