/*
 * Passes every show-set detail operation straight to WShowsetdtlMapper and returns its result
 * unchanged, with no checks, defaults or transactions of its own. Single-row delete and lookup
 * take the key type WShowsetdtlKey, while inserts and updates take a full WShowsetdtl; counts and
 * lists are filtered by a WShowsetdtlExample built by the caller.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WShowsetdtlMapper;
import com.telmedor.ws.data.entity.WShowsetdtl;
import com.telmedor.ws.data.entity.WShowsetdtlExample;
import com.telmedor.ws.data.entity.WShowsetdtlKey;
import com.telmedor.ws.service.IWShowSetDtlService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("WShowSetDtlService")
public class WShowSetDtlService implements IWShowSetDtlService {
	@Autowired
	WShowsetdtlMapper wShowsetdtlMapper;

	@Override
	public int countByExample(WShowsetdtlExample example) {
		return wShowsetdtlMapper.countByExample(example);
	}

	@Override
	public int deleteByPrimaryKey(WShowsetdtlKey key) {
		return wShowsetdtlMapper.deleteByPrimaryKey(key);
	}

	@Override
	public int insert(WShowsetdtl record) {
		return wShowsetdtlMapper.insert(record);
	}

	@Override
	public int insertSelective(WShowsetdtl record) {
		return wShowsetdtlMapper.insertSelective(record);
	}

	@Override
	public List<WShowsetdtl> selectByExample(WShowsetdtlExample example) {
		return wShowsetdtlMapper.selectByExample(example);
	}

	@Override
	public WShowsetdtl selectByPrimaryKey(WShowsetdtlKey key) {
		return wShowsetdtlMapper.selectByPrimaryKey(key);
	}

	/**
	 * The selective and full updates are separate mapper statements, both addressed by the
	 * record's key fields; the int result is the mapper's, passed back unchecked.
	 */
	@Override
	public int updateByPrimaryKeySelective(WShowsetdtl record) {
		return wShowsetdtlMapper.updateByPrimaryKeySelective(record);
	}

	@Override
	public int updateByPrimaryKey(WShowsetdtl record) {
		return wShowsetdtlMapper.updateByPrimaryKey(record);
	}
}
