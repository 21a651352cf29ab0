/*
 * Gives MyBatis the generated access methods for WReglog rows keyed by a String id.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WReglog;
import com.telmedor.ws.data.entity.WReglogExample;

import java.util.List;

public interface WReglogMapper {
    int countByExample(WReglogExample example);

    int deleteByPrimaryKey(String id);

    int insert(WReglog record);

    int insertSelective(WReglog record);

    List<WReglog> selectByExample(WReglogExample example);

    WReglog selectByPrimaryKey(String id);

    /**
     * Only non-null fields of the record are written; the row is found by its id.
     */
    int updateByPrimaryKeySelective(WReglog record);

    int updateByPrimaryKey(WReglog record);

}
