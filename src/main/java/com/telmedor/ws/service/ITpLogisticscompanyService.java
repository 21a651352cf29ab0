/*
 * Declares the TpLogisticscompany service: CRUD by an Integer id and
 * TpLogisticscompanyExample-filtered reads and counts, with separate WithBLOBs variants for
 * reading and for full updates.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.TpLogisticscompany;
import com.telmedor.ws.data.entity.TpLogisticscompanyExample;

import java.util.List;

public interface ITpLogisticscompanyService {
    int countByExample(TpLogisticscompanyExample example);

    int deleteByPrimaryKey(Integer id);

    int insert(TpLogisticscompany record);

    int insertSelective(TpLogisticscompany record);

    /**
     * Sits beside selectByExample as its WithBLOBs variant; both take the same Example type and
     * return the same entity type.
     */
    List<TpLogisticscompany> selectByExampleWithBLOBs(TpLogisticscompanyExample example);

    List<TpLogisticscompany> selectByExample(TpLogisticscompanyExample example);

    TpLogisticscompany selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(TpLogisticscompany record);

    int updateByPrimaryKeyWithBLOBs(TpLogisticscompany record);

    int updateByPrimaryKey(TpLogisticscompany record);
}
