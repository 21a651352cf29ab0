/*
 * Plain mutable record that pairs a gift card id with a ticket id and a quantity; every field is
 * boxed, starts null and is set without any check.
 */
package com.telmedor.ws.data.entity;

public class WGiftcardticket {
    private Integer giftcardticketid;

    private Integer giftcardid;

    private Long ticketid;

    /**
     * Boxed, so null stays distinct from zero.
     */
    private Integer qty;

    public Integer getGiftcardticketid() {
        return giftcardticketid;
    }

    public void setGiftcardticketid(Integer giftcardticketid) {
        this.giftcardticketid = giftcardticketid;
    }

    public Integer getGiftcardid() {
        return giftcardid;
    }

    public void setGiftcardid(Integer giftcardid) {
        this.giftcardid = giftcardid;
    }

    public Long getTicketid() {
        return ticketid;
    }

    public void setTicketid(Long ticketid) {
        this.ticketid = ticketid;
    }

    public Integer getQty() {
        return qty;
    }

    public void setQty(Integer qty) {
        this.qty = qty;
    }
}
