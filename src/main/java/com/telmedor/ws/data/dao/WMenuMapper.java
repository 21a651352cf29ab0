/*
 * Gives MyBatis-bound access to WMenu rows keyed by an Integer menuid. Each method binds by name
 * to a mapped statement, and each write returns its affected-row count.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WMenu;
import com.telmedor.ws.data.entity.WMenuExample;

import java.util.List;

public interface WMenuMapper {
    int countByExample(WMenuExample example);

    int deleteByPrimaryKey(Integer menuid);

    int insert(WMenu record);

    int insertSelective(WMenu record);

    List<WMenu> selectByExample(WMenuExample example);

    WMenu selectByPrimaryKey(Integer menuid);

    int updateByPrimaryKeySelective(WMenu record);

    int updateByPrimaryKey(WMenu record);
}
