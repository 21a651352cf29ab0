/*
 * Declares the MyBatis mapper for WVipphoto rows, keyed by a String id, covering example-based
 * counting and listing and key-based CRUD.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WVipphoto;
import com.telmedor.ws.data.entity.WVipphotoExample;

import java.util.List;

public interface WVipphotoMapper {
    int countByExample(WVipphotoExample example);

    int deleteByPrimaryKey(String id);

    int insert(WVipphoto record);

    int insertSelective(WVipphoto record);

    List<WVipphoto> selectByExample(WVipphotoExample example);

    WVipphoto selectByPrimaryKey(String id);

    int updateByPrimaryKeySelective(WVipphoto record);

    int updateByPrimaryKey(WVipphoto record);
}
