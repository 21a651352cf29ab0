/*
 * Maps WGuidedayrpt rows through MyBatis with a composite key and standard generated statements.
 * It adds storeData, whose SQL is built at call time by SqlProvider from four named strings and
 * returned as one map row.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WGuidedayrpt;
import com.telmedor.ws.data.entity.WGuidedayrptExample;
import com.telmedor.ws.data.entity.WGuidedayrptKey;
import com.telmedor.ws.provider.SqlProvider;

import java.util.HashMap;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.SelectProvider;

public interface WGuidedayrptMapper {
    int countByExample(WGuidedayrptExample example);

    int deleteByPrimaryKey(WGuidedayrptKey key);

    int insert(WGuidedayrpt record);

    int insertSelective(WGuidedayrpt record);

    List<WGuidedayrpt> selectByExample(WGuidedayrptExample example);

    WGuidedayrpt selectByPrimaryKey(WGuidedayrptKey key);

    int updateByPrimaryKeySelective(WGuidedayrpt record);

    int updateByPrimaryKey(WGuidedayrpt record);

    @SelectProvider(type = SqlProvider.class, method = "storeData")
    HashMap<String, Object> storeData(@Param("tablename")String tablename, @Param("field")String field, @Param("date")String date, @Param("departmentid")String departmentid);
}
