/*
 * Declares the service contract for WFcart rows, keyed by the composite WFcartKey object rather
 * than a single value, plus a per-vip listing and a WFitting save.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WFcart;
import com.telmedor.ws.data.entity.WFcartExample;
import com.telmedor.ws.data.entity.WFcartKey;
import com.telmedor.ws.data.entity.WFitting;

import java.util.LinkedHashMap;
import java.util.List;

public interface IWFcartService {
    int countByExample(WFcartExample example);

    int deleteByPrimaryKey(WFcartKey key);

    int insert(WFcart record);

    int insertSelective(WFcart record);

    List<WFcart> selectByExample(WFcartExample example);

    WFcart selectByPrimaryKey(WFcartKey key);

    int updateByPrimaryKeySelective(WFcart record);

    int updateByPrimaryKey(WFcart record);

    /**
     * Returns ordered String-to-Object maps for the given vipid rather than WFcart entities, so
     * callers read values by key.
     */
    List<LinkedHashMap<String,Object>> fCart(String vipid);

    void saveFitting(WFitting fitting);
}
