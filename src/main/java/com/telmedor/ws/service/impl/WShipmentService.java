/*
 * Keeps one shipping-fee row per province through WShipmentMapper. saveshipment takes a list of
 * maps with province and fee and, in one transaction, updates each province's row or inserts it
 * when none exists; getMaxAndMinFee returns the mapper's fee summary row. The remaining methods
 * pass straight through.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WShipmentMapper;
import com.telmedor.ws.data.entity.WShipment;
import com.telmedor.ws.data.entity.WShipmentExample;
import com.telmedor.ws.service.IWShipmentService;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("WShipmentService")
public class WShipmentService implements IWShipmentService {
	@Autowired
	WShipmentMapper wShipmentMapper;


	@Override
	public int countByExample(WShipmentExample example) {
		return wShipmentMapper.countByExample(example);
	}

	@Override
	public int deleteByPrimaryKey(Long province) {
		return wShipmentMapper.deleteByPrimaryKey(province);
	}

	@Override
	public int insert(WShipment record) {
		return wShipmentMapper.insert(record);
	}

	@Override
	public int insertSelective(WShipment record) {
		return wShipmentMapper.insertSelective(record);
	}

	@Override
	public List<WShipment> selectByExample(WShipmentExample example) {
		return wShipmentMapper.selectByExample(example);
	}

	@Override
	public WShipment selectByPrimaryKey(Long province) {
		return wShipmentMapper.selectByPrimaryKey(province);
	}

	@Override
	public int updateByPrimaryKeySelective(WShipment record) {
		return wShipmentMapper.updateByPrimaryKeySelective(record);
	}

	@Override
	public int updateByPrimaryKey(WShipment record) {
		return wShipmentMapper.updateByPrimaryKey(record);
	}

	@Transactional(rollbackFor = Exception.class)
	@Override
	public void saveshipment(List<HashMap<String, Object>> map,String userno) throws Exception {
		// Works as an upsert decided by the update's row count. Example: province 11 with fee
		// "12.50" updates an existing row; if no row has province 11 the count is 0 and the same
		// object is inserted with creation fields added.
		for (HashMap<String, Object> hp:map){
			WShipment ship=new WShipment();
			// Both values are read through toString, so they may arrive as numbers or text; fee
			// goes into a BigDecimal, which keeps its exact decimal value.
			ship.setProvince(Long.valueOf(hp.get("province").toString()));
			ship.setFee(new BigDecimal(hp.get("fee").toString()));
			ship.setModifier(userno);
			ship.setModified(new Date());
			int i=wShipmentMapper.updateByPrimaryKeySelective(ship);
			if (i==0){
				ship.setCreated(new Date());
				ship.setCreater(userno);
				wShipmentMapper.insert(ship);
			}
		}
	}

	@Override
	public LinkedHashMap<String, Object> getMaxAndMinFee() {
		return wShipmentMapper.getMaxAndMinFee();
	}
}
