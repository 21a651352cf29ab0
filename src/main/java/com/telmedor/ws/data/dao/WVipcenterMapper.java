/*
 * Declares the MyBatis mapper for WVipcenter rows, keyed by an Integer id, with example-based and
 * primary-key access plus one unparameterised listing returned as ordered column maps.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WVipcenter;
import com.telmedor.ws.data.entity.WVipcenterExample;

import java.util.LinkedHashMap;
import java.util.List;

public interface WVipcenterMapper {
    int countByExample(WVipcenterExample example);

    int deleteByPrimaryKey(Integer id);

    int insert(WVipcenter record);

    int insertSelective(WVipcenter record);

    List<WVipcenter> selectByExample(WVipcenterExample example);

    WVipcenter selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(WVipcenter record);

    int updateByPrimaryKey(WVipcenter record);

    /**
     * Has no parameters, so every call runs the same statement and returns the same set of rows.
     */
    List<LinkedHashMap<String, Object>> vipcentershow();
}
