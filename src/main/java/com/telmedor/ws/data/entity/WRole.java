/*
 * Holds a role's id, name, type and memo, with setters that store values unchanged. Unlike the key
 * classes' String setters, rolename and memo are not trimmed.
 */
package com.telmedor.ws.data.entity;

public class WRole {
    private Integer roleid;

    private String rolename;

    private Byte roletype;

    private String memo;

    public Integer getRoleid() {
        return roleid;
    }

    public void setRoleid(Integer roleid) {
        this.roleid = roleid;
    }

    public String getRolename() {
        return rolename;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public Byte getRoletype() {
        return roletype;
    }

    public void setRoletype(Byte roletype) {
        this.roletype = roletype;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }
}
