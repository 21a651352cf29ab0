/*
 * Gives MyBatis-bound access to WMentfloat rows keyed by an Integer id. It adds mallMenu, a query
 * that returns rows as ordered column maps.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WMentfloat;
import com.telmedor.ws.data.entity.WMentfloatExample;

import java.util.LinkedHashMap;
import java.util.List;

public interface WMentfloatMapper {
    int countByExample(WMentfloatExample example);

    int deleteByPrimaryKey(Integer id);

    int insert(WMentfloat record);

    int insertSelective(WMentfloat record);

    List<WMentfloat> selectByExample(WMentfloatExample example);

    WMentfloat selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(WMentfloat record);

    int updateByPrimaryKey(WMentfloat record);

    /**
     * Takes no argument, so the caller cannot filter what the statement returns.
     */
    List<LinkedHashMap<String, Object>> mallMenu();
}
