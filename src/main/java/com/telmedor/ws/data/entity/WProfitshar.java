/*
 * Extends the two-part key with a wide record. It holds two String ids, sale and return quantities
 * and totals, then groups of an id, a rate and an amount, plus a status byte and a created date.
 * Every accessor stores or returns its field as given, and no amount is computed from a rate or a
 * total here. Keeping those values consistent is left to whoever fills the object.
 */
package com.telmedor.ws.data.entity;

import java.math.BigDecimal;
import java.util.Date;

public class WProfitshar extends WProfitsharKey {
    private String vipid;

    private String wxid;

    /**
     * Quantities are boxed Integer, so null stays distinct from zero and set values range up to
     * 2147483647.
     */
    private Integer saleqty;

    /**
     * Totals, rates and amounts use BigDecimal, which keeps decimal digits exact.
     * BigDecimal.equals treats 1.0 and 1.00 as different, while compareTo treats them as equal.
     */
    private BigDecimal totalsale;

    private BigDecimal allotsales;

    private Integer returnqty;

    private BigDecimal totalreturn;

    /**
     * From here the fields mostly come in threes, such as ownerdeptid, ownerrate and owneramt.
     * Each is set on its own, so one can be null while the other two hold values.
     */
    private String ownerdeptid;

    private BigDecimal ownerrate;

    private BigDecimal owneramt;

    /**
     * returnrate and returnamt form a pair with no id field beside them, unlike the triples around
     * them.
     */
    private BigDecimal returnrate;

    private BigDecimal returnamt;

    /**
     * recommendervip goes with recReturnrate and recReturnamt, whose accessor names keep that
     * mixed casing.
     */
    private String recommendervip;

    private BigDecimal recReturnrate;

    private BigDecimal recReturnamt;

    private String businessdept;

    private BigDecimal businessdeptrate;

    private BigDecimal businessdeptamt;

    private String employee;

    private BigDecimal employeerate;

    private BigDecimal employeeamt;

    private String distributer;

    private BigDecimal distributerrate;

    private BigDecimal distributeramt;

    private String parentdistributer;

    private BigDecimal parentdistributerrate;

    private BigDecimal parentdistributeramt;

    private String guideid;

    private BigDecimal guiderate;

    private BigDecimal guideamt;

    private String distribshopid;

    private BigDecimal distribshoprate;

    private BigDecimal distribshopamt;

    /**
     * Boxed Byte, so null means unset and a set status lies between -128 and 127.
     */
    private Byte status;

    /**
     * getCreated returns this stored Date object itself, so setTime on the returned value changes
     * this record.
     */
    private Date created;

    public String getVipid() {
        return vipid;
    }

    public void setVipid(String vipid) {
        this.vipid = vipid;
    }

    public String getWxid() {
        return wxid;
    }

    public void setWxid(String wxid) {
        this.wxid = wxid;
    }

    public Integer getSaleqty() {
        return saleqty;
    }

    public void setSaleqty(Integer saleqty) {
        this.saleqty = saleqty;
    }

    public BigDecimal getTotalsale() {
        return totalsale;
    }

    public void setTotalsale(BigDecimal totalsale) {
        this.totalsale = totalsale;
    }

    public BigDecimal getAllotsales() {
        return allotsales;
    }

    public void setAllotsales(BigDecimal allotsales) {
        this.allotsales = allotsales;
    }

    public Integer getReturnqty() {
        return returnqty;
    }

    public void setReturnqty(Integer returnqty) {
        this.returnqty = returnqty;
    }

    public BigDecimal getTotalreturn() {
        return totalreturn;
    }

    public void setTotalreturn(BigDecimal totalreturn) {
        this.totalreturn = totalreturn;
    }

    public String getOwnerdeptid() {
        return ownerdeptid;
    }

    public void setOwnerdeptid(String ownerdeptid) {
        this.ownerdeptid = ownerdeptid;
    }

    public BigDecimal getOwnerrate() {
        return ownerrate;
    }

    public void setOwnerrate(BigDecimal ownerrate) {
        this.ownerrate = ownerrate;
    }

    public BigDecimal getOwneramt() {
        return owneramt;
    }

    public void setOwneramt(BigDecimal owneramt) {
        this.owneramt = owneramt;
    }

    public BigDecimal getReturnrate() {
        return returnrate;
    }

    public void setReturnrate(BigDecimal returnrate) {
        this.returnrate = returnrate;
    }

    public BigDecimal getReturnamt() {
        return returnamt;
    }

    public void setReturnamt(BigDecimal returnamt) {
        this.returnamt = returnamt;
    }

    public String getRecommendervip() {
        return recommendervip;
    }

    public void setRecommendervip(String recommendervip) {
        this.recommendervip = recommendervip;
    }

    public BigDecimal getRecReturnrate() {
        return recReturnrate;
    }

    public void setRecReturnrate(BigDecimal recReturnrate) {
        this.recReturnrate = recReturnrate;
    }

    public BigDecimal getRecReturnamt() {
        return recReturnamt;
    }

    public void setRecReturnamt(BigDecimal recReturnamt) {
        this.recReturnamt = recReturnamt;
    }

    public String getBusinessdept() {
        return businessdept;
    }

    public void setBusinessdept(String businessdept) {
        this.businessdept = businessdept;
    }

    public BigDecimal getBusinessdeptrate() {
        return businessdeptrate;
    }

    public void setBusinessdeptrate(BigDecimal businessdeptrate) {
        this.businessdeptrate = businessdeptrate;
    }

    public BigDecimal getBusinessdeptamt() {
        return businessdeptamt;
    }

    public void setBusinessdeptamt(BigDecimal businessdeptamt) {
        this.businessdeptamt = businessdeptamt;
    }

    public String getEmployee() {
        return employee;
    }

    public void setEmployee(String employee) {
        this.employee = employee;
    }

    public BigDecimal getEmployeerate() {
        return employeerate;
    }

    public void setEmployeerate(BigDecimal employeerate) {
        this.employeerate = employeerate;
    }

    public BigDecimal getEmployeeamt() {
        return employeeamt;
    }

    public void setEmployeeamt(BigDecimal employeeamt) {
        this.employeeamt = employeeamt;
    }

    public String getDistributer() {
        return distributer;
    }

    public void setDistributer(String distributer) {
        this.distributer = distributer;
    }

    public BigDecimal getDistributerrate() {
        return distributerrate;
    }

    public void setDistributerrate(BigDecimal distributerrate) {
        this.distributerrate = distributerrate;
    }

    public BigDecimal getDistributeramt() {
        return distributeramt;
    }

    public void setDistributeramt(BigDecimal distributeramt) {
        this.distributeramt = distributeramt;
    }

    public String getParentdistributer() {
        return parentdistributer;
    }

    public void setParentdistributer(String parentdistributer) {
        this.parentdistributer = parentdistributer;
    }

    public BigDecimal getParentdistributerrate() {
        return parentdistributerrate;
    }

    public void setParentdistributerrate(BigDecimal parentdistributerrate) {
        this.parentdistributerrate = parentdistributerrate;
    }

    public BigDecimal getParentdistributeramt() {
        return parentdistributeramt;
    }

    public void setParentdistributeramt(BigDecimal parentdistributeramt) {
        this.parentdistributeramt = parentdistributeramt;
    }

    public String getGuideid() {
        return guideid;
    }

    public void setGuideid(String guideid) {
        this.guideid = guideid;
    }

    public BigDecimal getGuiderate() {
        return guiderate;
    }

    public void setGuiderate(BigDecimal guiderate) {
        this.guiderate = guiderate;
    }

    public BigDecimal getGuideamt() {
        return guideamt;
    }

    public void setGuideamt(BigDecimal guideamt) {
        this.guideamt = guideamt;
    }

    public String getDistribshopid() {
        return distribshopid;
    }

    public void setDistribshopid(String distribshopid) {
        this.distribshopid = distribshopid;
    }

    public BigDecimal getDistribshoprate() {
        return distribshoprate;
    }

    public void setDistribshoprate(BigDecimal distribshoprate) {
        this.distribshoprate = distribshoprate;
    }

    public BigDecimal getDistribshopamt() {
        return distribshopamt;
    }

    public void setDistribshopamt(BigDecimal distribshopamt) {
        this.distribshopamt = distribshopamt;
    }

    public Byte getStatus() {
        return status;
    }

    public void setStatus(Byte status) {
        this.status = status;
    }

    public Date getCreated() {
        return created;
    }

    /**
     * Keeps the caller's Date object rather than a copy, so later changes to that object show up
     * here.
     */
    public void setCreated(Date created) {
        this.created = created;
    }
}
