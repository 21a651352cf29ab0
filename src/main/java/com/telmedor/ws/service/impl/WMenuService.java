/*
 * Delegates WMenu CRUD to WMenuMapper and adds saveMenus, which unescapes each menu's name and
 * link before writing it with a selective update; unlike the floating menu service, nothing here
 * touches a cache.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WMenuMapper;
import com.telmedor.ws.data.entity.WMenu;
import com.telmedor.ws.data.entity.WMenuExample;
import com.telmedor.ws.service.IWMenuService;
import com.telmedor.ws.util.Common;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("WMenuService")
public class WMenuService implements IWMenuService {

    @Autowired
    WMenuMapper wMenuMapper;

    @Override
    public int countByExample(WMenuExample example) {
        return wMenuMapper.countByExample(example);
    }

    @Override
    public int deleteByPrimaryKey(Integer menuid) {
        return wMenuMapper.deleteByPrimaryKey(menuid);
    }

    @Override
    public int insert(WMenu record) {
        return wMenuMapper.insert(record);
    }

    @Override
    public int insertSelective(WMenu record) {
        return wMenuMapper.insertSelective(record);
    }

    @Override
    public List<WMenu> selectByExample(WMenuExample example) {
        return wMenuMapper.selectByExample(example);
    }

    @Override
    public WMenu selectByPrimaryKey(Integer menuid) {
        return wMenuMapper.selectByPrimaryKey(menuid);
    }

    @Override
    public int updateByPrimaryKeySelective(WMenu record) {
        return wMenuMapper.updateByPrimaryKeySelective(record);
    }

    @Override
    public int updateByPrimaryKey(WMenu record) {
        return wMenuMapper.updateByPrimaryKey(record);
    }

    /**
     * Runs in one transaction, so an exception from unescape or any update rolls back all earlier
     * updates in the list; fields left null on a menu keep their stored values because the update
     * is selective.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void saveMenus(List<WMenu> menus) throws Exception {
        for (WMenu st : menus) {
            String s = Common.unescape(st.getMenuname());
            String ur = Common.unescape(st.getLinkurl());
            st.setMenuname(s);
            st.setLinkurl(ur);
            wMenuMapper.updateByPrimaryKeySelective(st);
        }
    }


}
