/*
 * Holds the promotion number and goods code that WPromotionsdtl inherits. Both are boxed types and
 * stay null until their setters are called.
 */
package com.telmedor.ws.data.entity;

public class WPromotionsdtlKey {
    //促销单号
    private Integer promotionsid;
    //商品代码
    private String goodsid;

    public Integer getPromotionsid() {
        return promotionsid;
    }

    public void setPromotionsid(Integer promotionsid) {
        this.promotionsid = promotionsid;
    }

    public String getGoodsid() {
        return goodsid;
    }

    public void setGoodsid(String goodsid) {
        this.goodsid = goodsid;
    }
}
