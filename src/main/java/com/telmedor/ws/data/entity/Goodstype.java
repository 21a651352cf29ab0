/*
 * Holds one row of attributes as String, Boolean and Integer fields, each behind a getter and
 * setter that return or store the value unchanged. No method ties one field to another, so each of
 * the five Boolean flags and the displayinx sort value is set on its own and may be null. Nothing
 * is validated or derived, and the order of setter calls does not matter.
 */
package com.telmedor.ws.data.entity;

public class Goodstype {
    /**
     * The accessors come before the field declarations, which Java allows because field references
     * inside a class resolve regardless of where the field is declared.
     */
    public String getGoodstypeid() {
		return goodstypeid;
	}

	public void setGoodstypeid(String goodstypeid) {
		this.goodstypeid = goodstypeid;
	}

	public String getGoodstype() {
		return goodstype;
	}

	public void setGoodstype(String goodstype) {
		this.goodstype = goodstype;
	}

	public String getEname() {
		return ename;
	}

	public void setEname(String ename) {
		this.ename = ename;
	}

	public String getOthername() {
		return othername;
	}

	public void setOthername(String othername) {
		this.othername = othername;
	}

	public String getSizegroupid() {
		return sizegroupid;
	}

	public void setSizegroupid(String sizegroupid) {
		this.sizegroupid = sizegroupid;
	}

	/**
	 * This returns the boxed Boolean, which is null when never set. In that case if (getUseflag())
	 * throws NullPointerException, while Boolean.TRUE.equals(getUseflag()) treats null as false.
	 * The same holds for every Boolean getter here.
	 */
	public Boolean getUseflag() {
		return useflag;
	}

	public void setUseflag(Boolean useflag) {
		this.useflag = useflag;
	}

	public Boolean getMaterialflag() {
		return materialflag;
	}

	public void setMaterialflag(Boolean materialflag) {
		this.materialflag = materialflag;
	}

	public String getStocksubject() {
		return stocksubject;
	}

	public void setStocksubject(String stocksubject) {
		this.stocksubject = stocksubject;
	}

	public String getSalessubject() {
		return salessubject;
	}

	public void setSalessubject(String salessubject) {
		this.salessubject = salessubject;
	}

	public String getCostsubject() {
		return costsubject;
	}

	public void setCostsubject(String costsubject) {
		this.costsubject = costsubject;
	}

	public Boolean getOnlineindent() {
		return onlineindent;
	}

	public void setOnlineindent(Boolean onlineindent) {
		this.onlineindent = onlineindent;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * isonline and onlineindent are separate fields, so setting one never changes the other.
	 */
	public Boolean getIsonline() {
		return isonline;
	}

	public void setIsonline(Boolean isonline) {
		this.isonline = isonline;
	}

	public String getRecommendonline() {
		return recommendonline;
	}

	public void setRecommendonline(String recommendonline) {
		this.recommendonline = recommendonline;
	}

	/**
	 * useboxinord has three possible states: true, false and null.
	 */
	public Boolean getUseboxinord() {
		return useboxinord;
	}

	public void setUseboxinord(Boolean useboxinord) {
		this.useboxinord = useboxinord;
	}

	public String getProductcostitem() {
		return productcostitem;
	}

	public void setProductcostitem(String productcostitem) {
		this.productcostitem = productcostitem;
	}

	/**
	 * displayinx can be null, so sorting with Comparator.comparing(Goodstype::getDisplayinx)
	 * throws NullPointerException on an unset value unless wrapped in Comparator.nullsFirst or
	 * nullsLast. Two equal Integers above 127 may also fail ==, so compare them with equals or
	 * compareTo.
	 */
	public Integer getDisplayinx() {
		return displayinx;
	}

	public void setDisplayinx(Integer displayinx) {
		this.displayinx = displayinx;
	}

	/**
	 * imageurl gets no format check; whatever string the caller stores is returned as is.
	 */
	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	/**
     * 系统编号
     *
     *
     */
    private String goodstypeid;

    /**
     * 大类名称
     *
     *
     */
    private String goodstype;

    /**
     * 大类代号
     *
     *
     */
    private String ename;

    /**
     * 大类关键字
     *
     *
     */
    private String othername;

    /**
     * 尺码组
     *
     *
     */
    private String sizegroupid;

    /**
     * 是否座位费
     *
     *
     */
    private Boolean useflag;

    /**
     * 原料
     *
     *
     */
    private Boolean materialflag;

    /**
     * 库存科目
     *
     *
     */
    private String stocksubject;

    /**
     * 销售科目
     *
     *
     */
    private String salessubject;

    /**
     * 成本科目
     *
     *
     */
    private String costsubject;

    /**
     * 线上订货
     *
     *
     */
    private Boolean onlineindent;

    /**
     * 代码
     *
     *
     */
    private String code;

    /**
     * 是否线上使用
     *
     *
     */
    private Boolean isonline;

    /**
     * 店铺推荐展示引导语
     *
     *
     */
    private String recommendonline;

    /**
     * 是否启用盒子
     *
     *
     */
    private Boolean useboxinord;

    /**
     * 外租成本项目
     *
     *
     */
    private String productcostitem;

    /**
     * 排序编号
     *
     *
     */
    private Integer displayinx;

    /**
     * 导航栏目请求路径
     *
     *
     */
    private String imageurl;
}
