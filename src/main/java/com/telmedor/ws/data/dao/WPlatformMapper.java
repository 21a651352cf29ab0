/*
 * Gives MyBatis-bound access to WPlatform rows keyed by a Short contractid. It adds
 * selectplatvalue, which returns a single String from a statement given one argument named sqlstr.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WPlatform;
import com.telmedor.ws.data.entity.WPlatformExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface WPlatformMapper {
    int countByExample(WPlatformExample example);

    int deleteByPrimaryKey(Short contractid);

    int insert(WPlatform record);

    int insertSelective(WPlatform record);

    List<WPlatform> selectByExample(WPlatformExample example);

    /**
     * MyBatis returns null when no row matches the key.
     */
    WPlatform selectByPrimaryKey(Short contractid);

    int updateByPrimaryKeySelective(WPlatform record);

    int updateByPrimaryKey(WPlatform record);
    
    String selectplatvalue(@Param("sqlstr") String sqlstr);
}
