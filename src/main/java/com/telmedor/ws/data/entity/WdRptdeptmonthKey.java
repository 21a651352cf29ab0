/*
 * Carries departmentid and datamonth, the two values that identify one monthly department report
 * row; the report class inherits them, and both are null until set.
 */
package com.telmedor.ws.data.entity;

public class WdRptdeptmonthKey {
    private String departmentid;

    private Integer datamonth;

    public String getDepartmentid() {
        return departmentid;
    }

    public void setDepartmentid(String departmentid) {
        this.departmentid = departmentid;
    }

    public Integer getDatamonth() {
        return datamonth;
    }

    public void setDatamonth(Integer datamonth) {
        this.datamonth = datamonth;
    }
}
