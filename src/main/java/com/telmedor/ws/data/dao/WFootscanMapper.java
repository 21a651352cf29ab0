/*
 * MyBatis mapper for WFootscan rows keyed by an Integer footscanid, offering count and select by
 * example plus insert, select, update and delete by key.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WFootscan;
import com.telmedor.ws.data.entity.WFootscanExample;

import java.util.List;

public interface WFootscanMapper {
    int countByExample(WFootscanExample example);

    int deleteByPrimaryKey(Integer footscanid);

    int insert(WFootscan record);

    int insertSelective(WFootscan record);

    List<WFootscan> selectByExample(WFootscanExample example);

    /**
     * Returns null when no row has this footscanid.
     */
    WFootscan selectByPrimaryKey(Integer footscanid);

    int updateByPrimaryKeySelective(WFootscan record);

    int updateByPrimaryKey(WFootscan record);
}
