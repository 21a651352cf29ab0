/*
 * Holds one inviter-ticket record as five boxed fields behind getters and setters; every field
 * starts null and each setter stores its argument unchanged, with no validation.
 */
package com.telmedor.ws.data.entity;

public class WInviterticket {
    private Integer inviterid;

    private Integer ticketid;

    private Integer num;

    /**
     * Kept as a Byte rather than a boolean, so null and any value from -128 to 127 pass through
     * unchanged.
     */
    private Byte gainflag;

    private Integer showindex;

    public Integer getInviterid() {
        return inviterid;
    }

    public void setInviterid(Integer inviterid) {
        this.inviterid = inviterid;
    }

    public Integer getTicketid() {
        return ticketid;
    }

    public void setTicketid(Integer ticketid) {
        this.ticketid = ticketid;
    }

    public Integer getNum() {
        return num;
    }

    public void setNum(Integer num) {
        this.num = num;
    }

    public Byte getGainflag() {
        return gainflag;
    }

    public void setGainflag(Byte gainflag) {
        this.gainflag = gainflag;
    }

    public Integer getShowindex() {
        return showindex;
    }

    public void setShowindex(Integer showindex) {
        this.showindex = showindex;
    }
}
