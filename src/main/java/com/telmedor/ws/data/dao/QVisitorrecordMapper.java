/*
 * Inserts, updates, deletes and reads QVisitorrecord rows keyed by String visitorrecordId, plus
 * criteria-object count and select, and extra read queries that return LinkedHashMap rows.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.QVisitorrecord;
import com.telmedor.ws.data.entity.QVisitorrecordExample;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface QVisitorrecordMapper {
    int countByExample(QVisitorrecordExample example);

    int deleteByPrimaryKey(String visitorrecordId);

    int insert(QVisitorrecord record);

    int insertSelective(QVisitorrecord record);

    List<QVisitorrecord> selectByExample(QVisitorrecordExample example);

    QVisitorrecord selectByPrimaryKey(String visitorrecordId);

    int updateByPrimaryKeySelective(QVisitorrecord record);

    int updateByPrimaryKey(QVisitorrecord record);

    LinkedHashMap<String,Object> selRecordById(String id);

    /**
     * Parameters arrive as one Map whose keys the SQL reads by name, so callers must supply
     * exactly the keys the query expects.
     */
    List<LinkedHashMap<String,Object>> selGroupByTime(Map<String,Object> paramsMap);

    List<LinkedHashMap<String,Object>> backselrecord(Map<String,Object> paramsMap);
}
