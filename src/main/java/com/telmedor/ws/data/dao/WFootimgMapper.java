/*
 * MyBatis mapper for WFootimg rows keyed by an Integer footimgid, offering count and select by
 * example plus insert, select, update and delete by key.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WFootimg;
import com.telmedor.ws.data.entity.WFootimgExample;

import java.util.List;

public interface WFootimgMapper {
    int countByExample(WFootimgExample example);

    int deleteByPrimaryKey(Integer footimgid);

    int insert(WFootimg record);

    int insertSelective(WFootimg record);

    List<WFootimg> selectByExample(WFootimgExample example);

    /**
     * Returns null when no row has this footimgid.
     */
    WFootimg selectByPrimaryKey(Integer footimgid);

    int updateByPrimaryKeySelective(WFootimg record);

    int updateByPrimaryKey(WFootimg record);
}
