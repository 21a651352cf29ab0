/*
 * Holds one vipid with eleven further text fields; every setter trims surrounding whitespace and
 * keeps null as null, and no parsing or range check is done here.
 */
package com.telmedor.ws.data.entity;

public class WVipprop {
    private String vipid;

    /**
     * Stored as text, so values such as "12" and "12.5" are both accepted unchanged apart from
     * trimming.
     */
    private String height;

    private String weight;

    private String bust;

    private String bottombust;

    private String waistline;

    private String hips;

    private String shoulder;

    private String uparmsize;

    private String footlen;

    private String footwidth;

    private String footcycle;

    public String getVipid() {
        return vipid;
    }

    /**
     * An input of only spaces becomes the empty string, not null.
     */
    public void setVipid(String vipid) {
        this.vipid = vipid == null ? null : vipid.trim();
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height == null ? null : height.trim();
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight == null ? null : weight.trim();
    }

    public String getBust() {
        return bust;
    }

    /**
     * trim removes only leading and trailing whitespace, so " 8 5 " is stored as "8 5".
     */
    public void setBust(String bust) {
        this.bust = bust == null ? null : bust.trim();
    }

    public String getBottombust() {
        return bottombust;
    }

    public void setBottombust(String bottombust) {
        this.bottombust = bottombust == null ? null : bottombust.trim();
    }

    public String getWaistline() {
        return waistline;
    }

    public void setWaistline(String waistline) {
        this.waistline = waistline == null ? null : waistline.trim();
    }

    public String getHips() {
        return hips;
    }

    /**
     * Null stays null rather than becoming an empty string.
     */
    public void setHips(String hips) {
        this.hips = hips == null ? null : hips.trim();
    }

    public String getShoulder() {
        return shoulder;
    }

    public void setShoulder(String shoulder) {
        this.shoulder = shoulder == null ? null : shoulder.trim();
    }

    public String getUparmsize() {
        return uparmsize;
    }

    public void setUparmsize(String uparmsize) {
        this.uparmsize = uparmsize == null ? null : uparmsize.trim();
    }

    public String getFootlen() {
        return footlen;
    }

    /**
     * Same rule as the other setters, so differing text forms in this field are not normalized.
     */
    public void setFootlen(String footlen) {
        this.footlen = footlen == null ? null : footlen.trim();
    }

    public String getFootwidth() {
        return footwidth;
    }

    public void setFootwidth(String footwidth) {
        this.footwidth = footwidth == null ? null : footwidth.trim();
    }

    public String getFootcycle() {
        return footcycle;
    }

    /**
     * Last setter with the same trim rule; getFootcycle returns the trimmed value or null.
     */
    public void setFootcycle(String footcycle) {
        this.footcycle = footcycle == null ? null : footcycle.trim();
    }
}
