/*
 * Gift card ticket service that passes every call unchanged to WGiftcardticketMapper and returns
 * the mapper's result, such as the affected-row count for writes. It adds no checks, caching or
 * transactions of its own.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WGiftcardticketMapper;
import com.telmedor.ws.data.entity.WGiftcardticket;
import com.telmedor.ws.data.entity.WGiftcardticketExample;
import com.telmedor.ws.service.IWGiftcardticketService;

import java.util.LinkedHashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("wGiftcardticketService")
public class WGiftcardticketService implements IWGiftcardticketService {
	
	/**
	 * The only dependency; every method below delegates to it.
	 */
	@Autowired
	WGiftcardticketMapper wgftcdticketMapper;
	
	
	@Override
	public int countByExample(WGiftcardticketExample example) {
		return wgftcdticketMapper.countByExample(example);
	}

	@Override
	public int deleteByPrimaryKey(Integer giftcardticketid) {
		return wgftcdticketMapper.deleteByPrimaryKey(giftcardticketid);
	}

	@Override
	public int insert(WGiftcardticket record) {
		return wgftcdticketMapper.insert(record);
	}

	@Override
	public int insertSelective(WGiftcardticket record) {
		return wgftcdticketMapper.insertSelective(record);
	}

	@Override
	public List<WGiftcardticket> selectByExample(WGiftcardticketExample example) {
		return wgftcdticketMapper.selectByExample(example);
	}

	@Override
	public WGiftcardticket selectByPrimaryKey(Integer giftcardticketid) {
		return wgftcdticketMapper.selectByPrimaryKey(giftcardticketid);
	}

	@Override
	public int updateByPrimaryKeySelective(WGiftcardticket record) {
		return wgftcdticketMapper.updateByPrimaryKeySelective(record);
	}

	@Override
	public int updateByPrimaryKey(WGiftcardticket record) {
		return wgftcdticketMapper.updateByPrimaryKey(record);
	}

	/**
	 * Returns the ticket rows for the given gift card id, each as a LinkedHashMap so the column
	 * order of the mapper's query is kept.
	 */
	@Override
	public List<LinkedHashMap<String, Object>> getCardTicketList(
			Integer giftcardid) {
		return wgftcdticketMapper.getCardTicketList(giftcardid);
	}

}
