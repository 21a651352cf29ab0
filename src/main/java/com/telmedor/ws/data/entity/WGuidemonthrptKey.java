/*
 * Holds guideid and rptmonth, the two fields WGuidemonthrpt inherits; rptmonth is a nullable
 * Integer stored without any range check.
 */
package com.telmedor.ws.data.entity;

public class WGuidemonthrptKey {
    private String guideid;

    private Integer rptmonth;

    public String getGuideid() {
        return guideid;
    }

    public void setGuideid(String guideid) {
        this.guideid = guideid;
    }

    public Integer getRptmonth() {
        return rptmonth;
    }

    public void setRptmonth(Integer rptmonth) {
        this.rptmonth = rptmonth;
    }
}
