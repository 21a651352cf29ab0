/*
 * Gives MyBatis access to WPromotionsstore rows keyed by the composite WPromotionsstoreKey, with
 * generated CRUD and two column-map queries. Both queries take a promotion id and a goods id by
 * @Param, and inventory adds a vipid string as a third named parameter.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WPromotionsstore;
import com.telmedor.ws.data.entity.WPromotionsstoreExample;
import com.telmedor.ws.data.entity.WPromotionsstoreKey;

import java.util.LinkedHashMap;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface WPromotionsstoreMapper {
    int countByExample(WPromotionsstoreExample example);

    int deleteByPrimaryKey(WPromotionsstoreKey key);

    int insert(WPromotionsstore record);

    int insertSelective(WPromotionsstore record);

    List<WPromotionsstore> selectByExample(WPromotionsstoreExample example);

    WPromotionsstore selectByPrimaryKey(WPromotionsstoreKey key);

    /**
     * Leaves columns whose record field is null untouched; use updateByPrimaryKey to overwrite
     * every column.
     */
    int updateByPrimaryKeySelective(WPromotionsstore record);

    int updateByPrimaryKey(WPromotionsstore record);

    /**获取秒杀商品支持的门店*/
    List<LinkedHashMap<String, Object>> seckillstore(@Param("promotionsid") Integer promotionsid,
                                                     @Param("goodsid") String goodsid);

    /**获取商品库存*/
    List<LinkedHashMap<String, Object>> inventory(@Param("promotionsid") Integer promotionsid,
                                                  @Param("goodsid") String goodsid,
                                                  @Param("vipid") String vipid);

}
