/*
 * Spring bean named "W_GroupLabelDtlService" that forwards calls for group-label detail rows to
 * the injected WGrouplabeldtlMapper and returns its results unchanged. Records are
 * WGrouplabeldtlKey objects themselves, so a row here is nothing but its key fields. Besides the
 * usual count, insert, select, update and delete, it offers lookups by employee id or group label
 * id, and a delete by label and group label id.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.IProcedureDao;
import com.telmedor.ws.data.dao.WGrouplabeldtlMapper;
import com.telmedor.ws.data.entity.WGrouplabeldtlExample;
import com.telmedor.ws.data.entity.WGrouplabeldtlKey;
import com.telmedor.ws.service.IW_GroupLabelDtlService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("W_GroupLabelDtlService")
public class W_GroupLabelDtlService implements IW_GroupLabelDtlService{
	@Autowired
	IProcedureDao procedureDao;

	/**
	 * Injected by Spring; every method shown calls this mapper.
	 */
	@Autowired
	WGrouplabeldtlMapper wGrouplabeldtlMapper;
	
	@Override
	public int countByExample(WGrouplabeldtlExample example) {		
		return wGrouplabeldtlMapper.countByExample(example);
	}

	@Override
	public int deleteByPrimaryKey(WGrouplabeldtlKey key) {
		return wGrouplabeldtlMapper.deleteByPrimaryKey(key);
	}

	/**
	 * The record type is the key class itself, so inserts and updates carry only key fields, and
	 * there is no selective update.
	 */
	@Override
	public int insert(WGrouplabeldtlKey record) {
		return wGrouplabeldtlMapper.insert(record);
	}

	@Override
	public int insertSelective(WGrouplabeldtlKey record) {
		return wGrouplabeldtlMapper.insertSelective(record);
	}

	@Override
	public List<WGrouplabeldtlKey> selectByExample(WGrouplabeldtlExample example) {
		return wGrouplabeldtlMapper.selectByExample(example);
	}

	/**
	 * Returns every detail key row for one employee id as a list, which may be empty.
	 */
	@Override
	public List<WGrouplabeldtlKey> selectByEmployeeId(String employeeid) {
		return wGrouplabeldtlMapper.selectByEmployeeId(employeeid);
	}

	/**
	 * selectByGroupLabelID and selectEqualLabelID take the same Integer grouplabelid and differ
	 * only in the mapper query each calls.
	 */
	@Override
	public List<WGrouplabeldtlKey> selectByGroupLabelID(Integer grouplabelid) {
		return wGrouplabeldtlMapper.selectByGroupLabelID(grouplabelid);
	}

	@Override
	public int updateByPrimaryKey(WGrouplabeldtlKey record) {
		return wGrouplabeldtlMapper.updateByPrimaryKey(record);
	}

	@Override
	public List<WGrouplabeldtlKey> selectEqualLabelID(Integer grouplabelid) {
		
		return wGrouplabeldtlMapper.selectEqualLabelID(grouplabelid);
	}
	
	/**
	 * Takes a WGrouplabeldtlKey like deleteByPrimaryKey, but calls the mapper's separate delete by
	 * label id and group label id.
	 */
	@Override
	public int deleteByLabelIDandGroupLabelID(WGrouplabeldtlKey key) {
		return wGrouplabeldtlMapper.deleteByLabelIDandGroupLabelID(key);
	}
	
}
