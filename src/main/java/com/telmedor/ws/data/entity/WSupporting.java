/*
 * Extends WSupportingKey with one name field, trimmed when set; null stays null.
 */
package com.telmedor.ws.data.entity;

public class WSupporting extends WSupportingKey {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? null : name.trim();
    }
}
