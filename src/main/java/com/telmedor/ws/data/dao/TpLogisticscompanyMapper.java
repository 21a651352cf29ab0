/*
 * Inserts, updates, deletes and reads TpLogisticscompany rows keyed by Integer id, plus
 * criteria-object count and select. Select and update each come in a plain form and a WithBLOBs
 * form.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.TpLogisticscompany;
import com.telmedor.ws.data.entity.TpLogisticscompanyExample;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public interface TpLogisticscompanyMapper {
    int countByExample(TpLogisticscompanyExample example);

    int deleteByPrimaryKey(Integer id);

    int insert(TpLogisticscompany record);

    int insertSelective(TpLogisticscompany record);

    /**
     * Takes the same criteria object as selectByExample, so the two differ only in the SQL
     * statement bound to each name.
     */
    List<TpLogisticscompany> selectByExampleWithBLOBs(TpLogisticscompanyExample example);

    List<TpLogisticscompany> selectByExample(TpLogisticscompanyExample example);

    TpLogisticscompany selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(TpLogisticscompany record);

    int updateByPrimaryKeyWithBLOBs(TpLogisticscompany record);

    int updateByPrimaryKey(TpLogisticscompany record);

    /**
     * Filters come as a HashMap of named values, and rows return as LinkedHashMaps with their
     * columns in selected order.
     */
    List<LinkedHashMap<String,Object>> getpost(HashMap<String,Object> params);
}
