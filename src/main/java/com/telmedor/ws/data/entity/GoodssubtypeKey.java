/*
 * Holds the String identifiers goodssubtypeid and goodstypeid behind plain accessors.
 */
package com.telmedor.ws.data.entity;

public class GoodssubtypeKey {
    /**
     * 货号小类标记，主键（自增长）
     *
     *
     */
    private String goodssubtypeid;

    /**
     * 货号大类标记
     *
     *
     */
    private String goodstypeid;

    /**
     * The class does not override equals or hashCode, so two instances with the same ids are still
     * different keys in a HashMap.
     */
    public String getGoodssubtypeid() {
        return goodssubtypeid;
    }

    public void setGoodssubtypeid(String goodssubtypeid) {
        this.goodssubtypeid = goodssubtypeid;
    }

    public String getGoodstypeid() {
        return goodstypeid;
    }

    public void setGoodstypeid(String goodstypeid) {
        this.goodstypeid = goodstypeid;
    }
}
