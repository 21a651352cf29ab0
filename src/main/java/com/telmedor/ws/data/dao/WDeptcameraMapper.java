/*
 * Mapper for a table whose row type is WDeptcameraKey itself, so it has no update methods. Delete
 * takes only a departmentid string instead of a key object.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WDeptcameraExample;
import com.telmedor.ws.data.entity.WDeptcameraKey;

import java.util.List;

public interface WDeptcameraMapper {
	int countByExample(WDeptcameraExample example);

	int deleteByPrimaryKey(String departmentid);

	int insert(WDeptcameraKey record);

	int insertSelective(WDeptcameraKey record);

	List<WDeptcameraKey> selectByExample(WDeptcameraExample example);
}
