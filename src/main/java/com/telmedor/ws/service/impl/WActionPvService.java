/*
 * Spring service "WActionPvService" that forwards each method directly to WActionpvMapper, with
 * Long primary keys. It covers example-based count and select, primary-key select and delete, and
 * full or selective insert and update. No logic sits between caller and mapper, so behavior on
 * null or duplicate input is whatever the mapper and database do.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WActionpvMapper;
import com.telmedor.ws.data.entity.WActionpv;
import com.telmedor.ws.data.entity.WActionpvExample;
import com.telmedor.ws.service.IWActionPvService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("WActionPvService")
public class WActionPvService implements  IWActionPvService{

	
	@Autowired
	WActionpvMapper wActionpvMapper;
	
	@Override
	public int countByExample(WActionpvExample example) {
		return wActionpvMapper.countByExample(example);
	}

	@Override
	public int deleteByPrimaryKey(Long actionpvid) {
		return wActionpvMapper.deleteByPrimaryKey(actionpvid);
	}

	@Override
	public int insert(WActionpv record) {
		return wActionpvMapper.insert(record);
	}

	@Override
	public int insertSelective(WActionpv record) {
		return wActionpvMapper.insertSelective(record);
	}

	@Override
	public List<WActionpv> selectByExample(WActionpvExample example) {
		return wActionpvMapper.selectByExample(example);
	}

	@Override
	public WActionpv selectByPrimaryKey(Long actionpvid) {
		return wActionpvMapper.selectByPrimaryKey(actionpvid);
	}

	@Override
	public int updateByPrimaryKeySelective(WActionpv record) {
		return wActionpvMapper.updateByPrimaryKeySelective(record);
	}

	@Override
	public int updateByPrimaryKey(WActionpv record) {
		return wActionpvMapper.updateByPrimaryKey(record);
	}

}
