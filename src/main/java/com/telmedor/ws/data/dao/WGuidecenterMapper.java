/*
 * Maps WGuidecenter rows through MyBatis, keyed by an Integer id. It offers full and selective
 * writes, example-based count and select, and single-key access.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WGuidecenter;
import com.telmedor.ws.data.entity.WGuidecenterExample;

import java.util.List;

public interface WGuidecenterMapper {
    int countByExample(WGuidecenterExample example);

    int deleteByPrimaryKey(Integer id);

    int insert(WGuidecenter record);

    int insertSelective(WGuidecenter record);

    List<WGuidecenter> selectByExample(WGuidecenterExample example);

    WGuidecenter selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(WGuidecenter record);

    int updateByPrimaryKey(WGuidecenter record);
}
