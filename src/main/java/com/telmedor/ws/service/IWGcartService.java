package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.WGcart;
import com.telmedor.ws.data.entity.WGcartExample;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public interface IWGcartService {
    int countByExample(WGcartExample example);

    int deleteByPrimaryKey(Long gcartid);

    int insert(WGcart record);

    int insertSelective(WGcart record);

    List<WGcart> selectByExample(WGcartExample example);

    WGcart selectByPrimaryKey(Long gcartid);

    int updateByPrimaryKeySelective(WGcart record);

    int updateByPrimaryKey(WGcart record);

    /**
     * These cart methods are scoped by guider id, while the rows themselves are keyed by Long id.
     */
    HashMap<String,Object> getGCart(String employeeid);

    int allDelete(String employeeid);

    /**
     * qty is passed as text, not as a number.
     */
    void saveToGCart(Vip vip,String goodsid, String colorid, String sizeid, String qty);

    String updateCartVip(String mobile, Vip vip);

    /**
     * The caller supplies the cart row to change, and the old colour and size ids are passed as Strings.
     */
    void updateCart(WGcart cart, String oldcolorid, String oldsizeid);

    List<LinkedHashMap<String, Object>> cashiergoodslist(String employeeid);

    /**
     * qty is passed as text.
     */
    void addcashier(String employeeid,String goodsid,String colorid,String sizeid,String qty);

    void savecashier(String employeeid,String goodsjsonstr);

    void saveTransferCashier(String employeeid,String goodsjsonstr);




}
