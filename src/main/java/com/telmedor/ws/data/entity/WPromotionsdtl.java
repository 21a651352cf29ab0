/*
 * Holds one promoted goods line: the promotion number and goods code inherited from
 * WPromotionsdtlKey, plus the promotional price, display order, party size and supplier fields
 * added here. Every getter and setter reads or writes its own field directly, with no checks.
 */
package com.telmedor.ws.data.entity;

import java.math.BigDecimal;

/**
 * Because this class extends the key class, an instance can be passed wherever a WPromotionsdtlKey
 * is expected, and it carries both the key values and the detail values.
 */
public class WPromotionsdtl extends WPromotionsdtlKey {
    //促销价格
    private BigDecimal promotprice;
    //美团网排序,仅美团展示有效，按从小到大排列
    private Integer showindex;
    //套餐包含人数,仅美团
    private Short numofperson;
    //供应商
    private String supplierno;
    //参与商家
    private String suppliername;

    public BigDecimal getPromotprice() {
        return promotprice;
    }

    public void setPromotprice(BigDecimal promotprice) {
        this.promotprice = promotprice;
    }

    public Integer getShowindex() {
        return showindex;
    }

    public void setShowindex(Integer showindex) {
        this.showindex = showindex;
    }

    /**
     * Party size is a Short, so it can hold up to 32767. Null means no size was set.
     */
    public Short getNumofperson() {
        return numofperson;
    }

    public void setNumofperson(Short numofperson) {
        this.numofperson = numofperson;
    }

    public String getSupplierno() {
        return supplierno;
    }

    public void setSupplierno(String supplierno) {
        this.supplierno = supplierno;
    }

    public String getSuppliername() {
        return suppliername;
    }

    public void setSuppliername(String suppliername) {
        this.suppliername = suppliername;
    }
}
