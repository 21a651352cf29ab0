/*
 * MyBatis mapper for ATableid rows, addressed through a separate ATableidKey object. Count and
 * select take an Example criteria object, and each write returns the number of rows it affected.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.ATableid;
import com.telmedor.ws.data.entity.ATableidExample;
import com.telmedor.ws.data.entity.ATableidKey;

import java.util.List;

public interface ATableidMapper {
    int countByExample(ATableidExample example);

    int deleteByPrimaryKey(ATableidKey key);

    int insert(ATableid record);

    int insertSelective(ATableid record);

    List<ATableid> selectByExample(ATableidExample example);

    ATableid selectByPrimaryKey(ATableidKey key);

    int updateByPrimaryKeySelective(ATableid record);

    int updateByPrimaryKey(ATableid record);
}
