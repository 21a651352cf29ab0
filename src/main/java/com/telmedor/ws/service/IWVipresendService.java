/*
 * Declares persistence operations for WVipresend records addressed by a composite WVipresendKey,
 * with example-based queries and full or selective writes.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WVipresend;
import com.telmedor.ws.data.entity.WVipresendExample;
import com.telmedor.ws.data.entity.WVipresendKey;

import java.util.List;

public interface IWVipresendService {
    int countByExample(WVipresendExample example);

    int deleteByPrimaryKey(WVipresendKey key);

    int insert(WVipresend record);

    int insertSelective(WVipresend record);

    List<WVipresend> selectByExample(WVipresendExample example);

    WVipresend selectByPrimaryKey(WVipresendKey key);

    int updateByPrimaryKeySelective(WVipresend record);

    int updateByPrimaryKey(WVipresend record);

    /**
     * Looks up by vipid alone, returning a single record rather than a list.
     */
    WVipresend selectByVipId(String vipid);
}
