/*
 * Declares CRUD and count operations on WShowsetline rows addressed by the composite
 * WShowsetlineKey; filtered count and select take WShowsetlineExample criteria, and each write
 * returns an int.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WShowsetline;
import com.telmedor.ws.data.entity.WShowsetlineExample;
import com.telmedor.ws.data.entity.WShowsetlineKey;

import java.util.List;

public interface IWShowsetlineService {
    int countByExample(WShowsetlineExample example);

    int deleteByPrimaryKey(WShowsetlineKey key);

    int insert(WShowsetline record);

    int insertSelective(WShowsetline record);

    List<WShowsetline> selectByExample(WShowsetlineExample example);

    WShowsetline selectByPrimaryKey(WShowsetlineKey key);

    int updateByPrimaryKeySelective(WShowsetline record);

    int updateByPrimaryKey(WShowsetline record);
}
