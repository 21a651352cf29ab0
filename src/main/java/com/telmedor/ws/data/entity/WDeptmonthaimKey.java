/*
 * Three-part key of departmentid, aimyear and aimmonth, each stored as given. Nothing here checks
 * that aimmonth falls in a month range or that aimyear is positive.
 */
package com.telmedor.ws.data.entity;

public class WDeptmonthaimKey {
    private String departmentid;

    private Integer aimyear;

    private Integer aimmonth;

    public String getDepartmentid() {
        return departmentid;
    }

    public void setDepartmentid(String departmentid) {
        this.departmentid = departmentid;
    }

    public Integer getAimyear() {
        return aimyear;
    }

    public void setAimyear(Integer aimyear) {
        this.aimyear = aimyear;
    }

    public Integer getAimmonth() {
        return aimmonth;
    }

    public void setAimmonth(Integer aimmonth) {
        this.aimmonth = aimmonth;
    }
}
