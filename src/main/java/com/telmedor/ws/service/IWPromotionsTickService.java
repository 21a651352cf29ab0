/*
 * Declares promotion ticket operations: row access by composite key or criteria, plus read-only
 * queries that return ordered column maps.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WPromotionstick;
import com.telmedor.ws.data.entity.WPromotionstickExample;
import com.telmedor.ws.data.entity.WPromotionstickKey;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Of the four named queries, only redenvelopetickets takes no argument. The other three each take
 * one Integer promotionsid, unlike the String ids used in IWPromotionsStoreService.
 */
public interface IWPromotionsTickService {
    int countByExample(WPromotionstickExample example);

    int deleteByPrimaryKey(WPromotionstickKey key);

    int insert(WPromotionstick record);

    int insertSelective(WPromotionstick record);

    List<WPromotionstick> selectByExample(WPromotionstickExample example);

    WPromotionstick selectByPrimaryKey(WPromotionstickKey key);

    int updateByPrimaryKeySelective(WPromotionstick record);

    int updateByPrimaryKey(WPromotionstick record);
    
    /**
     * 获取商家摇一摇券明细
     * @return
     */
    List<LinkedHashMap<String, Object>> redenvelopetickets();

    /**
     * 查询单张
     * @param promotionsid
     * @return
     */
    List<LinkedHashMap<String, Object>> redenvelopetickets2(Integer promotionsid);

    /**
     * 无线金额
     * @param promotionsid
     * @return
     */
    List<LinkedHashMap<String, Object>> redenvelopevalue(Integer promotionsid);

    /**
     * 摇一摇的摇中情况
     * @param promotionsid
     * @return
     */
    List<LinkedHashMap<String, Object>> shaketickets(Integer promotionsid);
}
