/*
 * MyBatis mapper for goods keyed by a string id. It has plain and WithBLOBs select and update
 * variants, its own insertGoods and updateBySelective, and per-goods size lookups.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.Goods;
import com.telmedor.ws.data.entity.GoodsExample;

import java.util.LinkedHashMap;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface GoodsMapper {
    int countByExample(GoodsExample example);

    int deleteByPrimaryKey(String id);

    int insert(Goods record);

    int insertSelective(Goods record);

    List<Goods> selectByExampleWithBLOBs(GoodsExample example);

    List<Goods> selectByExample(GoodsExample example);

    Goods selectByPrimaryKey(String id);

    int updateByPrimaryKeySelective(Goods record);

    int updateByPrimaryKeyWithBLOBs(Goods record);

    int updateByPrimaryKey(Goods record);
    
    /**
     * The Java parameter is named id but is bound as goodsid. sizeName also binds its second
     * argument as sizeid.
     */
    List<LinkedHashMap<String, Object>> sizeList(@Param("goodsid") String id);
    
    String sizeName(@Param("goodsid") String id,@Param("sizeid") String one);
    
    int insertGoods(Goods goods);

    int updateBySelective(Goods goods);
}
