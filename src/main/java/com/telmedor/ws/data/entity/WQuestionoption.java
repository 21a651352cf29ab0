/*
 * Holds one answer option of a question-bank entry. It inherits bank id, entry number and option
 * id from WQuestionoptionKey and adds the option text, image, label number and score.
 */
package com.telmedor.ws.data.entity;

public class WQuestionoption extends WQuestionoptionKey {
    //选择题类型的考题选项的内容
    private String optioncontext;

    //选项图片
    private String optionimg;

    //标签号
    private Integer labelid;

    //该选项的分数
    private Short fraction;

    public String getOptioncontext() {
        return optioncontext;
    }

    public void setOptioncontext(String optioncontext) {
        this.optioncontext = optioncontext;
    }

    public String getOptionimg() {
        return optionimg;
    }

    public void setOptionimg(String optionimg) {
        this.optionimg = optionimg;
    }

    public Integer getLabelid() {
        return labelid;
    }

    public void setLabelid(Integer labelid) {
        this.labelid = labelid;
    }

    /**
     * The score is a Short, ranging from -32768 to 32767. Null means no score was stored for this
     * option.
     */
    public Short getFraction() {
        return fraction;
    }

    public void setFraction(Short fraction) {
        this.fraction = fraction;
    }
}
