/*
 * Declares basic record operations on WPayments rows, found by a WPaymentsKey or matched by a
 * WPaymentsExample.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WPayments;
import com.telmedor.ws.data.entity.WPaymentsExample;
import com.telmedor.ws.data.entity.WPaymentsKey;

import java.util.List;

public interface IWPaymentsService {
    int countByExample(WPaymentsExample example);

    /**
     * Delete and select take a WPaymentsKey object.
     */
    int deleteByPrimaryKey(WPaymentsKey key);

    int insert(WPayments record);

    int insertSelective(WPayments record);

    List<WPayments> selectByExample(WPaymentsExample example);

    WPayments selectByPrimaryKey(WPaymentsKey key);

    int updateByPrimaryKeySelective(WPayments record);

    int updateByPrimaryKey(WPayments record);
}
