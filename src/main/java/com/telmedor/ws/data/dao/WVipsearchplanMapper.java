/*
 * Declares the MyBatis mapper for WVipsearchplan rows, keyed by an Integer id, providing counting
 * and listing by example and select, insert, update and delete by key.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WVipsearchplan;
import com.telmedor.ws.data.entity.WVipsearchplanExample;

import java.util.List;

public interface WVipsearchplanMapper {
    int countByExample(WVipsearchplanExample example);

    int deleteByPrimaryKey(Integer id);

    int insert(WVipsearchplan record);

    int insertSelective(WVipsearchplan record);

    List<WVipsearchplan> selectByExample(WVipsearchplanExample example);

    WVipsearchplan selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(WVipsearchplan record);

    int updateByPrimaryKey(WVipsearchplan record);
}
