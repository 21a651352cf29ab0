/*
 * MyBatis data access for WSendmapdtl rows, reached either through a WSendmapdtlExample filter or
 * through the composite WSendmapdtlKey. Each method runs the mapped statement with the same name,
 * and the int results are the affected or counted rows.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WSendmapdtl;
import com.telmedor.ws.data.entity.WSendmapdtlExample;
import com.telmedor.ws.data.entity.WSendmapdtlKey;

import java.util.List;

public interface WSendmapdtlMapper {
	int countByExample(WSendmapdtlExample example);

    int deleteByPrimaryKey(WSendmapdtlKey key);

    int insert(WSendmapdtl record);

    int insertSelective(WSendmapdtl record);

    List<WSendmapdtl> selectByExample(WSendmapdtlExample example);

    WSendmapdtl selectByPrimaryKey(WSendmapdtlKey key);

    int updateByPrimaryKeySelective(WSendmapdtl record);

    int updateByPrimaryKey(WSendmapdtl record);
}
