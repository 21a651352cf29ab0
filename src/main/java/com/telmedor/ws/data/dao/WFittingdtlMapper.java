/*
 * Mapper for a table whose row type is WFittingdtlKey itself, with count, select, insert, and
 * delete by full key only.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WFittingdtlExample;
import com.telmedor.ws.data.entity.WFittingdtlKey;

import java.util.List;

public interface WFittingdtlMapper {
    int countByExample(WFittingdtlExample example);

    int deleteByPrimaryKey(WFittingdtlKey key);

    int insert(WFittingdtlKey record);

    int insertSelective(WFittingdtlKey record);

    List<WFittingdtlKey> selectByExample(WFittingdtlExample example);
}
