/*
 * MyBatis mapper for Deductsalespoint rows keyed by an Integer id. It counts and lists by Example
 * criteria, fetches or deletes one row by id, and inserts or updates whole or selective records.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.Deductsalespoint;
import com.telmedor.ws.data.entity.DeductsalespointExample;

import java.util.List;

public interface DeductsalespointMapper {
    int countByExample(DeductsalespointExample example);

    int deleteByPrimaryKey(Integer id);

    int insert(Deductsalespoint record);

    int insertSelective(Deductsalespoint record);

    List<Deductsalespoint> selectByExample(DeductsalespointExample example);

    Deductsalespoint selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(Deductsalespoint record);

    int updateByPrimaryKey(Deductsalespoint record);
}
