/*
 * Gives MyBatis-bound access to WLucky rows, whose key is a WLuckyKey object. It also deletes by
 * promotion id, and that delete's argument is bound as promotionsid in the statement.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WLucky;
import com.telmedor.ws.data.entity.WLuckyExample;
import com.telmedor.ws.data.entity.WLuckyKey;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface WLuckyMapper {
    int countByExample(WLuckyExample example);

    int deleteByPrimaryKey(WLuckyKey key);

    int insert(WLucky record);

    int insertSelective(WLucky record);

    List<WLucky> selectByExample(WLuckyExample example);

    /**
     * MyBatis returns null when no row matches the key.
     */
    WLucky selectByPrimaryKey(WLuckyKey key);

    int updateByPrimaryKeySelective(WLucky record);

    int updateByPrimaryKey(WLucky record);
    /**
     * 根据Id删除大转盘
     * **/
    int delrotary(@Param("promotionsid")Integer promotionsId);
}
