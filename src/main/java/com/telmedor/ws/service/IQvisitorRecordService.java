/*
 * Declares the contract for QVisitorrecord data: single-row reads, writes and deletes by a String
 * id, QVisitorrecordExample-filtered reads and counts, and map-shaped results for one record or
 * for paged listings. The implementation chooses the map keys.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.QVisitorrecord;
import com.telmedor.ws.data.entity.QVisitorrecordExample;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface IQvisitorRecordService {
    int countByExample(QVisitorrecordExample example);

    int deleteByPrimaryKey(String id);

    int insert(QVisitorrecord record);

    int insertSelective(QVisitorrecord record);

    List<QVisitorrecord> selectByExample(QVisitorrecordExample example);

    QVisitorrecord selectByPrimaryKey(String id);

    int updateByPrimaryKeySelective(QVisitorrecord record);

    int updateByPrimaryKey(QVisitorrecord record);

    /**
     * Returns a LinkedHashMap, so its keys iterate in the order the implementation inserted them.
     */
    LinkedHashMap<String, Object> selRecordById(String rId);

    /**
     * selGroupByTime and backselrecord take the same pageno and pagesize arguments and both
     * return an untyped map.
     */
    Map<String,Object> selGroupByTime(String userid, int pageno, int pagesize);

    Map<String,Object> backselrecord(String conditions, int pageno, int pagesize);
}
