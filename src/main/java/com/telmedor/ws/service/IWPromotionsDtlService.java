package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WPromotionsdtl;
import com.telmedor.ws.data.entity.WPromotionsdtlExample;
import com.telmedor.ws.data.entity.WPromotionsdtlKey;
import com.telmedor.ws.data.entity.WPromotionsstore;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 抽象接口
 * 打折/折扣明细服务
 *
 */
public interface IWPromotionsDtlService {
    /**
     * The generic CRUD below is keyed by the composite WPromotionsdtlKey, not by a single id.
     */
    int countByExample(WPromotionsdtlExample example);

    int deleteByPrimaryKey(WPromotionsdtlKey key);

    int insert(WPromotionsdtl record);

    /**
     * Under the MyBatis generator convention, the selective insert writes only non-null fields,
     * while insert writes every column.
     */
    int insertSelective(WPromotionsdtl record);

    List<WPromotionsdtl> selectByExample(WPromotionsdtlExample example);

    WPromotionsdtl selectByPrimaryKey(WPromotionsdtlKey key);

    /**
     * The selective update likewise leaves a column unchanged when its field is null.
     * updateByPrimaryKey writes every column, nulls included.
     */
    int updateByPrimaryKeySelective(WPromotionsdtl record);

    int updateByPrimaryKey(WPromotionsdtl record);

    /**
     * 秒杀商品列表
     * @param promotionsId
     * @return
     */
    List<LinkedHashMap<String, Object>> seckillgoods(Integer promotionsId);
    
    /**
     * 秒杀商品明细列表
     * @param promotionsId
     * @param goodsId
     * @return
     */
    List<LinkedHashMap<String, Object>> seckillgoodsinfo(Integer promotionsId, String goodsId);
    
    /**
     * 更改秒杀商品排序
     * @param promotionsId
     * @param showset
     */
    void adjustShowset(String promotionsId, String showset)throws Exception;
    /**
     * 删除秒杀商品明细
     * @param promotionsId
     * @param goodsId
     */
    void delseckillgoods(String promotionsId, String goodsId);
    
    /**
     * 通过商品id获取
     * @param goodsId
     * @return
     */
    List<LinkedHashMap<String, Object>> loadgoodsinfo(String goodsId);
    
    /**
     * 保存秒杀商品
     * @param promotionsdtl
     * @param wPromotionsstore
     */
    void savegoods(WPromotionsdtl promotionsdtl, List<WPromotionsstore> wPromotionsstore);
    /**
     * 礼遇活动（包含红包，摇一摇）本人的所有数据。（库存产品列表）
     *
     * @param promotionsid
     * @return
     */
    List<LinkedHashMap<String, Object>> seckills(String promotionsid);

    /**
     * 获取促销产品数据
     * @param promotionsid
     * @return
     */
    List<LinkedHashMap<String,Object>> getPromotiongoods(@Param("promotionsid") String promotionsid);
    /**
     * 更改商品ID
     * @param promotionsid
     * @param goodsid
     * @return
     */
    int updategoodsPromID(Integer promotionsid, String goodsid);
    /**
     * 清除商品促销ID
     * @param promotionsid
     * @return
     */
    int cleargoodsPromID(Integer promotionsid);

    /**
     * 保存促销产品信息
     * @param promotionsdtls
     */
    void savepromgoods(List<WPromotionsdtl> promotionsdtls);

    /**
     * 获取促销产品列表
     * @param pageIndex
     * @param pageSize
     * @param promotionsid
     * @return
     */
   HashMap<String,Object> getPromotiongoodsList(int pageIndex,int pageSize,String promotionsid);

}
