/*
 * Declares basic record operations on WGuidesumrpt rows, which are found by a String guideid or
 * matched by a WGuidesumrptExample.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WGuidesumrpt;
import com.telmedor.ws.data.entity.WGuidesumrptExample;

import java.util.List;

public interface IWGuideSumRptService {
    int countByExample(WGuidesumrptExample example);

    /**
     * The key is a single String, so the delete and select calls take the guide id directly
     * instead of a key object.
     */
    int deleteByPrimaryKey(String guideid);

    int insert(WGuidesumrpt record);

    int insertSelective(WGuidesumrpt record);

    List<WGuidesumrpt> selectByExample(WGuidesumrptExample example);

    WGuidesumrpt selectByPrimaryKey(String guideid);

    int updateByPrimaryKeySelective(WGuidesumrpt record);

    int updateByPrimaryKey(WGuidesumrpt record);
}
