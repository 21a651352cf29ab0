/*
 * Holds one percentage record as a mutable bean: an Integer id, a BigDecimal percentage, created
 * and modified dates, and the creater and modifier names. Setters store arguments unchanged. The
 * BigDecimal therefore keeps whatever scale the caller gave, and no range is enforced on it.
 */
package com.telmedor.ws.data.entity;

import java.math.BigDecimal;
import java.util.Date;

public class WPercentage {
    private Integer percentageid;

    private BigDecimal percentage;

    private Date created;

    private String creater;

    private Date modified;

    private String modifier;

    public Integer getPercentageid() {
        return percentageid;
    }

    public void setPercentageid(Integer percentageid) {
        this.percentageid = percentageid;
    }

    public BigDecimal getPercentage() {
        return percentage;
    }

    public void setPercentage(BigDecimal percentage) {
        this.percentage = percentage;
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
        this.creater = creater;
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
        this.modifier = modifier;
    }
}
