/*
 * Gives MyBatis-bound access to WPaymentsdept rows keyed by a WPaymentsdeptKey object. It adds
 * wPaymentsshopslist, a map-filtered query that returns ordered column maps.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WPaymentsdept;
import com.telmedor.ws.data.entity.WPaymentsdeptExample;
import com.telmedor.ws.data.entity.WPaymentsdeptKey;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public interface WPaymentsdeptMapper {
    int countByExample(WPaymentsdeptExample example);

    int deleteByPrimaryKey(WPaymentsdeptKey key);

    int insert(WPaymentsdept record);

    int insertSelective(WPaymentsdept record);

    List<WPaymentsdept> selectByExample(WPaymentsdeptExample example);

    WPaymentsdept selectByPrimaryKey(WPaymentsdeptKey key);

    int updateByPrimaryKeySelective(WPaymentsdept record);

    int updateByPrimaryKey(WPaymentsdept record);

    /**
     * The statement reads its filters from the map by key, so a missing entry reaches it as null.
     */
    List<LinkedHashMap<String, Object>> wPaymentsshopslist(HashMap<String, Object> param);
}
