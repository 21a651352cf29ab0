/*
 * Gives MyBatis-bound access to WInterfacesup rows keyed by a String id. Filtered counts and lists
 * take a WInterfacesupExample, and each method binds by name to a mapped statement.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WInterfacesup;
import com.telmedor.ws.data.entity.WInterfacesupExample;

import java.util.List;

public interface WInterfacesupMapper {
    int countByExample(WInterfacesupExample example);

    int deleteByPrimaryKey(String id);

    int insert(WInterfacesup record);

    int insertSelective(WInterfacesup record);

    List<WInterfacesup> selectByExample(WInterfacesupExample example);

    /**
     * MyBatis returns null when the statement finds no row.
     */
    WInterfacesup selectByPrimaryKey(String id);

    int updateByPrimaryKeySelective(WInterfacesup record);

    int updateByPrimaryKey(WInterfacesup record);
}
