/*
 * Serves floating menu rows, keeping the assembled mall menu in the Spring cache "myCache" under
 * the key 'menu'. mallMenu() builds that value from WMentfloatMapper.mallMenu(), and each insert,
 * update, delete and saveMenus call evicts the key so the next mallMenu() rebuilds it. Counts and
 * plain selects go straight to the mapper without the cache.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WMentfloatMapper;
import com.telmedor.ws.data.entity.WMentfloat;
import com.telmedor.ws.data.entity.WMentfloatExample;
import com.telmedor.ws.service.IWMenuFloatService;
import com.telmedor.ws.util.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("mentFloatService")
public class WMenuFloatService implements IWMenuFloatService {

    @Autowired
    WMentfloatMapper menufloatMapper;

    @Override
    public int countByExample(WMentfloatExample example) {
        return menufloatMapper.countByExample(example);
    }

    /**
     * Each mutating method carries this eviction; a new write method needs the same annotation or
     * mallMenu keeps returning the old menu.
     */
    @CacheEvict(value = "myCache", key = "'menu'")
    @Override
    public int deleteByPrimaryKey(Integer menuid) {
        return menufloatMapper.deleteByPrimaryKey(menuid);
    }

    @CacheEvict(value = "myCache", key = "'menu'")
    @Override
    public int insert(WMentfloat record) {
        return menufloatMapper.insert(record);
    }

    @CacheEvict(value = "myCache", key = "'menu'")
    @Override
    public int insertSelective(WMentfloat record) {
        return menufloatMapper.insertSelective(record);
    }

    @Override
    public List<WMentfloat> selectByExample(WMentfloatExample example) {
        return menufloatMapper.selectByExample(example);
    }

    @Override
    public WMentfloat selectByPrimaryKey(Integer menuid) {
        return menufloatMapper.selectByPrimaryKey(menuid);
    }

    @CacheEvict(value = "myCache", key = "'menu'")
    @Override
    public int updateByPrimaryKeySelective(WMentfloat record) {
        return menufloatMapper.updateByPrimaryKeySelective(record);
    }

    @CacheEvict(value = "myCache", key = "'menu'")
    @Override
    public int updateByPrimaryKey(WMentfloat record) {
        return menufloatMapper.updateByPrimaryKey(record);
    }

    /**
     * Unescapes each menu's name and link before a selective update. One transaction covers the
     * list, so a failure rolls back every update, and the cached menu is evicted once the method
     * completes.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    @CacheEvict(value = "myCache", key = "'menu'")
    public void saveMenus(List<WMentfloat> menus) throws Exception {
        for (WMentfloat st : menus) {
            String s = Common.unescape(st.getMenuname());
            String ur = Common.unescape(st.getLinkurl());
            st.setLinkurl(ur);
            st.setMenuname(s);
            menufloatMapper.updateByPrimaryKeySelective(st);
        }
    }


    /**
     * The result is cached, so the mapper query runs only on the first call after an eviction.
     */
    @Cacheable(value = "myCache", key = "'menu'")
    @Override
    public HashMap<String, Object> mallMenu() {
        List<LinkedHashMap<String, Object>> list = menufloatMapper.mallMenu();
        LinkedHashMap<String, Object> firstMenu = new LinkedHashMap<String, Object>();
        LinkedHashMap<String, Object> secondMenu = new LinkedHashMap<String, Object>();
        LinkedHashMap<String, Object> thirdMenu = new LinkedHashMap<String, Object>();
        List<LinkedHashMap<String, Object>> firstList = new ArrayList<LinkedHashMap<String, Object>>();
        List<LinkedHashMap<String, Object>> secondList = new ArrayList<LinkedHashMap<String, Object>>();
        List<LinkedHashMap<String, Object>> thirdList = new ArrayList<LinkedHashMap<String, Object>>();
        // Rows with PmenuID 0 fill the three top menus by MenuIdx 1, 2 or 3, a later row with the
        // same index replacing an earlier one; rows with PmenuID 1, 2 or 3 go to the matching
        // child list in query order; other rows are dropped. A null PmenuID, or a null MenuIdx on
        // a row with PmenuID 0, throws NullPointerException.
        for (LinkedHashMap<String, Object> map : list) {
            if (map.get("PmenuID").toString().equals("0") && map.get("MenuIdx").toString().equals("1")) {
                firstMenu = map;
            } else if (map.get("PmenuID").toString().equals("0") && map.get("MenuIdx").toString().equals("2")) {
                secondMenu = map;
            } else if (map.get("PmenuID").toString().equals("0") && map.get("MenuIdx").toString().equals("3")) {
                thirdMenu = map;
            } else if (map.get("PmenuID").toString().equals("1")) {
                firstList.add(map);
            } else if (map.get("PmenuID").toString().equals("2")) {
                secondList.add(map);
            } else if (map.get("PmenuID").toString().equals("3")) {
                thirdList.add(map);
            }
            
        }
        // A top menu with no row stays an empty map and child lists may be empty, so all six keys
        // are always present.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("firstMenu", firstMenu);
        map.put("secondMenu", secondMenu);
        map.put("thirdMenu", thirdMenu);
        map.put("firstList", firstList);
        map.put("secondList", secondList);
        map.put("thirdList", thirdList);
        return map;
    }

}
