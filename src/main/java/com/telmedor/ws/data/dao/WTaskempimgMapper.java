/*
 * MyBatis data access for WTaskempimg rows keyed by an Integer, limited to the example-filter,
 * primary-key, insert and update calls.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WTaskempimg;
import com.telmedor.ws.data.entity.WTaskempimgExample;

import java.util.List;

public interface WTaskempimgMapper {
	int countByExample(WTaskempimgExample example);

	int deleteByPrimaryKey(Integer key);

	int insert(WTaskempimg record);

	int insertSelective(WTaskempimg record);

	List<WTaskempimg> selectByExample(WTaskempimgExample example);

	WTaskempimg selectByPrimaryKey(Integer key);

	int updateByPrimaryKeySelective(WTaskempimg record);

	int updateByPrimaryKey(WTaskempimg record);
}
