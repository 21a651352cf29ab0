/*
 * Holds two Integer identifiers, grouplabelid and labelid, which start as null until set.
 */
package com.telmedor.ws.data.entity;

public class WGrouplabeldtlKey {
    private Integer grouplabelid;

    private Integer labelid;

    public Integer getGrouplabelid() {
        return grouplabelid;
    }

    public void setGrouplabelid(Integer grouplabelid) {
        this.grouplabelid = grouplabelid;
    }

    public Integer getLabelid() {
        return labelid;
    }

    public void setLabelid(Integer labelid) {
        this.labelid = labelid;
    }
}
