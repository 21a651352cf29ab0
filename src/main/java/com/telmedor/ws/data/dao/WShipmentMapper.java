/*
 * MyBatis data access for WShipment rows keyed by a Long id, plus one summary query over fees.
 * Each method binds by name to a mapped statement of the same name.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WShipment;
import com.telmedor.ws.data.entity.WShipmentExample;

import java.util.LinkedHashMap;
import java.util.List;

public interface WShipmentMapper {
	int countByExample(WShipmentExample example);

    int deleteByPrimaryKey(Long key);

    int insert(WShipment record);

    int insertSelective(WShipment record);

    List<WShipment> selectByExample(WShipmentExample example);

    WShipment selectByPrimaryKey(Long key);

    int updateByPrimaryKeySelective(WShipment record);

    int updateByPrimaryKey(WShipment record);
    
    /**
     * Returns a single row as a column-to-value map in insertion order, so the statement must
     * yield at most one row; with no row the result is null.
     */
    LinkedHashMap<String, Object> getMaxAndMinFee();
}
