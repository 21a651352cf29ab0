/*
 * Declares the MyBatis mapper for WVipcash rows, keyed by a Long id: counting and listing by a
 * WVipcashExample, lookup, insert, update and delete by key, and four custom queries. Two of the
 * custom queries return rows as maps keyed by column name, and two return a single String for a
 * vipid.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WVipcash;
import com.telmedor.ws.data.entity.WVipcashExample;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface WVipcashMapper {
    int countByExample(WVipcashExample example);

    int deleteByPrimaryKey(Long id);

    int insert(WVipcash record);

    int insertSelective(WVipcash record);

    List<WVipcash> selectByExample(WVipcashExample example);

    WVipcash selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(WVipcash record);

    int updateByPrimaryKey(WVipcash record);

    /**
     * Takes its filters as a plain map, so the mapped statement reads each filter by its map key
     * rather than through named parameters.
     */
    List<LinkedHashMap<String,Object>> selectvipCash(HashMap<String,Object> paramMap);

    /**
     * A single-row select; MyBatis returns null when no row matches and throws when more than one
     * does.
     */
    LinkedHashMap<String,Object> selectvipCashByID(Long id);

    String vipusableApply(@Param("vipid") String vipid);

    String vipnoRefuseApply(@Param("vipid") String vipid);
}
