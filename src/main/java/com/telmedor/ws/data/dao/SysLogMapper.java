/*
 * Inserts, counts and selects SysLog rows by criteria; it declares no update or delete, so through
 * this interface log rows can only be added.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.SysLog;
import com.telmedor.ws.data.entity.SysLogExample;

import java.util.List;

public interface SysLogMapper {
    int countByExample(SysLogExample example);

    int insert(SysLog record);

    int insertSelective(SysLog record);

    List<SysLog> selectByExample(SysLogExample example);
}
