/*
 * Mutable bean for one order line, adding item code, name, color, size, type, image path, employee
 * id, quantity and prices to the key fields inherited from WdOrdersdtlKey. String setters trim
 * input and keep null as null. Numeric values are stored exactly as passed, with no checks or
 * calculations.
 */
package com.telmedor.ws.data.entity;

import java.math.BigDecimal;

public class WdOrdersdtl extends WdOrdersdtlKey {
    private String code;

    private String goodname;

    private String color;

    private String size;

    private String goodstype;

    private String imgpath;

    private String employeeid;

    /**
     * May be null, and no sign or range check is made.
     */
    private Integer quantity;

    private BigDecimal price;

    /**
     * Kept apart from price; nothing here relates the two values.
     */
    private BigDecimal initialprice;

    /**
     * Stored as set and not computed from price and quantity, so a caller that changes either of
     * those must also set amount if it relies on them agreeing.
     */
    private BigDecimal amount;

    private BigDecimal allotsales;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        // Trimming turns " A1 " into "A1", while null stays null.
        this.code = code == null ? null : code.trim();
    }

    public String getGoodname() {
        return goodname;
    }

    public void setGoodname(String goodname) {
        this.goodname = goodname == null ? null : goodname.trim();
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color == null ? null : color.trim();
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size == null ? null : size.trim();
    }

    public String getGoodstype() {
        return goodstype;
    }

    public void setGoodstype(String goodstype) {
        this.goodstype = goodstype == null ? null : goodstype.trim();
    }

    public String getImgpath() {
        return imgpath;
    }

    public void setImgpath(String imgpath) {
        this.imgpath = imgpath == null ? null : imgpath.trim();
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
        this.quantity = quantity;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        // The BigDecimal is kept with its scale, so 99.9 and 99.90 compare equal with compareTo
        // but not with equals.
        this.price = price;
    }

    public BigDecimal getInitialprice() {
        return initialprice;
    }

    public void setInitialprice(BigDecimal initialprice) {
        this.initialprice = initialprice;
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
}
