/*
 * Carries a flat record of identifier, quantity, price, rate, amount and flag fields as a plain
 * mutable bean. Each private field is read and written through its own getter and setter, which
 * return or store the value as given, with no validation, defaults or computed values. Every field
 * uses a wrapper or reference type, so a field not yet set reads back as null. Money and rate
 * figures are held as BigDecimal. Callers fill an instance field by field in any order and read it
 * back the same way.
 */
package com.telmedor.ws.data.entity;

import java.math.BigDecimal;

/**
 * There is no constructor, so every field starts null; code that unboxes a numeric or Boolean
 * field, or does arithmetic on it, must check for null first or a NullPointerException results.
 */
public class Possalesdetail {
    /**
     * Held as an Integer while possalesid below is a String, so the two cannot be compared or
     * swapped without conversion.
     */
    private Integer possalesdetailid;

    private String possalesid;

    /**
     * Integer that is null when unset; sorting lines with Comparator.comparing on getSn throws
     * when any sn is null, so a null-aware comparator is needed there.
     */
    private Integer sn;

    private String goodsbarcode;

    private String goodsid;

    private String colorid;

    private String sizeid;

    /**
     * The class does not relate quantity to unitprice, discount or amount. Each of these figures
     * is set separately, and changing one leaves the others as they were.
     */
    private Integer quantity;

    /**
     * BigDecimal equals also compares scale, so 10.0 and 10.00 are unequal by equals yet compareTo
     * returns 0; use compareTo when checking prices or amounts for equality.
     */
    private BigDecimal unitprice;

    private BigDecimal discountrate;

    private BigDecimal discount;

    private BigDecimal amount;

    /**
     * Three states: true, false, or null when unset. A condition such as if
     * (getSpecialpriceflag()) unboxes and throws on null, while Boolean.TRUE.equals(...) treats
     * null as false.
     */
    private Boolean specialpriceflag;

    private BigDecimal hirerate;

    private BigDecimal supplieramount;

    private BigDecimal deptdiscountrate;

    private BigDecimal deptamount;

    private String employeeid;

    private String possalesno;

    private String backaudit;

    private String spid;

    private String memo;

    /**
     * Integer, like fixedflag, while delflag further down is a Short; the same comparison style
     * does not work across all three.
     */
    private Integer recordflag;

    /**
     * spid2 to spid6 sit here and spid7 is declared further down; all seven spid fields are
     * independent Strings that share no handling in this class.
     */
    private String spid2;

    private String spid3;

    private String spid4;

    private String spid5;

    private String spid6;

    private BigDecimal retailsales;

    private BigDecimal retailamount;

    /**
     * Held as a Short, so getDelflag().equals(1) is false even when the value is 1, because the
     * literal boxes to Integer. Compare with == against an int, or use shortValue().
     */
    private Short delflag;

    private BigDecimal fixmoney;

    private String spid7;

    private BigDecimal pointrate;

    private BigDecimal factamount;

    private Integer fixedflag;

    private String departmentid;

    private String type;

    private String vipid;

    /**
     * Stored next to unitprice, but nothing in this class ties one value to the other.
     */
    private BigDecimal nontaxunitprice;

    private String goodskind;

    /**
     * The accessors below only read or replace their own field. BigDecimal and String values are
     * immutable, so sharing one between instances cannot change it through another.
     */
    public Integer getPossalesdetailid() {
        return possalesdetailid;
    }

    public void setPossalesdetailid(Integer possalesdetailid) {
        this.possalesdetailid = possalesdetailid;
    }

    public String getPossalesid() {
        return possalesid;
    }

    public void setPossalesid(String possalesid) {
        this.possalesid = possalesid;
    }

    public Integer getSn() {
        return sn;
    }

    public void setSn(Integer sn) {
        this.sn = sn;
    }

    public String getGoodsbarcode() {
        return goodsbarcode;
    }

    public void setGoodsbarcode(String goodsbarcode) {
        this.goodsbarcode = goodsbarcode;
    }

    public String getGoodsid() {
        return goodsid;
    }

    public void setGoodsid(String goodsid) {
        this.goodsid = goodsid;
    }

    public String getColorid() {
        return colorid;
    }

    public void setColorid(String colorid) {
        this.colorid = colorid;
    }

    public String getSizeid() {
        return sizeid;
    }

    public void setSizeid(String sizeid) {
        this.sizeid = sizeid;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getUnitprice() {
        return unitprice;
    }

    public void setUnitprice(BigDecimal unitprice) {
        this.unitprice = unitprice;
    }

    public BigDecimal getDiscountrate() {
        return discountrate;
    }

    public void setDiscountrate(BigDecimal discountrate) {
        this.discountrate = discountrate;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public Boolean getSpecialpriceflag() {
        return specialpriceflag;
    }

    public void setSpecialpriceflag(Boolean specialpriceflag) {
        this.specialpriceflag = specialpriceflag;
    }

    public BigDecimal getHirerate() {
        return hirerate;
    }

    public void setHirerate(BigDecimal hirerate) {
        this.hirerate = hirerate;
    }

    public BigDecimal getSupplieramount() {
        return supplieramount;
    }

    public void setSupplieramount(BigDecimal supplieramount) {
        this.supplieramount = supplieramount;
    }

    public BigDecimal getDeptdiscountrate() {
        return deptdiscountrate;
    }

    public void setDeptdiscountrate(BigDecimal deptdiscountrate) {
        this.deptdiscountrate = deptdiscountrate;
    }

    public BigDecimal getDeptamount() {
        return deptamount;
    }

    public void setDeptamount(BigDecimal deptamount) {
        this.deptamount = deptamount;
    }

    public String getEmployeeid() {
        return employeeid;
    }

    public void setEmployeeid(String employeeid) {
        this.employeeid = employeeid;
    }

    public String getPossalesno() {
        return possalesno;
    }

    public void setPossalesno(String possalesno) {
        this.possalesno = possalesno;
    }

    public String getBackaudit() {
        return backaudit;
    }

    public void setBackaudit(String backaudit) {
        this.backaudit = backaudit;
    }

    public String getSpid() {
        return spid;
    }

    public void setSpid(String spid) {
        this.spid = spid;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public Integer getRecordflag() {
        return recordflag;
    }

    public void setRecordflag(Integer recordflag) {
        this.recordflag = recordflag;
    }

    public String getSpid2() {
        return spid2;
    }

    public void setSpid2(String spid2) {
        this.spid2 = spid2;
    }

    public String getSpid3() {
        return spid3;
    }

    public void setSpid3(String spid3) {
        this.spid3 = spid3;
    }

    public String getSpid4() {
        return spid4;
    }

    public void setSpid4(String spid4) {
        this.spid4 = spid4;
    }

    public String getSpid5() {
        return spid5;
    }

    public void setSpid5(String spid5) {
        this.spid5 = spid5;
    }

    public String getSpid6() {
        return spid6;
    }

    public void setSpid6(String spid6) {
        this.spid6 = spid6;
    }

    public BigDecimal getRetailsales() {
        return retailsales;
    }

    public void setRetailsales(BigDecimal retailsales) {
        this.retailsales = retailsales;
    }

    public BigDecimal getRetailamount() {
        return retailamount;
    }

    public void setRetailamount(BigDecimal retailamount) {
        this.retailamount = retailamount;
    }

    public Short getDelflag() {
        return delflag;
    }

    public void setDelflag(Short delflag) {
        this.delflag = delflag;
    }

    public BigDecimal getFixmoney() {
        return fixmoney;
    }

    public void setFixmoney(BigDecimal fixmoney) {
        this.fixmoney = fixmoney;
    }

    public String getSpid7() {
        return spid7;
    }

    public void setSpid7(String spid7) {
        this.spid7 = spid7;
    }

    public BigDecimal getPointrate() {
        return pointrate;
    }

    public void setPointrate(BigDecimal pointrate) {
        this.pointrate = pointrate;
    }

    public BigDecimal getFactamount() {
        return factamount;
    }

    public void setFactamount(BigDecimal factamount) {
        this.factamount = factamount;
    }

    public Integer getFixedflag() {
        return fixedflag;
    }

    public void setFixedflag(Integer fixedflag) {
        this.fixedflag = fixedflag;
    }

    public String getDepartmentid() {
        return departmentid;
    }

    public void setDepartmentid(String departmentid) {
        this.departmentid = departmentid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVipid() {
        return vipid;
    }

    public void setVipid(String vipid) {
        this.vipid = vipid;
    }

    public BigDecimal getNontaxunitprice() {
        return nontaxunitprice;
    }

    public void setNontaxunitprice(BigDecimal nontaxunitprice) {
        this.nontaxunitprice = nontaxunitprice;
    }

    public String getGoodskind() {
        return goodskind;
    }

    public void setGoodskind(String goodskind) {
        this.goodskind = goodskind;
    }
}
