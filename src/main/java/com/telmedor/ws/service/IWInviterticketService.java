/*
 * Declares record operations on WInviterticket rows, found by an Integer ticketid or matched by a
 * WInviterticketExample.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WInviterticket;
import com.telmedor.ws.data.entity.WInviterticketExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface IWInviterticketService {
    /**
     * Returns a long count.
     */
    long countByExample(WInviterticketExample example);

    /**
     * Deletes every row the example matches, not just one keyed row.
     */
    int deleteByExample(WInviterticketExample example);

    int deleteByPrimaryKey(Integer ticketid);

    int insert(WInviterticket record);

    int insertSelective(WInviterticket record);

    List<WInviterticket> selectByExample(WInviterticketExample example);

    WInviterticket selectByPrimaryKey(Integer ticketid);

    int updateByExampleSelective(@Param("record") WInviterticket record, @Param("example") WInviterticketExample example);

    int updateByExample(@Param("record") WInviterticket record, @Param("example") WInviterticketExample example);

    int updateByPrimaryKeySelective(WInviterticket record);

    int updateByPrimaryKey(WInviterticket record);
}
