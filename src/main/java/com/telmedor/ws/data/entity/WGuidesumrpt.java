/*
 * Data holder with a single employeeid string; unlike the rpt rows, it extends no key class.
 */
package com.telmedor.ws.data.entity;

public class WGuidesumrpt {
    private String employeeid;

    public String getEmployeeid() {
        return employeeid;
    }

    public void setEmployeeid(String employeeid) {
        this.employeeid = employeeid;
    }
}
