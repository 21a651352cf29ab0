/*
 * Declares the MyBatis mapper for WVisitors rows, keyed by a Long id, covering counting and
 * listing by example and key-based CRUD.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WVisitors;
import com.telmedor.ws.data.entity.WVisitorsExample;

import java.util.List;

public interface WVisitorsMapper {
    int countByExample(WVisitorsExample example);

    int deleteByPrimaryKey(Long id);

    int insert(WVisitors record);

    int insertSelective(WVisitors record);

    List<WVisitors> selectByExample(WVisitorsExample example);

    WVisitors selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(WVisitors record);

    int updateByPrimaryKey(WVisitors record);
}
