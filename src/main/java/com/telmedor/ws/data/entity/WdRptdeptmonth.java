/*
 * Holds one row of a per-department monthly report. The inherited fields departmentid and
 * datamonth identify the row, and this class adds the year, the department name, counts and
 * amounts. It is a plain bean with no logic: each getter returns what its setter last stored. All
 * fields use wrapper types, so each one stays null until it is set, and readers must allow for
 * that.
 */
package com.telmedor.ws.data.entity;

import java.math.BigDecimal;

public class WdRptdeptmonth extends WdRptdeptmonthKey {
    /**
     * Kept beside the inherited datamonth; nothing in the class checks that the two agree.
     */
    private Integer datayear;

    private String department;

    private Integer sellnum;

    private Integer sellbillnum;

    /**
     * Amounts are BigDecimal, so decimal values keep their exact digits with no binary floating
     * point rounding.
     */
    private BigDecimal sellmoney;

    private BigDecimal realmoney;

    private BigDecimal discount;

    private BigDecimal vipprice;

    private BigDecimal averageprice;

    private BigDecimal unionrate;

    /**
     * vipsell and vipmoney are Integer, so unlike the BigDecimal fields above they hold whole
     * numbers only.
     */
    private Integer vipsell;

    private Integer vipmoney;

    public Integer getDatayear() {
        return datayear;
    }

    public void setDatayear(Integer datayear) {
        this.datayear = datayear;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public Integer getSellnum() {
        return sellnum;
    }

    public void setSellnum(Integer sellnum) {
        this.sellnum = sellnum;
    }

    public Integer getSellbillnum() {
        return sellbillnum;
    }

    public void setSellbillnum(Integer sellbillnum) {
        this.sellbillnum = sellbillnum;
    }

    public BigDecimal getSellmoney() {
        return sellmoney;
    }

    public void setSellmoney(BigDecimal sellmoney) {
        this.sellmoney = sellmoney;
    }

    public BigDecimal getRealmoney() {
        return realmoney;
    }

    public void setRealmoney(BigDecimal realmoney) {
        this.realmoney = realmoney;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public BigDecimal getVipprice() {
        return vipprice;
    }

    public void setVipprice(BigDecimal vipprice) {
        this.vipprice = vipprice;
    }

    public BigDecimal getAverageprice() {
        return averageprice;
    }

    public void setAverageprice(BigDecimal averageprice) {
        this.averageprice = averageprice;
    }

    public BigDecimal getUnionrate() {
        return unionrate;
    }

    public void setUnionrate(BigDecimal unionrate) {
        this.unionrate = unionrate;
    }

    public Integer getVipsell() {
        return vipsell;
    }

    public void setVipsell(Integer vipsell) {
        this.vipsell = vipsell;
    }

    public Integer getVipmoney() {
        return vipmoney;
    }

    public void setVipmoney(Integer vipmoney) {
        this.vipmoney = vipmoney;
    }
}
