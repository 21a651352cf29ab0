/*
 * Inserts, updates, deletes and reads WActionpv rows keyed by Long id, plus count and select
 * driven by a WActionpvExample criteria object.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WActionpv;
import com.telmedor.ws.data.entity.WActionpvExample;

import java.util.List;

public interface WActionpvMapper {
    int countByExample(WActionpvExample example);

    int deleteByPrimaryKey(Long id);

    int insert(WActionpv record);

    int insertSelective(WActionpv record);

    List<WActionpv> selectByExample(WActionpvExample example);

    WActionpv selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(WActionpv record);

    int updateByPrimaryKey(WActionpv record);
}
