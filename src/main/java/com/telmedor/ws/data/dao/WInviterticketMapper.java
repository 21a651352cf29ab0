/*
 * Gives MyBatis-bound access to WInviterticket rows, with the same method set as WInviterMapper,
 * including example-based delete and update. The primary key is an Integer named inviterid.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WInviterticket;
import com.telmedor.ws.data.entity.WInviterticketExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface WInviterticketMapper {
	
    int countByExample(WInviterticketExample example);

    int deleteByExample(WInviterticketExample example);

    int deleteByPrimaryKey(Integer inviterid);

    int insert(WInviterticket record);

    int insertSelective(WInviterticket record);

    List<WInviterticket> selectByExample(WInviterticketExample example);

    WInviterticket selectByPrimaryKey(Integer inviterid);

    int updateByExampleSelective(@Param("record") WInviterticket record, @Param("example") WInviterticketExample example);

    int updateByExample(@Param("record") WInviterticket record, @Param("example") WInviterticketExample example);

    int updateByPrimaryKeySelective(WInviterticket record);

    int updateByPrimaryKey(WInviterticket record);
    
}
