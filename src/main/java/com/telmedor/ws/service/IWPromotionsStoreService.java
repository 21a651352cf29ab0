/*
 * Declares promotion stock operations: row access by composite key or criteria, plus lookups and
 * edits scoped by promotion and goods.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WPromotionsstore;
import com.telmedor.ws.data.entity.WPromotionsstoreExample;
import com.telmedor.ws.data.entity.WPromotionsstoreKey;

import java.util.LinkedHashMap;
import java.util.List;

public interface IWPromotionsStoreService {
    int countByExample(WPromotionsstoreExample example);

    int deleteByPrimaryKey(WPromotionsstoreKey key);

    int insert(WPromotionsstore record);

    int insertSelective(WPromotionsstore record);

    List<WPromotionsstore> selectByExample(WPromotionsstoreExample example);

    WPromotionsstore selectByPrimaryKey(WPromotionsstoreKey key);

    int updateByPrimaryKeySelective(WPromotionsstore record);

    int updateByPrimaryKey(WPromotionsstore record);
    
    /**
     * 根据促销id及商品id获取库存
     * @param promotionsId
     * @param goodsId
     * @return
     */
    List<LinkedHashMap<String,Object>> seckillstore(Integer promotionsId, String goodsId);
	
    /**
     * promotionsId is a String here, while the stock queries take an Integer. The row is narrowed
     * by colorid and sizeid as well as goods.
     */
    void deleteStore(String promotionsId, String goodsId, String colorid, String sizeid);
    
    /**
     * The promotion price and per-person number are passed as strings, promotprice and promotnum, next to the store list.
     */
    void updategoods(String promotprice,String promotnum,List<WPromotionsstore> wPromotionsstore);
    
    /**
     * Takes the same Integer promotion id and goods id as seckillstore, with a vipid added.
     */
    List<LinkedHashMap<String,Object>> inventory(Integer promotionsId, String goodsId, String vipid);
}
