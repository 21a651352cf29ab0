/*
 * MyBatis mapper for WFormpv rows keyed by a Long id, offering count and select by example plus
 * insert, select, update and delete by key.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WFormpv;
import com.telmedor.ws.data.entity.WFormpvExample;

import java.util.List;

public interface WFormpvMapper {
    int countByExample(WFormpvExample example);

    int deleteByPrimaryKey(Long id);

    int insert(WFormpv record);

    int insertSelective(WFormpv record);

    List<WFormpv> selectByExample(WFormpvExample example);

    WFormpv selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(WFormpv record);

    int updateByPrimaryKey(WFormpv record);
}
