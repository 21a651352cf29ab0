/*
 * Declares the MyBatis mapper for WVipforfacepass rows, keyed by a String id, offering counting
 * and listing by example, plus select, insert, update and delete by key.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WVipforfacepass;
import com.telmedor.ws.data.entity.WVipforfacepassExample;

import java.util.List;

public interface WVipforfacepassMapper {
    int countByExample(WVipforfacepassExample example);

    int deleteByPrimaryKey(String id);

    int insert(WVipforfacepass record);

    int insertSelective(WVipforfacepass record);

    List<WVipforfacepass> selectByExample(WVipforfacepassExample example);

    WVipforfacepass selectByPrimaryKey(String id);

    int updateByPrimaryKeySelective(WVipforfacepass record);

    int updateByPrimaryKey(WVipforfacepass record);
}
