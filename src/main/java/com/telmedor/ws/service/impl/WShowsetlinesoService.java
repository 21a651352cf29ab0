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

	@Autowired
	WShowsetlinesoMapper wShowsetlineMapper;
	
	@Override
	public int countByExample(WShowsetlinesoExample example) {
		return wShowsetlineMapper.countByExample(example);
	}

	@Override
	public int deleteByPrimaryKey(WShowsetlinesoKey key) {
		return wShowsetlineMapper.deleteByPrimaryKey(key);
	}

	@Override
	public int insert(WShowsetlineso record) {
		return wShowsetlineMapper.insert(record);
	}

	@Override
	public int insertSelective(WShowsetlineso record) {
		return wShowsetlineMapper.insertSelective(record);
	}

	@Override
	public List<WShowsetlineso> selectByExample(WShowsetlinesoExample example) {
		return wShowsetlineMapper.selectByExample(example);
	}

	@Override
	public WShowsetlineso selectByPrimaryKey(WShowsetlinesoKey key) {
		return wShowsetlineMapper.selectByPrimaryKey(key);
	}

	@Override
	public int updateByPrimaryKeySelective(WShowsetlineso record) {
		return wShowsetlineMapper.updateByPrimaryKeySelective(record);
	}

	@Override
	public int updateByPrimaryKey(WShowsetlineso record) {
		return wShowsetlineMapper.updateByPrimaryKey(record);
	}

}
