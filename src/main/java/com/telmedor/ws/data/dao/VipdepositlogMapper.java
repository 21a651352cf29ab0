/*
 * Inserts, updates, deletes and reads Vipdepositlog rows keyed by Integer id, plus count and
 * select driven by a VipdepositlogExample criteria object; each int result is an affected-row
 * count.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.Vipdepositlog;
import com.telmedor.ws.data.entity.VipdepositlogExample;

import java.util.List;

public interface VipdepositlogMapper {
    int countByExample(VipdepositlogExample example);

    int deleteByPrimaryKey(Integer id);

    int insert(Vipdepositlog record);

    int insertSelective(Vipdepositlog record);

    List<Vipdepositlog> selectByExample(VipdepositlogExample example);

    Vipdepositlog selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(Vipdepositlog record);

    int updateByPrimaryKey(Vipdepositlog record);
}
