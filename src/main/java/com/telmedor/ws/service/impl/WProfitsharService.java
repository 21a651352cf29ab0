/*
 * Serves profit-share records and summaries by passing work to two injected mappers; the only
 * state the class holds is those mappers. The CRUD and income methods return mapper results
 * unchanged. The list methods pack their filters into a HashMap under fixed keys. The paged ones
 * add a PagingView under "page" and return the rows with that same PagingView, so the caller gets
 * the page object the query received. profitsharsum and outputprofitsharsum use a status code to
 * choose one of nine summary queries, and guideMoney derives a date window from the current clock
 * before querying.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.EshoporderMapper;
import com.telmedor.ws.data.dao.WProfitsharMapper;
import com.telmedor.ws.data.entity.WProfitshar;
import com.telmedor.ws.data.entity.WProfitsharExample;
import com.telmedor.ws.data.entity.WProfitsharKey;
import com.telmedor.ws.service.IWProfitsharService;
import com.telmedor.ws.util.PagingView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("WProfitsharService")
public class WProfitsharService implements IWProfitsharService {

	/**
	 * Every query here runs through this mapper, except the detail export in
	 * outputprofitsharsumdtl.
	 */
	@Autowired
	WProfitsharMapper wProfitsharMapper;
	/**
	 * Used only by outputprofitsharsumdtl.
	 */
	@Autowired
	EshoporderMapper eshoporderMapper;
	
	@Override
	public int countByExample(WProfitsharExample example) {
		return wProfitsharMapper.countByExample(example);
	}

	@Override
	public int deleteByPrimaryKey(WProfitsharKey key){
		return wProfitsharMapper.deleteByPrimaryKey(key);
	}

	@Override
	public int insert(WProfitshar record){
		return wProfitsharMapper.insert(record);
	}

	@Override
	public int insertSelective(WProfitshar record){
		return wProfitsharMapper.insertSelective(record);
	}

	@Override
	public List<WProfitshar> selectByExample(WProfitsharExample example){
		return wProfitsharMapper.selectByExample(example);
	}

	@Override
	public WProfitshar selectByPrimaryKey(WProfitsharKey key){
		return 	wProfitsharMapper.selectByPrimaryKey(key);
	}

	@Override
	public int updateByPrimaryKeySelective(WProfitshar record){
		return  wProfitsharMapper.updateByPrimaryKeySelective(record);
	}

	@Override
	public int updateByPrimaryKey(WProfitshar record){
		return wProfitsharMapper.updateByPrimaryKey(record);
	}

	public String totalIncome(String vipid){
		return wProfitsharMapper.totalIncome(vipid);
	}
	
	public String stayWithdraw(String vipid, String receiveTime){
		return wProfitsharMapper.stayWithdraw(vipid, receiveTime);
	}
	
	public String usableWithdraw(String vipid, String receiveTime){
		return wProfitsharMapper.usableWithdraw(vipid, receiveTime);
	}
	
	@Override
	public HashMap<String, Object> selectProfitshar(String vipid, String nickname, String mobile, String status, String source, String departmentid,
			int pageno, int pagesize){
		// The PagingView is built from the page number and then given the page size; the same
		// instance goes into the query map and into the result.
		PagingView page = new PagingView((Integer)pageno);
		page.setPageSize(pagesize);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("vipid", vipid);
		map.put("nickname", nickname);
		map.put("status", status);
		// The source argument is stored under "fromsource", so the mapper query must read that
		// key.
		map.put("fromsource", source);
		map.put("departmentid", departmentid);
		map.put("mobile", mobile);
		map.put("page", page);
		// map1 keeps the mapper's rows under "profit" and the PagingView under "page".
		List<LinkedHashMap<String, Object>> profit = wProfitsharMapper.selectProfitshar(map);
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("profit", profit);
		map1.put("page", page);
		return map1;
	}
	
	@Override
	public HashMap<String, Object> myWalletIncome(String vipid, int pageno){
		PagingView page = new PagingView((Integer)pageno);
		// The page size is fixed at 20 here, unlike the other paged methods, which take it from
		// the caller.
		page.setPageSize(20);
		List<LinkedHashMap<String, Object>> profit = wProfitsharMapper.myWalletIncome(vipid, page);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("profit", profit);
		map.put("page", page);
		return map;
	}
	
	/**
	 * Uses the same six filter keys as selectProfitshar but no page, so the totals cover the whole
	 * filtered set rather than one page.
	 */
	@Override
	public HashMap<String, Object> selectProfitsharTotal(String vipid, String nickname, String mobile, String status, String source, String departmentid){
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("vipid", vipid);
		map.put("nickname", nickname);
		map.put("mobile", mobile);
		map.put("status", status);
		map.put("fromsource", source);
		map.put("departmentid", departmentid);
		return wProfitsharMapper.selectProfitsharTotal(map);
	}
	
	@Override
	public List<LinkedHashMap<String, Object>> selectProfout(String vipid, String nickname, String mobile, String status, String source, String departmentid){
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("vipid", vipid);
		map.put("nickname", nickname);
		map.put("mobile", mobile);
		map.put("status", status);
		map.put("fromsource", source);
		map.put("departmentid", departmentid);
		return wProfitsharMapper.selectProfitshar(map);
	}
	
	@Override
	public HashMap<String, Object> vipProfitshar(String vipid, String nickname, String mobile, String status, String departmentid, int pageno, int pagesize){
		PagingView page = new PagingView((Integer)pageno);
		page.setPageSize(pagesize);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("vipid", vipid);
		map.put("nickname", nickname);
		map.put("status", status);
		map.put("departmentid", departmentid);
		map.put("mobile", mobile);
		map.put("page", page);
		List<LinkedHashMap<String, Object>> profit = wProfitsharMapper.vipProfitshar(map);
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("profit", profit);
		map1.put("page", page);
		return map1;
	}
	
	@Override
	public HashMap<String, Object> vipProfitsharTotal(String vipid, String nickname, String status, String departmentid, String mobile){
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("vipid", vipid);
		map.put("nickname", nickname);
		map.put("mobile", mobile);
		map.put("status", status);
		map.put("departmentid", departmentid);
		return wProfitsharMapper.vipProfitsharTotal(map);
	}
	
	@Override
	public List<LinkedHashMap<String, Object>> vipProfout(String vipid, String nickname, String mobile, String status, String departmentid){
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("vipid", vipid);
		map.put("nickname", nickname);
		map.put("mobile", mobile);
		map.put("status", status);
		map.put("departmentid", departmentid);
		return wProfitsharMapper.vipProfitshar(map);
	}

	// Doubles single quotes so the value stays inside an SQL string literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	public HashMap<String,Object> profitsharsum(String Status,String conditions,int pageno,int pagesize,String condition)
	{
		PagingView page = new PagingView((Integer)pageno);
		page.setPageSize(pagesize);
		HashMap<String, Object> map=new HashMap<String, Object>();
		// Status s4 queries through alias ps, and every other status through p. The appended test
		// drops rows where sales net of returns is zero, so SaleQty 3 with ReturnQty 3 is left
		// out.
		if(Status.equals("s4")) {
			map.put("conditions", conditions+" and ps.SaleQty-ps.ReturnQty<>0 ");
		}else {
			map.put("conditions", conditions+" and p.SaleQty-p.ReturnQty<>0 ");
		}
		map.put("page", page);
		List<LinkedHashMap<String, Object>> orders=null;
		// Each branch filters by the name column of its own grouping: d.Department for s1, s2, s4
		// and the default, em.Name for s3 and s5, and v.VIP for s6 to s8.
		if(Status.equals("s1")){
			if(!"".equals(condition)) {
				// The current "conditions" value is read back, so the LIKE clause is added after
				// the net-quantity test.
				map.put("conditions", map.get("conditions")+" and d.Department like '%"+escapeSql(condition)+"%'");
			}
			
			orders=wProfitsharMapper.OwnerDeptSum(map);
		}
		else if(Status.equals("s2")){
			if(!"".equals(condition)) {
				map.put("conditions", map.get("conditions")+" and d.Department like '%"+escapeSql(condition)+"%'");
			}
			orders=wProfitsharMapper.BusinessDeptSum(map);
		}
		else if(Status.equals("s3")){
			if(!"".equals(condition)) {
				map.put("conditions", map.get("conditions")+" and em.Name like '%"+escapeSql(condition)+"%'");
			}
			orders=wProfitsharMapper.EmployeeSum(map);
		}
		else if(Status.equals("s4")){
			if(!"".equals(condition)) {
				map.put("conditions", map.get("conditions")+" and d.Department like '%"+escapeSql(condition)+"%'");
			}
			orders=wProfitsharMapper.SendDeptSum(map);
		}
		else if(Status.equals("s5")){
			if(!"".equals(condition)) {
				map.put("conditions", map.get("conditions")+" and em.Name like '%"+escapeSql(condition)+"%'");
			}
			orders=wProfitsharMapper.GuideSum(map);
		}
		else if(Status.equals("s6")){
			if(!"".equals(condition)) {
				map.put("conditions", map.get("conditions")+" and v.VIP like '%"+escapeSql(condition)+"%'");
			}
			orders=wProfitsharMapper.DistributerSum(map);
		}
		else if(Status.equals("s7")){
			if(!"".equals(condition)) {
				map.put("conditions", map.get("conditions")+" and v.VIP like '%"+escapeSql(condition)+"%'");
			}
			orders=wProfitsharMapper.ParentDistributerSum(map);
		}
		else if(Status.equals("s8")){
			if(!"".equals(condition)) {
				map.put("conditions", map.get("conditions")+" and v.VIP like '%"+escapeSql(condition)+"%'");
			}
			orders=wProfitsharMapper.RecommenderVIPSum(map);
		}
		else {
			if(!"".equals(condition)) {
				map.put("conditions", map.get("conditions")+" and d.Department like '%"+escapeSql(condition)+"%'");
			}
			orders=wProfitsharMapper.DistribShopSum(map);
		}

		
		HashMap<String, Object> map1=new HashMap<String, Object>();
		map1.put("orders", orders);
		map1.put("page", page);
		
		return map1;		
	}
	
	@Override
	public List<LinkedHashMap<String, Object>> outputprofitsharsum(String Status, String conditions){
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("conditions", conditions);
		List<LinkedHashMap<String, Object>> orders=null;
		if(Status.equals("s1")){
			orders=wProfitsharMapper.OwnerDeptSum(map);
		}
		else if(Status.equals("s2")){
			orders=wProfitsharMapper.BusinessDeptSum(map);
		}
		else if(Status.equals("s3")){
			orders=wProfitsharMapper.EmployeeSum(map);
		}
		else if(Status.equals("s4")){
			orders=wProfitsharMapper.SendDeptSum(map);
		}
		else if(Status.equals("s5")){
			orders=wProfitsharMapper.GuideSum(map);
		}
		else if(Status.equals("s6")){
			orders=wProfitsharMapper.DistributerSum(map);
		}
		else if(Status.equals("s7")){
			orders=wProfitsharMapper.ParentDistributerSum(map);
		}
		else if(Status.equals("s8")){
			orders=wProfitsharMapper.RecommenderVIPSum(map);
		}
		else {
			orders=wProfitsharMapper.DistribShopSum(map);
		}
		return orders;		
	}
	
	@Override
	public List<LinkedHashMap<String, Object>> outputprofitsharsumdtl(String conditions){
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("conditions", conditions);
		return eshoporderMapper.profitsharsum(map);
	}
	
	public String viptotalIncome(String vipid){
		return wProfitsharMapper.viptotalIncome(vipid);
	}
	
	public String vipstayWithdraw(String vipid, String receiveTime){
		return wProfitsharMapper.vipstayWithdraw(vipid, receiveTime);
	}
	
	public String vipusableWithdraw(String vipid, String receiveTime){
		return wProfitsharMapper.vipusableWithdraw(vipid, receiveTime);
	}
	
	@Override
	public HashMap<String, Object> vipincome(String vipid, int pageno, int pagesize){
		PagingView page = new PagingView((Integer)pageno);
		page.setPageSize(pagesize);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("vipid", vipid);
		map.put("page", page);
		List<LinkedHashMap<String, Object>> profit = wProfitsharMapper.vipincome(map);
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("profit", profit);
		map1.put("page", page);
		return map1;
	}
	
	@Override
	public HashMap<String,Object> guideMoney(String pageNo,String type,String employeeid,String vipid){
		Calendar calendar=Calendar.getInstance();
		int year=calendar.get(Calendar.YEAR);
		// Calendar.MONTH starts at zero, hence the +1.
		int month=calendar.get(Calendar.MONTH)+1;
		int day=calendar.get(Calendar.DAY_OF_MONTH);
		String last="" ;
		String next="" ;
		if(type.equals("month")) {
			// The month and day are concatenated without padding, so month 3 and day 5 appear as
			// "3" and "5" rather than "03" and "05".
			last=year+"-"+month+"-01 00:00:00 ";
			next=year+"-"+month+"-"+day+" 23:59:59 ";
		}else if(type.equals("day")){
			last=year+"-"+month+"-"+day+" 00:00:00 ";
			next=year+"-"+month+"-"+day+" 23:59:59 ";			
		}else {
			// DAY_OF_WEEK runs from Sunday=1 to Saturday=7. On a Wednesday (4) the calendar moves
			// back 3 days to Sunday, then moves forward 6 days to Saturday, changing the same
			// Calendar both times.
			int weekDate=calendar.get(Calendar.DAY_OF_WEEK);	
			calendar.add(Calendar.DAY_OF_YEAR, -(weekDate-1));
			java.util.Date d1=calendar.getTime();
			calendar.add(Calendar.DAY_OF_YEAR, 6);
			java.util.Date d2=calendar.getTime();
		    SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
            last=sdf.format(d1)+" 00:00:00 ";
            next=sdf.format(d2)+"  23:59:59 ";
		}
		// Integer.valueOf throws NumberFormatException when pageNo is not numeric, and it does so
		// before any query runs.
		PagingView page=new PagingView(20,Integer.valueOf(pageNo));
		List<HashMap<String,Object>> list=wProfitsharMapper.guideMoney(employeeid,vipid,last,next,page);
		HashMap<String,Object> map=new HashMap<String,Object>();
		map.put("list", list);
		map.put("page", page);
		return map;		
	}
}
