/*
 * Returns one employee's task assignments for tasks dated today, with task details and overdue
 * counters, using raw SQL through a paged mapper query.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WTaskempMapper;
import com.telmedor.ws.service.IWTaskempService;
import com.telmedor.ws.util.PagingView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("WTaskempService")
public class WTaskempService implements IWTaskempService {

	@Autowired
	private WTaskempMapper wTaskempMapper;
	@Override
	public Map<String, Object> emptasklist(String employeeid, PagingView page) {
		// TaskDate is output as the task's date plus the last five characters of EndTime and
		// ":00", or as midnight when EndTime is empty. overhh and overmi count hours and minutes
		// from midnight of TaskDate to now; at 09:30 on the task's day, overmi is 570. Comparing
		// style 112 (yyyymmdd) values keeps only rows dated today.
		HashMap<String,Object> map = new HashMap<String, Object>(); 
		// quotes doubled so the id cannot break out of the SQL literal
		String sql ="select  a.TaskEmpID,a.TaskID,a.EmployeeID,a.Status,b.TaskName ,b.Context,case when b.EndTime='' then CONVERT(varchar(100) ,b.TaskDate,23)+' '+'00:00:00' else CONVERT(varchar(100) ,b.TaskDate,23)+' '+right(b.EndTime,5)+':00' end as TaskDate"+
				",convert(varchar,getdate(),23)+' '+convert(varchar(8),getdate(),108) NowDate,b.SetTimeFlag,b.Rank,b.EndTime,"
				+"datediff(hh,CONVERT(varchar(100) ,TaskDate,23) ,convert(varchar,getdate(),23)+' '+convert(varchar(8),getdate(),108)) overhh,"
				+"datediff(mi,CONVERT(varchar(100) ,TaskDate,23) ,convert(varchar,getdate(),23)+' '+convert(varchar(8),getdate(),108)) overmi "
				+"from W_TaskEmp a left join W_Task b on a.TaskID=b.TaskID where a.EmployeeID='"+String.valueOf(employeeid).replace("'", "''")+"'" +
				" and  CONVERT(varchar(12) , getdate(), 112 ) =CONVERT(varchar(12) ,b.TaskDate, 112 ) ";
		List<LinkedHashMap<String,Object>> list= wTaskempMapper.emptasklist(sql,page);
		// The caller's page object is passed to the mapper and returned unchanged under "page".
		map.put("page", page);
		map.put("list", list);
		return map;
	}

	
	

}
