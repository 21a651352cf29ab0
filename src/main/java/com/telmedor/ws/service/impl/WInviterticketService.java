/*
 * Service bean for WInviterticket rows keyed by an Integer id that forwards every call unchanged
 * to the mapper. Besides key-based access it also offers delete and update by example, which can
 * affect many rows in one call.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WInviterticketMapper;
import com.telmedor.ws.data.entity.WInviterticket;
import com.telmedor.ws.data.entity.WInviterticketExample;
import com.telmedor.ws.service.IWInviterticketService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Declared without a name, so Spring registers it under the default bean name derived from the
 * class name, wInviterticketService.
 */
@Service
public class WInviterticketService implements IWInviterticketService {
	@Autowired
	WInviterticketMapper wInviterticketMapper;
	@Override
	public long countByExample(WInviterticketExample example) {
		return wInviterticketMapper.countByExample(example);
	}

	@Override
	public int deleteByExample(WInviterticketExample example) {
		return wInviterticketMapper.deleteByExample(example);
	}

	@Override
	public int deleteByPrimaryKey(Integer id) {
		return wInviterticketMapper.deleteByPrimaryKey(id);
	}

	@Override
	public int insert(WInviterticket record) {
		return wInviterticketMapper.insert(record);
	}

	@Override
	public int insertSelective(WInviterticket record) {
		return wInviterticketMapper.insertSelective(record);
	}

	@Override
	public List<WInviterticket> selectByExample(WInviterticketExample example) {
		return wInviterticketMapper.selectByExample(example);
	}

	@Override
	public WInviterticket selectByPrimaryKey(Integer id) {
		return wInviterticketMapper.selectByPrimaryKey(id);
	}

	@Override
	public int updateByExampleSelective(WInviterticket record,
			WInviterticketExample example) {
		return wInviterticketMapper.updateByExampleSelective(record, example);
	}

	@Override
	public int updateByExample(WInviterticket record,
			WInviterticketExample example) {
		return wInviterticketMapper.updateByExample(record, example);
	}

	@Override
	public int updateByPrimaryKeySelective(WInviterticket record) {
		return wInviterticketMapper.updateByPrimaryKeySelective(record);
	}

	@Override
	public int updateByPrimaryKey(WInviterticket record) {
		return wInviterticketMapper.updateByPrimaryKey(record);
	}

}
