/*
 * Declares record operations on WMentfloat rows keyed by an Integer menuid, plus a bulk menu save
 * and a menu lookup.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WMentfloat;
import com.telmedor.ws.data.entity.WMentfloatExample;

import java.util.HashMap;
import java.util.List;

public interface IWMenuFloatService {
    int countByExample(WMentfloatExample example);

    int deleteByPrimaryKey(Integer menuid);

    int insert(WMentfloat record);

    int insertSelective(WMentfloat record);

    List<WMentfloat> selectByExample(WMentfloatExample example);

    WMentfloat selectByPrimaryKey(Integer menuid);

    int updateByPrimaryKeySelective(WMentfloat record);

    int updateByPrimaryKey(WMentfloat record);
    /**
     * Saves a whole list of menus; throws Exception, so callers must handle it.
     */
    void saveMenus(List<WMentfloat> menus) throws Exception;

    /**
     * Takes no arguments and returns the result as a HashMap.
     */
    HashMap<String, Object> mallMenu();
}
