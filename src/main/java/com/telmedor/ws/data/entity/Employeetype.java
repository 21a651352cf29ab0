/*
 * Holds one employee type as a string identifier and a type name, both null until set, with
 * nothing checking or linking them.
 */
package com.telmedor.ws.data.entity;

public class Employeetype {
    private String employeetypeid;

    private String employeetype;

    public String getEmployeetypeid() {
        return employeetypeid;
    }

    public void setEmployeetypeid(String employeetypeid) {
        this.employeetypeid = employeetypeid;
    }

    public String getEmployeetype() {
        return employeetype;
    }

    public void setEmployeetype(String employeetype) {
        this.employeetype = employeetype;
    }
}
