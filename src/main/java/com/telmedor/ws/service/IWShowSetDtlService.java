/*
 * Declares create, read, update, delete and count operations on WShowsetdtl rows, addressed by the
 * composite WShowsetdtlKey; count and select filter with WShowsetdtlExample criteria, and each
 * write returns an int.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WShowsetdtl;
import com.telmedor.ws.data.entity.WShowsetdtlExample;
import com.telmedor.ws.data.entity.WShowsetdtlKey;

import java.util.List;

public interface IWShowSetDtlService {
    int countByExample(WShowsetdtlExample example);

    int deleteByPrimaryKey(WShowsetdtlKey key);

    int insert(WShowsetdtl record);

    int insertSelective(WShowsetdtl record);

    List<WShowsetdtl> selectByExample(WShowsetdtlExample example);

    WShowsetdtl selectByPrimaryKey(WShowsetdtlKey key);

    int updateByPrimaryKeySelective(WShowsetdtl record);

    int updateByPrimaryKey(WShowsetdtl record);
}
