/*
 * Serves visitor records. The CRUD methods forward straight to QVisitorrecordMapper. The two paged
 * queries put a PagingView and their filter into a parameter map, run the mapper, then reuse the
 * map to return the rows with that same PagingView. selGroupByTime also consults configuration and
 * employees. It reads the WConfig entry with id 506 and kind "506" and looks for an officer whose
 * mobile phone equals that entry's value. When that officer is the caller, it passes an empty
 * userid to the query instead of the caller's id.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.QVisitorrecordMapper;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.EmployeeExample;
import com.telmedor.ws.data.entity.QVisitorrecord;
import com.telmedor.ws.data.entity.QVisitorrecordExample;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.service.IEmployeeService;
import com.telmedor.ws.service.IQvisitorRecordService;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.util.PagingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("qyvisitorrecordService")
public class QYVisitorRecordService implements IQvisitorRecordService{
	@Autowired
	QVisitorrecordMapper qVisitorrecordMapper;
	@Autowired
	IEmployeeService iEmployeeService;
	@Autowired
	IWConfigService iwConfigService;
	@Override
	public int countByExample(QVisitorrecordExample example) {
		return qVisitorrecordMapper.countByExample(example);
	}

	@Override
	public int deleteByPrimaryKey(String id) {
		return qVisitorrecordMapper.deleteByPrimaryKey(id);
	}

	@Override
	public int insert(QVisitorrecord record) {
		return qVisitorrecordMapper.insert(record);
	}

	@Override
	public int insertSelective(QVisitorrecord record) {
		return qVisitorrecordMapper.insertSelective(record);
	}

	@Override
	public List<QVisitorrecord> selectByExample(QVisitorrecordExample example) {
		return qVisitorrecordMapper.selectByExample(example);
	}

	@Override
	public QVisitorrecord selectByPrimaryKey(String id) {
		return qVisitorrecordMapper.selectByPrimaryKey(id);
	}

	@Override
	public int updateByPrimaryKeySelective(QVisitorrecord record) {
		return qVisitorrecordMapper.updateByPrimaryKeySelective(record);
	}

	@Override
	public int updateByPrimaryKey(QVisitorrecord record) {
		return qVisitorrecordMapper.updateByPrimaryKey(record);
	}

	@Override
	public LinkedHashMap<String, Object> selRecordById(String id) {
		return qVisitorrecordMapper.selRecordById(id);
	}

	@Override
	public Map<String, Object> selGroupByTime(String userid,int pageno,int pagesize) {
		Map<String, Object> map=new HashMap<>();
		// The same PagingView object goes into both the query map and the result map.
		PagingView pv=new PagingView(pageno);
		pv.setPageSize(pagesize);
		map.put("page", pv);
		WConfigExample example=new WConfigExample();
		// The cast is needed because the config id criterion takes a short.
		example.createCriteria().andConfigidEqualTo((short)506).andKindEqualTo("506");
		List<WConfig> configs=iwConfigService.selectByExample(example);
		EmployeeExample example2=new EmployeeExample();
		List<Employee> employees=new ArrayList<>();
		// With no config entry, employees stays an empty list, so the caller's userid is always
		// kept.
		if (!configs.isEmpty()) {
			example2.createCriteria().andMobilphoneEqualTo(configs.get(0).getItemvalue()).andIsofficerEqualTo(true);
			employees=iEmployeeService.selectByExample(example2);
		}
		// Only the first matching employee is compared with the caller.
		if (!employees.isEmpty() && employees.get(0).getUserid().equals(userid)) {
			map.put("userid", "");
		}else {
			map.put("userid", userid);
		}
		List<LinkedHashMap<String, Object>> list=qVisitorrecordMapper.selGroupByTime(map);
		List<String> list2=new ArrayList<>();
		// Collects the distinct time values in first-seen order. For example, rows with times A,
		// A, B give [A, B]; contains scans the list each time.
		for (LinkedHashMap<String, Object> l : list) {
			if (!list2.contains((String)l.get("time"))) {
				list2.add((String)l.get("time"));
			}
		}
		// Clearing drops the userid key so the result holds only datalist, date and page.
		map.clear();
		map.put("datalist", list);
		map.put("date", list2);	
		map.put("page", pv);
		return map;
	}

	@Override
	public Map<String, Object> backselrecord(String conditions, int pageno, int pagesize) {
			PagingView pageView=new PagingView(pageno);
			pageView.setPageSize(pagesize);
			Map<String, Object> map2=new HashMap<String, Object>();
			// The conditions string is handed to the mapper as given.
			map2.put("conditions", conditions);
			map2.put("page", pageView);
			List<LinkedHashMap<String, Object>> orders=qVisitorrecordMapper.backselrecord(map2);
			// The map is reused for the result: cleared, then filled with the rows under orders
			// and the same PagingView.
			map2.clear();
			map2.put("orders", orders);
	        map2.put("page", pageView);
			return map2;
	}

}
