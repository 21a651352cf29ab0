/*
 * Holds one record as a flat set of fields: String identifiers and codes, java.util.Date
 * timestamps, BigDecimal money, rate and point amounts, and Integer, Short, Long and Boolean
 * counters and flags. Each field has one getter and one setter that return or store the value
 * unchanged, so nothing here computes, validates or cross-checks values. Totals, the separate
 * payment amounts, and the year and month strings kept next to date are only as consistent as the
 * code that fills them. Every field starts null, and no order of calls is required.
 */
package com.telmedor.ws.data.entity;

import java.math.BigDecimal;
import java.util.Date;

/**
 * No constructor is declared, so the implicit no-argument constructor leaves every field null, and
 * a new instance has no possalesid until setPossalesid is called.
 */
public class Possales {
    /**
     * possalesid
     *
     *
     */
    private String possalesid;

    /**
     * 单号
     *
     *
     */
    private String no;

    /**
     * 单据类型
     *
     *
     */
    private String type;

    /**
     * 单据日期
     *
     *
     */
    private Date date;

    /**
     * 销售类型
     *
     *
     */
    private String sptype;

    /**
     * 所属客户
     *
     *
     */
    private String customercode;

    /**
     * 所属部门
     *
     *
     */
    private String departmentid;

    /**
     * 销售员
     *
     *
     */
    private String employeeid;

    /**
     * 数量合计
     *
     *
     */
    private Integer quantitysum;

    /**
     * 折扣合计
     *
     *
     */
    private BigDecimal discountsum;

    /**
     * 金额合计
     *
     *
     */
    private BigDecimal amountsum;

    /**
     * 抹零金额
     *
     *
     */
    private BigDecimal altermoney;

    /**
     * 折扣金额
     *
     *
     */
    private BigDecimal discountmoney;

    /**
     * 附加金额
     *
     *
     */
    private BigDecimal addmoney;

    /**
     * 刷卡金额
     *
     *
     */
    private BigDecimal cardmoney;

    /**
     * 现金
     *
     *
     */
    private BigDecimal cashmoney;

    /**
     * 代金券
     *
     *
     */
    private BigDecimal cashpaper;

    /**
     * 找钱
     *
     *
     */
    private BigDecimal returnmoney;

    /**
     * 开单人
     *
     *
     */
    private String madeby;

    /**
     * 开单时间
     *
     *
     */
    private Date madebydate;

    /**
     * 是否已审核
     *
     *
     */
    private Boolean auditflag;

    /**
     * 审核人
     *
     *
     */
    private String audit;

    /**
     * 审核日期
     *
     *
     */
    private Date auditdate;

    /**
     * 年份
     *
     *
     */
    private String year;

    /**
     * 月份
     *
     *
     */
    private String month;

    /**
     * 是否日结
     *
     *
     */
    private Boolean daysumflag;

    /**
     * 是否送单
     *
     *
     */
    private Boolean sendflag;

    /**
     * 备注
     *
     *
     */
    private String memo;

    /**
     * 是否已收货
     *
     *
     */
    private Integer receivalflag;

    /**
     * 收货人
     *
     *
     */
    private String receivalid;

    /**
     * 会员编号
     *
     *
     */
    private String vipcode;

    /**
     * 是否已理货
     *
     *
     */
    private Boolean tallyflag;

    /**
     * ondutyno
     *
     *
     */
    private String ondutyno;

    /**
     * 是否已开订单
     *
     *
     */
    private Integer orderflag;

    /**
     * 订单号
     *
     *
     */
    private String orderno;

    /**
     * 订货金额
     *
     *
     */
    private BigDecimal orderamount;

    /**
     * 现金支付
     *
     *
     */
    private BigDecimal cashamount1;

    /**
     * 现金
     *
     *
     */
    private BigDecimal cashrate1;

    /**
     * 现金支付
     *
     *
     */
    private BigDecimal cashamount2;

    /**
     * 现金
     *
     *
     */
    private BigDecimal cashrate2;

    /**
     * cardtype
     *
     *
     */
    private String cardtype;

    /**
     * employee2id is a plain String with no link enforced to employeeid or employee3id; each is
     * set on its own.
     */
    private String employee2id;

    /**
     * 坐席员
     *
     *
     */
    private String employee3id;

    /**
     * 电子单号
     *
     *
     */
    private String webno;

    /**
     * 本次积分
     *
     *
     */
    private BigDecimal salespoint;

    /**
     * 专柜号
     *
     *
     */
    private String counterno;

    /**
     * 代金券号码
     *
     *
     */
    private String cashpaperno;

    /**
     * 刷卡支付
     *
     *
     */
    private BigDecimal presentamount;

    /**
     * 会员卡扣款
     *
     *
     */
    private BigDecimal depositamount;

    /**
     * 会员编号
     *
     *
     */
    private String vipid;

    /**
     * 当前积分倍率
     *
     *
     */
    private BigDecimal pointrate;

    /**
     * 本次积分
     *
     *
     */
    private Integer thissalespoint;

    /**
     * 兑换积分
     *
     *
     */
    private Integer exchangedpoint;

    /**
     * 是否是删除单据
     *
     *
     */
    private Short delflag;

    /**
     * commandflag
     *
     *
     */
    private String commandflag;

    /**
     * returncash
     *
     *
     */
    private BigDecimal returncash;

    /**
     * vipdeposit
     *
     *
     */
    private BigDecimal vipdeposit;

    /**
     * charge
     *
     *
     */
    private String charge;

    /**
     * factamountsum
     *
     *
     */
    private BigDecimal factamountsum;

    /**
     * eshoporderid
     *
     *
     */
    private Long eshoporderid;

    /**
     * printShipping
     *
     *
     */
    private Integer printShipping;

    /**
     * printSend
     *
     *
     */
    private Integer printSend;

    /**
     * annualfeecount
     *
     *
     */
    private Integer annualfeecount;

    /**
     * taxcost
     *
     *
     */
    private BigDecimal taxcost;

    /**
     * logisticscost
     *
     *
     */
    private BigDecimal logisticscost;

    /**
     * businessdeptid
     *
     *
     */
    private String businessdeptid;

    /**
     * updateflag
     *
     *
     */
    private Boolean updateflag;

    /**
     * The class does not override equals or hashCode, so two objects with the same possalesid
     * still count as different in sets and maps.
     */
    public String getPossalesid() {
        return possalesid;
    }

    public void setPossalesid(String possalesid) {
        this.possalesid = possalesid;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * This returns the stored Date object itself, and Date is mutable, so getDate().setTime(0L)
     * would also change this record's date.
     */
    public Date getDate() {
        return date;
    }

    /**
     * The caller's Date object is kept, so later changes to it show up here. This setter does not
     * touch the year or month strings.
     */
    public void setDate(Date date) {
        this.date = date;
    }

    public String getSptype() {
        return sptype;
    }

    public void setSptype(String sptype) {
        this.sptype = sptype;
    }

    public String getCustomercode() {
        return customercode;
    }

    public void setCustomercode(String customercode) {
        this.customercode = customercode;
    }

    public String getDepartmentid() {
        return departmentid;
    }

    public void setDepartmentid(String departmentid) {
        this.departmentid = departmentid;
    }

    public String getEmployeeid() {
        return employeeid;
    }

    public void setEmployeeid(String employeeid) {
        this.employeeid = employeeid;
    }

    /**
     * quantitysum is an Integer, so compare it with equals. For example, two Integer objects
     * holding 1000 may fail ==, because Integer.valueOf caches only -128 to 127.
     */
    public Integer getQuantitysum() {
        return quantitysum;
    }

    public void setQuantitysum(Integer quantitysum) {
        this.quantitysum = quantitysum;
    }

    /**
     * BigDecimal.equals also compares scale: 10.0 and 10.00 are unequal by equals, yet compareTo
     * returns 0. Use compareTo for checks on amounts.
     */
    public BigDecimal getDiscountsum() {
        return discountsum;
    }

    public void setDiscountsum(BigDecimal discountsum) {
        this.discountsum = discountsum;
    }

    /**
     * amountsum is stored as given; nothing here recomputes it from quantitysum, discountsum,
     * altermoney or discountmoney.
     */
    public BigDecimal getAmountsum() {
        return amountsum;
    }

    public void setAmountsum(BigDecimal amountsum) {
        this.amountsum = amountsum;
    }

    public BigDecimal getAltermoney() {
        return altermoney;
    }

    public void setAltermoney(BigDecimal altermoney) {
        this.altermoney = altermoney;
    }

    public BigDecimal getDiscountmoney() {
        return discountmoney;
    }

    public void setDiscountmoney(BigDecimal discountmoney) {
        this.discountmoney = discountmoney;
    }

    public BigDecimal getAddmoney() {
        return addmoney;
    }

    public void setAddmoney(BigDecimal addmoney) {
        this.addmoney = addmoney;
    }

    /**
     * cardmoney, cashmoney, cashpaper and returnmoney each have their own setter. No code here
     * checks that they balance, so cash 50 plus card 60 against an amountsum of 100 is accepted as
     * is.
     */
    public BigDecimal getCardmoney() {
        return cardmoney;
    }

    public void setCardmoney(BigDecimal cardmoney) {
        this.cardmoney = cardmoney;
    }

    public BigDecimal getCashmoney() {
        return cashmoney;
    }

    public void setCashmoney(BigDecimal cashmoney) {
        this.cashmoney = cashmoney;
    }

    public BigDecimal getCashpaper() {
        return cashpaper;
    }

    public void setCashpaper(BigDecimal cashpaper) {
        this.cashpaper = cashpaper;
    }

    public BigDecimal getReturnmoney() {
        return returnmoney;
    }

    public void setReturnmoney(BigDecimal returnmoney) {
        this.returnmoney = returnmoney;
    }

    public String getMadeby() {
        return madeby;
    }

    public void setMadeby(String madeby) {
        this.madeby = madeby;
    }

    /**
     * madebydate shares the Date caveat of date: getter and setter pass the same mutable object,
     * not a copy.
     */
    public Date getMadebydate() {
        return madebydate;
    }

    public void setMadebydate(Date madebydate) {
        this.madebydate = madebydate;
    }

    /**
     * auditflag is null until set, so unboxing it throws NullPointerException. Check it with
     * Boolean.TRUE.equals(getAuditflag()) instead.
     */
    public Boolean getAuditflag() {
        return auditflag;
    }

    public void setAuditflag(Boolean auditflag) {
        this.auditflag = auditflag;
    }

    public String getAudit() {
        return audit;
    }

    public void setAudit(String audit) {
        this.audit = audit;
    }

    public Date getAuditdate() {
        return auditdate;
    }

    /**
     * Setting auditdate does not set auditflag or audit, and setting those does not set auditdate;
     * callers must update all three together.
     */
    public void setAuditdate(Date auditdate) {
        this.auditdate = auditdate;
    }

    /**
     * year and month are Strings that are not derived from date. After setDate moves the record to
     * another month, month keeps its earlier value, or stays null if it was never set.
     */
    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public Boolean getDaysumflag() {
        return daysumflag;
    }

    public void setDaysumflag(Boolean daysumflag) {
        this.daysumflag = daysumflag;
    }

    public Boolean getSendflag() {
        return sendflag;
    }

    public void setSendflag(Boolean sendflag) {
        this.sendflag = sendflag;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    /**
     * receivalflag is an Integer, unlike the Boolean flags, so it can hold any int value and null.
     * Code reading it must decide how it treats null and values other than 0 or 1.
     */
    public Integer getReceivalflag() {
        return receivalflag;
    }

    public void setReceivalflag(Integer receivalflag) {
        this.receivalflag = receivalflag;
    }

    public String getReceivalid() {
        return receivalid;
    }

    public void setReceivalid(String receivalid) {
        this.receivalid = receivalid;
    }

    public String getVipcode() {
        return vipcode;
    }

    public void setVipcode(String vipcode) {
        this.vipcode = vipcode;
    }

    public Boolean getTallyflag() {
        return tallyflag;
    }

    public void setTallyflag(Boolean tallyflag) {
        this.tallyflag = tallyflag;
    }

    public String getOndutyno() {
        return ondutyno;
    }

    public void setOndutyno(String ondutyno) {
        this.ondutyno = ondutyno;
    }

    /**
     * orderflag is also an Integer. It is separate from orderno and orderamount, and setting one
     * does not fill the others.
     */
    public Integer getOrderflag() {
        return orderflag;
    }

    public void setOrderflag(Integer orderflag) {
        this.orderflag = orderflag;
    }

    public String getOrderno() {
        return orderno;
    }

    public void setOrderno(String orderno) {
        this.orderno = orderno;
    }

    public BigDecimal getOrderamount() {
        return orderamount;
    }

    public void setOrderamount(BigDecimal orderamount) {
        this.orderamount = orderamount;
    }

    /**
     * cashamount1 with cashrate1 and cashamount2 with cashrate2 are two independent pairs. No
     * product, conversion or sum of them is computed here.
     */
    public BigDecimal getCashamount1() {
        return cashamount1;
    }

    public void setCashamount1(BigDecimal cashamount1) {
        this.cashamount1 = cashamount1;
    }

    public BigDecimal getCashrate1() {
        return cashrate1;
    }

    public void setCashrate1(BigDecimal cashrate1) {
        this.cashrate1 = cashrate1;
    }

    public BigDecimal getCashamount2() {
        return cashamount2;
    }

    public void setCashamount2(BigDecimal cashamount2) {
        this.cashamount2 = cashamount2;
    }

    public BigDecimal getCashrate2() {
        return cashrate2;
    }

    public void setCashrate2(BigDecimal cashrate2) {
        this.cashrate2 = cashrate2;
    }

    public String getCardtype() {
        return cardtype;
    }

    public void setCardtype(String cardtype) {
        this.cardtype = cardtype;
    }

    public String getEmployee2id() {
        return employee2id;
    }

    public void setEmployee2id(String employee2id) {
        this.employee2id = employee2id;
    }

    public String getEmployee3id() {
        return employee3id;
    }

    public void setEmployee3id(String employee3id) {
        this.employee3id = employee3id;
    }

    public String getWebno() {
        return webno;
    }

    public void setWebno(String webno) {
        this.webno = webno;
    }

    public BigDecimal getSalespoint() {
        return salespoint;
    }

    public void setSalespoint(BigDecimal salespoint) {
        this.salespoint = salespoint;
    }

    public String getCounterno() {
        return counterno;
    }

    public void setCounterno(String counterno) {
        this.counterno = counterno;
    }

    /**
     * cashpaperno and the cashpaper amount are stored separately, so a number can be set without
     * an amount and the reverse.
     */
    public String getCashpaperno() {
        return cashpaperno;
    }

    public void setCashpaperno(String cashpaperno) {
        this.cashpaperno = cashpaperno;
    }

    public BigDecimal getPresentamount() {
        return presentamount;
    }

    public void setPresentamount(BigDecimal presentamount) {
        this.presentamount = presentamount;
    }

    public BigDecimal getDepositamount() {
        return depositamount;
    }

    public void setDepositamount(BigDecimal depositamount) {
        this.depositamount = depositamount;
    }

    public String getVipid() {
        return vipid;
    }

    public void setVipid(String vipid) {
        this.vipid = vipid;
    }

    /**
     * pointrate, salespoint, thissalespoint and exchangedpoint are independent values. No
     * multiplication by pointrate happens here, and the BigDecimal salespoint has no conversion to
     * the Integer thissalespoint.
     */
    public BigDecimal getPointrate() {
        return pointrate;
    }

    public void setPointrate(BigDecimal pointrate) {
        this.pointrate = pointrate;
    }

    public Integer getThissalespoint() {
        return thissalespoint;
    }

    public void setThissalespoint(Integer thissalespoint) {
        this.thissalespoint = thissalespoint;
    }

    public Integer getExchangedpoint() {
        return exchangedpoint;
    }

    public void setExchangedpoint(Integer exchangedpoint) {
        this.exchangedpoint = exchangedpoint;
    }

    public Short getDelflag() {
        return delflag;
    }

    /**
     * The parameter is a Short, so setDelflag(1) does not compile: an int argument is not narrowed
     * and boxed in a method call. Pass (short) 1 or a Short instead.
     */
    public void setDelflag(Short delflag) {
        this.delflag = delflag;
    }

    public String getCommandflag() {
        return commandflag;
    }

    public void setCommandflag(String commandflag) {
        this.commandflag = commandflag;
    }

    public BigDecimal getReturncash() {
        return returncash;
    }

    public void setReturncash(BigDecimal returncash) {
        this.returncash = returncash;
    }

    public BigDecimal getVipdeposit() {
        return vipdeposit;
    }

    public void setVipdeposit(BigDecimal vipdeposit) {
        this.vipdeposit = vipdeposit;
    }

    public String getCharge() {
        return charge;
    }

    public void setCharge(String charge) {
        this.charge = charge;
    }

    public BigDecimal getFactamountsum() {
        return factamountsum;
    }

    public void setFactamountsum(BigDecimal factamountsum) {
        this.factamountsum = factamountsum;
    }

    /**
     * eshoporderid is a Long that is null when unset. Unboxing it throws NullPointerException, and
     * == between Long objects is reliable only for -128 to 127, so compare with equals.
     */
    public Long getEshoporderid() {
        return eshoporderid;
    }

    public void setEshoporderid(Long eshoporderid) {
        this.eshoporderid = eshoporderid;
    }

    /**
     * printShipping and printSend are Integers, and null differs from 0, so any code that wants to
     * treat an unset value as 0 must convert it itself.
     */
    public Integer getPrintShipping() {
        return printShipping;
    }

    public void setPrintShipping(Integer printShipping) {
        this.printShipping = printShipping;
    }

    public Integer getPrintSend() {
        return printSend;
    }

    public void setPrintSend(Integer printSend) {
        this.printSend = printSend;
    }

    public Integer getAnnualfeecount() {
        return annualfeecount;
    }

    public void setAnnualfeecount(Integer annualfeecount) {
        this.annualfeecount = annualfeecount;
    }

    /**
     * taxcost and logisticscost can be null, so getTaxcost().add(getLogisticscost()) throws
     * NullPointerException if either one is unset.
     */
    public BigDecimal getTaxcost() {
        return taxcost;
    }

    public void setTaxcost(BigDecimal taxcost) {
        this.taxcost = taxcost;
    }

    public BigDecimal getLogisticscost() {
        return logisticscost;
    }

    public void setLogisticscost(BigDecimal logisticscost) {
        this.logisticscost = logisticscost;
    }

    public String getBusinessdeptid() {
        return businessdeptid;
    }

    public void setBusinessdeptid(String businessdeptid) {
        this.businessdeptid = businessdeptid;
    }

    /**
     * updateflag follows the same three-state rule as the other Boolean fields: true, false or
     * null, with unboxing failing on null.
     */
    public Boolean getUpdateflag() {
        return updateflag;
    }

    public void setUpdateflag(Boolean updateflag) {
        this.updateflag = updateflag;
    }
}
