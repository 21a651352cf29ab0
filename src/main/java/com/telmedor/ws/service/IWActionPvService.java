/*
 * Declares the WActionpv service: CRUD by a Long id and WActionpvExample-filtered reads and
 * counts. Every method returns an int, a list or one entity.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WActionpv;
import com.telmedor.ws.data.entity.WActionpvExample;

import java.util.List;

public interface IWActionPvService {
    int countByExample(WActionpvExample example);

    int deleteByPrimaryKey(Long actionpvid);

    int insert(WActionpv record);

    int insertSelective(WActionpv record);

    List<WActionpv> selectByExample(WActionpvExample example);

    WActionpv selectByPrimaryKey(Long actionpvid);

    int updateByPrimaryKeySelective(WActionpv record);

    int updateByPrimaryKey(WActionpv record);
}
