/*
 * A mutable record of five nullable fields read and written through getters and setters. Only
 * setReason changes its input; the other setters store values as given.
 */
package com.telmedor.ws.data.entity;

import java.util.Date;

public class WExporder {
    private Long id;

    private Integer eshoporderid;

    private String reason;

    private Byte status;

    private Date created;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getEshoporderid() {
        return eshoporderid;
    }

    public void setEshoporderid(Integer eshoporderid) {
        this.eshoporderid = eshoporderid;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        // Trims surrounding whitespace, so "  late " becomes "late"; a null reason stays null
        // instead of throwing.
        this.reason = reason == null ? null : reason.trim();
    }

    public Byte getStatus() {
        return status;
    }

    public void setStatus(Byte status) {
        this.status = status;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }
}
