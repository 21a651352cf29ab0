/*
 * Holds the promotionsid and vipid pair that WLuckyenter inherits and that WLuckyenterExample can
 * filter on.
 */
package com.telmedor.ws.data.entity;

public class WLuckyenterKey {
    private Integer promotionsid;

    /**
     * The value is stored exactly as given, with no trimming and no null check.
     */
    private String vipid;

    public Integer getPromotionsid() {
        return promotionsid;
    }

    public void setPromotionsid(Integer promotionsid) {
        this.promotionsid = promotionsid;
    }

    public String getVipid() {
        return vipid;
    }

    public void setVipid(String vipid) {
        this.vipid = vipid;
    }
}
