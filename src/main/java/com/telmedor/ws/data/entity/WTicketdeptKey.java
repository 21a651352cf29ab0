/*
 * Holds the two identifying fields of a ticket-department link, a Long ticket id and a String
 * department id. WTicketdept extends it to add its remaining field.
 */
package com.telmedor.ws.data.entity;

public class WTicketdeptKey {
    private Long ticketid;

    private String departmentid;

    public Long getTicketid() {
        return ticketid;
    }

    public void setTicketid(Long ticketid) {
        this.ticketid = ticketid;
    }

    public String getDepartmentid() {
        return departmentid;
    }

    public void setDepartmentid(String departmentid) {
        this.departmentid = departmentid;
    }
}
