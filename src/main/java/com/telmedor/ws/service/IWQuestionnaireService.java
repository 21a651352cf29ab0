/*
 * Declares questionnaire operations keyed by an Integer qtid: row access, a paged list, a combined
 * save and a result query for one questionnaire.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.Question;
import com.telmedor.ws.data.entity.WQuestionnaire;
import com.telmedor.ws.data.entity.WQuestionnaireExample;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public interface IWQuestionnaireService {
    int countByExample(WQuestionnaireExample example);

    int deleteByPrimaryKey(Integer qtid);

    int insert(WQuestionnaire record);

    int insertSelective(WQuestionnaire record);

    List<WQuestionnaire> selectByExample(WQuestionnaireExample example);

    WQuestionnaire selectByPrimaryKey(Integer qtid);

    int updateByPrimaryKeySelective(WQuestionnaire record);

    int updateByPrimaryKey(WQuestionnaire record);

    /**
     * Page index and size are boxed Integers, so a null can reach the implementation.
     */
    HashMap<String,Object> questionList(Integer pageIndex,Integer pageSize);

    /**
     * Takes a Question object and useno, and declares a checked Exception that callers must handle
     * or pass on.
     */
    void insertAndUpdate(Question question, String useno) throws Exception;

    List<LinkedHashMap<String,Object>> questionResult(Integer qtid);
}
