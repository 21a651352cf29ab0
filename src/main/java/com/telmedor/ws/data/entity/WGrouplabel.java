/*
 * Group-label record: an Integer id, a name, an employee id, and created and modified times. The
 * String setters trim text and keep null as null. The Date setters keep the caller's object
 * itself, so later changes to that object show through the getters.
 */
package com.telmedor.ws.data.entity;

import java.util.Date;

public class WGrouplabel {
    private Integer grouplabelid;

    private String grouplabelname;

    private String employeeid;

    private Date created;

    private Date modified;

    public Integer getGrouplabelid() {
        return grouplabelid;
    }

    public void setGrouplabelid(Integer grouplabelid) {
        this.grouplabelid = grouplabelid;
    }

    public String getGrouplabelname() {
        return grouplabelname;
    }

    public void setGrouplabelname(String grouplabelname) {
        // For example, "  VIP " is stored as "VIP".
        this.grouplabelname = grouplabelname == null ? null : grouplabelname.trim();
    }

    public String getEmployeeid() {
        return employeeid;
    }

    public void setEmployeeid(String employeeid) {
        this.employeeid = employeeid == null ? null : employeeid.trim();
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        // No check ties created to modified; either can be null or any value.
        this.created = created;
    }

    public Date getModified() {
        return modified;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }
}
