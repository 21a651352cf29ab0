/*
 * MyBatis data access for WUser rows keyed by an Integer, plus a list query whose filters come
 * from a parameter map and whose rows come back as ordered column maps.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WUser;
import com.telmedor.ws.data.entity.WUserExample;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public interface WUserMapper {
	int countByExample(WUserExample example);

    int deleteByPrimaryKey(Integer key);

    int insert(WUser record);

    int insertSelective(WUser record);

    List<WUser> selectByExample(WUserExample example);

    WUser selectByPrimaryKey(Integer key);

    int updateByPrimaryKeySelective(WUser record);

    int updateByPrimaryKey(WUser record);
    
	List<LinkedHashMap<String, Object>> wuserList(HashMap<String, Object> hashMap);
}
