/*
 * Declares record operations on Employeetype, keyed by a String typeId or driven by an
 * EmployeetypeExample. The example-driven list query comes last, after the updates.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.Employeetype;
import com.telmedor.ws.data.entity.EmployeetypeExample;

import java.util.List;

public interface IEmployeeTypeService {
    int countByExample(EmployeetypeExample example);

    int deleteByPrimaryKey(String typeId);

    int insert(Employeetype record);

    int insertSelective(Employeetype record);

    Employeetype selectByPrimaryKey(String typeId);

    int updateByPrimaryKeySelective(Employeetype record);

    int updateByPrimaryKey(Employeetype record);

    List<Employeetype> selectByExample(EmployeetypeExample example);
}
