/*
 * Carries the fields of one repair order: the customer's outbound shipment, the fee and how it was
 * paid, the shipment back to the customer, and the times and people of each step, with status
 * holding the current stage. The fields ending in 1 repeat the address and courier fields for the
 * return leg, so the two legs must not be mixed up. Each getter and setter reads or writes one
 * field directly. Nothing here checks that status agrees with the timestamps or that the amounts
 * add up.
 */
package com.telmedor.ws.data.entity;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Every field is a boxed type, String or Date, so any field can be null and callers must check
 * before unboxing.
 */
public class WRepair {
    //返修单号id
    private Long repairid;
    //返修单号
    private String repairno;
    //会员id
    private String vipid;
    //微商城订单id
    private Integer eshoporderid;
    //微商城订单号
    private String eshoporderno;
    //故障原因
    private String reason;
    //返修费
    private BigDecimal fee;
    //店铺代码
    private String departmentid;
    //省
    private String province;
    //市
    private String city;
    //区县
    private String district;
    //详细地址
    private String address;
    //联系人
    private String carriermen;
    //手机号码
    private String mobilephone;
    //邮寄物流寄件公司
    private String postname;
    //寄出物流单号
    private String postno;
    //寄出日期
    private Date posttime;
    //支付方式
    private String paymenttype;
    //实际支付金额
    private BigDecimal payed;
    //预存款抵扣
    private BigDecimal depositamount;
    //积分抵扣
    private BigDecimal exchangedpoint;
    //充值滚存率
    private BigDecimal thissalespoint;
    //交易流水号
    private String payno;
    //是否使用预存款
    private Boolean useamount;
    //是否使用积分
    private Boolean usepoint;
    //寄回省
    private String province1;
    //寄回市
    private String city1;
    //寄回区县
    private String district1;
    //寄回详细地址
    private String address1;
    //寄回收货人
    private String carriermen1;
    //寄回收货人电话
    private String mobilephone1;
    //寄回邮寄物流寄件公司
    private String postname1;
    //寄回物流单号
    private String postno1;
    //邮费
    private BigDecimal postfee;
    //寄回时间
    private Date sendtime;
    //寄回操作人
    private String sendperson;
    //创建时间
    private Date created;
    //审核人
    private String confirmer;
    //审核日期
    private Date confirmed;
    //结算时间
    private Date conceltime;
    //批价时间
    private Date pricetime;
    //批价人
    private String priceperson;
    //支付时间
    private Date paytime;
    //收货时间
    private Date receivetime;
    //状态:0-草单，1-已审核，2-已寄回，3-已批价，4-已支付，5-拒绝，6-已完成，7-已作废
    private Byte status;

    /**
     * Numeric id held as a Long, separate from the string order number in repairno.
     */
    public Long getRepairid() {
        return repairid;
    }

    public void setRepairid(Long repairid) {
        this.repairid = repairid;
    }

    public String getRepairno() {
        return repairno;
    }

    public void setRepairno(String repairno) {
        this.repairno = repairno;
    }

    public String getVipid() {
        return vipid;
    }

    public void setVipid(String vipid) {
        this.vipid = vipid;
    }

    /**
     * Links to the shop order by numeric id. getEshoporderno holds that order's number as text,
     * and nothing here keeps the two in step.
     */
    public Integer getEshoporderid() {
        return eshoporderid;
    }

    public void setEshoporderid(Integer eshoporderid) {
        this.eshoporderid = eshoporderid;
    }

    public String getEshoporderno() {
        return eshoporderno;
    }

    public void setEshoporderno(String eshoporderno) {
        this.eshoporderno = eshoporderno;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * The repair fee is a BigDecimal, which is immutable, so sharing the returned reference cannot
     * change this amount.
     */
    public BigDecimal getFee() {
        return fee;
    }

    public void setFee(BigDecimal fee) {
        this.fee = fee;
    }

    public String getDepartmentid() {
        return departmentid;
    }

    public void setDepartmentid(String departmentid) {
        this.departmentid = departmentid;
    }

    /**
     * Province, city, district and address describe where the customer ships from. They pair with
     * carriermen and mobilephone as the sender's contact.
     */
    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCarriermen() {
        return carriermen;
    }

    public void setCarriermen(String carriermen) {
        this.carriermen = carriermen;
    }

    public String getMobilephone() {
        return mobilephone;
    }

    public void setMobilephone(String mobilephone) {
        this.mobilephone = mobilephone;
    }

    public String getPostname() {
        return postname;
    }

    public void setPostname(String postname) {
        this.postname = postname;
    }

    public String getPostno() {
        return postno;
    }

    public void setPostno(String postno) {
        this.postno = postno;
    }

    /**
     * Returns the stored Date object itself, as every Date getter in this class does. Modifying it
     * changes this order's post time.
     */
    public Date getPosttime() {
        return posttime;
    }

    public void setPosttime(Date posttime) {
        this.posttime = posttime;
    }

    public String getPaymenttype() {
        return paymenttype;
    }

    public void setPaymenttype(String paymenttype) {
        this.paymenttype = paymenttype;
    }

    /**
     * Actual amount paid. Together with depositamount and exchangedpoint it records how the charge
     * was split, but no method here sums or compares them.
     */
    public BigDecimal getPayed() {
        return payed;
    }

    public void setPayed(BigDecimal payed) {
        this.payed = payed;
    }

    public BigDecimal getDepositamount() {
        return depositamount;
    }

    public void setDepositamount(BigDecimal depositamount) {
        this.depositamount = depositamount;
    }

    public BigDecimal getExchangedpoint() {
        return exchangedpoint;
    }

    public void setExchangedpoint(BigDecimal exchangedpoint) {
        this.exchangedpoint = exchangedpoint;
    }

    /**
     * The rate is kept as a BigDecimal, so a decimal value such as 0.05 is held exactly, which
     * double cannot do.
     */
    public BigDecimal getThissalespoint() {
        return thissalespoint;
    }

    public void setThissalespoint(BigDecimal thissalespoint) {
        this.thissalespoint = thissalespoint;
    }

    public String getPayno() {
        return payno;
    }

    public void setPayno(String payno) {
        this.payno = payno;
    }

    /**
     * Boolean rather than boolean, so there are three states: true, false, and null when never
     * set. Unboxing a null into a boolean throws NullPointerException.
     */
    public Boolean getUseamount() {
        return useamount;
    }

    public void setUseamount(Boolean useamount) {
        this.useamount = useamount;
    }

    public Boolean getUsepoint() {
        return usepoint;
    }

    public void setUsepoint(Boolean usepoint) {
        this.usepoint = usepoint;
    }

    /**
     * Start of the return-leg fields. province1 through postno1 mirror the outbound address and
     * courier fields for sending the item back.
     */
    public String getProvince1() {
        return province1;
    }

    public void setProvince1(String province1) {
        this.province1 = province1;
    }

    public String getCity1() {
        return city1;
    }

    public void setCity1(String city1) {
        this.city1 = city1;
    }

    public String getDistrict1() {
        return district1;
    }

    public void setDistrict1(String district1) {
        this.district1 = district1;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getCarriermen1() {
        return carriermen1;
    }

    public void setCarriermen1(String carriermen1) {
        this.carriermen1 = carriermen1;
    }

    public String getMobilephone1() {
        return mobilephone1;
    }

    public void setMobilephone1(String mobilephone1) {
        this.mobilephone1 = mobilephone1;
    }

    public String getPostname1() {
        return postname1;
    }

    public void setPostname1(String postname1) {
        this.postname1 = postname1;
    }

    public String getPostno1() {
        return postno1;
    }

    public void setPostno1(String postno1) {
        this.postno1 = postno1;
    }

    public BigDecimal getPostfee() {
        return postfee;
    }

    public void setPostfee(BigDecimal postfee) {
        this.postfee = postfee;
    }

    /**
     * Time the item was sent back. It pairs with sendperson, who sent it, and postno1, the
     * tracking number.
     */
    public Date getSendtime() {
        return sendtime;
    }

    public void setSendtime(Date sendtime) {
        this.sendtime = sendtime;
    }

    public String getSendperson() {
        return sendperson;
    }

    public void setSendperson(String sendperson) {
        this.sendperson = sendperson;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    /**
     * The reviewer and review date correspond to status 1, reviewed, in the status list.
     */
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

    /**
     * Settlement time. It is stored separately from paytime and receivetime, and each is set
     * through its own setter.
     */
    public Date getConceltime() {
        return conceltime;
    }

    public void setConceltime(Date conceltime) {
        this.conceltime = conceltime;
    }

    /**
     * Pricing time and priceperson correspond to status 3, priced.
     */
    public Date getPricetime() {
        return pricetime;
    }

    public void setPricetime(Date pricetime) {
        this.pricetime = pricetime;
    }

    public String getPriceperson() {
        return priceperson;
    }

    public void setPriceperson(String priceperson) {
        this.priceperson = priceperson;
    }

    /**
     * Payment time corresponds to status 4, paid.
     */
    public Date getPaytime() {
        return paytime;
    }

    public void setPaytime(Date paytime) {
        this.paytime = paytime;
    }

    public Date getReceivetime() {
        return receivetime;
    }

    public void setReceivetime(Date receivetime) {
        this.receivetime = receivetime;
    }

    /**
     * Returns the raw Byte code. Callers must compare it with a byte such as (byte) 3, because
     * Integer 3 does not equal Byte 3 under equals.
     */
    public Byte getStatus() {
        return status;
    }

    /**
     * Accepts any Byte, including null or codes outside 0 to 7. No order between stages is
     * enforced here.
     */
    public void setStatus(Byte status) {
        this.status = status;
    }
}
