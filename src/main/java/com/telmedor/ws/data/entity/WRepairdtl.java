/*
 * Pairs a BigDecimal fee with the repairid, goodsid, colorid and sizeid fields it inherits from
 * WRepairdtlKey.
 */
package com.telmedor.ws.data.entity;

import java.math.BigDecimal;

public class WRepairdtl extends WRepairdtlKey {
    private BigDecimal fee;

    public BigDecimal getFee() {
        return fee;
    }

    public void setFee(BigDecimal fee) {
        this.fee = fee;
    }
}
