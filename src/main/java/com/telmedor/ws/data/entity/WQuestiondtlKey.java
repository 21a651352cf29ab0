/*
 * Identifies a question-bank entry by bank id and entry number. The entry number is a Byte, so it
 * ranges from -128 to 127.
 */
package com.telmedor.ws.data.entity;

public class WQuestiondtlKey {
    //题库ID
    private Integer qtid;
    //分录号
    private Byte qtdtlid;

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
}
