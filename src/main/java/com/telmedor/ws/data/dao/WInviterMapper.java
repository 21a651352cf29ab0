/*
 * Gives MyBatis-bound access to WInviter rows keyed by an Integer inviterid. Besides the
 * single-row methods, it can delete and update whole sets of rows chosen by a WInviterExample.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WInviter;
import com.telmedor.ws.data.entity.WInviterExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface WInviterMapper {
	
    int countByExample(WInviterExample example);

    int deleteByExample(WInviterExample example);

    int deleteByPrimaryKey(Integer inviterid);

    int insert(WInviter record);

    int insertSelective(WInviter record);

    List<WInviter> selectByExample(WInviterExample example);

    WInviter selectByPrimaryKey(Integer inviterid);

    int updateByExampleSelective(@Param("record") WInviter record, @Param("example") WInviterExample example);

    int updateByExample(@Param("record") WInviter record, @Param("example") WInviterExample example);

    int updateByPrimaryKeySelective(WInviter record);

    int updateByPrimaryKey(WInviter record);
    
}
