/*
 * Holds one phone verification record: the mobile number, when the check happened and the code,
 * each with a direct getter and setter.
 */
package com.telmedor.ws.data.entity;

import java.util.Date;

public class WReglog {
    //用户手机号码
    private String mobilephone;
    //验证时间
    private Date checktime;
    //验证码
    private String checkno;

    public String getMobilephone() {
        return mobilephone;
    }

    public void setMobilephone(String mobilephone) {
        this.mobilephone = mobilephone;
    }

    /**
     * Returns the same mutable Date instance, so a caller who alters it alters this record.
     */
    public Date getChecktime() {
        return checktime;
    }

    public void setChecktime(Date checktime) {
        this.checktime = checktime;
    }

    public String getCheckno() {
        return checkno;
    }

    public void setCheckno(String checkno) {
        this.checkno = checkno;
    }
}
