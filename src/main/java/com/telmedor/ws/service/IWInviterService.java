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
     * Count is a long here, unlike the int counts in most sibling services.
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
     * After the two entities come fourteen String arguments; a swapped pair still compiles, so
     * keep the declared order exactly.
     */
    void save(WUser entity, WInviter entity2, String pids,String psphone,String consumer,String deptId,String catIds,String kws,String qudaoIds,String startDate,String endDate,String starthour,String endhour,String sendhour,String sharectxt,String sharetitle);
    JsonMessage inviter(Integer InviterId,Vip op);
}
