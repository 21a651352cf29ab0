/*
 * Declares the MyBatis mapper for WdRptdeptday rows with the composite key WdRptdeptdayKey, giving
 * counting and listing by example and select, insert, update and delete by key.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WdRptdeptday;
import com.telmedor.ws.data.entity.WdRptdeptdayExample;
import com.telmedor.ws.data.entity.WdRptdeptdayKey;

import java.util.List;

public interface WdRptdeptdayMapper {
    int countByExample(WdRptdeptdayExample example);

    int deleteByPrimaryKey(WdRptdeptdayKey key);

    int insert(WdRptdeptday record);

    int insertSelective(WdRptdeptday record);

    List<WdRptdeptday> selectByExample(WdRptdeptdayExample example);

    WdRptdeptday selectByPrimaryKey(WdRptdeptdayKey key);

    int updateByPrimaryKeySelective(WdRptdeptday record);

    int updateByPrimaryKey(WdRptdeptday record);
}
