/*
 * Gives MyBatis-bound access to WPercentage rows keyed by an Integer id. It supports example-based
 * count, delete and update, and the count comes back as a long.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WPercentage;
import com.telmedor.ws.data.entity.WPercentageExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface WPercentageMapper {
    long countByExample(WPercentageExample example);

    int deleteByExample(WPercentageExample example);

    int deleteByPrimaryKey(Integer id);

    int insert(WPercentage record);

    int insertSelective(WPercentage record);

    List<WPercentage> selectByExample(WPercentageExample example);

    WPercentage selectByPrimaryKey(Integer id);

    int updateByExampleSelective(@Param("record") WPercentage record, @Param("example") WPercentageExample example);

    int updateByExample(@Param("record") WPercentage record, @Param("example") WPercentageExample example);

    int updateByPrimaryKeySelective(WPercentage record);

    int updateByPrimaryKey(WPercentage record);
}
