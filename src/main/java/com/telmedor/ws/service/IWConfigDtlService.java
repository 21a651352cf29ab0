/*
 * Declares the WConfigdtl service: CRUD by a Short id and WConfigdtlExample-filtered reads and
 * counts. Its only full update is the WithBLOBs variant.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WConfigdtl;
import com.telmedor.ws.data.entity.WConfigdtlExample;

import java.util.List;

public interface IWConfigDtlService {
    int countByExample(WConfigdtlExample example);

    int deleteByPrimaryKey(Short configid);

    int insert(WConfigdtl record);

    int insertSelective(WConfigdtl record);

    List<WConfigdtl> selectByExample(WConfigdtlExample example);

    WConfigdtl selectByPrimaryKey(Short configid);

    int updateByPrimaryKeySelective(WConfigdtl record);

    int updateByPrimaryKeyWithBLOBs(WConfigdtl record);
}
