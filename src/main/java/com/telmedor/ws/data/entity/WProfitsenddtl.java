/*
 * Extends the three-part key with three BigDecimal values, totalsale, profitrate and profit, so
 * one object carries both key and data. Nothing here derives profit from the other two values.
 */
package com.telmedor.ws.data.entity;

import java.math.BigDecimal;

public class WProfitsenddtl extends WProfitsenddtlKey {
    private BigDecimal totalsale;

    private BigDecimal profitrate;

    private BigDecimal profit;

    public BigDecimal getTotalsale() {
        return totalsale;
    }

    public void setTotalsale(BigDecimal totalsale) {
        this.totalsale = totalsale;
    }

    public BigDecimal getProfitrate() {
        return profitrate;
    }

    public void setProfitrate(BigDecimal profitrate) {
        this.profitrate = profitrate;
    }

    public BigDecimal getProfit() {
        return profit;
    }

    public void setProfit(BigDecimal profit) {
        this.profit = profit;
    }
}
