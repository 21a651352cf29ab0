/*
 * Gives MyBatis the generated create, read, update and delete methods for WQuestionoption rows,
 * addressed by the composite WQuestionoptionKey or selected through WQuestionoptionExample
 * criteria.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WQuestionoption;
import com.telmedor.ws.data.entity.WQuestionoptionExample;
import com.telmedor.ws.data.entity.WQuestionoptionKey;

import java.util.List;

public interface WQuestionoptionMapper {
    int countByExample(WQuestionoptionExample example);

    int deleteByPrimaryKey(WQuestionoptionKey key);

    int insert(WQuestionoption record);

    int insertSelective(WQuestionoption record);

    /**
     * Returns an empty list, not null, when no row matches.
     */
    List<WQuestionoption> selectByExample(WQuestionoptionExample example);

    WQuestionoption selectByPrimaryKey(WQuestionoptionKey key);

    int updateByPrimaryKeySelective(WQuestionoption record);

    int updateByPrimaryKey(WQuestionoption record);

}
