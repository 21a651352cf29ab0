/*
 * Provides create, read, update, delete and count operations for WSupporting records, plus a
 * goods-based support listing, through IWSupportingService. Every method hands its argument to the
 * mapper method of the same name and returns the mapper's result unchanged.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WSupportingMapper;
import com.telmedor.ws.data.entity.WSupporting;
import com.telmedor.ws.data.entity.WSupportingExample;
import com.telmedor.ws.data.entity.WSupportingKey;
import com.telmedor.ws.service.IWSupportingService;

import java.util.LinkedHashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("WSupportingService")
public class WSupportingService implements IWSupportingService {

	@Autowired
	WSupportingMapper wSupportingMapper;
	@Override
	public int countByExample(WSupportingExample example) {
		return wSupportingMapper.countByExample(example);
	}

	@Override
	public int deleteByPrimaryKey(WSupportingKey key) {
		return wSupportingMapper.deleteByPrimaryKey(key);
	}

	@Override
	public int insert(WSupporting record) {
		return wSupportingMapper.insert(record);
	}

	@Override
	public int insertSelective(WSupporting record) {
		return wSupportingMapper.insertSelective(record);
	}

	@Override
	public List<WSupporting> selectByExample(WSupportingExample example) {
		return wSupportingMapper.selectByExample(example);
	}

	@Override
	public WSupporting selectByPrimaryKey(WSupportingKey key) {
		return wSupportingMapper.selectByPrimaryKey(key);
	}

	@Override
	public int updateByPrimaryKeySelective(WSupporting record) {
		return wSupportingMapper.updateByPrimaryKeySelective(record);
	}

	@Override
	public int updateByPrimaryKey(WSupporting record) {
		return wSupportingMapper.updateByPrimaryKey(record);
	}

	/**
	 * Returns the mapper's rows for the given goods id as ordered column-name maps, with no
	 * filtering or reshaping here.
	 */
	@Override
	public List<LinkedHashMap<String, Object>> supportList(String goodsid) {
		return wSupportingMapper.supportList(goodsid);
	}

}
