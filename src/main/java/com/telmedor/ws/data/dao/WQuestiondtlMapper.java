/*
 * Gives MyBatis access to WQuestiondtl rows keyed by WQuestiondtlKey, plus questionList, which
 * takes its id as a String named qtid and returns column-label maps.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WQuestiondtl;
import com.telmedor.ws.data.entity.WQuestiondtlExample;
import com.telmedor.ws.data.entity.WQuestiondtlKey;

import java.util.LinkedHashMap;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface WQuestiondtlMapper {
    int countByExample(WQuestiondtlExample example);

    int deleteByPrimaryKey(WQuestiondtlKey key);

    int insert(WQuestiondtl record);

    int insertSelective(WQuestiondtl record);

    List<WQuestiondtl> selectByExample(WQuestiondtlExample example);

    /**
     * Returns null when no row has the given key.
     */
    WQuestiondtl selectByPrimaryKey(WQuestiondtlKey key);

    int updateByPrimaryKeySelective(WQuestiondtl record);

    int updateByPrimaryKey(WQuestiondtl record);

    /**获取问卷调查问题选项*/
    List<LinkedHashMap<String, Object>> questionList(@Param("qtid") String qtid);

}
