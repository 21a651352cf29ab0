/*
 * MyBatis mapper for Employeetype rows keyed by a string id. It counts and lists by Example
 * criteria and reads, deletes, inserts or updates single rows.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.Employeetype;
import com.telmedor.ws.data.entity.EmployeetypeExample;

import java.util.List;

public interface EmployeetypeMapper {
    int countByExample(EmployeetypeExample example);

    int deleteByPrimaryKey(String id);

    int insert(Employeetype record);

    int insertSelective(Employeetype record);

    List<Employeetype> selectByExample(EmployeetypeExample example);

    Employeetype selectByPrimaryKey(String id);

    int updateByPrimaryKeySelective(Employeetype record);

    int updateByPrimaryKey(Employeetype record);
}
