/*
 * Extends WFootscandtlKey, keyed by footscanid and rorl, with eleven BigDecimal measures, a
 * footmarkimg string, type and digit bytes, and an img string array. Every accessor only stores or
 * returns its field, so no unit, rounding or range is applied to the measures here.
 */
package com.telmedor.ws.data.entity;

import java.math.BigDecimal;

public class WFootscandtl extends WFootscandtlKey {
    private BigDecimal length;

    private BigDecimal width;

    private BigDecimal height;

    private BigDecimal girth;

    private BigDecimal toe;

    private BigDecimal tarsal;

    private BigDecimal pocket;

    private BigDecimal archlength;

    private BigDecimal heelwidth;

    private BigDecimal insideankle;

    private BigDecimal outsideankle;

    private String footmarkimg;

    /**
     * type and digit are Byte values with no named constants here, so callers decide what each
     * value means. Both are null until set.
     */
    private Byte type;

    private Byte digit;

    /**
     * Unlike the single footmarkimg string, img is an array, so one object can hold several image
     * strings.
     */
    private String[] img;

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

    public BigDecimal getToe() {
        return toe;
    }

    public void setToe(BigDecimal toe) {
        this.toe = toe;
    }

    public BigDecimal getTarsal() {
        return tarsal;
    }

    public void setTarsal(BigDecimal tarsal) {
        this.tarsal = tarsal;
    }

    public BigDecimal getPocket() {
        return pocket;
    }

    public void setPocket(BigDecimal pocket) {
        this.pocket = pocket;
    }

    public BigDecimal getArchlength() {
        return archlength;
    }

    public void setArchlength(BigDecimal archlength) {
        this.archlength = archlength;
    }

    public BigDecimal getHeelwidth() {
        return heelwidth;
    }

    public void setHeelwidth(BigDecimal heelwidth) {
        this.heelwidth = heelwidth;
    }

    public BigDecimal getInsideankle() {
        return insideankle;
    }

    public void setInsideankle(BigDecimal insideankle) {
        this.insideankle = insideankle;
    }

    public BigDecimal getOutsideankle() {
        return outsideankle;
    }

    public void setOutsideankle(BigDecimal outsideankle) {
        this.outsideankle = outsideankle;
    }

    public String getFootmarkimg() {
        return footmarkimg;
    }

    public void setFootmarkimg(String footmarkimg) {
        this.footmarkimg = footmarkimg;
    }

    public Byte getType() {
        return type;
    }

    public void setType(Byte type) {
        this.type = type;
    }

    public Byte getDigit() {
        return digit;
    }

    public void setDigit(Byte digit) {
        this.digit = digit;
    }

    /**
     * The getter returns the stored array itself, not a copy, so writing into the returned array
     * changes this object's contents.
     */
    public String[] getImg() {
        return img;
    }

    /**
     * The setter keeps the caller's array reference, so later writes by the caller to that array
     * show through here. A null array is stored as null.
     */
    public void setImg(String[] img) {
        this.img = img;
    }
}
