/*
 * Holds three nullable identifying numbers, showsetid, lineid and showsetdtlid, with plain getters
 * and setters.
 */
package com.telmedor.ws.data.entity;

public class WShowsetdtlsoKey {
    private Short showsetid;

    /**
     * As a Byte, lineid is limited to -128 through 127.
     */
    private Byte lineid;

    private Short showsetdtlid;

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

    public Short getShowsetdtlid() {
        return showsetdtlid;
    }

    public void setShowsetdtlid(Short showsetdtlid) {
        this.showsetdtlid = showsetdtlid;
    }
}
