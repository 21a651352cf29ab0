/*
 * Holds the vipid and employeeid strings inherited by WGuide; both are null until set.
 */
package com.telmedor.ws.data.entity;

public class WGuideKey {
    private String vipid;

    private String employeeid;

    public String getVipid() {
        return vipid;
    }

    public void setVipid(String vipid) {
        this.vipid = vipid;
    }

    public String getEmployeeid() {
        return employeeid;
    }

    public void setEmployeeid(String employeeid) {
        this.employeeid = employeeid;
    }
}
