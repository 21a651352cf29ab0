/*
 * Declares the MyBatis mapper for WVipresend rows, whose primary key is the composite
 * WVipresendKey, with example and key access plus a lookup by vip id.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WVipresend;
import com.telmedor.ws.data.entity.WVipresendExample;
import com.telmedor.ws.data.entity.WVipresendKey;

import java.util.List;

public interface WVipresendMapper {
    int countByExample(WVipresendExample example);

    int deleteByPrimaryKey(WVipresendKey key);

    int insert(WVipresend record);

    int insertSelective(WVipresend record);

    List<WVipresend> selectByExample(WVipresendExample example);

    WVipresend selectByPrimaryKey(WVipresendKey key);

    int updateByPrimaryKeySelective(WVipresend record);

    int updateByPrimaryKey(WVipresend record);

    /**
     * Returns one object, so MyBatis throws if the statement yields more than one row for the id
     * and returns null for none.
     */
    WVipresend selectByVipId(String vipId);
}
