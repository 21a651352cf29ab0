/*
 * Holds the two Integer fields promotionsid and paymentid that WPayments inherits;
 * WPaymentsExample filters on promotionsid.
 */
package com.telmedor.ws.data.entity;

public class WPaymentsKey {
    private Integer promotionsid;

    private Integer paymentid;

    public Integer getPromotionsid() {
        return promotionsid;
    }

    public void setPromotionsid(Integer promotionsid) {
        this.promotionsid = promotionsid;
    }

    public Integer getPaymentid() {
        return paymentid;
    }

    public void setPaymentid(Integer paymentid) {
        this.paymentid = paymentid;
    }
}
