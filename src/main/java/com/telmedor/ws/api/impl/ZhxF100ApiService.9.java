package com.telmedor.ws.api.impl;
import com.telmedor.ws.api.IZhxF100ApiService;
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

@Service("ZhxF100ApiService")
public class ZhxF100ApiService implements IZhxF100ApiService{

	@Autowired
	WConfigMapper wConfigMapper;
	@Autowired
	EshoporderMapper eshoporderMapper;

	/**
	 * 创建o2o销售单
	 * @param wInterfaceout
	 * @param eshoporder
	 * @param vipcode
	 * @return
	 */
		@Override
		public JSONObject createOrder(WInterfaceout wInterfaceout,Eshoporder eshoporder,String vipcode ){

		JSONObject jsonObject = new JSONObject();

		try {
			WInterfaceconfigExample example = new WInterfaceconfigExample();
			example.createCriteria().andSubsystemEqualTo("Zhx").andParamidEqualTo(Short.valueOf("1")).andParamvalueEqualTo("2");
			//是否是开始（不充许）订单
			List<WInterfaceconfig> wInterfaceconfigsList = iBaseService.selectByExample(example, WInterfaceconfigMapper.class, "selectByExample");
			if(wInterfaceconfigsList!=null && wInterfaceconfigsList.size()>0){
				return jsonObject;
			}
			
			eshoporder.setInterfacememo((byte) 1);//正在生成订单
			eshoporderMapper.updateByPrimaryKeySelective(eshoporder);
			
			Department sendWarehouse = (Department)iBaseService.selectByPrimaryKey(eshoporder.getSendWarehouseid(), DepartmentMapper.class, "selectByPrimaryKey");
			
			//线上订单，是否开启按导购所在门店生成单据
			WConfig config=wConfigMapper.selectByPrimaryKey((short)267);
			if ("1".equals(config.getItemvalue())) {
				//获取对应导购所在门店
				Employee employee=iEmployeeService.selectByPrimaryKey(eshoporder.getEmployeeid());
				if (employee != null) {
					//设置销售单门店为导购所在门店
					eshoporder.setDepartmentid(employee.getDepartmentid());
				}
			}
			
			//生成订单
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String SendWarehouseid = eshoporder.getDepartmentid();
			Department department = (Department)iBaseService.selectByPrimaryKey(SendWarehouseid, DepartmentMapper.class, "selectByPrimaryKey");
			
			BigDecimal Depositamount = eshoporder.getDepositamount()==null?BigDecimal.ZERO:eshoporder.getDepositamount();
			BigDecimal Cashpaper = eshoporder.getCashpaper()==null?BigDecimal.ZERO:eshoporder.getCashpaper();
			BigDecimal PostFee = eshoporder.getPostFee()==null?BigDecimal.ZERO:eshoporder.getPostFee();
			BigDecimal Discountmoney = eshoporder.getDiscountmoney()==null?BigDecimal.ZERO:eshoporder.getDiscountmoney();
			
			String dataStr = "" ;
			dataStr +="\"retail\":\""+eshoporder.getNo()+"\",";
			dataStr +="\"oldretailid\":\"\",";
			dataStr +="\"mobtel\":\""+eshoporder.getMobilephone()+"\",";
			//vipcode
			dataStr +="\"vipcode\":\""+vipcode+"\",";
			//depotid
			
			dataStr +="\"depotid\":\""+department.getCode()+"\",";
			dataStr +="\"setdepotid\":\""+sendWarehouse.getCode()+"\","; //设置对应门店编号
            if (eshoporder.getTranorderflag() != null && eshoporder.getTranorderflag() == 1){
				//NoRetailCheck 是否免审核，默认免审核	1	免审核; 否则均标识将待审核。
				String NoRetailCheck = "1";
				WConfig wConfig = wConfigMapper.selectByPrimaryKey((short)277); 
				//系统设置--是否解锁免审核订单,开启标识值'1',关闭为''
				if ((wConfig != null) && (wConfig.getItemvalue() != null) && ("1".equals(wConfig.getItemvalue().trim()))){
					NoRetailCheck = "";
				}
				dataStr +="\"NoRetailCheck\":\""+NoRetailCheck+"\",";
			}
			
			Date setdate = eshoporder.getDate();
			//WConfig设置数据同步业务日期--真实时间
			WConfig wConfig = wConfigMapper.selectByPrimaryKey((short)247);
			//系统设置--是否启用真实时间作为业务日期,开启标识值'1',关闭为''
			if ((wConfig != null) && (wConfig.getItemvalue() != null) && ("1".equals(wConfig.getItemvalue().trim()))){
				setdate = (eshoporder.getSalesTime()==null ? new Date() : eshoporder.getSalesTime());
			}
				
			dataStr +="\"setdate\":\""+sdf.format(setdate)+"\",";//日期
				 
			String comment = "";
			BigDecimal postPrice = eshoporder.getPostFee()==null?BigDecimal.ZERO:eshoporder.getPostFee();
			comment += "运费："+postPrice.toString();
			//线上订单买家备注信息
			String buyermessage = eshoporder.getBuyerMessage()==null?"":eshoporder.getBuyerMessage();
			if (buyermessage!=null && !"".equals(buyermessage.trim())) {
				comment += ";"+buyermessage;
			}
			
			dataStr +="\"comment\":\""+comment+"\",";//备注
			
			dataStr +="\"selltype\":\""+"线上订单"+"\",";//销售方式
			if (eshoporder.getPointorder()!=null && eshoporder.getPointorder()==1) {
				//积分订单金额为0
				dataStr +="\"s_sums\":\""+"0"+"\",";//实际销售额（不含退货）--线上订单需计算接口优惠
				dataStr +="\"fcalcsums\":\""+"0"+"\",";//折后金额-->零售单金额（含退货）//实付金额，该款不含成品积分抵扣。 --线上订单需计算接口优惠
			}else {
				dataStr +="\"s_sums\":\""+(eshoporder.getAllotsales()==null ? BigDecimal.ZERO : eshoporder.getAllotsales())+"\",";//实际销售额（不含退货）--线上订单需计算接口优惠
				dataStr +="\"fcalcsums\":\""+(eshoporder.getAmountsum()==null ? BigDecimal.ZERO : eshoporder.getAmountsum())+"\",";//折后金额--> 零售单金额（含退货）//实付金额，该款不含成品积分抵扣。 --线上订单需计算接口优惠
			}

			dataStr +="\"dkcentum\":\""+BigDecimal.ZERO+"\",";//抵扣积分数额
			dataStr +="\"dkprice\":\""+BigDecimal.ZERO+"\",";//积分抵扣金额--接口计算
			
			if ((eshoporder.getTranorderflag()==null ? 0:eshoporder.getTranorderflag())!=1) { //免审核线上订单不会员登记只产销售单
				//线上订单默认且存在会员，按正常会员积分流程处理
				String vipid=eshoporder.getVipid()==null ? "" :eshoporder.getVipid().trim();
				if (!"".equals(vipid)) {
					dataStr +="\"vip_sign\":\""+"1"+"\",";//是否更新会员标志
				}
			}
			
			String retailSubModel = "";
			EshoporderdetailExample eshoporderdetailExample = new EshoporderdetailExample();
			eshoporderdetailExample.createCriteria().andEshoporderidEqualTo(eshoporder.getEshoporderid());
			List<Eshoporderdetail> eshoporderdetaillist = iBaseService.selectByExample(eshoporderdetailExample, EshoporderdetailMapper.class, "selectByExample");
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < eshoporderdetaillist.size(); i++) {
				
				WGoods wGoods = (WGoods)iBaseService.selectByPrimaryKey(eshoporderdetaillist.get(i).getGoodsid(), WGoodsMapper.class, "selectByPrimaryKey");
				
				BarcodeExample barcodeExample = new BarcodeExample();
				barcodeExample.createCriteria().andGoodsidEqualTo(eshoporderdetaillist.get(i).getGoodsid()).andSizeidEqualTo(eshoporderdetaillist.get(i).getSizeid()).andColoridEqualTo(eshoporderdetaillist.get(i).getColorid());
				List<Barcode> barcodeslist =	iBaseService.selectByExample(barcodeExample, BarcodeMapper.class, "selectByExample");
				JSONObject wGoodsjson = new JSONObject();
				Integer nums = eshoporderdetaillist.get(i).getQuantity();

				String subModelStr = "{";
				//解析为配对方式更新
				subModelStr += "\"clothingid\":\""+barcodeslist.get(0).getBarcode()+"\",";
				subModelStr += "\"nums\":\""+eshoporderdetaillist.get(i).getQuantity()+"\",";
				
				BigDecimal initialprice = wGoods.getInitialprice()==null ? BigDecimal.ZERO : wGoods.getInitialprice();  //商品原价
				BigDecimal price = wGoods.getPrice()==null ? BigDecimal.ZERO : wGoods.getPrice(); //吊牌价
				subModelStr += "\"xprice\":\""+price+"\",";//吊牌价
				BigDecimal unitprice = eshoporderdetaillist.get(i).getUnitprice()==null ? BigDecimal.ZERO : eshoporderdetaillist.get(i).getUnitprice();//成交价 不需除以数量
                if(eshoporder.getPointorder()!=null && eshoporder.getPointorder()==1) {
					//成交价为0
					subModelStr += "\"sprice\":\""+"0"+"\",";
					subModelStr += "\"fcalcprice\":\""+"0"+"\",";
					subModelStr += "\"j_price\":\""+"0"+"\",";//进价					
				}else {
					//单价=分摊销售/数量
					BigDecimal allotsales = eshoporderdetaillist.get(i).getAllotsales()==null ? BigDecimal.ZERO : eshoporderdetaillist.get(i).getAllotsales();
					BigDecimal sprice = allotsales.divide(new BigDecimal(nums),2,BigDecimal.ROUND_DOWN);
					BigDecimal retailsales = eshoporderdetaillist.get(i).getRetailsales()==null ? BigDecimal.ZERO : eshoporderdetaillist.get(i).getRetailsales();//折后成交价等于零售成交价 fcalcprice
					
					subModelStr += "\"sprice\":\""+unitprice+"\",";						
					subModelStr += "\"fcalcprice\":\""+unitprice+"\",";
					
					subModelStr += "\"j_price\":\""+(initialprice)+"\",";//进价
				}
				
				subModelStr += "\"discount\":\""+(eshoporderdetaillist.get(i).getDiscountrate()==null? BigDecimal.ONE :(eshoporderdetaillist.get(i).getDiscountrate().divide(BigDecimal.TEN)))+"\",";//需支付的面折扣
				subModelStr +=	"\"comment\":\""+""+"\"}"; //每笔商品的备注信息
				
				if (retailSubModel.length() > 0) {
					retailSubModel += ",";
				}
				retailSubModel += subModelStr;
			}
			dataStr +="\"retailSubModel\":["+retailSubModel+"]";


			JSONArray jsonArrayPayment = new JSONArray();
			BigDecimal payed = eshoporder.getPayed()==null? BigDecimal.ZERO : eshoporder.getPayed();
			
			String paytype = "{";
			paytype += "\"skfs\":\""+eshoporder.getPaymenttype()+"\",";
			paytype += "\"sums\":\""+payed+"\",";
			paytype += "\"comment\":\""+""+"\"}";


			//积分抵扣支付
			BigDecimal Exchangedpoint = eshoporder.getExchangedpoint() ==null ? BigDecimal.ZERO : eshoporder.getExchangedpoint();
			
			if (Exchangedpoint.compareTo(BigDecimal.ZERO) > 0){
				paytype += ",{";
				paytype += "\"skfs\":\""+"积分抵扣"+"\",";
				paytype += "\"sums\":\""+Exchangedpoint+"\",";
				paytype += "\"comment\":\""+""+"\"}";
			}

			//如果订单存在优惠券 按正常优惠券支付处理
			BigDecimal Cashpaper_val =eshoporder.getCashpaper()==null?BigDecimal.ZERO:eshoporder.getCashpaper();
			if (Cashpaper_val.compareTo(BigDecimal.ZERO)>0) {
				paytype += ",{";
				paytype += "\"skfs\":\""+"优惠券"+"\",";
				paytype += "\"sums\":\""+Cashpaper_val+"\",";
				paytype += "\"comment\":\""+""+"\"}";
			}

			//储值卡支付
			BigDecimal Depositamount_val =eshoporder.getDepositamount() == null ? BigDecimal.ZERO:eshoporder.getDepositamount();
			if (Depositamount_val.compareTo(BigDecimal.ZERO)>0) {
				paytype += ",{";
				paytype += "\"skfs\":\""+"储值支付"+"\",";
				paytype += "\"sums\":\""+Depositamount_val+"\",";
				paytype += "\"comment\":\""+""+"\"}";
			}
			
			dataStr += ",\"retailSkfsModel\":["+paytype+"]";

			
			 JSONArray jsonArrayEmployee = new JSONArray();
			 JSONObject jsonObjectEmployee = new JSONObject();
			 String employeecode = "";
			 if (eshoporder.getEmployeeid() != null) {
				 Employee employee = (Employee)iBaseService.selectByPrimaryKey(eshoporder.getEmployeeid(), EmployeeMapper.class, "selectByPrimaryKey");
				 if (employee != null) {
					 employeecode = employee.getCode();
				 }	 
			 }
			 String employeeStr ="{\"employeeid\":\""+employeecode+"\",";
			 BigDecimal amountsum = eshoporder.getAmountsum() == null ? BigDecimal.ZERO : eshoporder.getAmountsum();
			 //积分订单员工业绩为0
			 if (eshoporder.getPointorder()!=null && eshoporder.getPointorder()==1) {
				 amountsum = BigDecimal.ZERO;
			 }
			 employeeStr += "\"amount\":\""+amountsum+"\"}";
			 
			 dataStr += ",\"retailEmployeeModel\":["+employeeStr+"]";

			String accessToken = wInterfaceout.getPassword();
			//接口请求uri
			String apiCode = "vset.retail.add.retail";

			String paramStr = "accesstoken=" + accessToken;
			paramStr += "&apicode=" + apiCode;
			paramStr += "&data={" + dataStr + "}";

			String posturl = wInterfaceout.getUrlsup();
			
			jsonObject = httpRequest(posturl, "POST", paramStr);
			//更新接口状态
    		 if(jsonObject!=null){
    			 try {
	 	    		   boolean success = jsonObject.getBoolean("Success");

	 	    		  //更新销售单状态
	 	     		 if(success){
	 	     			 eshoporder.setInterfacememo((byte) 2);//生单成功
	 	     		 }else{
	 	     			 eshoporder.setInterfacememo((byte) 3);//生单失败
	 	     		 }
    			 }catch(Exception e){
    				 
    			 }
    		 }

             eshoporderMapper.updateByPrimaryKeySelective(eshoporder);
			
		}catch(Exception e){
			e.printStackTrace();
			SysLog sysLog = new SysLog();
			sysLog.setMemo("F100api销售单生成异常："+e.getMessage());
			sysLog.setModelname("");
			sysLog.setTime(new Date());
			iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
			//生成订单失败
			eshoporder.setInterfacememo((byte) 3);
			eshoporderMapper.updateByPrimaryKeySelective(eshoporder);
		}

		return jsonObject;
	}

	@Autowired
	IEmployeeService iEmployeeService;
	
	@Autowired
	IBaseService iBaseService;

}
