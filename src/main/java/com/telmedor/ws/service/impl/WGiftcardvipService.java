/*
 * Gift card vip service in which each method passes its arguments to WGiftcardvipMapper and
 * returns the mapper's result unchanged. Records are keyed by a String giftcardno instead of a
 * numeric id, and none of the methods here add validation or transactions.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.VipMapper;
import com.telmedor.ws.data.dao.ViptypeMapper;
import com.telmedor.ws.data.dao.WGiftcardMapper;
import com.telmedor.ws.data.dao.WGiftcardvipMapper;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.entity.WGiftcardvip;
import com.telmedor.ws.data.entity.WGiftcardvipExample;
import com.telmedor.ws.service.IWGiftcardvipService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("wGiftcardvipService")
public class WGiftcardvipService implements IWGiftcardvipService {
	@Autowired 
	WGiftcardvipMapper wgftcdvipMapper;
	@Autowired 
	WGiftcardMapper  wGiftcardMapper;
	@Autowired
	WInterfaceoutMapper wInterfaceoutMapper;
	@Autowired
	VipMapper  vipMapper;
	@Autowired
	ViptypeMapper viptypeMapper;
	
	@Override
	public int countByExample(WGiftcardvipExample example) {
		return wgftcdvipMapper.countByExample(example);
	}

	/**
	 * The key is the card number string; the returned int is the mapper's affected-row count, so 0
	 * means no card matched.
	 */
	@Override
	public int deleteByPrimaryKey(String giftcardno) {
		return wgftcdvipMapper.deleteByPrimaryKey(giftcardno);
	}

	@Override
	public int insert(WGiftcardvip record) {
		return wgftcdvipMapper.insert(record);
	}

	@Override
	public int insertSelective(WGiftcardvip record) {
		return wgftcdvipMapper.insertSelective(record);
	}

	@Override
	public List<WGiftcardvip> selectByExample(WGiftcardvipExample example) {
		return wgftcdvipMapper.selectByExample(example);
	}

	@Override
	public WGiftcardvip selectByPrimaryKey(String giftcardno) {
		return wgftcdvipMapper.selectByPrimaryKey(giftcardno);
	}

	@Override
	public int updateByPrimaryKeySelective(WGiftcardvip record) {
		return wgftcdvipMapper.updateByPrimaryKeySelective(record);
	}

	@Override
	public int updateByPrimaryKey(WGiftcardvip record) {
		return wgftcdvipMapper.updateByPrimaryKey(record);
	}

	/**
	 * Takes a gift card id and returns the card records that the mapper's query treats as
	 * effective; the filter lives in the mapper's SQL.
	 */
	@Override
	public List<WGiftcardvip> selectEffectiveCard(Integer giftcardid) {
		return wgftcdvipMapper.selectEffectiveCard(giftcardid);
	}

	
}
