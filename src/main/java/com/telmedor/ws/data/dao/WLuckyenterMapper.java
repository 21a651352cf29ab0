/*
 * Gives MyBatis-bound access to WLuckyenter rows. Reads and deletes by key take a WLuckyenterKey
 * object, while inserts and updates take the full WLuckyenter record.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WLuckyenter;
import com.telmedor.ws.data.entity.WLuckyenterExample;
import com.telmedor.ws.data.entity.WLuckyenterKey;

import java.util.List;

public interface WLuckyenterMapper {
    int countByExample(WLuckyenterExample example);

    int deleteByPrimaryKey(WLuckyenterKey key);

    int insert(WLuckyenter record);

    int insertSelective(WLuckyenter record);

    List<WLuckyenter> selectByExample(WLuckyenterExample example);

    /**
     * MyBatis returns null when no row matches the key.
     */
    WLuckyenter selectByPrimaryKey(WLuckyenterKey key);

    int updateByPrimaryKeySelective(WLuckyenter record);

    int updateByPrimaryKey(WLuckyenter record);
}
