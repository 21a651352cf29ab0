/*
 * Holds one fitting record in mutable fields: a Long id and a number string, the owning vipid,
 * department and employee ids, and a receiver with a province, city, county and address. It also
 * carries a memo, a reservation split into a Date and a text time, three Byte flags and a creation
 * Date. Unlike WFcartKey, no setter here trims or checks its input, so every value is stored
 * exactly as given, null included.
 */
package com.telmedor.ws.data.entity;

import java.util.Date;

public class WFitting {
    /**
     * Boxed Long, so null is a legal value distinct from 0. WFittingdtlKey uses the same Long type
     * for its fitting field, so the value can pass between the two without conversion.
     */
    private Long fitting;

    private String fittingno;

    private String vipid;

    private String departmentid;

    private String employeeid;

    private String receivername;

    private String provinces;

    private String city;

    private String county;

    private String addr;

    private String memo;

    /**
     * The reservation is held in two fields: reservetime is a String with no format check, and
     * reservedate is a java.util.Date. Nothing here keeps the two consistent.
     */
    private String reservetime;

    private Date reservedate;

    /**
     * The three flags are nullable Byte objects with no default, so a reader must handle null as
     * well as numeric values.
     */
    private Byte appointmented;

    private Byte visit;

    private Byte finished;

    private Date created;

    public Long getFitting() {
        return fitting;
    }

    public void setFitting(Long fitting) {
        this.fitting = fitting;
    }

    public String getFittingno() {
        return fittingno;
    }

    public void setFittingno(String fittingno) {
        this.fittingno = fittingno;
    }

    public String getVipid() {
        return vipid;
    }

    public void setVipid(String vipid) {
        this.vipid = vipid;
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

    public String getReceivername() {
        return receivername;
    }

    public void setReceivername(String receivername) {
        this.receivername = receivername;
    }

    public String getProvinces() {
        return provinces;
    }

    public void setProvinces(String provinces) {
        this.provinces = provinces;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getReservetime() {
        return reservetime;
    }

    public void setReservetime(String reservetime) {
        this.reservetime = reservetime;
    }

    public Date getReservedate() {
        return reservedate;
    }

    public void setReservedate(Date reservedate) {
        // Stores the caller's Date instance itself, not a copy, so a later change to that Date
        // object shows through getReservedate.
        this.reservedate = reservedate;
    }

    public Byte getAppointmented() {
        return appointmented;
    }

    public void setAppointmented(Byte appointmented) {
        this.appointmented = appointmented;
    }

    public Byte getVisit() {
        return visit;
    }

    public void setVisit(Byte visit) {
        this.visit = visit;
    }

    public Byte getFinished() {
        return finished;
    }

    public void setFinished(Byte finished) {
        this.finished = finished;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }
}
