/*
 * MyBatis mapper for WFootsize rows keyed by an Integer footid, offering count and select by
 * example plus insert, select, update and delete by key.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WFootsize;
import com.telmedor.ws.data.entity.WFootsizeExample;

import java.util.List;

public interface WFootsizeMapper {
    int countByExample(WFootsizeExample example);

    int deleteByPrimaryKey(Integer footid);

    int insert(WFootsize record);

    int insertSelective(WFootsize record);

    List<WFootsize> selectByExample(WFootsizeExample example);

    /**
     * Returns null when no row has this footid.
     */
    WFootsize selectByPrimaryKey(Integer footid);

    int updateByPrimaryKeySelective(WFootsize record);

    int updateByPrimaryKey(WFootsize record);
}
