/*
 * Gives MyBatis access to WRepairdtl rows keyed by the composite WRepairdtlKey, plus getRepairDtl,
 * which takes a repair id as a String.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WRepairdtl;
import com.telmedor.ws.data.entity.WRepairdtlExample;
import com.telmedor.ws.data.entity.WRepairdtlKey;

import java.util.LinkedHashMap;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface WRepairdtlMapper {
    int countByExample(WRepairdtlExample example);

    int deleteByPrimaryKey(WRepairdtlKey key);

    int insert(WRepairdtl record);

    int insertSelective(WRepairdtl record);

    List<WRepairdtl> selectByExample(WRepairdtlExample example);

    WRepairdtl selectByPrimaryKey(WRepairdtlKey key);

    int updateByPrimaryKeySelective(WRepairdtl record);

    int updateByPrimaryKey(WRepairdtl record);

    /**
     * Returns the rows for that repairid as column-label maps in result-set column order, and an
     * empty list when none match.
     */
    List<LinkedHashMap<String,Object>> getRepairDtl(@Param("repairid") String repairid);
}
