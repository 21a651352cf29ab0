/*
 * Holds one record of an Integer id, a name text, several Byte codes, begin and end dates,
 * BigDecimal values, display and share texts, and created and modified dates, each with a String
 * beside it. Each accessor stores or returns its field unchanged. No field is checked against
 * another and nothing is filled in automatically.
 */
package com.telmedor.ws.data.entity;

import java.math.BigDecimal;
import java.util.Date;

public class WPromotions {
    /**
     * Boxed Integer, so a freshly built object has a null id until one is set.
     */
    private Integer promotionsid;

    private String promotions;

    /**
     * The Byte fields here are boxed, so null is a state apart from 0, and set values lie between
     * -128 and 127.
     */
    private Byte promottype;

    /**
     * begintime and endtime are independent, and the setters accept an endtime earlier than
     * begintime without complaint.
     */
    private Date begintime;

    private Date endtime;

    private Byte stopflag;

    /**
     * BigDecimal keeps decimal digits exact. Compare such values with compareTo, since equals also
     * compares scale, making 5.0 and 5.00 unequal.
     */
    private BigDecimal deduction;

    private String finishurl;

    private Integer leadnum;

    private Byte lucky;

    private Byte needgoods;

    private Byte paymenttype;

    private String photourl;

    private String shareimage;

    private String sharesummary;

    private String sharetitle;

    private Byte useshop;

    private BigDecimal limntmoney;

    /**
     * limntqty is a BigDecimal, not an integer type, so fractional values such as 1.5 can be
     * stored.
     */
    private BigDecimal limntqty;

    private String modelurl;

    private Byte muchable;

    /**
     * created and modified are plain fields. Nothing here sets them or keeps modified at or after
     * created.
     */
    private Date created;

    private String creater;

    private Date modified;

    private String modifier;

    public Integer getPromotionsid() {
        return promotionsid;
    }

    public void setPromotionsid(Integer promotionsid) {
        this.promotionsid = promotionsid;
    }

    public String getPromotions() {
        return promotions;
    }

    public void setPromotions(String promotions) {
        this.promotions = promotions;
    }

    public Byte getPromottype() {
        return promottype;
    }

    public void setPromottype(Byte promottype) {
        this.promottype = promottype;
    }

    public Date getBegintime() {
        return begintime;
    }

    /**
     * Stores the caller's Date object itself, so later setTime calls on it also change this
     * record. getBegintime likewise returns the stored object.
     */
    public void setBegintime(Date begintime) {
        this.begintime = begintime;
    }

    public Date getEndtime() {
        return endtime;
    }

    public void setEndtime(Date endtime) {
        this.endtime = endtime;
    }

    public Byte getStopflag() {
        return stopflag;
    }

    public void setStopflag(Byte stopflag) {
        this.stopflag = stopflag;
    }

    public BigDecimal getDeduction() {
        return deduction;
    }

    public void setDeduction(BigDecimal deduction) {
        this.deduction = deduction;
    }

    public String getFinishurl() {
        return finishurl;
    }

    public void setFinishurl(String finishurl) {
        this.finishurl = finishurl;
    }

    public Integer getLeadnum() {
        return leadnum;
    }

    public void setLeadnum(Integer leadnum) {
        this.leadnum = leadnum;
    }

    public Byte getLucky() {
        return lucky;
    }

    public void setLucky(Byte lucky) {
        this.lucky = lucky;
    }

    public Byte getNeedgoods() {
        return needgoods;
    }

    public void setNeedgoods(Byte needgoods) {
        this.needgoods = needgoods;
    }

    public Byte getPaymenttype() {
        return paymenttype;
    }

    public void setPaymenttype(Byte paymenttype) {
        this.paymenttype = paymenttype;
    }

    public String getPhotourl() {
        return photourl;
    }

    public void setPhotourl(String photourl) {
        this.photourl = photourl;
    }

    public String getShareimage() {
        return shareimage;
    }

    public void setShareimage(String shareimage) {
        this.shareimage = shareimage;
    }

    public String getSharesummary() {
        return sharesummary;
    }

    public void setSharesummary(String sharesummary) {
        this.sharesummary = sharesummary;
    }

    public String getSharetitle() {
        return sharetitle;
    }

    public void setSharetitle(String sharetitle) {
        this.sharetitle = sharetitle;
    }

    public Byte getUseshop() {
        return useshop;
    }

    public void setUseshop(Byte useshop) {
        this.useshop = useshop;
    }

    public BigDecimal getLimntmoney() {
        return limntmoney;
    }

    public void setLimntmoney(BigDecimal limntmoney) {
        this.limntmoney = limntmoney;
    }

    public BigDecimal getLimntqty() {
        return limntqty;
    }

    public void setLimntqty(BigDecimal limntqty) {
        this.limntqty = limntqty;
    }

    public String getModelurl() {
        return modelurl;
    }

    public void setModelurl(String modelurl) {
        this.modelurl = modelurl;
    }

    public Byte getMuchable() {
        return muchable;
    }

    public void setMuchable(Byte muchable) {
        this.muchable = muchable;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public String getCreater() {
        return creater;
    }

    public void setCreater(String creater) {
        this.creater = creater;
    }

    public Date getModified() {
        return modified;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    public String getModifier() {
        return modifier;
    }

    public void setModifier(String modifier) {
        this.modifier = modifier;
    }
}
