/*
 * MyBatis data access for task-to-department links. WTaskdeptKey serves as the whole record, so
 * only count, delete, insert and example selects exist, plus one map-filtered list.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WTaskdeptExample;
import com.telmedor.ws.data.entity.WTaskdeptKey;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public interface WTaskdeptMapper {
	int countByExample(WTaskdeptExample example);

	int deleteByPrimaryKey(WTaskdeptKey key);

	int insert(WTaskdeptKey record);

	int insertSelective(WTaskdeptKey record);

	List<WTaskdeptKey> selectByExample(WTaskdeptExample example);

	List<LinkedHashMap<String, Object>> wTaskshopslist(HashMap<String, Object> hashMap);
}
