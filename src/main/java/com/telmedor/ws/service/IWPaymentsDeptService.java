/*
 * Declares record operations on WPaymentsdept rows found by a WPaymentsdeptKey, plus a paged shop
 * listing for a promotion id.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WPaymentsdept;
import com.telmedor.ws.data.entity.WPaymentsdeptExample;
import com.telmedor.ws.data.entity.WPaymentsdeptKey;

import java.util.HashMap;
import java.util.List;

public interface IWPaymentsDeptService {
    int countByExample(WPaymentsdeptExample example);

    /**
     * Delete and select take a WPaymentsdeptKey object rather than a single value.
     */
    int deleteByPrimaryKey(WPaymentsdeptKey key);

    int insert(WPaymentsdept record);

    int insertSelective(WPaymentsdept record);

    List<WPaymentsdept> selectByExample(WPaymentsdeptExample example);

    WPaymentsdept selectByPrimaryKey(WPaymentsdeptKey key);

    int updateByPrimaryKeySelective(WPaymentsdept record);

    int updateByPrimaryKey(WPaymentsdept record);

    /**
     * promotionsid is a String; page and pagesize are primitive ints; the result is returned in a
     * HashMap.
     */
    HashMap<String, Object> wPaymentsshopslist(String promotionsid, int page, int pagesize);
}
