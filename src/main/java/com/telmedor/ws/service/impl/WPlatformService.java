/*
 * Spring service for WPlatform rows on top of WPlatformMapper, keyed by a Short platformid. The
 * CRUD methods pass straight through. selectplatvalue replaces each row's stored SQL with the
 * value that SQL yields.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WPlatformMapper;
import com.telmedor.ws.data.entity.WPlatform;
import com.telmedor.ws.data.entity.WPlatformExample;
import com.telmedor.ws.service.IWPlatformService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("wPlatformService")
public class WPlatformService implements IWPlatformService {
    @Autowired
    WPlatformMapper platformMapper;

    @Override
    public int countByExample(WPlatformExample example) {
        return platformMapper.countByExample(example);
    }

    @Override
    public int deleteByPrimaryKey(Short platformid) {
        return platformMapper.deleteByPrimaryKey(platformid);
    }

    @Override
    public int insert(WPlatform record) {
        return platformMapper.insert(record);
    }

    @Override
    public int insertSelective(WPlatform record) {
        return platformMapper.insertSelective(record);
    }

    @Override
    public List<WPlatform> selectByExample(WPlatformExample example) {
        return platformMapper.selectByExample(example);
    }

    @Override
    public WPlatform selectByPrimaryKey(Short platformid) {
        return platformMapper.selectByPrimaryKey(platformid);
    }

    @Override
    public int updateByPrimaryKeySelective(WPlatform record) {
        return platformMapper.updateByPrimaryKeySelective(record);
    }

    @Override
    public int updateByPrimaryKey(WPlatform record) {
        return platformMapper.updateByPrimaryKey(record);
    }

    /**
     * 控件取值
     * @return
     */
    @Override
    public List<WPlatform> selectplatvalue() {
        // Loaded with no example criteria, so the loop runs once per row returned, and each pass
        // issues one more query.
        List<WPlatform> list=platformMapper.selectByExample(null);
        for (WPlatform plat:list){
            String promptsql=plat.getPromptsql();
            // The row's promptsql text is executed by the mapper's selectplatvalue statement. Its
            // single result replaces the SQL on the in-memory object only. Nothing is written
            // back, so the returned list holds values, not queries.
            String paraValue=platformMapper.selectplatvalue(promptsql);
            plat.setPromptsql(paraValue);
        }

        return list;
    }
}
