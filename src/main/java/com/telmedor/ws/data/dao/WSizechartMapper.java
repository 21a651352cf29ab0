/*
 * MyBatis data access for WSizechart rows keyed by an Integer id. Each method maps by name to a
 * statement and returns affected rows or entities.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WSizechart;
import com.telmedor.ws.data.entity.WSizechartExample;

import java.util.List;

public interface WSizechartMapper {
	int countByExample(WSizechartExample example);

    int deleteByPrimaryKey(Integer key);

    int insert(WSizechart record);

    int insertSelective(WSizechart record);

    List<WSizechart> selectByExample(WSizechartExample example);

    WSizechart selectByPrimaryKey(Integer key);

    int updateByPrimaryKeySelective(WSizechart record);

    int updateByPrimaryKey(WSizechart record);
}
