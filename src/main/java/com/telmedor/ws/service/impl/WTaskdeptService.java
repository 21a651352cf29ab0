/*
 * Lists the stores chosen for a task with paging, and imports stores for a task from an uploaded
 * spreadsheet. The import checks each row against Department before any insert, then adds only the
 * task/store pairs that are not already stored.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.DepartmentMapper;
import com.telmedor.ws.data.dao.WTaskdeptMapper;
import com.telmedor.ws.data.dao.impl.BaseMapper;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.WTaskdeptExample;
import com.telmedor.ws.data.entity.WTaskdeptKey;
import com.telmedor.ws.service.IWTaskdeptService;
import com.telmedor.ws.util.ExcelFile;
import com.telmedor.ws.util.PagingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("WTaskdeptService")
public class WTaskdeptService implements IWTaskdeptService {

	@Autowired
	WTaskdeptMapper wTaskdeptMapper;

	@Autowired
	ExcelFile excelFile;
	
	@Autowired
	DepartmentMapper departmentMapper;
	
	@Autowired
	BaseMapper baseMapper;
	
	
	/**
	 * 选择参与任务的门店维护
	 */
	@Override
	public HashMap<String, Object> wTaskshopslist(String taskid, int pageno, int pagesize) {
		PagingView pv = new PagingView(pageno);
		pv.setPageSize(pagesize);
		HashMap<String,Object> map = new HashMap<String, Object>(); 
		// Task id and page go into the mapper in one map; the map is then cleared and rebuilt, so
		// the result holds only the list and "page".
		map.put("taskid", taskid);
		map.put("page", pv);
		List<LinkedHashMap<String,Object>> wTaskshopslist = wTaskdeptMapper.wTaskshopslist(map);
		map.clear();
		map.put("wTaskshopslist", wTaskshopslist);
		map.put("page", pv);
		return map;
	}

	@Override
	public String inputShops(HttpServletRequest request) throws Exception {
		HashMap<String, Object> fieldMap = new HashMap<String, Object>();
		// Maps the spreadsheet column header to the departmentid property that ExcelToClass fills
		// on each WTaskdeptKey.
		fieldMap.put("门店编号", "departmentid");

		String excelFileName = request.getParameter("excelfile");
		List<Object> excelobj = excelFile.ExcelToClass(request, excelFileName, "门店信息",
				"com.telmedor.ws.data.entity.WTaskdeptKey", fieldMap);
		List<WTaskdeptKey> toInsert = new ArrayList<WTaskdeptKey>();
		for (Object object : excelobj) {
			WTaskdeptKey dKey = (WTaskdeptKey) object;
			WTaskdeptKey dtl = new WTaskdeptKey();
			dtl.setDepartmentid(dKey.getDepartmentid());
			// The stored department id is the one read from Department, not the raw cell value.
			Department department = departmentMapper.selectalldepartment(dtl.getDepartmentid());
			if (department != null) {
				// The taskid parameter is parsed for each row; if it is missing or not numeric,
				// parsing throws before anything is inserted.
				dtl.setTaskid(Integer.parseInt(request.getParameter("taskid")));
				dtl.setDepartmentid(department.getDepartmentid());
				toInsert.add(dtl);
			} else {
				// The first unknown store returns a message before any insert, because inserts
				// happen only in the second loop; an empty string means success.
				return "门店编号“" + dtl.getDepartmentid() + "”不存在。";
			}
		}
		for (WTaskdeptKey dtl : toInsert) {
			WTaskdeptExample example = new WTaskdeptExample();
			example.createCriteria().andTaskidEqualTo(dtl.getTaskid()).andDepartmentidEqualTo(dtl.getDepartmentid());
			// The count check skips pairs already stored, including pairs repeated within the
			// sheet, since each insert happens before the next row's count.
			if (wTaskdeptMapper.countByExample(example) == 0) {
				wTaskdeptMapper.insertSelective(dtl);
			}
		}
		return "";
	}

}
