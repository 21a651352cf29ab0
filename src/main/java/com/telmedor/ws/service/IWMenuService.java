/*
 * Declares record operations on WMenu rows keyed by an Integer menuid, plus a bulk menu save.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WMenu;
import com.telmedor.ws.data.entity.WMenuExample;

import java.util.List;

public interface IWMenuService {
    int countByExample(WMenuExample example);

    int deleteByPrimaryKey(Integer menuid);

    int insert(WMenu record);

    int insertSelective(WMenu record);

    List<WMenu> selectByExample(WMenuExample example);

    WMenu selectByPrimaryKey(Integer menuid);

    int updateByPrimaryKeySelective(WMenu record);

    int updateByPrimaryKey(WMenu record);

    /**
     * Saves a list of menus and declares throws Exception.
     */
    void saveMenus(List<WMenu> menus) throws Exception;
}
