/*
 * Carries a vipid and two memo strings; each setter trims surrounding whitespace and keeps null as
 * null, so " abc " is stored as "abc" and the getters return the trimmed value.
 */
package com.telmedor.ws.data.entity;

public class WVipphoto {
    private String vipid;

    private String photomemo;

    private String photomemo1;

    public String getVipid() {
        return vipid;
    }

    public void setVipid(String vipid) {
        this.vipid = vipid == null ? null : vipid.trim();
    }

    public String getPhotomemo() {
        return photomemo;
    }

    public void setPhotomemo(String photomemo) {
        this.photomemo = photomemo == null ? null : photomemo.trim();
    }

    public String getPhotomemo1() {
        return photomemo1;
    }

    public void setPhotomemo1(String photomemo1) {
        this.photomemo1 = photomemo1 == null ? null : photomemo1.trim();
    }
}
