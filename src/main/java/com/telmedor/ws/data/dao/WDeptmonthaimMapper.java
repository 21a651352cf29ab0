/*
 * Mapper for WDeptmonthaim rows keyed by WDeptmonthaimKey. Beyond key-based CRUD it offers delete
 * and lookup by a record's field values, and list queries returned as ordered column maps.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WDeptmonthaim;
import com.telmedor.ws.data.entity.WDeptmonthaimExample;
import com.telmedor.ws.data.entity.WDeptmonthaimKey;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public interface WDeptmonthaimMapper {
    int countByExample(WDeptmonthaimExample example);

    int deleteByPrimaryKey(WDeptmonthaimKey key);

    int insert(WDeptmonthaim record);

    int insertSelective(WDeptmonthaim record);

    List<WDeptmonthaim> selectByExample(WDeptmonthaimExample example);

    WDeptmonthaim selectByPrimaryKey(WDeptmonthaimKey key);

    int updateByPrimaryKeySelective(WDeptmonthaim record);

    int updateByPrimaryKey(WDeptmonthaim record);

    /**
     * Takes a whole record rather than a key object; the result is the count of deleted rows.
     */
    int deleteByWDeptmonthaim(WDeptmonthaim record);

    /**
     * MyBatis uses the HashMap keys as parameter names, so they must match the names in the mapped
     * statement. Each result row is a LinkedHashMap in column order.
     */
    List<LinkedHashMap<String,Object>> selectWDeptmonthaimlist(HashMap<String,Object> record);
    
    /**
     * Returns one record or null; MyBatis throws if the statement matches more than one row.
     */
    WDeptmonthaim selectByWDeptmonthaim(WDeptmonthaim record);

	List<LinkedHashMap<String, Object>> selectWDeptmonthaimviplist(
			HashMap<String, Object> map);
}
