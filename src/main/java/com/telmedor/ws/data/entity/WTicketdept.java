/*
 * Ticket-to-department link record: it inherits the ticket and department ids from WTicketdeptKey
 * and adds only a nullable creation time.
 */
package com.telmedor.ws.data.entity;

import java.util.Date;

public class WTicketdept extends WTicketdeptKey {
    private Date created;

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }
}
