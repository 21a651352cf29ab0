/*
 * Exposes the recharge mapper to the service layer, passing each call straight through with no
 * caching, transaction or checks. Recharge records are keyed by a single string, rechargeno.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WRechargeMapper;
import com.telmedor.ws.data.entity.WRecharge;
import com.telmedor.ws.data.entity.WRechargeExample;
import com.telmedor.ws.service.IWRechargeService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("wRechargeService")
public class WRechargeService implements IWRechargeService {

	@Autowired
	WRechargeMapper rechargeMapper;
	
	@Override
	public int countByExample(WRechargeExample example) {
		return rechargeMapper.countByExample(example);
	}

	/**
	 * Returns the mapper's affected-row count, so 0 means no recharge had that number.
	 */
	@Override
	public int deleteByPrimaryKey(String rechargeno) {
		return rechargeMapper.deleteByPrimaryKey(rechargeno);
	}

	@Override
	public int insert(WRecharge record) {
		return rechargeMapper.insert(record);
	}

	@Override
	public int insertSelective(WRecharge record) {
		return rechargeMapper.insertSelective(record);
	}

	@Override
	public List<WRecharge> selectByExample(WRechargeExample example) {
		return rechargeMapper.selectByExample(example);
	}

	/**
	 * Whatever the mapper returns for an unknown number is passed back unchanged.
	 */
	@Override
	public WRecharge selectByPrimaryKey(String rechargeno) {
		return rechargeMapper.selectByPrimaryKey(rechargeno);
	}

	/**
	 * Selective update changes only the record's non-null fields; updateByPrimaryKey writes all of
	 * them.
	 */
	@Override
	public int updateByPrimaryKeySelective(WRecharge record) {
		return rechargeMapper.updateByPrimaryKeySelective(record);
	}

	@Override
	public int updateByPrimaryKey(WRecharge record) {
		return rechargeMapper.updateByPrimaryKey(record);
	}

}
