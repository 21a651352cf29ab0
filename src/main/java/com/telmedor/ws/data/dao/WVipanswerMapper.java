/*
 * MyBatis data access for WVipanswer rows addressed by the composite WVipanswerKey or by a
 * WVipanswerExample filter.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WVipanswer;
import com.telmedor.ws.data.entity.WVipanswerExample;
import com.telmedor.ws.data.entity.WVipanswerKey;

import java.util.List;

public interface WVipanswerMapper {
	int countByExample(WVipanswerExample example);

    int deleteByPrimaryKey(WVipanswerKey key);

    int insert(WVipanswer record);

    int insertSelective(WVipanswer record);

    List<WVipanswer> selectByExample(WVipanswerExample example);

    WVipanswer selectByPrimaryKey(WVipanswerKey key);

    int updateByPrimaryKeySelective(WVipanswer record);

    int updateByPrimaryKey(WVipanswer record);
}
