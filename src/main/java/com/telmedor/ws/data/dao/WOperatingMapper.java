/*
 * Gives MyBatis-bound access to WOperating rows keyed by an Integer id. Two separate select
 * statements both take a WOperatingExample.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WOperating;
import com.telmedor.ws.data.entity.WOperatingExample;

import java.util.List;

public interface WOperatingMapper {
    int countByExample(WOperatingExample example);

    int deleteByPrimaryKey(Integer id);

    int insert(WOperating record);

    int insertSelective(WOperating record);

    List<WOperating> selectByExample(WOperatingExample example);

    WOperating selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(WOperating record);

    int updateByPrimaryKey(WOperating record);

    /**
     * This is bound to its own statement, separate from selectByExample, although both take the
     * same example type.
     */
    List<WOperating> selectByExmp(WOperatingExample example);
}
