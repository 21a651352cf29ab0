/*
 * Spring service "VipdepositlogService" that forwards every method one-to-one to
 * VipdepositlogMapper. It covers counting and selecting by criteria example, selecting or deleting
 * by Integer primary key, and full or selective insert and update. It adds no validation,
 * transaction settings or logic of its own, and each result is returned exactly as the mapper
 * gives it.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.VipdepositlogMapper;
import com.telmedor.ws.data.entity.Vipdepositlog;
import com.telmedor.ws.data.entity.VipdepositlogExample;
import com.telmedor.ws.service.IVipdepositlogService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("VipdepositlogService")
public class VipdepositlogService implements IVipdepositlogService{
	
	@Autowired
	VipdepositlogMapper vipdepositlogMapper;
	

	@Override
	public int countByExample(VipdepositlogExample example) {
		return vipdepositlogMapper.countByExample(example);
	}

	@Override
	public int deleteByPrimaryKey(Integer vipdepositlogid) {
		return vipdepositlogMapper.deleteByPrimaryKey(vipdepositlogid);
	}

	@Override
	public int insert(Vipdepositlog record) {
		return vipdepositlogMapper.insert(record);
	}

	/**
	 * The selective variants write only the record's non-null fields, while insert and
	 * updateByPrimaryKey write every column.
	 */
	@Override
	public int insertSelective(Vipdepositlog record) {
		return vipdepositlogMapper.insertSelective(record);
	}

	@Override
	public List<Vipdepositlog> selectByExample(VipdepositlogExample example) {
		return vipdepositlogMapper.selectByExample(example);
	}

	@Override
	public Vipdepositlog selectByPrimaryKey(Integer vipdepositlogid) {
		return vipdepositlogMapper.selectByPrimaryKey(vipdepositlogid);
	}

	@Override
	public int updateByPrimaryKeySelective(Vipdepositlog record) {
		return vipdepositlogMapper.updateByPrimaryKeySelective(record);
	}

	@Override
	public int updateByPrimaryKey(Vipdepositlog record) {
		return vipdepositlogMapper.updateByPrimaryKey(record);
	}
	
}
