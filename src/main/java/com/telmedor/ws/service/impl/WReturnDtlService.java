/*
 * Gives service-layer access to return-detail rows by passing every call straight to
 * WReturndtlMapper and returning its result unchanged; no method adds checks, defaults or
 * transactions of its own. Single-row delete and lookup take a WReturndtlKey, while inserts and
 * updates take a full WReturndtl, and counts and lists take a caller-built WReturndtlExample.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WReturndtlMapper;
import com.telmedor.ws.data.entity.WReturndtl;
import com.telmedor.ws.data.entity.WReturndtlExample;
import com.telmedor.ws.data.entity.WReturndtlKey;
import com.telmedor.ws.service.IWReturnDtlService;

import java.util.LinkedHashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("WReturnDtlService")
public class WReturnDtlService implements IWReturnDtlService {
	@Autowired
	WReturndtlMapper wReturndtlMapper;

	@Override
	public int countByExample(WReturndtlExample example) {
		return wReturndtlMapper.countByExample(example);
	}

	@Override
	public int deleteByPrimaryKey(WReturndtlKey key) {
		return wReturndtlMapper.deleteByPrimaryKey(key);
	}

	@Override
	public int insert(WReturndtl record) {
		return wReturndtlMapper.insert(record);
	}

	@Override
	public int insertSelective(WReturndtl record) {
		return wReturndtlMapper.insertSelective(record);
	}

	@Override
	public List<WReturndtl> selectByExample(WReturndtlExample example) {
		return wReturndtlMapper.selectByExample(example);
	}

	@Override
	public WReturndtl selectByPrimaryKey(WReturndtlKey key) {
		return wReturndtlMapper.selectByPrimaryKey(key);
	}

	@Override
	public int updateByPrimaryKeySelective(WReturndtl record) {
		return wReturndtlMapper.updateByPrimaryKeySelective(record);
	}

	@Override
	public int updateByPrimaryKey(WReturndtl record) {
		return wReturndtlMapper.updateByPrimaryKey(record);
	}

	/**
	 * Both report queries take the return id as a String and hand back rows as column-name maps;
	 * LinkedHashMap keeps the key order in which the mapper filled each row.
	 */
	@Override
	public List<LinkedHashMap<String, Object>> getReturnDtl(String returnid) {
		return wReturndtlMapper.getReturnDtl(returnid);
	}

	@Override
	public List<LinkedHashMap<String, Object>> getreturndtlbygoods(String returnid) {
		return wReturndtlMapper.getreturndtlbygoods(returnid);
	}
}
