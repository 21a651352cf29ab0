/*
 * Plain holder for one photo detail record; the string setters trim surrounding whitespace and
 * pass null through, while the Long, Short and Date fields are stored as given.
 */
package com.telmedor.ws.data.entity;

import java.util.Date;

public class WVipphotodtl {
    private Long photoid;

    private String vipid;

    /**
     * A Short, so the index range is -32768 to 32767.
     */
    private Short photoindex;

    private String photourl;

    private String employeeid;

    private Date created;

    public Long getPhotoid() {
        return photoid;
    }

    public void setPhotoid(Long photoid) {
        this.photoid = photoid;
    }

    public String getVipid() {
        return vipid;
    }

    public void setVipid(String vipid) {
        this.vipid = vipid == null ? null : vipid.trim();
    }

    public Short getPhotoindex() {
        return photoindex;
    }

    public void setPhotoindex(Short photoindex) {
        this.photoindex = photoindex;
    }

    public String getPhotourl() {
        return photourl;
    }

    public void setPhotourl(String photourl) {
        this.photourl = photourl == null ? null : photourl.trim();
    }

    public String getEmployeeid() {
        return employeeid;
    }

    public void setEmployeeid(String employeeid) {
        this.employeeid = employeeid == null ? null : employeeid.trim();
    }

    public Date getCreated() {
        return created;
    }

    /**
     * Keeps the caller's Date object itself, so later changes to that object show through
     * getCreated.
     */
    public void setCreated(Date created) {
        this.created = created;
    }
}
