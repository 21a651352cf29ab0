package com.telmedor.ws.api.impl;
import com.telmedor.ws.api.IZhxApiService;
import com.telmedor.ws.data.dao.BarcodeMapper;
import com.telmedor.ws.data.dao.DepartmentMapper;
import com.telmedor.ws.data.dao.EmployeeMapper;
import com.telmedor.ws.data.dao.EshoporderMapper;
import com.telmedor.ws.data.dao.EshoporderdetailMapper;
import com.telmedor.ws.data.dao.SysLogMapper;
import com.telmedor.ws.data.dao.WConfigMapper;
import com.telmedor.ws.data.dao.WGoodsMapper;
import com.telmedor.ws.data.dao.WInterfaceconfigMapper;
import com.telmedor.ws.data.dao.WReturnMapper;
import com.telmedor.ws.data.dao.WReturndtlMapper;
import com.telmedor.ws.data.entity.Barcode;
import com.telmedor.ws.data.entity.BarcodeExample;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.DepartmentExample;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.Eshoporder;
import com.telmedor.ws.data.entity.Eshoporderdetail;
import com.telmedor.ws.data.entity.EshoporderdetailExample;
import com.telmedor.ws.data.entity.SysLog;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WGoods;
import com.telmedor.ws.data.entity.WInterfaceconfig;
import com.telmedor.ws.data.entity.WInterfaceconfigExample;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WReturn;
import com.telmedor.ws.data.entity.WReturndtl;
import com.telmedor.ws.data.entity.WReturndtlExample;
import com.telmedor.ws.data.entity.WTicket;
import com.telmedor.ws.data.entity.WTicketdept;
import com.telmedor.ws.data.entity.WTicketdeptExample;
import com.telmedor.ws.data.entity.WVipticket;
import com.telmedor.ws.service.IBaseService;
import com.telmedor.ws.service.IWTicketDeptService;
import com.telmedor.ws.service.IWVipTicketService;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("ZhxApiService")
public class ZhxApiService implements IZhxApiService {

	@Autowired IBaseService iBaseService;
	
	@Autowired com.telmedor.ws.service.impl.DepartmentService departmentService;
	
	@Autowired IWVipTicketService iwVipTicketService;
	@Autowired IWTicketDeptService iwTicketDeptService;
	@Autowired WConfigMapper wConfigMapper;
	
	@Autowired	WReturnMapper wReturnMapper;
	
	/*
	 * 生成退货单
	 * wInterfaceout:接口配置信息实体
	 * wReturn:退货单实体
	 * vipcode:会员卡号
	 * */
	public JSONObject createReturnOrder(WInterfaceout wInterfaceout,WReturn wReturn,String vipcode){
		
		JSONObject jsonObject= new JSONObject();
		
		try{
			
			WInterfaceconfigExample example = new WInterfaceconfigExample();
			// A Zhx interface config row with paramid 1 and paramvalue "2" turns this sync off.
			// The method then returns an empty object and never touches wReturn, so interfacememo
			// is not set at all.
			example.createCriteria().andSubsystemEqualTo("Zhx").andParamidEqualTo(Short.valueOf("1")).andParamvalueEqualTo("2");
			
			List<WInterfaceconfig> wInterfaceconfigsList =  (List<WInterfaceconfig>) this.iBaseService.selectByExample(example, WInterfaceconfigMapper.class,"selectByExample");
			
			if(wInterfaceconfigsList!=null && wInterfaceconfigsList.size()>0){
				return jsonObject;
			}
			
			// interfacememo runs 1 (sent), then 2 (accepted) or 3 (rejected or failed). It is
			// saved before the remote call, so a crash partway leaves a visible 1 rather than the
			// old value.
			wReturn.setInterfacememo(Byte.valueOf("1"));
			this.wReturnMapper.updateByPrimaryKeySelective(wReturn);
			
			Eshoporder eshoporder = (Eshoporder) this.iBaseService.selectByPrimaryKey(wReturn.getEshoporderid(), EshoporderMapper.class, "selectByPrimaryKey");
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			
			String departmentid = eshoporder.getDepartmentid();
			Department department = (Department) this.iBaseService.selectByPrimaryKey(departmentid, DepartmentMapper.class, "selectByPrimaryKey");
			

			/*****订单赋值********/
			BigDecimal Depositamount = (eshoporder.getDepositamount()==null?BigDecimal.ZERO:eshoporder.getDepositamount());//充值卡
			BigDecimal Cashpaper  = (eshoporder.getCashpaper()==null?BigDecimal.ZERO:eshoporder.getCashpaper());//现金券合计
			BigDecimal PostFee  = (eshoporder.getPostFee()==null?BigDecimal.ZERO:eshoporder.getPostFee());//运费
			BigDecimal Discountmoney  = (eshoporder.getDiscountmoney()==null?BigDecimal.ZERO:eshoporder.getDiscountmoney());//折扣优惠
		
			
			JSONObject dataJsonObject = new JSONObject();//模型对象
			
			dataJsonObject.put("retail", wReturn.getReturnno());// 单号
			dataJsonObject.put("oldretailid", eshoporder.getNo()); // 原单单号
			dataJsonObject.put("mobtel", eshoporder.getMobilephone());// 客人手机号码
			dataJsonObject.put("vipcode", vipcode);  // 会员卡号
			dataJsonObject.put("depotid", department.getCode());// 机构代码
			
			
			dataJsonObject.put("setdepotid", department.getCode()); // 专柜编号
				
			// Transfer orders (flag 1) send NoRetailCheck "1" unless config 277 is "1" after
			// trimming, in which case they send an empty string.
			if(eshoporder.getTranorderflag()!=null &&  eshoporder.getTranorderflag().intValue()==1){
				String NoRetailCheck = "1";
				WConfig wConfig = this.wConfigMapper.selectByPrimaryKey(Short.valueOf("277"));
				if(wConfig != null && wConfig.getItemvalue() != null && "1".equals(wConfig.getItemvalue().trim())){
					NoRetailCheck = "";
				}
				dataJsonObject.put("NoRetailCheck", NoRetailCheck);
			}
			
			Date setdate = new Date();
			// The document date is the sync day, not the day the return was created.
			dataJsonObject.put("setdate",sdf.format(setdate)); // 单据日期
			
			String comment="";   // 备注: 运费，退货原因
			
			BigDecimal postPrice =   wReturn.getPostFee()==null?BigDecimal.ZERO:wReturn.getPostFee();
			
			// The remark always starts with the freight, even when it is 0. A reason is appended
			// after a semicolon, so freight 12.50 gives "运费：12.50;" followed by the reason.
			comment += "运费：" + postPrice.toString();
			
			String buyermessage = (wReturn.getResean()==null?"":wReturn.getResean()); // 退货原因
			if(buyermessage!=null && !"".equals(buyermessage.trim())){
				comment += ";" +buyermessage;
			}
			
			dataJsonObject.put("comment", comment);
			
			dataJsonObject.put("selltype", "线上退货");// 销售类型
			
			
			/******************积分兑换订单不计算金额***************/
			if(eshoporder.getPointorder()!=null && eshoporder.getPointorder().intValue()==1){
				dataJsonObject.put("s_sums", 0);// 金额合计
				dataJsonObject.put("fcalcsums", 0); //实收金额
			}else{
				dataJsonObject.put("s_sums", (eshoporder.getAllotsales()==null?BigDecimal.ZERO:eshoporder.getAllotsales())); //金额合计
				dataJsonObject.put("fcalcsums", eshoporder.getAmountsum());//实收金额
			}
			
			dataJsonObject.put("dkcentum", BigDecimal.ZERO);//抵扣积分     
			dataJsonObject.put("dkprice", BigDecimal.ZERO);// 积分抵扣金额
			
			// vip_sign is sent only for orders that are not transfers and have a non-blank vipid.
			if(eshoporder.getTranorderflag()==null ||  eshoporder.getTranorderflag().intValue()!=1){
				
				if(eshoporder.getVipid()!=null && !"".equals(eshoporder.getVipid().trim())){
					dataJsonObject.put("vip_sign", "1");//是否是VIP
					
				}
			}
			
			
			WReturndtlExample wReturndtlExample = new WReturndtlExample();
			wReturndtlExample.createCriteria().andReturnidEqualTo(wReturn.getReturnid());
			List<WReturndtl> wReturndtlslist = (List<WReturndtl>) this.iBaseService.selectByExample(wReturndtlExample, WReturndtlMapper.class,"selectByExample");
			JSONArray dtlArray = new JSONArray();
			
			for (int i = 0; i < wReturndtlslist.size(); i++) {
				
				EshoporderdetailExample eshoporderdetailExample=new EshoporderdetailExample();
				eshoporderdetailExample.createCriteria().andEshoporderidEqualTo(wReturn.getEshoporderid())
				.andGoodsidEqualTo(wReturndtlslist.get(i).getGoodsid())
				.andSizeidEqualTo(wReturndtlslist.get(i).getSizeid())
				.andColoridEqualTo(wReturndtlslist.get(i).getColorid());
				
				List<Eshoporderdetail> eshoporderdetaillist=(List<Eshoporderdetail>) this.iBaseService.selectByExample(eshoporderdetailExample, EshoporderdetailMapper.class,"selectByExample");
				
				
				WGoods wGoods =  (WGoods) this.iBaseService.selectByPrimaryKey(wReturndtlslist.get(i).getGoodsid(), WGoodsMapper.class, "selectByPrimaryKey");
				
				//货品包含颜色尺寸
				BarcodeExample barcodeExample = new BarcodeExample();
				barcodeExample.createCriteria().andGoodsidEqualTo(wReturndtlslist.get(i).getGoodsid())
							.andSizeidEqualTo(wReturndtlslist.get(i).getSizeid())
							.andColoridEqualTo(wReturndtlslist.get(i).getColorid());
				List<Barcode> barcodeslist = (List<Barcode>) this.iBaseService.selectByExample(barcodeExample, BarcodeMapper.class,"selectByExample");
				
				
				JSONObject jObject = new JSONObject();
				
				// Return lines go out as negative sales, so a returned quantity of 3 is sent as
				// -3. A null quantity throws here, and the outer catch marks the return 3.
				Integer nums =	wReturndtlslist.get(i).getQuantity().intValue() * -1;
				// Only the first barcode for this goods, colour and size is used. If there is
				// none, or no matching order line at 202, get(0) throws and the whole return is
				// marked 3.
				jObject.put("clothingid", barcodeslist.get(0).getBarcode());//货品条码,款号+颜色+尺码
				jObject.put("nums",nums );//销售数量，退货为负数
				BigDecimal initialprice=(wGoods.getInitialprice()==null?BigDecimal.ZERO:wGoods.getInitialprice());
				jObject.put("j_price", initialprice);//进价
				
				BigDecimal price=(wGoods.getPrice()==null?BigDecimal.ZERO:wGoods.getPrice());	
				
				jObject.put("xprice", price);//标签价
				
				BigDecimal unitprice=(eshoporderdetaillist.get(0).getUnitprice()==null?BigDecimal.ZERO:eshoporderdetaillist.get(0).getUnitprice()); //单价
				
				/******************积分兑换订单不计算金额***************/
				if(eshoporder.getPointorder()!=null && eshoporder.getPointorder().intValue()==1){
					jObject.put("sprice", 0);//销售单价
					jObject.put("fcalcprice", 0);// 实收单价
				}else{
					
					BigDecimal allotsales=(wReturndtlslist.get(i).getAllotsales()==null?BigDecimal.ZERO:wReturndtlslist.get(i).getAllotsales().multiply(new BigDecimal(-1)));
					allotsales.divide(new BigDecimal(nums.intValue()), 2, BigDecimal.ROUND_DOWN);
					
					BigDecimal retailsales=(eshoporderdetaillist.get(0).getRetailsales()==null?BigDecimal.ZERO:eshoporderdetaillist.get(0).getRetailsales().multiply(new BigDecimal(-1)));
					
					// The sale price and the received price both take the original line's unit
					// price.
					jObject.put("sprice", unitprice);//销售单价
					jObject.put("fcalcprice", unitprice);// 实收单价
				}
				
				// The stored rate is divided by ten, so 8.5 is sent as 0.85. A null rate is sent
				// as 1, meaning no discount.
				jObject.put("discount",(eshoporderdetaillist.get(0).getDiscountrate()==null?BigDecimal.ONE:eshoporderdetaillist.get(0).getDiscountrate().divide(BigDecimal.TEN) ));//折扣
				jObject.put("comment","");// 备注
				
				dtlArray.add(jObject);
			}
		
			dataJsonObject.put("retailSubModel", dtlArray);
			
			/****************付款方式***********************/
			
			JSONArray paytypeArray = new JSONArray();
			
			JSONObject paytypeObject = new JSONObject();
			
			BigDecimal payed=(wReturn.getPayed()==null?BigDecimal.ZERO:wReturn.getPayed());
			paytypeObject.put("skfs", wReturn.getPaymenttype());//付款方式
			// Every payment row is negated to match the negative quantities, so 100 paid is sent
			// as -100. The extra rows at 241, 249 and 258 are added only when their amount is
			// above zero.
			paytypeObject.put("sums", payed.multiply(new BigDecimal(-1))); 
			paytypeObject.put("comment","");// 备注
			paytypeArray.add(paytypeObject);
			
			BigDecimal Exchangedpoint_val=(wReturn.getExchangedpoint()==null?BigDecimal.ZERO:wReturn.getExchangedpoint());
			
			if(Exchangedpoint_val.compareTo(BigDecimal.ZERO)>0){
				paytypeObject = new JSONObject();
				paytypeObject.put("skfs", "积分抵扣");
				paytypeObject.put("sums", Exchangedpoint_val.multiply(new BigDecimal(-1)));	
				paytypeObject.put("comment","");// 备注
				paytypeArray.add(paytypeObject);
			}
			BigDecimal Ticketmony_val=(wReturn.getTicketmony()==null?BigDecimal.ZERO:wReturn.getTicketmony());
			if(Ticketmony_val.compareTo(BigDecimal.ZERO)>0){
				paytypeObject = new JSONObject();
				paytypeObject.put("skfs", "现金券");
				paytypeObject.put("sums", Ticketmony_val.multiply(new BigDecimal(-1)));	
				paytypeObject.put("comment","");// 备注
				paytypeArray.add(paytypeObject);
			}
			
			BigDecimal Depositamount_val =(wReturn.getDepositamount()==null?BigDecimal.ZERO:wReturn.getDepositamount());
			if(Depositamount_val.compareTo(BigDecimal.ZERO)>0){
				paytypeObject = new JSONObject();
				paytypeObject.put("skfs", "充值卡");
				paytypeObject.put("sums", Depositamount_val.multiply(new BigDecimal(-1)));	
				paytypeObject.put("comment","");// 备注
				paytypeArray.add(paytypeObject);
			}
			
			dataJsonObject.put("retailSkfsModel", paytypeArray);
			
			/*****************付款方式**********************/
			
			/******************营业员数据*****************/
			
			JSONArray employeeArray = new JSONArray();
			
			JSONObject employeeObject = new JSONObject();
			
			String employeecode=""; //营业员
			
			if(eshoporder.getEmployeeid()!=null){
				
				Employee employee=(Employee) this.iBaseService.selectByPrimaryKey(eshoporder.getEmployeeid(), EmployeeMapper.class, "selectByPrimaryKey");
				if(employee!=null){
					employeecode=employee.getCode();
				}
			}
			employeeObject.put("employeeid", employeecode);//营业员 
			// A null return money throws here, and the return is marked 3. Point-exchange orders
			// always send 0.
			BigDecimal amountsum = wReturn.getReturnmoney().multiply(new BigDecimal(-1));//金额
			//有积分兑换的情况
			if(eshoporder.getPointorder()!=null && eshoporder.getPointorder().intValue()==1){
				amountsum = BigDecimal.ZERO;
			}
			
			employeeObject.put("amount",amountsum); 
			
			employeeArray.add(employeeObject);
			
			/******************营业员数据*****************/
			
			dataJsonObject.put("retailEmployeeModel", employeeArray);
			
			JSONObject jObject = new JSONObject();
			
			// The interface password is sent as the access token.
			jObject.put("access_token", wInterfaceout.getPassword());
			jObject.put("api_code", "");
			jObject.put("data", dataJsonObject);
			
		
			String posturl = wInterfaceout.getUrlsup() + "/api/Retail/AddRetail";// access url
			
			jsonObject = httpRequest(posturl,"POST", jObject.toString());
			
			
			// A missing "success" key lands in this empty catch, so interfacememo keeps the 1 set
			// before the call and line 329 writes that 1 back. A null response does the same.
			if (jsonObject != null) {
				
				
				try {
					String success = jsonObject.getString("success");
					
					if(success!=null && "1".equals(success)){
						wReturn.setInterfacememo(Byte.valueOf("2"));
					}else{
						wReturn.setInterfacememo(Byte.valueOf("3"));
					}
					
				} catch (Exception e) {
				
				}
			} 
			
			this.wReturnMapper.updateByPrimaryKeySelective(wReturn);
			
		}catch (Exception e) {
		
			e.printStackTrace();
			SysLog sysLog = new SysLog();
			sysLog.setMemo("zhxapi销售单生成异常："+e.getMessage());
			sysLog.setModelname("");
			sysLog.setTime(new Date());
			this.iBaseService.insertSelective(sysLog, SysLogMapper.class,"insertSelective");
			
			// Any exception above ends here and marks the return 3, after the error is written to
			// the system log.
			wReturn.setInterfacememo(Byte.valueOf("3"));
			this.wReturnMapper.updateByPrimaryKeySelective(wReturn);
			
		}
		
		return jsonObject;
	}
	
	
	public JSONObject AddVipTicket(WInterfaceout wInterfaceout,WVipticket wVipticket,WTicket wTicket,Vip vip) {
		
		JSONObject jsonObject = new JSONObject();
		try {
			
			// The ticket is marked 1 before anything else. The early return at 358 for online
			// tickets leaves it at 1 and gives the caller null, not an empty object.
			wVipticket.setInterfacememo(Byte.valueOf("1"));
			this.iwVipTicketService.updateByPrimaryKeySelective(wVipticket);
			
			if(wTicket.getOnlineflag()!=null && wTicket.getOnlineflag().intValue()==1){	
				return null;
			}
			
			checkVIPAndAdd(wInterfaceout, vip);
			
			JSONObject dataJsonObject = new JSONObject();
			dataJsonObject.put("TicketID", wVipticket.getTicketno()); //券号
			dataJsonObject.put("TickName", wTicket.getTicketname()); //券名
			dataJsonObject.put("VipCode", vip.getCode());//会员卡号
			SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
			// A null begin or end time makes format throw. The key is then simply left out and the
			// ticket is still posted.
			try {
				dataJsonObject.put("BeginTime", sd.format(wVipticket.getBegintime()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				dataJsonObject.put("EndTime",sd.format(wVipticket.getEndtime()) );
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			dataJsonObject.put("Parvalue", wTicket.getParvalue());//面额
			
			/*******同步指定机构的电子券*****/
			String DeptCode = "";
			String UseDpt = "";//可用机构，使用券的机构
			
			// Only use-shop value 2 fills DeptCode and UseDpt; otherwise both are sent empty. A
			// null use-shop throws, and the outer catch logs it without changing the ticket
			// status.
			if(wTicket.getUseshop().intValue()==2){
				
				WTicketdeptExample example = new WTicketdeptExample();
				example.createCriteria().andTicketidEqualTo(wVipticket.getTicketid());
				example.setOrderByClause(" created desc");
				List<WTicketdept> list = this.iwTicketDeptService.selectByExample(example);
				// DeptCode comes from the department whose id is stored in config 30. A missing
				// config row or department throws into the outer catch.
				WConfig wConfig = this.wConfigMapper.selectByPrimaryKey(Short.valueOf("30"));
				Department department = this.departmentService.selectByPrimaryKey(wConfig.getItemvalue().trim());
				DeptCode = department.getCode();
				
				List<String> deptidList = new ArrayList<String>();
				for (int i = 0; i < list.size(); i++) {
					deptidList.add(list.get(i).getDepartmentid());
				}
				if(deptidList!=null && deptidList.size()>0){
					DepartmentExample departmentExample = new DepartmentExample();
					departmentExample.createCriteria().andDepartmentidIn(deptidList);
					
					List<Department> departmentsList = this.departmentService.selectByExample(departmentExample);
					for (int i = 0; i < departmentsList.size(); i++) {
						// Each code is added with a leading comma. Line 413 strips the first one,
						// so codes A01 and A02 become "A01,A02".
						UseDpt = UseDpt + "," + departmentsList.get(i).getCode();
					}
				}
				
			}
			
			if(UseDpt !=null && !"".equals(UseDpt.trim())){
				UseDpt = UseDpt.substring(1,UseDpt.length());
			}
			
			dataJsonObject.put("DeptCode", DeptCode);
			dataJsonObject.put("UseDpt", UseDpt);
			
			JSONObject jObject = new JSONObject();
			jObject.put("access_token", wInterfaceout.getPassword());
			jObject.put("api_code", "");
			jObject.put("data", dataJsonObject);
			
			String posturl = wInterfaceout.getUrlsup() + "/api/Ticket/AddVipTicket";// access url
			jsonObject = httpRequest(posturl,"POST", jObject.toString());
			
			try {
				if (jsonObject != null) {
					String success = jsonObject.getString("success");
					// On success, the ticket number from the response's obj is stored as the ERP
					// ticket number. A missing obj throws, and the inner catch marks the ticket 3.
					if("1".equals(success)){
						JSONObject object = jsonObject.getJSONObject("obj");
						String TicketNO = object.getString("TicketNO");
						wVipticket.setErpticketno(TicketNO);
						wVipticket.setInterfacememo(Byte.valueOf("2"));
						this.iwVipTicketService.updateByPrimaryKeySelective(wVipticket);
					}else{
						wVipticket.setInterfacememo(Byte.valueOf("3"));
						this.iwVipTicketService.updateByPrimaryKeySelective(wVipticket);
					}
					 
				} 
			} catch (Exception e) {
				e.printStackTrace();
				wVipticket.setInterfacememo(Byte.valueOf("3"));
				this.iwVipTicketService.updateByPrimaryKeySelective(wVipticket);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			SysLog sysLog = new SysLog();
			sysLog.setMemo("zhxapi发放券异常："+e.getMessage());
			sysLog.setModelname("");
			sysLog.setTime(new Date());
			this.iBaseService.insertSelective(sysLog, SysLogMapper.class,"insertSelective");
		}
		
		return jsonObject; 
	}

	/*
	 * 查询券是否被使用
	 * */
	public JSONObject SelVipTicketState(WInterfaceout wInterfaceout,
			String TicketNO) {
		
		JSONObject jsonObject = new JSONObject();
		try {
			
		   JSONObject dataJsonObject = new JSONObject();
		   dataJsonObject.put("TicketNO", TicketNO);
			
		   JSONObject jObject = new JSONObject();
		   jObject.put("access_token", wInterfaceout.getPassword());
		   jObject.put("api_code", "");
		   jObject.put("data", dataJsonObject);
		   
		   String posturl = wInterfaceout.getUrlsup() + "/api/Ticket/SelVipTicketState";// access url
		   jsonObject = httpRequest(posturl,"POST", jObject.toString());
			
			
		} catch (Exception e) {
			e.printStackTrace();
			SysLog sysLog = new SysLog();
			sysLog.setMemo("zhxapi查询券使用状态异常："+e.getMessage());
			sysLog.setModelname("");
			sysLog.setTime(new Date());
			this.iBaseService.insertSelective(sysLog, SysLogMapper.class,"insertSelective");
		}
		return jsonObject; 
	
	}

}
