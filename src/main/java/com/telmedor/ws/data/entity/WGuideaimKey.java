/*
 * Holds an employeeid string and an Integer aimdate, both null until set.
 */
package com.telmedor.ws.data.entity;

public class WGuideaimKey {
    private String employeeid;

    private Integer aimdate;

    public String getEmployeeid() {
        return employeeid;
    }

    public void setEmployeeid(String employeeid) {
        this.employeeid = employeeid;
    }

    public Integer getAimdate() {
        return aimdate;
    }

    public void setAimdate(Integer aimdate) {
        this.aimdate = aimdate;
    }
}
