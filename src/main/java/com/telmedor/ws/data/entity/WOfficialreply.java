/*
 * Holds one reply record as a mutable bean: an Integer id, the reply text, the created and
 * modified dates, and the creater and modifier names. Every field is a nullable wrapper or
 * reference. Setters store their argument as given, with no validation or trimming. A Date passed
 * in stays the same object the caller holds.
 */
package com.telmedor.ws.data.entity;

import java.util.Date;

public class WOfficialreply {
    private Integer id;

    private String replycontent;

    private Date created;

    private Date modified;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getReplycontent() {
        return replycontent;
    }

    public void setReplycontent(String replycontent) {
        this.replycontent = replycontent;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getModified() {
        return modified;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    private String creater;

    private String modifier;

    public String getCreater() {
        return creater;
    }

    public void setCreater(String creater) {
        this.creater = creater;
    }

    public String getModifier() {
        return modifier;
    }

    public void setModifier(String modifier) {
        this.modifier = modifier;
    }
}
