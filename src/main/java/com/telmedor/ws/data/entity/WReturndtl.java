/*
 * Holds the non-key values of one return detail line on top of the key fields inherited from
 * WReturndtlKey. Unlike the key's String setters, these setters store values unchanged and apply
 * no checks or trimming.
 */
package com.telmedor.ws.data.entity;

import java.math.BigDecimal;

public class WReturndtl extends WReturndtlKey {
    private Integer quantity;

    private BigDecimal unitprice;

    /**
     * Set independently of quantity and unitprice; nothing here derives one of them from the
     * others, so callers must keep them consistent.
     */
    private BigDecimal amount;

    private BigDecimal allotsales;

    private Integer integral;

    private Integer sendpoint;

    /**
     * A BigDecimal rather than an Integer like sendpoint, so it can hold fractional values; it is
     * stored as given.
     */
    private BigDecimal sendtimes;

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getUnitprice() {
        return unitprice;
    }

    public void setUnitprice(BigDecimal unitprice) {
        this.unitprice = unitprice;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getAllotsales() {
        return allotsales;
    }

    public void setAllotsales(BigDecimal allotsales) {
        this.allotsales = allotsales;
    }

    public Integer getIntegral() {
        return integral;
    }

    public void setIntegral(Integer integral) {
        this.integral = integral;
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

    /**
     * The detail's barcode, looked up for the ERP return; not a column.
     */
    private String barcode;

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }
}
