/*
 * Declares persistence operations for VIP photo detail records: counting, selecting and deleting
 * by a WVipphotodtlExample criteria object or by a Long photoid, and inserting or updating whole
 * or selective WVipphotodtl records.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WVipphotodtl;
import com.telmedor.ws.data.entity.WVipphotodtlExample;

import java.util.List;

public interface IWVipPhotoDtlService {
    int countByExample(WVipphotodtlExample example);

    int deleteByPrimaryKey(Long photoid);

    int insert(WVipphotodtl wVipphotodtl);

    int insertSelective(WVipphotodtl wVipphotodtl);

    List<WVipphotodtl> selectByExample(WVipphotodtlExample example);

    WVipphotodtl selectByPrimaryKey(Long photoid);

    int updateByPrimaryKeySelective(WVipphotodtl wVipphotodtl);

    int updateByPrimaryKey(WVipphotodtl wVipphotodtl);
}
