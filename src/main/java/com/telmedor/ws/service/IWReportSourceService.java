/*
 * Declares report-source operations: row access by composite key or criteria, plus loadingData,
 * which returns an untyped list.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WReportsource;
import com.telmedor.ws.data.entity.WReportsourceExample;
import com.telmedor.ws.data.entity.WReportsourceKey;

import java.util.List;

public interface IWReportSourceService {
    int countByExample(WReportsourceExample example);

    int deleteByPrimaryKey(WReportsourceKey key);

    int insert(WReportsource record);

    int insertSelective(WReportsource record);

    List<WReportsource> selectByExample(WReportsourceExample example);

    WReportsource selectByPrimaryKey(WReportsourceKey key);

    int updateByPrimaryKeySelective(WReportsource record);

    int updateByPrimaryKey(WReportsource record);

    /**
     * All six arguments, pageNo included, are Strings. The result is a List of Object, so callers
     * must cast each element.
     */
    List<Object> loadingData(String pageNo ,String type,String employeeid ,String vipid,String id,String departmentid);
}
