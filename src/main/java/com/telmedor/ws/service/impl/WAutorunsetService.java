/*
 * A Spring service over WAutorunsetMapper for the auto-run settings. Most methods forward directly
 * to the mapper. updateByPrimaryKey also writes an operation log through IWLogsService, built from
 * the row as it was before the update and as it is after. autorunsetList runs a paged query driven
 * by a PagingView and returns the rows together with that paging object.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WAutorunsetMapper;
import com.telmedor.ws.data.entity.WAutorunset;
import com.telmedor.ws.data.entity.WAutorunsetExample;
import com.telmedor.ws.data.entity.WUser;
import com.telmedor.ws.service.IWAutorunsetService;
import com.telmedor.ws.service.IWLogsService;
import com.telmedor.ws.util.PagingView;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("autorunsetService")
public class WAutorunsetService implements IWAutorunsetService {
	@Autowired
	WAutorunsetMapper autorunsetMapper;
	@Autowired
	IWLogsService logsService;
	public int countByExample(WAutorunsetExample example){
		return autorunsetMapper.countByExample(example);
	}
	public int deleteByPrimaryKey(Integer autorunid){
		return autorunsetMapper.deleteByPrimaryKey(autorunid);
	}
    public int insert(WAutorunset record){
    	return autorunsetMapper.insert(record);
    }
 
    public int insertSelective(WAutorunset record){
    	return autorunsetMapper.insertSelective(record);
    }
    public List<WAutorunset> selectByExample(WAutorunsetExample example){
    	return autorunsetMapper.selectByExample(example);
    }
    public WAutorunset selectByPrimaryKey(Integer autorunid){
    	return autorunsetMapper.selectByPrimaryKey(autorunid);
    }
    public int updateByPrimaryKeySelective(WAutorunset record){
    	return autorunsetMapper.updateByPrimaryKeySelective(record);
    }
    /**
     * Reads the stored row before the update so the log can record the old values next to the new
     * ones, then returns the mapper's update count. When no row with that id existed beforehand,
     * the update still runs but no log is written.
     */
    public int updateByPrimaryKey(WAutorunset record,WUser aUser){
    	
    	WAutorunset tp=this.autorunsetMapper.selectByPrimaryKey(record.getAutorunid());
    	int i=this.autorunsetMapper.updateByPrimaryKey(record);
    	if(tp!=null)
    	{
    		// The memo holds the old name, then a run-mode phrase chosen by runtype: 1 gives an
    		// interval in minutes, 2 a daily time, 3 a weekday plus time, and 4 a day of the month
    		// plus time. Any other runtype adds no phrase. For example, runtype 1 with
    		// intervaltimes 30 adds the interval phrase containing 30.
    		String menmo="改前：名称:"+tp.getMethodname();
    		 if(tp.getRuntype()==1){
        		 menmo+="|运行方式:间隔"+String.valueOf(tp.getIntervaltimes())+"分钟运行";
        	 }else if(tp.getRuntype()==2){
        		 menmo+="|运行方式:每天 "+String.valueOf(tp.getEverydaytime())+"运行";
        	 }else if(tp.getRuntype()==3){
        		 menmo+="|运行方式:每周 "+String.valueOf(tp.getWeekat())+"，"+String.valueOf(tp.getEverydaytime())+"运行";
        	 }else if(tp.getRuntype()==4){
        		 menmo+="|运行方式:每月 "+String.valueOf(tp.getWeekat())+"号"+String.valueOf(tp.getEverydaytime())+"运行";
        	 }
    		 // The text after the slash describes the new record with the same four-way runtype
    		 // rule as the old one, so the before and after parts line up.
    		 menmo+="/改后：名称:"+record.getMethodname();
    		 if(record.getRuntype()==1){
        		 menmo+="|运行方式:间隔"+String.valueOf(record.getIntervaltimes())+"分钟运行";
        	 }else if(record.getRuntype()==2){
        		 menmo+="|运行方式:每天 "+String.valueOf(record.getEverydaytime())+"运行";
        	 }else if(record.getRuntype()==3){
        		 menmo+="|运行方式:每周 "+String.valueOf(record.getWeekat())+"，"+String.valueOf(record.getEverydaytime())+"运行";
        	 }else if(record.getRuntype()==4){
        		 menmo+="|运行方式:每月 "+String.valueOf(record.getWeekat())+"号"+String.valueOf(record.getEverydaytime())+"运行";
        	 }
    		
    		// aUser supplies the user id and name for the log entry, so callers must pass a
    		// logged-in user whenever the row existed beforehand.
    		this.logsService.insert(new Date(), (byte)1, aUser.getUserid(), aUser.getUsername(), 806, "自动服务设置", 806001, "修改", menmo);

      	}
    	return i;
    }
    /**
     * The PagingView built from pageno and pagesize is handed to the mapper inside the parameter
     * map under "page". The map is then cleared and refilled, so the caller gets back only
     * "autorunsets" and that same "page" object.
     */
    public HashMap<String,Object> autorunsetList(int pageno,int pagesize)
    {
    	PagingView pv=new PagingView(pageno);
    	pv.setPageSize(pagesize);
    	HashMap<String,Object> map=new HashMap<String,Object>();
    	map.put("page", pv);
    	List<LinkedHashMap<String,Object>> sets=this.autorunsetMapper.autorunsetList(map);
    	map.clear();
    	map.put("autorunsets", sets);
    	map.put("page", pv);
    	return map;
    }
}
