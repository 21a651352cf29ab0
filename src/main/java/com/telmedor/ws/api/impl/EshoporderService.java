/*
 * Serves signed external requests for online shop orders and applies shipping, cancel and receive
 * actions to them. getorder checks the request timestamp, the ApplyID, the signature and each
 * filter in turn, then builds a SQL WHERE fragment from the filters and returns order header rows
 * and detail rows that match it. sendorder finds an order by its number, copies changed line
 * quantities from the request into the stored details, then hands the order to dbUtil.sendGoods.
 * cancelOrder and receiveOrder move an order's order_flag to 1 or 7 when its current flag allows
 * it. escapeSql doubles single quotes in every value placed inside a quoted SQL constant.
 */
package com.telmedor.ws.api.impl;

import com.telmedor.ws.api.IEshoporderService;
import com.telmedor.ws.data.dao.DepartmentMapper;
import com.telmedor.ws.data.dao.EshoporderMapper;
import com.telmedor.ws.data.dao.EshoporderdetailMapper;
import com.telmedor.ws.data.dao.WApplyMapper;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.DepartmentExample;
import com.telmedor.ws.data.entity.Eshoporder;
import com.telmedor.ws.data.entity.EshoporderExample;
import com.telmedor.ws.data.entity.Eshoporderdetail;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.WApply;
import com.telmedor.ws.service.IVipSevice;
import com.telmedor.ws.service.impl.ValidService;
import com.telmedor.ws.util.DBUtil;
import com.telmedor.ws.util.SqlParamFilter;
import com.telmedor.ws.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("EshoporderApi")
/**
 * 线上订单服务
 */
public class EshoporderService implements IEshoporderService {
	@Autowired
	EshoporderMapper eshoporderMapper;
	@Autowired
	EshoporderdetailMapper eshoporderdetailMapper;
	@Autowired
	WApplyMapper wApplyMapper;
	@Autowired
	ValidService validService;
	@Autowired
	DBUtil dbUtil;
	@Autowired
	com.telmedor.ws.service.impl.TpLogisticscompanyService logisticsService;
	@Autowired
	IVipSevice iVipSevice;
	@Autowired
	DepartmentMapper departmentMapper;

	/**
	 * 获取线上订单
	 */
	@Override
	public JsonMessage getorder(Map<String, Object> map) {
		JsonMessage jsonMessage = new JsonMessage();
		try {
			// ApplyID, Sign and remortip are read with toString and no null check, so a request
			// missing any of them throws and ends in the outer catch with code 12. The optional
			// filters are each trimmed and turned into "" when absent.
			String ApplyID = map.get("ApplyID").toString();
			String Sign = map.get("Sign").toString();
			String EShopOrderID = map.get("EShopOrderID")==null?null:map.get("EShopOrderID").toString() ;
			String EShopOrderNo = map.get("EShopOrderNo")==null?null:map.get("EShopOrderNo").toString() ; 
			String DepartmentID = map.get("DepartmentID")==null?null:map.get("DepartmentID").toString();
			String OrderTime1 = map.get("OrderTime1")==null?null:map.get("OrderTime1").toString();
			String OrderTime2 = map.get("OrderTime2")==null?null:map.get("OrderTime2").toString();
			String OrderStatus= map.get("OrderStatus")==null?null:map.get("OrderStatus").toString();
			String DateTime = map.get("DateTime")==null?null:map.get("DateTime").toString();
			EShopOrderID = EShopOrderID==null?"":EShopOrderID.trim();
			EShopOrderNo = EShopOrderNo==null?"":EShopOrderNo.trim();
			DepartmentID = DepartmentID==null?"":DepartmentID.trim();
			OrderTime1 = OrderTime1==null?"":OrderTime1.trim();
			OrderTime2 = OrderTime2==null?"":OrderTime2.trim();
			OrderStatus = OrderStatus==null?"":OrderStatus.trim();
			DateTime = DateTime == null ? "" : DateTime.trim();
			String ip = map.get("remortip").toString();
			// An empty timestamp is rejected with code 9 before any other check runs.
			if(DateTime.trim().equals("")){
				//时间戳为空
				jsonMessage.setCode("9");
				return jsonMessage;
			}
			Date date = new Date();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
			// OrderTime1 and OrderTime2 are parsed only so that a malformed value is rejected with
			// code 5. Each result is overwritten by the DateTime parse, so only the request
			// timestamp drives the freshness check.
			try {
				if (!OrderTime1.equals(""))
				{
					date = df.parse(OrderTime1);
				}
				if (!OrderTime2.equals(""))
				{
					date = df.parse(OrderTime2);
				}	
				date = df.parse(DateTime);
			} catch (Exception e) {
				//参数时间戳有误
				jsonMessage.setCode("5");
				return jsonMessage;
			}
			Date newdate = new Date();
			String newDateStr = df.format(newdate);

			// Formatting and re-parsing the current time drops milliseconds. The window is 300000
			// ms either way: DateTime 12:00:00 against a server time of 12:05:01 gives 301000,
			// which is rejected with code 6, while 12:04:59 passes.
			if (Math.abs(df.parse(newDateStr).getTime() - date.getTime()) > 5 * 60 * 1000) {
				//请求时间戳过期
				jsonMessage.setCode("6");
				return jsonMessage;
			}
			// Numeric format checks on the order ID (code 1) and the order number (code 2) run
			// before the ApplyID lookup.
			if (!StringUtils.isNumeric(EShopOrderID))
			{
				//订单ID参数有误 
				jsonMessage.setCode("1");
				return jsonMessage;
			}
			if (!StringUtils.isNumeric(EShopOrderNo))
			{
				//订单编号参数有误
				jsonMessage.setCode("2");
				return jsonMessage;
			}
			
			WApply apply = wApplyMapper.selectByPrimaryKey(ApplyID);
			if (apply==null)
			{
				//ApplyID 错误
				jsonMessage.setCode("3");
				return jsonMessage;
			}
			// The signature covers nine trimmed values in this fixed order, empty strings
			// included: ApplyID, EShopOrderID, EShopOrderNo, DepartmentID, OrderTime1, OrderTime2,
			// OrderStatus, DateTime, ip. The caller must sign the same sequence with the apply
			// key.
			List<String> param = new ArrayList<String>();
			param.add(ApplyID);
			param.add(EShopOrderID);
			param.add(EShopOrderNo);
			param.add(DepartmentID);
			param.add(OrderTime1);
			param.add(OrderTime2);
			param.add(OrderStatus);
			param.add(DateTime);
			param.add(ip);
			if (validService.checkSignature(param, Sign,
					apply.getApplykey()) != 1) {
				//签名错误
				jsonMessage.setCode("4");
				return jsonMessage;
			}
			// conditions becomes a raw WHERE fragment against alias e. Each filter adds " and "
			// only when something is already there, and every value is passed through escapeSql.
			String conditions = "";
			// When applyflag is 2, the request's DepartmentID is ignored and results are limited
			// to the apply's own department. A blank apply department adds no department filter at
			// all.
			if (apply.getApplyflag()==2)
			{
				if (apply.getDepartmentid()!=null && !apply.getDepartmentid().equals(""))
				{
					conditions += " e.tp_departmentid = '"+escapeSql(apply.getDepartmentid())+"' ";
				}	
			}else
			{
				if (!DepartmentID.equals(""))
				{
					// When SqlParamFilter.IsHaveAttack returns false, the request is rejected with
					// code 12 and a message naming the field. The same pattern repeats for every
					// filter below.
					if (! SqlParamFilter.IsHaveAttack(DepartmentID)){
						jsonMessage.setCode("12");
						jsonMessage.setMessage("业务部门ID参数有非法字符");
						return jsonMessage;
					}
					conditions += " e.tp_departmentid = '"+escapeSql(DepartmentID)+"' ";
				}
			}	
			if (!EShopOrderID.equals(""))
			{
				if (! SqlParamFilter.IsHaveAttack(EShopOrderID)){
					jsonMessage.setCode("12");
					jsonMessage.setMessage("订单ID参数有非法字符");
					return jsonMessage;
				}
				if (!conditions.equals(""))conditions += " and ";
				conditions += " e.EShopOrderID = '"+escapeSql(EShopOrderID)+"' ";
			}	
			
			if (!EShopOrderNo.equals(""))
			{
				if (! SqlParamFilter.IsHaveAttack(EShopOrderNo)){
					jsonMessage.setCode("12");
					jsonMessage.setMessage("订单号参数有非法字符");
					return jsonMessage;
				}
				if (!conditions.equals(""))conditions += " and ";
				conditions += " e.No = '"+escapeSql(EShopOrderNo)+"' ";
			}	
			
			if (!OrderStatus.equals(""))
			{
				if (! SqlParamFilter.IsHaveAttack(OrderStatus)){
					jsonMessage.setCode("12");
					jsonMessage.setMessage("订单状态参数有非法字符");
					return jsonMessage;
				}
				if (!conditions.equals(""))conditions += " and ";
				conditions += " e.order_flag = '"+escapeSql(OrderStatus)+"' ";
			}
			// A time range needs both ends. A start with no end gives code 8, and an end with no
			// start gives code 7.
			if (!OrderTime1.equals("") && OrderTime2.equals(""))
			{
				//终止时间不能为空
				jsonMessage.setCode("8");
				return jsonMessage;
			}
			
			if (!OrderTime2.equals("") && OrderTime1.equals(""))
			{
				//起始时间不能为空
				jsonMessage.setCode("7");
				return jsonMessage;
			}
			
			if (!OrderTime1.equals("") && !OrderTime2.equals(""))
			{
				if (! SqlParamFilter.IsHaveAttack(OrderTime1)){
					jsonMessage.setCode("12");
					jsonMessage.setMessage("起始下单时间参数有非法字符");
					return jsonMessage;
				}
				if (! SqlParamFilter.IsHaveAttack(OrderTime2)){
					jsonMessage.setCode("12");
					jsonMessage.setMessage("终止下单时间参数有非法字符");
					return jsonMessage;
				}
				if (!conditions.equals(""))conditions += " and ";
				// BETWEEN includes both ends, so OrderTime1 "2020-01-01 00:00:00" and OrderTime2
				// "2020-01-31 23:59:59" match orders at either boundary.
				conditions += " e.Date between '"+escapeSql(OrderTime1)+"' and '"+ escapeSql(OrderTime2) +"' ";
			}
			
			// When no filter produced a condition, code 10 is returned. For example, applyflag 2
			// with a blank apply department and every request filter empty ends here.
			if (conditions.equals(""))
			{
				//参数不能全部为空
				jsonMessage.setCode("10");
				return jsonMessage;
			}
			
			HashMap<String, Object> selectmap = new HashMap<String, Object>();
			selectmap.put("conditions",conditions);
			// The header mapper and the detail mapper receive the same conditions string.
			List<LinkedHashMap<String, Object>> order = eshoporderMapper.getorder(selectmap);
			List<LinkedHashMap<String, Object>> orderdetail = eshoporderdetailMapper.getorder(selectmap);
			// The apply's last load time is recorded only on a successful query.
			apply.setLastlocadtime(new Date());
			wApplyMapper.updateByPrimaryKeySelective(apply);
			jsonMessage.setCode("0");
			Map<String,Object> orders = new HashMap<String, Object>();
			orders.put("Order",order);
			orders.put("OrderDtl",orderdetail);
			jsonMessage.setData(orders);
			return jsonMessage;
		} catch (Exception ex) {
			jsonMessage.setCode("12");
		}
		return jsonMessage;
	}

	@Override
	public JsonMessage sendorder(Map<String, Object> map) {
		JsonMessage jsonMessage = new JsonMessage();
		try {
			// orderdtl is required. It is parsed as a JSON array of lines, each with goodsno,
			// colorno, sizeno and qty. A missing key throws, and the outer catch returns code 1
			// with the exception message.
			String orderdtlStr = map.get("orderdtl").toString();
			JSONArray orderdtl = JSONArray.fromObject(orderdtlStr);
			String no = map.get("orderno")==null?"":map.get("orderno").toString() ;
			String postname = map.get("postname")==null?"":map.get("postname").toString() ; 
			String PostNo = map.get("postno")==null?"":map.get("postno").toString() ; 
			String sendwarehouse = map.get("sendwarehouse")==null?"":map.get("sendwarehouse").toString() ; 
			String MadeBy = map.get("sendemployee")==null?"":map.get("sendemployee").toString() ; 
			postname = postname==null?"":postname.trim();
			PostNo = PostNo==null?"":PostNo.trim();
			sendwarehouse = sendwarehouse==null?"":sendwarehouse.trim();
			MadeBy = MadeBy==null?"":MadeBy.trim();
			String EShopOrderID = "";
			String WareID = "";
			EshoporderExample example = new EshoporderExample();
			// Only the first order whose No equals the given number is used. An absent orderno
			// becomes "" and is matched as is.
			example.createCriteria().andNoEqualTo(no);
			List<Eshoporder> eshoporder = eshoporderMapper.selectByExample(example);
			if (eshoporder.size()>0)
			{
				EShopOrderID = eshoporder.get(0).getEshoporderid().toString();	
			}else{
				//订单号不存在
				jsonMessage.setCode("1");
				jsonMessage.setMessage("订单号为："+no+"的订单不存在");
				return jsonMessage;
			}
			
			DepartmentExample dexample = new DepartmentExample ();
			// The sendwarehouse code is resolved to a department ID. When no department matches,
			// WareID stays "" and shipping still proceeds.
			dexample.createCriteria().andCodeEqualTo(sendwarehouse);
			List<Department> dept = departmentMapper.selectByExample(dexample);
			if (dept.size()>0)
			{
				WareID = dept.get(0).getDepartmentid();	
			}
			if ("".equals(EShopOrderID))
			{
				//订单号参数有错或订单不存在
				jsonMessage.setCode("2");
				return jsonMessage;
			}
			String vxid = "";
			String vipname = "";
			String orderno = "";
			// The member's wxid and name come from the order's VIP record. When none is found,
			// both stay "".
			if (!EShopOrderID.equals("") && eshoporder != null)
			{
				orderno = eshoporder.get(0).getNo();
				Vip vip = iVipSevice.selectByPrimaryKey(eshoporder.get(0).getVipid());
				if (vip != null)
				{
					vxid = vip.getWxid();
					vipname = vip.getVip();
				}
			}	
			try {
				//判断订单明细数量是否有调整，有则更新数量后再发货
				List<LinkedHashMap<String,Object>> eshoporderdetails = eshoporderdetailMapper.selectOrderdtls(Integer.valueOf(EShopOrderID));
				for (LinkedHashMap<String,Object> dtl:eshoporderdetails )
				{
					for (Object ndtl:orderdtl)
					{
						JSONObject dtlobj = (JSONObject)ndtl;
						// The stored goodsno, colorno, sizeno and quantity values are called with
						// toString, so a null in any of them throws and the inner catch returns
						// code 1.
						if (dtl.get("goodsno").toString().equals(dtlobj.get("goodsno")==null?"":dtlobj.get("goodsno").toString()) 
								&& dtl.get("colorno").toString().equals(dtlobj.get("colorno")==null?"":dtlobj.get("colorno").toString())
								&& dtl.get("sizeno").toString().equals(dtlobj.get("sizeno")==null?"":dtlobj.get("sizeno").toString())
								&&((dtlobj.get("qty")==null?0:Integer.valueOf(dtlobj.get("qty").toString())) != Integer.valueOf(dtl.get("quantity").toString())))
						{
							///后台修改过数量，更新订单数量
							Eshoporderdetail eshoporderdetail = new Eshoporderdetail();
							eshoporderdetail.setEshoporderdetailid(Long.valueOf(dtl.get("EShopOrderDetailID").toString()));
							eshoporderdetail.setQuantity(dtlobj.get("qty")==null?0:Integer.valueOf(dtlobj.get("qty").toString()));
							eshoporderdetailMapper.updateByPrimaryKeySelective(eshoporderdetail);
						}
					}	
				}	
				// sendGoods runs only after the quantity loop has finished. It receives the order
				// ID, the post number, the warehouse department ID, the employee, the member's
				// wxid and name, the order number and the carrier name, plus fixed values "0" and
				// "2".
				dbUtil.sendGoods(EShopOrderID, "0", PostNo, String.valueOf(2),WareID ,MadeBy,vxid,vipname,orderno,postname) ;
				jsonMessage.setCode("0");
			} catch (Exception e) {
				//存储过程返回异常
				jsonMessage.setCode("1");
				jsonMessage.setMessage(e.getMessage());
				return jsonMessage;
			}
		} catch (Exception ex) {
			jsonMessage.setCode("1");
			jsonMessage.setMessage(ex.getMessage());
		}
		return jsonMessage;
	}

	@Override
	public JsonMessage cancelOrder(Map<String, Object> map) {
		JsonMessage jsonMessage = new JsonMessage();
		try {
			// A missing orderno throws and falls into the catch, which returns code 1 with a
			// generic failure message.
			String no = map.get("orderno").toString() ; 
			EshoporderExample example = new EshoporderExample();
			example.createCriteria().andNoEqualTo(no);
			List<Eshoporder> eshoporders = eshoporderMapper.selectByExample(example);
			if (eshoporders.size()>0)
			{
				Eshoporder eshoporder = eshoporders.get(0);
				// Orders with flag 5 or 7 cannot be cancelled. Any other flag, null included, is
				// set to 1, and the whole entity is written back with updateByPrimaryKey.
				if (eshoporder.getOrderFlag() != null && (eshoporder.getOrderFlag()==5 || eshoporder.getOrderFlag()==7))
				{
					jsonMessage.setCode("1");
					jsonMessage.setMessage("已发货的订单不能取消");
				}else{
					eshoporder.setOrderFlag(Short.valueOf("1"));
					eshoporderMapper.updateByPrimaryKey(eshoporder);
					jsonMessage.setCode("0");
				}				
			}else{
				jsonMessage.setCode("1");
				jsonMessage.setMessage("订单不存在");
			}			
		} catch (Exception e) {
			jsonMessage.setCode("1");
			jsonMessage.setMessage("取消订单失败");
		}	
		
		return jsonMessage;
	}

	@Override
	public JsonMessage receiveOrder(Map<String, Object> map) {
		JsonMessage jsonMessage = new JsonMessage();
		try {
			String no = map.get("orderno").toString() ; 
			EshoporderExample example = new EshoporderExample();
			example.createCriteria().andNoEqualTo(no);
			List<Eshoporder> eshoporders = eshoporderMapper.selectByExample(example);
			if (eshoporders.size()>0)
			{
				Eshoporder eshoporder = eshoporders.get(0);
				// Only flag 5 or a null flag moves to 7. For example, an order with flag 1 is
				// rejected with code 1.
				if (eshoporder.getOrderFlag() != null && eshoporder.getOrderFlag()!=5 )
				{
					jsonMessage.setCode("1");
					jsonMessage.setMessage("未发货的订单不能收货");
				}else{
					eshoporder.setOrderFlag(Short.valueOf("7"));
					eshoporderMapper.updateByPrimaryKey(eshoporder);
					jsonMessage.setCode("0");
				}				
			}else{
				jsonMessage.setCode("1");
				jsonMessage.setMessage("订单不存在");
			}			
		} catch (Exception e) {
			jsonMessage.setCode("1");
			jsonMessage.setMessage("收货失败");
		}	
		
		return jsonMessage;
	}

	// 转义单引号，参数作为 SQL 字符串常量拼接
	private static String escapeSql(String value){
		// A value such as O'Neil becomes O''Neil, so the quote stays inside the SQL string
		// constant. Null stays null, and string concatenation then writes it as the text null.
		return value == null ? null : value.replace("'", "''");
	}

}
