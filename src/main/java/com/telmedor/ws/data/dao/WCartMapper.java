/*
 * Inserts, updates, deletes and reads WCart rows through a separate WCartKey, plus criteria-object
 * count and select. It adds per-member cart queries, inventory lookups over lists of values and a
 * wide update. One query gets its SQL at call time from CartProvider; the rest are bound by
 * statement name.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WCart;
import com.telmedor.ws.data.entity.WCartExample;
import com.telmedor.ws.data.entity.WCartKey;
import com.telmedor.ws.provider.CartProvider;

import java.util.LinkedHashMap;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.SelectProvider;

public interface WCartMapper {
    int countByExample(WCartExample example);

    int deleteByPrimaryKey(WCartKey key);

    int insert(WCart record);

    int insertSelective(WCart record);

    List<WCart> selectByExample(WCartExample example);

    WCart selectByPrimaryKey(WCartKey key);

    int updateByPrimaryKeySelective(WCart record);

    int updateByPrimaryKey(WCart record);

    @SelectProvider(type = CartProvider.class, method = "getCartByVip")
    List<LinkedHashMap<String,Object>> getCartByVip(@Param("vipid") String vipid);

    List<LinkedHashMap<String,Object>> getseckillCartByVip(@Param("vipid") String vipid);

    int allDelete(@Param("vipid")String vipid);

    List<LinkedHashMap<String,Object>> cartInv(List<String> list);

    List<LinkedHashMap<String,Object>> cartInv2(List<String> list);

    int updateCart(@Param("colorid")String colorid, @Param("sizeid")String sizeid, @Param("vipid")String vipid,
                   @Param("goodsid")String goodsid, @Param("oldcolorid")String oldcolorid, @Param("oldsizeid")String oldsizeid,
                   @Param("buykind")String buykind, @Param("quantity")String quantity, @Param("barcode")String barcode);
}
