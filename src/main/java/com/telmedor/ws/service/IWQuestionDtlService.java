/*
 * Declares question-detail operations: row access by composite key or criteria, plus questionList,
 * which returns the rows for one qtid as ordered column maps.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WQuestiondtl;
import com.telmedor.ws.data.entity.WQuestiondtlExample;
import com.telmedor.ws.data.entity.WQuestiondtlKey;

import java.util.LinkedHashMap;
import java.util.List;

public interface IWQuestionDtlService {
    int countByExample(WQuestiondtlExample example);

    int deleteByPrimaryKey(WQuestiondtlKey key);

    int insert(WQuestiondtl record);

    int insertSelective(WQuestiondtl record);

    List<WQuestiondtl> selectByExample(WQuestiondtlExample example);

    WQuestiondtl selectByPrimaryKey(WQuestiondtlKey key);

    int updateByPrimaryKeySelective(WQuestiondtl record);

    int updateByPrimaryKey(WQuestiondtl record);

    /**
     * qtid is a String here, while IWQuestionnaireService keys its rows by an Integer qtid.
     */
    List<LinkedHashMap<String,Object>> questionList(String qtid);
}
