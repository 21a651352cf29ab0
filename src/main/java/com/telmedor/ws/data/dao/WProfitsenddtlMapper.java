/*
 * Gives MyBatis-bound access to WProfitsenddtl rows. The primary key is a WProfitsenddtlKey object
 * used by the key-based select and delete, while writes take the full record.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WProfitsenddtl;
import com.telmedor.ws.data.entity.WProfitsenddtlExample;
import com.telmedor.ws.data.entity.WProfitsenddtlKey;

import java.util.List;

public interface WProfitsenddtlMapper {
    int countByExample(WProfitsenddtlExample example);

    int deleteByPrimaryKey(WProfitsenddtlKey key);

    int insert(WProfitsenddtl record);

    int insertSelective(WProfitsenddtl record);

    List<WProfitsenddtl> selectByExample(WProfitsenddtlExample example);

    /**
     * MyBatis returns null when no row matches the key.
     */
    WProfitsenddtl selectByPrimaryKey(WProfitsenddtlKey key);

    int updateByPrimaryKeySelective(WProfitsenddtl record);

    int updateByPrimaryKey(WProfitsenddtl record);
}
