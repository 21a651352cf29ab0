/*
 * Maps WGrouplabel rows through MyBatis, keyed by an Integer id. It adds a lookup of labels by
 * employee id.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WGrouplabel;
import com.telmedor.ws.data.entity.WGrouplabelExample;

import java.util.List;

public interface WGrouplabelMapper {
    int countByExample(WGrouplabelExample example);

    int deleteByPrimaryKey(Integer id);

    int insert(WGrouplabel record);

    int insertSelective(WGrouplabel record);

    List<WGrouplabel> selectByExample(WGrouplabelExample example);

    WGrouplabel selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(WGrouplabel record);

    int updateByPrimaryKey(WGrouplabel record);

    /**
     * employeeId is an Integer here. The label-detail mapper looks up by a String employee id
     * instead.
     */
    List<WGrouplabel> selectByEmployeeId(Integer employeeId);
}
