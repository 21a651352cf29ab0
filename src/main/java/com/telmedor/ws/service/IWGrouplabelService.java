/*
 * Declares access to WGrouplabel records keyed by an Integer id, with delGroup beside the plain
 * delete.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WGrouplabel;
import com.telmedor.ws.data.entity.WGrouplabelExample;

import java.util.List;

public interface IWGrouplabelService {
    int countByExample(WGrouplabelExample example);

    int deleteByPrimaryKey(Integer grouplabelid);

    int insert(WGrouplabel record);

    int insertSelective(WGrouplabel record);

    List<WGrouplabel> selectByExample(WGrouplabelExample example);

    WGrouplabel selectByPrimaryKey(Integer grouplabelid);

    int updateByPrimaryKeySelective(WGrouplabel record);

    int updateByPrimaryKey(WGrouplabel record);

    /**
     * Returns void, unlike the int from deleteByPrimaryKey, so callers get no result back from it.
     */
    void delGroup(Integer grouplabelid);
}
