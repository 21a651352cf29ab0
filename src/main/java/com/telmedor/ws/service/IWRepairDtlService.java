/*
 * Declares repair-detail operations: row access by composite key or criteria, plus a query that
 * returns one repair's details as ordered column maps.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WRepairdtl;
import com.telmedor.ws.data.entity.WRepairdtlExample;
import com.telmedor.ws.data.entity.WRepairdtlKey;

import java.util.LinkedHashMap;
import java.util.List;

public interface IWRepairDtlService {
    int countByExample(WRepairdtlExample example);

    int deleteByPrimaryKey(WRepairdtlKey key);

    int insert(WRepairdtl record);

    int insertSelective(WRepairdtl record);

    List<WRepairdtl> selectByExample(WRepairdtlExample example);

    WRepairdtl selectByPrimaryKey(WRepairdtlKey key);

    int updateByPrimaryKeySelective(WRepairdtl record);

    int updateByPrimaryKey(WRepairdtl record);


    /**
     * repairId is a String here, while IWRepairService keys repairs by a Long repairid.
     */
    List<LinkedHashMap<String,Object>> getRepairDtl(String repairId);
}
