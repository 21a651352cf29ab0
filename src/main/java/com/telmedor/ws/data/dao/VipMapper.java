/*
 * Reads and writes Vip member rows keyed by String vipid, and serves member listings, exports,
 * labels and statistics. SQL reaches these methods in three ways. Most are bound by statement
 * name. Those annotated with @SelectProvider get SQL built at call time by the SqlProvider method
 * named in the annotation. Others receive a SQL fragment as the paramSQL argument. Listing and
 * search methods take a HashMap of named filters, and viprecommend and purchasedate also take a
 * PagingView bound as page.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.VipExample;
import com.telmedor.ws.provider.SqlProvider;
import com.telmedor.ws.util.PagingView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.SelectProvider;

public interface VipMapper {
    int countByExample(VipExample example);

    int deleteByPrimaryKey(String vipid);

    int insert(Vip record);

    int insertSelective(Vip record);

    List<Vip> selectByExampleWithBLOBs(VipExample example);

    List<Vip> selectByExample(VipExample example);

    Vip selectByPrimaryKey(String vipid);

    int updateByPrimaryKeySelective(Vip record);

    int updateByPrimaryKeyWithBLOBs(Vip record);

    int updateByPrimaryKey(Vip record);

    /**
     * Maps the result onto a Vip entity although only vipid goes in; Vip fields the query does not
     * select stay null.
     */
    Vip selectVipAmount(String vipid);

    List<LinkedHashMap<String, Object>> selectViplist(HashMap<String, Object> params);

    List<LinkedHashMap<String, Object>> selectnoViplist(HashMap<String, Object> params);

    List<LinkedHashMap<String, Object>> getVip(HashMap<String, Object> params);

    LinkedHashMap<String, Object> vipdetail(@Param("vipid") String vipid);

    List<LinkedHashMap<String, Object>> vipLabels(@Param("vipid") String vipid);

    List<LinkedHashMap<String, Object>> noSelectLabel(List<String> findLabels);

    List<LinkedHashMap<String, Object>> searchViplist(HashMap<String, Object> params);

    List<LinkedHashMap<String, Object>> searchVipBaselist(HashMap<String, Object> params);

    /**
     * Returns void, so the caller learns nothing about how many rows changed oldcode to code.
     */
    void updateweixincardcode(@Param("code") String code, @Param("oldcode") String oldcode);

    LinkedHashMap<String, Object> selectalterinfo(String vipid);

    List<LinkedHashMap<String, Object>> outputViplist(HashMap<String, Object> params);

    void updateVipNo(HashMap<String, Object> params);

    @SelectProvider(type = SqlProvider.class, method = "sexOfVips")
    List<HashMap<String, Object>> sexOfVips(@Param("last") String last, @Param("next") String next);

    @SelectProvider(type = SqlProvider.class, method = "birthdayOfVips")
    List<HashMap<String, Object>> birthdayOfVips();

    @SelectProvider(type = SqlProvider.class, method = "groupOfVips")
    List<HashMap<String, Object>> groupOfVips();

    @SelectProvider(type = SqlProvider.class, method = "registerOfVips")
    List<HashMap<String, Object>> registerOfVips();

    /**
     * A single HashMap result means the built query must give exactly one row of figures for the
     * given d1 and d2.
     */
    @SelectProvider(type = SqlProvider.class, method = "dataOfVips")
    HashMap<String, Object> dataOfVips(@Param("d1") String d1, @Param("d2") String d2);

    @SelectProvider(type = SqlProvider.class, method = "provinceOfVips")
    List<HashMap<String, Object>> provinceOfVips();

    List<LinkedHashMap<String, Object>> vipinfo(@Param("paramSQL") String paramSQL);

    List<LinkedHashMap<String, Object>> vippreference(@Param("paramSQL") String paramSQL);

    List<LinkedHashMap<String, Object>> viprecommend(@Param("paramSQL") String paramSQL, @Param("page") PagingView view);

    List<LinkedHashMap<String, Object>> purchasedate(@Param("paramSQL") String paramSQL, @Param("page") PagingView view);

    List<LinkedHashMap<String, Object>> purchasehistory(@Param("paramSQL") String paramSQL);

    List<LinkedHashMap<String, Object>> getRegentData(@Param("paramSQL") String paramSQL);

    /**
     * Takes no argument, whereas selectVipsNum narrows its count by paramSQL.
     */
    int selectCountVips();

    int selectVipsNum(@Param("paramSQL") String paramSQL);

    List<LinkedHashMap<String, Object>> selectGroupViplist(HashMap<String, Object> params);

    List<LinkedHashMap<String, Object>> outputGroupViplist(HashMap<String, Object> params);
}
