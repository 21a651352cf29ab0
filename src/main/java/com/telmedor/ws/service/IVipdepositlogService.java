/*
 * Declares the Vipdepositlog service: CRUD by an Integer id and VipdepositlogExample-filtered
 * reads and counts, with no methods beyond these.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.Vipdepositlog;
import com.telmedor.ws.data.entity.VipdepositlogExample;

import java.util.List;

public interface IVipdepositlogService {
    int countByExample(VipdepositlogExample example);

    int deleteByPrimaryKey(Integer vipdepositlogid);

    int insert(Vipdepositlog record);

    int insertSelective(Vipdepositlog record);

    List<Vipdepositlog> selectByExample(VipdepositlogExample example);

    Vipdepositlog selectByPrimaryKey(Integer vipdepositlogid);

    int updateByPrimaryKeySelective(Vipdepositlog record);

    int updateByPrimaryKey(Vipdepositlog record);
}
