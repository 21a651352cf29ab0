/*
 * Gives MyBatis the generated access methods for WRole rows keyed by an Integer id.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WRole;
import com.telmedor.ws.data.entity.WRoleExample;

import java.util.List;

public interface WRoleMapper {
    int countByExample(WRoleExample example);

    int deleteByPrimaryKey(Integer id);

    int insert(WRole record);

    int insertSelective(WRole record);

    List<WRole> selectByExample(WRoleExample example);

    WRole selectByPrimaryKey(Integer id);

    /**
     * Changes only the columns whose field in the record is non-null.
     */
    int updateByPrimaryKeySelective(WRole record);

    int updateByPrimaryKey(WRole record);
}
