/*
 * Holds one record of seven strings and a Date. Every String setter trims leading and trailing
 * whitespace before storing and passes null through unchanged, so the getters never return padded
 * text; the Date is stored as given.
 */
package com.telmedor.ws.data.entity;

import java.util.Date;

public class QVisitor {
    private String visitorid;

    private String opendid;

    private String vname;

    private String vmobile;

    private String company;

    private String photourl;

    private Date createtime;

    private String code;

    public String getVisitorid() {
        return visitorid;
    }

    public void setVisitorid(String visitorid) {
        // Trimming example: " ab12 " is stored as "ab12"; the null check comes first because
        // calling trim on null would throw NullPointerException.
        this.visitorid = visitorid == null ? null : visitorid.trim();
    }

    public String getOpendid() {
        return opendid;
    }

    public void setOpendid(String opendid) {
        this.opendid = opendid == null ? null : opendid.trim();
    }

    public String getVname() {
        return vname;
    }

    public void setVname(String vname) {
        this.vname = vname == null ? null : vname.trim();
    }

    public String getVmobile() {
        return vmobile;
    }

    public void setVmobile(String vmobile) {
        this.vmobile = vmobile == null ? null : vmobile.trim();
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company == null ? null : company.trim();
    }

    public String getPhotourl() {
        return photourl;
    }

    public void setPhotourl(String photourl) {
        this.photourl = photourl == null ? null : photourl.trim();
    }

    public Date getCreatetime() {
        return createtime;
    }

    /**
     * No trimming or copying here: the same Date instance passed in is kept, so later changes to
     * it show through the getter.
     */
    public void setCreatetime(Date createtime) {
        this.createtime = createtime;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code == null ? null : code.trim();
    }
}
