/*
 * Holds the report date and goods code that WReportactive inherits. getReportdate returns the
 * stored mutable Date itself, so a caller who edits it changes the key.
 */
package com.telmedor.ws.data.entity;

import java.util.Date;

public class WReportactiveKey {

    private Date reportdate;   //	统计日期	Date	统计日期
    //商品号
    private String goodsid;

    public Date getReportdate() {
		return reportdate;
	}

	public void setReportdate(Date reportdate) {
		this.reportdate = reportdate;
	}

	public String getGoodsid() {
        return goodsid;
    }

    public void setGoodsid(String goodsid) {
        this.goodsid = goodsid;
    }
}
