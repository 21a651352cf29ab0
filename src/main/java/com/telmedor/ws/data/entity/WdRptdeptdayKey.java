/*
 * Pairs a department id with a day value. Dataday is a boxed Integer, so it can be null, and
 * neither setter checks its input.
 */
package com.telmedor.ws.data.entity;

public class WdRptdeptdayKey {
    private String departmentid;

    private Integer dataday;

    public String getDepartmentid() {
        return departmentid;
    }

    public void setDepartmentid(String departmentid) {
        this.departmentid = departmentid;
    }

    public Integer getDataday() {
        return dataday;
    }

    public void setDataday(Integer dataday) {
        this.dataday = dataday;
    }
}
