/*
 * Key of a department aim: a departmentid string with an Integer aimdate. Nothing here parses or
 * checks aimdate, so callers decide its format.
 */
package com.telmedor.ws.data.entity;

public class WDepartmentaimKey {

    private String departmentid;

    private Integer aimdate;

    public String getDepartmentid() {
        return departmentid;
    }

    public void setDepartmentid(String departmentid) {
        this.departmentid = departmentid;
    }

    public Integer getAimdate() {
        return aimdate;
    }

    public void setAimdate(Integer aimdate) {
        this.aimdate = aimdate;
    }
}
