/*
 * Maps group-label detail links through MyBatis, held as WGrouplabeldtlKey objects. They can be
 * found by employee, by label id or by group label id. They can also be updated or deleted by key,
 * or by the label and group label pair.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WGrouplabeldtlExample;
import com.telmedor.ws.data.entity.WGrouplabeldtlKey;

import java.util.List;

public interface WGrouplabeldtlMapper {
    int countByExample(WGrouplabeldtlExample example);

    int deleteByPrimaryKey(WGrouplabeldtlKey key);

    int insert(WGrouplabeldtlKey record);

    int insertSelective(WGrouplabeldtlKey record);

    List<WGrouplabeldtlKey> selectByExample(WGrouplabeldtlExample example);

    /**
     * Takes the employee id as a String, unlike the Integer form in WGrouplabelMapper.
     */
    List<WGrouplabeldtlKey> selectByEmployeeId(String employeeId);

    List<WGrouplabeldtlKey> selectEqualLabelID(Integer labelID);

    List<WGrouplabeldtlKey> selectByGroupLabelID(Integer groupLabelID);

    /**
     * The record passed is a key object, so it carries only the link's key fields.
     */
    int updateByPrimaryKey(WGrouplabeldtlKey record);

    /**
     * Deletes by the label id and group label id carried on the key object. Both need to be set
     * for the statement to match.
     */
    int deleteByLabelIDandGroupLabelID(WGrouplabeldtlKey wgrouplabeldtlkey);
}
