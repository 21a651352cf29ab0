/*
 * Declares the MyBatis mapper for WVipphotodtl rows, keyed by a Long id, covering example-based
 * counting and listing and key-based select, insert, update and delete.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WVipphotodtl;
import com.telmedor.ws.data.entity.WVipphotodtlExample;

import java.util.List;

public interface WVipphotodtlMapper {
    int countByExample(WVipphotodtlExample example);

    int deleteByPrimaryKey(Long id);

    int insert(WVipphotodtl record);

    int insertSelective(WVipphotodtl record);

    List<WVipphotodtl> selectByExample(WVipphotodtlExample example);

    WVipphotodtl selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(WVipphotodtl record);

    int updateByPrimaryKey(WVipphotodtl record);
}
