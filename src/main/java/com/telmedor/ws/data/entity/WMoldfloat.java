/*
 * Plain mutable holder of three values without logic: each setter stores its argument unchanged,
 * each getter returns it, and all fields start null.
 */
package com.telmedor.ws.data.entity;

public class WMoldfloat {
    private Integer moldid;

    private String moldname;

    private String moldurl;

    public Integer getMoldid() {
        return moldid;
    }

    public void setMoldid(Integer moldid) {
        this.moldid = moldid;
    }

    public String getMoldname() {
        return moldname;
    }

    public void setMoldname(String moldname) {
        this.moldname = moldname;
    }

    public String getMoldurl() {
        return moldurl;
    }

    public void setMoldurl(String moldurl) {
        this.moldurl = moldurl;
    }
}
