/*
 * Mapper for WDepartmentaim rows whose primary key is the separate WDepartmentaimKey type. Delete
 * and select by key take that key object, while insert and both updates take the full record.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WDepartmentaim;
import com.telmedor.ws.data.entity.WDepartmentaimExample;
import com.telmedor.ws.data.entity.WDepartmentaimKey;

import java.util.List;

public interface WDepartmentaimMapper {
    int countByExample(WDepartmentaimExample example);

    int deleteByPrimaryKey(WDepartmentaimKey key);

    int insert(WDepartmentaim record);

    int insertSelective(WDepartmentaim record);

    List<WDepartmentaim> selectByExample(WDepartmentaimExample example);

    /**
     * Returns null when no row has the given key.
     */
    WDepartmentaim selectByPrimaryKey(WDepartmentaimKey key);

    int updateByPrimaryKeySelective(WDepartmentaim record);

    int updateByPrimaryKey(WDepartmentaim record);
}
