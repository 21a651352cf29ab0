/*
 * Plain data holder for one row. It extends WGuidedayrptKey, so it carries the inherited guideid
 * and rptdate fields plus nine of its own: three String, three Integer and three BigDecimal
 * properties. Each getter returns the field as stored, and each setter assigns it with no checks
 * or conversion. No value is derived from another.
 */
package com.telmedor.ws.data.entity;

import java.math.BigDecimal;

/**
 * Inherits guideid and rptdate with their accessors, so one instance holds both the key and the
 * rest of the row.
 */
public class WGuidedayrpt extends WGuidedayrptKey {
    private String guidename;

    private String departmentid;

    private String department;

    /**
     * Integer rather than int, so an unset value stays null; callers that unbox it must check for
     * null first or get a NullPointerException.
     */
    private Integer totalvip;

    private Integer totalorder;

    private Integer totalnum;

    /**
     * BigDecimal keeps exact decimal amounts with no rounding here; the field is null until set.
     */
    private BigDecimal totalsale;

    /**
     * Set and read on its own, apart from totalsale; neither field is computed from the other in
     * this class.
     */
    private BigDecimal totalsales;

    private BigDecimal guideamt;

    public String getGuidename() {
        return guidename;
    }

    public void setGuidename(String guidename) {
        this.guidename = guidename;
    }

    public String getDepartmentid() {
        return departmentid;
    }

    public void setDepartmentid(String departmentid) {
        this.departmentid = departmentid;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public Integer getTotalvip() {
        return totalvip;
    }

    public void setTotalvip(Integer totalvip) {
        this.totalvip = totalvip;
    }

    public Integer getTotalorder() {
        return totalorder;
    }

    public void setTotalorder(Integer totalorder) {
        this.totalorder = totalorder;
    }

    public Integer getTotalnum() {
        return totalnum;
    }

    public void setTotalnum(Integer totalnum) {
        this.totalnum = totalnum;
    }

    public BigDecimal getTotalsale() {
        return totalsale;
    }

    public void setTotalsale(BigDecimal totalsale) {
        this.totalsale = totalsale;
    }

    public BigDecimal getTotalsales() {
        return totalsales;
    }

    public void setTotalsales(BigDecimal totalsales) {
        this.totalsales = totalsales;
    }

    public BigDecimal getGuideamt() {
        return guideamt;
    }

    public void setGuideamt(BigDecimal guideamt) {
        this.guideamt = guideamt;
    }
}
