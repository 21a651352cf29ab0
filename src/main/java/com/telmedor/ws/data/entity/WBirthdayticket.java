/*
 * Adds two nullable Byte values to the fields inherited from WBirthdayticketKey, with plain
 * getters and setters that store what they are given.
 */
package com.telmedor.ws.data.entity;

public class WBirthdayticket extends WBirthdayticketKey {
    private Byte ticketindex;

    private Byte ticketnum;

    public Byte getTicketindex() {
        return ticketindex;
    }

    public void setTicketindex(Byte ticketindex) {
        this.ticketindex = ticketindex;
    }

    public Byte getTicketnum() {
        return ticketnum;
    }

    public void setTicketnum(Byte ticketnum) {
        this.ticketnum = ticketnum;
    }
}
