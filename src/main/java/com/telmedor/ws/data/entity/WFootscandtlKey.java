/*
 * Two-part key of a foot scan detail: an Integer footscanid and a Byte rorl. Both are stored
 * unchanged and are null until set.
 */
package com.telmedor.ws.data.entity;

public class WFootscandtlKey {

    private Integer footscanid;

    private Byte rorl;

    public Integer getFootscanid() {
        return footscanid;
    }

    public void setFootscanid(Integer footscanid) {
        this.footscanid = footscanid;
    }

    public Byte getRorl() {
        return rorl;
    }

    public void setRorl(Byte rorl) {
        this.rorl = rorl;
    }
}
