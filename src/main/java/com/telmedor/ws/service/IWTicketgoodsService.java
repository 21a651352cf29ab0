/*
 * Declares CRUD and count operations on WTicketgoods rows addressed by the composite
 * WTicketgoodsKey, plus goods lists and a goods-selection save for one String ticketid. inputGoods
 * reads its input from the HttpServletRequest and returns a String. ticketGoodslist returns
 * ordered LinkedHashMaps, while ticketGoods returns plain HashMaps.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WTicketgoods;
import com.telmedor.ws.data.entity.WTicketgoodsExample;
import com.telmedor.ws.data.entity.WTicketgoodsKey;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.ibatis.annotations.Param;

public interface IWTicketgoodsService  {
    int countByExample(WTicketgoodsExample example);

    int deleteByPrimaryKey(WTicketgoodsKey key);

    int insert(WTicketgoods record);

    int insertSelective(WTicketgoods record);

    List<WTicketgoods> selectByExample(WTicketgoodsExample example);

    WTicketgoods selectByPrimaryKey(WTicketgoodsKey key);

    int updateByPrimaryKeySelective(WTicketgoods record);

    int updateByPrimaryKey(WTicketgoods record);

    //获得商品界面显示列表
    List<LinkedHashMap<String, Object>> ticketGoodslist(@Param(value = "ticketid")String ticketid);

    // 获取商品选择列表
    HashMap<String, Object> wTicketgoodslist(String ticketid, int page, int pageSize);

    // 选择的商品保存
    String inputGoods(HttpServletRequest request) throws Exception;
    
    // 获得已选商品列表
	List<HashMap<String, Object>> ticketGoods(String ticketid);
}
