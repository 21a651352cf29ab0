/*
 * Plain record of four boxed fields with accessors. Only setMenuname changes its input: it trims
 * surrounding whitespace and keeps null.
 */
package com.telmedor.ws.data.entity;

public class WVipcenter {
    private Integer menuid;

    private String menuname;

    /**
     * Short limits menuidx to -32768 through 32767.
     */
    private Short menuidx;

    /**
     * Boxed Boolean, so stopflag can be true, false, or null while unset.
     */
    private Boolean stopflag;

    public Integer getMenuid() {
        return menuid;
    }

    public void setMenuid(Integer menuid) {
        this.menuid = menuid;
    }

    public String getMenuname() {
        return menuname;
    }

    public void setMenuname(String menuname) {
        this.menuname = menuname == null ? null : menuname.trim();
    }

    public Short getMenuidx() {
        return menuidx;
    }

    public void setMenuidx(Short menuidx) {
        this.menuidx = menuidx;
    }

    public Boolean getStopflag() {
        return stopflag;
    }

    public void setStopflag(Boolean stopflag) {
        this.stopflag = stopflag;
    }
}
