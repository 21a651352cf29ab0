/*
 * Declares CRUD and count operations on WShowsetlineso rows, addressed by the composite
 * WShowsetlinesoKey; count and select filter through WShowsetlinesoExample criteria, and every
 * insert, update and delete returns an int.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WShowsetlineso;
import com.telmedor.ws.data.entity.WShowsetlinesoExample;
import com.telmedor.ws.data.entity.WShowsetlinesoKey;

import java.util.List;

public interface IWShowsetlinesoService {
    int countByExample(WShowsetlinesoExample example);

    int deleteByPrimaryKey(WShowsetlinesoKey key);

    int insert(WShowsetlineso record);

    int insertSelective(WShowsetlineso record);

    List<WShowsetlineso> selectByExample(WShowsetlinesoExample example);

    WShowsetlineso selectByPrimaryKey(WShowsetlinesoKey key);

    int updateByPrimaryKeySelective(WShowsetlineso record);

    int updateByPrimaryKey(WShowsetlineso record);
}
