/*
 * Gives MyBatis access to WRight rows keyed by WRightKey, plus queries that look rights up by role
 * and by model, each filtered through a HashMap.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WRight;
import com.telmedor.ws.data.entity.WRightExample;
import com.telmedor.ws.data.entity.WRightKey;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public interface WRightMapper {
    int countByExample(WRightExample example);

    int deleteByPrimaryKey(WRightKey key);

    int insert(WRight record);

    int insertSelective(WRight record);

    List<WRight> selectByExample(WRightExample example);

    WRight selectByPrimaryKey(WRightKey key);

    int updateByPrimaryKeySelective(WRight record);

    int updateByPrimaryKey(WRight record);

    /**
     * Takes one bare Integer, which the statement may refer to by any name, and returns the
     * affected-row count.
     */
    int insertBelongOper(Integer id);

    List<LinkedHashMap<String, Object>> selectByRole(HashMap<String, Object> data);

    List<LinkedHashMap<String, Object>> selectByModel(HashMap<String, Object> data);

    List<LinkedHashMap<String, Object>> selectEventByModel(HashMap<String, Object> data);
}
