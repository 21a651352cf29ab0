/*
 * Plain record of three String fields. Each setter trims surrounding whitespace, so " x " becomes
 * "x", and passes null through unchanged.
 */
package com.telmedor.ws.data.entity;

public class WVipforfacepass {
    private String id;

    private String vipid;

    /**
     * photourl is stored as plain text; nothing here checks its format.
     */
    private String photourl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id == null ? null : id.trim();
    }

    public String getVipid() {
        return vipid;
    }

    public void setVipid(String vipid) {
        this.vipid = vipid == null ? null : vipid.trim();
    }

    public String getPhotourl() {
        return photourl;
    }

    public void setPhotourl(String photourl) {
        this.photourl = photourl == null ? null : photourl.trim();
    }
}
