/*
 * Declares the MyBatis mapper for WVipprop rows, keyed by a String id, covering example-based
 * counting and listing and key-based CRUD.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WVipprop;
import com.telmedor.ws.data.entity.WVippropExample;

import java.util.List;

public interface WVippropMapper {
    int countByExample(WVippropExample example);

    int deleteByPrimaryKey(String id);

    int insert(WVipprop record);

    int insertSelective(WVipprop record);

    List<WVipprop> selectByExample(WVippropExample example);

    WVipprop selectByPrimaryKey(String id);

    int updateByPrimaryKeySelective(WVipprop record);

    int updateByPrimaryKey(WVipprop record);
}
