/*
 * Holds the String subsystem and the Short paramid that WInterfaceconfig inherits; both start null
 * and the setters store values unchecked.
 */
package com.telmedor.ws.data.entity;

public class WInterfaceconfigKey {
    private String subsystem;

    private Short paramid;

    public String getSubsystem() {
        return subsystem;
    }

    public void setSubsystem(String subsystem) {
        this.subsystem = subsystem;
    }

    public Short getParamid() {
        return paramid;
    }

    public void setParamid(Short paramid) {
        this.paramid = paramid;
    }
}
