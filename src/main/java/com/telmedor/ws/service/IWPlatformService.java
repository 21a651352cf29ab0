/*
 * Declares record operations on WPlatform rows keyed by a Short platformid, plus a lookup that
 * takes no arguments.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WPlatform;
import com.telmedor.ws.data.entity.WPlatformExample;

import java.util.List;

public interface IWPlatformService {
    int countByExample(WPlatformExample example);

    /**
     * The key is a boxed Short.
     */
    int deleteByPrimaryKey(Short platformid);

    int insert(WPlatform record);

    int insertSelective(WPlatform record);

    List<WPlatform> selectByExample(WPlatformExample example);

    WPlatform selectByPrimaryKey(Short platformid);

    int updateByPrimaryKeySelective(WPlatform record);

    int updateByPrimaryKey(WPlatform record);

    /**
     * Takes no filter and returns a list of WPlatform records.
     */
    List<WPlatform> selectplatvalue();
}
