/*
 * Holds one order record as a mutable bean of boxed fields, plain get/set pairs and a shallow
 * clone. Every String setter trims its argument and passes null through unchanged, while the
 * numeric, Boolean, Byte, Short and Date setters store the value exactly as given. No method
 * checks ranges or cross-field consistency, so totals such as amountsum, payed and refund are only
 * as coherent as the caller makes them. Any field left unset reads back as null, because every
 * field is an object type. clone copies the field references into a new Eshoporder, so the copy
 * shares its Date instances with the original.
 */
package com.telmedor.ws.data.entity;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Cloneable is what lets Object.clone, reached through clone below, copy this instance instead of
 * throwing CloneNotSupportedException.
 */
public class Eshoporder implements Cloneable {
    /**
     * Integer key of the order, null until set; EshoporderExample compares it with the
     * EShopOrderID column through andEshoporderidEqualTo and andEshoporderidIn.
     */
    private Integer eshoporderid;

    /**
     * Stored trimmed by setNo; EshoporderExample offers both an exact match and a like match on
     * the No column for it.
     */
    private String no;

    /**
     * Stored trimmed; EshoporderExample's andComordernoEqualTo compares it with the ComOrderNo
     * column.
     */
    private String comorderno;

    /**
     * Date is mutable and neither getDate nor setDate copies it, so the instance passed in or
     * handed out is the very one this order keeps.
     */
    private Date date;

    private String vipid;

    private String wxid;

    private String departmentid;

    private String tpDepartmentid;

    private String sendWarehouseid;

    private String sendEmployee;

    private String employeeid;

    private String employeeName;

    private Integer supplierid;

    /**
     * Short flag with no range check beyond the type itself (-32768 to 32767); EshoporderExample
     * can match it by equality, inequality or membership in a list.
     */
    private Short orderFlag;

    /**
     * Byte-typed like pointorder, tranorderflag and the Byte memo fields below, so any value from
     * -128 to 127 is accepted and no setter limits it further.
     */
    private Byte orderkind;

    private Byte pointorder;

    /**
     * Trimmed on set and matched against the Type column by EshoporderExample.andTypeEqualTo,
     * which passes its own argument on untrimmed.
     */
    private String type;

    private Byte tranorderflag;

    private Short auditflag;

    /**
     * These Boolean flags are boxed, so null is a third state next to true and false; unboxing a
     * null flag in a condition such as if (getLockFlag()) throws NullPointerException.
     */
    private Boolean lockFlag;

    /**
     * Nothing in this class ties payFlag to payNo, payTime or payed; each is set on its own.
     */
    private Boolean payFlag;

    private Boolean sendFlag;

    private Boolean tallyflag;

    private String paymenttype;

    private String payNo;

    private Date payTime;

    private Date salesTime;

    private String salesno;

    /**
     * Like date, payTime and salesTime, these Date fields are stored and returned by reference;
     * EshoporderExample can filter conceltime with a greater-than condition on ConcelTime.
     */
    private Date recievetime;

    private Date conceltime;

    /**
     * Money and point totals are BigDecimal, whose equals also compares scale: 10.0 and 10.00 are
     * not equal under equals, but compareTo returns 0 for them.
     */
    private BigDecimal amountsum;

    /**
     * Held as given; this class does not compute it from any other field.
     */
    private Integer quantitysum;

    private BigDecimal allotsales;

    private BigDecimal discountmoney;

    private BigDecimal payed;

    /**
     * As with payed and discountmoney, no rule here keeps refund within amountsum or any other
     * total.
     */
    private BigDecimal refund;

    private BigDecimal postFee;

    private String postNo;

    private String postCompanyname;

    /**
     * Trimmed on set; EshoporderExample.andDeliverytypeEqualTo matches it on the DeliveryType
     * column.
     */
    private String deliverytype;

    private String carriermen;

    private String mobilephone;

    private String tel;

    private String buyerProvince;

    private String buyerCity;

    /**
     * Each address part is trimmed separately by its own setter; only the outer whitespace goes,
     * so " Block 3 " is stored as "Block 3".
     */
    private String district;

    private String address;

    private String zip;

    private String memo;

    private String sellmemo;

    private String sellerMemo;

    private String buyerMessage;

    private String buyerPayMemo;

    private String buyerAlipayNo;

    /**
     * fromPlatform and fromId are trimmed like the other strings; EshoporderExample can filter on
     * fromPlatform through the from_platform column.
     */
    private String fromPlatform;

    private String fromId;

    private Byte interfacememo;

    /**
     * cashpaper is a BigDecimal amount and cashpaperno its trimmed String companion; nothing here
     * requires both to be set together.
     */
    private BigDecimal cashpaper;

    private String cashpaperno;

    private BigDecimal depositamount;

    private BigDecimal exchangedpoint;

    private BigDecimal recpoint;

    private BigDecimal recpointrate;

    /**
     * sendpoint is an Integer while sendtimes, recpoint and the other point values are BigDecimal,
     * so combining them needs a null check and an explicit conversion such as
     * BigDecimal.valueOf(sendpoint).
     */
    private Integer sendpoint;

    private BigDecimal sendtimes;

    private BigDecimal thissalespoint;

    /**
     * With no default assigned, these read back as null rather than false until a setter runs.
     */
    private Boolean useamount;

    private Boolean usepoint;

    private Byte paydepositmemo;

    private BigDecimal paydepositnum;

    private Byte paypointmemo;

    private BigDecimal paypointnum;

    private Byte payticketmemo;

    /**
     * promotionsid is matched by EshoporderExample.andPromotionsidEqualTo, while promotdec is a
     * separate trimmed String that nothing here keeps in step with it.
     */
    private Integer promotionsid;

    private String promotdec;

    private String distributecode;

    public Integer getEshoporderid() {
        return eshoporderid;
    }

    public void setEshoporderid(Integer eshoporderid) {
        this.eshoporderid = eshoporderid;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        // null passes through; otherwise both ends are trimmed, so " A1 " becomes "A1" and an
        // all-blank "   " becomes the empty string, not null.
        this.no = no == null ? null : no.trim();
    }

    public String getComorderno() {
        return comorderno;
    }

    public void setComorderno(String comorderno) {
        this.comorderno = comorderno == null ? null : comorderno.trim();
    }

    public Date getDate() {
        // Returns the stored Date itself, so calling setTime on the result changes this order's
        // date as well.
        return date;
    }

    public void setDate(Date date) {
        // Keeps the caller's reference; changing that Date afterwards also changes this field.
        this.date = date;
    }

    public String getVipid() {
        return vipid;
    }

    public void setVipid(String vipid) {
        this.vipid = vipid == null ? null : vipid.trim();
    }

    public String getWxid() {
        return wxid;
    }

    public void setWxid(String wxid) {
        this.wxid = wxid == null ? null : wxid.trim();
    }

    public String getDepartmentid() {
        return departmentid;
    }

    public void setDepartmentid(String departmentid) {
        this.departmentid = departmentid == null ? null : departmentid.trim();
    }

    public String getTpDepartmentid() {
        return tpDepartmentid;
    }

    public void setTpDepartmentid(String tpDepartmentid) {
        this.tpDepartmentid = tpDepartmentid == null ? null : tpDepartmentid.trim();
    }

    public String getSendWarehouseid() {
        return sendWarehouseid;
    }

    public void setSendWarehouseid(String sendWarehouseid) {
        this.sendWarehouseid = sendWarehouseid == null ? null : sendWarehouseid.trim();
    }

    public String getSendEmployee() {
        return sendEmployee;
    }

    public void setSendEmployee(String sendEmployee) {
        this.sendEmployee = sendEmployee == null ? null : sendEmployee.trim();
    }

    public String getEmployeeid() {
        return employeeid;
    }

    public void setEmployeeid(String employeeid) {
        this.employeeid = employeeid == null ? null : employeeid.trim();
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public void setEmployeeName(String employeeName) {
        this.employeeName = employeeName == null ? null : employeeName.trim();
    }

    public Integer getSupplierid() {
        return supplierid;
    }

    public void setSupplierid(Integer supplierid) {
        this.supplierid = supplierid;
    }

    public Short getOrderFlag() {
        return orderFlag;
    }

    public void setOrderFlag(Short orderFlag) {
        // Stored without validation; any Short value, including negatives, is accepted.
        this.orderFlag = orderFlag;
    }

    public Byte getOrderkind() {
        return orderkind;
    }

    public void setOrderkind(Byte orderkind) {
        this.orderkind = orderkind;
    }

    public Byte getPointorder() {
        return pointorder;
    }

    public void setPointorder(Byte pointorder) {
        this.pointorder = pointorder;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type == null ? null : type.trim();
    }

    public Byte getTranorderflag() {
        return tranorderflag;
    }

    public void setTranorderflag(Byte tranorderflag) {
        this.tranorderflag = tranorderflag;
    }

    public Short getAuditflag() {
        return auditflag;
    }

    public void setAuditflag(Short auditflag) {
        this.auditflag = auditflag;
    }

    public Boolean getLockFlag() {
        return lockFlag;
    }

    public void setLockFlag(Boolean lockFlag) {
        this.lockFlag = lockFlag;
    }

    public Boolean getPayFlag() {
        return payFlag;
    }

    public void setPayFlag(Boolean payFlag) {
        this.payFlag = payFlag;
    }

    public Boolean getSendFlag() {
        return sendFlag;
    }

    public void setSendFlag(Boolean sendFlag) {
        this.sendFlag = sendFlag;
    }

    public Boolean getTallyflag() {
        return tallyflag;
    }

    public void setTallyflag(Boolean tallyflag) {
        this.tallyflag = tallyflag;
    }

    public String getPaymenttype() {
        return paymenttype;
    }

    public void setPaymenttype(String paymenttype) {
        this.paymenttype = paymenttype == null ? null : paymenttype.trim();
    }

    public String getPayNo() {
        return payNo;
    }

    public void setPayNo(String payNo) {
        // Trimming here is independent of payFlag; setting a pay number does not mark the order as
        // paid.
        this.payNo = payNo == null ? null : payNo.trim();
    }

    public Date getPayTime() {
        return payTime;
    }

    public void setPayTime(Date payTime) {
        this.payTime = payTime;
    }

    public Date getSalesTime() {
        return salesTime;
    }

    public void setSalesTime(Date salesTime) {
        this.salesTime = salesTime;
    }

    public String getSalesno() {
        return salesno;
    }

    public void setSalesno(String salesno) {
        this.salesno = salesno == null ? null : salesno.trim();
    }

    public Date getRecievetime() {
        return recievetime;
    }

    public void setRecievetime(Date recievetime) {
        this.recievetime = recievetime;
    }

    public Date getConceltime() {
        return conceltime;
    }

    public void setConceltime(Date conceltime) {
        this.conceltime = conceltime;
    }

    public BigDecimal getAmountsum() {
        return amountsum;
    }

    public void setAmountsum(BigDecimal amountsum) {
        // Stored as is, keeping the caller's scale: a value built from "12.5" keeps scale 1 and is
        // not rounded to two places.
        this.amountsum = amountsum;
    }

    public Integer getQuantitysum() {
        return quantitysum;
    }

    public void setQuantitysum(Integer quantitysum) {
        // Accepts null, zero and negative counts alike; there is no check.
        this.quantitysum = quantitysum;
    }

    public BigDecimal getAllotsales() {
        return allotsales;
    }

    public void setAllotsales(BigDecimal allotsales) {
        this.allotsales = allotsales;
    }

    public BigDecimal getDiscountmoney() {
        return discountmoney;
    }

    public void setDiscountmoney(BigDecimal discountmoney) {
        this.discountmoney = discountmoney;
    }

    public BigDecimal getPayed() {
        return payed;
    }

    public void setPayed(BigDecimal payed) {
        this.payed = payed;
    }

    public BigDecimal getRefund() {
        return refund;
    }

    public void setRefund(BigDecimal refund) {
        this.refund = refund;
    }

    public BigDecimal getPostFee() {
        return postFee;
    }

    public void setPostFee(BigDecimal postFee) {
        this.postFee = postFee;
    }

    public String getPostNo() {
        return postNo;
    }

    public void setPostNo(String postNo) {
        this.postNo = postNo == null ? null : postNo.trim();
    }

    public String getPostCompanyname() {
        return postCompanyname;
    }

    public void setPostCompanyname(String postCompanyname) {
        this.postCompanyname = postCompanyname == null ? null : postCompanyname.trim();
    }

    public String getDeliverytype() {
        return deliverytype;
    }

    public void setDeliverytype(String deliverytype) {
        this.deliverytype = deliverytype == null ? null : deliverytype.trim();
    }

    public String getCarriermen() {
        return carriermen;
    }

    public void setCarriermen(String carriermen) {
        this.carriermen = carriermen == null ? null : carriermen.trim();
    }

    public String getMobilephone() {
        return mobilephone;
    }

    public void setMobilephone(String mobilephone) {
        // Only the outer whitespace is removed and inner spaces stay: " 12 34 " is stored as "12
        // 34".
        this.mobilephone = mobilephone == null ? null : mobilephone.trim();
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel == null ? null : tel.trim();
    }

    public String getBuyerProvince() {
        return buyerProvince;
    }

    public void setBuyerProvince(String buyerProvince) {
        this.buyerProvince = buyerProvince == null ? null : buyerProvince.trim();
    }

    public String getBuyerCity() {
        return buyerCity;
    }

    public void setBuyerCity(String buyerCity) {
        this.buyerCity = buyerCity == null ? null : buyerCity.trim();
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district == null ? null : district.trim();
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address == null ? null : address.trim();
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip == null ? null : zip.trim();
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo == null ? null : memo.trim();
    }

    public String getSellmemo() {
        return sellmemo;
    }

    public void setSellmemo(String sellmemo) {
        this.sellmemo = sellmemo == null ? null : sellmemo.trim();
    }

    public String getSellerMemo() {
        return sellerMemo;
    }

    public void setSellerMemo(String sellerMemo) {
        this.sellerMemo = sellerMemo == null ? null : sellerMemo.trim();
    }

    public String getBuyerMessage() {
        return buyerMessage;
    }

    public void setBuyerMessage(String buyerMessage) {
        this.buyerMessage = buyerMessage == null ? null : buyerMessage.trim();
    }

    public String getBuyerPayMemo() {
        return buyerPayMemo;
    }

    public void setBuyerPayMemo(String buyerPayMemo) {
        this.buyerPayMemo = buyerPayMemo == null ? null : buyerPayMemo.trim();
    }

    public String getBuyerAlipayNo() {
        return buyerAlipayNo;
    }

    public void setBuyerAlipayNo(String buyerAlipayNo) {
        this.buyerAlipayNo = buyerAlipayNo == null ? null : buyerAlipayNo.trim();
    }

    public String getFromPlatform() {
        return fromPlatform;
    }

    public void setFromPlatform(String fromPlatform) {
        this.fromPlatform = fromPlatform == null ? null : fromPlatform.trim();
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId == null ? null : fromId.trim();
    }

    public Byte getInterfacememo() {
        return interfacememo;
    }

    public void setInterfacememo(Byte interfacememo) {
        this.interfacememo = interfacememo;
    }

    public BigDecimal getCashpaper() {
        return cashpaper;
    }

    public void setCashpaper(BigDecimal cashpaper) {
        this.cashpaper = cashpaper;
    }

    public String getCashpaperno() {
        return cashpaperno;
    }

    public void setCashpaperno(String cashpaperno) {
        this.cashpaperno = cashpaperno == null ? null : cashpaperno.trim();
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

    public BigDecimal getRecpoint() {
        return recpoint;
    }

    public void setRecpoint(BigDecimal recpoint) {
        this.recpoint = recpoint;
    }

    public BigDecimal getRecpointrate() {
        return recpointrate;
    }

    public void setRecpointrate(BigDecimal recpointrate) {
        this.recpointrate = recpointrate;
    }

    public Integer getSendpoint() {
        return sendpoint;
    }

    public void setSendpoint(Integer sendpoint) {
        this.sendpoint = sendpoint;
    }

    public BigDecimal getSendtimes() {
        return sendtimes;
    }

    public void setSendtimes(BigDecimal sendtimes) {
        this.sendtimes = sendtimes;
    }

    public BigDecimal getThissalespoint() {
        return thissalespoint;
    }

    public void setThissalespoint(BigDecimal thissalespoint) {
        this.thissalespoint = thissalespoint;
    }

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

    public Byte getPaydepositmemo() {
        return paydepositmemo;
    }

    public void setPaydepositmemo(Byte paydepositmemo) {
        this.paydepositmemo = paydepositmemo;
    }

    public BigDecimal getPaydepositnum() {
        return paydepositnum;
    }

    public void setPaydepositnum(BigDecimal paydepositnum) {
        this.paydepositnum = paydepositnum;
    }

    public Byte getPaypointmemo() {
        return paypointmemo;
    }

    public void setPaypointmemo(Byte paypointmemo) {
        this.paypointmemo = paypointmemo;
    }

    public BigDecimal getPaypointnum() {
        return paypointnum;
    }

    public void setPaypointnum(BigDecimal paypointnum) {
        this.paypointnum = paypointnum;
    }

    public Byte getPayticketmemo() {
        return payticketmemo;
    }

    public void setPayticketmemo(Byte payticketmemo) {
        this.payticketmemo = payticketmemo;
    }

    public Integer getPromotionsid() {
        return promotionsid;
    }

    public void setPromotionsid(Integer promotionsid) {
        this.promotionsid = promotionsid;
    }

    public String getPromotdec() {
        return promotdec;
    }

    public void setPromotdec(String promotdec) {
        this.promotdec = promotdec == null ? null : promotdec.trim();
    }

    public String getDistributecode() {
        return distributecode;
    }

    public void setDistributecode(String distributecode) {
        this.distributecode = distributecode == null ? null : distributecode.trim();
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot occur while the class implements Cloneable; wrapping it as an unchecked
            // exception keeps clone free of a throws clause.
            throw new IllegalStateException(e);
        }
    }
}
