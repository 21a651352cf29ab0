/*
 * Extends WCartKey with the line data of a cart row: quantity, price, promotion and discount
 * values, supplier, post type and fee, and an attached WGoods object. Every field is a boxed or
 * reference type, so each starts as null and its getter returns null until something sets it. The
 * accessors only store and return values; no totals or discounts are computed here.
 */
package com.telmedor.ws.data.entity;

import java.math.BigDecimal;

/**
 * 购物车表
 *
 *
 */
public class WCart extends WCartKey {


    /**
     * 数量
     *
     */
    private Integer quantity;

    /**
     * 备注
     *
     */
    private String dec;

    /**
     * 柜组ID
     *
     */
    private String departmentid;

    /**
     * 条码ID
     *
     */
    private String barcode;
    /**
     * 原价
     */
    public BigDecimal price;
    /**
     *  促销单id
     */
    public String promotionsid;
    /**
     *  能否满返
     */
    public String muchable;
    /**
     *  优惠金额
     */
    public BigDecimal fullcut;
    /**
     *  是否参与折扣
     */
    public Byte nodiscount;
    /**
     *  折扣
     */
    public BigDecimal discount;
	/**
	 * 供应者ID
	 *
	 */
	public Integer supplierid;
    /**
     * 商品物流类型
     *
     */
    public Byte postType;
    /**
     * 商品的基础运费(件运费)
     *
     */
    public BigDecimal postFee;
    /**
     * Unlike quantity, dec, departmentid and barcode, this field and the ones from price to
     * postFee are public. Callers may read or write them directly and skip the accessors; both
     * routes reach the same field.
     */
    public WGoods wGoods;

    /**
     * The explicit no-argument constructor sets nothing, so every field is left null.
     */
    public WCart() {
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public String getDec() {
        return dec;
    }

    public void setDec(String dec) {
        this.dec = dec;
    }

    public String getDepartmentid() {
        return departmentid;
    }

    public void setDepartmentid(String departmentid) {
        this.departmentid = departmentid;
    }


    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public String getPromotionsid() {
        return promotionsid;
    }

    public void setPromotionsid(String promotionsid) {
        this.promotionsid = promotionsid;
    }

    public String getMuchable() {
        return muchable;
    }

    public void setMuchable(String muchable) {
        this.muchable = muchable;
    }

    public BigDecimal getFullcut() {
        return fullcut;
    }

    public void setFullcut(BigDecimal fullcut) {
        this.fullcut = fullcut;
    }

    public Byte getNodiscount() {
        return nodiscount;
    }

    public void setNodiscount(Byte nodiscount) {
        this.nodiscount = nodiscount;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

	public Integer getSupplierid() {
		return supplierid;
	}

	public void setSupplierid(Integer supplierid) {
		this.supplierid = supplierid;
	}



    public Byte getPostType() {
        return postType;
    }

    public void setPostType(Byte postType) {
        this.postType = postType;
    }

    public BigDecimal getPostFee() {
        return postFee;
    }

    public void setPostFee(BigDecimal postFee) {
        this.postFee = postFee;
    }

    /**
     * The lower-case w after get and set follows the field name wGoods, so code that finds
     * accessors by name must use getwGoods and setwGoods. The reference is stored and returned as
     * given, so a change to the WGoods object shows through every holder of it.
     */
    public WGoods getwGoods() {
        return wGoods;
    }

    public void setwGoods(WGoods wGoods) {
        this.wGoods = wGoods;
    }
}
