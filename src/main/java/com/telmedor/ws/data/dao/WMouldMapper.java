/*
 * Gives MyBatis-bound access to WMould rows keyed by a Short seriesid, so key values must fit in
 * -32768 to 32767. Each write returns its affected-row count.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WMould;
import com.telmedor.ws.data.entity.WMouldExample;

import java.util.List;

public interface WMouldMapper {
    int countByExample(WMouldExample example);

    int deleteByPrimaryKey(Short seriesid);

    int insert(WMould record);

    int insertSelective(WMould record);

    List<WMould> selectByExample(WMouldExample example);

    WMould selectByPrimaryKey(Short seriesid);

    int updateByPrimaryKeySelective(WMould record);

    int updateByPrimaryKey(WMould record);
}
