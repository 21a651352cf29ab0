/*
 * A Spring service that forwards each corporate-configuration operation directly to
 * WConfigcorpMapper and returns its results unchanged. selectVisitor is the only method that is
 * not a keyed or example-based operation on the table.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WConfigcorpMapper;
import com.telmedor.ws.data.entity.WConfigcorp;
import com.telmedor.ws.data.entity.WConfigcorpExample;
import com.telmedor.ws.service.IWConfigCorpService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("configCorpService")
public class WConfigCorpService  implements IWConfigCorpService{
	@Autowired
	WConfigcorpMapper configcorpMapper;
	public int countByExample(WConfigcorpExample example){
		return configcorpMapper.countByExample(example);
	}
	public int deleteByPrimaryKey(Integer configcorpid){
		return configcorpMapper.deleteByPrimaryKey(configcorpid);
	}
    public int insert(WConfigcorp record){
    	return configcorpMapper.insert(record);
    }
 
    public int insertSelective(WConfigcorp record){
    	return configcorpMapper.insertSelective(record);
    }
    public List<WConfigcorp> selectByExample(WConfigcorpExample example){
    	return configcorpMapper.selectByExample(example);
    }
    public WConfigcorp selectByPrimaryKey(Integer configcorpid){
    	return configcorpMapper.selectByPrimaryKey(configcorpid);
    }
    public int updateByPrimaryKeySelective(WConfigcorp record){
    	return configcorpMapper.updateByPrimaryKeySelective(record);
    }
    public int updateByPrimaryKey(WConfigcorp record){
    	return configcorpMapper.updateByPrimaryKey(record);
    }
    /**
     * Returns the single row chosen by the mapper's own visitor query. Whether it can be null
     * depends on that query.
     */
    public WConfigcorp selectVisitor()
    {
    	return configcorpMapper.selectVisitor();
    }
}
