package com.telmedor.ws.service.impl;
import com.telmedor.ws.data.dao.EmployeeMapper;
import com.telmedor.ws.data.dao.EshoporderMapper;
import com.telmedor.ws.data.dao.EshoporderdetailMapper;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.service.IEshoporderService;
import com.telmedor.ws.util.PagingView;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("eshoporderService")
public class EshoporderService implements IEshoporderService {

	@Autowired
	EshoporderMapper shoporderMapper;

	@Autowired
    EshoporderdetailMapper eshoporderdetailMapper;

	@Autowired
	EshoporderMapper eshoporderMapper;
	
	@Autowired
	EmployeeMapper employeeMapper;

	@Override
	public List<Object> orders(String vipid, int pageNo, String type, String search, String source) {
		 PagingView page = new PagingView(pageNo);
		page.setPageSize(10);

		String flag = "";
		if (type.equals("pay")) {
			flag = "'3'";// 待付款
		} else if (type.equals("send")) {
			flag = "'4','8'";
		} else if (type.equals("get")) {
			flag = "'5'";
		} else {
			flag = "'3','4','5','7','8'";// 全部
		}
		
		// values embedded in SQL literals get their single quotes doubled
		String vipidSql = vipid == null ? null : vipid.replace("'", "''");
		String searchStr = "";
		if(search != null && !search.equals("")){
			String searchSql = search.replace("'", "''");
			searchStr = " and (tt.No1 like '%"+searchSql+"%' or tt.VIP like '%"+searchSql+"%' or tt.MobilePhone like '%"+searchSql+"%')";
		}

		String sql = "";
		if (StringUtils.isNotBlank(source) && source.equals("store")) {
				Employee employee = employeeMapper.selectByPrimaryKey(vipid);
				sql = "select * from (select distinct a.ComOrderNo No,a.ComOrderNo No1,Convert(varchar(19),a.Date,121) " + "Date,a.order_flag,t.AmountSum,a.Vipid,a.PaymentType,a.OrderKind,"
				+ "a.PointOrder,t.ThisSalesPoint,a.send_warehouseid,d.DepartmentID,"
				+ "c.VIP,c.PhotoUrl,c.MobilePhone,case when a.deliverytype='门店自提' then 1 else 0 end deliverytype,a.tranorderflag,"
				+ "a.EShopOrderID,d.Department from EShopOrder a join (select ComOrderNo,"
				+ "SUM(AmountSum) AmountSum,SUM(ThisSalesPoint) ThisSalesPoint from EShopOrder where order_flag<=3 group by "
				+ "ComOrderNo)t on a.ComOrderNo=t.ComOrderNo join Employee b on a.EmployeeID=b.EmployeeID left join VIP c on "
				+ "a.VIPID=c.VIPID join Department d on b.DepartmentID=d.DepartmentID where "
				+ "a.order_flag<=3 and a.EmployeeID<>'"+vipidSql+"' and (a.send_warehouseid='"+employee.getDepartmentid()+"' or (a.departmentid='"+employee.getDepartmentid()+"' and a.TranOrderFlag=1))"
				+ "union select Cast(a.EShopOrderID as varchar)+'_'+a.No No,a.No No1,Convert(varchar(19),a.Date,121) Date,a.order_flag,a.AmountSum,a.Vipid,"
				+ "a.PaymentType,a.OrderKind,a.PointOrder,a.ThisSalesPoint,a.send_warehouseid,d.DepartmentID,c.VIP,c.PhotoUrl,c.MobilePhone,case when a.deliverytype='门店自提' then 1 else 0 end deliverytype,"
				+ "a.tranorderflag,a.EShopOrderID,d.Department from EShopOrder a join Employee b on a.EmployeeID=b.EmployeeID left join "
				+ "VIP c on a.VIPID=c.VIPID join Department d on b.DepartmentID=d.DepartmentID  where order_flag>3 and a.EmployeeID<>'"+vipidSql+"' and "
				+ "(a.send_warehouseid='"+employee.getDepartmentid()+"' or (a.departmentid='"+employee.getDepartmentid()+"' and a.TranOrderFlag=1))) tt where tt.order_flag in ("
				+ flag + ")" + searchStr + " order by tt.Date desc";
		}else{
			sql = "select * from (select distinct a.ComOrderNo No,a.ComOrderNo No1,Convert(varchar(19),a.Date,121) " + "Date,a.order_flag,t.AmountSum,a.Vipid,a.PaymentType,a.OrderKind,"
				+ "a.PointOrder,t.ThisSalesPoint,a.send_warehouseid,d.DepartmentID,"
				+ "c.VIP,c.PhotoUrl,c.MobilePhone,case when a.deliverytype='门店自提' then 1 else 0 end deliverytype,a.tranorderflag,"
				+ "a.EShopOrderID,d.Department from EShopOrder a join (select ComOrderNo,"
				+ "SUM(AmountSum) AmountSum,SUM(ThisSalesPoint) ThisSalesPoint from EShopOrder where order_flag<=3 group by "
				+ "ComOrderNo)t on a.ComOrderNo=t.ComOrderNo join Employee b on a.EmployeeID=b.EmployeeID left join VIP c on "
				+ "a.VIPID=c.VIPID join Department d on b.DepartmentID=d.DepartmentID where "
				+ "a.order_flag<=3 and a.EmployeeID='"+vipidSql+"'"
				+ "union select Cast(a.EShopOrderID as varchar)+'_'+a.No No,a.No No1,Convert(varchar(19),a.Date,121) Date,a.order_flag,a.AmountSum,a.Vipid,"
				+ "a.PaymentType,a.OrderKind,a.PointOrder,a.ThisSalesPoint,a.send_warehouseid,d.DepartmentID,c.VIP,c.PhotoUrl,c.MobilePhone,case when a.deliverytype='门店自提' then 1 else 0 end deliverytype,"
				+ "a.tranorderflag,a.EShopOrderID,d.Department from EShopOrder a join Employee b on a.EmployeeID=b.EmployeeID left join "
				+ "VIP c on a.VIPID=c.VIPID join Department d on b.DepartmentID=d.DepartmentID  where order_flag>3 and a.EmployeeID='"+vipidSql+"') tt where tt.order_flag in ("
				+ flag + ")" + searchStr + " order by tt.Date desc";
		}
		List<LinkedHashMap<String, Object>> orderList = shoporderMapper.gorders(sql, page);

		LinkedHashMap<String, Object> orderDetailMap = new LinkedHashMap<String, Object>();
		for (LinkedHashMap<String, Object> map : orderList) {
			int orderFlag = Integer.valueOf(map.get("order_flag").toString());
			String tbfield = orderFlag <= 3 ? "ComOrderNo" : "No";
			String no = map.get("No").toString();
			no = orderFlag <= 3 ? no : no.split("_")[1];
			List<LinkedHashMap<String, Object>> orderDetailList = eshoporderdetailMapper.getOrderGoodsList(tbfield, no,
					String.valueOf(orderFlag));
			orderDetailMap.put(no, orderDetailList);
		}

		List<Object> orders = new ArrayList<Object>();
		orders.add(orderList);
		orders.add(orderDetailMap);
		orders.add(page);
		return orders;
	}
	
	@Override
	public List<LinkedHashMap<String, Object>> uncommittedorder(String vipid){
		return eshoporderMapper.uncommittedorder(vipid);
	}

	@Override
	public HashMap<String, Object> eShopOrderlist(String conditions,int pageno,int pagesize) {
		PagingView page = new PagingView(pageno);
		page.setPageSize(pagesize);
		HashMap<String, Object> map =new HashMap<String, Object>();
		map.put("conditions",conditions);
		map.put("page", page);
		List<LinkedHashMap<String, Object>> orders = shoporderMapper.eShopOrderlist(map);
		HashMap<String, Object> map1 =new HashMap<String, Object>();
		map1.put("orders", orders);
		map1.put("page", page);
		return map1;
	}

	@Override
	public List<LinkedHashMap<String, Object>> eShopOrderOutput(String conditions) {
		HashMap<String, Object> map =new HashMap<String, Object>();
		map.put("conditions",conditions);
		List<LinkedHashMap<String, Object>> orders = shoporderMapper.SelecteOrderOut(map);
		return orders;
	}

	@Override
	public HashMap<String, Object> SelecteShopOrder(String eshoporderid) {
		HashMap<String, Object> map =new HashMap<String, Object>();
		map.put("eshoporderid",eshoporderid);
		List<LinkedHashMap<String, Object>> order = shoporderMapper.SelecteShopOrder(map);
		HashMap<String, Object> map1 =new HashMap<String, Object>();
		map1.put("order", order.get(0));
		return map1;
	}

	@Override
	public HashMap<String, Object> eShopOrderdtl(String eshoporderid) {
		HashMap<String, Object> map =new HashMap<String, Object>();
		map.put("eshoporderid",eshoporderid);
		List<LinkedHashMap<String, Object>> orderdtl = shoporderMapper.eShopOrderdtl(map);
		HashMap<String, Object> map1 =new HashMap<String, Object>();
		map1.put("orderdtl", orderdtl);
		return map1;
	}

	@Override
	public HashMap<String, Object> deliverylist(String conditions,int pageno,int pagesize) {
		PagingView page = new PagingView(pageno);
		page.setPageSize(pagesize);
		HashMap<String, Object> map =new HashMap<String, Object>();
		map.put("conditions",conditions);
		map.put("page", page);
		List<LinkedHashMap<String, Object>> orders = shoporderMapper.deliverylist(map);
		HashMap<String, Object> map1 =new HashMap<String, Object>();
		map1.put("orders", orders);
		map1.put("page", page);
		return map1;
	}

	@Override
	public HashMap<String, Object> SelecteDelivery(String eshoporderid) {
		HashMap<String, Object> map =new HashMap<String, Object>();
		map.put("eshoporderid",eshoporderid);
		List<LinkedHashMap<String, Object>> delivery = shoporderMapper.SelecteDelivery(map);
		HashMap<String, Object> map1 =new HashMap<String, Object>();
		map1.put("delivery", delivery.get(0));
		return map1;
	}

	@Override
	public List<LinkedHashMap<String, Object>> deliveryOut(String conditions) {
		HashMap<String, Object> map =new HashMap<String, Object>();
		map.put("conditions",conditions);
		List<LinkedHashMap<String, Object>> orders = shoporderMapper.deliveryOut(map);
		return orders;
	}

	@Override
	public List<LinkedHashMap<String, Object>> eShopOrderdtlOut(String conditions) {
		HashMap<String, Object> map =new HashMap<String, Object>();
		map.put("conditions",conditions);
		List<LinkedHashMap<String, Object>> orders = shoporderMapper.eShopOrderdtlOut(map);
		return orders;
	}

	@Override
	public List<LinkedHashMap<String, Object>> deliverydtlOut(String conditions) {
		HashMap<String, Object> map =new HashMap<String, Object>();
		map.put("conditions",conditions);
		List<LinkedHashMap<String, Object>> orders = shoporderMapper.deliverydtlOut(map);
		return orders;
	}

	@Override
	public HashMap<String, Object> profitsharlist(String conditions, int pageno, int pagesize) {
		PagingView page = new PagingView(pageno);
		page.setPageSize(pagesize);
		HashMap<String, Object> map =new HashMap<String, Object>();
		map.put("conditions",conditions);
		map.put("page", page);
		List<LinkedHashMap<String, Object>> profitshar = shoporderMapper.profitsharlist(map);
		HashMap<String, Object> map1 =new HashMap<String, Object>();
		map1.put("profitshar", profitshar);
		map1.put("page", page);
		return map1;
	}

	@Override
	public HashMap<String, Object> profitsharsum(String conditions, int pageno) {
		PagingView page = new PagingView(pageno);
		HashMap<String, Object> map =new HashMap<String, Object>();
		map.put("conditions",conditions);
		map.put("page", page);
		List<LinkedHashMap<String, Object>> profitsharsum = shoporderMapper.profitsharsum(map);
		HashMap<String, Object> map1 =new HashMap<String, Object>();
		map1.put("profitsharsum", profitsharsum);
		map1.put("page", page);
		return map1;
	}

	@Override
	public List<LinkedHashMap<String, Object>> profitsharout(String conditions) {
		HashMap<String, Object> map =new HashMap<String, Object>();
		map.put("conditions",conditions);
		List<LinkedHashMap<String, Object>> orders = shoporderMapper.profitsharsum(map);
		return orders;
	}
	
	@Override
	public int order_pers(Date d1,Date d2){
	    return shoporderMapper.order_pers(d1,d2);
	}
	@Override
	public double order_amt(Date d1,Date d2){
	    return shoporderMapper.order_amt(d1,d2);
	}
	@Override
	public int pay_pers(Date d1,Date d2){
	    return shoporderMapper.pay_pers(d1,d2);
	}
	@Override
	public double pay_amt(Date d1,Date d2){
	    return shoporderMapper.pay_amt(d1,d2);
	}
	@Override
	public int sellGoods(Date d1,Date d2){
	    return shoporderMapper.sellGoods(d1,d2);
	}
	@Override
	public List<LinkedHashMap<String, Object>> orders_chart(Date d1,Date d2){
	    return shoporderMapper.orders_chart(d1,d2);
	}
	@Override
	public List<LinkedHashMap<String, Object>> pay_orders_chart(Date d1,Date d2){
	    return shoporderMapper.pay_orders_chart(d1,d2);
	}
	@Override
	public List<LinkedHashMap<String, Object>> pay_amt_chart(Date d1,Date d2){
	    return shoporderMapper.pay_amt_chart(d1,d2);
	}
	@Override
	public List<LinkedHashMap<String, Object>> order_conversion_chart(Date d1,Date d2){
	    return shoporderMapper.order_conversion_chart(d1,d2);
	}
	
	@Override
	public List<LinkedHashMap<String, Object>> store_conversion_chart(Date d1,Date d2){
	    return shoporderMapper.store_conversion_chart(d1,d2);
	}
	@Override
	public List<LinkedHashMap<String, Object>> pay_conversion_chart(Date d1,Date d2){
	    return shoporderMapper.pay_conversion_chart(d1,d2);
	}


	@Override
	public void sellmemo(Integer orderid,String sellmemo){
		shoporderMapper.updateMemoByKey(orderid, sellmemo);
	}
}
