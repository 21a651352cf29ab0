/*
 * Declares only the row operations for question options: count, delete and read by composite key
 * or criteria object, full and selective insert, and full and selective update.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WQuestionoption;
import com.telmedor.ws.data.entity.WQuestionoptionExample;
import com.telmedor.ws.data.entity.WQuestionoptionKey;

import java.util.List;

public interface IWQuestionOptionService {
    int countByExample(WQuestionoptionExample example);

    int deleteByPrimaryKey(WQuestionoptionKey key);

    int insert(WQuestionoption record);

    int insertSelective(WQuestionoption record);

    List<WQuestionoption> selectByExample(WQuestionoptionExample example);

    WQuestionoption selectByPrimaryKey(WQuestionoptionKey key);

    int updateByPrimaryKeySelective(WQuestionoption record);

    int updateByPrimaryKey(WQuestionoption record);
}
