/*
 * Holds one record of seven values (an Integer, two Bytes, a Short and three Strings) behind plain
 * getters and setters that store whatever they are given.
 */
package com.telmedor.ws.data.entity;

public class WAutoreply {
    /**
     * Boxed types are used throughout, so each field reads null until its setter is called.
     */
    private Integer autoreplyid;

    private String keyword;

    private Byte type;

    private Byte kind;

    private String txtcontent;

    private String imageurl;

    private Short mapid;

    public Integer getAutoreplyid() {
        return autoreplyid;
    }

    public void setAutoreplyid(Integer autoreplyid) {
        this.autoreplyid = autoreplyid;
    }

    public String getKeyword() {
        return keyword;
    }

    /**
     * Stores the string exactly as passed, with no trimming or null check, so any leading or
     * trailing spaces in a keyword are kept.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public Byte getType() {
        return type;
    }

    public void setType(Byte type) {
        this.type = type;
    }

    public Byte getKind() {
        return kind;
    }

    public void setKind(Byte kind) {
        this.kind = kind;
    }

    public String getTxtcontent() {
        return txtcontent;
    }

    public void setTxtcontent(String txtcontent) {
        this.txtcontent = txtcontent;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public Short getMapid() {
        return mapid;
    }

    public void setMapid(Short mapid) {
        this.mapid = mapid;
    }
}
