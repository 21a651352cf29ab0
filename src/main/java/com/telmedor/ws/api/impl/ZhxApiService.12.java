package com.telmedor.ws.api.impl;
import com.telmedor.ws.api.IZhxApiService;
import com.telmedor.ws.data.dao.BarcodeMapper;
import com.telmedor.ws.data.dao.EshoporderMapper;
import com.telmedor.ws.data.dao.EshoporderdetailMapper;
import com.telmedor.ws.data.dao.SysLogMapper;
import com.telmedor.ws.data.dao.WInterfaceconfigMapper;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.dao.WTicketMapper;
import com.telmedor.ws.data.entity.Barcode;
import com.telmedor.ws.data.entity.BarcodeExample;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.DepartmentExample;
import com.telmedor.ws.data.entity.Eshoporder;
import com.telmedor.ws.data.entity.Eshoporderdetail;
import com.telmedor.ws.data.entity.EshoporderdetailExample;
import com.telmedor.ws.data.entity.SysLog;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.WInterfaceconfig;
import com.telmedor.ws.data.entity.WInterfaceconfigExample;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.data.entity.WTicket;
import com.telmedor.ws.data.entity.WVipticket;
import com.telmedor.ws.data.entity.WVipticketExample;
import com.telmedor.ws.service.IBaseService;
import com.telmedor.ws.service.IWVipTicketService;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("ZhxApiService")
public class ZhxApiService implements IZhxApiService {

	@Autowired
	IBaseService iBaseService;
	@Autowired
	com.telmedor.ws.service.impl.DepartmentService departmentService;
	@Autowired
	IWVipTicketService iwVipTicketService;
	@Autowired
	WTicketMapper wTicketMapper;

	@Autowired
	EshoporderMapper eshoporderMapper;
	
	/**
	 * 优惠券核销
	 * 
	 * @param TicketNO
	 * @param DeptCode
	 * @param GetName
	 * @param FactSums
	 * @return
	 */
	@Override
	public JSONObject TakeVipTicket(WInterfaceout wInterfaceout, String TicketNO, String DeptCode, String GetName,
			Integer FactSums) {
		JSONObject jsonObject = new JSONObject();
		try {
			Date date = new Date();
			SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			JSONObject dataJsonObject = new JSONObject();
			dataJsonObject.put("TicketNO", TicketNO);
			dataJsonObject.put("DeptCode", DeptCode);
			dataJsonObject.put("GetName", GetName);
			// GetTime is this server's current local time, not the time the ticket was used at the
			// till.
			dataJsonObject.put("GetTime", sd.format(date));
			dataJsonObject.put("FactSums", FactSums);

			JSONObject jObject = new JSONObject();
			jObject.put("access_token", wInterfaceout.getPassword());
			jObject.put("api_code", "");
			jObject.put("data", dataJsonObject);

			String posturl = wInterfaceout.getUrlsup() + "/api/Ticket/TakeVipTicket";
			jsonObject = httpRequest(posturl, "POST", jObject.toString());

		} catch (Exception e) {
			e.printStackTrace();
			SysLog sysLog = new SysLog();
			sysLog.setMemo("zhxapi使用券异常：" + e.getMessage());
			sysLog.setModelname("");
			sysLog.setTime(new Date());
			iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
		}
		return jsonObject;
	}

	/**
	 * 判断优惠券是否被使用
	 * 
	 * @param wInterfaceout
	 * @param wVipticket
	 * @return
	 */
	@Override
	public Boolean usedCoupon(WInterfaceout wInterfaceout, WVipticket wVipticket) {
		boolean used = false;
		// A null reply or a non-success reply counts as unused.
		JSONObject jsonObject = SelVipTicketState(wInterfaceout, String.valueOf(wVipticket.getTicketno()));
		if (jsonObject != null) {
			String success = jsonObject.getString("success");
			if ("1".equals(success)) {
				JSONArray jsonArray = jsonObject.getJSONArray("obj");
				for (int i = 0; i < jsonArray.size(); i++) {
					JSONObject jo = jsonArray.getJSONObject(i);
					String getsure = jo.getString("getsure");
					if ("1".equals(getsure)) {
						used = true;
					}
				}
			}
		}
		return used;
	}

	/**
	 * 更新优惠券状态
	 * 
	 * @param wInterfaceout
	 * @param vip
	 */
	@Override
	public void updateCouponState(WInterfaceout wInterfaceout, Vip vip) {
		Date now = new Date();
		WVipticketExample example = new WVipticketExample();
		// Only tickets still at status 0 are checked. Each one is set to 1 once it is found used,
		// so a ticket adds to the ticket's used count only once.
		example.createCriteria().andVipidEqualTo(vip.getVipid()).andStatusEqualTo(Byte.valueOf("0"));
		List<WVipticket> list = iwVipTicketService.selectByExample(example);
		for (int i = 0; i < list.size(); i++) {
			WVipticket wVipticket = list.get(i);
			System.out.println(wVipticket.getTicketno());
			WTicket wTicket = wTicketMapper.selectByPrimaryKey(wVipticket.getTicketid());
			/*
			 * 线上券（onlineflag非0）不做处理
			 */
			if (wTicket == null || (wTicket.getOnlineflag() != null && wTicket.getOnlineflag().intValue() != 0)) {
				continue;
			}
			// 是否使用，默认未使用
			boolean used = false;
			String usetime = "";
			String usedept = "";
			// 获取优惠券状态
			JSONObject jObject = SelVipTicketState(wInterfaceout, String.valueOf(wVipticket.getTicketno()));
			if (jObject != null) {
				String success = jObject.getString("success");
				if ("1".equals(success)) {
					JSONArray jsonArray = jObject.getJSONArray("obj");
					// A ticket counts as used if any returned entry has getsure "1". The use time
					// and department come from the last entry in the array, not from the matching
					// one.
					for (int j = 0; j < jsonArray.size(); j++) {
						JSONObject jo = jsonArray.getJSONObject(j);
						String getsure = jo.getString("getsure");
						if ("1".equals(getsure)) {
							used = true;
						}
						usetime = jo.getString("getdate");
						usedept = jo.getString("getdepotid");
					}
				}
			}

			if (used) {
				// 更新数据库状态
				Date usedata = now;
				wVipticket.setStatus(Byte.valueOf("1"));
				// 使用部门
				if (usedept != null && !"".equals(usedept.trim()) && !"null".equals(usedept.trim().toLowerCase())
						&& !"undefined".equals(usedept.trim().toLowerCase())) {
					DepartmentExample departmentExample = new DepartmentExample();
					departmentExample.createCriteria().andCodeEqualTo(usedept);
					List<Department> departmentsList = departmentService.selectByExample(departmentExample);
					if (departmentsList != null && departmentsList.size() > 0) {
						// An unknown department code leaves the ticket's department unchanged.
						wVipticket.setDepartmentid(departmentsList.get(0).getDepartmentid());
					}
				}
				// 使用时间
				if (usetime != null && !"".equals(usetime.trim()) && !"null".equals(usetime.trim().toLowerCase())
						&& !"undefined".equals(usetime.trim().toLowerCase())) {
					try {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
						// If parsing fails, the use time stays at the time this run started.
						usedata = sdf.parse(usetime);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				wVipticket.setUsetime(usedata);
				// 更新已使用数量
				Integer usednum = wTicket.getUsed() == null ? 0 : wTicket.getUsed().intValue();
				// A null used count is treated as 0, so the first use stores 1.
				wTicket.setUsed(usednum.intValue() + 1);

				// 更新数据库
				iwVipTicketService.updateByPrimaryKeySelective(wVipticket);
				wTicketMapper.updateByPrimaryKeySelective(wTicket);
			}

			/*
			 * 重新开放优惠券给会员接口
			 */
			try {
				boolean add_flag = false;
				// The state is queried again after any local update. The ticket is added remotely
				// when the query fails, returns a non-success reply or returns no entries. This
				// also covers tickets that were just marked used.
				JSONObject jsonObject = SelVipTicketState(wInterfaceout, String.valueOf(wVipticket.getTicketno()));
				if (jsonObject != null) {
					String success = jsonObject.getString("success");
					if ("1".equals(success)) {
						JSONArray jsonArray = jsonObject.getJSONArray("obj");
						if (jsonArray != null && jsonArray.size() > 0) {
							add_flag = false;
						} else {
							add_flag = true;
						}
					} else {
						add_flag = true;
					}
				} else {
					add_flag = true;
				}
				//如果查询无数据，则调用AddVipTicket新增接口，并传入参数
				if (add_flag) {
					try {
						// Failures here are only printed, so one ticket cannot stop the loop over
						// the remaining tickets.
						AddVipTicket(wInterfaceout, wVipticket, wTicket, vip);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
  
	/**
	 * 商品条码库存查询
	 * @param skus
	 * @return
	 */
	@Override
	public JSONArray skuStockInDepotList(String skus) {
		JSONObject jsonObject = new JSONObject();
		//查询是否开启Zhx接口
		WInterfaceoutExample wInterfaceoutExample  = new WInterfaceoutExample();
		// Only the first active Zhx interface row is used. With none, null is returned without
		// checking the skus.
		wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx").andActiveEqualTo((byte)1);
		List<WInterfaceout> wInterfaceoutslist = iBaseService.selectByExample(wInterfaceoutExample, WInterfaceoutMapper.class, "selectByExample");
		if(wInterfaceoutslist!=null && wInterfaceoutslist.size()>0) {
			WInterfaceout wInterfaceout = wInterfaceoutslist.get(0);
			Map<String,String> data = new HashMap<String,String>();
			//sku 条码多个用逗号隔开
			if(skus==null || skus.equals("")) {
				return null;
			}
			data.put("sku", skus);
			try {
				String api_code="";
				JSONObject jObject = new JSONObject();
				jObject.put("access_token", wInterfaceout.getPassword());
				jObject.put("api_code", api_code);
				jObject.put("data", data);
				
				String posturl = wInterfaceout.getUrlsup()+"/api/Stock/SkuStockInDepotList";
				jsonObject = httpRequest(posturl, "POST", jObject.toString());
				if(jsonObject==null) {
					return null;
				}
				String success = jsonObject.getString("success");		
				// Every failure path returns null. Callers cannot tell an inactive interface from
				// a failed call, and a non-success reply is logged with the full response.
				if (!"1".equals(success)) {
					SysLog sysLog = new SysLog();
					sysLog.setMemo("zhxapi获取门店库存失败：" + jsonObject.toString());
					sysLog.setModelname("");
					sysLog.setTime(new Date());
					iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
					return null;
				}
				//如果失败，则返回null
				if(!"1".equals(success)) {
					return null;
				}
				//返回array
				return jsonObject.getJSONArray("obj");
			}catch (Exception e) {
				e.printStackTrace();
				SysLog sysLog = new SysLog();
				sysLog.setMemo("zhxapi获取门店库存异常：" + e.getMessage());
				sysLog.setModelname("");
				sysLog.setTime(new Date());
				iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
				return null;
			}
		}
		return null;
	}
	
	/**
	 * EC订单接口
	 */
	@Override
	public JSONObject AddECOrder(WInterfaceout wInterfaceout, Eshoporder eshoporder, Vip vip) {
		JSONObject jsonObject = new JSONObject();
		try {
			//自营EC系统接口开关开启判断 
			WInterfaceconfigExample example = new WInterfaceconfigExample(); 
			// The order goes to Zhx only when a Zhx config row with paramid 1 has value "2".
			// Otherwise an empty object is returned and the order is not updated at all.
			example.createCriteria().andSubsystemEqualTo("Zhx").andParamidEqualTo(Short.valueOf("1")).andParamvalueEqualTo("2"); 
			List<WInterfaceconfig> wInterfaceconfigsList =	iBaseService.selectByExample(example, WInterfaceconfigMapper.class, "selectByExample");
			//是自营EC系统接口，上传订单（子）到Zhx
			if(wInterfaceconfigsList==null || wInterfaceconfigsList.size()<=0) {
				return jsonObject;
			}
			//更新是正在上传Zhx中
			eshoporder.setInterfacememo(Byte.valueOf("1"));
			eshoporderMapper.updateByPrimaryKeySelective(eshoporder);
			
			Date date = new Date();
			SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			JSONObject dataJsonObject = new JSONObject();
            dataJsonObject.put("order_id", eshoporder.getNo());
            // A null order date or pay time throws here. The outer catch then logs it and marks
            // the order 3.
            dataJsonObject.put("order_buydate",  sd.format(eshoporder.getDate()));
            dataJsonObject.put("order_paydate", sd.format(eshoporder.getPayTime()));
            String vipname = "";
            // The buyer name falls back from the member name, to the trimmed nickname, to the
            // mobile number, which may be null.
            if(vip.getVip()!=null && !"".equals(vip.getVip().trim())) {
            	vipname = vip.getVip().trim();
            }else if(vip.getLinenickname()!=null && !"".equals(vip.getLinenickname().trim())) {
            	vipname = vip.getLinenickname().trim();
            }else {
            	vipname = vip.getMobilephone();
            }
            dataJsonObject.put("order_buyer_name", vipname);
            dataJsonObject.put("order_post_fee", eshoporder.getPostFee()==null?BigDecimal.ZERO:eshoporder.getPostFee());
            dataJsonObject.put("invoice_status", "");
            dataJsonObject.put("invoice_no", "");
            dataJsonObject.put("invoice_title", "");
            dataJsonObject.put("invoice_amount", "");
            dataJsonObject.put("order_pay_method", eshoporder.getPaymenttype()==null?"":eshoporder.getPaymenttype());
            dataJsonObject.put("order_alipayno", "");
            dataJsonObject.put("order_buyeralipay", "");
            dataJsonObject.put("order_buyer_remark", eshoporder.getBuyerMessage()==null?"":eshoporder.getBuyerMessage());
            dataJsonObject.put("order_ship_name", eshoporder.getCarriermen());
            dataJsonObject.put("order_ship_state", eshoporder.getBuyerProvince()==null?"":eshoporder.getBuyerProvince());
            dataJsonObject.put("order_ship_city", eshoporder.getBuyerCity()==null?"":eshoporder.getBuyerCity());
            dataJsonObject.put("order_ship_district", eshoporder.getDistrict()==null?"":eshoporder.getDistrict());
            dataJsonObject.put("order_ship_address", eshoporder.getAddress()==null?"":eshoporder.getAddress());
            dataJsonObject.put("order_ship_mobile", eshoporder.getMobilephone());
            dataJsonObject.put("order_ship_zipcode", eshoporder.getZip()==null?"":eshoporder.getZip());
            dataJsonObject.put("Vipcode", vip.getCode());
            dataJsonObject.put("logistics_id", "");
            dataJsonObject.put("logistics_name", "");
            
            //根据orderid获取订单明细
            EshoporderdetailExample eshoporderdetailExample = new EshoporderdetailExample();
        	eshoporderdetailExample.createCriteria().andEshoporderidEqualTo(eshoporder.getEshoporderid());
        	List<Eshoporderdetail> eshoporderdetaillist = iBaseService.selectByExample(eshoporderdetailExample, EshoporderdetailMapper.class, "selectByExample");
        	JSONArray dtlArray = new JSONArray();
        	for (int i = 0; i < eshoporderdetaillist.size(); i++) {
        		BarcodeExample barcodeExample = new BarcodeExample();
        		barcodeExample.createCriteria().andGoodsidEqualTo(eshoporderdetaillist.get(i).getGoodsid())
        										.andSizeidEqualTo(eshoporderdetaillist.get(i).getSizeid())
        										.andColoridEqualTo(eshoporderdetaillist.get(i).getColorid());
				List<Barcode> barcodeslist = iBaseService.selectByExample(barcodeExample,BarcodeMapper.class, "selectByExample");
				//添加明细
				JSONObject jObject = new JSONObject();
				// Only the first barcode for the goods/colour/size is sent. If none exists, get(0)
				// throws and the whole order is marked 3, with no detail lines sent.
				jObject.put("clothing_id", barcodeslist.get(0).getBarcode());
				jObject.put("ordersub_nums", eshoporderdetaillist.get(i).getQuantity());
				jObject.put("ordersub_price", eshoporderdetaillist.get(i).getUnitprice()==null?BigDecimal.ZERO:eshoporderdetaillist.get(i).getUnitprice());
				BigDecimal allotsales = eshoporderdetaillist.get(i).getAllotsales()==null?BigDecimal.ZERO:eshoporderdetaillist.get(i).getAllotsales();
				jObject.put("ordersub_payment", allotsales);//实付金额 allotsales
				// The discount is sent as a fraction, for example 8.5 becomes 0.85. A null
				// discount is sent as 1, meaning no discount. Dividing by ten always terminates,
				// so divide needs no rounding mode.
				jObject.put("ordersub_rebate", eshoporderdetaillist.get(i).getDiscountrate()==null?BigDecimal.ONE:eshoporderdetaillist.get(i).getDiscountrate().divide(BigDecimal.TEN)); //销售商品折扣 discountrate
				dtlArray.add(jObject);
			}
        	dataJsonObject.put("en_EcOrderSubList", dtlArray);
			
			JSONObject jObject = new JSONObject();
			jObject.put("access_token", wInterfaceout.getPassword());
			jObject.put("api_code", "");
			jObject.put("data", dataJsonObject);
			
			String posturl = wInterfaceout.getUrlsup() + "/api/Ec/AddECOrder";
			System.out.println(jObject.toString());
			jsonObject = httpRequest(posturl, "POST", jObject.toString());
			if(jsonObject!=null) {
				//判断是否成功
				try {
					String success = jsonObject.getString("success");
					JSONObject jsonobj = jsonObject.getJSONObject("obj");
					// Success needs both success "1" and an "obj" object. Its orderid is kept as
					// the order's fromId.
					if(success!=null && "1".equals(success) && jsonobj!=null) {
						eshoporder.setInterfacememo(Byte.valueOf("2"));
						eshoporder.setFromId(jsonobj.getString("orderid"));
					}else {
						eshoporder.setInterfacememo(Byte.valueOf("3"));
					}
				}catch (Exception e) {
				}
			}
			//更新
			eshoporderMapper.updateByPrimaryKeySelective(eshoporder);
		} catch (Exception e) {
			e.printStackTrace();
			SysLog sysLog = new SysLog();
			sysLog.setMemo("zhxapiEC订单接口异常：" + e.getMessage());
			sysLog.setModelname("");
			sysLog.setTime(new Date());
			iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
			// Any exception before or during the upload leaves the order marked 3.
			eshoporder.setInterfacememo(Byte.valueOf("3"));
			eshoporderMapper.updateByPrimaryKeySelective(eshoporder);
		}
		return jsonObject;
	}

}
