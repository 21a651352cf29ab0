/*
 * Plain record holding String ids, an Integer count, two Byte codes and two Date timestamps, each
 * behind a getter and setter that store and return the value unchanged.
 */
package com.telmedor.ws.data.entity;

import java.util.Date;

public class QVisitorrecord {
    private String id;

    private String visitorid;

    private String employeeid;

    private Integer number;

    /**
     * reason and statc are Byte, so only values from -128 to 127 fit. Calling equals with an int
     * literal returns false, because the literal boxes to Integer.
     */
    private Byte reason;

    private Byte statc;

    /**
     * java.util.Date is mutable, and the accessors store and return the same instance. Changing a
     * Date after setCometime or setLeavetime therefore changes the value held here. The two times
     * are set independently, with no ordering check between them.
     */
    private Date cometime;

    private Date leavetime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVisitorid() {
        return visitorid;
    }

    public void setVisitorid(String visitorid) {
        this.visitorid = visitorid;
    }

    public String getEmployeeid() {
        return employeeid;
    }

    public void setEmployeeid(String employeeid) {
        this.employeeid = employeeid;
    }

    public Integer getNumber() {
        return number;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    public Byte getReason() {
        return reason;
    }

    public void setReason(Byte reason) {
        this.reason = reason;
    }

    public Byte getStatc() {
        return statc;
    }

    public void setStatc(Byte statc) {
        this.statc = statc;
    }

    public Date getCometime() {
        return cometime;
    }

    public void setCometime(Date cometime) {
        this.cometime = cometime;
    }

    public Date getLeavetime() {
        return leavetime;
    }

    public void setLeavetime(Date leavetime) {
        this.leavetime = leavetime;
    }
}
