/*
 * Gives MyBatis access to WQuestionnaire rows keyed by an Integer id, with a list query filtered
 * through a HashMap and a results query. questionResult takes a bare Integer without @Param; with
 * one simple argument, MyBatis accepts any name for it in the statement.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WQuestionnaire;
import com.telmedor.ws.data.entity.WQuestionnaireExample;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public interface WQuestionnaireMapper {
    int countByExample(WQuestionnaireExample example);

    int deleteByPrimaryKey(Integer id);

    int insert(WQuestionnaire record);

    int insertSelective(WQuestionnaire record);

    List<WQuestionnaire> selectByExample(WQuestionnaireExample example);

    WQuestionnaire selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(WQuestionnaire record);

    int updateByPrimaryKey(WQuestionnaire record);

    /**获取问卷调查活动列表*/
    List<LinkedHashMap<String, Object>> questionList(HashMap<String, Object> params);

    /**获取问卷调查结果*/
    List<LinkedHashMap<String, Object>> questionResult(Integer promotionsid);

}
