/*
 * Gives MyBatis-bound access to WMicroform rows keyed by an Integer formid. It adds per-form state
 * changes keyed by the form id, a parameterless getFormID, and a list query filtered by a map.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WMicroform;
import com.telmedor.ws.data.entity.WMicroformExample;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public interface WMicroformMapper {
    /**
     * Returns a long, unlike the int counts of most mappers in this package, so narrowing the
     * result to int can overflow.
     */
    long countByExample(WMicroformExample example);

    int deleteByPrimaryKey(Integer formid);

    int insert(WMicroform record);

    int insertSelective(WMicroform record);

    List<WMicroform> selectByExample(WMicroformExample example);

    WMicroform selectByPrimaryKey(Integer formid);

    int updateByPrimaryKeySelective(WMicroform record);

    int updateByPrimaryKey(WMicroform record);

    int getFormID();
    /**
     * 启用微信表单
     * @param formId
     * @return
     */
    int setMicroFromOn(Integer formId);
    /**
     * 停用微信表单
     * @param formId
     * @return
     */
    int setMicroFromOff(Integer formId);

    /**
     * 根据表单ID，设为首页。
     * @param formid
     * @return
     */
    int setAsFirstPage(Integer formid);

    /**
     * The statement reads its filters from map entries, and each row comes back as an ordered
     * column map.
     */
    List<LinkedHashMap<String, Object>> mocroformList(HashMap<String, Object> param);
}
