/*
 * Declares the MyBatis mapper for WdRptdeptvipmonth rows, whose composite key WdRptdeptvipmonthKey
 * drives select and delete, while insert and update take full records and count and list use
 * examples.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WdRptdeptvipmonth;
import com.telmedor.ws.data.entity.WdRptdeptvipmonthExample;
import com.telmedor.ws.data.entity.WdRptdeptvipmonthKey;

import java.util.List;

public interface WdRptdeptvipmonthMapper {
    int countByExample(WdRptdeptvipmonthExample example);

    int deleteByPrimaryKey(WdRptdeptvipmonthKey key);

    int insert(WdRptdeptvipmonth record);

    int insertSelective(WdRptdeptvipmonth record);

    List<WdRptdeptvipmonth> selectByExample(WdRptdeptvipmonthExample example);

    WdRptdeptvipmonth selectByPrimaryKey(WdRptdeptvipmonthKey key);

    int updateByPrimaryKeySelective(WdRptdeptvipmonth record);

    int updateByPrimaryKey(WdRptdeptvipmonth record);
}
