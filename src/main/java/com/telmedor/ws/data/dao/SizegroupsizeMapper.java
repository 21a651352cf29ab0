/*
 * Inserts, updates, deletes and reads Sizegroupsize rows, plus criteria-object count and select.
 * Delete and select by key take a separate SizegroupsizeKey object, while inserts and updates take
 * the full Sizegroupsize record.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.Sizegroupsize;
import com.telmedor.ws.data.entity.SizegroupsizeExample;
import com.telmedor.ws.data.entity.SizegroupsizeKey;

import java.util.List;

public interface SizegroupsizeMapper {
    int countByExample(SizegroupsizeExample example);

    int deleteByPrimaryKey(SizegroupsizeKey key);

    int insert(Sizegroupsize record);

    int insertSelective(Sizegroupsize record);

    List<Sizegroupsize> selectByExample(SizegroupsizeExample example);

    Sizegroupsize selectByPrimaryKey(SizegroupsizeKey key);

    int updateByPrimaryKeySelective(Sizegroupsize record);

    int updateByPrimaryKey(Sizegroupsize record);
}
