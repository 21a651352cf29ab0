/*
 * Holds one record of ten nullable values (a Short, six Strings, two Bytes and a java.util.Date)
 * through plain getters and setters that store arguments without checks or trimming.
 */
package com.telmedor.ws.data.entity;

import java.util.Date;

public class WConfig {
    /**
     * A Short limits values to -32768 through 32767.
     */
    private Short configid;

    private String kind;

    private String configno;

    private String itemname;

    private String itemvalue;

    private String itemdec;

    private Byte configtype;

    private Byte sysflag;

    /**
     * The Date is stored and returned by reference, so a caller that mutates the object it passed
     * in or got back also changes this field.
     */
    private Date modified;

    private String modifier;

    public Short getConfigid() {
        return configid;
    }

    public void setConfigid(Short configid) {
        this.configid = configid;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getConfigno() {
        return configno;
    }

    /**
     * There is no trimming here, unlike WCartKey, so padded text is kept as given.
     */
    public void setConfigno(String configno) {
        this.configno = configno;
    }

    public String getItemname() {
        return itemname;
    }

    public void setItemname(String itemname) {
        this.itemname = itemname;
    }

    public String getItemvalue() {
        return itemvalue;
    }

    public void setItemvalue(String itemvalue) {
        this.itemvalue = itemvalue;
    }

    public String getItemdec() {
        return itemdec;
    }

    public void setItemdec(String itemdec) {
        this.itemdec = itemdec;
    }

    public Byte getConfigtype() {
        return configtype;
    }

    public void setConfigtype(Byte configtype) {
        this.configtype = configtype;
    }

    public Byte getSysflag() {
        return sysflag;
    }

    public void setSysflag(Byte sysflag) {
        this.sysflag = sysflag;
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
