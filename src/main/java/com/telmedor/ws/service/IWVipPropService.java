/*
 * Declares persistence operations for WVipprop records keyed by a String vipid, with criteria
 * queries through WVippropExample and full or selective insert and update variants.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WVipprop;
import com.telmedor.ws.data.entity.WVippropExample;

import java.util.List;

public interface IWVipPropService {
    int countByExample(WVippropExample example);

    int deleteByPrimaryKey(String vipid);

    int insert(WVipprop record);

    int insertSelective(WVipprop record);

    List<WVipprop> selectByExample(WVippropExample example);

    WVipprop selectByPrimaryKey(String vipid);

    int updateByPrimaryKeySelective(WVipprop record);

    int updateByPrimaryKey(WVipprop record);
}
