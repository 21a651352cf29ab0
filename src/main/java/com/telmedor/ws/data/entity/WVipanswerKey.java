/*
 * Key fields of an answer row with plain accessors. Only setVipid changes its input: it trims
 * surrounding whitespace and keeps null as null.
 */
package com.telmedor.ws.data.entity;

public class WVipanswerKey {
    private String vipid;

    private Integer qtid;

    /**
     * Byte holds only -128 to 127, so larger qtdtlid or optionid values cannot be stored here.
     */
    private Byte qtdtlid;

    private Byte optionid;

    public String getVipid() {
        return vipid;
    }

    public void setVipid(String vipid) {
        this.vipid = vipid == null ? null : vipid.trim();
    }

    public Integer getQtid() {
        return qtid;
    }

    public void setQtid(Integer qtid) {
        this.qtid = qtid;
    }

    public Byte getQtdtlid() {
        return qtdtlid;
    }

    public void setQtdtlid(Byte qtdtlid) {
        this.qtdtlid = qtdtlid;
    }

    public Byte getOptionid() {
        return optionid;
    }

    public void setOptionid(Byte optionid) {
        this.optionid = optionid;
    }
}
