/*
 * Carries one getcash row: a Long id and a getcashno, the vip id and name, the cashnum amount and
 * cashway byte, a cashno, company and vip bank details, the holdname, creation and confirmation
 * times with the confirmer, and a status byte. Fields are only stored and returned; no amount
 * checks or status changes happen here.
 */
package com.telmedor.ws.data.entity;

import java.math.BigDecimal;
import java.util.Date;

public class WGetcash {
	/**
	 * getcashid is a Long and getcashno is a String, so the row has both a numeric id and a
	 * separate text number. Nothing here ties one to the other.
	 */
	private  Long getcashid;

	private String getcashno;

	private String vipid;

	private String vipname;

	/**
	 * cashnum is a BigDecimal, so amounts keep exact decimals. Any sign or limit rule is left to
	 * callers.
	 */
	private BigDecimal cashnum;

	private Byte cashway;

	private String cashno;

	private String corpbank;

	private String corpbankno;

	private String vipbank;

	private String vipbankno;

	private String holdname;

	private Date created;

	private String confirmer;

	private Date confirmed;

	/**
	 * status, like cashway, is a Byte with no named values here. Both are null until set.
	 */
	private Byte status;

	public Long getGetcashid() {
		return getcashid;
	}

	public void setGetcashid(Long getcashid) {
		this.getcashid = getcashid;
	}

	public String getGetcashno() {
		return getcashno;
	}

	public void setGetcashno(String getcashno) {
		this.getcashno = getcashno;
	}

	public String getVipid() {
		return vipid;
	}

	public void setVipid(String vipid) {
		this.vipid = vipid;
	}

	public String getVipname() {
		return vipname;
	}

	public void setVipname(String vipname) {
		this.vipname = vipname;
	}

	public BigDecimal getCashnum() {
		return cashnum;
	}

	public void setCashnum(BigDecimal cashnum) {
		this.cashnum = cashnum;
	}

	public Byte getCashway() {
		return cashway;
	}

	public void setCashway(Byte cashway) {
		this.cashway = cashway;
	}

	public String getCashno() {
		return cashno;
	}

	public void setCashno(String cashno) {
		this.cashno = cashno;
	}

	public String getCorpbank() {
		return corpbank;
	}

	public void setCorpbank(String corpbank) {
		this.corpbank = corpbank;
	}

	public String getCorpbankno() {
		return corpbankno;
	}

	public void setCorpbankno(String corpbankno) {
		this.corpbankno = corpbankno;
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

	public String getConfirmer() {
		return confirmer;
	}

	public void setConfirmer(String confirmer) {
		this.confirmer = confirmer;
	}

	public Date getConfirmed() {
		return confirmed;
	}

	public void setConfirmed(Date confirmed) {
		this.confirmed = confirmed;
	}

	public Byte getStatus() {
		return status;
	}

	public void setStatus(Byte status) {
		this.status = status;
	}
}
