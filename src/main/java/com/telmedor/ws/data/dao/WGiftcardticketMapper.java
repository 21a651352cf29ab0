/*
 * Mapper for WGiftcardticket rows keyed by an Integer id, supporting delete and update by example
 * and a per-giftcard listing returned as ordered column maps.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WGiftcardticket;
import com.telmedor.ws.data.entity.WGiftcardticketExample;

import java.util.LinkedHashMap;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface WGiftcardticketMapper {
    int countByExample(WGiftcardticketExample example);

    int deleteByExample(WGiftcardticketExample example);

    int deleteByPrimaryKey(Integer id);

    int insert(WGiftcardticket record);

    int insertSelective(WGiftcardticket record);

    List<WGiftcardticket> selectByExample(WGiftcardticketExample example);

    WGiftcardticket selectByPrimaryKey(Integer id);

    /**
     * The two arguments are bound as record and example, the names the statement must use;
     * updateByExample follows the same rule.
     */
    int updateByExampleSelective(@Param("record") WGiftcardticket record, @Param("example") WGiftcardticketExample example);

    int updateByExample(@Param("record") WGiftcardticket record, @Param("example") WGiftcardticketExample example);

    int updateByPrimaryKeySelective(WGiftcardticket record);

    int updateByPrimaryKey(WGiftcardticket record);

	/**
	 * With a single unnamed argument, MyBatis lets the statement refer to giftcardid under any
	 * parameter name.
	 */
	List<LinkedHashMap<String, Object>> getCardTicketList(Integer giftcardid);
}
