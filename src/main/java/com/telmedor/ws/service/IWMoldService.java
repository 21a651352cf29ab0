/*
 * Declares basic record operations on WMold rows, found by an Integer moldid or matched by a
 * WMoldExample.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WMold;
import com.telmedor.ws.data.entity.WMoldExample;

import java.util.List;

public interface IWMoldService {
    int countByExample(WMoldExample example);

    int deleteByPrimaryKey(Integer moldid);

    int insert(WMold record);

    int insertSelective(WMold record);

    List<WMold> selectByExample(WMoldExample example);

    WMold selectByPrimaryKey(Integer moldid);

    int updateByPrimaryKeySelective(WMold record);

    int updateByPrimaryKey(WMold record);
}
