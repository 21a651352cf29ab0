/*
 * Pairs a role id with an operating id as the key of a right. Both are nullable Integers stored
 * without checks.
 */
package com.telmedor.ws.data.entity;

public class WRightKey {
    private Integer roleid;

    private Integer operatingid;

    public Integer getRoleid() {
        return roleid;
    }

    public void setRoleid(Integer roleid) {
        this.roleid = roleid;
    }

    public Integer getOperatingid() {
        return operatingid;
    }

    public void setOperatingid(Integer operatingid) {
        this.operatingid = operatingid;
    }
}
