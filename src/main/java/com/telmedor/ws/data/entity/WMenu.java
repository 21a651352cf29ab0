/*
 * Plain mutable holder of five values with no logic or checks: each setter stores its argument
 * unchanged and each getter returns it, so every field reads null until it is set.
 */
package com.telmedor.ws.data.entity;

public class WMenu {
    private Integer menuid;

    private Integer pmenuid;

    private String menuname;

    /**
     * Boxed Byte, so only -128 to 127 fits here, and null stands for a value that was never set.
     */
    private Byte menuidx;

    private String linkurl;

    public Integer getMenuid() {
        return menuid;
    }

    public void setMenuid(Integer menuid) {
        this.menuid = menuid;
    }

    public Integer getPmenuid() {
        return pmenuid;
    }

    public void setPmenuid(Integer pmenuid) {
        this.pmenuid = pmenuid;
    }

    public String getMenuname() {
        return menuname;
    }

    public void setMenuname(String menuname) {
        this.menuname = menuname;
    }

    public Byte getMenuidx() {
        return menuidx;
    }

    public void setMenuidx(Byte menuidx) {
        this.menuidx = menuidx;
    }

    public String getLinkurl() {
        return linkurl;
    }

    public void setLinkurl(String linkurl) {
        this.linkurl = linkurl;
    }
}
