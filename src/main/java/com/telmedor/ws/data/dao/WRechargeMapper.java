/*
 * Gives MyBatis the generated access methods for WRecharge rows, whose primary key is a String id.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WRecharge;
import com.telmedor.ws.data.entity.WRechargeExample;

import java.util.List;

public interface WRechargeMapper {
    int countByExample(WRechargeExample example);

    int deleteByPrimaryKey(String id);

    int insert(WRecharge record);

    int insertSelective(WRecharge record);

    List<WRecharge> selectByExample(WRechargeExample example);

    /**
     * Yields null when no row has this id.
     */
    WRecharge selectByPrimaryKey(String id);

    int updateByPrimaryKeySelective(WRecharge record);

    int updateByPrimaryKey(WRecharge record);
}
