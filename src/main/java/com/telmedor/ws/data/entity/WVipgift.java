/*
 * Holds one gift row as boxed fields with accessors. The String setters trim surrounding
 * whitespace and keep null. Other types are stored as given, and Dates by reference.
 */
package com.telmedor.ws.data.entity;

import java.math.BigDecimal;
import java.util.Date;

public class WVipgift {
    private Integer vipgiftid;

    private String vipid;

    /**
     * luckytype and received are Byte, so only -128 to 127 fit, plus null.
     */
    private Byte luckytype;

    /**
     * BigDecimal keeps luckynum exact in decimal; no scale or sign is enforced.
     */
    private BigDecimal luckynum;

    private Date luckytime;

    /**
     * promotionsid is an Integer while ticketid is a Long, so a ticketid above 2147483647 still
     * fits.
     */
    private Integer promotionsid;

    private Long ticketid;

    private String goodsid;

    private String colorid;

    private String sizeid;

    private Byte received;

    /**
     * receivedate is set on its own; setting received does not touch it, and the reverse holds
     * too.
     */
    private Date receivedate;

    public Integer getVipgiftid() {
        return vipgiftid;
    }

    public void setVipgiftid(Integer vipgiftid) {
        this.vipgiftid = vipgiftid;
    }

    public String getVipid() {
        return vipid;
    }

    public void setVipid(String vipid) {
        this.vipid = vipid == null ? null : vipid.trim();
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

    public Date getLuckytime() {
        return luckytime;
    }

    public void setLuckytime(Date luckytime) {
        this.luckytime = luckytime;
    }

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

    public String getGoodsid() {
        return goodsid;
    }

    public void setGoodsid(String goodsid) {
        this.goodsid = goodsid == null ? null : goodsid.trim();
    }

    public String getColorid() {
        return colorid;
    }

    public void setColorid(String colorid) {
        this.colorid = colorid == null ? null : colorid.trim();
    }

    public String getSizeid() {
        return sizeid;
    }

    public void setSizeid(String sizeid) {
        this.sizeid = sizeid == null ? null : sizeid.trim();
    }

    public Byte getReceived() {
        return received;
    }

    public void setReceived(Byte received) {
        this.received = received;
    }

    public Date getReceivedate() {
        return receivedate;
    }

    public void setReceivedate(Date receivedate) {
        this.receivedate = receivedate;
    }
}
