/*
 * Extends WPaymentsdeptKey with one nullable created date, stored as the given reference.
 */
package com.telmedor.ws.data.entity;

import java.util.Date;

public class WPaymentsdept extends WPaymentsdeptKey {
    private Date created;

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }
}
