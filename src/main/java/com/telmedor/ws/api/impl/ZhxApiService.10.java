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
import com.telmedor.ws.data.entity.Barcode;
import com.telmedor.ws.data.entity.BarcodeExample;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.Eshoporder;
import com.telmedor.ws.data.entity.Eshoporderdetail;
import com.telmedor.ws.data.entity.EshoporderdetailExample;
import com.telmedor.ws.data.entity.SysLog;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WGoods;
import com.telmedor.ws.data.entity.WInterfaceconfig;
import com.telmedor.ws.data.entity.WInterfaceconfigExample;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.service.IBaseService;
import com.telmedor.ws.service.IEmployeeService;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("ZhxApiService")
public class ZhxApiService implements IZhxApiService {
	@Autowired
	IEmployeeService iEmployeeService;
	@Autowired
	IBaseService iBaseService;
	
	@Autowired
	WConfigMapper wConfigMapper;
	
	@Autowired
	EshoporderMapper eshoporderMapper;
	
	
	/**
	 * Builds the retail payload for an online order, posts it through
	 * httpRequest, and records the outcome on the order and in the system log.
	 */
	@Override
	public JSONObject createOrder(WInterfaceout wInterfaceout, Eshoporder eshoporder,String vipcode) {
		JSONObject jsonObject = new JSONObject();
		try {
			
			WInterfaceconfigExample example = new WInterfaceconfigExample();
			// Any Zhx config row with paramid 1 and value "2" makes this return an empty object
			// before the order is touched or anything is posted.
			example.createCriteria().andSubsystemEqualTo("Zhx").andParamidEqualTo(Short.valueOf("1")).andParamvalueEqualTo("2");
			List<WInterfaceconfig> wInterfaceconfigsList = iBaseService.selectByExample(example,WInterfaceconfigMapper.class,"selectByExample");
			if(wInterfaceconfigsList!=null && wInterfaceconfigsList.size()>0) {
				return jsonObject;
			}
			
			// The order is saved with interfacememo 1 before the payload is built. Later steps set
			// it to 2 when the response says success is "1", and to 3 on any other reply or on an
			// exception.
			eshoporder.setInterfacememo(Byte.valueOf("1"));
			eshoporderMapper.updateByPrimaryKeySelective(eshoporder);
			
			String departmentid = eshoporder.getDepartmentid();
			Department sendWarehouse = (Department) iBaseService.selectByPrimaryKey(eshoporder.getSendWarehouseid(), DepartmentMapper.class, "selectByPrimaryKey");
			// When config 267 holds "1", the sales department comes from the order's employee, if
			// that employee exists. Otherwise it stays the order's own department. A missing 267
			// row throws here and is handled by the outer catch.
			WConfig config = wConfigMapper.selectByPrimaryKey((short)267);
			if ("1".equals(config.getItemvalue())) {
				Employee employee = iEmployeeService.selectByPrimaryKey(eshoporder.getEmployeeid());
				if (employee != null) {
					departmentid = employee.getDepartmentid();
				}
			}
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			
			Department department=(Department) iBaseService.selectByPrimaryKey(departmentid, DepartmentMapper.class, "selectByPrimaryKey"); //销售部门
			
			BigDecimal Depositamount = eshoporder.getDepositamount()==null?BigDecimal.ZERO:eshoporder.getDepositamount();
			BigDecimal Cashpaper = eshoporder.getCashpaper()==null?BigDecimal.ZERO:eshoporder.getCashpaper();
			BigDecimal PostFee = eshoporder.getPostFee()==null?BigDecimal.ZERO:eshoporder.getPostFee();
			BigDecimal Discountmoney = eshoporder.getDiscountmoney()==null?BigDecimal.ZERO:eshoporder.getDiscountmoney();
			
			// These exception messages become the system log memo in the catch block below, and
			// the order is marked 3.
			if(departmentid==null || department==null){
				throw new Exception("订单归属部门为空，无法生成F22订单");
			}
			
			if(sendWarehouse==null){
				throw new Exception("订单业绩归属部门为空，无法生成F22订单");
			}
			
			JSONObject dataJsonObject = new JSONObject();
			dataJsonObject.put("retail", eshoporder.getNo());
			dataJsonObject.put("oldretailid", "");
			dataJsonObject.put("mobtel", eshoporder.getMobilephone());
			dataJsonObject.put("vipcode", vipcode);
			dataJsonObject.put("depotid", department.getCode());
			dataJsonObject.put("setdepotid", sendWarehouse.getCode());
			// For transfer orders, NoRetailCheck is "1" unless config 277 holds "1" after
			// trimming, in which case it is sent empty. Other orders omit the key entirely.
			if(eshoporder.getTranorderflag()!=null && eshoporder.getTranorderflag()==1) {//调货互清类型的订单
				String NoRetailCheck = "1";
				WConfig wConfig = wConfigMapper.selectByPrimaryKey((short) 277);
				if(wConfig!=null && wConfig.getItemvalue()!=null && "1".equals(wConfig.getItemvalue().trim())) {
					NoRetailCheck = "";
				}
				dataJsonObject.put("NoRetailCheck", NoRetailCheck);
			}
			
			Date setdate = eshoporder.getDate();
			// When config 247 holds "1", setdate is the sales time, falling back to now. Otherwise
			// it is the order date, and a null order date makes format throw.
			WConfig wConfig = wConfigMapper.selectByPrimaryKey((short) 247);
			if(wConfig!=null && wConfig.getItemvalue()!=null && "1".equals(wConfig.getItemvalue().trim())) {
				setdate = eshoporder.getSalesTime()==null?new Date():eshoporder.getSalesTime();
			}
			dataJsonObject.put("setdate", sdf.format(setdate));
			String comment = "";
			BigDecimal postPrice = eshoporder.getPostFee()==null?BigDecimal.ZERO:eshoporder.getPostFee();
			// For example, a post fee of 12.50 and a buyer message "gift" give "运费：12.50;gift". A
			// blank message leaves just the fee part.
			comment += "运费：" + postPrice.toString();
			String buyermessage = eshoporder.getBuyerMessage()==null?"":eshoporder.getBuyerMessage();
			if(buyermessage!=null && !"".equals(buyermessage.trim())) {
				comment += ";" + buyermessage;
			}
			dataJsonObject.put("comment", comment);
			dataJsonObject.put("selltype", "线上订单");
			
			
			// Point-exchange orders send zero totals. The same rule is applied to the line prices
			// below and to the employee amount.
			if(eshoporder.getPointorder()!=null && eshoporder.getPointorder()==1){
				dataJsonObject.put("s_sums", 0);
				dataJsonObject.put("fcalcsums", 0);
			}else{
				dataJsonObject.put("s_sums", eshoporder.getAllotsales()==null?BigDecimal.ZERO:eshoporder.getAllotsales());
				dataJsonObject.put("fcalcsums", eshoporder.getAmountsum()==null?BigDecimal.ZERO:eshoporder.getAmountsum());
			}
			
			
			dataJsonObject.put("dkcentum", BigDecimal.ZERO);
			dataJsonObject.put("dkprice", BigDecimal.ZERO);
			// vip_sign is sent only for non-transfer orders whose vipid is not blank.
			if((eshoporder.getTranorderflag()==null||eshoporder.getTranorderflag()!=1) && 
					eshoporder.getVipid()!=null && !"".equals(eshoporder.getVipid().trim())) {//不是调互清订单，并且vipid不为空
				dataJsonObject.put("vip_sign", "1");
			}
			
			
			//明细表
			EshoporderdetailExample eshoporderdetailExample = new EshoporderdetailExample();
			eshoporderdetailExample.createCriteria().andEshoporderidEqualTo(eshoporder.getEshoporderid());
			List<Eshoporderdetail> eshoporderdetaillist = iBaseService.selectByExample(eshoporderdetailExample, EshoporderdetailMapper.class, "selectByExample");
			JSONArray dtlArray = new JSONArray();
			// Each line sends the first barcode matching its goods, size and colour. If no barcode
			// matches, get(0) throws, and the whole order is logged and marked 3.
			for (int i=0;i<eshoporderdetaillist.size();i++){
				WGoods wGoods = (WGoods)iBaseService.selectByPrimaryKey(eshoporderdetaillist.get(i).getGoodsid(), WGoodsMapper.class, "selectByPrimaryKey");
				//条码表
				BarcodeExample barcodeExample = new BarcodeExample();
				barcodeExample.createCriteria().andGoodsidEqualTo(eshoporderdetaillist.get(i).getGoodsid())
								.andSizeidEqualTo(eshoporderdetaillist.get(i).getSizeid())
								.andColoridEqualTo(eshoporderdetaillist.get(i).getColorid());
				List<Barcode> barcodeslist = iBaseService.selectByExample(barcodeExample, BarcodeMapper.class,"selectByExample");
				JSONObject jObject = new JSONObject();
				Integer nums = eshoporderdetaillist.get(i).getQuantity();
				jObject.put("clothingid", barcodeslist.get(0).getBarcode());
				jObject.put("nums", eshoporderdetaillist.get(i).getQuantity());
				BigDecimal initialprice = wGoods.getInitialprice()==null?BigDecimal.ZERO:wGoods.getInitialprice();
				jObject.put("j_price", initialprice);
				BigDecimal price = wGoods.getPrice()==null?BigDecimal.ZERO:wGoods.getPrice();
				jObject.put("xprice", price);
				
				BigDecimal unitprice = eshoporderdetaillist.get(i).getUnitprice()==null?BigDecimal.ZERO:eshoporderdetaillist.get(i).getUnitprice();
				if(eshoporder.getPointorder()!=null && eshoporder.getPointorder()==1){//如果是积分兑换
					jObject.put("sprice", 0);
					jObject.put("fcalcprice", 0);
				}else{
					BigDecimal allotsales = eshoporderdetaillist.get(i).getAllotsales()==null?BigDecimal.ZERO:eshoporderdetaillist.get(i).getAllotsales();
					allotsales.divide(new BigDecimal(nums), 2, BigDecimal.ROUND_DOWN);
					BigDecimal retailsales = eshoporderdetaillist.get(i).getRetailsales()==null?BigDecimal.ZERO:eshoporderdetaillist.get(i).getRetailsales();
	
					jObject.put("sprice", unitprice);
					jObject.put("fcalcprice", unitprice);
				}
				// The stored discount rate is scaled down by ten, so 8.5 becomes 0.85. A null rate
				// is sent as 1.
				jObject.put("discount", eshoporderdetaillist.get(i).getDiscountrate()==null?BigDecimal.ONE:eshoporderdetaillist.get(i).getDiscountrate().divide(BigDecimal.TEN));
				jObject.put("comment", "");
				dtlArray.add(jObject);
			}
			dataJsonObject.put("retailSubModel", dtlArray);
			
			//付款表
			JSONArray paytypeArray = new JSONArray();
			// The first payment entry is always sent, with payed defaulting to 0. The point,
			// cash-coupon and stored-value entries are added only when their amount is above zero.
			JSONObject paytypeObject = new JSONObject();
			BigDecimal payed = eshoporder.getPayed()==null?BigDecimal.ZERO:eshoporder.getPayed();
			paytypeObject.put("skfs",eshoporder.getPaymenttype());
			paytypeObject.put("sums", payed);
			paytypeObject.put("comment", "");
			paytypeArray.add(paytypeObject);
			BigDecimal Exchangedpoint_val = eshoporder.getExchangedpoint()==null?BigDecimal.ZERO:eshoporder.getExchangedpoint();
			if(Exchangedpoint_val.compareTo(BigDecimal.ZERO)>0){
				paytypeObject = new JSONObject();
				paytypeObject.put("skfs","积分抵扣");
				paytypeObject.put("sums",Exchangedpoint_val);
				paytypeObject.put("comment", "");
				paytypeArray.add(paytypeObject);
			}
			
			BigDecimal Cashpaper_val = eshoporder.getCashpaper()==null?BigDecimal.ZERO:eshoporder.getCashpaper();
			if(Cashpaper_val.compareTo(BigDecimal.ZERO)>0){
				paytypeObject = new JSONObject();
				paytypeObject.put("skfs","现金券");
				paytypeObject.put("sums",Cashpaper_val);
				paytypeObject.put("comment", "");
				paytypeArray.add(paytypeObject);
			}
			
			BigDecimal Depositamount_val = eshoporder.getDepositamount()==null?BigDecimal.ZERO:eshoporder.getDepositamount();
			if(Depositamount_val.compareTo(BigDecimal.ZERO)>0){
				paytypeObject = new JSONObject();
				paytypeObject.put("skfs","充值卡");
				paytypeObject.put("sums",Depositamount_val);
				paytypeObject.put("comment", "");
				paytypeArray.add(paytypeObject);
			}
			
			dataJsonObject.put("retailSkfsModel", paytypeArray);
			
			
			//业绩归属
			JSONArray employeeArray = new JSONArray();
			// employeeid is sent as an empty string when the order has no employee or the employee
			// is not found.
			JSONObject employeeObject = new JSONObject();
			String employeecode = "";
			if(eshoporder.getEmployeeid()!=null){
				Employee employee = (Employee)iBaseService.selectByPrimaryKey(eshoporder.getEmployeeid(), EmployeeMapper.class, "selectByPrimaryKey");
				if(employee!=null){
					employeecode = employee.getCode();	
				}
			}
				
			employeeObject.put("employeeid",employeecode);
			BigDecimal amountsum = eshoporder.getAmountsum()==null?BigDecimal.ZERO:eshoporder.getAmountsum();
			if(eshoporder.getPointorder()!=null && eshoporder.getPointorder()==1){//如果是积分兑换
				amountsum = BigDecimal.ZERO;
			}
			employeeObject.put("amount",amountsum);
			employeeArray.add(employeeObject);
			dataJsonObject.put("retailEmployeeModel", employeeArray);
			
			
			JSONObject jObject = new JSONObject();
			
			jObject.put("access_token", wInterfaceout.getPassword());
			jObject.put("api_code", "");
			jObject.put("data", dataJsonObject);
			
			
			// The interface's password is sent as access_token, and the endpoint path is appended
			// to urlsup.
			String posturl = wInterfaceout.getUrlsup() + "/api/Retail/AddRetail";
			jsonObject = httpRequest(posturl, "POST", jObject.toString());
			
			// A null response leaves interfacememo at 1 when the order is saved below.
			if (jsonObject != null) {
				try {
					String success = jsonObject.getString("success");
					if (success != null && "1".equals(success)) {
						eshoporder.setInterfacememo(Byte.valueOf("2"));
					} else {
						eshoporder.setInterfacememo(Byte.valueOf("3"));
					}
				} catch (Exception e) {
				}
			}
			
			eshoporderMapper.updateByPrimaryKeySelective(eshoporder);
			
		} catch (Exception e) {
			e.printStackTrace();
			SysLog sysLog = new SysLog();
			sysLog.setMemo("zhxapi销售单生成异常："+e.getMessage());
			sysLog.setModelname("");
			sysLog.setTime(new Date());
			
			iBaseService.insertSelective(sysLog, SysLogMapper.class,"insertSelective");
			eshoporder.setInterfacememo(Byte.valueOf("3"));
			eshoporderMapper.updateByPrimaryKeySelective(eshoporder);
		}
		return jsonObject;
	}

}
