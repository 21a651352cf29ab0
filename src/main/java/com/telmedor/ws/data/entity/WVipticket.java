/*
 * Carries one ticket record tied to a vipid, with identifiers, a status code, several timestamps
 * and present-related details. It only stores values: no method checks that begintime precedes
 * endtime or that status falls within any set. String setters trim whitespace and pass null
 * through, while Date setters keep the caller's object rather than a copy.
 */
package com.telmedor.ws.data.entity;

import java.util.Date;

public class WVipticket {
    /**
     * Both ticketno and ticketid are boxed Long, so either may be null until set; nothing in this
     * class ties one to the other.
     */
    private Long ticketno;

    private Long ticketid;

    private String vipid;

    /**
     * A Byte spans -128 to 127 and is stored without validation; WVipticketExample filters on it
     * with "=" and "<>".
     */
    private Byte status;

    /**
     * Dates are held by reference, so if a caller later changes the same Date object, this record
     * changes too.
     */
    private Date begintime;

    private Date endtime;

    private Date gettime;

    private Date usetime;

    private String departmentid;

    private String employeeid;

    private String guideid;

    /**
     * A boxed Integer, so null means unset; WVipticketExample can match it by equality.
     */
    private Integer eshoporderid;

    private String giftcardno;

    /**
     * A Byte flag with no declared set of values; presentdate and presentvipid are set
     * independently, so nothing forces them to agree with it.
     */
    private Byte presentflag;

    private Date presentdate;

    private String presentvipid;

    private String erpticketno;

    private Byte interfacememo;

    public Long getTicketno() {
        return ticketno;
    }

    public void setTicketno(Long ticketno) {
        this.ticketno = ticketno;
    }

    public Long getTicketid() {
        return ticketid;
    }

    public void setTicketid(Long ticketid) {
        this.ticketid = ticketid;
    }

    public String getVipid() {
        return vipid;
    }

    public void setVipid(String vipid) {
        // Trimming stores " V001 " as "V001", and null stays null rather than becoming empty.
        this.vipid = vipid == null ? null : vipid.trim();
    }

    public Byte getStatus() {
        return status;
    }

    public void setStatus(Byte status) {
        this.status = status;
    }

    public Date getBegintime() {
        return begintime;
    }

    public void setBegintime(Date begintime) {
        this.begintime = begintime;
    }

    public Date getEndtime() {
        return endtime;
    }

    public void setEndtime(Date endtime) {
        this.endtime = endtime;
    }

    public Date getGettime() {
        return gettime;
    }

    public void setGettime(Date gettime) {
        this.gettime = gettime;
    }

    public Date getUsetime() {
        return usetime;
    }

    public void setUsetime(Date usetime) {
        this.usetime = usetime;
    }

    public String getDepartmentid() {
        return departmentid;
    }

    public void setDepartmentid(String departmentid) {
        this.departmentid = departmentid == null ? null : departmentid.trim();
    }

    public String getEmployeeid() {
        return employeeid;
    }

    public void setEmployeeid(String employeeid) {
        this.employeeid = employeeid == null ? null : employeeid.trim();
    }

    public String getGuideid() {
        return guideid;
    }

    public void setGuideid(String guideid) {
        this.guideid = guideid == null ? null : guideid.trim();
    }

    public Integer getEshoporderid() {
        return eshoporderid;
    }

    public void setEshoporderid(Integer eshoporderid) {
        this.eshoporderid = eshoporderid;
    }

    public String getGiftcardno() {
        return giftcardno;
    }

    public void setGiftcardno(String giftcardno) {
        this.giftcardno = giftcardno == null ? null : giftcardno.trim();
    }

    public Byte getPresentflag() {
        return presentflag;
    }

    public void setPresentflag(Byte presentflag) {
        this.presentflag = presentflag;
    }

    public Date getPresentdate() {
        return presentdate;
    }

    public void setPresentdate(Date presentdate) {
        this.presentdate = presentdate;
    }

    public String getPresentvipid() {
        return presentvipid;
    }

    public void setPresentvipid(String presentvipid) {
        this.presentvipid = presentvipid == null ? null : presentvipid.trim();
    }

    public String getErpticketno() {
        return erpticketno;
    }

    public void setErpticketno(String erpticketno) {
        this.erpticketno = erpticketno == null ? null : erpticketno.trim();
    }

    public Byte getInterfacememo() {
        return interfacememo;
    }

    public void setInterfacememo(Byte interfacememo) {
        this.interfacememo = interfacememo;
    }
}
