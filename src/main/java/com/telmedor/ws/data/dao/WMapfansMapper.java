/*
 * Gives MyBatis-bound access to WMapfans rows keyed by a Long fansid. Filtered reads and counts go
 * through WMapfansExample, and single-row work goes through the key.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WMapfans;
import com.telmedor.ws.data.entity.WMapfansExample;

import java.util.List;

public interface WMapfansMapper {
    int countByExample(WMapfansExample example);

    int deleteByPrimaryKey(Long fansid);

    int insert(WMapfans record);

    int insertSelective(WMapfans record);

    List<WMapfans> selectByExample(WMapfansExample example);

    WMapfans selectByPrimaryKey(Long fansid);

    int updateByPrimaryKeySelective(WMapfans record);

    int updateByPrimaryKey(WMapfans record);
}
