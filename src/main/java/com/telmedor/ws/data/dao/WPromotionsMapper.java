/*
 * Declares the MyBatis data access for WPromotions rows: MyBatis binds each method to the mapped
 * statement whose id equals the method name, so the SQL is not held here. The generated methods
 * read and write typed rows, either by the Integer primary key or by criteria carried in a
 * WPromotionsExample. The list queries return each row as a LinkedHashMap keyed by column label,
 * in result-set column order. Those taking several arguments name each one with @Param so the
 * statement can refer to promotionsid, begintime, endtime and goodsid.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WPromotions;
import com.telmedor.ws.data.entity.WPromotionsExample;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface WPromotionsMapper {
    int countByExample(WPromotionsExample example);

    /**
     * Returns the number of rows removed, so 0 means no row had that id.
     */
    int deleteByPrimaryKey(Integer id);

    int insert(WPromotions record);

    int insertSelective(WPromotions record);

    List<WPromotions> selectByExample(WPromotionsExample example);

    WPromotions selectByPrimaryKey(Integer id);

    /**
     * Writes only the non-null fields of the record, matched on its id, while updateByPrimaryKey
     * writes every column and so stores nulls too.
     */
    int updateByPrimaryKeySelective(WPromotions record);
    int updateByPrimaryKey(WPromotions record);

    /**活动列表*/
    List<LinkedHashMap<String, Object>> promotionsdata(HashMap<String, Object> map);

    /**获取活动商品*/
    List<LinkedHashMap<String, Object>> goodsList(HashMap<String, Object> map);

    /**获取时间段内进行中的活动列表*/
    List<LinkedHashMap<String, Object>> getpromotioning(@Param("promotionsid") int promotionsid,
                                                 @Param("begintime") Date begintime,@Param("endtime") Date endtime);
    /**按时间段更新所有商品活动促销ID*/
    int updateAllgoodsPromID(@Param("promotionsid") Integer promotionsid,
                             @Param("begintime") Date begintime,@Param("endtime") Date endtime);

    /**获取指定商品当前时间段的活动ID*/
    List<LinkedHashMap<String, Object>> getPromotionsIDs(@Param("goodsid") String goodsid,
                                                         @Param("promottype") String promottype);
    /**获取购物车商品当前时间段的活动ID*/
    List<LinkedHashMap<String, Object>> getPromotionsIDs2(@Param("list") List<String> goodsList,
                                                          @Param("paymenttype") String paymenttype);

    /**获取可领取的推荐有礼活动*/
    List<LinkedHashMap<String, Object>> recomgiftdata(HashMap<String, Object> map);
    /**获取可使用的积分抽奖活动*/
    List<LinkedHashMap<String, Object>> rotarylist(HashMap<String, Object> map);
    /**获取积分抽奖活动详情*/
    List<LinkedHashMap<String, Object>> rotarydetail(@Param("promotionsid") Integer promotionsid);
    /**获取秒杀活动列表*/
    List<LinkedHashMap<String, Object>> seckilllist(HashMap<String, Object> map);
    /**获取秒杀支持的门店*/
    List<LinkedHashMap<String, Object>> shopsList(HashMap<String, Object> map);
}
