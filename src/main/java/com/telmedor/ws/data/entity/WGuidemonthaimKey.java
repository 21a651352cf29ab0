/*
 * Holds employeeid, aimyear and aimmonth, which WGuidemonthaim inherits. Year and month are
 * separate Integer fields with no range checks, so a month of 13 or a null is stored as given.
 */
package com.telmedor.ws.data.entity;

public class WGuidemonthaimKey {
    private String employeeid;

    private Integer aimyear;

    private Integer aimmonth;

    public String getEmployeeid() {
        return employeeid;
    }

    public void setEmployeeid(String employeeid) {
        this.employeeid = employeeid;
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
