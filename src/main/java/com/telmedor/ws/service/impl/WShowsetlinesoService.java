/*
 * Provides create, read, update, delete and count operations for WShowsetlineso records through
 * IWShowsetlinesoService, as the Spring bean "showsetlinesoService". Each method passes its
 * argument unchanged to the mapper method of the same name and returns that result as is. Row
 * counts, nulls and exceptions therefore all come straight from the mapper layer.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WShowsetlinesoMapper;
import com.telmedor.ws.data.entity.WShowsetlineso;
import com.telmedor.ws.data.entity.WShowsetlinesoExample;
import com.telmedor.ws.data.entity.WShowsetlinesoKey;
import com.telmedor.ws.service.IWShowsetlinesoService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("showsetlinesoService")
public class WShowsetlinesoService implements IWShowsetlinesoService {

	/**
	 * This mapper is the class's only collaborator. Spring injects it by type, and every method
	 * here depends on it.
	 */
	@Autowired
	WShowsetlinesoMapper wShowsetlinesoMapper;
	
	@Override
	public int countByExample(WShowsetlinesoExample example) {
		return wShowsetlinesoMapper.countByExample(example);
	}

	@Override
	public int deleteByPrimaryKey(WShowsetlinesoKey key) {
		return wShowsetlinesoMapper.deleteByPrimaryKey(key);
	}

	@Override
	public int insert(WShowsetlineso record) {
		return wShowsetlinesoMapper.insert(record);
	}

	@Override
	public int insertSelective(WShowsetlineso record) {
		return wShowsetlinesoMapper.insertSelective(record);
	}

	@Override
	public List<WShowsetlineso> selectByExample(WShowsetlinesoExample example) {
		return wShowsetlinesoMapper.selectByExample(example);
	}

	@Override
	public WShowsetlineso selectByPrimaryKey(WShowsetlinesoKey key) {
		return wShowsetlinesoMapper.selectByPrimaryKey(key);
	}

	/**
	 * This method adds no checks. Any difference from updateByPrimaryKey comes from the mapper's
	 * own statements.
	 */
	@Override
	public int updateByPrimaryKeySelective(WShowsetlineso record) {
		return wShowsetlinesoMapper.updateByPrimaryKeySelective(record);
	}

	@Override
	public int updateByPrimaryKey(WShowsetlineso record) {
		return wShowsetlinesoMapper.updateByPrimaryKey(record);
	}

}
