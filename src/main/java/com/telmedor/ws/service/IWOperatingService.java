/*
 * Declares record operations on WOperating rows keyed by an Integer operatingid, plus a second
 * query by example.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WOperating;
import com.telmedor.ws.data.entity.WOperatingExample;

import java.util.List;

public interface IWOperatingService {
    int countByExample(WOperatingExample example);

    int deleteByPrimaryKey(Integer operatingid);

    int insert(WOperating record);

    int insertSelective(WOperating record);

    List<WOperating> selectByExample(WOperatingExample example);

    WOperating selectByPrimaryKey(Integer operatingid);

    int updateByPrimaryKeySelective(WOperating record);

    int updateByPrimaryKey(WOperating record);

    /**
     * Has the same parameter and return types as selectByExample, but the name is different.
     */
    List<WOperating> selectByExmp(WOperatingExample example);
}
