/*
 * Declares recharge row operations keyed by the String rechargeno. The only operations offered are
 * count, criteria select, key select, insert, update and delete.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WRecharge;
import com.telmedor.ws.data.entity.WRechargeExample;

import java.util.List;

/**
 * 充值服务
 */
public interface IWRechargeService {
    int countByExample(WRechargeExample example);

    int deleteByPrimaryKey(String rechargeno);

    int insert(WRecharge record);

    int insertSelective(WRecharge record);

    List<WRecharge> selectByExample(WRechargeExample example);

    WRecharge selectByPrimaryKey(String rechargeno);

    int updateByPrimaryKeySelective(WRecharge record);

    int updateByPrimaryKey(WRecharge record);
}
