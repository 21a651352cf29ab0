/*
 * Holds a Long commentid together with employeeid, vipid, eshoporderid, fitting, ordertype,
 * comlevel, context text and a created Date. Every field is a boxed or reference type, so each
 * stays null until its setter runs. WGuidecommentExample builds conditions on the employeeid,
 * eshoporderid, fitting and vipid fields. The Byte fields ordertype and comlevel can hold values
 * from -128 to 127.
 */
package com.telmedor.ws.data.entity;

import java.util.Date;

public class WGuidecomment {
    private Long commentid;

    private String employeeid;

    private String vipid;

    private Integer eshoporderid;

    private Long fitting;

    private Byte ordertype;

    private Byte comlevel;

    private String context;

    private Date created;

    public Long getCommentid() {
        return commentid;
    }

    public void setCommentid(Long commentid) {
        this.commentid = commentid;
    }

    public String getEmployeeid() {
        return employeeid;
    }

    public void setEmployeeid(String employeeid) {
        this.employeeid = employeeid;
    }

    public String getVipid() {
        return vipid;
    }

    public void setVipid(String vipid) {
        this.vipid = vipid;
    }

    public Integer getEshoporderid() {
        return eshoporderid;
    }

    public void setEshoporderid(Integer eshoporderid) {
        this.eshoporderid = eshoporderid;
    }

    public Long getFitting() {
        return fitting;
    }

    public void setFitting(Long fitting) {
        this.fitting = fitting;
    }

    public Byte getOrdertype() {
        return ordertype;
    }

    public void setOrdertype(Byte ordertype) {
        this.ordertype = ordertype;
    }

    public Byte getComlevel() {
        return comlevel;
    }

    public void setComlevel(Byte comlevel) {
        this.comlevel = comlevel;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }
}
