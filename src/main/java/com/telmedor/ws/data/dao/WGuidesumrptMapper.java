/*
 * Maps WGuidesumrpt rows through MyBatis, keyed by a single string employeeid. It offers standard
 * inserts, updates, example queries and keyed read and delete.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WGuidesumrpt;
import com.telmedor.ws.data.entity.WGuidesumrptExample;

import java.util.List;

public interface WGuidesumrptMapper {
    int countByExample(WGuidesumrptExample example);

    int deleteByPrimaryKey(String employeeid);

    int insert(WGuidesumrpt record);

    int insertSelective(WGuidesumrpt record);

    List<WGuidesumrpt> selectByExample(WGuidesumrptExample example);

    /**
     * Returns null when no row has this employeeid.
     */
    WGuidesumrpt selectByPrimaryKey(String employeeid);

    int updateByPrimaryKeySelective(WGuidesumrpt record);

    int updateByPrimaryKey(WGuidesumrpt record);
}
