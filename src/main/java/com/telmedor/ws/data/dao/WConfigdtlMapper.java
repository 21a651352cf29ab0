/*
 * MyBatis mapper for WConfigdtl rows keyed by a Short id, whose large-object columns get their own
 * select and update variants.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WConfigdtl;
import com.telmedor.ws.data.entity.WConfigdtlExample;

import java.util.List;

public interface WConfigdtlMapper {
    int countByExample(WConfigdtlExample example);

    int deleteByPrimaryKey(Short id);

    int insert(WConfigdtl record);

    int insertSelective(WConfigdtl record);

    /**
     * By generator convention, the WithBLOBs variant also loads the large-object columns that
     * plain selectByExample leaves out. Both take the same example filter.
     */
    List<WConfigdtl> selectByExampleWithBLOBs(WConfigdtlExample example);

    List<WConfigdtl> selectByExample(WConfigdtlExample example);

    WConfigdtl selectByPrimaryKey(Short id);

    int updateByPrimaryKeySelective(WConfigdtl record);

    /**
     * This is the only full-record update here, so a full update always writes the large-object
     * columns as well.
     */
    int updateByPrimaryKeyWithBLOBs(WConfigdtl record);
}
