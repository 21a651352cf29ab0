/*
 * Declares the WCart service: CRUD by a composite WCartKey, WCartExample-filtered reads and
 * counts, per-VIP cart views, a delete-all by VIP id, and edits driven either by JSON strings or
 * by the old colour and size ids.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.WCart;
import com.telmedor.ws.data.entity.WCartExample;
import com.telmedor.ws.data.entity.WCartKey;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public interface IWCartService {
    int countByExample(WCartExample example);

    int deleteByPrimaryKey(WCartKey key);

    int insert(WCart record);

    int insertSelective(WCart record);

    List<WCart> selectByExample(WCartExample example);

    WCart selectByPrimaryKey(WCartKey key);

    int updateByPrimaryKeySelective(WCart record);

    int updateByPrimaryKey(WCart record);

    List<LinkedHashMap<String, Object>> getCartByVip(String vipid);

    HashMap<String,Object> getCartByVip2(String vipid);

    List<LinkedHashMap<String, Object>> getseckillCartByVip(String vipid);

    int allDelete(String vipId);

    void adjustOrder(Vip vip, String adjust_json, String del_json);

    /**
     * The new line arrives as a WCart, and the previous colour and size ids arrive as separate
     * Strings.
     */
    void updateCart(WCart wCart, Vip vip, String oldcolorid, String oldsizeid);

}
