/*
 * Holds the two identifying fields of a ticket-goods link, a Long ticket id and a String goods id.
 * WTicketgoods extends it with its supplier and time fields.
 */
package com.telmedor.ws.data.entity;

public class WTicketgoodsKey {
    private Long ticketid;

    private String goodsid;

    public Long getTicketid() {
        return ticketid;
    }

    public void setTicketid(Long ticketid) {
        this.ticketid = ticketid;
    }

    public String getGoodsid() {
        return goodsid;
    }

    public void setGoodsid(String goodsid) {
        this.goodsid = goodsid;
    }
}
