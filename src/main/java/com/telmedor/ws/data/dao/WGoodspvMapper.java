/*
 * Maps WGoodspv rows through MyBatis, keyed by a Long id. It offers full and selective inserts and
 * updates, example-based queries and single-key access.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WGoodspv;
import com.telmedor.ws.data.entity.WGoodspvExample;

import java.util.List;

public interface WGoodspvMapper {
    int countByExample(WGoodspvExample example);

    int deleteByPrimaryKey(Long id);

    int insert(WGoodspv record);

    int insertSelective(WGoodspv record);

    List<WGoodspv> selectByExample(WGoodspvExample example);

    WGoodspv selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(WGoodspv record);

    int updateByPrimaryKey(WGoodspv record);
}
