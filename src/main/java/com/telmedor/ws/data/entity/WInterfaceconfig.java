/*
 * Adds a String parameter name and value to the subsystem and paramid fields inherited from
 * WInterfaceconfigKey; setters store whatever they get, null included.
 */
package com.telmedor.ws.data.entity;

public class WInterfaceconfig extends WInterfaceconfigKey {
    private String paramname;

    private String paramvalue;

    public String getParamname() {
        return paramname;
    }

    public void setParamname(String paramname) {
        this.paramname = paramname;
    }

    public String getParamvalue() {
        return paramvalue;
    }

    public void setParamvalue(String paramvalue) {
        this.paramvalue = paramvalue;
    }
}
