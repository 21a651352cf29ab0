/*
 * MyBatis mapper for District rows keyed by a string id. It offers Example-based count and select,
 * primary-key lookup and delete, and whole or selective writes.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.District;
import com.telmedor.ws.data.entity.DistrictExample;

import java.util.List;

public interface DistrictMapper {
    int countByExample(DistrictExample example);

    int deleteByPrimaryKey(String id);

    int insert(District record);

    int insertSelective(District record);

    List<District> selectByExample(DistrictExample example);

    District selectByPrimaryKey(String id);

    int updateByPrimaryKeySelective(District record);

    int updateByPrimaryKey(District record);
}
