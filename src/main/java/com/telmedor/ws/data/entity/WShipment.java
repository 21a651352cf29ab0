/*
 * Holds a shipment fee entry keyed by a Long province, with a name, a BigDecimal fee and
 * created/modified audit fields. The String setters trim their input, while the other setters
 * store values as given.
 */
package com.telmedor.ws.data.entity;

import java.math.BigDecimal;
import java.util.Date;

public class WShipment {
    private Long province;

    private String name;

    /**
     * BigDecimal keeps the exact decimal fee, such as 12.50, with no binary rounding.
     */
    private BigDecimal fee;

    private Date created;

    private String creater;

    private Date modified;

    private String modifier;

    public Long getProvince() {
        return province;
    }

    public void setProvince(Long province) {
        this.province = province;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // Trims surrounding whitespace, so " abc " is stored as "abc"; null stays null instead of
        // throwing.
        this.name = name == null ? null : name.trim();
    }

    public BigDecimal getFee() {
        return fee;
    }

    public void setFee(BigDecimal fee) {
        this.fee = fee;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public String getCreater() {
        return creater;
    }

    public void setCreater(String creater) {
        this.creater = creater == null ? null : creater.trim();
    }

    public Date getModified() {
        return modified;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    public String getModifier() {
        return modifier;
    }

    public void setModifier(String modifier) {
        this.modifier = modifier == null ? null : modifier.trim();
    }
}
