/*
 * Carries one record's values as nullable fields with plain getters and setters: identifiers, a
 * name and description, several Byte-sized settings, label and cart-style strings, and creation
 * and modification stamps. Setters store exactly what they are given, without trimming or range
 * checks, and getters return the stored object itself. It extends no key class; showsetid is one
 * of its own fields.
 */
package com.telmedor.ws.data.entity;

import java.util.Date;

public class WShowsetso {
    /**
     * As a Short, showsetid holds -32768 through 32767, the same type the ShowSetID filter methods
     * take.
     */
    private Short showsetid;

    private String showsetname;

    private String showsetdec;

    /**
     * A Byte holds -128 through 127; a larger int must be cast to fit and wraps, so (byte) 200
     * stores -56.
     */
    private Byte showarea;

    /**
     * The same type as the value taken by andFormidEqualTo in WShowsetsoExample.
     */
    private Integer formid;

    private Short mouldid;

    /**
     * Every field is a wrapper type and starts as null; unboxing a null one into a primitive
     * throws NullPointerException.
     */
    private Byte showindex;

    private Byte showkind;

    private Byte showgoodsname;

    private Byte showtag;

    private Byte showpirce;

    private Byte showlabel;

    private Byte labelplace;

    /**
     * Stored untrimmed, unlike the vipid setter in WSignin, so leading and trailing spaces are
     * kept.
     */
    private String labelurl;

    private String cartstyle;

    private Byte numofrow;

    private Byte orderby;

    /**
     * java.util.Date is mutable, and getCreated returns this same object, so changing the returned
     * Date changes this record; modified behaves the same way.
     */
    private Date created;

    private String creater;

    private Date modified;

    private String modifier;

    public Short getShowsetid() {
        return showsetid;
    }

    public void setShowsetid(Short showsetid) {
        this.showsetid = showsetid;
    }

    public String getShowsetname() {
        return showsetname;
    }

    public void setShowsetname(String showsetname) {
        this.showsetname = showsetname;
    }

    public String getShowsetdec() {
        return showsetdec;
    }

    public void setShowsetdec(String showsetdec) {
        this.showsetdec = showsetdec;
    }

    public Byte getShowarea() {
        return showarea;
    }

    public void setShowarea(Byte showarea) {
        this.showarea = showarea;
    }

    public Integer getFormid() {
        return formid;
    }

    public void setFormid(Integer formid) {
        this.formid = formid;
    }

    public Short getMouldid() {
        return mouldid;
    }

    public void setMouldid(Short mouldid) {
        this.mouldid = mouldid;
    }

    public Byte getShowindex() {
        return showindex;
    }

    public void setShowindex(Byte showindex) {
        this.showindex = showindex;
    }

    public Byte getShowkind() {
        return showkind;
    }

    public void setShowkind(Byte showkind) {
        this.showkind = showkind;
    }

    public Byte getShowgoodsname() {
        return showgoodsname;
    }

    public void setShowgoodsname(Byte showgoodsname) {
        this.showgoodsname = showgoodsname;
    }

    public Byte getShowtag() {
        return showtag;
    }

    public void setShowtag(Byte showtag) {
        this.showtag = showtag;
    }

    public Byte getShowpirce() {
        return showpirce;
    }

    public void setShowpirce(Byte showpirce) {
        this.showpirce = showpirce;
    }

    public Byte getShowlabel() {
        return showlabel;
    }

    public void setShowlabel(Byte showlabel) {
        this.showlabel = showlabel;
    }

    public Byte getLabelplace() {
        return labelplace;
    }

    public void setLabelplace(Byte labelplace) {
        this.labelplace = labelplace;
    }

    public String getLabelurl() {
        return labelurl;
    }

    public void setLabelurl(String labelurl) {
        this.labelurl = labelurl;
    }

    public String getCartstyle() {
        return cartstyle;
    }

    public void setCartstyle(String cartstyle) {
        this.cartstyle = cartstyle;
    }

    public Byte getNumofrow() {
        return numofrow;
    }

    public void setNumofrow(Byte numofrow) {
        this.numofrow = numofrow;
    }

    public Byte getOrderby() {
        return orderby;
    }

    public void setOrderby(Byte orderby) {
        this.orderby = orderby;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public String getCreater() {
        return creater;
    }

    public void setCreater(String creater) {
        this.creater = creater;
    }

    public Date getModified() {
        return modified;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    public String getModifier() {
        return modifier;
    }

    public void setModifier(String modifier) {
        this.modifier = modifier;
    }
}
