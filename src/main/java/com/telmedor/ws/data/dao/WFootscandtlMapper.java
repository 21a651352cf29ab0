/*
 * Mapper for WFootscandtl rows keyed by the separate WFootscandtlKey type. Delete and select by
 * key take the key object; inserts and updates take the full record.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WFootscandtl;
import com.telmedor.ws.data.entity.WFootscandtlExample;
import com.telmedor.ws.data.entity.WFootscandtlKey;

import java.util.List;

public interface WFootscandtlMapper {
    int countByExample(WFootscandtlExample example);

    int deleteByPrimaryKey(WFootscandtlKey key);

    int insert(WFootscandtl record);

    int insertSelective(WFootscandtl record);

    List<WFootscandtl> selectByExample(WFootscandtlExample example);

    /**
     * Returns null when no row matches the key.
     */
    WFootscandtl selectByPrimaryKey(WFootscandtlKey key);

    int updateByPrimaryKeySelective(WFootscandtl record);

    int updateByPrimaryKey(WFootscandtl record);
}
