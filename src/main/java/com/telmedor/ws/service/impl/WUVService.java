/*
 * Exposes WUv records through IWUVService by forwarding each call unchanged to the injected
 * WUvMapper. No method here adds checks, state or transactions.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WUvMapper;
import com.telmedor.ws.data.entity.WUv;
import com.telmedor.ws.data.entity.WUvExample;
import com.telmedor.ws.service.IWUVService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service(value="WUVService")
public class WUVService implements IWUVService {

	/**
	 * This is the only dependency, so the query behaviour and the returned row counts all come
	 * from this mapper.
	 */
	@Autowired
	WUvMapper wUvMapper;
	
	@Override
	public int countByExample(WUvExample example) {
		return wUvMapper.countByExample(example);
	}

	@Override
	public int deleteByPrimaryKey(Integer uvid) {
		return wUvMapper.deleteByPrimaryKey(uvid);
	}

	@Override
	public int insert(WUv record) {
		return wUvMapper.insert(record);
	}

	@Override
	public int insertSelective(WUv record) {
		return wUvMapper.insertSelective(record);
	}

	@Override
	public List<WUv> selectByExample(WUvExample example) {
		return wUvMapper.selectByExample(example);
	}

	@Override
	public WUv selectByPrimaryKey(Integer uvid) {
		return wUvMapper.selectByPrimaryKey(uvid);
	}

	@Override
	public int updateByPrimaryKeySelective(WUv record) {
		return wUvMapper.updateByPrimaryKeySelective(record);
	}

	@Override
	public int updateByPrimaryKey(WUv record) {
		return wUvMapper.updateByPrimaryKey(record);
	}
	
}
