/*
 * Declares the MyBatis mapper for WdRptdeptmonth rows with the composite key WdRptdeptmonthKey,
 * giving counting and listing by example and select, insert, update and delete by key.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WdRptdeptmonth;
import com.telmedor.ws.data.entity.WdRptdeptmonthExample;
import com.telmedor.ws.data.entity.WdRptdeptmonthKey;

import java.util.List;

public interface WdRptdeptmonthMapper {
    int countByExample(WdRptdeptmonthExample example);

    int deleteByPrimaryKey(WdRptdeptmonthKey key);

    int insert(WdRptdeptmonth record);

    int insertSelective(WdRptdeptmonth record);

    List<WdRptdeptmonth> selectByExample(WdRptdeptmonthExample example);

    WdRptdeptmonth selectByPrimaryKey(WdRptdeptmonthKey key);

    int updateByPrimaryKeySelective(WdRptdeptmonth record);

    int updateByPrimaryKey(WdRptdeptmonth record);
}
