/*
 * Delegates every operation on WShowsetdtlso records to WShowsetdtlsoMapper and returns the
 * mapper's result as is; the class holds no state beyond that injected mapper. Lookups and deletes
 * by key take a WShowsetdtlsoKey, and count and list queries take a WShowsetdtlsoExample whose
 * criteria the caller fills in.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WShowsetdtlsoMapper;
import com.telmedor.ws.data.entity.WShowsetdtlso;
import com.telmedor.ws.data.entity.WShowsetdtlsoExample;
import com.telmedor.ws.data.entity.WShowsetdtlsoKey;
import com.telmedor.ws.service.IWShowsetdtlsoService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("showsetdtlsoService")
public class WShowsetdtlsoService implements IWShowsetdtlsoService {
	@Autowired
	WShowsetdtlsoMapper wShowsetdtlsoMapper;

	@Override
	public int countByExample(WShowsetdtlsoExample example) {
		return wShowsetdtlsoMapper.countByExample(example);
	}

	@Override
	public int deleteByPrimaryKey(WShowsetdtlsoKey key) {
		return wShowsetdtlsoMapper.deleteByPrimaryKey(key);
	}

	/**
	 * insert and insertSelective are separate mapper statements; which columns each writes is
	 * defined by the mapper, not here.
	 */
	@Override
	public int insert(WShowsetdtlso record) {
		return wShowsetdtlsoMapper.insert(record);
	}

	@Override
	public int insertSelective(WShowsetdtlso record) {
		return wShowsetdtlsoMapper.insertSelective(record);
	}

	@Override
	public List<WShowsetdtlso> selectByExample(WShowsetdtlsoExample example) {
		return wShowsetdtlsoMapper.selectByExample(example);
	}

	@Override
	public WShowsetdtlso selectByPrimaryKey(WShowsetdtlsoKey key) {
		return wShowsetdtlsoMapper.selectByPrimaryKey(key);
	}

	/**
	 * The returned int comes straight from the mapper and is not checked here.
	 */
	@Override
	public int updateByPrimaryKeySelective(WShowsetdtlso record) {
		return wShowsetdtlsoMapper.updateByPrimaryKeySelective(record);
	}

	@Override
	public int updateByPrimaryKey(WShowsetdtlso record) {
		return wShowsetdtlsoMapper.updateByPrimaryKey(record);
	}
}
