/*
 * Plain holder pairing a vipid with a list of WTicket objects; getTickets returns the stored list
 * itself, so changes to it show up here.
 */
package com.telmedor.ws.data.entity;

import java.util.List;

/**
 * 游戏结果：中奖会员及其获得的券（券ID、数量）
 */
public class GameResult {
    private String vipid;
    private List<WTicket> tickets;

    public String getVipid() {
        return vipid;
    }

    public void setVipid(String vipid) {
        this.vipid = vipid;
    }

    public List<WTicket> getTickets() {
        return tickets;
    }

    public void setTickets(List<WTicket> tickets) {
        this.tickets = tickets;
    }
}
