/*
 * Holds one row of foot measurements that points to a scan record through footscanid. It exposes
 * plain getters and setters with no validation, defaults or trimming. Dimensions are BigDecimal so
 * their decimal scale is kept exactly, while number, size, shoetreecode and star stay as text.
 */
package com.telmedor.ws.data.entity;

import java.math.BigDecimal;

public class WFootsize {
    /**
     * Integer wrapper rather than int, so an unsaved or unloaded row can leave the key null
     * instead of 0.
     */
    private Integer footsizeid;

    /**
     * Links this row to its scan; WFootsizeExample filters on the same value through its
     * FootScanID equality condition.
     */
    private Integer footscanid;

    private String number;

    private String size;

    /**
     * Length, width, height, girth and archlength use BigDecimal, so a value such as 24.50 keeps
     * both decimal places instead of becoming a binary double approximation.
     */
    private BigDecimal length;

    private BigDecimal width;

    private BigDecimal height;

    private BigDecimal girth;

    private BigDecimal archlength;

    private String shoetreecode;

    private String star;

    /**
     * Byte wrapper, so any stored count lies between -128 and 127 or is null.
     */
    private Byte total;

    public Integer getFootsizeid() {
        return footsizeid;
    }

    public void setFootsizeid(Integer footsizeid) {
        this.footsizeid = footsizeid;
    }

    public Integer getFootscanid() {
        return footscanid;
    }

    public void setFootscanid(Integer footscanid) {
        this.footscanid = footscanid;
    }

    public String getNumber() {
        return number;
    }

    /**
     * Stores the string exactly as given; unlike WGcart, no whitespace is trimmed here.
     */
    public void setNumber(String number) {
        this.number = number;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public BigDecimal getLength() {
        return length;
    }

    public void setLength(BigDecimal length) {
        this.length = length;
    }

    public BigDecimal getWidth() {
        return width;
    }

    public void setWidth(BigDecimal width) {
        this.width = width;
    }

    public BigDecimal getHeight() {
        return height;
    }

    public void setHeight(BigDecimal height) {
        this.height = height;
    }

    public BigDecimal getGirth() {
        return girth;
    }

    public void setGirth(BigDecimal girth) {
        this.girth = girth;
    }

    public BigDecimal getArchlength() {
        return archlength;
    }

    public void setArchlength(BigDecimal archlength) {
        this.archlength = archlength;
    }

    public String getShoetreecode() {
        return shoetreecode;
    }

    public void setShoetreecode(String shoetreecode) {
        this.shoetreecode = shoetreecode;
    }

    public String getStar() {
        return star;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public Byte getTotal() {
        return total;
    }

    public void setTotal(Byte total) {
        this.total = total;
    }
}
