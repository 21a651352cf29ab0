/*
 * Holds a two-part key, a string viptypeid and an Integer ticketid, each read and written through
 * its own accessor pair with no checks.
 */
package com.telmedor.ws.data.entity;

public class WBirthdayticketKey {
    private String viptypeid;

    private Integer ticketid;

    public String getViptypeid() {
        return viptypeid;
    }

    public void setViptypeid(String viptypeid) {
        this.viptypeid = viptypeid;
    }

    public Integer getTicketid() {
        return ticketid;
    }

    public void setTicketid(Integer ticketid) {
        this.ticketid = ticketid;
    }


}
