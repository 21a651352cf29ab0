/*
 * Holds the Integer card id and the wx id that WWxvipcard inherits; the wx id setter trims and
 * keeps null as null.
 */
package com.telmedor.ws.data.entity;

public class WWxvipcardKey {
    private Integer wxcardid;

    private String wxid;

    public Integer getWxcardid() {
        return wxcardid;
    }

    public void setWxcardid(Integer wxcardid) {
        this.wxcardid = wxcardid;
    }

    public String getWxid() {
        return wxid;
    }

    public void setWxid(String wxid) {
        this.wxid = wxid == null ? null : wxid.trim();
    }
}
