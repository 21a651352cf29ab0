package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WShipment;
import com.telmedor.ws.data.entity.WShipmentExample;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Shipment records keyed by a Long province id, with a batch save by userno and a fee range query.
 */
public interface IWShipmentService {
    int countByExample(WShipmentExample example);

    int deleteByPrimaryKey(Long province);

    int insert(WShipment record);

    int insertSelective(WShipment record);

    List<WShipment> selectByExample(WShipmentExample example);

    WShipment selectByPrimaryKey(Long province);

    int updateByPrimaryKeySelective(WShipment record);

    int updateByPrimaryKey(WShipment record);

    /**
     * Declares a checked Exception, so every caller must handle a failed save.
     */
    void saveshipment(List<HashMap<String, Object>> ShipmentList,String userno) throws Exception;

    /**
     * Returns a LinkedHashMap, so keys come back in the order the implementation inserts them.
     */
    LinkedHashMap<String, Object> getMaxAndMinFee();
}
