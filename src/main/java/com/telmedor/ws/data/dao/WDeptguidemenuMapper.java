/*
 * Mapper for a table whose row type is WDeptguidemenuKey. Rows are removed either by a full key or
 * through caller-supplied text.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WDeptguidemenuExample;
import com.telmedor.ws.data.entity.WDeptguidemenuKey;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface WDeptguidemenuMapper {
    int countByExample(WDeptguidemenuExample example);

    int deleteByPrimaryKey(WDeptguidemenuKey key);

    /**
     * Unlike deleteByPrimaryKey, this takes a caller-built string under the name paramSQL and
     * returns the number of rows removed.
     */
    int deleteAll(@Param("paramSQL") String paramSQL);

    int insert(WDeptguidemenuKey record);

    int insertSelective(WDeptguidemenuKey record);

    List<WDeptguidemenuKey> selectByExample(WDeptguidemenuExample example);
}
