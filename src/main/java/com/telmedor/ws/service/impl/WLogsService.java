/*
 * Service bean for WLogs log rows. Besides plain mapper delegation, it builds a log row from
 * separate fields and caps its content at 200 characters. It also runs a log query filtered by a
 * condition string, either paged, returning the rows and the paging state in a map, or unpaged,
 * returning the rows alone.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WLogsMapper;
import com.telmedor.ws.data.entity.WLogs;
import com.telmedor.ws.data.entity.WLogsExample;
import com.telmedor.ws.service.IWLogsService;
import com.telmedor.ws.util.PagingView;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("logsService")
public class WLogsService implements IWLogsService {
	
	@Autowired 
	WLogsMapper logsMapper;

	@Override
	public int countByExample(WLogsExample example) {
		return logsMapper.countByExample(example);
	}

	@Override
	public int deleteByPrimaryKey(Long logsid) {
		return logsMapper.deleteByPrimaryKey(logsid);
	}

	@Override
	public int insert(WLogs record) {
		return logsMapper.insert(record);
	}

	@Override
	public int insertSelective(WLogs record) {
		return logsMapper.insertSelective(record);
	}

	@Override
	public List<WLogs> selectByExample(WLogsExample example) {
		return logsMapper.selectByExample(example);
	}

	@Override
	public WLogs selectByPrimaryKey(Long logsid) {
		return logsMapper.selectByPrimaryKey(logsid);
	}

	@Override
	public int updateByPrimaryKeySelective(WLogs record) {
		return logsMapper.updateByPrimaryKeySelective(record);
	}

	@Override
	public int updateByPrimaryKey(WLogs record) {
		return logsMapper.updateByPrimaryKey(record);
	}
	
	/**
	 * 自定义扩展新增日志方法实现
	 * @param LogDate		[日期]
	 * @param LogType		[类型]
	 * @param UserID		[用户ID]
	 * @param UserName		[用户名称]
	 * @param PoperatingID	[前置操作ID]
	 * @param Poperating	[前置操作内容]
	 * @param OperatingID	[操作ID]
	 * @param Operating		[操作内容]
	 * @param OperContent	[操作注解]
	 */
	@Override
	public int insert(Date LogDate,Byte LogType,Integer UserID,String UserName,Integer PoperatingID,String Poperating,Integer OperatingID,String Operating,String OperContent){
		// Content longer than 200 characters is stored as its first 200 only, e.g. 250 characters
		// keep indexes 0–199; a null content throws NullPointerException here.
		if ((OperContent.length()) > 200 ){
			String content = OperContent.substring(0,200);
			// Both branches build the same row apart from its content and return the mapper's
			// insertSelective result.
			WLogs logs = new WLogs();
			logs.setLogdate(LogDate);
			logs.setLogtype(LogType);
			logs.setUserid(UserID);
			logs.setUsername(UserName);
			logs.setPoperatingid(PoperatingID);
			logs.setPoperating(Poperating);
			logs.setOperatingid(OperatingID);
			logs.setOperating(Operating);
			logs.setOpercontent(content);
			OperContent = OperContent.substring(200);
			return logsMapper.insertSelective(logs);
		}else if ((OperContent.length()) > 0){
			WLogs logs = new WLogs();
			logs.setLogdate(LogDate);
			logs.setLogtype(LogType);
			logs.setUserid(UserID);
			logs.setUsername(UserName);
			logs.setPoperatingid(PoperatingID);
			logs.setPoperating(Poperating);
			logs.setOperatingid(OperatingID);
			logs.setOperating(Operating);
			logs.setOpercontent(OperContent);
			return logsMapper.insertSelective(logs);
		}
		return 0;
	}
	@Override
	public HashMap<String, Object> selectLogData(String conditions, int pageNo,int pageSize) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The page number goes to the PagingView constructor and the size is set afterwards; the
		// view reaches the mapper inside the parameter map under "page".
		PagingView pv = new PagingView(pageNo);
		pv.setPageSize(pageSize);
		
		map.put("conditions",conditions);
		map.put("page", pv);
		
		List<LinkedHashMap<String,Object>>  dataList = logsMapper.selectLogData(map);
		
		// The same map is cleared and reused for the result, so the caller gets only "data" and
		// "page". Because the same PagingView object is returned, any paging state the mapper
		// stored on it reaches the caller.
		map.clear();
		map.put("data",dataList);
		map.put("page", pv);
		return map;
	}
	@Override
	public List<LinkedHashMap<String, Object>> selectLogData(String conditions) {
		// The unpaged query passes only "conditions", with no "page" entry, and returns the
		// mapper's rows directly.
		HashMap<String, Object> map = new HashMap<String, Object>();
		
		map.put("conditions",conditions);
		
		
		return logsMapper.selectLogData(map);
	}
}
