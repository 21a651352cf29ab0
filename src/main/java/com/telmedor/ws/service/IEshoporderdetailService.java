/*
 * Declares order-detail operations: record access by a Long detailId or an
 * EshoporderdetailExample, row queries keyed by the parent's Integer orderId, and a paged order
 * list for one Vip.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.Eshoporderdetail;
import com.telmedor.ws.data.entity.EshoporderdetailExample;
import com.telmedor.ws.data.entity.Vip;

import java.util.LinkedHashMap;
import java.util.List;

public interface IEshoporderdetailService {
    int countByExample(EshoporderdetailExample example);

    int deleteByPrimaryKey(Long detailId);

    int insert(Eshoporderdetail record);

    int insertSelective(Eshoporderdetail record);

    List<Eshoporderdetail> selectByExample(EshoporderdetailExample example);

    Eshoporderdetail selectByPrimaryKey(Long detailId);

    int updateByPrimaryKeySelective(Eshoporderdetail record);

    int updateByPrimaryKey(Eshoporderdetail record);

    /**
     * The three queries from here on each take the Integer orderId and return LinkedHashMap rows.
     */
    List<LinkedHashMap<String, Object>> getProfitsharorder(Integer orderId);

    List<LinkedHashMap<String, Object>> getorderdetailbyapi(Integer orderId);

    List<LinkedHashMap<String, Object>> wxpaygoodsname(Integer orderId);

    /**
     * Takes an int page number and the Vip in addition to the order flag, and returns raw Objects.
     */
    List<Object> getOrders(String orderflag, int pageNo, Vip vip);
}
