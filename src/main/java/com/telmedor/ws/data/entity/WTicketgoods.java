/*
 * Ticket-to-goods link record. It adds a supplier number, a supplier name and a creation time to
 * the ticket id and goods id inherited from WTicketgoodsKey. Every field starts as null, and the
 * accessors do no checks.
 */
package com.telmedor.ws.data.entity;

import java.util.Date;

public class WTicketgoods extends WTicketgoodsKey {
    private String supplierno;

    private String suppliername;

    private Date created;

    public String getSupplierno() {
        return supplierno;
    }

    public void setSupplierno(String supplierno) {
        this.supplierno = supplierno;
    }

    public String getSuppliername() {
        return suppliername;
    }

    public void setSuppliername(String suppliername) {
        this.suppliername = suppliername;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }
}
