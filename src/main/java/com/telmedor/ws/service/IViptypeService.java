/*
 * Declares the Viptype service: Example-filtered reads and counts, String-keyed reads and updates,
 * upgrade checks for a Vip, type lists as map rows, and a batch save and a delete that both take
 * the acting WUser.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.Viptype;
import com.telmedor.ws.data.entity.ViptypeExample;
import com.telmedor.ws.data.entity.WUser;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;

public interface IViptypeService {
    int countByExample(ViptypeExample example);

    int insert(Viptype record);

    int insertSelective(Viptype record);

    List<Viptype> selectByExample(ViptypeExample example);

    Viptype selectByPrimaryKey(String viptypeid);

    int updateByPrimaryKeySelective(Viptype record);

    int updateByPrimaryKey(Viptype record);

    /**
     * upgrade takes a target Viptype, while vipupgrade takes only the Vip; both return a String.
     */
    String upgrade(Vip vip,Viptype viptype);

    /**
     * The numeric arguments differ in type: grade is a Byte, buynum an Integer and
     * buymoney a BigDecimal.
     */
    List<LinkedHashMap<String, Object>> upgradelist(Byte grade, Integer buynum, BigDecimal buymoney, Integer pointnum);

    String vipupgrade(Vip vip);

    List<LinkedHashMap<String, Object>> selectviptype();

    List<LinkedHashMap<String, Object>> vipTypelist();

    List<LinkedHashMap<String, Object>> getAmountSum(String sql);

    void saveViptypes(List<Viptype> viptypes, WUser user) throws Exception;

    /**
     * Unlike the other services' deleteByPrimaryKey, this one also takes the acting WUser.
     */
    int deleteByPrimaryKey(String vipTypeId, WUser user);
}
