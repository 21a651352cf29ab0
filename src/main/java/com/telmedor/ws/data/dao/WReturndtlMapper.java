/*
 * Gives MyBatis access to WReturndtl rows keyed by WReturndtlKey, and to queries that list them
 * per return.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WReturndtl;
import com.telmedor.ws.data.entity.WReturndtlExample;
import com.telmedor.ws.data.entity.WReturndtlKey;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface WReturndtlMapper {
    int countByExample(WReturndtlExample example);

    int deleteByPrimaryKey(WReturndtlKey key);

    int insert(WReturndtl record);

    int insertSelective(WReturndtl record);

    List<WReturndtl> selectByExample(WReturndtlExample example);

    WReturndtl selectByPrimaryKey(WReturndtlKey key);

    int updateByPrimaryKeySelective(WReturndtl record);

    int updateByPrimaryKey(WReturndtl record);

    /**
     * Takes returnid as a String, whereas getReturnGBGoods below takes it as a Long, so callers
     * convert to whichever type each method declares.
     */
    List<LinkedHashMap<String,Object>> getReturnDtl(@Param("returnid") String returnid);

    List<LinkedHashMap<String, Object>> getreturndtlbygoods(@Param("returnid") String returnid);

    /**
     * Reads its filters from the map by key name, like getreturn in WReturnMapper.
     */
    List<LinkedHashMap<String,Object>> getreturn(HashMap<String,Object> map);

    List<LinkedHashMap<String,Object>> getReturnGBGoods(@Param("returnid") Long returnid);
}
