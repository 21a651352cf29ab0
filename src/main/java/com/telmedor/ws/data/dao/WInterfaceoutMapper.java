/*
 * Gives MyBatis-bound access to WInterfaceout rows keyed by a String interfaceid. Each method
 * binds by name to a mapped statement, and each write returns its affected-row count.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;

import java.util.List;

public interface WInterfaceoutMapper {
    int countByExample(WInterfaceoutExample example);

    int deleteByPrimaryKey(String interfaceid);

    int insert(WInterfaceout record);

    int insertSelective(WInterfaceout record);

    List<WInterfaceout> selectByExample(WInterfaceoutExample example);

    /**
     * MyBatis returns null when no row has this key.
     */
    WInterfaceout selectByPrimaryKey(String interfaceid);

    int updateByPrimaryKeySelective(WInterfaceout record);

    int updateByPrimaryKey(WInterfaceout record);
}
