/*
 * Holds the two nullable identifying values, showsetid and lineid, that WShowsetline inherits,
 * with no equals or hashCode of its own.
 */
package com.telmedor.ws.data.entity;

public class WShowsetlineKey {
    private Short showsetid;

    private Byte lineid;

    public Short getShowsetid() {
        return showsetid;
    }

    public void setShowsetid(Short showsetid) {
        this.showsetid = showsetid;
    }

    public Byte getLineid() {
        return lineid;
    }

    public void setLineid(Byte lineid) {
        this.lineid = lineid;
    }
}
