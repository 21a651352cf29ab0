/*
 * Mutable bean for a department record: identity and type strings, address parts, contact details,
 * a map location, images, a grade, several Boolean flags, a Byte routeflag and two BigDecimal
 * amounts. Every field is a wrapper or reference type, so each starts null, and the setters store
 * whatever they receive without checks. DepartmentExample filters on a subset of these fields by
 * column name.
 */
package com.telmedor.ws.data.entity;

import java.math.BigDecimal;

public class Department {
    /**
     * DepartmentExample matches this value either by equality or by membership in a list.
     */
    private String departmentid;

    private String code;

    private String department;

    private String departmenttypeid;

    private String depttype;

    /**
     * An Integer kind field; DepartmentExample offers no filter on it.
     */
    private Integer detptkind;

    private String districtid;

    /**
     * DepartmentExample can filter province, city and county each by equality or by a not-null
     * test.
     */
    private String province;

    private String city;

    private String county;

    private String addr;

    private String tel;

    private String contact;

    /**
     * Coordinates are kept as strings; nothing here parses them or checks a range, and
     * DepartmentExample can only test the location_x and location_y columns for not null.
     */
    private String locationX;

    private String locationY;

    /**
     * Kept as a free-form string; no format is enforced here.
     */
    private String worktime;

    private String shopimageurl;

    private String activityimg;

    /**
     * A nullable Integer, so unboxing a null grade into an int in calling code throws
     * NullPointerException.
     */
    private Integer grade;

    /**
     * DepartmentExample can filter on this value with "EmployeeID =".
     */
    private String employeeid;

    /**
     * These flags have three states: null, true or false. Assigning a null getter result to a
     * primitive boolean throws NullPointerException.
     */
    private Boolean defaultflag;

    private Boolean stopflag;

    /**
     * DepartmentExample has equality filters for defaultflag, stopflag, sendflag and
     * eshopsendflag, but none for useflag.
     */
    private Boolean useflag;

    private Boolean sendflag;

    private Boolean eshopsendflag;

    /**
     * A Byte holds values from -128 to 127; DepartmentExample compares it using "RouteFlag =".
     */
    private Byte routeflag;

    /**
     * BigDecimal keeps exact decimal values; no scale or rounding is applied when the value is
     * set.
     */
    private BigDecimal raterecashvalue;

    private BigDecimal recashbyrecommender;

    public String getDepartmentid() {
        return departmentid;
    }

    public void setDepartmentid(String departmentid) {
        this.departmentid = departmentid;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getDepartmenttypeid() {
        return departmenttypeid;
    }

    public void setDepartmenttypeid(String departmenttypeid) {
        this.departmenttypeid = departmenttypeid;
    }

    public String getDepttype() {
        return depttype;
    }

    public void setDepttype(String depttype) {
        this.depttype = depttype;
    }

    public Integer getDetptkind() {
        return detptkind;
    }

    public void setDetptkind(Integer detptkind) {
        this.detptkind = detptkind;
    }

    public String getDistrictid() {
        return districtid;
    }

    public void setDistrictid(String districtid) {
        this.districtid = districtid;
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

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getLocationX() {
        return locationX;
    }

    public void setLocationX(String locationX) {
        this.locationX = locationX;
    }

    public String getLocationY() {
        return locationY;
    }

    public void setLocationY(String locationY) {
        this.locationY = locationY;
    }

    public String getWorktime() {
        return worktime;
    }

    public void setWorktime(String worktime) {
        this.worktime = worktime;
    }

    public String getShopimageurl() {
        return shopimageurl;
    }

    public void setShopimageurl(String shopimageurl) {
        this.shopimageurl = shopimageurl;
    }

    public String getActivityimg() {
        return activityimg;
    }

    public void setActivityimg(String activityimg) {
        this.activityimg = activityimg;
    }

    public Integer getGrade() {
        return grade;
    }

    public void setGrade(Integer grade) {
        this.grade = grade;
    }

    public String getEmployeeid() {
        return employeeid;
    }

    public void setEmployeeid(String employeeid) {
        this.employeeid = employeeid;
    }

    public Boolean getDefaultflag() {
        return defaultflag;
    }

    public void setDefaultflag(Boolean defaultflag) {
        this.defaultflag = defaultflag;
    }

    public Boolean getStopflag() {
        return stopflag;
    }

    public void setStopflag(Boolean stopflag) {
        this.stopflag = stopflag;
    }

    public Boolean getUseflag() {
        return useflag;
    }

    public void setUseflag(Boolean useflag) {
        this.useflag = useflag;
    }

    public Boolean getSendflag() {
        return sendflag;
    }

    public void setSendflag(Boolean sendflag) {
        this.sendflag = sendflag;
    }

    public Boolean getEshopsendflag() {
        return eshopsendflag;
    }

    public void setEshopsendflag(Boolean eshopsendflag) {
        this.eshopsendflag = eshopsendflag;
    }

    public Byte getRouteflag() {
        return routeflag;
    }

    public void setRouteflag(Byte routeflag) {
        this.routeflag = routeflag;
    }

    public BigDecimal getRaterecashvalue() {
        return raterecashvalue;
    }

    public void setRaterecashvalue(BigDecimal raterecashvalue) {
        this.raterecashvalue = raterecashvalue;
    }

    public BigDecimal getRecashbyrecommender() {
        return recashbyrecommender;
    }

    public void setRecashbyrecommender(BigDecimal recashbyrecommender) {
        this.recashbyrecommender = recashbyrecommender;
    }
}
