/*
 * Holds one lucky entry and extends WLuckyKey, so each instance carries that class's members
 * alongside its own name, type, amount, goods and ticket ids, win rate, total and given-out counts
 * and two display strings. Every setter stores its argument unchanged, with no trimming or checks.
 */
package com.telmedor.ws.data.entity;

import java.math.BigDecimal;

public class WLucky extends WLuckyKey {
    private String luckyname;

    private Byte luckytype;

    /**
     * BigDecimal keeps the amount exact at whatever scale the caller supplies.
     */
    private BigDecimal luckynum;

    private String goodsid;

    /**
     * Long here, whereas WInviterticket keeps ticketid as an Integer, so copying a value above
     * 2,147,483,647 into that record overflows.
     */
    private Long ticketid;

    /**
     * Stored as given; nothing here limits the rate to any range.
     */
    private BigDecimal winrate;

    private Integer lucktotal;

    /**
     * Kept separately from lucktotal; no code here stops luckgiveout from exceeding it.
     */
    private Integer luckgiveout;

    private String background;

    private String foreground;

    public String getLuckyname() {
        return luckyname;
    }

    public void setLuckyname(String luckyname) {
        this.luckyname = luckyname;
    }

    public Byte getLuckytype() {
        return luckytype;
    }

    public void setLuckytype(Byte luckytype) {
        this.luckytype = luckytype;
    }

    public BigDecimal getLuckynum() {
        return luckynum;
    }

    public void setLuckynum(BigDecimal luckynum) {
        this.luckynum = luckynum;
    }

    public String getGoodsid() {
        return goodsid;
    }

    public void setGoodsid(String goodsid) {
        this.goodsid = goodsid;
    }

    public Long getTicketid() {
        return ticketid;
    }

    public void setTicketid(Long ticketid) {
        this.ticketid = ticketid;
    }

    public BigDecimal getWinrate() {
        return winrate;
    }

    public void setWinrate(BigDecimal winrate) {
        this.winrate = winrate;
    }

    public Integer getLucktotal() {
        return lucktotal;
    }

    public void setLucktotal(Integer lucktotal) {
        this.lucktotal = lucktotal;
    }

    public Integer getLuckgiveout() {
        return luckgiveout;
    }

    public void setLuckgiveout(Integer luckgiveout) {
        this.luckgiveout = luckgiveout;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getForeground() {
        return foreground;
    }

    public void setForeground(String foreground) {
        this.foreground = foreground;
    }
}
