/*
 * Holds a String id and a String interfacesup with plain getters and setters; both start null and
 * are stored unchecked.
 */
package com.telmedor.ws.data.entity;

public class WInterfacesup {
    private String id;

    private String interfacesup;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInterfacesup() {
        return interfacesup;
    }

    public void setInterfacesup(String interfacesup) {
        this.interfacesup = interfacesup;
    }
}
