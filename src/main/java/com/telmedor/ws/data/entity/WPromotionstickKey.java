/*
 * Holds the promotion number and ticket type identifier that WPromotionstick inherits. Each is
 * read and written directly by its getter and setter.
 */
package com.telmedor.ws.data.entity;

public class WPromotionstickKey {
    //促销单号
    private Integer promotionsid;
    //彩种，取自全局二维码彩票彩种
    private Long ticketid;

    public Integer getPromotionsid() {
        return promotionsid;
    }

    public void setPromotionsid(Integer promotionsid) {
        this.promotionsid = promotionsid;
    }

    public Long getTicketid() {
        return ticketid;
    }

    public void setTicketid(Long ticketid) {
        this.ticketid = ticketid;
    }
}
