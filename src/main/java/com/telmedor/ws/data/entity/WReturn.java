/*
 * Holds a flat record of identifiers, names, dates, amounts and small codes as private fields,
 * each exposed through one getter and one setter with no validation or cross-field logic. The only
 * change on write is that every String setter trims surrounding whitespace from non-null input,
 * while the Long, Integer, Byte, BigDecimal and Date setters store the argument as given. Getters
 * return the stored value unchanged, so text read back is always in trimmed form.
 */
package com.telmedor.ws.data.entity;

import java.math.BigDecimal;
import java.util.Date;

public class WReturn {
    /**
     * Every field is a wrapper or reference type, so each reads as null until its setter runs;
     * nothing here supplies a default.
     */
    private Long returnid;

    private String returnno;

    private String returnSn;

    private String no;

    private Integer eshoporderid;

    private String vipid;

    private String departmentid;

    private Byte status;

    private Byte reasonid;

    private String resean;

    private Date createdate;

    private Date confirmdate;

    private String comfrimer;

    private Date deliverdate;

    private Date recievedate;

    private String reciever;

    private String recieveshop;

    private Date finishdate;

    private String finisher;

    private Date canceldate;

    private String cancelperson;

    private String deliverytype;

    private String postNo;

    private String postCompanyname;

    private BigDecimal postFee;

    private String state;

    private String city;

    private String direct;

    private String adress;

    private BigDecimal payed;

    private String paymenttype;

    private BigDecimal returnmoney;

    private BigDecimal discountmoney;

    private BigDecimal depositamount;

    private BigDecimal exchangedpoint;

    private BigDecimal ticketmony;

    private Byte tickettoamount;

    private BigDecimal recpoint;

    private BigDecimal recpointrate;

    private Integer sendpoint;

    private BigDecimal sendtimes;

    private Integer returnpoint;

    private Byte returnpointmemo;

    private Byte returndepositmemo;

    private Byte pointorder;

    private Byte interfacememo;

    public Long getReturnid() {
        return returnid;
    }

    public void setReturnid(Long returnid) {
        this.returnid = returnid;
    }

    public String getReturnno() {
        return returnno;
    }

    public void setReturnno(String returnno) {
        // Null stays null; otherwise String.trim() removes leading and trailing characters up to
        // U+0020, so "  R-17 " is stored as "R-17" and a value of only spaces becomes the empty
        // string.
        this.returnno = returnno == null ? null : returnno.trim();
    }

    public String getReturnSn() {
        return returnSn;
    }

    public void setReturnSn(String returnSn) {
        this.returnSn = returnSn == null ? null : returnSn.trim();
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        // Interior spaces survive the trim, so " A B " is stored as "A B".
        this.no = no == null ? null : no.trim();
    }

    public Integer getEshoporderid() {
        return eshoporderid;
    }

    public void setEshoporderid(Integer eshoporderid) {
        // Stored as passed with no trimming or range check; passing null clears it.
        this.eshoporderid = eshoporderid;
    }

    public String getVipid() {
        return vipid;
    }

    public void setVipid(String vipid) {
        this.vipid = vipid == null ? null : vipid.trim();
    }

    public String getDepartmentid() {
        return departmentid;
    }

    public void setDepartmentid(String departmentid) {
        this.departmentid = departmentid == null ? null : departmentid.trim();
    }

    public Byte getStatus() {
        return status;
    }

    public void setStatus(Byte status) {
        // Byte holds -128 to 127, so a caller with an int must cast, as in setStatus((byte) 3);
        // the value is stored unchanged.
        this.status = status;
    }

    public Byte getReasonid() {
        return reasonid;
    }

    public void setReasonid(Byte reasonid) {
        this.reasonid = reasonid;
    }

    public String getResean() {
        return resean;
    }

    public void setResean(String resean) {
        // The value read back may be shorter than the one set, since "late " is returned as
        // "late".
        this.resean = resean == null ? null : resean.trim();
    }

    public Date getCreatedate() {
        return createdate;
    }

    public void setCreatedate(Date createdate) {
        // Stores the caller's java.util.Date reference itself; because Date is mutable, a later
        // setTime on that object changes what getCreatedate returns.
        this.createdate = createdate;
    }

    public Date getConfirmdate() {
        return confirmdate;
    }

    public void setConfirmdate(Date confirmdate) {
        this.confirmdate = confirmdate;
    }

    public String getComfrimer() {
        return comfrimer;
    }

    public void setComfrimer(String comfrimer) {
        this.comfrimer = comfrimer == null ? null : comfrimer.trim();
    }

    public Date getDeliverdate() {
        return deliverdate;
    }

    public void setDeliverdate(Date deliverdate) {
        this.deliverdate = deliverdate;
    }

    public Date getRecievedate() {
        return recievedate;
    }

    public void setRecievedate(Date recievedate) {
        this.recievedate = recievedate;
    }

    public String getReciever() {
        return reciever;
    }

    public void setReciever(String reciever) {
        this.reciever = reciever == null ? null : reciever.trim();
    }

    public String getRecieveshop() {
        return recieveshop;
    }

    public void setRecieveshop(String recieveshop) {
        this.recieveshop = recieveshop == null ? null : recieveshop.trim();
    }

    public Date getFinishdate() {
        // Returns the stored Date object, so a caller that mutates the result also changes this
        // record's finishdate.
        return finishdate;
    }

    public void setFinishdate(Date finishdate) {
        this.finishdate = finishdate;
    }

    public String getFinisher() {
        return finisher;
    }

    public void setFinisher(String finisher) {
        this.finisher = finisher == null ? null : finisher.trim();
    }

    public Date getCanceldate() {
        return canceldate;
    }

    public void setCanceldate(Date canceldate) {
        this.canceldate = canceldate;
    }

    public String getCancelperson() {
        return cancelperson;
    }

    public void setCancelperson(String cancelperson) {
        this.cancelperson = cancelperson == null ? null : cancelperson.trim();
    }

    public String getDeliverytype() {
        return deliverytype;
    }

    public void setDeliverytype(String deliverytype) {
        this.deliverytype = deliverytype == null ? null : deliverytype.trim();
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

    public BigDecimal getPostFee() {
        return postFee;
    }

    public void setPostFee(BigDecimal postFee) {
        // BigDecimal is immutable, so the shared reference cannot change later; its scale is kept,
        // so 12.50 and 12.5 differ under BigDecimal.equals.
        this.postFee = postFee;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state == null ? null : state.trim();
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city == null ? null : city.trim();
    }

    public String getDirect() {
        return direct;
    }

    public void setDirect(String direct) {
        this.direct = direct == null ? null : direct.trim();
    }

    public String getAdress() {
        return adress;
    }

    public void setAdress(String adress) {
        // An empty string left after trimming is stored as empty, not turned into null.
        this.adress = adress == null ? null : adress.trim();
    }

    public BigDecimal getPayed() {
        return payed;
    }

    public void setPayed(BigDecimal payed) {
        // No sign or scale rule is applied, so a negative amount or one with many decimal places
        // is kept exactly.
        this.payed = payed;
    }

    public String getPaymenttype() {
        return paymenttype;
    }

    public void setPaymenttype(String paymenttype) {
        this.paymenttype = paymenttype == null ? null : paymenttype.trim();
    }

    public BigDecimal getReturnmoney() {
        return returnmoney;
    }

    public void setReturnmoney(BigDecimal returnmoney) {
        // Set independently of payed, discountmoney and the other amounts; nothing in this class
        // derives one amount from another.
        this.returnmoney = returnmoney;
    }

    public BigDecimal getDiscountmoney() {
        return discountmoney;
    }

    public void setDiscountmoney(BigDecimal discountmoney) {
        this.discountmoney = discountmoney;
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

    public BigDecimal getTicketmony() {
        return ticketmony;
    }

    public void setTicketmony(BigDecimal ticketmony) {
        this.ticketmony = ticketmony;
    }

    public Byte getTickettoamount() {
        return tickettoamount;
    }

    public void setTickettoamount(Byte tickettoamount) {
        // A Byte rather than a Boolean, so any of the 256 values from -128 to 127 can be stored,
        // not just two.
        this.tickettoamount = tickettoamount;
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
        // The rate is held as an exact BigDecimal; no multiplication with recpoint happens in this
        // class.
        this.recpointrate = recpointrate;
    }

    public Integer getSendpoint() {
        return sendpoint;
    }

    public void setSendpoint(Integer sendpoint) {
        // An Integer, so only whole numbers fit here, whereas the neighbouring sendtimes is a
        // BigDecimal and can hold 1.5.
        this.sendpoint = sendpoint;
    }

    public BigDecimal getSendtimes() {
        return sendtimes;
    }

    public void setSendtimes(BigDecimal sendtimes) {
        this.sendtimes = sendtimes;
    }

    public Integer getReturnpoint() {
        return returnpoint;
    }

    public void setReturnpoint(Integer returnpoint) {
        // May be null, and unboxing it into an int without a null check throws
        // NullPointerException.
        this.returnpoint = returnpoint;
    }

    public Byte getReturnpointmemo() {
        return returnpointmemo;
    }

    public void setReturnpointmemo(Byte returnpointmemo) {
        // Like status, reasonid and the other Byte fields, it accepts any byte value and is not
        // checked against a fixed set.
        this.returnpointmemo = returnpointmemo;
    }

    public Byte getReturndepositmemo() {
        return returndepositmemo;
    }

    public void setReturndepositmemo(Byte returndepositmemo) {
        this.returndepositmemo = returndepositmemo;
    }

    public Byte getPointorder() {
        return pointorder;
    }

    public void setPointorder(Byte pointorder) {
        this.pointorder = pointorder;
    }

    public Byte getInterfacememo() {
        return interfacememo;
    }

    public void setInterfacememo(Byte interfacememo) {
        // As with every non-String field, the value, null included, is stored without change.
        this.interfacememo = interfacememo;
    }
}
