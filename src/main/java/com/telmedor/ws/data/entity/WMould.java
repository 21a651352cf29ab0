/*
 * Plain mutable holder: seriesid as Short (-32768 to 32767), mouldname as String and mouldtye as
 * Byte (-128 to 127), each null until set, with no checks.
 */
package com.telmedor.ws.data.entity;

public class WMould {
    private Short seriesid;

    private String mouldname;

    private Byte mouldtye;

    public Short getSeriesid() {
        return seriesid;
    }

    public void setSeriesid(Short seriesid) {
        this.seriesid = seriesid;
    }

    public String getMouldname() {
        return mouldname;
    }

    public void setMouldname(String mouldname) {
        this.mouldname = mouldname;
    }

    public Byte getMouldtye() {
        return mouldtye;
    }

    public void setMouldtye(Byte mouldtye) {
        this.mouldtye = mouldtye;
    }
}
