/*
 * Inserts, updates, deletes and reads Possalesdetail rows keyed by Integer id, with count and
 * select driven by a PossalesdetailExample criteria object; each int result from insert, update
 * and delete is the affected-row count.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.Possalesdetail;
import com.telmedor.ws.data.entity.PossalesdetailExample;

import java.util.List;

public interface PossalesdetailMapper {
    int countByExample(PossalesdetailExample example);

    int deleteByPrimaryKey(Integer id);

    int insert(Possalesdetail record);

    int insertSelective(Possalesdetail record);

    List<Possalesdetail> selectByExample(PossalesdetailExample example);

    Possalesdetail selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(Possalesdetail record);

    int updateByPrimaryKey(Possalesdetail record);
}
