/*
 * Adds a nullable Integer resend count to the fields inherited from WVipresendKey.
 */
package com.telmedor.ws.data.entity;

public class WVipresend extends WVipresendKey {
    private Integer resendnum;

    public Integer getResendnum() {
        return resendnum;
    }

    public void setResendnum(Integer resendnum) {
        this.resendnum = resendnum;
    }
}
