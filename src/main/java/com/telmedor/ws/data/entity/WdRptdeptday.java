/*
 * Adds a BigDecimal realmoney amount to the departmentid and dataday values inherited from
 * WdRptdeptdayKey.
 */
package com.telmedor.ws.data.entity;

import java.math.BigDecimal;

public class WdRptdeptday extends WdRptdeptdayKey {
    private BigDecimal realmoney;

    public BigDecimal getRealmoney() {
        return realmoney;
    }

    public void setRealmoney(BigDecimal realmoney) {
        this.realmoney = realmoney;
    }
}
