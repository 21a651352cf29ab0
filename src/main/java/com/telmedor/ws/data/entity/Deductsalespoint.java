/*
 * Plain data record describing one deduction of sales points. It holds the vip id, the amount, a
 * reason and date, the editor, the related sale's id and number, the department and a style value.
 * Getters and setters pass values through unchanged, with no validation.
 */
package com.telmedor.ws.data.entity;

import java.math.BigDecimal;
import java.util.Date;

public class Deductsalespoint {
    private Integer deductsalespointid;

    private String vipid;

    /**
     * BigDecimal keeps fractional point amounts exact; nothing here rejects negative or null
     * values.
     */
    private BigDecimal deductsalespoint;

    private String deductreason;

    /**
     * The Date is mutable and shared with callers, so changing the returned object changes this
     * record.
     */
    private Date deductdate;

    private String editor;

    private String possalesid;

    /**
     * The sale's id and number are both strings, and this class does not keep them consistent with
     * each other.
     */
    private String possalesno;

    private String departmentid;

    /**
     * Byte style is null until set and can only hold -128 to 127.
     */
    private Byte style;

    public Integer getDeductsalespointid() {
        return deductsalespointid;
    }

    public void setDeductsalespointid(Integer deductsalespointid) {
        this.deductsalespointid = deductsalespointid;
    }

    public String getVipid() {
        return vipid;
    }

    public void setVipid(String vipid) {
        this.vipid = vipid;
    }

    public BigDecimal getDeductsalespoint() {
        return deductsalespoint;
    }

    public void setDeductsalespoint(BigDecimal deductsalespoint) {
        this.deductsalespoint = deductsalespoint;
    }

    public String getDeductreason() {
        return deductreason;
    }

    public void setDeductreason(String deductreason) {
        this.deductreason = deductreason;
    }

    public Date getDeductdate() {
        return deductdate;
    }

    public void setDeductdate(Date deductdate) {
        this.deductdate = deductdate;
    }

    public String getEditor() {
        return editor;
    }

    public void setEditor(String editor) {
        this.editor = editor;
    }

    public String getPossalesid() {
        return possalesid;
    }

    public void setPossalesid(String possalesid) {
        this.possalesid = possalesid;
    }

    public String getPossalesno() {
        return possalesno;
    }

    public void setPossalesno(String possalesno) {
        this.possalesno = possalesno;
    }

    public String getDepartmentid() {
        return departmentid;
    }

    public void setDepartmentid(String departmentid) {
        this.departmentid = departmentid;
    }

    public Byte getStyle() {
        return style;
    }

    public void setStyle(Byte style) {
        this.style = style;
    }
}
