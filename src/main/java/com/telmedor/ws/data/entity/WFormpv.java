/*
 * Holds one row with its own Long formpvid, the Integer formid it refers to, a vipid and a
 * clicktime Date. Each is kept through a plain getter and setter with no checks.
 */
package com.telmedor.ws.data.entity;

import java.util.Date;

public class WFormpv {
	private Long formpvid;

	private Integer formid;

	private String vipid;

	private Date clicktime;

	public Long getFormpvid() {
		return formpvid;
	}

	public void setFormpvid(Long formpvid) {
		this.formpvid = formpvid;
	}

	public Integer getFormid() {
		return formid;
	}

	public void setFormid(Integer formid) {
		this.formid = formid;
	}

	public String getVipid() {
		return vipid;
	}

	public void setVipid(String vipid) {
		this.vipid = vipid;
	}

	public Date getClicktime() {
		return clicktime;
	}

	public void setClicktime(Date clicktime) {
		this.clicktime = clicktime;
	}
}
