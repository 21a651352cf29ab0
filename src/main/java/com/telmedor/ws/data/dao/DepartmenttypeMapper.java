/*
 * MyBatis mapper for Departmenttype rows keyed by a string id. It provides Example-based counting
 * and listing, single-row lookup and delete, and whole or selective inserts and updates.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.Departmenttype;
import com.telmedor.ws.data.entity.DepartmenttypeExample;

import java.util.List;

public interface DepartmenttypeMapper {
    int countByExample(DepartmenttypeExample example);

    int deleteByPrimaryKey(String id);

    int insert(Departmenttype record);

    int insertSelective(Departmenttype record);

    List<Departmenttype> selectByExample(DepartmenttypeExample example);

    Departmenttype selectByPrimaryKey(String id);

    int updateByPrimaryKeySelective(Departmenttype record);

    int updateByPrimaryKey(Departmenttype record);
}
