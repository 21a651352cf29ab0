/*
 * MyBatis data access for WSupporting rows keyed by WSupportingKey, plus two goods-id queries that
 * return ordered column maps.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WSupporting;
import com.telmedor.ws.data.entity.WSupportingExample;
import com.telmedor.ws.data.entity.WSupportingKey;

import java.util.LinkedHashMap;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface WSupportingMapper {
	int countByExample(WSupportingExample example);

    int deleteByPrimaryKey(WSupportingKey key);

    int insert(WSupporting record);

    int insertSelective(WSupporting record);

    List<WSupporting> selectByExample(WSupportingExample example);

    WSupporting selectByPrimaryKey(WSupportingKey key);

    int updateByPrimaryKeySelective(WSupporting record);

    int updateByPrimaryKey(WSupporting record);

	/**
	 * Binds the goods id under the name goodsid.
	 */
	List<LinkedHashMap<String, Object>> supportList(@Param("goodsid") String goodsid);

	/**
	 * Same input as supportList but unnamed; a single simple parameter is bound directly by
	 * MyBatis.
	 */
	List<LinkedHashMap<String, Object>> selectSupportByGoodId(String goodsid);
}
