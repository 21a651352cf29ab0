/*
 * Inserts, updates, deletes and reads QVisitor rows keyed by String visitorId, plus
 * criteria-object count and select. Two further queries take a free-form parameter map and return
 * LinkedHashMap rows.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.QVisitor;
import com.telmedor.ws.data.entity.QVisitorExample;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface QVisitorMapper {
    int countByExample(QVisitorExample example);

    int deleteByPrimaryKey(String visitorId);

    int insert(QVisitor record);

    int insertSelective(QVisitor record);

    List<QVisitor> selectByExample(QVisitorExample example);

    QVisitor selectByPrimaryKey(String visitorId);

    int updateByPrimaryKeySelective(QVisitor record);

    int updateByPrimaryKey(QVisitor record);

    /**
     * Returns a single map, so the query must yield at most one row; MyBatis throws
     * TooManyResultsException if it yields more.
     */
    LinkedHashMap<String,Object> VisitorAndRecord(Map<String,Object> paramsMap);

    List<LinkedHashMap<String,Object>> selectVisitor(Map<String,Object> paramsMap);
}
