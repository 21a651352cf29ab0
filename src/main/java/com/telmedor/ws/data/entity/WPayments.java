/*
 * Adds payment and discount, both BigDecimal, and a Long billid to the two Integer fields
 * inherited from WPaymentsKey. Setters store values as given, without rounding or null checks.
 */
package com.telmedor.ws.data.entity;

import java.math.BigDecimal;

public class WPayments extends WPaymentsKey {
    private BigDecimal payment;

    private BigDecimal discount;

    private Long billid;

    public BigDecimal getPayment() {
        return payment;
    }

    public void setPayment(BigDecimal payment) {
        this.payment = payment;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public Long getBillid() {
        return billid;
    }

    public void setBillid(Long billid) {
        this.billid = billid;
    }
}
