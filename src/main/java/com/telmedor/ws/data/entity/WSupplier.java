/*
 * Holds one supplier record as a mutable bean: number, full and short name, province, city, county
 * and address, manager and manager mobile, a settlement type, a discount, a stop flag, a
 * department id, and creation and modification times and names. No setter trims or checks its
 * argument; each stores exactly what it receives, null included.
 */
package com.telmedor.ws.data.entity;

import java.math.BigDecimal;
import java.util.Date;

public class WSupplier {
    private Integer supplierid;

    private String supplierno;

    private String suppliername;

    private String shortname;

    private String province;

    private String city;

    private String county;

    private String address;

    private String manager;

    private String managermobile;

    /**
     * The Byte wrappers here and in stopflag allow null, which is distinct from every numeric
     * code.
     */
    private Byte settletype;

    /**
     * BigDecimal keeps the discount free of binary rounding; its scale is whatever the caller
     * supplies.
     */
    private BigDecimal discount;

    private Byte stopflag;

    private String departmentid;

    /**
     * Date is mutable and the getters return the stored object itself, so a caller that changes
     * the returned Date also changes this bean; the same holds for a Date passed to a setter.
     */
    private Date created;

    private Date modified;

    public Integer getSupplierid() {
        return supplierid;
    }

    public void setSupplierid(Integer supplierid) {
        this.supplierid = supplierid;
    }

    public String getSupplierno() {
        return supplierno;
    }

    /**
     * WSupplierExample filters suppliers by this number with an equality condition.
     */
    public void setSupplierno(String supplierno) {
        this.supplierno = supplierno;
    }

    public String getSuppliername() {
        return suppliername;
    }

    public void setSuppliername(String suppliername) {
        this.suppliername = suppliername;
    }

    public String getShortname() {
        return shortname;
    }

    public void setShortname(String shortname) {
        this.shortname = shortname;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getManager() {
        return manager;
    }

    public void setManager(String manager) {
        this.manager = manager;
    }

    public String getManagermobile() {
        return managermobile;
    }

    public void setManagermobile(String managermobile) {
        this.managermobile = managermobile;
    }

    public Byte getSettletype() {
        return settletype;
    }

    public void setSettletype(Byte settletype) {
        this.settletype = settletype;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public Byte getStopflag() {
        return stopflag;
    }

    public void setStopflag(Byte stopflag) {
        this.stopflag = stopflag;
    }

    public String getDepartmentid() {
        return departmentid;
    }

    public void setDepartmentid(String departmentid) {
        this.departmentid = departmentid;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getModified() {
        return modified;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    /**
     * Declared apart from created and modified and set independently; nothing links a name to its
     * timestamp.
     */
    private String creater;

    private String modifier;

    public String getCreater() {
        return creater;
    }

    public void setCreater(String creater) {
        this.creater = creater;
    }

    public String getModifier() {
        return modifier;
    }

    public void setModifier(String modifier) {
        this.modifier = modifier;
    }
}
