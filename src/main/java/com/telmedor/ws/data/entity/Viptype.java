/*
 * Holds one member-type record: a trimmed string id and name, plus numeric settings kept as boxed
 * Byte, Integer and BigDecimal values and one Boolean flag. Every field starts as null, and
 * getters return each field unchanged. ViptypeExample builds conditions over grade, minuspoint,
 * viptype and viptypeid.
 */
package com.telmedor.ws.data.entity;

import java.math.BigDecimal;

public class Viptype {
    private String viptypeid;

    private String viptype;

    /**
     * A Byte holds only -128 to 127, so a larger grade cannot be stored here.
     * ViptypeExample.andGradeGreaterThan takes the same type.
     */
    private Byte grade;

    /**
     * BigDecimal keeps decimal values exact, so 0.95 stays 0.95 instead of becoming the nearest
     * double.
     */
    private BigDecimal discountrate;

    private BigDecimal convdepositfromxpoint;

    private Integer exchangerate;

    private BigDecimal birthdaytimes;

    private BigDecimal birthmonthtimes;

    private BigDecimal birthweektimes;

    private BigDecimal normaltimes;

    private Integer datelimit;

    private Integer minuspoint;

    /**
     * A boxed Boolean has three states, and unboxing a null into a boolean throws
     * NullPointerException.
     */
    private Boolean webflag;

    /**
     * Typed as Byte rather than Boolean, so it can hold more than two values.
     */
    private Byte riseflag;

    private Integer buynum;

    private BigDecimal buymoney;

    private Integer pointnum;

    private BigDecimal onetimesbuy;

    private Integer validitymonth;

    public String getViptypeid() {
        return viptypeid;
    }

    public void setViptypeid(String viptypeid) {
        // Trims the id so " 01 " and "01" are stored as the same key, and null is kept as null.
        this.viptypeid = viptypeid == null ? null : viptypeid.trim();
    }

    public String getViptype() {
        return viptype;
    }

    public void setViptype(String viptype) {
        // Trims like the id setter, while the other setters store their argument untouched.
        this.viptype = viptype == null ? null : viptype.trim();
    }

    public Byte getGrade() {
        return grade;
    }

    public void setGrade(Byte grade) {
        this.grade = grade;
    }

    public BigDecimal getDiscountrate() {
        return discountrate;
    }

    public void setDiscountrate(BigDecimal discountrate) {
        this.discountrate = discountrate;
    }

    public BigDecimal getConvdepositfromxpoint() {
        return convdepositfromxpoint;
    }

    public void setConvdepositfromxpoint(BigDecimal convdepositfromxpoint) {
        this.convdepositfromxpoint = convdepositfromxpoint;
    }

    public Integer getExchangerate() {
        return exchangerate;
    }

    public void setExchangerate(Integer exchangerate) {
        this.exchangerate = exchangerate;
    }

    public BigDecimal getBirthdaytimes() {
        return birthdaytimes;
    }

    public void setBirthdaytimes(BigDecimal birthdaytimes) {
        this.birthdaytimes = birthdaytimes;
    }

    public BigDecimal getBirthmonthtimes() {
        return birthmonthtimes;
    }

    public void setBirthmonthtimes(BigDecimal birthmonthtimes) {
        this.birthmonthtimes = birthmonthtimes;
    }

    public BigDecimal getBirthweektimes() {
        return birthweektimes;
    }

    public void setBirthweektimes(BigDecimal birthweektimes) {
        this.birthweektimes = birthweektimes;
    }

    public BigDecimal getNormaltimes() {
        return normaltimes;
    }

    public void setNormaltimes(BigDecimal normaltimes) {
        this.normaltimes = normaltimes;
    }

    public Integer getDatelimit() {
        return datelimit;
    }

    public void setDatelimit(Integer datelimit) {
        this.datelimit = datelimit;
    }

    public Integer getMinuspoint() {
        return minuspoint;
    }

    /**
     * This is the value that ViptypeExample.andMinuspointGreaterThan compares, and both use
     * Integer.
     */
    public void setMinuspoint(Integer minuspoint) {
        this.minuspoint = minuspoint;
    }

    public Boolean getWebflag() {
        return webflag;
    }

    public void setWebflag(Boolean webflag) {
        this.webflag = webflag;
    }

    public Byte getRiseflag() {
        return riseflag;
    }

    public void setRiseflag(Byte riseflag) {
        this.riseflag = riseflag;
    }

    public Integer getBuynum() {
        return buynum;
    }

    public void setBuynum(Integer buynum) {
        this.buynum = buynum;
    }

    public BigDecimal getBuymoney() {
        return buymoney;
    }

    public void setBuymoney(BigDecimal buymoney) {
        this.buymoney = buymoney;
    }

    public Integer getPointnum() {
        return pointnum;
    }

    public void setPointnum(Integer pointnum) {
        this.pointnum = pointnum;
    }

    public BigDecimal getOnetimesbuy() {
        return onetimesbuy;
    }

    public void setOnetimesbuy(BigDecimal onetimesbuy) {
        this.onetimesbuy = onetimesbuy;
    }

    public Integer getValiditymonth() {
        return validitymonth;
    }

    /**
     * Stored as given with no range check, so zero or negative values are accepted.
     */
    public void setValiditymonth(Integer validitymonth) {
        this.validitymonth = validitymonth;
    }
}
