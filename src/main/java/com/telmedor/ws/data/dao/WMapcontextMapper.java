/*
 * Gives MyBatis-bound access to WMapcontext rows keyed by a Short mapcontextid. It has a WithBLOBs
 * variant and a plain variant of both the select and the full update.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WMapcontext;
import com.telmedor.ws.data.entity.WMapcontextExample;

import java.util.List;

public interface WMapcontextMapper {
    int countByExample(WMapcontextExample example);

    int deleteByPrimaryKey(Short mapcontextid);

    int insert(WMapcontext record);

    int insertSelective(WMapcontext record);

    /**
     * This is a separate statement from selectByExample, so changing one select leaves the other
     * as it was.
     */
    List<WMapcontext> selectByExampleWithBLOBs(WMapcontextExample example);

    List<WMapcontext> selectByExample(WMapcontextExample example);

    WMapcontext selectByPrimaryKey(Short mapcontextid);

    int updateByPrimaryKeySelective(WMapcontext record);

    int updateByPrimaryKeyWithBLOBs(WMapcontext record);

    int updateByPrimaryKey(WMapcontext record);
}
