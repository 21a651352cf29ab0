/*
 * Holds one line of an order as a plain mutable bean with a get/set pair for each field. The
 * fields cover item identifiers, quantities, prices and amounts, point values and refund details.
 * String setters trim their argument and keep null as null, and every other setter stores its
 * value unchanged. No method computes or checks one field from another, so amount is not derived
 * here from unitprice, quantity or discount. Unlike Eshoporder, this class is not Cloneable.
 */
package com.telmedor.ws.data.entity;

import java.math.BigDecimal;
import java.util.Date;

public class Eshoporderdetail {
    /**
     * Long key of the line, wider than the Integer eshoporderid it sits beside.
     */
    private Long eshoporderdetailid;

    /**
     * Same name and Integer type as Eshoporder's key; EshoporderdetailExample filters on it
     * through the EShopOrderID column.
     */
    private Integer eshoporderid;

    /**
     * An Integer with no uniqueness or ordering check.
     */
    private Integer sn;

    /**
     * goodsid, colorid and sizeid are trimmed Strings, and EshoporderdetailExample can match each
     * of them by equality.
     */
    private String goodsid;

    private String colorid;

    private String sizeid;

    private String barcode;

    private String employeeid;

    /**
     * quantity and returnqty are independent Integers; nothing stops returnqty from exceeding
     * quantity, or either from being negative.
     */
    private Integer quantity;

    private Integer returnqty;

    /**
     * Prices and amounts are BigDecimal with the caller's scale kept, so 5.0 and 5.00 stay
     * different under equals, though compareTo treats them as equal.
     */
    private BigDecimal unitprice;

    private BigDecimal discount;

    private BigDecimal discountrate;

    private BigDecimal amount;

    private BigDecimal allotsales;

    private BigDecimal retailsales;

    private BigDecimal retailamount;

    private BigDecimal purchaseamount;

    private BigDecimal deductionpoint;

    /**
     * integral, packagenum and sendpoint are Integers while deductionpoint and sendtimes are
     * BigDecimal, so combining them needs explicit conversion and a null check.
     */
    private Integer integral;

    private Integer packagenum;

    private Integer sendpoint;

    private BigDecimal sendtimes;

    private BigDecimal refund;

    /**
     * A mutable Date shared by reference through its getter and setter; EshoporderdetailExample
     * can select lines where RefundDate is not null.
     */
    private Date refunddate;

    private String refunder;

    private String refundreason;

    /**
     * A Long, like the line key.
     */
    private Long returnid;

    public Long getEshoporderdetailid() {
        return eshoporderdetailid;
    }

    public void setEshoporderdetailid(Long eshoporderdetailid) {
        this.eshoporderdetailid = eshoporderdetailid;
    }

    public Integer getEshoporderid() {
        return eshoporderid;
    }

    public void setEshoporderid(Integer eshoporderid) {
        this.eshoporderid = eshoporderid;
    }

    public Integer getSn() {
        return sn;
    }

    public void setSn(Integer sn) {
        this.sn = sn;
    }

    public String getGoodsid() {
        return goodsid;
    }

    public void setGoodsid(String goodsid) {
        // null stays null; " G01 " is stored as "G01", and a blank string becomes empty rather
        // than null.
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

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode == null ? null : barcode.trim();
    }

    public String getEmployeeid() {
        return employeeid;
    }

    public void setEmployeeid(String employeeid) {
        this.employeeid = employeeid == null ? null : employeeid.trim();
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        // No check: null, zero and negative quantities are all stored.
        this.quantity = quantity;
    }

    public Integer getReturnqty() {
        return returnqty;
    }

    public void setReturnqty(Integer returnqty) {
        this.returnqty = returnqty;
    }

    public BigDecimal getUnitprice() {
        return unitprice;
    }

    public void setUnitprice(BigDecimal unitprice) {
        this.unitprice = unitprice;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public BigDecimal getDiscountrate() {
        return discountrate;
    }

    public void setDiscountrate(BigDecimal discountrate) {
        this.discountrate = discountrate;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        // Stored as given; the setter does not recompute it from unitprice and quantity.
        this.amount = amount;
    }

    public BigDecimal getAllotsales() {
        return allotsales;
    }

    public void setAllotsales(BigDecimal allotsales) {
        this.allotsales = allotsales;
    }

    public BigDecimal getRetailsales() {
        return retailsales;
    }

    public void setRetailsales(BigDecimal retailsales) {
        this.retailsales = retailsales;
    }

    public BigDecimal getRetailamount() {
        return retailamount;
    }

    public void setRetailamount(BigDecimal retailamount) {
        this.retailamount = retailamount;
    }

    public BigDecimal getPurchaseamount() {
        return purchaseamount;
    }

    public void setPurchaseamount(BigDecimal purchaseamount) {
        this.purchaseamount = purchaseamount;
    }

    public BigDecimal getDeductionpoint() {
        return deductionpoint;
    }

    public void setDeductionpoint(BigDecimal deductionpoint) {
        this.deductionpoint = deductionpoint;
    }

    public Integer getIntegral() {
        return integral;
    }

    public void setIntegral(Integer integral) {
        this.integral = integral;
    }

    public Integer getPackagenum() {
        return packagenum;
    }

    public void setPackagenum(Integer packagenum) {
        this.packagenum = packagenum;
    }

    public Integer getSendpoint() {
        return sendpoint;
    }

    public void setSendpoint(Integer sendpoint) {
        this.sendpoint = sendpoint;
    }

    public BigDecimal getSendtimes() {
        return sendtimes;
    }

    public void setSendtimes(BigDecimal sendtimes) {
        this.sendtimes = sendtimes;
    }

    public BigDecimal getRefund() {
        return refund;
    }

    public void setRefund(BigDecimal refund) {
        this.refund = refund;
    }

    public Date getRefunddate() {
        return refunddate;
    }

    public void setRefunddate(Date refunddate) {
        // Keeps the caller's Date reference, so later changes to that Date show up here.
        this.refunddate = refunddate;
    }

    public String getRefunder() {
        return refunder;
    }

    public void setRefunder(String refunder) {
        this.refunder = refunder == null ? null : refunder.trim();
    }

    public String getRefundreason() {
        return refundreason;
    }

    public void setRefundreason(String refundreason) {
        // Trims only the ends; inner spaces or line breaks in the reason are kept.
        this.refundreason = refundreason == null ? null : refundreason.trim();
    }

    public Long getReturnid() {
        return returnid;
    }

    public void setReturnid(Long returnid) {
        this.returnid = returnid;
    }
}
