/*
 * Holds one size-chart row as a mutable bean: an integer id, a byte size type, a size id, two
 * height values, two weight values and a short display index, each with a plain getter and setter.
 * Only the size id setter changes what it is given; every other setter stores its argument as is,
 * null included.
 */
package com.telmedor.ws.data.entity;

import java.math.BigDecimal;

public class WSizechart {
    private Integer sizechartid;

    private Byte sizetype;

    private String sizeid;

    /**
     * WSizechartExample compares Height1 with <= and Height2 with >=, so this pair acts as the low
     * and high end of a range.
     */
    private BigDecimal height1;

    private BigDecimal height2;

    private BigDecimal weight1;

    private BigDecimal weight2;

    private Short displayindex;

    public Integer getSizechartid() {
        return sizechartid;
    }

    public void setSizechartid(Integer sizechartid) {
        this.sizechartid = sizechartid;
    }

    public Byte getSizetype() {
        return sizetype;
    }

    public void setSizetype(Byte sizetype) {
        this.sizetype = sizetype;
    }

    public String getSizeid() {
        return sizeid;
    }

    public void setSizeid(String sizeid) {
        // Trims surrounding whitespace; null stays null instead of failing on trim().
        this.sizeid = sizeid == null ? null : sizeid.trim();
    }

    public BigDecimal getHeight1() {
        return height1;
    }

    public void setHeight1(BigDecimal height1) {
        this.height1 = height1;
    }

    public BigDecimal getHeight2() {
        return height2;
    }

    public void setHeight2(BigDecimal height2) {
        this.height2 = height2;
    }

    public BigDecimal getWeight1() {
        return weight1;
    }

    public void setWeight1(BigDecimal weight1) {
        this.weight1 = weight1;
    }

    public BigDecimal getWeight2() {
        return weight2;
    }

    public void setWeight2(BigDecimal weight2) {
        this.weight2 = weight2;
    }

    public Short getDisplayindex() {
        return displayindex;
    }

    public void setDisplayindex(Short displayindex) {
        this.displayindex = displayindex;
    }
}
