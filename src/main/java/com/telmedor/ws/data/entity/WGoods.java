/*
 * Mutable holder for one goods record: ids and names, supplier and type ids, several prices, image
 * paths, many Byte-typed settings, integer counters, a group of BigDecimal gain amounts, and
 * created and modified values. Every String setter trims its argument and keeps null as null. The
 * numeric, BigDecimal and Date setters store the value unchanged. No setter checks ranges, signs
 * or how fields relate, so consistency rests with whatever fills the object.
 */
package com.telmedor.ws.data.entity;

import java.math.BigDecimal;
import java.util.Date;

public class WGoods {
    /**
     * Set through a trimming setter, so this field never carries leading or trailing whitespace
     * when assigned here.
     */
    private String goodsid;

    private String code;

    private String goodname;

    private String goodstypeid;

    private String goodssubtypeid;

    private Integer supplierid;

    /**
     * Boxed Integer, so null is possible and distinct from zero.
     */
    private Integer spuId;

    /**
     * Price fields keep their scale, sign and null exactly as given; nothing here compares price,
     * initialprice, supprice or postage.
     */
    private BigDecimal price;

    private BigDecimal initialprice;

    private BigDecimal supprice;

    private BigDecimal postage;

    private String imgpath;

    private String labelimgurl;

    /**
     * Byte-typed settings accept any value from -128 to 127 or null; their codes are not defined
     * in this class.
     */
    private Byte atlist;

    private Date listtime;

    private Byte selfflag;

    private Byte takeself;

    private Byte viewcolor;

    private Byte viewsize;

    private Byte paybypoint;

    /**
     * Integer counters such as integral, packagenum, share and the initial values may be null or
     * negative, since the setters do not check.
     */
    private Integer integral;

    private Byte hasbuypoint;

    private Byte nodiscount;

    private Byte nousepoint;

    private Byte nouseticket;

    private Byte shipmenttype;

    private Integer packagenum;

    private Integer promotionsid;

    private Integer formid;

    private Integer indexvalue;

    private Integer share;

    private Integer initiallaud;

    private Integer initialqty;

    private Integer initialshare;

    /**
     * Byte like the other settings, so its codes come from outside this class.
     */
    private Byte gaintype;

    /**
     * The gain amounts are independent BigDecimal values; nothing here sums them or checks them
     * against price.
     */
    private BigDecimal shopgain;

    private BigDecimal depgain;

    private BigDecimal guidegain;

    private BigDecimal belguidegain;

    private BigDecimal leadgain;

    private BigDecimal recommendgain;

    private BigDecimal distribgain;

    private BigDecimal distribshopgain;

    private BigDecimal sendergain;

    /**
     * Dates are kept by reference, so changing a Date after setting it also changes this record.
     */
    private Date created;

    private String creater;

    private Date modified;

    private String modifier;

    public String getGoodsid() {
        return goodsid;
    }

    public void setGoodsid(String goodsid) {
        // String.trim removes leading and trailing characters up to and including space, which
        // covers tabs and line breaks. Example: "  G001 " becomes "G001", null stays null, and an
        // all-space string becomes empty rather than null.
        this.goodsid = goodsid == null ? null : goodsid.trim();
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        // Same trimming rule; inner spaces are kept, only the ends are stripped.
        this.code = code == null ? null : code.trim();
    }

    public String getGoodname() {
        return goodname;
    }

    public void setGoodname(String goodname) {
        this.goodname = goodname == null ? null : goodname.trim();
    }

    public String getGoodstypeid() {
        return goodstypeid;
    }

    public void setGoodstypeid(String goodstypeid) {
        this.goodstypeid = goodstypeid == null ? null : goodstypeid.trim();
    }

    public String getGoodssubtypeid() {
        return goodssubtypeid;
    }

    public void setGoodssubtypeid(String goodssubtypeid) {
        this.goodssubtypeid = goodssubtypeid == null ? null : goodssubtypeid.trim();
    }

    public Integer getSupplierid() {
        return supplierid;
    }

    public void setSupplierid(Integer supplierid) {
        // Stored unchanged, unlike the string ids, which are trimmed.
        this.supplierid = supplierid;
    }

    public Integer getSpuId() {
        return spuId;
    }

    public void setSpuId(Integer spuId) {
        this.spuId = spuId;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        // No rounding or scale change, so 9.9 and 9.90 stay different BigDecimal scales.
        this.price = price;
    }

    public BigDecimal getInitialprice() {
        return initialprice;
    }

    public void setInitialprice(BigDecimal initialprice) {
        this.initialprice = initialprice;
    }

    public BigDecimal getSupprice() {
        return supprice;
    }

    public void setSupprice(BigDecimal supprice) {
        this.supprice = supprice;
    }

    public BigDecimal getPostage() {
        return postage;
    }

    public void setPostage(BigDecimal postage) {
        this.postage = postage;
    }

    public String getImgpath() {
        return imgpath;
    }

    public void setImgpath(String imgpath) {
        // Paths are trimmed like every other string here.
        this.imgpath = imgpath == null ? null : imgpath.trim();
    }

    public String getLabelimgurl() {
        return labelimgurl;
    }

    public void setLabelimgurl(String labelimgurl) {
        this.labelimgurl = labelimgurl == null ? null : labelimgurl.trim();
    }

    public Byte getAtlist() {
        return atlist;
    }

    public void setAtlist(Byte atlist) {
        // Any Byte including null is accepted; no default is set in this class.
        this.atlist = atlist;
    }

    public Date getListtime() {
        return listtime;
    }

    public void setListtime(Date listtime) {
        this.listtime = listtime;
    }

    public Byte getSelfflag() {
        return selfflag;
    }

    public void setSelfflag(Byte selfflag) {
        this.selfflag = selfflag;
    }

    public Byte getTakeself() {
        return takeself;
    }

    public void setTakeself(Byte takeself) {
        this.takeself = takeself;
    }

    public Byte getViewcolor() {
        return viewcolor;
    }

    public void setViewcolor(Byte viewcolor) {
        this.viewcolor = viewcolor;
    }

    public Byte getViewsize() {
        return viewsize;
    }

    public void setViewsize(Byte viewsize) {
        this.viewsize = viewsize;
    }

    public Byte getPaybypoint() {
        return paybypoint;
    }

    public void setPaybypoint(Byte paybypoint) {
        this.paybypoint = paybypoint;
    }

    public Integer getIntegral() {
        return integral;
    }

    public void setIntegral(Integer integral) {
        this.integral = integral;
    }

    public Byte getHasbuypoint() {
        return hasbuypoint;
    }

    public void setHasbuypoint(Byte hasbuypoint) {
        this.hasbuypoint = hasbuypoint;
    }

    public Byte getNodiscount() {
        return nodiscount;
    }

    public void setNodiscount(Byte nodiscount) {
        this.nodiscount = nodiscount;
    }

    public Byte getNousepoint() {
        return nousepoint;
    }

    public void setNousepoint(Byte nousepoint) {
        this.nousepoint = nousepoint;
    }

    public Byte getNouseticket() {
        return nouseticket;
    }

    public void setNouseticket(Byte nouseticket) {
        this.nouseticket = nouseticket;
    }

    public Byte getShipmenttype() {
        return shipmenttype;
    }

    public void setShipmenttype(Byte shipmenttype) {
        this.shipmenttype = shipmenttype;
    }

    public Integer getPackagenum() {
        return packagenum;
    }

    public void setPackagenum(Integer packagenum) {
        this.packagenum = packagenum;
    }

    public Integer getPromotionsid() {
        return promotionsid;
    }

    public void setPromotionsid(Integer promotionsid) {
        this.promotionsid = promotionsid;
    }

    public Integer getFormid() {
        return formid;
    }

    public void setFormid(Integer formid) {
        this.formid = formid;
    }

    public Integer getIndexvalue() {
        return indexvalue;
    }

    public void setIndexvalue(Integer indexvalue) {
        // Accepts any Integer or null; nothing here orders or ranks records by it.
        this.indexvalue = indexvalue;
    }

    public Integer getShare() {
        return share;
    }

    public void setShare(Integer share) {
        this.share = share;
    }

    public Integer getInitiallaud() {
        return initiallaud;
    }

    public void setInitiallaud(Integer initiallaud) {
        this.initiallaud = initiallaud;
    }

    public Integer getInitialqty() {
        return initialqty;
    }

    public void setInitialqty(Integer initialqty) {
        this.initialqty = initialqty;
    }

    public Integer getInitialshare() {
        return initialshare;
    }

    public void setInitialshare(Integer initialshare) {
        this.initialshare = initialshare;
    }

    public Byte getGaintype() {
        return gaintype;
    }

    public void setGaintype(Byte gaintype) {
        // Stored as given, with no link to the gain amounts that follow.
        this.gaintype = gaintype;
    }

    public BigDecimal getShopgain() {
        return shopgain;
    }

    public void setShopgain(BigDecimal shopgain) {
        this.shopgain = shopgain;
    }

    public BigDecimal getDepgain() {
        return depgain;
    }

    public void setDepgain(BigDecimal depgain) {
        this.depgain = depgain;
    }

    public BigDecimal getGuidegain() {
        return guidegain;
    }

    public void setGuidegain(BigDecimal guidegain) {
        this.guidegain = guidegain;
    }

    public BigDecimal getBelguidegain() {
        return belguidegain;
    }

    public void setBelguidegain(BigDecimal belguidegain) {
        this.belguidegain = belguidegain;
    }

    public BigDecimal getLeadgain() {
        return leadgain;
    }

    public void setLeadgain(BigDecimal leadgain) {
        this.leadgain = leadgain;
    }

    public BigDecimal getRecommendgain() {
        return recommendgain;
    }

    public void setRecommendgain(BigDecimal recommendgain) {
        this.recommendgain = recommendgain;
    }

    public BigDecimal getDistribgain() {
        return distribgain;
    }

    public void setDistribgain(BigDecimal distribgain) {
        this.distribgain = distribgain;
    }

    public BigDecimal getDistribshopgain() {
        return distribshopgain;
    }

    public void setDistribshopgain(BigDecimal distribshopgain) {
        this.distribshopgain = distribshopgain;
    }

    public BigDecimal getSendergain() {
        return sendergain;
    }

    public void setSendergain(BigDecimal sendergain) {
        this.sendergain = sendergain;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        // Nothing here fills created or modified automatically; they hold only what a caller sets.
        this.created = created;
    }

    public String getCreater() {
        return creater;
    }

    public void setCreater(String creater) {
        // Trimmed with the same null check as the other string setters.
        this.creater = creater == null ? null : creater.trim();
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
        // Last string setter; it trims the same way, so a modifier given as " op " is stored as
        // "op".
        this.modifier = modifier == null ? null : modifier.trim();
    }
}
