/*
 * Gives MyBatis access to WPromotionsdtl rows, whose key is the composite WPromotionsdtlKey rather
 * than a single id. Generated methods handle typed rows by key or by WPromotionsdtlExample
 * criteria. The added queries return column-label LinkedHashMap rows, and the update methods
 * return affected-row counts. Some custom methods take promotionsid as an Integer while seckills
 * and getPromotiongoods take it as a String, so callers must pass the type each signature
 * declares.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WPromotionsdtl;
import com.telmedor.ws.data.entity.WPromotionsdtlExample;
import com.telmedor.ws.data.entity.WPromotionsdtlKey;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface WPromotionsdtlMapper {
    int countByExample(WPromotionsdtlExample example);

    /**
     * The key object supplies all key columns at once, and the return is the count of removed
     * rows.
     */
    int deleteByPrimaryKey(WPromotionsdtlKey key);

    int insert(WPromotionsdtl record);

    int insertSelective(WPromotionsdtl record);

    List<WPromotionsdtl> selectByExample(WPromotionsdtlExample example);

    WPromotionsdtl selectByPrimaryKey(WPromotionsdtlKey key);

    int updateByPrimaryKeySelective(WPromotionsdtl record);

    int updateByPrimaryKey(WPromotionsdtl record);

    /**获取已参加秒杀的商品*/
    List<LinkedHashMap<String, Object>> seckillgoods(@Param("promotionsid") Integer promotionsid);

    /**获取秒杀商品信息*/
    List<LinkedHashMap<String, Object>> seckillgoodsinfo(@Param("promotionsid") Integer promotionsid,
                                                         @Param("goodsid") String goodsid);

    /**获取商品信息*/
    List<LinkedHashMap<String, Object>> loadgoodsinfo(@Param("goodsid") String goodsid);

    /**移除秒杀门店控制*/
    List<LinkedHashMap<String, Object>> delseckillstore(@Param("paramSQL") String paramSQL);

    /**获取秒杀商品列表*/
    List<LinkedHashMap<String, Object>> seckills(@Param("promotionsid") String promotionsid);

    /**获取已参加活动的商品*/
    List<LinkedHashMap<String, Object>> getPromotiongoods(@Param("promotionsid") String promotionsid);

    /**获取活动下参加活动的商品列表*/
    List<LinkedHashMap<String, Object>> promotionsgoodsdata(HashMap<String, Object> map);

    /**更新指定商品的活动促销ID*/
    int updategoodsPromID(@Param("promotionsid") Integer promotionsid,@Param("goodsid") String goodsid);

    /**清空指定活动下商品的活动促销ID*/
    int cleargoodsPromID(@Param("promotionsid") Integer promotionsid);
}
