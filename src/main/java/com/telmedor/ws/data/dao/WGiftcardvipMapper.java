/*
 * MyBatis mapper for WGiftcardvip rows keyed by a String id, with an extra lookup of rows for one
 * card id.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WGiftcardvip;
import com.telmedor.ws.data.entity.WGiftcardvipExample;

import java.util.List;

public interface WGiftcardvipMapper {
    int countByExample(WGiftcardvipExample example);

    int deleteByPrimaryKey(String id);

    int insert(WGiftcardvip record);

    int insertSelective(WGiftcardvip record);

    List<WGiftcardvip> selectByExample(WGiftcardvipExample example);

    WGiftcardvip selectByPrimaryKey(String id);

    int updateByPrimaryKeySelective(WGiftcardvip record);

    int updateByPrimaryKey(WGiftcardvip record);

	/**
	 * Takes an Integer card id while the row key is a String. Returns an empty list, not null,
	 * when nothing matches.
	 */
	List<WGiftcardvip> selectEffectiveCard(Integer cardId);
}
