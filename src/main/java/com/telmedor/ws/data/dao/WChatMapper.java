/*
 * MyBatis mapper for WChat rows keyed by a Long id. Each method is bound by name to a mapped
 * statement, and the int results count either affected rows or matching rows.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WChat;
import com.telmedor.ws.data.entity.WChatExample;

import java.util.List;

public interface WChatMapper {
    int countByExample(WChatExample example);

    int deleteByPrimaryKey(Long id);

    int insert(WChat record);

    int insertSelective(WChat record);

    List<WChat> selectByExample(WChatExample example);

    WChat selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(WChat record);

    int updateByPrimaryKey(WChat record);
}
