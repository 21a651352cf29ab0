/*
 * Pairs the inherited WPromotionsstoreKey fields with a price and a quantity for one store, each
 * exposed through a plain getter and setter.
 */
package com.telmedor.ws.data.entity;

import java.math.BigDecimal;

public class WPromotionsstore extends WPromotionsstoreKey {
    //本门店促销价
    private BigDecimal promotprice;
    /**
     * Boxed Integer, so the quantity is null until setPromotqty is called.
     */
    private Integer promotqty;

    public BigDecimal getPromotprice() {
        return promotprice;
    }

    public void setPromotprice(BigDecimal promotprice) {
        this.promotprice = promotprice;
    }

    public Integer getPromotqty() {
        return promotqty;
    }

    public void setPromotqty(Integer promotqty) {
        this.promotqty = promotqty;
    }
}
