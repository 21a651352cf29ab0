/*
 * Gives MyBatis access to WReportsource rows keyed by WReportsourceKey, plus loadingData, which
 * runs with a caller-supplied SQL string and a PagingView.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WReportsource;
import com.telmedor.ws.data.entity.WReportsourceExample;
import com.telmedor.ws.data.entity.WReportsourceKey;
import com.telmedor.ws.util.PagingView;

import java.util.LinkedHashMap;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface WReportsourceMapper {
    int countByExample(WReportsourceExample example);

    int deleteByPrimaryKey(WReportsourceKey key);

    int insert(WReportsource record);

    int insertSelective(WReportsource record);

    List<WReportsource> selectByExample(WReportsourceExample example);

    WReportsource selectByPrimaryKey(WReportsourceKey key);

    int updateByPrimaryKeySelective(WReportsource record);

    int updateByPrimaryKey(WReportsource record);

        List<LinkedHashMap<String, Object>> loadingData(@Param("sql") String sql, @Param("page") PagingView page);
}
