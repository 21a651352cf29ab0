/*
 * Declares the MyBatis mapper for WViptypehistory rows, keyed by a String id, with example-based
 * and key-based access plus one paged listing returned as column maps.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WViptypehistory;
import com.telmedor.ws.data.entity.WViptypehistoryExample;
import com.telmedor.ws.util.PagingView;

import java.util.LinkedHashMap;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface WViptypehistoryMapper {
    int countByExample(WViptypehistoryExample example);

    int deleteByPrimaryKey(String id);

    int insert(WViptypehistory record);

    int insertSelective(WViptypehistory record);

    List<WViptypehistory> selectByExample(WViptypehistoryExample example);

    WViptypehistory selectByPrimaryKey(String id);

    int updateByPrimaryKeySelective(WViptypehistory record);

    int updateByPrimaryKey(WViptypehistory record);

    List<LinkedHashMap<String,Object>> vipchangelist(@Param("page") PagingView page,@Param("paramSQL") String paramSQL);
}
