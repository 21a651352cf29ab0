/*
 * Declares return-detail operations: row access by composite key or criteria, plus two queries
 * that return one return's details as ordered column maps.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WReturndtl;
import com.telmedor.ws.data.entity.WReturndtlExample;
import com.telmedor.ws.data.entity.WReturndtlKey;

import java.util.LinkedHashMap;
import java.util.List;

public interface IWReturnDtlService {
    int countByExample(WReturndtlExample example);

    int deleteByPrimaryKey(WReturndtlKey key);

    int insert(WReturndtl record);

    int insertSelective(WReturndtl record);

    List<WReturndtl> selectByExample(WReturndtlExample example);

    WReturndtl selectByPrimaryKey(WReturndtlKey key);

    int updateByPrimaryKeySelective(WReturndtl record);

    int updateByPrimaryKey(WReturndtl record);
    
    /**
     * returnId is a String here, while IWReturnService keys returns by a Long.
     */
    List<LinkedHashMap<String,Object>> getReturnDtl(String returnId);

    /**
     * Takes the same String return id as getReturnDtl, spelled returnid.
     */
    List<LinkedHashMap<String,Object>> getreturndtlbygoods(String returnid);
}
