/*
 * Mutable bean for a color record: a string id, number, name and help code, an Integer supplierid,
 * and two Boolean flags. All of these are wrapper or reference types, so each reads null until
 * set, and for useflag and stopflag null is distinct from false.
 */
package com.telmedor.ws.data.entity;

public class Color {
    private String colorid;

    private String no;

    private String color;

    private String helpcode;

    /**
     * An Integer allows null here, but ColorExample rejects a null supplier value in
     * andSupplieridEqualTo with a RuntimeException.
     */
    private Integer supplierid;

    private Boolean useflag;

    private Boolean stopflag;

    public String getColorid() {
        return colorid;
    }

    public void setColorid(String colorid) {
        this.colorid = colorid;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getHelpcode() {
        return helpcode;
    }

    public void setHelpcode(String helpcode) {
        this.helpcode = helpcode;
    }

    public Integer getSupplierid() {
        return supplierid;
    }

    public void setSupplierid(Integer supplierid) {
        this.supplierid = supplierid;
    }

    public Boolean getUseflag() {
        return useflag;
    }

    public void setUseflag(Boolean useflag) {
        this.useflag = useflag;
    }

    public Boolean getStopflag() {
        return stopflag;
    }

    public void setStopflag(Boolean stopflag) {
        this.stopflag = stopflag;
    }
}
