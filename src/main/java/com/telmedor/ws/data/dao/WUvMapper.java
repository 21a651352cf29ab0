/*
 * MyBatis data access for WUv rows keyed by an Integer, with only the standard example and
 * primary-key calls.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WUv;
import com.telmedor.ws.data.entity.WUvExample;

import java.util.List;

public interface WUvMapper {
	int countByExample(WUvExample example);

    int deleteByPrimaryKey(Integer key);

    int insert(WUv record);

    int insertSelective(WUv record);

    List<WUv> selectByExample(WUvExample example);

    WUv selectByPrimaryKey(Integer key);

    int updateByPrimaryKeySelective(WUv record);

    int updateByPrimaryKey(WUv record);
}
