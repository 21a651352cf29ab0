/*
 * Holds a String guideid and an Integer rptweek with plain getters and setters; both start null,
 * and the setters accept any value, including null.
 */
package com.telmedor.ws.data.entity;

public class WGuideweekrptKey {
    private String guideid;

    private Integer rptweek;

    public String getGuideid() {
        return guideid;
    }

    public void setGuideid(String guideid) {
        this.guideid = guideid;
    }

    public Integer getRptweek() {
        return rptweek;
    }

    public void setRptweek(Integer rptweek) {
        this.rptweek = rptweek;
    }
}
