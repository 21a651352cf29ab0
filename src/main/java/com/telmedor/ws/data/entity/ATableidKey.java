/*
 * Holds a two-part key, an Integer tableid and a String departmentid, each null until its setter
 * is called and each settable independently of the other.
 */
package com.telmedor.ws.data.entity;

public class ATableidKey {
    private Integer tableid;

    private String departmentid;

    public Integer getTableid() {
        return tableid;
    }

    public void setTableid(Integer tableid) {
        this.tableid = tableid;
    }

    public String getDepartmentid() {
        return departmentid;
    }

    public void setDepartmentid(String departmentid) {
        this.departmentid = departmentid;
    }
}
