/*
 * Mutable bean for one card record: an Integer id plus department and employee id strings. The
 * String setters trim input and keep null as null, so " D01 " is stored as "D01".
 */
package com.telmedor.ws.data.entity;

public class WWxcard {
    private Integer wxcardid;

    private String departmentid;

    private String employeeid;

    public Integer getWxcardid() {
        return wxcardid;
    }

    public void setWxcardid(Integer wxcardid) {
        this.wxcardid = wxcardid;
    }

    public String getDepartmentid() {
        return departmentid;
    }

    public void setDepartmentid(String departmentid) {
        this.departmentid = departmentid == null ? null : departmentid.trim();
    }

    public String getEmployeeid() {
        return employeeid;
    }

    public void setEmployeeid(String employeeid) {
        this.employeeid = employeeid == null ? null : employeeid.trim();
    }
}
