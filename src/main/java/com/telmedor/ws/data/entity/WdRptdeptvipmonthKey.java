/*
 * Identifies one row of the member-type monthly report by departmentid, viptypeid and datamonth,
 * which the report class inherits. It differs from the plain monthly key only by viptypeid. Each
 * field is null until set.
 */
package com.telmedor.ws.data.entity;

public class WdRptdeptvipmonthKey {
    private String departmentid;

    private String viptypeid;

    private Integer datamonth;

    public String getDepartmentid() {
        return departmentid;
    }

    public void setDepartmentid(String departmentid) {
        this.departmentid = departmentid;
    }

    public String getViptypeid() {
        return viptypeid;
    }

    public void setViptypeid(String viptypeid) {
        this.viptypeid = viptypeid;
    }

    public Integer getDatamonth() {
        return datamonth;
    }

    public void setDatamonth(Integer datamonth) {
        this.datamonth = datamonth;
    }
}
