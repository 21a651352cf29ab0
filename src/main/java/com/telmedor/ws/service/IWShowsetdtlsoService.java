/*
 * Declares CRUD and count operations on WShowsetdtlso rows addressed by the composite
 * WShowsetdtlsoKey; count and select take WShowsetdtlsoExample criteria, and each insert, update
 * and delete returns an int.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WShowsetdtlso;
import com.telmedor.ws.data.entity.WShowsetdtlsoExample;
import com.telmedor.ws.data.entity.WShowsetdtlsoKey;

import java.util.List;

public interface IWShowsetdtlsoService {
    int countByExample(WShowsetdtlsoExample example);

    int deleteByPrimaryKey(WShowsetdtlsoKey key);

    int insert(WShowsetdtlso record);

    int insertSelective(WShowsetdtlso record);

    List<WShowsetdtlso> selectByExample(WShowsetdtlsoExample example);

    WShowsetdtlso selectByPrimaryKey(WShowsetdtlsoKey key);

    int updateByPrimaryKeySelective(WShowsetdtlso record);

    int updateByPrimaryKey(WShowsetdtlso record);
}
