/*
 * Gives MyBatis-bound access to WOfficialreply rows keyed by an Integer id. It adds selectdate,
 * which returns rows as ordered column maps.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WOfficialreply;
import com.telmedor.ws.data.entity.WOfficialreplyExample;

import java.util.LinkedHashMap;
import java.util.List;

public interface WOfficialreplyMapper {
    int countByExample(WOfficialreplyExample example);

    int deleteByPrimaryKey(Integer id);

    int insert(WOfficialreply record);

    int insertSelective(WOfficialreply record);

    List<WOfficialreply> selectByExample(WOfficialreplyExample example);

    WOfficialreply selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(WOfficialreply record);

    int updateByPrimaryKey(WOfficialreply record);

    /**
     * Takes no arguments, so every call on the same table contents gets the same result.
     */
    List<LinkedHashMap<String, Object>> selectdate();
}
