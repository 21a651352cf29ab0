/*
 * Plain holder of four strings, one Integer and two Booleans; setters store values unchanged,
 * without the trimming QVisitor applies.
 */
package com.telmedor.ws.data.entity;

public class Size {
    private String sizeid;

    private String no;

    private String size;

    private String memo;

    /**
     * Boxed Integer, so null can stand for not set, distinct from any number; SizeExample filters
     * on it through andSupplieridEqualTo.
     */
    private Integer supplierid;

    /**
     * Boxed Boolean with three states: null, true and false; unboxing a null here into a boolean
     * would throw NullPointerException.
     */
    private Boolean useflag;

    private Boolean otherflag;

    public String getSizeid() {
        return sizeid;
    }

    public void setSizeid(String sizeid) {
        this.sizeid = sizeid;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public Integer getSupplierid() {
        return supplierid;
    }

    public void setSupplierid(Integer supplierid) {
        this.supplierid = supplierid;
    }

    public Boolean getUseflag() {
        return useflag;
    }

    public void setUseflag(Boolean useflag) {
        this.useflag = useflag;
    }

    public Boolean getOtherflag() {
        return otherflag;
    }

    public void setOtherflag(Boolean otherflag) {
        this.otherflag = otherflag;
    }
}
