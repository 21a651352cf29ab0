/*
 * Declares right rows keyed by composite key, with no update methods, plus a bulk insert from
 * userid, roleid and a handleids string.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WRight;
import com.telmedor.ws.data.entity.WRightExample;
import com.telmedor.ws.data.entity.WRightKey;

import java.util.List;

public interface IWRightService {
    int countByExample(WRightExample example);

    int deleteByPrimaryKey(WRightKey key);

    int insertSelective(WRight record);

    List<WRight> selectByExample(WRightExample example);

    /**
     * Overloads insert with ids in place of a record, and declares a checked Exception.
     */
    void insert(Integer userid, String roleid, String handleids) throws Exception;
}
