/*
 * MyBatis mapper for WDeptforfacepass rows keyed by a String id, offering count and select by
 * example plus insert, select, update and delete by key.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WDeptforfacepass;
import com.telmedor.ws.data.entity.WDeptforfacepassExample;

import java.util.List;

public interface WDeptforfacepassMapper {
    int countByExample(WDeptforfacepassExample example);

    int deleteByPrimaryKey(String id);

    int insert(WDeptforfacepass record);

    int insertSelective(WDeptforfacepass record);

    List<WDeptforfacepass> selectByExample(WDeptforfacepassExample example);

    /**
     * Returns null when no row has this id.
     */
    WDeptforfacepass selectByPrimaryKey(String id);

    int updateByPrimaryKeySelective(WDeptforfacepass record);

    int updateByPrimaryKey(WDeptforfacepass record);
}
