/*
 * Holds the two identifying fields, guideid and rptdate, that WGuidedayrpt inherits; both are
 * nullable wrappers set without checks.
 */
package com.telmedor.ws.data.entity;

public class WGuidedayrptKey {
    private String guideid;

    private Integer rptdate;

    public String getGuideid() {
        return guideid;
    }

    public void setGuideid(String guideid) {
        this.guideid = guideid;
    }

    public Integer getRptdate() {
        return rptdate;
    }

    public void setRptdate(Integer rptdate) {
        this.rptdate = rptdate;
    }
}
