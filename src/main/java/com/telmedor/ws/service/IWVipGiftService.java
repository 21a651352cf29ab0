package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.WVipgift;
import com.telmedor.ws.data.entity.WVipgiftExample;

import java.util.HashMap;
import java.util.List;

/**
 * getprize takes eight String arguments, ids included, so a swapped pair compiles. myGifts pages
 * by an int pageSize.
 */
public interface IWVipGiftService {
	int countByExample(WVipgiftExample example);

	int deleteByPrimaryKey(Integer vipgiftid);

	int insert(WVipgift record);

	int insertSelective(WVipgift record);

	List<WVipgift> selectByExample(WVipgiftExample example);

	WVipgift selectByPrimaryKey(Integer vipgiftid);

	int updateByPrimaryKeySelective(WVipgift record);

	int updateByPrimaryKey(WVipgift record);

	// 领礼品
	JsonMessage getprize(String promotionsid, String vipid,  String luckyid, String luckytype,
			String ticketid, String luckynum, String goodsid, String promotionstype);

	// 礼品记录
	HashMap<String, Object> myGifts(String vipid, String type, String pageNo, int pageSize);

}
