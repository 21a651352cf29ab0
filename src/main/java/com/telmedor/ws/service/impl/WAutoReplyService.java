/*
 * A Spring service that passes each auto-reply operation straight to the injected WAutoreplyMapper
 * and returns the mapper's result unchanged. It adds no checks, caching or transaction handling of
 * its own, so any row counts, matches and failures come from the mapper and its SQL.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WAutoreplyMapper;
import com.telmedor.ws.data.entity.WAutoreply;
import com.telmedor.ws.data.entity.WAutoreplyExample;
import com.telmedor.ws.service.IWAutoReplyService;

import java.util.LinkedHashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("WAutoReplyService")
public class WAutoReplyService implements IWAutoReplyService {
	@Autowired
	WAutoreplyMapper wAutoreplyMapper;
    public int countByExample(WAutoreplyExample example){
    	return wAutoreplyMapper.countByExample(example);
    }
    public int deleteByPrimaryKey(Integer autoreplyid){
    	return wAutoreplyMapper.deleteByPrimaryKey(autoreplyid);
    }
    public int insert(WAutoreply record){
    	return wAutoreplyMapper .insert(record);
    }
    public int insertSelective(WAutoreply record){
    	return wAutoreplyMapper.insertSelective(record);
    }
    public List<WAutoreply> selectByExample(WAutoreplyExample example){
    	return wAutoreplyMapper.selectByExample(example);
    }
    public WAutoreply selectByPrimaryKey(Integer autoreplyid){
    	return wAutoreplyMapper.selectByPrimaryKey(autoreplyid);
    }
    public int updateByPrimaryKeySelective(WAutoreply record){
    	return wAutoreplyMapper.updateByPrimaryKeySelective(record);
    }
    public int updateByPrimaryKey(WAutoreply record){
    	return wAutoreplyMapper.updateByPrimaryKey(record);
    }
    /**
     * Hands back the mapper's result rows as ordered column-to-value maps, so the column order
     * follows the mapper's own query.
     */
    public List<LinkedHashMap<String, Object>> kewordslist(){
    	return wAutoreplyMapper.kewordslist();
    }
}
