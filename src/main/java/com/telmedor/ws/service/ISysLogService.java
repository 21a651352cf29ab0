/*
 * Declares the SysLog service, which offers counting, inserting and Example-filtered reading but
 * has no update or delete methods.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.SysLog;
import com.telmedor.ws.data.entity.SysLogExample;

import java.util.List;

public interface ISysLogService {
    int countByExample(SysLogExample example);

    int insert(SysLog record);

    int insertSelective(SysLog record);

    List<SysLog> selectByExample(SysLogExample example);
}
