/*
 * Manages problem tasks, their employee assignments and their department links, all through the
 * injected mappers, with no state kept between calls. The two listing methods run raw SQL through
 * a paged mapper query; the SQL is built from a caller-supplied condition fragment. Publishing
 * replaces a task's employee rows inside one transaction. Withdrawing deletes the task's
 * department links and employee rows, then updates the task record. Copying clones a task one day
 * later, together with its department links.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WTaskMapper;
import com.telmedor.ws.data.dao.WTaskdeptMapper;
import com.telmedor.ws.data.dao.WTaskempMapper;
import com.telmedor.ws.data.dao.impl.ProcedureDao;
import com.telmedor.ws.data.entity.WTask;
import com.telmedor.ws.data.entity.WTaskdeptExample;
import com.telmedor.ws.data.entity.WTaskdeptKey;
import com.telmedor.ws.data.entity.WTaskemp;
import com.telmedor.ws.data.entity.WTaskempExample;
import com.telmedor.ws.service.IWTaskService;
import com.telmedor.ws.util.PagingView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("WTaskService")
public class WTaskService implements IWTaskService{

	@Autowired
	WTaskMapper wTaskMapper;
	@Autowired
	ProcedureDao procedureDao;
	@Autowired
	WTaskempMapper wTaskempMapper;
	@Autowired
	WTaskdeptMapper wTaskdeptMapper;

	/**
	 * 问题任务
	 */
	@Override
	public HashMap<String, Object> wtasklist(String conditions,int pageno, int pagesize) {
		// The same PagingView object is given to the mapper and also returned under "page", so any
		// paging data the mapper sets on it reaches the caller.
		PagingView pv = new PagingView(pageno);
		pv.setPageSize(pagesize);
		HashMap<String,Object> map = new HashMap<String, Object>(); 
		map.put("page", pv);
		// The conditions string goes between the table name and ORDER BY, so it must be empty or
		// start with a WHERE clause. CONVERT style 121 cut to varchar(10) keeps only the
		// yyyy-mm-dd part of taskdate.
		String sql= "select taskid,taskname,rank,CONVERT(varchar(10),taskdate,121) as taskdate ,context,status,created from W_Task "+conditions+" order by taskdate desc";
		List<LinkedHashMap<String,Object>> wTasks =wTaskMapper.taskList(sql,pv);
		map.put("wTasks", wTasks);
		return map;
	}

	/**
	 * 发布问题任务
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public void publishtask(List<LinkedHashMap<String,Object>> employees, WTask wTask,String departmentid) {
		// Every exception is wrapped in a RuntimeException, and the method is marked rollbackFor
		// Exception, so the deletes and inserts done so far roll back together.
		try {
			List<WTaskemp> emptasks= new ArrayList<WTaskemp>();
			WTaskempExample example = new WTaskempExample();
			example.createCriteria().andTaskidEqualTo(wTask.getTaskid());
			// The task's existing employee rows are deleted first, so each call replaces the
			// assignment rather than adding to it; an empty employees list leaves the task with no
			// employees.
			List<WTaskemp> temps = wTaskempMapper.selectByExample(example);
			if(temps.size()>0){
				for (int i = 0; i < temps.size(); i++) {
					WTaskemp  e = temps.get(i);
					wTaskempMapper.deleteByPrimaryKey(e.getTaskempid());
				}
			}
			for (int i = 0; i < employees.size(); i++) {
				WTaskemp e = new WTaskemp();
				e.setTaskid(wTask.getTaskid());
				// Each map must hold a non-null "EmployeeID" value, or the resulting
				// NullPointerException rolls back the whole publish. Status 0 is the state that
				// finishList labels as not started.
				e.setEmployeeid(employees.get(i).get("EmployeeID").toString());
				e.setStatus((byte)0);
				e.setCreated(new Date());
				e.setCreater(wTask.getCreater());
				emptasks.add(e);
			}
			// All rows are built before the first insert, so a map missing EmployeeID fails before
			// any of the new rows are written.
			for (int i = 0; i < emptasks.size(); i++) {
				WTaskemp e = emptasks.get(i);
				wTaskempMapper.insertSelective(e);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	
	}
	
	/**
	 * 取消发布问题任务
	 */
	@Override
	public void offpublishtask(WTask wTask,String departmentid) {
		// Employee rows are read first; department links are then deleted, then employee rows, and
		// last the task itself is updated.
		WTaskempExample example = new WTaskempExample();
		example.createCriteria().andTaskidEqualTo(wTask.getTaskid());
		List<WTaskemp> temps = wTaskempMapper.selectByExample(example);
		
		WTaskdeptExample example1 = new WTaskdeptExample();
		example1.createCriteria().andTaskidEqualTo(wTask.getTaskid());
		List<WTaskdeptKey> taskdeps = wTaskdeptMapper.selectByExample(example1);
		if(taskdeps.size()>0){
			for (int i = 0; i < taskdeps.size(); i++) {
				WTaskdeptKey k = taskdeps.get(i);
				wTaskdeptMapper.deleteByPrimaryKey(k);
			}
		}
		
		if(temps.size()>0){
			for (int i = 0; i < temps.size(); i++) {
				WTaskemp  e = temps.get(i);
				wTaskempMapper.deleteByPrimaryKey(e.getTaskempid());
			}
		}
		// The selective update writes only the non-null fields of wTask, so the caller sets
		// whichever fields the withdrawal should change.
		wTaskMapper.updateByPrimaryKeySelective(wTask);
	}
	

	/**
	 * 已选择门店列表
	 */
	@Override
	public HashMap<String, Object> shopsList(String conditions,int pageno, int pagesize) {
		PagingView pv = new PagingView(pageno);
		pv.setPageSize(pagesize);
		HashMap<String,Object> map = new HashMap<String, Object>(); 
		// The map carries both the conditions and the page into the mapper; it is then cleared and
		// refilled, so the result holds only "shops" and "page".
		map.put("conditions", conditions);
		map.put("page", pv);
		List<LinkedHashMap<String,Object>> shops = wTaskMapper.shopsList(map);
		map.clear();
		map.put("shops", shops);
		map.put("page", pv);
		return map;
	}

	/**
	 * 完成情况
	 */
	@Override
	public HashMap<String, Object> finishList(String conditions,int pageno, int pagesize) {
		PagingView pv = new PagingView(pageno);
		pv.setPageSize(pagesize);
		HashMap<String,Object> map = new HashMap<String, Object>(); 
		map.put("page", pv);
		// The query returns one row per employee assignment, joined to the employee's department.
		// STUFF over FOR XML PATH joins the assignment's image URLs with commas and strips the
		// leading comma, giving for example "a.jpg,b.jpg". Status 0, 1 and 2 map to labels, and
		// any other value gives null. The conditions fragment sits between the joins and GROUP BY,
		// so it must start with WHERE. The GROUP BY collapses the duplicate rows that the join to
		// W_TaskDept produces when a task has several departments.
		String sql ="select f.Department,e.Name,c.Result,ImageUrl = (stuff((select ',' + ImageUrl from W_TaskEmpImg t where t.TaskEmpID =  c.TaskEmpID for xml path('')),1,1,'')) "
				+",CONVERT(varchar(100),c.Modified, 20) as  Modified"
				+",case when c.Status=0 then '未开始' when c.Status=1 then '已开始' when c.Status=2 then '已完成' end as StatusName,a.TaskID"
				+" from W_Task a left join W_TaskDept  b on a.TaskID = b.TaskID"
				+"  left join W_TaskEmp c on c.TaskID=a.TaskID left join Employee e on e.EmployeeID=c.EmployeeID left join Department f on f.DepartmentID=e.DepartmentID"
				+conditions+" group by f.Department,e.Name,c.Result ,c.Status,a.TaskID,c.TaskEmpID,c.Modified,f.code,f.Department  order by c.Modified ";
		
		List<LinkedHashMap<String,Object>> finishs = wTaskMapper.taskList(sql,pv);
		map.put("finishs", finishs);
		return map;
	}

	
	/**
	 * 复制问题任务
	 */
	@Override
	public void copywtask(int taskid) {
		WTask wTask = wTaskMapper.selectByPrimaryKey(taskid);
		// An unknown taskid makes the method do nothing.
		if(wTask!=null){
			WTask copyTask = new WTask();
			copyTask.setChargeflag(wTask.getChargeflag());
			copyTask.setCreated(wTask.getCreated());
			copyTask.setCreater(wTask.getCreater());
			copyTask.setContext(wTask.getContext());
			copyTask.setDeptflag(wTask.getDeptflag());
			copyTask.setEndtime(wTask.getEndtime());
			copyTask.setModified(wTask.getModified());
			copyTask.setModifier(wTask.getModifier());
			copyTask.setRank(wTask.getRank());
			copyTask.setSettimeflag(wTask.getSettimeflag());
			// The copy starts at status 0 but keeps the source's created and modified values.
			copyTask.setStatus((byte)0);
			Calendar c=Calendar.getInstance();//可以对每个时间域单独修改
			// The task date moves forward one calendar day, and Calendar carries across month
			// ends: a task dated the 31st of January gets the 1st of February.
			c.setTime(wTask.getTaskdate());
			c.add(Calendar.DATE, 1);
			Date newdate= c.getTime();
			copyTask.setTaskdate(newdate);
			copyTask.setTaskname(wTask.getTaskname());
			//insert Task
			String newId =procedureDao.generateTableID("W_Task", "TaskID");
			
			// The new id comes back as a string and is parsed to an int; the task row and all
			// copied links use this id.
			copyTask.setTaskid(Integer.parseInt(newId));
			wTaskMapper.insertSelective(copyTask);
			
			//copy dept
			WTaskdeptExample example=new WTaskdeptExample();
			// Only department links are copied, not employee assignments, so the copy has to be
			// published again.
			example.createCriteria().andTaskidEqualTo(taskid);
			List<WTaskdeptKey> list=wTaskdeptMapper.selectByExample(example);
			for (int i = 0; i < list.size(); i++) {
				WTaskdeptKey wTaskdeptKey=new WTaskdeptKey();
				wTaskdeptKey.setDepartmentid(list.get(i).getDepartmentid());
				wTaskdeptKey.setTaskid(Integer.parseInt(newId));
				wTaskdeptMapper.insert(wTaskdeptKey);
			}
			
		}
		
		
	}




}
