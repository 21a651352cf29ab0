/*
 * Goods label service that passes every call to WGoodslabelMapper. The record type is the key
 * class WGoodslabelKey itself, so a goods–label link has only its key fields, and the service
 * offers inserts, deletes and queries but no updates.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WGoodslabelMapper;
import com.telmedor.ws.data.entity.WGoodslabelExample;
import com.telmedor.ws.data.entity.WGoodslabelKey;
import com.telmedor.ws.service.IWGoodsLabelService;

import java.util.LinkedHashMap;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("wGoodsLabelService")
public class WGoodsLabelService implements IWGoodsLabelService {
	@Autowired
	WGoodslabelMapper goodslabelMapper;

	@Override
	public int countByExample(WGoodslabelExample example) {
		return goodslabelMapper.countByExample(example);
	}

	@Override
	public int deleteByPrimaryKey(WGoodslabelKey key) {
		return goodslabelMapper.deleteByPrimaryKey(key);
	}

	@Override
	public int insert(WGoodslabelKey record) {
		return goodslabelMapper.insert(record);
	}

	@Override
	public int insertSelective(WGoodslabelKey record) {
		return goodslabelMapper.insertSelective(record);
	}

	@Override
	public List<WGoodslabelKey> selectByExample(WGoodslabelExample example) {
		return goodslabelMapper.selectByExample(example);
	}

	@Override
	public List<LinkedHashMap<String, Object>> getgoodsLabel(@Param("goodsid") String goodsid) {
		return goodslabelMapper.getgoodsLabel(goodsid);
	}

}
