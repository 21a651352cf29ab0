/*
 * Passes the ticket-store mapper's CRUD methods straight through, and adds three operations: a
 * paged list of stores for a ticket, a spreadsheet import of stores for a ticket, and a list of
 * department names for a ticket. The import validates every row in a first pass, then inserts only
 * the ticket/store pairs not yet stored, all with one creation time.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.DepartmentMapper;
import com.telmedor.ws.data.dao.WTicketdeptMapper;
import com.telmedor.ws.data.dao.impl.BaseMapper;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.WTicketdept;
import com.telmedor.ws.data.entity.WTicketdeptExample;
import com.telmedor.ws.data.entity.WTicketdeptKey;
import com.telmedor.ws.service.IWTicketDeptService;
import com.telmedor.ws.util.ExcelFile;
import com.telmedor.ws.util.PagingView;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("WTicketDeptService")
public class WTicketDeptService implements IWTicketDeptService {

    @Autowired
    WTicketdeptMapper wTicketdeptMapper;

    @Autowired
    ExcelFile excelFile;

    @Autowired
    DepartmentMapper departmentMapper;

    @Autowired
    BaseMapper baseMapper;

    /**
     * These delegating methods return the mapper's result unchanged, either a row count or the
     * selected records.
     */
    @Override
    public int countByExample(WTicketdeptExample example) {
	return wTicketdeptMapper.countByExample(example);
    }

    @Override
    public int deleteByPrimaryKey(WTicketdeptKey key) {
	return wTicketdeptMapper.deleteByPrimaryKey(key);
    }

    @Override
    public int insert(WTicketdept record) {
	return wTicketdeptMapper.insert(record);
    }

    @Override
    public int insertSelective(WTicketdept record) {
	return wTicketdeptMapper.insertSelective(record);
    }

    @Override
    public List<WTicketdept> selectByExample(WTicketdeptExample example) {
	return wTicketdeptMapper.selectByExample(example);
    }

    @Override
    public WTicketdept selectByPrimaryKey(WTicketdeptKey key) {
	return wTicketdeptMapper.selectByPrimaryKey(key);
    }

    @Override
    public int updateByPrimaryKeySelective(WTicketdept record) {
	return wTicketdeptMapper.updateByPrimaryKeySelective(record);
    }

    @Override
    public int updateByPrimaryKey(WTicketdept record) {
	return wTicketdeptMapper.updateByPrimaryKey(record);
    }

    /**
     * 选择参与任务的门店维护
     */
    @Override
    public HashMap<String, Object> wTicketshopslist(String ticketid, int pageno, int pagesize) {
	PagingView pv = new PagingView(pageno);
	pv.setPageSize(pagesize);
	// Sorts the list newest first by creation time through the page object, which the mapper
	// receives in the map.
	pv.setOrderBy(" order by a.Created desc ");

	HashMap<String, Object> map = new HashMap<String, Object>();
	map.put("ticketid", ticketid);
	map.put("page", pv);
	List<LinkedHashMap<String, Object>> wTicketshops = wTicketdeptMapper.wTicketshopslist(map);
	// The map is cleared and rebuilt, so the result holds only "wTicketshops" and "page".
	map.clear();
	map.put("wTicketshops", wTicketshops);
	map.put("page", pv);
	return map;
    }

    @Override
    public String inputShops(HttpServletRequest request) throws Exception {
	HashMap<String, Object> fieldMap = new HashMap<String, Object>();
	fieldMap.put("门店编号", "departmentid");

	String excelFileName = request.getParameter("excelfile");
	List<Object> excelobj = excelFile.ExcelToClass(request, excelFileName, "门店信息",
		"com.telmedor.ws.data.entity.WTicketdeptKey", fieldMap);
	// Every row is checked before any insert, so an unknown store returns its message and leaves
	// the table unchanged.
	for (Object object : excelobj) {
	    WTicketdeptKey checkKey = (WTicketdeptKey) object;
	    if (departmentMapper.selectalldepartment(checkKey.getDepartmentid()) == null) {
		return "门店编号“" + checkKey.getDepartmentid() + "”不存在。";
	    }
	}
	Date nDate = new Date();
	for (Object object : excelobj) {
	    WTicketdeptKey dKey = (WTicketdeptKey) object;
	    WTicketdept dtl = new WTicketdept();
	    dtl.setDepartmentid(dKey.getDepartmentid());
	    // The department is looked up again here, so the else branch is reached only if a
	    // department vanishes between the two passes.
	    Department department = departmentMapper.selectalldepartment(dtl.getDepartmentid());
	    if (department != null) {
		// The ticketid parameter is parsed as a Long for each row; if it is missing or not
		// numeric, the call throws.
		dtl.setTicketid(Long.valueOf(request.getParameter("ticketid")));
		dtl.setDepartmentid(department.getDepartmentid());
		// Looks up the ticket/store pair by its key fields; the row is inserted only when the pair
		// is absent, and every row from one import shares the same creation time.
		WTicketdept wTicketdept = wTicketdeptMapper.selectByPrimaryKey(dtl);
		if (wTicketdept == null) {
		    dtl.setCreated(nDate);
		    wTicketdeptMapper.insertSelective(dtl);
		}
	    } else {
		return "门店编号“" + dtl.getDepartmentid() + "”不存在。";
	    }
	}
	return "";
    }

    @Override
    public List<HashMap<String, Object>> ticketDept(String ticketid) {
	// quotes doubled so the id cannot break out of the SQL literal
	String sql = "select b.Department from W_TicketDept a join Department b on a.DepartmentID=b.DepartmentID where a.TicketID=\'"
		+ String.valueOf(ticketid).replace("'", "''") + "\'";

	// Returns one map per store linked to the ticket, each holding the Department column from
	// Department.
	return baseMapper.sqlStr(sql);
    }

}
