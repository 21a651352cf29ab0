/*
 * Declares basic record operations on WMould rows, found by a Short mouldid or matched by a
 * WMouldExample.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WMould;
import com.telmedor.ws.data.entity.WMouldExample;

import java.util.List;

public interface IWMouldService {
    int countByExample(WMouldExample example);

    /**
     * The key is a boxed Short here, unlike the Integer moldid in IWMoldService.
     */
    int deleteByPrimaryKey(Short mouldid);

    int insert(WMould record);

    int insertSelective(WMould record);

    List<WMould> selectByExample(WMouldExample example);

    WMould selectByPrimaryKey(Short mouldid);

    int updateByPrimaryKeySelective(WMould record);

    int updateByPrimaryKey(WMould record);
}
