/*
 * Extends the id strings from WStoreKey with stock figures for one row: department id, quantity,
 * total sold, price and sku id, plus code, color and size text. Every setter stores its argument
 * as given, without trimming or null checks.
 */
package com.telmedor.ws.data.entity;

import java.math.BigDecimal;

public class WStore extends WStoreKey {
    private String departmentid;

    private Integer quantity;

    private Integer totalsell;

    private BigDecimal price;

    /**
     * WStoreExample filters on this through the Sku_Id column.
     */
    private Integer skuId;

    public String getDepartmentid() {
        return departmentid;
    }

    public void setDepartmentid(String departmentid) {
        this.departmentid = departmentid;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public Integer getTotalsell() {
        return totalsell;
    }

    public void setTotalsell(Integer totalsell) {
        this.totalsell = totalsell;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public Integer getSkuId() {
        return skuId;
    }

    public void setSkuId(Integer skuId) {
        this.skuId = skuId;
    }

    /**
     * Kept apart from the inherited colorid and sizeid; setting color or size leaves those ids
     * unchanged, and the reverse also holds.
     */
    private String code;

    private String color;

    private String size;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
