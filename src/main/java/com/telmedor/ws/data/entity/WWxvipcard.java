/*
 * Adds a trimmed weixincode string, kept null when null, to the card id and wx id inherited from
 * WWxvipcardKey.
 */
package com.telmedor.ws.data.entity;

public class WWxvipcard extends WWxvipcardKey {
    private String weixincode;

    public String getWeixincode() {
        return weixincode;
    }

    public void setWeixincode(String weixincode) {
        this.weixincode = weixincode == null ? null : weixincode.trim();
    }
}
