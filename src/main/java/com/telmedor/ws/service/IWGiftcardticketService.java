/*
 * Declares access to WGiftcardticket records keyed by an Integer id, plus a lookup of ticket rows
 * by gift card id.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WGiftcardticket;
import com.telmedor.ws.data.entity.WGiftcardticketExample;

import java.util.LinkedHashMap;
import java.util.List;

public interface IWGiftcardticketService {
    int countByExample(WGiftcardticketExample example);

    int deleteByPrimaryKey(Integer giftcardticketid);

    int insert(WGiftcardticket record);

    int insertSelective(WGiftcardticket record);

    List<WGiftcardticket> selectByExample(WGiftcardticketExample example);

    WGiftcardticket selectByPrimaryKey(Integer giftcardticketid);

    int updateByPrimaryKeySelective(WGiftcardticket record);

    int updateByPrimaryKey(WGiftcardticket record);

    /**
     * Returns ordered String-to-Object maps rather than WGiftcardticket entities, so callers read
     * the values by key.
     */
    List<LinkedHashMap<String, Object>> getCardTicketList(Integer giftCardId);


}
