/*
 * Holds the two String values that Sizegroupsize inherits. equals and hashCode come from Object,
 * so two instances with equal ids are still unequal.
 */
package com.telmedor.ws.data.entity;

public class SizegroupsizeKey {
    private String sizegroupid;

    private String sizeid;

    public String getSizegroupid() {
        return sizegroupid;
    }

    public void setSizegroupid(String sizegroupid) {
        this.sizegroupid = sizegroupid;
    }

    public String getSizeid() {
        return sizeid;
    }

    public void setSizeid(String sizeid) {
        this.sizeid = sizeid;
    }
}
