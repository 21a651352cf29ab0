/*
 * Holds a mapid, a formid and a context string, each assigned directly by its setter with no
 * checks.
 */
package com.telmedor.ws.data.entity;

public class WMapcontext {
    /**
     * Uses the same Short type as the mapid of WMap and WMapfans.
     */
    private Short mapid;

    private Integer formid;

    private String context;

    public Short getMapid() {
        return mapid;
    }

    public void setMapid(Short mapid) {
        this.mapid = mapid;
    }

    public Integer getFormid() {
        return formid;
    }

    public void setFormid(Integer formid) {
        this.formid = formid;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }
}
