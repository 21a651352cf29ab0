/*
 * Groups one WQuestionnaire with a list of WQuestiondtl and a list of WQuestionoption into a
 * single object, with no checks between them.
 */
package com.telmedor.ws.data.entity;

import java.util.List;

public class Question {
    
    /**
     * These fields have no access modifier, so any class in this package can read or assign them
     * directly and bypass the accessors.
     */
    WQuestionnaire wQuestionnaire;
    
    List<WQuestiondtl> wQuestiondtl;
    
    List<WQuestionoption> wQuestionoption;

    public WQuestionnaire getwQuestionnaire() {
        return wQuestionnaire;
    }

    public void setwQuestionnaire(WQuestionnaire wQuestionnaire) {
        this.wQuestionnaire = wQuestionnaire;
    }

    public List<WQuestiondtl> getwQuestiondtl() {
        return wQuestiondtl;
    }

    public void setwQuestiondtl(List<WQuestiondtl> wQuestiondtl) {
        this.wQuestiondtl = wQuestiondtl;
    }

    public List<WQuestionoption> getwQuestionoption() {
        return wQuestionoption;
    }

    public void setwQuestionoption(List<WQuestionoption> wQuestionoption) {
        this.wQuestionoption = wQuestionoption;
    }

}
