/*
 * Adds display details to the three-part key it inherits from WShowsetdtlKey: a column index,
 * goods type and goods ids, a ticket id and style, image, ad and focus-image paths, and a modified
 * time. All accessors store and return fields as given, with no trimming or checks.
 */
package com.telmedor.ws.data.entity;

import java.util.Date;

public class WShowsetdtl extends WShowsetdtlKey {
    /**
     * A Short, so clumindex values outside -32768 to 32767 cannot be held.
     */
    private Short clumindex;

    private String goodstypeid;

    private String goodsid;

    /**
     * ticketid is a Long, wider than the Short and Byte key parts it sits beside.
     */
    private Long ticketid;

    private Byte ticketstyle;

    private String imgpath;

    private String adurl;

    private String focusimg;

    private Date modified;

    public Short getClumindex() {
        return clumindex;
    }

    public void setClumindex(Short clumindex) {
        this.clumindex = clumindex;
    }

    public String getGoodstypeid() {
        return goodstypeid;
    }

    public void setGoodstypeid(String goodstypeid) {
        this.goodstypeid = goodstypeid;
    }

    public String getGoodsid() {
        return goodsid;
    }

    public void setGoodsid(String goodsid) {
        this.goodsid = goodsid;
    }

    public Long getTicketid() {
        return ticketid;
    }

    public void setTicketid(Long ticketid) {
        this.ticketid = ticketid;
    }

    public Byte getTicketstyle() {
        return ticketstyle;
    }

    public void setTicketstyle(Byte ticketstyle) {
        this.ticketstyle = ticketstyle;
    }

    public String getImgpath() {
        return imgpath;
    }

    public void setImgpath(String imgpath) {
        this.imgpath = imgpath;
    }

    public String getAdurl() {
        return adurl;
    }

    public void setAdurl(String adurl) {
        this.adurl = adurl;
    }

    public String getFocusimg() {
        return focusimg;
    }

    public void setFocusimg(String focusimg) {
        this.focusimg = focusimg;
    }

    public Date getModified() {
        return modified;
    }

    /**
     * Keeps the caller's Date reference, so later edits to that Date show here.
     */
    public void setModified(Date modified) {
        this.modified = modified;
    }
}
