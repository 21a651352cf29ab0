/*
 * Holds one departmentid with twelve numbered sales aims, sell1aim through sell12aim, in a single
 * flat object, while WDeptmonthaim holds one aim per year-and-month key. Each numbered field is a
 * separate BigDecimal with its own getter and setter, and there is no array to index them. Code
 * that picks an aim by number must therefore name the matching accessor. The class does not extend
 * WDeptmonthaimKey and carries no year, so the caller supplies which year the twelve values belong
 * to.
 */
package com.telmedor.ws.data.entity;

import java.math.BigDecimal;

public class WDeptmonthaimExtend {

    private String departmentid;

    /**
     * Numbering runs from 1 to 12 and there is no sell0aim. A zero-based index must be shifted by
     * one before choosing an accessor: index 0 maps to sell1aim and index 11 to sell12aim.
     */
    private BigDecimal sell1aim;

    private BigDecimal sell2aim;

    private BigDecimal sell3aim;

    private BigDecimal sell4aim;

    private BigDecimal sell5aim;

    private BigDecimal sell6aim;

    private BigDecimal sell7aim;

    private BigDecimal sell8aim;

    private BigDecimal sell9aim;

    private BigDecimal sell10aim;

    private BigDecimal sell11aim;

    private BigDecimal sell12aim;

    public String getDepartmentid() {
        return departmentid;
    }

    public void setDepartmentid(String departmentid) {
        this.departmentid = departmentid;
    }

    public BigDecimal getSell1aim() {
        return sell1aim;
    }

    public void setSell1aim(BigDecimal sell1aim) {
        this.sell1aim = sell1aim;
    }

    public BigDecimal getSell2aim() {
        return sell2aim;
    }

    public void setSell2aim(BigDecimal sell2aim) {
        this.sell2aim = sell2aim;
    }

    public BigDecimal getSell3aim() {
        return sell3aim;
    }

    public void setSell3aim(BigDecimal sell3aim) {
        this.sell3aim = sell3aim;
    }

    public BigDecimal getSell4aim() {
        return sell4aim;
    }

    public void setSell4aim(BigDecimal sell4aim) {
        this.sell4aim = sell4aim;
    }

    public BigDecimal getSell5aim() {
        return sell5aim;
    }

    public void setSell5aim(BigDecimal sell5aim) {
        this.sell5aim = sell5aim;
    }

    public BigDecimal getSell6aim() {
        return sell6aim;
    }

    public void setSell6aim(BigDecimal sell6aim) {
        this.sell6aim = sell6aim;
    }

    public BigDecimal getSell7aim() {
        return sell7aim;
    }

    public void setSell7aim(BigDecimal sell7aim) {
        this.sell7aim = sell7aim;
    }

    public BigDecimal getSell8aim() {
        return sell8aim;
    }

    public void setSell8aim(BigDecimal sell8aim) {
        this.sell8aim = sell8aim;
    }

    public BigDecimal getSell9aim() {
        return sell9aim;
    }

    public void setSell9aim(BigDecimal sell9aim) {
        this.sell9aim = sell9aim;
    }

    public BigDecimal getSell10aim() {
        return sell10aim;
    }

    public void setSell10aim(BigDecimal sell10aim) {
        this.sell10aim = sell10aim;
    }

    public BigDecimal getSell11aim() {
        return sell11aim;
    }

    public void setSell11aim(BigDecimal sell11aim) {
        this.sell11aim = sell11aim;
    }

    /**
     * This is the last of the twelve; any number past 12 has no field here.
     */
    public BigDecimal getSell12aim() {
        return sell12aim;
    }

    public void setSell12aim(BigDecimal sell12aim) {
        this.sell12aim = sell12aim;
    }
}
