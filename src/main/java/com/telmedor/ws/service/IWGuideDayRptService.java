/*
 * Declares access to WGuidedayrpt records under the composite WGuidedayrptKey, plus one query that
 * returns a String-keyed HashMap.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WGuidedayrpt;
import com.telmedor.ws.data.entity.WGuidedayrptExample;
import com.telmedor.ws.data.entity.WGuidedayrptKey;

import java.util.HashMap;
import java.util.List;

public interface IWGuideDayRptService {
    int countByExample(WGuidedayrptExample example);

    int deleteByPrimaryKey(WGuidedayrptKey key);

    int insert(WGuidedayrpt record);

    int insertSelective(WGuidedayrpt record);

    List<WGuidedayrpt> selectByExample(WGuidedayrptExample example);

    WGuidedayrpt selectByPrimaryKey(WGuidedayrptKey key);

    int updateByPrimaryKeySelective(WGuidedayrpt record);

    int updateByPrimaryKey(WGuidedayrpt record);

    /**
     * All four arguments, startDate included, are plain Strings, and the implementation decides
     * which forms of them it accepts.
     */
    HashMap<String, Object> storeData(String tablename, String field, String startDate, String departmentid);
}
