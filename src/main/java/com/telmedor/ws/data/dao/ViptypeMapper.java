/*
 * Inserts, updates, deletes and reads Viptype rows keyed by String typeid, plus criteria-object
 * count and select. It adds threshold queries for grade upgrades, type listings and an amount
 * summary driven by a SQL fragment.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.Viptype;
import com.telmedor.ws.data.entity.ViptypeExample;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface ViptypeMapper {
    int countByExample(ViptypeExample example);

    int deleteByPrimaryKey(String typeid);

    int insert(Viptype record);

    int insertSelective(Viptype record);

    List<Viptype> selectByExample(ViptypeExample example);

    Viptype selectByPrimaryKey(String typeid);

    int updateByPrimaryKeySelective(Viptype record);

    int updateByPrimaryKey(Viptype record);

    List<LinkedHashMap<String, Object>> upgradelist(
            @Param("grade") Byte grade,
            @Param("buynum") Integer buynum,
            @Param("buymoney") BigDecimal buymoney,
            @Param("pointnum") Integer pointnum);

    /**
     * Takes the same four named thresholds as upgradelist; the two differ only in the SQL bound to
     * each name.
     */
    List<LinkedHashMap<String, Object>> vipupgradelist(
            @Param("grade") Byte grade,
            @Param("buynum") Integer buynum,
            @Param("buymoney") BigDecimal buymoney,
            @Param("pointnum") Integer pointnum);

    List<LinkedHashMap<String,Object>> selectviptype();

    List<LinkedHashMap<String,Object>> vipTypelist();

    /**
     * The SQL fragment reaches the query under the name paramSQL, and each row comes back as a
     * LinkedHashMap.
     */
    List<LinkedHashMap<String,Object>> getAmountSum(@Param("paramSQL") String paramSQL);
}
