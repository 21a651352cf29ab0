/*
 * Declares role operations keyed by an Integer roleid, plus a list save and a delete by String id
 * that returns a JsonMessage instead of a count.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.WRole;
import com.telmedor.ws.data.entity.WRoleExample;

import java.util.List;

public interface IWRoleService {
    int countByExample(WRoleExample example);

    int deleteByPrimaryKey(Integer roleid);

    int insert(WRole record);

    int insertSelective(WRole record);

    List<WRole> selectByExample(WRoleExample example);

    WRole selectByPrimaryKey(Integer roleid);

    int updateByPrimaryKeySelective(WRole record);

    int updateByPrimaryKey(WRole record);

    void saveRole(List<WRole> records) throws Exception;

    JsonMessage delRole(String id);
}
