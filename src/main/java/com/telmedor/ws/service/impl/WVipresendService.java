/*
 * Spring bean named "WVipresendService" that forwards each call for WVipresend rows to the
 * injected WVipresendMapper and returns its result unchanged, keyed by the composite WVipresendKey
 * plus one lookup by vipid alone.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WVipresendMapper;
import com.telmedor.ws.data.entity.WVipresend;
import com.telmedor.ws.data.entity.WVipresendExample;
import com.telmedor.ws.data.entity.WVipresendKey;
import com.telmedor.ws.service.IWVipresendService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("WVipresendService")
public class WVipresendService implements IWVipresendService{

	/**
	 * Injected by Spring and shared by every method, so an instance built with new outside the
	 * container has a null mapper.
	 */
	@Autowired
	WVipresendMapper wVipresendMapper;
	@Override
	public int countByExample(WVipresendExample example) {
		return wVipresendMapper.countByExample(example); 
	}

	/**
	 * Delete and select by key take the full WVipresendKey, so every key field must be set to
	 * address exactly one row.
	 */
	@Override
	public int deleteByPrimaryKey(WVipresendKey key) {
		return wVipresendMapper.deleteByPrimaryKey(key);
	}

	@Override
	public int insert(WVipresend record) {
		return wVipresendMapper.insert(record);
	}

	@Override
	public int insertSelective(WVipresend record) {
		return wVipresendMapper.insertSelective(record);
	}

	@Override
	public List<WVipresend> selectByExample(WVipresendExample example) {
		return wVipresendMapper.selectByExample(example);
	}

	@Override
	public WVipresend selectByPrimaryKey(WVipresendKey key) {
		return wVipresendMapper.selectByPrimaryKey(key);
	}

	@Override
	public int updateByPrimaryKeySelective(WVipresend record) {
		return wVipresendMapper.updateByPrimaryKeySelective(record);
	}

	@Override
	public int updateByPrimaryKey(WVipresend record) {
		return wVipresendMapper.updateByPrimaryKey(record) ;
	}

	/**
	 * Unlike selectByPrimaryKey, this looks up by vipid alone and returns a single WVipresend
	 * rather than a list, whatever the mapper query yields.
	 */
	@Override
	public WVipresend selectByVipId(String vipid) {
		return wVipresendMapper.selectByVipId(vipid);
	}

}
