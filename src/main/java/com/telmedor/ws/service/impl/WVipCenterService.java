/*
 * Gives access to the member-center menu rows, mostly by direct calls to the menu mapper.
 * vipcentershow turns the mapper's row maps into a list of their MenuID values. saveMenus decodes
 * each menu name before a selective update, and all of its updates run in one transaction.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WVipcenterMapper;
import com.telmedor.ws.data.entity.WVipcenter;
import com.telmedor.ws.data.entity.WVipcenterExample;
import com.telmedor.ws.service.IWVipCenterService;
import com.telmedor.ws.util.Common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("vipCenterService")
public class WVipCenterService implements IWVipCenterService {
    @Autowired
    WVipcenterMapper vipcenterMapper;
    @Override
    public int countByExample(WVipcenterExample example) {
        return vipcenterMapper.countByExample(example);
    }

    @Override
    public int deleteByPrimaryKey(Integer menuid) {
        return vipcenterMapper.deleteByPrimaryKey(menuid);
    }

    @Override
    public int insert(WVipcenter record) {
        return vipcenterMapper.insert(record);
    }

    @Override
    public int insertSelective(WVipcenter record) {
        return vipcenterMapper.insertSelective(record);
    }

    @Override
    public List<WVipcenter> selectByExample(WVipcenterExample example) {
        return vipcenterMapper.selectByExample(example);
    }

    @Override
    public WVipcenter selectByPrimaryKey(Integer menuid) {
        return vipcenterMapper.selectByPrimaryKey(menuid);
    }

    @Override
    public int updateByPrimaryKeySelective(WVipcenter record) {
        return vipcenterMapper.updateByPrimaryKeySelective(record);
    }

    @Override
    public int updateByPrimaryKey(WVipcenter record) {
        return vipcenterMapper.updateByPrimaryKey(record);
    }

    @Override
    public List<String> vipcentershow() {
        // Each row needs a non-null MenuID, since toString is called on it; the list keeps the
        // order the mapper returns.
        List<LinkedHashMap<String, Object>> vipcenters=vipcenterMapper.vipcentershow();
        List<String> vipcentershow=new ArrayList<String>();
        for (LinkedHashMap<String, Object> r : vipcenters) {
            vipcentershow.add(r.get("MenuID").toString());
        }
        return vipcentershow;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void saveMenus(List<WVipcenter> menus) throws Exception {
        for (WVipcenter st : menus) {
            // Names arrive escaped and are decoded with Common.unescape before storage. Any
            // exception rolls back every update in the list, so no partial save is kept, and only
            // non-null fields of each menu are written.
            String s = Common.unescape(st.getMenuname());
            st.setMenuname(s);
            vipcenterMapper.updateByPrimaryKeySelective(st);
        }
    }
}
