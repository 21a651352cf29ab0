/*
 * MyBatis data access for WSignin rows whose primary key is a String, with the usual
 * example-filter, insert, update and delete calls.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WSignin;
import com.telmedor.ws.data.entity.WSigninExample;

import java.util.List;

public interface WSigninMapper {
	int countByExample(WSigninExample example);

    int deleteByPrimaryKey(String key);

    int insert(WSignin record);

    int insertSelective(WSignin record);

    List<WSignin> selectByExample(WSigninExample example);

    WSignin selectByPrimaryKey(String key);

    int updateByPrimaryKeySelective(WSignin record);

    int updateByPrimaryKey(WSignin record);
}
