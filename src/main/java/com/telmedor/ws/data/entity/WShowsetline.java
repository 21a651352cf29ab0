/*
 * Adds lineindex and showstyle to the showsetid and lineid inherited from WShowsetlineKey, so one
 * object carries both its key and its row values.
 */
package com.telmedor.ws.data.entity;

public class WShowsetline extends WShowsetlineKey {
    private Byte lineindex;

    private Short showstyle;

    public Byte getLineindex() {
        return lineindex;
    }

    public void setLineindex(Byte lineindex) {
        this.lineindex = lineindex;
    }

    public Short getShowstyle() {
        return showstyle;
    }

    public void setShowstyle(Short showstyle) {
        this.showstyle = showstyle;
    }
}
