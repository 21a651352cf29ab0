/*
 * Holds one ticket's values: a Long id, text fields, two Date bounds, two BigDecimal amounts,
 * boxed Integer and Byte numbers, and one Boolean. Each field is private, with a getter and setter
 * that pass the value through unchanged, null included. Because every number is boxed, a
 * maintainer must allow for null before unboxing any of them.
 */
package com.telmedor.ws.data.entity;

import java.math.BigDecimal;
import java.util.Date;

public class WTicket {
    /**
     * A Long rather than the Integer ids used in the other records here, so values beyond
     * Integer.MAX_VALUE fit.
     */
    private Long ticketid;

    private String ticketno;

    private String ticketname;

    /**
     * When unboxed, a Byte code lies between -128 and 127, and a code outside that range cannot be
     * held.
     */
    private Byte tickettype;

    /**
     * begintime and endtime are set independently, and nothing here relates one to the other. Both
     * Date instances are shared with callers rather than copied.
     */
    private Date begintime;

    private Date endtime;

    private String color;

    private String cover;

    private Integer effectiveday;

    /**
     * BigDecimal equals compares scale as well as value, so 1.0 and 1.00 are unequal by equals,
     * while compareTo treats them as equal.
     */
    private BigDecimal exchangepoint;

    private Byte goodstype;

    private Integer minconsumption;

    private Byte onlineflag;

    /**
     * A boxed Integer: an unset value is null, and unboxing it into an int throws
     * NullPointerException.
     */
    private Integer parvalue;

    private Integer parvip;

    /**
     * pringting, sendout and used are separate Integer values, and each setter changes only its
     * own field.
     */
    private Integer pringting;

    private Integer sendout;

    private Integer used;

    private Byte usescene;

    private Byte useshop;

    private Byte viewlogo;

    /**
     * Follows the same BigDecimal rule as exchangepoint, so compare with compareTo when the scale
     * may differ.
     */
    private BigDecimal buyprice;

    /**
     * A Boolean wrapper, so its getter is named getParuse and can return null; using it directly
     * in an if throws NullPointerException when it is unset.
     */
    private Boolean paruse;

    private String memo;

    /**
     * Only creation is recorded here; unlike WTask and WTaskemp, there are no modified or modifier
     * fields.
     */
    private Date created;

    private String creater;

    public Long getTicketid() {
        return ticketid;
    }

    public void setTicketid(Long ticketid) {
        this.ticketid = ticketid;
    }

    public String getTicketno() {
        return ticketno;
    }

    public void setTicketno(String ticketno) {
        this.ticketno = ticketno;
    }

    public String getTicketname() {
        return ticketname;
    }

    public void setTicketname(String ticketname) {
        this.ticketname = ticketname;
    }

    public Byte getTickettype() {
        return tickettype;
    }

    public void setTickettype(Byte tickettype) {
        this.tickettype = tickettype;
    }

    public Date getBegintime() {
        return begintime;
    }

    public void setBegintime(Date begintime) {
        this.begintime = begintime;
    }

    public Date getEndtime() {
        return endtime;
    }

    public void setEndtime(Date endtime) {
        this.endtime = endtime;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public Integer getEffectiveday() {
        return effectiveday;
    }

    public void setEffectiveday(Integer effectiveday) {
        this.effectiveday = effectiveday;
    }

    public BigDecimal getExchangepoint() {
        return exchangepoint;
    }

    public void setExchangepoint(BigDecimal exchangepoint) {
        this.exchangepoint = exchangepoint;
    }

    public Byte getGoodstype() {
        return goodstype;
    }

    public void setGoodstype(Byte goodstype) {
        this.goodstype = goodstype;
    }

    public Integer getMinconsumption() {
        return minconsumption;
    }

    public void setMinconsumption(Integer minconsumption) {
        this.minconsumption = minconsumption;
    }

    public Byte getOnlineflag() {
        return onlineflag;
    }

    public void setOnlineflag(Byte onlineflag) {
        this.onlineflag = onlineflag;
    }

    public Integer getParvalue() {
        return parvalue;
    }

    public void setParvalue(Integer parvalue) {
        this.parvalue = parvalue;
    }

    public Integer getParvip() {
        return parvip;
    }

    public void setParvip(Integer parvip) {
        this.parvip = parvip;
    }

    public Integer getPringting() {
        return pringting;
    }

    public void setPringting(Integer pringting) {
        this.pringting = pringting;
    }

    public Integer getSendout() {
        return sendout;
    }

    public void setSendout(Integer sendout) {
        this.sendout = sendout;
    }

    public Integer getUsed() {
        return used;
    }

    public void setUsed(Integer used) {
        this.used = used;
    }

    public Byte getUsescene() {
        return usescene;
    }

    public void setUsescene(Byte usescene) {
        this.usescene = usescene;
    }

    public Byte getUseshop() {
        return useshop;
    }

    public void setUseshop(Byte useshop) {
        this.useshop = useshop;
    }

    public Byte getViewlogo() {
        return viewlogo;
    }

    public void setViewlogo(Byte viewlogo) {
        this.viewlogo = viewlogo;
    }

    public BigDecimal getBuyprice() {
        return buyprice;
    }

    public void setBuyprice(BigDecimal buyprice) {
        this.buyprice = buyprice;
    }

    public Boolean getParuse() {
        return paruse;
    }

    public void setParuse(Boolean paruse) {
        this.paruse = paruse;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public String getCreater() {
        return creater;
    }

    public void setCreater(String creater) {
        this.creater = creater;
    }
}
