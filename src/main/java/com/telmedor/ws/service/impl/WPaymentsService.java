/*
 * Spring service that forwards each CRUD call for WPayments rows unchanged to WPaymentsMapper.
 * Lookups and deletes take a composite WPaymentsKey, and the entity is used for inserts and
 * updates.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WPaymentsMapper;
import com.telmedor.ws.data.entity.WPayments;
import com.telmedor.ws.data.entity.WPaymentsExample;
import com.telmedor.ws.data.entity.WPaymentsKey;
import com.telmedor.ws.service.IWPaymentsService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Bean name "WPaymetnsService" is spelled as shown. Injection by name must use exactly this text.
 */
@Service("WPaymetnsService")
public class WPaymentsService implements IWPaymentsService {
	@Autowired
	WPaymentsMapper wPaymentsMapper;

	@Override
	public int countByExample(WPaymentsExample example) {
		return wPaymentsMapper.countByExample(example);
	}

	@Override
	public int deleteByPrimaryKey(WPaymentsKey key) {
		return wPaymentsMapper.deleteByPrimaryKey(key);
	}

	@Override
	public int insert(WPayments record) {
		return wPaymentsMapper.insert(record);
	}

	@Override
	public int insertSelective(WPayments record) {
		return wPaymentsMapper.insertSelective(record);
	}

	@Override
	public List<WPayments> selectByExample(WPaymentsExample example) {
		return wPaymentsMapper.selectByExample(example);
	}

	@Override
	public WPayments selectByPrimaryKey(WPaymentsKey key) {
		return wPaymentsMapper.selectByPrimaryKey(key);
	}

	@Override
	public int updateByPrimaryKeySelective(WPayments record) {
		return wPaymentsMapper.updateByPrimaryKeySelective(record);
	}

	@Override
	public int updateByPrimaryKey(WPayments record) {
		return wPaymentsMapper.updateByPrimaryKey(record);
	}
}
