/*
 * Declares basic record operations on WMoldfloat rows, found by an Integer moldid or matched by a
 * WMoldfloatExample.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WMoldfloat;
import com.telmedor.ws.data.entity.WMoldfloatExample;

import java.util.List;

public interface IWMoldFloatService {
    int countByExample(WMoldfloatExample example);

    /**
     * moldid is a boxed Integer, the same key type IWMoldService uses.
     */
    int deleteByPrimaryKey(Integer moldid);

    int insert(WMoldfloat record);

    int insertSelective(WMoldfloat record);

    List<WMoldfloat> selectByExample(WMoldfloatExample example);

    WMoldfloat selectByPrimaryKey(Integer moldid);

    int updateByPrimaryKeySelective(WMoldfloat record);

    int updateByPrimaryKey(WMoldfloat record);
}
