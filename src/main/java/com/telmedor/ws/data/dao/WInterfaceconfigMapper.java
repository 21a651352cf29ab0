/*
 * Maps WInterfaceconfig rows through MyBatis with a composite WInterfaceconfigKey. It offers full
 * and selective inserts and updates, example-based count and select, and keyed read and delete.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WInterfaceconfig;
import com.telmedor.ws.data.entity.WInterfaceconfigExample;
import com.telmedor.ws.data.entity.WInterfaceconfigKey;

import java.util.List;

public interface WInterfaceconfigMapper {
    int countByExample(WInterfaceconfigExample example);

    int deleteByPrimaryKey(WInterfaceconfigKey key);

    int insert(WInterfaceconfig record);

    int insertSelective(WInterfaceconfig record);

    List<WInterfaceconfig> selectByExample(WInterfaceconfigExample example);

    /**
     * Returns null when no row matches the composite key.
     */
    WInterfaceconfig selectByPrimaryKey(WInterfaceconfigKey key);

    int updateByPrimaryKeySelective(WInterfaceconfig record);

    int updateByPrimaryKey(WInterfaceconfig record);
}
