/*
 * Holds one report date's order funnel figures: visitors, users who reached the purchase entry,
 * orders and their amount, payers, paid orders and amount, completed orders, average sale, three
 * conversion rates and new members. Counts are Integer, while money and rates are BigDecimal. Each
 * has a plain getter and setter, and nothing here computes a rate from the counts or checks that
 * they agree.
 */
package com.telmedor.ws.data.entity;

import java.math.BigDecimal;
import java.util.Date;

public class WReportorder {
	
	 private  Date reportdate  ;	//	统计日期	Date	统计日期
     private  Integer accessnum;	//	访问用户数	Integer	小程序访问用户数量
     private  Integer purchasernum;	//	进入用户数	Integer	进入购买入口用户数量
     private  Integer ordernum  ;	//	订单数	Integer	订单数
     private  BigDecimal ordermoney  ;	//	订单金额	BigDecimal	订单金额
     private  Integer payernum  ;	//	支付人数	Integer	支付人数
     private  Integer paynum;	//	订单支付数	Integer	订单支付数
     private  BigDecimal paymoney;	//	订单支付金额	BigDecimal	订单支付金额
     private  Integer salenum  ;	//	成交订单数	Integer	成交订单数
     /**
      * Stored, not derived: setting salenum or paymoney leaves this value unchanged.
      */
     private  BigDecimal averagebuy;	//	平均成交额	BigDecimal	平均成交额
     /**
      * Rates are plain BigDecimal values. This class does not fix whether a quarter is written as
      * 0.25 or 25, so writers and readers must agree on the scale.
      */
     private  BigDecimal orderofpurchaser;	//	订单转化率	BigDecimal	购物车及订单转化率
     private  BigDecimal payoforder  ;	//	支付转化率	BigDecimal	支付转化率（订单转化率）
     private  BigDecimal payofaccess  ;	//	转化率	BigDecimal	转化率(购买转化率)
     private  Integer newvipnum  ;	//	新增会员数	Integer	新增会员数
     
     

	/**
	 * Returns the stored Date itself. Date is mutable, so changing it alters the date of this
	 * report row.
	 */
	public Date getReportdate() {
		return reportdate;
	}

	public void setReportdate(Date reportdate) {
		this.reportdate = reportdate;
	}

	public Integer getAccessnum() {
		return accessnum;
	}

	public void setAccessnum(Integer accessnum) {
		this.accessnum = accessnum;
	}

	public Integer getPurchasernum() {
		return purchasernum;
	}

	public void setPurchasernum(Integer purchasernum) {
		this.purchasernum = purchasernum;
	}

	public Integer getOrdernum() {
		return ordernum;
	}

	public void setOrdernum(Integer ordernum) {
		this.ordernum = ordernum;
	}

	public BigDecimal getOrdermoney() {
		return ordermoney;
	}

	public void setOrdermoney(BigDecimal ordermoney) {
		this.ordermoney = ordermoney;
	}

	public Integer getPayernum() {
		return payernum;
	}

	public void setPayernum(Integer payernum) {
		this.payernum = payernum;
	}

	public Integer getPaynum() {
		return paynum;
	}

	public void setPaynum(Integer paynum) {
		this.paynum = paynum;
	}

	public BigDecimal getPaymoney() {
		return paymoney;
	}

	public void setPaymoney(BigDecimal paymoney) {
		this.paymoney = paymoney;
	}

	public Integer getSalenum() {
		return salenum;
	}

	public void setSalenum(Integer salenum) {
		this.salenum = salenum;
	}

	public BigDecimal getAveragebuy() {
		return averagebuy;
	}

	public void setAveragebuy(BigDecimal averagebuy) {
		this.averagebuy = averagebuy;
	}

	public BigDecimal getOrderofpurchaser() {
		return orderofpurchaser;
	}

	public void setOrderofpurchaser(BigDecimal orderofpurchaser) {
		this.orderofpurchaser = orderofpurchaser;
	}

	public BigDecimal getPayoforder() {
		return payoforder;
	}

	public void setPayoforder(BigDecimal payoforder) {
		this.payoforder = payoforder;
	}

	public BigDecimal getPayofaccess() {
		return payofaccess;
	}

	public void setPayofaccess(BigDecimal payofaccess) {
		this.payofaccess = payofaccess;
	}

	/**
	 * New member count for the report date, independent of the order counts above.
	 */
	public Integer getNewvipnum() {
		return newvipnum;
	}

	public void setNewvipnum(Integer newvipnum) {
		this.newvipnum = newvipnum;
	}
     

}
