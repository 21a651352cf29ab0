/*
 * Plain mutable holder for two string identifiers, departmentid and employeeid, with no
 * validation, trimming, equals or hashCode of its own.
 */
package com.telmedor.ws.data.entity;

public class WDistrictmanagerKey {
    private String departmentid;

    private String employeeid;

    public String getDepartmentid() {
        return departmentid;
    }

    public void setDepartmentid(String departmentid) {
        this.departmentid = departmentid;
    }

    public String getEmployeeid() {
        return employeeid;
    }

    public void setEmployeeid(String employeeid) {
        this.employeeid = employeeid;
    }
}
