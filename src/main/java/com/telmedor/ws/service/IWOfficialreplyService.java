/*
 * Declares operations on WOfficialreply rows: an add that returns a JsonMessage, a list query, a
 * delete, a fetch and the basic record operations.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.WOfficialreply;
import com.telmedor.ws.data.entity.WOfficialreplyExample;
import com.telmedor.ws.data.entity.WUser;

import java.util.LinkedHashMap;
import java.util.List;

public interface IWOfficialreplyService{

    /** 官微一键报名自动回复
     * @param user 用户信息
     * @param id 话术ID
     * @param content 回复
     */
    public JsonMessage addWOfficialreply(WUser user,String id,String content);

    /**
     * Returns rows as LinkedHashMap lists and takes no filter.
     */
    public List<LinkedHashMap<String,Object>> getWOfficialreplyList();

    /**
     * Takes a boxed Integer reId, while deleteByPrimaryKey below takes a primitive int.
     */
    public void delWOfficialreply(Integer reId);

    public WOfficialreply getWOfficialreply(Integer reId);


    int countByExample(WOfficialreplyExample example);

    /**
     * id is a primitive int and cannot be null.
     */
    int deleteByPrimaryKey(int id);

    int insert(WOfficialreply record);

    int insertSelective(WOfficialreply record);

    List<WOfficialreply> selectByExample(WOfficialreplyExample example);

    WOfficialreply selectByPrimaryKey(int id);

    int updateByPrimaryKeySelective(WOfficialreply record);

    int updateByPrimaryKey(WOfficialreply record);
}
