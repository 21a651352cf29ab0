/*
 * Maps WGoodslaud rows through MyBatis, keyed by a Long id. It offers standard inserts, updates,
 * example queries and single-key read and delete.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WGoodslaud;
import com.telmedor.ws.data.entity.WGoodslaudExample;

import java.util.List;

public interface WGoodslaudMapper {
    int countByExample(WGoodslaudExample example);

    /**
     * id is a boxed Long. A missing id deletes nothing and returns zero.
     */
    int deleteByPrimaryKey(Long id);

    int insert(WGoodslaud record);

    int insertSelective(WGoodslaud record);

    List<WGoodslaud> selectByExample(WGoodslaudExample example);

    WGoodslaud selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(WGoodslaud record);

    int updateByPrimaryKey(WGoodslaud record);
}
