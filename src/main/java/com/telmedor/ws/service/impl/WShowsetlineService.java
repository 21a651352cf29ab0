/*
 * Forwards each operation on WShowsetline rows to WShowsetlineMapper and returns whatever the
 * mapper returns, adding no validation or transaction handling. Rows are addressed by
 * WShowsetlineKey for single-row lookup and delete, and by a caller-built WShowsetlineExample for
 * counts and lists.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WShowsetlineMapper;
import com.telmedor.ws.data.entity.WShowsetline;
import com.telmedor.ws.data.entity.WShowsetlineExample;
import com.telmedor.ws.data.entity.WShowsetlineKey;
import com.telmedor.ws.service.IWShowsetlineService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("WShowsetlineService")
public class WShowsetlineService implements IWShowsetlineService {
	@Autowired
	WShowsetlineMapper wShowsetlineMapper;

	@Override
	public int countByExample(WShowsetlineExample example) {
		return wShowsetlineMapper.countByExample(example);
	}

	/**
	 * The int returned by the delete, insert and update methods is the mapper's result, passed
	 * back without being checked here.
	 */
	@Override
	public int deleteByPrimaryKey(WShowsetlineKey key) {
		return wShowsetlineMapper.deleteByPrimaryKey(key);
	}

	@Override
	public int insert(WShowsetline record) {
		return wShowsetlineMapper.insert(record);
	}

	@Override
	public int insertSelective(WShowsetline record) {
		return wShowsetlineMapper.insertSelective(record);
	}

	@Override
	public List<WShowsetline> selectByExample(WShowsetlineExample example) {
		return wShowsetlineMapper.selectByExample(example);
	}

	/**
	 * No fallback is applied here when no row matches; the caller receives the mapper's result
	 * directly.
	 */
	@Override
	public WShowsetline selectByPrimaryKey(WShowsetlineKey key) {
		return wShowsetlineMapper.selectByPrimaryKey(key);
	}

	@Override
	public int updateByPrimaryKeySelective(WShowsetline record) {
		return wShowsetlineMapper.updateByPrimaryKeySelective(record);
	}

	@Override
	public int updateByPrimaryKey(WShowsetline record) {
		return wShowsetlineMapper.updateByPrimaryKey(record);
	}
}
