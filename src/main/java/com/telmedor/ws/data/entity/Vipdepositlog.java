/*
 * Holds one deposit log row: an Integer id, the VIP id, a date, a BigDecimal deposit amount, and
 * memo, editor, departmentid and possalesno text. String setters trim surrounding whitespace and
 * let null through.
 */
package com.telmedor.ws.data.entity;

import java.math.BigDecimal;
import java.util.Date;

public class Vipdepositlog {
    private Integer vipdepositlogid;

    private String vipid;

    private Date date;

    private BigDecimal depositamount;

    private String memo;

    private String editor;

    private String departmentid;

    private String possalesno;

    public Integer getVipdepositlogid() {
        return vipdepositlogid;
    }

    public void setVipdepositlogid(Integer vipdepositlogid) {
        this.vipdepositlogid = vipdepositlogid;
    }

    public String getVipid() {
        return vipid;
    }

    public void setVipid(String vipid) {
        this.vipid = vipid == null ? null : vipid.trim();
    }

    public Date getDate() {
        return date;
    }

    /**
     * The Date reference is stored as given, so later changes to that Date object show through
     * this entry.
     */
    public void setDate(Date date) {
        this.date = date;
    }

    public BigDecimal getDepositamount() {
        return depositamount;
    }

    /**
     * Kept with the caller's scale, such as 10.50; no rounding or sign check is done.
     */
    public void setDepositamount(BigDecimal depositamount) {
        this.depositamount = depositamount;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo == null ? null : memo.trim();
    }

    public String getEditor() {
        return editor;
    }

    public void setEditor(String editor) {
        this.editor = editor == null ? null : editor.trim();
    }

    public String getDepartmentid() {
        return departmentid;
    }

    public void setDepartmentid(String departmentid) {
        this.departmentid = departmentid == null ? null : departmentid.trim();
    }

    public String getPossalesno() {
        return possalesno;
    }

    public void setPossalesno(String possalesno) {
        this.possalesno = possalesno == null ? null : possalesno.trim();
    }
}
