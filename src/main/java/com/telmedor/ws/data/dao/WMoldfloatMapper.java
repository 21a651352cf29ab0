/*
 * Gives MyBatis-bound access to WMoldfloat rows keyed by an Integer id. Example objects drive
 * counts and lists, and the key drives single-row reads, updates and deletes.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WMoldfloat;
import com.telmedor.ws.data.entity.WMoldfloatExample;

import java.util.List;

public interface WMoldfloatMapper {
    int countByExample(WMoldfloatExample example);

    int deleteByPrimaryKey(Integer id);

    int insert(WMoldfloat record);

    int insertSelective(WMoldfloat record);

    List<WMoldfloat> selectByExample(WMoldfloatExample example);

    WMoldfloat selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(WMoldfloat record);

    int updateByPrimaryKey(WMoldfloat record);
}
