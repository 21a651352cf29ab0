/*
 * Gives MyBatis the generated access methods for WRechargeset rows keyed by an Integer paid,
 * including bulk update and delete by criteria.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WRechargeset;
import com.telmedor.ws.data.entity.WRechargesetExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface WRechargesetMapper {
    int countByExample(WRechargesetExample example);

    /**
     * Removes every row the criteria match and returns how many were removed.
     */
    int deleteByExample(WRechargesetExample example);

    int deleteByPrimaryKey(Integer paid);

    int insert(WRechargeset record);

    int insertSelective(WRechargeset record);

    List<WRechargeset> selectByExample(WRechargesetExample example);

    WRechargeset selectByPrimaryKey(Integer paid);

    /**
     * The two arguments are named record and example so the statement can read new values from one
     * and where-clause criteria from the other.
     */
    int updateByExampleSelective(@Param("record") WRechargeset record, @Param("example") WRechargesetExample example);

    int updateByExample(@Param("record") WRechargeset record, @Param("example") WRechargesetExample example);

    int updateByPrimaryKeySelective(WRechargeset record);

    int updateByPrimaryKey(WRechargeset record);
}
