/*
 * Declares record operations on Departmenttype, keyed by a String typeId or driven by a
 * DepartmenttypeExample, with counts and update results returned as int.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.Departmenttype;
import com.telmedor.ws.data.entity.DepartmenttypeExample;

import java.util.List;

public interface IDepartmentTypeService {
    int countByExample(DepartmenttypeExample example);

    int deleteByPrimaryKey(String typeId);

    int insert(Departmenttype record);

    int insertSelective(Departmenttype record);

    List<Departmenttype> selectByExample(DepartmenttypeExample example);

    Departmenttype selectByPrimaryKey(String typeId);

    int updateByPrimaryKeySelective(Departmenttype record);

    int updateByPrimaryKey(Departmenttype record);
}
