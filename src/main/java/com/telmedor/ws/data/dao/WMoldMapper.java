/*
 * Gives MyBatis-bound access to WMold rows keyed by an Integer id. Counts and lists take their
 * criteria as WMoldExample, and each write returns its affected-row count.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WMold;
import com.telmedor.ws.data.entity.WMoldExample;

import java.util.List;

public interface WMoldMapper {
    int countByExample(WMoldExample example);

    int deleteByPrimaryKey(Integer id);

    int insert(WMold record);

    int insertSelective(WMold record);

    List<WMold> selectByExample(WMoldExample example);

    WMold selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(WMold record);

    int updateByPrimaryKey(WMold record);
}
