/*
 * Carries one distributer row keyed by a vip id. It holds a third-party id, a recommender, sale
 * and rebate totals, the shop, payout bank details, creation and confirmation times, and a status
 * byte. Every accessor only stores or returns its field. No rebate arithmetic runs here, so
 * callers must keep any relation between tatalrebate, currrebate and outrebate.
 */
package com.telmedor.ws.data.entity;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 分销商
 *
 *
 */
public class WDistributer {

	/**
	 * VIP
	 * VIP ID
	 */
	private String vip;

	/**
	 * WXID
	 * 第三方平台ID
	 */
	private String wxid;

	/**
	 * RECOMMENDERVIP
	 * 推荐人
	 * VIP ID
	 */
	private String recommendervip;

	/**
	 * TOTALSALE
	 */
	private BigDecimal totalsale;

	/**
	 * TATALREBATE
	 * 总返点
	 */
	private BigDecimal tatalrebate;

	/**
	 * CURRREBATE
	 * 当前剩余返点
	 */
	private BigDecimal currrebate;

	/**
	 * OUTREBATE
	 * 提现返点
	 */
	private BigDecimal outrebate;

	/**
	 * DEPARTMENTID
	 * 门店编号
	 */
	private String departmentid;

	/**
	 * SHOPNAME
	 * 门店名称
	 */
	private String shopname;

	/**
	 * VIPBANK
	 * VIP银行名称
	 * 提现银行
	 */
	private String vipbank;

	/**
	 * VIPBANKNO
	 * VIP账号
	 */
	private String vipbankno;

	/**
	 * HOLDNAME
	 * VIP开户名
	 */
	private String holdname;

	/**
	 * CREATED
	 */
	private Date created;

	/**
	 * CONFIRMED
	 */
	private Date confirmed;

	/**
	 * STATUS
	 * 审核状态
	 */
	private Byte status;

	public String getVip() {
		return vip;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

	public String getWxid() {
		return wxid;
	}

	public void setWxid(String wxid) {
		this.wxid = wxid;
	}

	public String getRecommendervip() {
		return recommendervip;
	}

	public void setRecommendervip(String recommendervip) {
		this.recommendervip = recommendervip;
	}

	public BigDecimal getTotalsale() {
		return totalsale;
	}

	public void setTotalsale(BigDecimal totalsale) {
		this.totalsale = totalsale;
	}

	/**
	 * The accessor names keep the spelling tatalrebate to match the field, so any mapping by name
	 * must use that spelling.
	 */
	public BigDecimal getTatalrebate() {
		return tatalrebate;
	}

	public void setTatalrebate(BigDecimal tatalrebate) {
		this.tatalrebate = tatalrebate;
	}

	public BigDecimal getCurrrebate() {
		return currrebate;
	}

	public void setCurrrebate(BigDecimal currrebate) {
		this.currrebate = currrebate;
	}

	public BigDecimal getOutrebate() {
		return outrebate;
	}

	public void setOutrebate(BigDecimal outrebate) {
		this.outrebate = outrebate;
	}

	/**
	 * departmentid and shopname are stored separately, so nothing keeps the name in step with the
	 * id.
	 */
	public String getDepartmentid() {
		return departmentid;
	}

	public void setDepartmentid(String departmentid) {
		this.departmentid = departmentid;
	}

	public String getShopname() {
		return shopname;
	}

	public void setShopname(String shopname) {
		this.shopname = shopname;
	}

	public String getVipbank() {
		return vipbank;
	}

	public void setVipbank(String vipbank) {
		this.vipbank = vipbank;
	}

	public String getVipbankno() {
		return vipbankno;
	}

	public void setVipbankno(String vipbankno) {
		this.vipbankno = vipbankno;
	}

	public String getHoldname() {
		return holdname;
	}

	public void setHoldname(String holdname) {
		this.holdname = holdname;
	}

	public Date getCreated() {
		return created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	/**
	 * created and confirmed are separate Date fields, and nothing here orders them. confirmed
	 * stays null until it is set.
	 */
	public Date getConfirmed() {
		return confirmed;
	}

	public void setConfirmed(Date confirmed) {
		this.confirmed = confirmed;
	}

	/**
	 * status is a Byte with no named values here, so callers fix its meaning. It is null until
	 * set.
	 */
	public Byte getStatus() {
		return status;
	}

	public void setStatus(Byte status) {
		this.status = status;
	}
}
