/*
 * Holds one consignee record linked to a VIP id: name, mobile and phone numbers, provinces, city,
 * county, address, zip code, an allot flag, and idcardno, idcardface and idcardback values. Each
 * String setter trims leading and trailing whitespace and passes null through unchanged. The
 * Integer and Boolean setters store their argument as given.
 */
package com.telmedor.ws.data.entity;

public class Vipconsignee {
    private Integer vipconsigneeid;

    private String vipid;

    private String name;

    private String mobile;

    private String phone;

    private String provinces;

    private String city;

    private String county;

    private String addr;

    private String zipcode;

    private Boolean allotflag;

    private String idcardno;

    private String idcardface;

    private String idcardback;

    public Integer getVipconsigneeid() {
        return vipconsigneeid;
    }

    /**
     * No trimming or checks; null is accepted.
     */
    public void setVipconsigneeid(Integer vipconsigneeid) {
        this.vipconsigneeid = vipconsigneeid;
    }

    public String getVipid() {
        return vipid;
    }

    public void setVipid(String vipid) {
        // Example: "  V001 " is stored as "V001". An all-blank string such as "   " becomes ""
        // rather than null.
        this.vipid = vipid == null ? null : vipid.trim();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? null : name.trim();
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile == null ? null : mobile.trim();
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone == null ? null : phone.trim();
    }

    public String getProvinces() {
        return provinces;
    }

    public void setProvinces(String provinces) {
        this.provinces = provinces == null ? null : provinces.trim();
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city == null ? null : city.trim();
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county == null ? null : county.trim();
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr == null ? null : addr.trim();
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode == null ? null : zipcode.trim();
    }

    public Boolean getAllotflag() {
        return allotflag;
    }

    public void setAllotflag(Boolean allotflag) {
        // Stored as given, so null stays distinct from false.
        this.allotflag = allotflag;
    }

    public String getIdcardno() {
        return idcardno;
    }

    public void setIdcardno(String idcardno) {
        // Trimmed like the other text fields; the content itself is not checked.
        this.idcardno = idcardno == null ? null : idcardno.trim();
    }

    public String getIdcardface() {
        return idcardface;
    }

    public void setIdcardface(String idcardface) {
        this.idcardface = idcardface == null ? null : idcardface.trim();
    }

    public String getIdcardback() {
        return idcardback;
    }

    public void setIdcardback(String idcardback) {
        this.idcardback = idcardback == null ? null : idcardback.trim();
    }
}
