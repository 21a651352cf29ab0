/*
 * Declares the WDeptmonthaim service: CRUD by a composite WDeptmonthaimKey and
 * WDeptmonthaimExample-filtered reads and counts.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WDeptmonthaim;
import com.telmedor.ws.data.entity.WDeptmonthaimExample;
import com.telmedor.ws.data.entity.WDeptmonthaimKey;

import java.util.List;

public interface IWDeptmonthaimService {
    int countByExample(WDeptmonthaimExample example);

    /**
     * Delete and select take the WDeptmonthaimKey, while inserts and updates take the full
     * WDeptmonthaim record.
     */
    int deleteByPrimaryKey(WDeptmonthaimKey key);

    int insert(WDeptmonthaim record);

    int insertSelective(WDeptmonthaim record);

    List<WDeptmonthaim> selectByExample(WDeptmonthaimExample example);

    WDeptmonthaim selectByPrimaryKey(WDeptmonthaimKey key);

    int updateByPrimaryKeySelective(WDeptmonthaim record);

    int updateByPrimaryKey(WDeptmonthaim record);
}
