/*
 * Gives MyBatis-bound access to WMap rows keyed by a Short mapid. Its wMapList method reads
 * filters from a map and returns ordered column maps.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WMap;
import com.telmedor.ws.data.entity.WMapExample;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public interface WMapMapper {
    int countByExample(WMapExample example);

    /**
     * The key is a Short, so an id above 32767 cannot be passed.
     */
    int deleteByPrimaryKey(Short mapid);

    int insert(WMap record);

    int insertSelective(WMap record);

    List<WMap> selectByExample(WMapExample example);

    WMap selectByPrimaryKey(Short mapid);

    int updateByPrimaryKeySelective(WMap record);

    int updateByPrimaryKey(WMap record);

    List<LinkedHashMap<String, Object>> wMapList(HashMap<String, Object> param);
}
