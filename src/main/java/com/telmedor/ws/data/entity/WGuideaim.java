/*
 * Extends WGuideaimKey with a BigDecimal sellaim and an Integer vipaim, and both start as null.
 */
package com.telmedor.ws.data.entity;

import java.math.BigDecimal;

public class WGuideaim extends WGuideaimKey {
    private BigDecimal sellaim;

    private Integer vipaim;

    public BigDecimal getSellaim() {
        return sellaim;
    }

    public void setSellaim(BigDecimal sellaim) {
        this.sellaim = sellaim;
    }

    public Integer getVipaim() {
        return vipaim;
    }

    public void setVipaim(Integer vipaim) {
        this.vipaim = vipaim;
    }
}
