/*
 * Mapper for a table whose row type is WDistrictmanagerKey, with count, select, insert, and delete
 * by full key only.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WDistrictmanagerExample;
import com.telmedor.ws.data.entity.WDistrictmanagerKey;

import java.util.List;

public interface WDistrictmanagerMapper {
	int countByExample(WDistrictmanagerExample example);

	int deleteByPrimaryKey(WDistrictmanagerKey record);

	int insert(WDistrictmanagerKey record);

	int insertSelective(WDistrictmanagerKey record);

	List<WDistrictmanagerKey> selectByExample(WDistrictmanagerExample example);
}
