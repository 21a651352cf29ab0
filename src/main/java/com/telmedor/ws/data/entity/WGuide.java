/*
 * Adds flag bytes isdefault and pass and two Date fields, created and lastchatdate, to the vipid
 * and employeeid pair inherited from WGuideKey. Every added field starts as null until its setter
 * runs.
 */
package com.telmedor.ws.data.entity;

import java.util.Date;

public class WGuide extends WGuideKey {
    private Byte isdefault;

    private Byte pass;

    private Date created;

    private Date lastchatdate;

    public Byte getIsdefault() {
        return isdefault;
    }

    public void setIsdefault(Byte isdefault) {
        this.isdefault = isdefault;
    }

    public Byte getPass() {
        return pass;
    }

    public void setPass(Byte pass) {
        this.pass = pass;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getLastchatdate() {
        return lastchatdate;
    }

    public void setLastchatdate(Date lastchatdate) {
        this.lastchatdate = lastchatdate;
    }
}
