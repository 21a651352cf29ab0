/*
 * Identifies an answer option by three fields. The first two are the bank id and entry number, the
 * same fields WQuestiondtlKey holds. The third, option id, tells apart options that share the
 * first two.
 */
package com.telmedor.ws.data.entity;

public class WQuestionoptionKey {
    //题库ID
    private Integer qtid;
    //分录号
    private Byte qtdtlid;
    //考题解答表id
    private Byte optionid;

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
