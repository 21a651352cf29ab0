/*
 * Records one recharge: recharge number, member code, amount paid in, bonus amount, creation time
 * and payment serial number. Each is held in a private field with a plain getter and setter, and
 * nothing checks how the fields relate.
 */
package com.telmedor.ws.data.entity;

import java.math.BigDecimal;
import java.util.Date;

public class WRecharge {
    //充值单号
    private String rechargeno;
    //会员代码
    private String vipid;
    //充值金额
    private BigDecimal rechargenum;
    //赠送金额
    private BigDecimal handselnum;
    //创建时间
    private Date created;
    //充值流水号
    private String payno;

    public String getRechargeno() {
        return rechargeno;
    }

    public void setRechargeno(String rechargeno) {
        this.rechargeno = rechargeno;
    }

    public String getVipid() {
        return vipid;
    }

    public void setVipid(String vipid) {
        this.vipid = vipid;
    }

    public BigDecimal getRechargenum() {
        return rechargenum;
    }

    public void setRechargenum(BigDecimal rechargenum) {
        this.rechargenum = rechargenum;
    }

    public BigDecimal getHandselnum() {
        return handselnum;
    }

    public void setHandselnum(BigDecimal handselnum) {
        this.handselnum = handselnum;
    }

    /**
     * Returns the stored Date object itself. Date is mutable, so changing the returned object
     * changes this record's creation time.
     */
    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public String getPayno() {
        return payno;
    }

    public void setPayno(String payno) {
        this.payno = payno;
    }
}
