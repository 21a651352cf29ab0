/*
 * Extends WVipanswerKey's four key fields with labelid and created; the accessors store and return
 * values unchanged, and the Date by reference.
 */
package com.telmedor.ws.data.entity;

import java.util.Date;

public class WVipanswer extends WVipanswerKey {
    private Integer labelid;

    private Date created;

    public Integer getLabelid() {
        return labelid;
    }

    public void setLabelid(Integer labelid) {
        this.labelid = labelid;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }
}
