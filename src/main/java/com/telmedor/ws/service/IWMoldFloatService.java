package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WMoldfloat;
import com.telmedor.ws.data.entity.WMoldfloatExample;

import java.util.List;

/**
 * Only the generated CRUD set over WMoldfloat with Integer ids.
 */
public interface IWMoldFloatService {
    int countByExample(WMoldfloatExample example);

    int deleteByPrimaryKey(Integer id);

    int insert(WMoldfloat record);

    int insertSelective(WMoldfloat record);

    List<WMoldfloat> selectByExample(WMoldfloatExample example);

    WMoldfloat selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(WMoldfloat record);

    int updateByPrimaryKey(WMoldfloat record);
}
