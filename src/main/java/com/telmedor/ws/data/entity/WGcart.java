/*
 * Carries one record made of identifier fields, a quantity, a BigDecimal price and further text
 * and numeric fields. Every String setter trims surrounding whitespace and keeps null as null, so
 * stored text never starts or ends with spaces. Numeric and decimal setters store their argument
 * unchanged.
 */
package com.telmedor.ws.data.entity;

import java.math.BigDecimal;

public class WGcart {
    /**
     * Long key, wider than the Integer keys used by the other entities here.
     */
    private Long gcartid;

    private String employeeid;

    private String vipid;

    private String goodsid;

    private String colorid;

    private String sizeid;

    private Integer quantity;

    private BigDecimal price;

    private String promotionsid;

    private String muchable;

    private Long fitting;

    private String dec;

    public Long getGcartid() {
        return gcartid;
    }

    public void setGcartid(Long gcartid) {
        this.gcartid = gcartid;
    }

    public String getEmployeeid() {
        return employeeid;
    }

    public void setEmployeeid(String employeeid) {
        // For example, " E01 " is stored as "E01"; a string of only spaces becomes an empty
        // string, not null.
        this.employeeid = employeeid == null ? null : employeeid.trim();
    }

    public String getVipid() {
        return vipid;
    }

    public void setVipid(String vipid) {
        this.vipid = vipid == null ? null : vipid.trim();
    }

    public String getGoodsid() {
        return goodsid;
    }

    public void setGoodsid(String goodsid) {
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

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        // Stored unchanged, with no check for zero or negative counts.
        this.quantity = quantity;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        // BigDecimal keeps an amount such as 19.90 exact, without a binary floating-point
        // approximation.
        this.price = price;
    }

    public String getPromotionsid() {
        return promotionsid;
    }

    public void setPromotionsid(String promotionsid) {
        this.promotionsid = promotionsid == null ? null : promotionsid.trim();
    }

    public String getMuchable() {
        return muchable;
    }

    public void setMuchable(String muchable) {
        this.muchable = muchable == null ? null : muchable.trim();
    }

    public Long getFitting() {
        return fitting;
    }

    public void setFitting(Long fitting) {
        // Long wrapper, so this field is neither trimmed nor defaulted and may stay null.
        this.fitting = fitting;
    }

    public String getDec() {
        return dec;
    }

    public void setDec(String dec) {
        // Trimmed like every other String field in this class.
        this.dec = dec == null ? null : dec.trim();
    }
}
