/*
 * Gives MyBatis access to WPromotionstick rows keyed by WPromotionstickKey, alongside queries that
 * each return column-label maps. redenvelopetickets takes no argument, so its statement selects on
 * its own conditions alone, while the others take a promotion id or a filter map. delpromotions is
 * declared as a query returning rows rather than an int count, so callers receive only the rows
 * its statement yields.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WPromotionstick;
import com.telmedor.ws.data.entity.WPromotionstickExample;
import com.telmedor.ws.data.entity.WPromotionstickKey;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface WPromotionstickMapper {
    int countByExample(WPromotionstickExample example);

    int deleteByPrimaryKey(WPromotionstickKey key);

    int insert(WPromotionstick record);

    int insertSelective(WPromotionstick record);

    List<WPromotionstick> selectByExample(WPromotionstickExample example);

    WPromotionstick selectByPrimaryKey(WPromotionstickKey key);

    int updateByPrimaryKeySelective(WPromotionstick record);

    int updateByPrimaryKey(WPromotionstick record);

    /**获取可领取的抢红包活动*/
    List<LinkedHashMap<String, Object>> redenvelopetickets();

    /**获取指定抢红包活动的券*/
    List<LinkedHashMap<String, Object>> redenvelopetickets2(@Param("promotionsid") Integer promotionsid);

    /**获取红包列表*/
    List<LinkedHashMap<String, Object>> redenvelopelist(HashMap<String, Object> map);

    /**删除活动*/
    List<LinkedHashMap<String, Object>> delpromotions(@Param("promotionsid") Integer promotionsid);

    /**获取可领取红包的金额*/
    List<LinkedHashMap<String, Object>> redenvelopevalue(@Param("promotionsid") Integer promotionsid);

    /**获取摇一摇活动的代金券*/
    List<LinkedHashMap<String, Object>> shaketickets(@Param("promotionsid") Integer promotionsid);

}
