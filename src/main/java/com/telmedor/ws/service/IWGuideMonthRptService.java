/*
 * Declares the plain count, insert, select, update and delete calls for WGuidemonthrpt records
 * under the composite WGuidemonthrptKey, with WGuidemonthrptExample as the query criteria; unlike
 * the day report service it has no extra query.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WGuidemonthrpt;
import com.telmedor.ws.data.entity.WGuidemonthrptExample;
import com.telmedor.ws.data.entity.WGuidemonthrptKey;

import java.util.List;

public interface IWGuideMonthRptService {
    int countByExample(WGuidemonthrptExample example);

    int deleteByPrimaryKey(WGuidemonthrptKey key);

    int insert(WGuidemonthrpt record);

    int insertSelective(WGuidemonthrpt record);

    List<WGuidemonthrpt> selectByExample(WGuidemonthrptExample example);

    WGuidemonthrpt selectByPrimaryKey(WGuidemonthrptKey key);

    int updateByPrimaryKeySelective(WGuidemonthrpt record);

    int updateByPrimaryKey(WGuidemonthrpt record);
}
