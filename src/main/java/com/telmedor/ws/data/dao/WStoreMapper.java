/*
 * MyBatis data access for WStore rows keyed by the composite WStoreKey. It also provides three
 * read queries and one delete, all driven by a goods id, which return rows as ordered column maps.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WStore;
import com.telmedor.ws.data.entity.WStoreExample;
import com.telmedor.ws.data.entity.WStoreKey;

import java.util.LinkedHashMap;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface WStoreMapper {
	int countByExample(WStoreExample example);

    int deleteByPrimaryKey(WStoreKey key);

    int insert(WStore record);

    int insertSelective(WStore record);

    List<WStore> selectByExample(WStoreExample example);

    WStore selectByPrimaryKey(WStoreKey key);

    int updateByPrimaryKeySelective(WStore record);

    int updateByPrimaryKey(WStore record);

	/**
	 * Each goods-id query binds the String under the name goodsid, so the statements refer to it
	 * by that name.
	 */
	List<LinkedHashMap<String, Object>> inventory(@Param("goodsid") String goodsid);

	List<LinkedHashMap<String, Object>> selectSkuStore(@Param("goodsid") String goodsid);

	List<LinkedHashMap<String, Object>> selectstoredtl(@Param("goodsid") String goodsid);

	/**
	 * The goods id is the only, unnamed parameter. The result is the number of rows deleted.
	 */
	int deleteByGoodsID(String goodsid);
}
