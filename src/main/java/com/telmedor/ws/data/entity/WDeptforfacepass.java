/*
 * Pairs a departmentid with an areacode string. Both are plain stored values with no checks, and
 * both are null until set.
 */
package com.telmedor.ws.data.entity;

public class WDeptforfacepass {
    private String departmentid;

    private String areacode;

    public String getDepartmentid() {
        return departmentid;
    }

    public void setDepartmentid(String departmentid) {
        this.departmentid = departmentid;
    }

    public String getAreacode() {
        return areacode;
    }

    public void setAreacode(String areacode) {
        this.areacode = areacode;
    }
}
