/*
 * Declares record operations on WInviter rows, keyed by an Integer id or matched by a
 * WInviterExample. It also declares a save method that takes a user, an inviter and ticket
 * settings, and an inviter method that returns a JsonMessage for a member.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.WInviter;
import com.telmedor.ws.data.entity.WInviterExample;
import com.telmedor.ws.data.entity.WUser;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface IWInviterService {
    /**
     * The count is returned as a long, not an int.
     */
    long countByExample(WInviterExample example);

    int deleteByExample(WInviterExample example);

    int deleteByPrimaryKey(Integer id);

    int insert(WInviter record);

    int insertSelective(WInviter record);

    List<WInviter> selectByExample(WInviterExample example);

    WInviter selectByPrimaryKey(Integer id);

    int updateByExampleSelective(@Param("record") WInviter record, @Param("example") WInviterExample example);

    int updateByExample(@Param("record") WInviter record, @Param("example") WInviterExample example);

    int updateByPrimaryKeySelective(WInviter record);

    int updateByPrimaryKey(WInviter record);
    /**
     * Sixteen parameters: fourteen Strings follow user and wInviter, so order is unchecked. The
     * order is three pairs of ticket and number for the inviter, then three pairs for the
     * adherent, then begindate and enddate.
     */
    void save(WUser user, WInviter wInviter, String inviterticket1,String inviterticketnum1,String inviterticket2,String inviterticketnum2,String inviterticket3,String inviterticketnum3,String adherentticket1,String adherentticketnum1,String adherentticket2,String adherentticketnum2,String adherentticket3,String adherentticketnum3,String begindate,String enddate);
    /**
     * Takes the inviter id and the member and reports the outcome as a JsonMessage instead of
     * throwing a checked exception.
     */
    JsonMessage inviter(Integer id,Vip vip);
}
