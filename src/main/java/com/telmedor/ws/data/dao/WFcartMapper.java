/*
 * Mapper for WFcart rows keyed by WFcartKey. It adds a per-vipid listing and a bulk delete that
 * together let a caller read or clear one vipid's rows.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WFcart;
import com.telmedor.ws.data.entity.WFcartExample;
import com.telmedor.ws.data.entity.WFcartKey;

import java.util.LinkedHashMap;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface WFcartMapper {
    int countByExample(WFcartExample example);

    int deleteByPrimaryKey(WFcartKey key);

    int insert(WFcart record);

    int insertSelective(WFcart record);

    List<WFcart> selectByExample(WFcartExample example);

    WFcart selectByPrimaryKey(WFcartKey key);

    int updateByPrimaryKeySelective(WFcart record);

    int updateByPrimaryKey(WFcart record);

	/**
	 * The vipid value is bound under the name vipid. Rows come back as LinkedHashMaps in column
	 * order.
	 */
	List<LinkedHashMap<String, Object>> fCart(@Param("vipid") String vipid);

	/**
	 * Returns the number of rows removed for this vipid, which is 0 when none exist.
	 */
	int deleteByVipID(@Param("vipid") String vipid);
}
