package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WUser;
import com.telmedor.ws.data.entity.WUserExample;

import java.util.HashMap;
import java.util.List;

public interface IWUserService {
    int countByExample(WUserExample example);

    int deleteByPrimaryKey(Integer userid);

    /**
     * Unlike insertSelective, insert also takes editUserid and EditUserName and declares Exception.
     */
    int insert(WUser user,Integer editUserid,String EditUserName) throws Exception;

    int insertSelective(WUser record);

    List<WUser> selectByExample(WUserExample example);

    WUser selectByPrimaryKey(Integer userid);

    int updateByPrimaryKeySelective(WUser record);

    int updateByPrimaryKey(WUser record);

    HashMap<String, Object> userList(String conditions, int page, int pageSize);

    /**
     * Needs editUserid and EditUserName as well, unlike deleteByPrimaryKey.
     */
    int deleteByKey(Integer userid,Integer editUserid,String EditUserName);
}
