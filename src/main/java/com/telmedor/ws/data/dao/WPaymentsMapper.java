/*
 * Gives MyBatis-bound access to WPayments rows. Single-row reads and deletes take a WPaymentsKey
 * object, inserts and updates take the full record, and filtered work uses WPaymentsExample.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WPayments;
import com.telmedor.ws.data.entity.WPaymentsExample;
import com.telmedor.ws.data.entity.WPaymentsKey;

import java.util.List;

public interface WPaymentsMapper {
	
    int countByExample(WPaymentsExample example);

    int deleteByPrimaryKey(WPaymentsKey key);

    int insert(WPayments record);

    int insertSelective(WPayments record);

    List<WPayments> selectByExample(WPaymentsExample example);

    WPayments selectByPrimaryKey(WPaymentsKey key);

    int updateByPrimaryKeySelective(WPayments record);

    int updateByPrimaryKey(WPayments record);
    
}
