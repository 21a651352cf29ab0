/*
 * Plain holder for a promotionsid and luckyid pair, with getters and setters and no checks on
 * either value.
 */
package com.telmedor.ws.data.entity;

public class WLuckyKey {
    private Integer promotionsid;

    /**
     * Byte limits luckyid to the range -128 through 127, and the field may also stay null.
     */
    private Byte luckyid;

    public Integer getPromotionsid() {
        return promotionsid;
    }

    public void setPromotionsid(Integer promotionsid) {
        this.promotionsid = promotionsid;
    }

    public Byte getLuckyid() {
        return luckyid;
    }

    public void setLuckyid(Byte luckyid) {
        this.luckyid = luckyid;
    }
}
