/*
 * Declares the MyBatis mapper for WdOrdersdtl rows with the composite key WdOrdersdtlKey:
 * example-based counting and listing, plus select, insert, update and delete by key.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WdOrdersdtl;
import com.telmedor.ws.data.entity.WdOrdersdtlExample;
import com.telmedor.ws.data.entity.WdOrdersdtlKey;

import java.util.List;

public interface WdOrdersdtlMapper {
    int countByExample(WdOrdersdtlExample example);

    int deleteByPrimaryKey(WdOrdersdtlKey key);

    int insert(WdOrdersdtl record);

    int insertSelective(WdOrdersdtl record);

    List<WdOrdersdtl> selectByExample(WdOrdersdtlExample example);

    WdOrdersdtl selectByPrimaryKey(WdOrdersdtlKey key);

    int updateByPrimaryKeySelective(WdOrdersdtl record);

    int updateByPrimaryKey(WdOrdersdtl record);
}
