/*
 * MyBatis mapper for order detail lines keyed by a Long id. It adds Example-based delete and
 * update to the generated CRUD, plus queries by an Integer order id bound as eshoporderid.
 * getOrders and getOrderGoodsList have no XML statements; their SQL is built at run time by
 * OrderProvider from the named parameters. Custom results come back as ordered column maps.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.Eshoporderdetail;
import com.telmedor.ws.data.entity.EshoporderdetailExample;
import com.telmedor.ws.provider.OrderProvider;
import com.telmedor.ws.util.PagingView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.SelectProvider;

public interface EshoporderdetailMapper {
    int countByExample(EshoporderdetailExample example);

    int deleteByExample(EshoporderdetailExample example);

    int deleteByPrimaryKey(Long id);

    int insert(Eshoporderdetail record);

    int insertSelective(Eshoporderdetail record);

    List<Eshoporderdetail> selectByExample(EshoporderdetailExample example);

    Eshoporderdetail selectByPrimaryKey(Long id);

    int updateByExampleSelective(@Param("record") Eshoporderdetail record, @Param("example") EshoporderdetailExample example);

    int updateByExample(@Param("record") Eshoporderdetail record, @Param("example") EshoporderdetailExample example);

    int updateByPrimaryKeySelective(Eshoporderdetail record);

    int updateByPrimaryKey(Eshoporderdetail record);
    
    //根据订单查询线上线下都有的商品明细
    List<LinkedHashMap<String, Object>> getProfitsharorder(@Param("eshoporderid") Integer eshoporderid);
    
    /**
     * It returns a single String for a goods id, which is null when no row matches.
     */
    String existsGoods(String goodsid);
    
    /**
     * This has the same HashMap-in, map-rows-out shape as EshoporderMapper.getorder.
     */
    List<LinkedHashMap<String, Object>> getorder(
			HashMap<String, Object> params);
    
  //接口用
    List<LinkedHashMap<String, Object>> getorderdetailbyapi(@Param("eshoporderid") Integer eshoporderid);
    
    List<LinkedHashMap<String, Object>> wxpaygoodsname(@Param("eshoporderid") Integer eshoporderid);
    
    /**
     * The SQL comes from OrderProvider.getOrders at run time, and vipid, order_flag and page are
     * all bound by name.
     */
    @SelectProvider(type = OrderProvider.class, method = "getOrders")
    List<LinkedHashMap<String, Object>> getOrders(@Param("vipid") String vipid,@Param("order_flag") String order_flag,@Param("page") PagingView page);
    /**
     * tbfield, no and orderFlag are all strings handed to OrderProvider.getOrderGoodsList by name.
     */
    @SelectProvider(type = OrderProvider.class, method = "getOrderGoodsList")
    List<LinkedHashMap<String, Object>> getOrderGoodsList(@Param("tbfield")String tbfield,@Param("no") String no,@Param("orderFlag") String orderFlag);

	/**
	 * It takes an Integer order id bound as eshoporderid, the same key used by getProfitsharorder,
	 * getorderdetailbyapi and wxpaygoodsname.
	 */
	List<LinkedHashMap<String, Object>> selectOrderdtls(@Param("eshoporderid") Integer eshoporderid);
	
}
