/*
 * Describes one entry of a question bank. The bank id and entry number come from WQuestiondtlKey,
 * and the fields here give the scoring flag, question type, text, answer type and list number. All
 * of them are boxed or String and stay null until set.
 */
package com.telmedor.ws.data.entity;

public class WQuestiondtl extends WQuestiondtlKey {
    //是否考虑分数:1:答案选项有考虑分数,0:没有考虑分数
    private Byte hasfraction;
    //解答题类型:1,填空题,2:问答题,3 编程题
    private Byte testtype;
    /**
     * Question text for this entry. Nothing here limits its length or requires it to be set.
     */
    private String testcontext;

    //答案类型:1:单选，2：多选；3：判断；4：不定项；5:填空
    private Byte answertype;
    //解答题列表号
    private Byte listidx;

    public Byte getHasfraction() {
        return hasfraction;
    }

    public void setHasfraction(Byte hasfraction) {
        this.hasfraction = hasfraction;
    }

    public Byte getTesttype() {
        return testtype;
    }

    public void setTesttype(Byte testtype) {
        this.testtype = testtype;
    }

    public String getTestcontext() {
        return testcontext;
    }

    public void setTestcontext(String testcontext) {
        this.testcontext = testcontext;
    }

    public Byte getAnswertype() {
        return answertype;
    }

    public void setAnswertype(Byte answertype) {
        this.answertype = answertype;
    }

    public Byte getListidx() {
        return listidx;
    }

    public void setListidx(Byte listidx) {
        this.listidx = listidx;
    }
}
