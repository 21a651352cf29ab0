/*
 * Bean for a record with text fields, location fields, a department id, two counters and a
 * creation Date. Every field is a nullable wrapper or reference that its setter assigns directly,
 * with no validation. WMapcontext and WMapfans carry a mapid of the same Short type as this one.
 */
package com.telmedor.ws.data.entity;

import java.util.Date;

public class WMap {
    /**
     * Short holds only -32768 to 32767, and a narrowing cast from a larger int wraps around
     * instead of failing.
     */
    private Short mapid;

    private String title;

    private String dec;

    private String face;

    private String mapurl;

    private Short contexttype;

    /**
     * Byte value; WMapExample.andKindEqualTo filters on this field with the same Byte type.
     */
    private Byte kind;

    private String province;

    private String city;

    private String county;

    private String departmentid;

    /**
     * The counters are null until set, so an expression such as readcount + 1 throws
     * NullPointerException on auto-unboxing when the field is unset.
     */
    private Integer readcount;

    private Integer sharecount;

    /**
     * The Date object is kept by reference, not copied.
     */
    private Date created;

    public Short getMapid() {
        return mapid;
    }

    public void setMapid(Short mapid) {
        this.mapid = mapid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDec() {
        return dec;
    }

    public void setDec(String dec) {
        this.dec = dec;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getMapurl() {
        return mapurl;
    }

    public void setMapurl(String mapurl) {
        this.mapurl = mapurl;
    }

    public Short getContexttype() {
        return contexttype;
    }

    public void setContexttype(Short contexttype) {
        this.contexttype = contexttype;
    }

    public Byte getKind() {
        return kind;
    }

    public void setKind(Byte kind) {
        this.kind = kind;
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

    public String getDepartmentid() {
        return departmentid;
    }

    public void setDepartmentid(String departmentid) {
        this.departmentid = departmentid;
    }

    public Integer getReadcount() {
        return readcount;
    }

    public void setReadcount(Integer readcount) {
        this.readcount = readcount;
    }

    public Integer getSharecount() {
        return sharecount;
    }

    public void setSharecount(Integer sharecount) {
        this.sharecount = sharecount;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }
}
