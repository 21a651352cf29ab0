/*
 * Manages supplier records. Record operations pass straight to the mapper. supplierlist pages a
 * supplier search. savesupplier checks and then inserts or updates a supplier built from form
 * strings. Four account methods build SQL Server statements that total or itemize supplier amounts
 * over shop orders, sharing one amount formula and one order filter. The paged variants send a
 * PagingView to mapper.account, and the export variants send only the SQL to accountOutput.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WSupplierMapper;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.WSupplier;
import com.telmedor.ws.data.entity.WSupplierExample;
import com.telmedor.ws.data.entity.WUser;
import com.telmedor.ws.service.IWSupplierService;
import com.telmedor.ws.util.PagingView;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("SupplierService")
public class WSupplierService implements IWSupplierService {

	@Autowired
	WSupplierMapper wSupplierMapper;

	@Override
	public int countByExample(WSupplierExample example) {
		return wSupplierMapper.countByExample(example);
	}

	@Override
	public int deleteByPrimaryKey(Integer supplierid) {
		return wSupplierMapper.deleteByPrimaryKey(supplierid);
	}

	@Override
	public int insert(WSupplier record) {
		return wSupplierMapper.insert(record);
	}

	@Override
	public int insertSelective(WSupplier record) {
		return wSupplierMapper.insertSelective(record);
	}

	@Override
	public List<WSupplier> selectByExample(WSupplierExample example) {
		return wSupplierMapper.selectByExample(example);
	}

	@Override
	public WSupplier selectByPrimaryKey(Integer supplierid) {
		return wSupplierMapper.selectByPrimaryKey(supplierid);
	}

	@Override
	public int updateByPrimaryKeySelective(WSupplier record) {
		return wSupplierMapper.updateByPrimaryKeySelective(record);
	}

	@Override
	public int updateByPrimaryKey(WSupplier record) {
		return wSupplierMapper.updateByPrimaryKey(record);
	}

	@Override
	public HashMap<String, Object> supplierlist(String conditions, int pageno,
			int pagesize) {
		// The same PagingView object goes into the query map and into the result. Anything the
		// mapper sets on it during the query is therefore visible to the caller.
		PagingView page = new PagingView(pageno);
		page.setPageSize(pagesize);
		HashMap<String, Object> map=new HashMap<String, Object>();
		map.put("conditions", conditions);
		map.put("page", page);
		List<LinkedHashMap<String, Object>> suppliers = wSupplierMapper.supplierlist(map);
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("suppliers", suppliers);
		map1.put("page", page);
		return map1;
	}

	@Override
	public JsonMessage savesupplier(WUser wUser, String supplierid,String supplierno,String oldsupplierno,String suppliername,
			String shortname, String province, String city, String county,
			String address,String manager, String mobile, String departmentid, String settletype, String discount,
			String stopflag) {
		JsonMessage jsonMessage=new JsonMessage();
		
		// The duplicate check runs only when the number changed, so re-saving a supplier under its
		// own number passes. supplierno must not be null, or equals throws.
		if( !supplierno.equals(oldsupplierno)){
			WSupplierExample wSupplierExample=new WSupplierExample();
			wSupplierExample.createCriteria().andSuppliernoEqualTo(supplierno);
			List<WSupplier> wSupplierslist = wSupplierMapper.selectByExample(wSupplierExample);
			if(wSupplierslist != null && wSupplierslist.size() > 0 ){
				jsonMessage.setCode("0");
				jsonMessage.setMessage("供应商编号已存在");
				return jsonMessage;
			}
		}
		
		WSupplier wSupplier=new WSupplier();
		wSupplier.setSuppliername(suppliername);
		wSupplier.setSupplierno(supplierno);
		wSupplier.setShortname(shortname);
		wSupplier.setProvince(province);
		wSupplier.setCity(city);
		wSupplier.setCounty(county);
		wSupplier.setAddress(address);
		wSupplier.setManager(manager);
		wSupplier.setManagermobile(mobile);
		wSupplier.setDepartmentid(departmentid);
		// Only settletype "1" keeps the given discount, parsed as a BigDecimal, which throws on
		// null or non-numeric text. Any other value, null included, stores type 2 with a zero
		// discount.
		if("1".equals(settletype)){
			wSupplier.setSettletype((byte)1);//1返利
			wSupplier.setDiscount(new BigDecimal(discount));
		}else{
			wSupplier.setSettletype((byte)2);//2折扣
			wSupplier.setDiscount(BigDecimal.ZERO);
		}
		// Only "0" stores 0. Any other stopflag, including null or empty, stores 1.
		if("0".equals(stopflag)){
			wSupplier.setStopflag((byte)0);
		}else{
			wSupplier.setStopflag((byte)1); 
		}
		
		// A non-empty supplierid updates that id and records the modifier and time;
		// Integer.valueOf throws on non-numeric text. Otherwise a new row is inserted with its
		// creator and time. In both cases code "1" means at least one row was written and "0"
		// means none.
		if(supplierid != null && !"".equals(supplierid)){
			wSupplier.setSupplierid(Integer.valueOf(supplierid));
			wSupplier.setModifier(wUser.getUserno());
			wSupplier.setModified(new Date());
			int i=wSupplierMapper.updateByPrimaryKeySelective(wSupplier);
			if(i>0){
				jsonMessage.setCode("1");
				jsonMessage.setMessage("保存成功");
			}else{
				jsonMessage.setCode("0");
				jsonMessage.setMessage("保存失败");
			}
		}else{
			wSupplier.setCreater(wUser.getUserno());
			wSupplier.setCreated(new Date());
			int i=wSupplierMapper.insertSelective(wSupplier);
			if(i>0){
				jsonMessage.setCode("1");
				jsonMessage.setMessage("保存成功");
			}else{
				jsonMessage.setCode("0");
				jsonMessage.setMessage("保存失败");
			}
		}
		
		return jsonMessage;	
	}

	@Override
	public List<LinkedHashMap<String, Object>> getsupplier() {
		return wSupplierMapper.getsupplier();
	}

	@Override
	public List<LinkedHashMap<String, Object>> selectSupNo() {
		return wSupplierMapper.selectSupNo();
	}

	@Override
	public HashMap<String, Object> account(String conditions, PagingView page) {
		HashMap<String, Object> map=new HashMap<String, Object>();
		// Each order line's amount is ROUND(Quantity*PurchaseAmount +
		// AllotSales*DeductionPoint/100, 2), with nulls read as 0; for example, 2*10 + 200*5/100
		// gives 30.00. Only orders with order_flag above 3 count, zero-amount lines are dropped,
		// and the rest are summed per supplier. conditions is pasted right after the order_flag
		// test, so it must be empty or begin with a connective such as " and ".
		String sql = "select SupplierID,SupplierNo,SupplierName,"
				+ "SUM(Amount) as AmountSum "
				+ "from (select a.SupplierID,a.SupplierNo,a.SupplierName,"
				+ "ROUND(ISNULL(c.Quantity,0)*ISNULL(c.PurchaseAmount,0)+"
				+ "ISNULL(c.AllotSales,0)*ISNULL(c.DeductionPoint,0)/100,2) as Amount "
				+ "from W_Supplier as a (nolock) "
				+ "inner join EShopOrder as b (nolock) on a.SupplierID=b.SupplierID "
				+ "inner join EShopOrderDetail as c (nolock) on b.EShopOrderID=c.EShopOrderID "
				+ "where b.order_flag>3 "+conditions+") as tb where Amount<>0 "
				+ "group by SupplierID,SupplierNo,SupplierName";
		List<LinkedHashMap<String, Object>>accountlist = wSupplierMapper.account(sql,page);
		
		map.put("accountlist", accountlist);
		map.put("page", page);
		return map;
	}

	@Override
	public HashMap<String, Object> accountdetail(String conditions, PagingView page) {
		HashMap<String, Object> map=new HashMap<String, Object>();
		// Lists each qualifying order line newest first, using the same amount formula as account.
		// Date is the style 121 timestamp cut to 19 characters (to the second), Date1 is its date
		// part, and Date2 is the style 108 time. conditions is followed directly by "order by", so
		// a non-empty value must end with a space.
		String sql = "select Convert(varchar(19),b.Date,121) as Date,Convert(varchar(10),b.Date,121) as Date1,"
				+ "Convert(varchar(13),b.Date,108) as Date2,b.No,d.Code,c.Quantity,ISNULL(c.PurchaseAmount,0) as PurchaseAmount,"
				+ "ISNULL(c.AllotSales,0) as UnitPrice,ISNULL(c.DeductionPoint,0) as DeductionPoint,"
				+ "ROUND(ISNULL(c.Quantity,0)*ISNULL(c.PurchaseAmount,0)+ISNULL(c.AllotSales,0)*ISNULL(c.DeductionPoint,0)/100,2) as Amount "
				+ "from W_Supplier as a (nolock) "
				+ "inner join EShopOrder as b (nolock) on a.SupplierID=b.SupplierID "
				+ "inner join EShopOrderDetail as c (nolock) on b.EShopOrderID=c.EShopOrderID "
				+ "inner join W_Goods as d (nolock) on c.GoodsID=d.GoodsID "
				+ "where b.order_flag>3 "+conditions+"order by b.Date desc";
		List<LinkedHashMap<String, Object>>accountlist = wSupplierMapper.account(sql,page);
		
		map.put("accountlist", accountlist);
		map.put("page", page);
		return map;
	}

	@Override
	public List<LinkedHashMap<String, Object>> accountOutput(String conditions) {
		// Uses the same summary SQL as account and returns every row, unpaged, for export.
		String sql = "select SupplierID,SupplierNo,SupplierName,"
				+ "SUM(Amount) as AmountSum "
				+ "from (select a.SupplierID,a.SupplierNo,a.SupplierName,"
				+ "ROUND(ISNULL(c.Quantity,0)*ISNULL(c.PurchaseAmount,0)+"
				+ "ISNULL(c.AllotSales,0)*ISNULL(c.DeductionPoint,0)/100,2) as Amount "
				+ "from W_Supplier as a (nolock) "
				+ "inner join EShopOrder as b (nolock) on a.SupplierID=b.SupplierID "
				+ "inner join EShopOrderDetail as c (nolock) on b.EShopOrderID=c.EShopOrderID "
				+ "where b.order_flag>3 "+conditions+") as tb where Amount<>0 "
				+ "group by SupplierID,SupplierNo,SupplierName";
		return wSupplierMapper.accountOutput(sql);
	}

	@Override
	public List<LinkedHashMap<String, Object>> accountdetailOutput(
			String conditions) {
		// Uses the same line-level SQL as accountdetail and returns every row, unpaged, for
		// export.
		String sql = "select Convert(varchar(19),b.Date,121) as Date,Convert(varchar(10),b.Date,121) as Date1,"
				+ "Convert(varchar(13),b.Date,108) as Date2,b.No,d.Code,c.Quantity,ISNULL(c.PurchaseAmount,0) as PurchaseAmount,"
				+ "ISNULL(c.AllotSales,0) as UnitPrice,ISNULL(c.DeductionPoint,0) as DeductionPoint,"
				+ "ROUND(ISNULL(c.Quantity,0)*ISNULL(c.PurchaseAmount,0)+ISNULL(c.AllotSales,0)*ISNULL(c.DeductionPoint,0)/100,2) as Amount "
				+ "from W_Supplier as a (nolock) "
				+ "inner join EShopOrder as b (nolock) on a.SupplierID=b.SupplierID "
				+ "inner join EShopOrderDetail as c (nolock) on b.EShopOrderID=c.EShopOrderID "
				+ "inner join W_Goods as d (nolock) on c.GoodsID=d.GoodsID "
				+ "where b.order_flag>3 "+conditions+"order by b.Date desc";
		return wSupplierMapper.accountOutput(sql);
	}

}
