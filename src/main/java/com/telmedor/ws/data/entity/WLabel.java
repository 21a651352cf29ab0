/*
 * Holds one label's settings: name, type, colour, display order, minimum and maximum bounds for
 * three quantities, and a further id. All fields start null. The two String setters trim their
 * input while every other setter stores its argument unchanged, so code comparing names or colours
 * sees the trimmed form.
 */
package com.telmedor.ws.data.entity;

import java.math.BigDecimal;

public class WLabel {
    private Integer labelid;

    private String labelname;

    private Byte labeltype;

    private String color;

    private Short showindex;

    /**
     * Each min/max pair is stored independently; nothing here checks that the minimum is not above
     * the maximum or that both are set.
     */
    private Short minlastbuy;

    private Short maxlastbuy;

    private Short minbuynum;

    private Short maxbuynum;

    /**
     * BigDecimal keeps these bounds exact, e.g. 0.1 stays 0.1 rather than a binary approximation,
     * and keeps whatever scale the caller supplied.
     */
    private BigDecimal minbuymoney;

    private BigDecimal maxbuymoney;

    private Integer qtid;

    public Integer getLabelid() {
        return labelid;
    }

    public void setLabelid(Integer labelid) {
        this.labelid = labelid;
    }

    public String getLabelname() {
        return labelname;
    }

    public void setLabelname(String labelname) {
        // Trims on write, so "  VIP " is stored as "VIP" and an all-blank string becomes empty
        // rather than null; null itself passes through.
        this.labelname = labelname == null ? null : labelname.trim();
    }

    public Byte getLabeltype() {
        return labeltype;
    }

    public void setLabeltype(Byte labeltype) {
        this.labeltype = labeltype;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        // Same trimming as the name, so surrounding spaces never reach the stored colour.
        this.color = color == null ? null : color.trim();
    }

    public Short getShowindex() {
        return showindex;
    }

    public void setShowindex(Short showindex) {
        this.showindex = showindex;
    }

    public Short getMinlastbuy() {
        return minlastbuy;
    }

    public void setMinlastbuy(Short minlastbuy) {
        this.minlastbuy = minlastbuy;
    }

    public Short getMaxlastbuy() {
        return maxlastbuy;
    }

    public void setMaxlastbuy(Short maxlastbuy) {
        this.maxlastbuy = maxlastbuy;
    }

    public Short getMinbuynum() {
        return minbuynum;
    }

    public void setMinbuynum(Short minbuynum) {
        this.minbuynum = minbuynum;
    }

    public Short getMaxbuynum() {
        return maxbuynum;
    }

    public void setMaxbuynum(Short maxbuynum) {
        this.maxbuynum = maxbuynum;
    }

    public BigDecimal getMinbuymoney() {
        return minbuymoney;
    }

    public void setMinbuymoney(BigDecimal minbuymoney) {
        this.minbuymoney = minbuymoney;
    }

    public BigDecimal getMaxbuymoney() {
        return maxbuymoney;
    }

    public void setMaxbuymoney(BigDecimal maxbuymoney) {
        this.maxbuymoney = maxbuymoney;
    }

    public Integer getQtid() {
        return qtid;
    }

    public void setQtid(Integer qtid) {
        this.qtid = qtid;
    }
}
