/*
 * Declares operations on group-label detail rows held only as WGrouplabeldtlKey objects. Besides
 * example queries, it finds rows by employee id, group label id or label id, and it deletes by a
 * pair of label id and group label id.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WGrouplabeldtlExample;
import com.telmedor.ws.data.entity.WGrouplabeldtlKey;

import java.util.List;

public interface IW_GroupLabelDtlService {
    int countByExample(WGrouplabeldtlExample example);

    int deleteByPrimaryKey(WGrouplabeldtlKey key);

    int insert(WGrouplabeldtlKey record);

    int insertSelective(WGrouplabeldtlKey record);

    List<WGrouplabeldtlKey> selectByExample(WGrouplabeldtlExample example);

    List<WGrouplabeldtlKey> selectByEmployeeId(String employeeId);

    List<WGrouplabeldtlKey> selectByGroupLabelID(Integer grouplabelid);

    int updateByPrimaryKey(WGrouplabeldtlKey record);

    List<WGrouplabeldtlKey> selectEqualLabelID(Integer labelID);

    int deleteByLabelIDandGroupLabelID(WGrouplabeldtlKey record);
}
