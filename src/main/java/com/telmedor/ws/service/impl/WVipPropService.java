/*
 * Spring bean named "WVipPropService" that forwards each call for WVipprop rows straight to the
 * injected WVippropMapper and returns its result unchanged, with no checks or state of its own.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WVippropMapper;
import com.telmedor.ws.data.entity.WVipprop;
import com.telmedor.ws.data.entity.WVippropExample;
import com.telmedor.ws.service.IWVipPropService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("WVipPropService")
public class WVipPropService implements IWVipPropService {

	/**
	 * Injected by Spring and used by every method; without the container this field stays null.
	 */
	@Autowired
	WVippropMapper wVippropMapper;

	@Override
	public int countByExample(WVippropExample example) {
		return wVippropMapper.countByExample(example);
	}

	/**
	 * WVipprop rows are keyed by the String vipid, the same key WVipPhotoService uses for
	 * WVipphoto rows.
	 */
	@Override
	public int deleteByPrimaryKey(String vipid) {
		return wVippropMapper.deleteByPrimaryKey(vipid);
	}

	@Override
	public int insert(WVipprop record) {
		return wVippropMapper.insert(record);
	}

	@Override
	public int insertSelective(WVipprop record) {
		return wVippropMapper.insertSelective(record);
	}

	@Override
	public List<WVipprop> selectByExample(WVippropExample example) {
		return wVippropMapper.selectByExample(example);
	}

	@Override
	public WVipprop selectByPrimaryKey(String vipid) {
		return wVippropMapper.selectByPrimaryKey(vipid);
	}

	@Override
	public int updateByPrimaryKeySelective(WVipprop record) {
		return wVippropMapper.updateByPrimaryKeySelective(record);
	}

	@Override
	public int updateByPrimaryKey(WVipprop record) {
		return wVippropMapper.updateByPrimaryKey(record);
	}

}
