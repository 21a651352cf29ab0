/*
 * Entity holding the per-table settings and last state used when producing bill numbers: a leading
 * prefix, last generation date, middle-letter type, sequence length and last issued number. It
 * adds these to the key fields it inherits from ATableidKey.
 */
package com.telmedor.ws.data.entity;

import java.util.Date;

public class ATableid extends ATableidKey {
	private String leftletter; // 主前字符

	private Date lastdate; // 最后生成日期

	private Byte midlettertype; // 中间字母类型

	/**
	 * Being a Byte, the sequence length is null until set and cannot exceed 127.
	 */
	private Byte seqlenth; // 流水部分长度

	private String lastbillno; // 最后生成单号

	public String getLeftletter() {
		return leftletter;
	}

	public void setLeftletter(String leftletter) {
		this.leftletter = leftletter;
	}

	public Date getLastdate() {
		return lastdate;
	}

	public void setLastdate(Date lastdate) {
		this.lastdate = lastdate;
	}

	public Byte getMidlettertype() {
		return midlettertype;
	}

	public void setMidlettertype(Byte midlettertype) {
		this.midlettertype = midlettertype;
	}

	public Byte getSeqlenth() {
		return seqlenth;
	}

	public void setSeqlenth(Byte seqlenth) {
		this.seqlenth = seqlenth;
	}

	public String getLastbillno() {
		return lastbillno;
	}

	public void setLastbillno(String lastbillno) {
		this.lastbillno = lastbillno;
	}
}
