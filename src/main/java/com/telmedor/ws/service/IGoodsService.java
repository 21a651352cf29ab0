/*
 * Declares goods operations keyed by a String goodsId or a GoodsExample. There are separate
 * WithBLOBs variants for listing and updating, plus size lookups per goods and a stock check
 * across cart lines.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.Goods;
import com.telmedor.ws.data.entity.GoodsExample;
import com.telmedor.ws.data.entity.WGcart;
import com.telmedor.ws.data.entity.WInterfaceout;

import java.util.LinkedHashMap;
import java.util.List;

public interface IGoodsService {
	int countByExample(GoodsExample example);

	int deleteByPrimaryKey(String goodsId);

	int insert(Goods record);

	int insertSelective(Goods record);

	List<Goods> selectByExampleWithBLOBs(GoodsExample example);

	List<Goods> selectByExample(GoodsExample example);

	Goods selectByPrimaryKey(String goodsId);

	int updateByPrimaryKeySelective(Goods record);

	int updateByPrimaryKeyWithBLOBs(Goods record);

	int updateByPrimaryKey(Goods record);

	List<LinkedHashMap<String, Object>> sizeList(String goodsId);

    /**
     * Goods and size ids are Strings, and a single name comes back.
     */
    String sizeName(String GoodsID, String SizeID);

	/**
	 * Takes the WGcart lines and a WInterfaceout list together, and answers with a single boolean.
	 */
	boolean checkGoodsStockInSameStore(List<WGcart> gcarts, List<WInterfaceout> interfaceouts);
}
