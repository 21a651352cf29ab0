/*
 * Goods-type record: an Integer id, a type name whose setter trims text and keeps null as null,
 * and an Integer display index.
 */
package com.telmedor.ws.data.entity;

public class WGoodstype {
    private Integer goodstypeid;

    private String goodstype;

    private Integer displayinx;

    public Integer getGoodstypeid() {
        return goodstypeid;
    }

    public void setGoodstypeid(Integer goodstypeid) {
        this.goodstypeid = goodstypeid;
    }

    public String getGoodstype() {
        return goodstype;
    }

    /**
     * For example, " Shoes " is stored as "Shoes".
     */
    public void setGoodstype(String goodstype) {
        this.goodstype = goodstype == null ? null : goodstype.trim();
    }

    public Integer getDisplayinx() {
        return displayinx;
    }

    public void setDisplayinx(Integer displayinx) {
        this.displayinx = displayinx;
    }
}
