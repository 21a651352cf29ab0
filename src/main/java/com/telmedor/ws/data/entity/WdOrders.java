/*
 * Mutable bean for one order header: ids, source, Byte type, status and update markers, order and
 * pay dates, buyer and department details, money totals and a quantity total. String setters trim
 * input and keep null as null. Numbers, Bytes and Dates are stored as passed, with nothing checked
 * or computed here, so amountsum and quantitysum hold whatever the caller sets.
 */
package com.telmedor.ws.data.entity;

import java.math.BigDecimal;
import java.util.Date;

public class WdOrders {
    private Long orderid;

    private String sourceorderid;

    private String source;

    /**
     * Byte fields box signed values from -128 to 127. Null is allowed and differs from zero, so
     * unboxing needs a null check.
     */
    private Byte ordertype;

    private Date date;

    private String vipid;

    private String departmentid;

    private String department;

    /**
     * BigDecimal keeps its scale, so 10.5 and 10.50 are unequal under equals but equal under
     * compareTo.
     */
    private BigDecimal allotsales;

    private Byte status;

    private BigDecimal amountsum;

    private Integer quantitysum;

    private Date payTime;

    private String vipname;

    private String vipphoto;

    private String wxid;

    private Byte updated;

    public Long getOrderid() {
        return orderid;
    }

    public void setOrderid(Long orderid) {
        this.orderid = orderid;
    }

    public String getSourceorderid() {
        return sourceorderid;
    }

    public void setSourceorderid(String sourceorderid) {
        this.sourceorderid = sourceorderid == null ? null : sourceorderid.trim();
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source == null ? null : source.trim();
    }

    public Byte getOrdertype() {
        return ordertype;
    }

    public void setOrdertype(Byte ordertype) {
        this.ordertype = ordertype;
    }

    public Date getDate() {
        return date;
    }

    /**
     * Keeps the caller's Date object rather than a copy, and getDate hands out that same object,
     * so outside changes alter this order's date.
     */
    public void setDate(Date date) {
        this.date = date;
    }

    public String getVipid() {
        return vipid;
    }

    public void setVipid(String vipid) {
        this.vipid = vipid == null ? null : vipid.trim();
    }

    public String getDepartmentid() {
        return departmentid;
    }

    public void setDepartmentid(String departmentid) {
        this.departmentid = departmentid == null ? null : departmentid.trim();
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department == null ? null : department.trim();
    }

    public BigDecimal getAllotsales() {
        return allotsales;
    }

    public void setAllotsales(BigDecimal allotsales) {
        this.allotsales = allotsales;
    }

    public Byte getStatus() {
        return status;
    }

    public void setStatus(Byte status) {
        this.status = status;
    }

    public BigDecimal getAmountsum() {
        return amountsum;
    }

    public void setAmountsum(BigDecimal amountsum) {
        this.amountsum = amountsum;
    }

    public Integer getQuantitysum() {
        return quantitysum;
    }

    /**
     * Stored as given; it is not derived here from any detail lines, and null or negative values
     * are accepted.
     */
    public void setQuantitysum(Integer quantitysum) {
        this.quantitysum = quantitysum;
    }

    public Date getPayTime() {
        return payTime;
    }

    /**
     * Like setDate, this stores the passed Date object itself, so it can still be changed from
     * outside.
     */
    public void setPayTime(Date payTime) {
        this.payTime = payTime;
    }

    public String getVipname() {
        return vipname;
    }

    public void setVipname(String vipname) {
        this.vipname = vipname == null ? null : vipname.trim();
    }

    public String getVipphoto() {
        return vipphoto;
    }

    /**
     * Trimmed like the other strings: surrounding spaces are removed, and null stays null.
     */
    public void setVipphoto(String vipphoto) {
        this.vipphoto = vipphoto == null ? null : vipphoto.trim();
    }

    public String getWxid() {
        return wxid;
    }

    public void setWxid(String wxid) {
        this.wxid = wxid == null ? null : wxid.trim();
    }

    public Byte getUpdated() {
        return updated;
    }

    /**
     * Null is kept as null, distinct from a zero byte.
     */
    public void setUpdated(Byte updated) {
        this.updated = updated;
    }
}
