/*
 * Gives MyBatis access to WReturn rows keyed by a Long id, and to the return queries built on
 * them. Most queries take a HashMap of filters and return column-label maps. returnorders instead
 * takes a SQL string and a PagingView, and returnbybaison takes a single returnid string.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WReturn;
import com.telmedor.ws.data.entity.WReturnExample;
import com.telmedor.ws.util.PagingView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface WReturnMapper {
    /**
     * Unlike the other count methods in this package, this one returns a long.
     */
    long countByExample(WReturnExample example);

    int deleteByPrimaryKey(Long id);

    int insert(WReturn record);

    int insertSelective(WReturn record);

    List<WReturn> selectByExample(WReturnExample example);

    WReturn selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(WReturn record);

    int updateByPrimaryKey(WReturn record);

    List<LinkedHashMap<String,Object>> returnlist(HashMap<String,Object> data);

    List<LinkedHashMap<String, Object>> SelecteReturned(HashMap<String, Object> data);

    List<LinkedHashMap<String, Object>> returndtl(HashMap<String, Object> data);

    /**
     * Declared void, so the affected-row count is dropped and callers cannot tell whether any row
     * changed; updatebybaison below behaves the same way.
     */
    void changereturn(@Param("paramSQL") String paramSQL);

     List<LinkedHashMap<String, Object>> returnedOut(HashMap<String, Object> paramToMaps);
     List<LinkedHashMap<String, Object>> returneddtlOut(HashMap<String, Object> paramToMaps);

    List<LinkedHashMap<String,Object>> getreturn(HashMap<String,Object> map);

    List<LinkedHashMap<String, Object>> returnbybaison(@Param("returnid") String returnid);
    void updatebybaison(@Param("no") String no);

    List<LinkedHashMap<String, Object>> SelecteguideReturned(HashMap<String, Object> data);

    List<LinkedHashMap<String,Object>> returnorders(@Param("sql") String sql, @Param("page") PagingView page);
}
