package com.telmedor.ws.service.impl;

import com.alibaba.fastjson.JSON;
import com.telmedor.ws.data.dao.DepartmentMapper;
import com.telmedor.ws.data.dao.EmployeeMapper;
import com.telmedor.ws.data.dao.WConfigMapper;
import com.telmedor.ws.data.dao.WGuideMapper;
import com.telmedor.ws.data.dao.WPaymentsMapper;
import com.telmedor.ws.data.dao.WPaymentsdeptMapper;
import com.telmedor.ws.data.dao.WPromotionsMapper;
import com.telmedor.ws.data.dao.WShipmentMapper;
import com.telmedor.ws.data.dao.impl.BaseMapper;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.DepartmentExample;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.EmployeeExample;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.Vipconsignee;
import com.telmedor.ws.data.entity.Viptype;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WGoods;
import com.telmedor.ws.data.entity.WGuide;
import com.telmedor.ws.data.entity.WGuideExample;
import com.telmedor.ws.data.entity.WPayments;
import com.telmedor.ws.data.entity.WPaymentsExample;
import com.telmedor.ws.data.entity.WPaymentsdeptExample;
import com.telmedor.ws.data.entity.WPromotions;
import com.telmedor.ws.data.entity.WShipment;
import com.telmedor.ws.data.entity.WShipmentExample;
import com.telmedor.ws.service.IEshoporderService;
import com.telmedor.ws.service.IWVipTicketService;
import com.telmedor.ws.util.MapTools;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Builds the order-confirmation model: guide and store choice, promotions, postage and the limits
 * on points and deposit.
 */
@Service("eshoporderService")
public class EshoporderService implements IEshoporderService {
	@Autowired
	WConfigMapper wConfigMapper;
	@Autowired
	EmployeeMapper employeeMapper;
	@Autowired
	DepartmentMapper departmentMapper;
	@Autowired
	WGuideMapper wGuideMapper;
	@Autowired
	IWVipTicketService iwVipTicketService;
	@Autowired
	WPromotionsMapper wPromotionsMapper;
	@Autowired
	WPaymentsMapper wPaymentsMapper;
	@Autowired
	WShipmentMapper wShipmentMapper;
	@Autowired
    WPaymentsdeptMapper wPaymentsdeptMapper;
	@Autowired
    BaseMapper baseMapper;
	
	/**
	 * Returns view data. It mutates the decList entries (price, integral, promotionsid, muchable)
	 * and goodsPostMap (goodsPost_1).
	 */
	@Override
	public HashMap<String, Object> configOrder(HttpServletRequest request,Viptype viptype,
			List<Vipconsignee> addrList, Vip vip, String takeseft,
			List<String> ticketGoodsStr,
			List<HashMap<String, Object>> ticketGoods, List<String> goodsList,
			List<HashMap<String, Object>> decList, BigDecimal amountsum,BigDecimal amt_ticket,
			HashMap<Integer, HashMap<String, Object>> goodsPostMap,String payByPoint) {
		// Member discount on a ten-point scale. Null or zero means 10, no discount; prices are
		// later scaled by rate/10, so rate 8.5 turns 100.00 into 85.00.
		BigDecimal vipdiscount = viptype.getDiscountrate() == null ? BigDecimal.TEN 
				: viptype.getDiscountrate().compareTo(new BigDecimal(0)) == 0 ? BigDecimal.TEN : viptype.getDiscountrate();
		//获取换算比率
		BigDecimal exchangeRate = new BigDecimal(
				viptype.getExchangerate() == null ? 100 : viptype.getExchangerate()
						.intValue());
		int  integralSum = 0;
        for (HashMap<String, Object> map : decList) {
        	int integral;
        	WGoods wGoods = (WGoods) map.get("goods");
        	BigDecimal unitprice = (BigDecimal)map.get("unitprice");
        	// A fixed goods integral wins. Otherwise it is unitprice × rate truncated, e.g. 12.5 ×
        	// 100 = 1250. The value is per line, not multiplied by qty.
        	integral = wGoods.getIntegral() == null ? unitprice.multiply(exchangeRate).intValue(): wGoods.getIntegral().intValue();
            integralSum = integralSum + integral;
            map.put("integral", integral);
        }
		// With no address a blank consignee is used, so geocoding is skipped below and the
		// shipment lookup gets a null province.
		Vipconsignee vipconsignee = addrList.size() != 0 ? addrList.get(0) : new Vipconsignee();
		DepartmentExample example2 = new DepartmentExample();
		example2.createCriteria().andEshopsendflagEqualTo(true);
		int store_county = departmentMapper.countByExample(example2);
		WConfig onlyOneDepartmentConfig = wConfigMapper.selectByPrimaryKey((short)205);
		// A missing, null or empty config value counts as "0", which makes the code take the first
		// guider in the list instead of the nearest one.
		String onlyOneDepartment = onlyOneDepartmentConfig == null ? "0" : onlyOneDepartmentConfig.getItemvalue() == null ? "0" :onlyOneDepartmentConfig.getItemvalue().equals("") ? "0" : onlyOneDepartmentConfig.getItemvalue();
		List<LinkedHashMap<String, Object>> list = employeeMapper.getAllGuider(vip.getVipid(),vip.getDepartmentid(),onlyOneDepartment);
		String lng = "";
		String lat = "";
		LinkedHashMap<String, Object> guide = new LinkedHashMap<String, Object>();
		Department ttDept=new Department();
		boolean byVipDept=false;
		// takeseft "1" is the pickup path. takeseft must not be null.
		if (!takeseft.equals("1")) {
			//从配送地址获取理论上的相应导购员。
			//获取该会员的默认导购员
			WGuideExample example = new WGuideExample();
			example.createCriteria().andVipidEqualTo(vip.getVipid()).andIsdefaultEqualTo((byte)1);
			List<WGuide> guides = wGuideMapper.selectByExample(example);
			// A default guide, when present, overrides any address- or distance-based choice. The
			// employee row must exist, or getName fails.
			if (guides != null && guides.size() > 0) {
				Employee employee = employeeMapper.selectByPrimaryKey(guides.get(0).getEmployeeid());

				guide.put("EmployeeID", guides.get(0).getEmployeeid());
				guide.put("Name", employee.getName());
			}else{
				if (StringUtils.isNotBlank(vipconsignee.getProvinces()) && 
						StringUtils.isNotBlank(vipconsignee.getCity()) && 
						StringUtils.isNotBlank(vipconsignee.getCounty())
						&& StringUtils.isNotBlank(vipconsignee.getAddr())) {
					// lng/lat stay empty when any geocoder step yields null. That routes the
					// choice to the first guider.
					com.alibaba.fastjson.JSONObject json = MapTools.geocoder(vipconsignee.getProvinces()+vipconsignee.getCity()+vipconsignee.getCounty()+vipconsignee.getAddr(),vipconsignee.getCity());
	                if (json != null) {
	        			com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(json.get("result").toString());
	        			if (result != null) {
	        				com.alibaba.fastjson.JSONObject location = com.alibaba.fastjson.JSONObject.parseObject(result.get("location").toString());
	        				if (location != null) {
	        					lng = location.get("lng").toString();
	        					lat = location.get("lat").toString();
	        				}		
	        			}
	        		}
				}
	        	
				if (list != null && list.size() > 0) {
					if (onlyOneDepartment.equals("0")) {
						guide=list.get(0);
					} else {
						if (!lng.equals("") && !lat.equals("")) {
							double tmp = 0;

							for (LinkedHashMap<String, Object> linkedHashMap : list) {
								if (linkedHashMap.get("location_x") != null && !linkedHashMap.get("location_x").toString().equals("") && linkedHashMap.get("location_y") != null && !linkedHashMap.get("location_y").toString().equals("")) {
									double distance = MapTools.getDistance(Double.valueOf(lng), Double.valueOf(lat), Double.valueOf(linkedHashMap.get("location_x").toString()), Double.valueOf(linkedHashMap.get("location_y").toString()));
									// tmp == 0.0 means no guider has been chosen yet. Only entries
									// under 10*1000, in getDistance units, are taken; if none
									// qualifies, guide stays empty.
									if ((tmp == 0.0 || tmp > distance)) {
										if (distance < 10*1000) {
											tmp = distance;
											guide = linkedHashMap;
										}
									}
								}
							}
						} else if (list.size()>0){
							guide=list.get(0);
						}
					}
				}
			}			
		}else {//自提，根据坐标获取距离选择到店
			     WConfig wConfig=wConfigMapper.selectByPrimaryKey((short)44);
				 //直接给商城使用的网点
			     WConfig taketheirConfig=wConfigMapper.selectByPrimaryKey((short)255);
			     //自提距离
			     WConfig wConfig_256 = wConfigMapper.selectByPrimaryKey((short)256);
			     // A missing or blank limit becomes 0, so only a store at distance 0 passes the
			     // checks below. A non-numeric value throws NumberFormatException.
			     long itemValue_256 = wConfig_256 ==null ? 0 : StringUtils.isBlank(wConfig_256.getItemvalue())?0: Long.valueOf(wConfig_256.getItemvalue()) ;
			     String taketheirValue="1";
			     //设置直接给商城使用的网点
			     if (taketheirConfig!=null&&StringUtils.isNotBlank(taketheirConfig.getItemvalue())) {
						taketheirValue=taketheirConfig.getItemvalue();
				 }
				 //是否需要根据当前位置进行定位
				 if (wConfig!=null&&wConfig.getItemvalue()!=null&&wConfig.getItemvalue().equals("4")&&vip!=null){
					  ttDept=departmentMapper.selectByPrimaryKey(vip.getDepartmentid());
					  if(taketheirValue.equals("1")) {
						  byVipDept=true;
					  }
				 }else {
			         // A missing, "null" or empty parameter becomes "0" so Double.valueOf below
			         // does not throw.
			         lng = request.getParameter("lng") == null ? "0" :request.getParameter("lng").equals("null") ? "0" : request.getParameter("lng").equals("") ? "0" : request.getParameter("lng");
			         lat = request.getParameter("lat") == null ? "0" : request.getParameter("lat").equals("null") ? "0" : request.getParameter("lat").equals("") ? "0" : request.getParameter("lat");
					 // 从自提站获取距离最近的门店,从门店获取的相应导购员
					 DepartmentExample departmentExample = new DepartmentExample();
					 departmentExample.createCriteria().andEshopsendflagEqualTo(true);
					 List<Department> deptList = departmentMapper.selectByExample(departmentExample);
					 double distance = 0;
					 for (Department department : deptList) {
						 if(department.getLocationX() != null && department.getLocationY() != null){
							 double lng2 = Double.valueOf(department.getLocationX());
							 double lat2 = Double.valueOf(department.getLocationY());
							 // The first store with coordinates always sets the baseline distance,
							 // even when it is beyond the limit. A later store replaces it only if
							 // it is within the limit and closer.
							 if(distance == 0){
								 distance = MapTools.getDistance(Double.valueOf(lng), Double.valueOf(lat), lng2, lat2);
								 if(distance <= itemValue_256) {
									 ttDept=department;
								 }
								 continue;
							 }
							 double distance2 = MapTools.getDistance(Double.valueOf(lng), Double.valueOf(lat), lng2, lat2);
							 if(distance2<= itemValue_256){
								 if(distance > distance2){
									 distance = distance2;
									 ttDept = department;
								 }
							}
						}
					 }
				 }
			 //获取该会员的默认导购员
				WGuideExample example = new WGuideExample();
				example.createCriteria().andVipidEqualTo(vip.getVipid()).andIsdefaultEqualTo((byte)1);
				List<WGuide> guides = wGuideMapper.selectByExample(example);
				// As in delivery, a default guide takes precedence. Otherwise the first matching
				// employee row of the chosen store is copied key by key into guide.
				if (CollectionUtils.isNotEmpty(guides)) {
						Employee employee = employeeMapper.selectByPrimaryKey(guides.get(0).getEmployeeid());
						guide.put("EmployeeID", guides.get(0).getEmployeeid());
						guide.put("Name", employee.getName());
				}else if(guide==null || guide.isEmpty()){
					// ttDept starts as an empty Department, so without a chosen store the
					// department id is blank and no fallback guide is looked up.
					if (StringUtils.isNotBlank(ttDept.getDepartmentid())) {
						 String sql="select * from Employee where zw='店长' and departmentid='"+ttDept.getDepartmentid()+"'";
						 List<HashMap<String, Object>> guideList = baseMapper.sqlStr(sql);
						if (CollectionUtils.isNotEmpty(guideList)) {
							HashMap<String, Object> m = guideList.get(0);
							for(String key:m.keySet()){
								guide.put(key, m.get(key));
							}
						 }
					 }
				}
			}
		// 如果购买了电子券商品，准备进行电子券对应金额抵用
		List<HashMap<String, Object>> usableTickets = iwVipTicketService.usableTickets(ticketGoodsStr, vip.getVipid(), ticketGoods);
		BigDecimal fullcut = new BigDecimal(0);
		// Promotions run only when goodsList is non-empty. Otherwise amountsum passes through
		// unchanged apart from the fee and point logic below.
		if (goodsList.size() > 0) {
			List<LinkedHashMap<String, Object>> wPromotionsL = wPromotionsMapper.getPromotionsIDs2(goodsList, "1");
			List<Integer> pids = new ArrayList<Integer>();
			// Dedupes promotion ids while keeping query order.
			for (LinkedHashMap<String, Object> linkedHashMap : wPromotionsL) {
				if (!pids.contains(Integer.valueOf(linkedHashMap.get("PromotionsID").toString()))) {
					pids.add(Integer.valueOf(linkedHashMap.get(
							"PromotionsID").toString()));
				}
			}
			for(int i =0;i<pids.size();i++){
				WPromotions wPromotions = wPromotionsMapper.selectByPrimaryKey(pids.get(i));
				// useshop 2 limits a promotion to the departments listed in WPaymentsdept for it.
				// The promotion is dropped when the member's department is not listed.
				if (wPromotions.getUseshop() == 2) {
					WPaymentsdeptExample example = new WPaymentsdeptExample();
					example.createCriteria().andPromotionsidEqualTo(wPromotions.getPromotionsid())
							.andDepartmentidEqualTo(vip.getDepartmentid());
					int count = wPaymentsdeptMapper.countByExample(example);
					if (count == 0) {
						// This is remove(int), which removes by position, not by value; the i--
						// keeps the loop from skipping the element that slides into the freed
						// slot.
						pids.remove(i--);
					}
				}
			}
			
			// 如果查出来有关于减价的优惠条例，并且全部货物金额满足其中之一，就收取其中优惠力度最大的减免
			if (wPromotionsL != null && wPromotionsL.size() > 0 && pids.size() > 0) {
				WPaymentsExample wPaymentsExample = new WPaymentsExample();
				wPaymentsExample.createCriteria().andPromotionsidIn(pids);
				// Rows are sorted by promotion and then by threshold, highest first, so the first
				// tier a total reaches is the best tier met. Example: tiers 200→30 and 100→10 with
				// a total of 150 pick 100→10.
				wPaymentsExample.setOrderByClause(" PromotionsID,Payment desc");
				List<WPayments> wPayments = wPaymentsMapper.selectByExample(wPaymentsExample);
				// 当是满多少优惠的时候，
				if (wPromotionsL.size() == 1 && wPromotionsL.get(0).get("GoodsID").toString().equals("all")) {
					// 优惠金额
					if (wPayments.size() > 0) {
						for (WPayments wPayments2 : wPayments) {
							if (wPayments2.getPayment().compareTo(amountsum) <= 0) {
								fullcut = fullcut.add(wPayments2.getDiscount());
								break;
							}
						}
					}
				} else { // 满X元优惠
					HashMap<String, BigDecimal> p = new HashMap<String, BigDecimal>();
					for (LinkedHashMap<String, Object> map : wPromotionsL) {
						for (HashMap<String, Object> map2 : decList) {
							WGoods goods = (WGoods) map2.get("goods");
							String promotionsid = map.get("PromotionsID").toString();
							String qty=map2.get("qty").toString();
							String price=map2.get("price").toString();
							if (map.get("GoodsID").toString().equals(goods.getGoodsid()))	{
								// Per promotion, the subtotal of its lines is qty × price, with
								// the member discount applied unless nodiscount is set. Example: 2
								// × 50 at rate 9 gives 90.00.
								BigDecimal m =new BigDecimal(qty).multiply(new BigDecimal(price));
								if (goods.getNodiscount() == 0) {
									m = m.multiply(
											vipdiscount)
											.divide(BigDecimal.TEN)
											.setScale(2,
													BigDecimal.ROUND_HALF_UP);
								}
								if (p.size() == 0) {
									p.put(promotionsid, m);
								} else if (p.containsKey(map.get("PromotionsID").toString())) {
									m = m.add(new BigDecimal(p.get(promotionsid).toString()));
									p.put(promotionsid, m);
								} else {
									p.put(promotionsid, m);
								}
							}
						}
					}
					for (String pid : p.keySet()) {
						for (WPayments wPayment2 : wPayments) {
							if (pid.equals(wPayment2.getPromotionsid().toString())) {
								BigDecimal fullAmount = new BigDecimal(p.get(pid).toString());
								// The money cut for a promotion is capped at that promotion's own
								// subtotal. Only the first, highest tier met is taken.
								if (wPayment2.getPayment().compareTo(fullAmount) <= 0) {
									// 当金额大于优惠金额，
									if (fullAmount.compareTo(wPayment2.getDiscount()) >= 0) {
										fullcut = fullcut.add(wPayment2.getDiscount());
										break;
									} else {
										fullcut = fullcut.add(fullAmount);
										break;
									}
								}
							}
						}
					}
				}
			}

			// 先根据商品ID去找P，再根据p去找上面查询出来的符合指定购买产品的计划
			// 如果按件购买最后的总金额就减少了，所以要把最后的总金额减去要减免的金额。
			wPromotionsL = wPromotionsMapper.getPromotionsIDs2(goodsList, "2");
			pids = new ArrayList<Integer>();
			for (LinkedHashMap<String, Object> linkedHashMap : wPromotionsL) {
				if (!pids.contains(Integer.valueOf(linkedHashMap.get("PromotionsID").toString()))) {
					pids.add(Integer.valueOf(linkedHashMap.get(
							"PromotionsID").toString()));
				}
			}
			for(int i =0;i<pids.size();i++){
				WPromotions wPromotions = wPromotionsMapper.selectByPrimaryKey(pids.get(i));
				if (wPromotions.getUseshop() == 2) {
					WPaymentsdeptExample example = new WPaymentsdeptExample();
					example.createCriteria().andPromotionsidEqualTo(wPromotions.getPromotionsid())
							.andDepartmentidEqualTo(vip.getDepartmentid());
					int count = wPaymentsdeptMapper.countByExample(example);
					if (count == 0) {
						pids.remove(i--);
					}
				}
			}
			if (wPromotionsL != null && wPromotionsL.size() > 0 && pids.size() > 0) {
				WPaymentsExample wPaymentsExample = new WPaymentsExample();
				wPaymentsExample.createCriteria().andPromotionsidIn(pids);
				wPaymentsExample.setOrderByClause(" PromotionsID,Payment desc");
				List<WPayments> wPayments = wPaymentsMapper.selectByExample(wPaymentsExample);
				
				if (wPromotionsL.size() == 1 && wPromotionsL.get(0).get("GoodsID").toString().equals("all")) {
					if (wPayments.size() > 0) {
						int goodsCount = 0;
						for (HashMap<String, Object> map2 : decList) {
							goodsCount += Integer.valueOf(map2.get("qty").toString());
						}
						// TEN means no reduction when no tier is reached. The threshold is
						// compared against the total quantity across all lines.
						BigDecimal discount = BigDecimal.TEN;
						for (WPayments wPayments2 : wPayments) {
							if (wPayments2.getPayment().compareTo(
									new BigDecimal(goodsCount)) <= 0) {
								discount = wPayments2.getDiscount();
								break;
							}
						}
						
						// MuchAble "1" lets the member discount stack on top of the promotion
						// rate.
						String muchAble = wPromotionsL.get(0).get("MuchAble") == null ? "0" : wPromotionsL.get(0).get("MuchAble").toString().equals("") ? "0" : wPromotionsL.get(0).get("MuchAble").toString();
						amountsum = BigDecimal.ZERO;
						for (HashMap<String, Object> map2 : decList) {
							WGoods goods = (WGoods) map2.get("goods");
							// 得到当前计算过的单价。
							double price = Double.valueOf(map2.get("price").toString());
							int qty = Integer.valueOf(map2.get("qty").toString());
							// 如果有优惠，价格=价格*折扣
							price = price * discount.doubleValue() / 10;
							// 如果当前商品开启了可与会员折扣同享
							if (muchAble != null && muchAble.equals("1")) {
								if (goods.getNodiscount() == 0) {
									price = price * vipdiscount.doubleValue()/ 10;
								}
							}
							price = new BigDecimal(new Double(price).toString()).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
							amountsum = amountsum.add(new BigDecimal(new Double(	price).toString()).multiply(new BigDecimal(qty)));
							// The price is written back as a Double, so later readers go through
							// toString before building a BigDecimal.
							map2.put("price", price);
							map2.put("muchable", muchAble);
						}
					}
				} else {
					// 按件数查看有没有满足优惠。
					HashMap<String, Object> p = new HashMap<String, Object>();
					for (LinkedHashMap<String, Object> map : wPromotionsL) {
						for (HashMap<String, Object> map2 : decList) {
							WGoods goods = (WGoods) map2.get("goods");
							int qty = Integer.valueOf(map2.get("qty").toString());
							String promotionsid = map.get("PromotionsID").toString();
							if (map.get("GoodsID").toString().equals(
									goods.getGoodsid())) {
								if (p.size() == 0) {
									p.put(promotionsid,qty);
								} else if (p.containsKey(map.get(
										"PromotionsID").toString())) {
									p.put(promotionsid,Integer.valueOf(p.get(promotionsid).toString()) + qty);
								} else {
									p.put(promotionsid, qty);
								}
								// Matched lines are tagged with their promotion and MuchAble for
								// the pricing loop below. MuchAble must be non-null on this path.
								map2.put("promotionsid", promotionsid);
								map2.put("muchable", map.get("MuchAble").toString());
							}
						}
					}
					// For each promotion, this keeps the rate of the highest quantity tier
					// reached.
					HashMap<String, Object> discountMap = new HashMap<String, Object>();
					for (String pid : p.keySet()) {
						for (WPayments wPayment2 : wPayments) {
							if (pid.equals(wPayment2.getPromotionsid()
									.toString())) {
								BigDecimal count = new BigDecimal(p.get(pid).toString());
								if (wPayment2.getPayment().compareTo(count) <= 0) {
									discountMap.put(pid, wPayment2.getDiscount());
									break;
								}
							}
						}
					}
					amountsum = BigDecimal.ZERO;
					for (HashMap<String, Object> map2 : decList) {
						WGoods goods = (WGoods) map2.get("goods");
						// 得到当前计算过的单价。
						double price = Double.valueOf(map2.get("price").toString());
						int qty = Integer.valueOf(map2.get("qty").toString());
						String muchable = map2.get("muchable") == null ? "0" : map2.get("muchable").toString().equals("") ? "0" : map2.get("muchable").toString();
						for (String pid : discountMap.keySet()) {
							if (map2.get("promotionsid") == null) {
								continue;
							} else if (map2.get("promotionsid").toString().equals(pid)) {
								// 如果有优惠，价格=价格*折扣
								double discount = Double.valueOf(discountMap.get(pid).toString());
								price = price * discount / 10;
								// 如果当前商品开启了可与会员折扣同享
								if (muchable.equals("1")) {
									if (goods.getNodiscount() == 0) {
										price = price * vipdiscount.doubleValue() / 10;
									}
								}
								price = new BigDecimal(new Double(price).toString()).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
								map2.put("price", price);
								map2.put("muchable", muchable);
							}
						}
						// amountsum is rebuilt from the current prices of all lines. Lines without
						// a matched promotion keep their existing price.
						amountsum = amountsum.add(new BigDecimal(new Double(price).toString()).multiply(new BigDecimal(qty)));
					}
					amountsum = amountsum.subtract(fullcut);
				}
			}
			wPromotionsL = wPromotionsMapper.getPromotionsIDs2(goodsList,"5");
			pids = new ArrayList<Integer>();
			for (LinkedHashMap<String, Object> linkedHashMap : wPromotionsL) {
					if (!pids.contains(Integer.valueOf(linkedHashMap.get("PromotionsID").toString()))) {
							pids.add(Integer.valueOf(linkedHashMap.get("PromotionsID").toString()));
					}
			}
			for(int i =0;i<pids.size();i++){
					WPromotions wPromotions = wPromotionsMapper.selectByPrimaryKey(pids.get(i));
					if (wPromotions.getUseshop() == 2) {
							WPaymentsdeptExample example = new WPaymentsdeptExample();
							example.createCriteria().andPromotionsidEqualTo(wPromotions.getPromotionsid()).andDepartmentidEqualTo(vip.getDepartmentid());
							int count = wPaymentsdeptMapper.countByExample(example);
							if (count == 0) {
									pids.remove(i--);
							}
					}
				}
			if (wPromotionsL != null && wPromotionsL.size() > 0 && pids.size() > 0) {
				WPaymentsExample wPaymentsExample = new WPaymentsExample();
				wPaymentsExample.createCriteria().andPromotionsidIn(pids);
				wPaymentsExample.setOrderByClause(" PromotionsID,Payment desc");
				List<WPayments> wPayments = wPaymentsMapper.selectByExample(wPaymentsExample);
				if (wPromotionsL.size() == 1 && wPromotionsL.get(0).get("GoodsID").toString().equals("all")) {
						if (wPayments.size() > 0) {
								int goodsCount = 0;
								for (HashMap<String, Object> map2 : decList) {
										goodsCount += Integer.valueOf(map2.get("qty").toString());
								}
								BigDecimal minPrice = BigDecimal.ZERO;
								int minIndex = 0;
								for (int i = 0; i < decList.size(); i++) {
									HashMap<String, Object> hashMap = decList.get(i);
									// 找到购物车里最便宜的这一项 
									BigDecimal price = new BigDecimal(hashMap.get("price").toString());
									// minPrice starts from the first line, and >= lets a later
									// line with an equal price win the tie.
									if (i == 0) {
										minPrice= price;
									}
									if (minPrice.compareTo(price) >= 0) {
										minPrice = price;
										minIndex = i;
									}
								}
								for (WPayments wPayments2 : wPayments) {
									if (wPayments2.getPayment().compareTo(new BigDecimal(goodsCount)) <= 0) {
										// When the cheapest line has more than one unit, one
										// unit's member-discounted price goes into fullcut. With a
										// single unit, the line price itself is set to "0".
										if (Integer.valueOf(decList.get(minIndex).get("qty")
												.toString()) > 1) {
											BigDecimal price = new BigDecimal(
													decList.get(minIndex)
															.get("price")
															.toString());
											// Dividing by ten always terminates, so divide without
											// a scale cannot throw here.
											BigDecimal cutmoney = price.multiply(vipdiscount).divide(BigDecimal.TEN);
											fullcut = fullcut.add(cutmoney);
										} else {
											HashMap<String, Object> cart = decList
													.get(minIndex);
											cart.put("price", "0");
											decList.set(minIndex, cart);
										}
										break;
									}
								}
								// This recomputation applies the member discount to every line and
								// stores the price as a BigDecimal with scale 2.
								amountsum = BigDecimal.ZERO;
								for (HashMap<String, Object> map2 : decList) {
										BigDecimal cprice = new BigDecimal(map2.get("price").toString());
										BigDecimal price = cprice.multiply(vipdiscount).divide(BigDecimal.TEN, 2,	BigDecimal.ROUND_HALF_UP);
										int qty = Integer.valueOf(map2.get("qty").toString());
										amountsum = amountsum.add(price.multiply(BigDecimal.valueOf(qty)));
										map2.put("price", price);
								}
								amountsum = amountsum.subtract(fullcut);
								
						}
					} else {

						// 按件数查看有没有满足优惠。
						HashMap<String, Object> p = new HashMap<String, Object>();
						for (LinkedHashMap<String, Object> map : wPromotionsL) {
								for (HashMap<String, Object> map2 : decList) {
										WGoods goods = (WGoods) map2.get("goods");
										int qty = Integer.valueOf(map2.get("qty").toString());
										String promotionsid = map.get("PromotionsID").toString();
										if (map.get("GoodsID").toString().equals(goods.getGoodsid()))
										{
											if (p.size() == 0)
											{
												p.put(promotionsid, qty);
											}
											else if (p.containsKey(map.get("PromotionsID").toString()))
											{
												p.put(promotionsid, Integer.valueOf(p.get(promotionsid).toString()) + qty);
											}
											else
											{
												p.put(promotionsid, qty);
											}
											map2.put("promotionsid", promotionsid);
										}
								}
						}
						HashMap<String, Object> g = new HashMap<String, Object>();
						for (LinkedHashMap<String, Object> map : wPromotionsL)
						{
								String promotionsid = map.get("PromotionsID").toString();
								BigDecimal minPrice = BigDecimal.ZERO;
								int minIndex = 0;
								for (int i = 0; i < decList.size(); i++)
								{
										HashMap<String, Object> hashMap = decList.get(i);
										WGoods goods = (WGoods) hashMap.get("goods");

										BigDecimal price = new BigDecimal(hashMap.get("price").toString());
										if (i == 0)
										{
											minPrice = price;
										}
										// minPrice starts from line 0 even when that line is not
										// in the promotion. When no line matches, the index stays
										// 0.
										if (map.get("GoodsID").toString().equals(goods.getGoodsid()) && minPrice.compareTo(price) >= 0)
										{
											minPrice = price;
											minIndex = i;
										}

								}
								// g maps each promotion id to the index of the line chosen as its
								// cheapest.
								g.put(promotionsid, minIndex);
						}

						// Only one promotion is applied per order in this branch. The first pid,
						// in HashMap order, that reaches a tier stops both loops.
						boolean break_flag = false;
						for (String pid : p.keySet())
						{
								for (WPayments wPayment2 : wPayments)
								{
										if (pid.equals(wPayment2.getPromotionsid().toString()))
										{
											BigDecimal count = new BigDecimal(p.get(pid).toString());
											if (wPayment2.getPayment().compareTo(count) <= 0)
											{
												int minIdx = 0;
												for (String mid : g.keySet())
												{
													if (pid.equals(mid))
													{
														minIdx = Integer.valueOf(g.get(mid).toString());
													}
												}

												if (Integer.valueOf(decList.get(minIdx).get("qty").toString()) > 1)
												{
													HashMap<String, Object> map2 = decList.get(minIdx);
													BigDecimal price = new BigDecimal(map2.get("price").toString());
													BigDecimal cutmoney = price.multiply(vipdiscount).divide(BigDecimal.TEN);
													fullcut = fullcut.add(cutmoney);
												}
												else
												{
													HashMap<String, Object> cart = decList.get(minIdx);
													cart.put("price", "0");
													decList.set(minIdx, cart);
												}
												break_flag = true;
												break;
											}
										}

								}
								if (break_flag)
								{
									break;
								}
						}
						amountsum = BigDecimal.ZERO;

						for (HashMap<String, Object> map2 : decList)
						{
								BigDecimal cprice = new BigDecimal(map2.get("price").toString());
								BigDecimal price = cprice.multiply(vipdiscount).divide(BigDecimal.TEN, 2, BigDecimal.ROUND_HALF_UP);
								int qty = Integer.valueOf(map2.get("qty").toString());
								amountsum = amountsum.add(price.multiply(BigDecimal.valueOf(qty)));
								map2.put("price", price);
						}
						amountsum = amountsum.subtract(fullcut);
					}
			}else{
				//没有参与按件优惠的商品按会员折扣处理单价
				amountsum = amountsum.subtract(fullcut);
				for (HashMap<String, Object> map2 : decList) {
					WGoods goods = (WGoods) map2.get("goods");
					//得到当前计算过的单价。
					double price = Double.valueOf(map2.get("price").toString());
					price = new BigDecimal(new Double(price).toString()).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
					if (map2.get("muchable")==null) {
						if (goods.getNodiscount()==0) {
							price = price*vipdiscount.doubleValue()/10;
							map2.put("price", price);
						}
					}
				}
			}
				
		}
		//邮费
		for(Integer id : goodsPostMap.keySet()) {
            HashMap<String,Object> m = goodsPostMap.get(id);
		    boolean postType1 = (boolean)m.get("postType_1");
            BigDecimal postfee = BigDecimal.ZERO;
		    // Shipment fees are looked up only for postType_1 groups on delivery orders. The first
		    // row matching the province name wins.
		    if (postType1  && !takeseft.equals("1")) {
		    	WShipmentExample wShipmentExample = new WShipmentExample();
    			wShipmentExample.createCriteria().andNameLike(vipconsignee.getProvinces());
    			List<WShipment> wShipments = wShipmentMapper.selectByExample(wShipmentExample);
    			if(wShipments != null && wShipments.size()>0){
                     postfee = wShipments.get(0).getFee();
                    m.put("goodsPost_1", postfee);
    			}
		    }
		}
		BigDecimal postFeeAll = BigDecimal.ZERO;
		for(Integer id : goodsPostMap.keySet()) {
            HashMap<String,Object> m = goodsPostMap.get(id);
		    boolean postType0 = (boolean)m.get("postType_0");
		    boolean postType1 = (boolean)m.get("postType_1");
            BigDecimal goodsPost0 = (BigDecimal)m.get("goodsPost_0");
            BigDecimal goodsPost1= (BigDecimal)m.get("goodsPost_1");
		    // A group with both types takes the larger fee. A group that is not only type 0 falls
		    // to goodsPost_1, which must then be a non-null BigDecimal.
		    if (postType0 && postType1) {
            	if (goodsPost0.compareTo(goodsPost1) == 1) {
            		postFeeAll = postFeeAll.add(goodsPost0);
				}else{
					postFeeAll = postFeeAll.add(goodsPost1);
				}
            }else if(postType0 && !postType1){
				postFeeAll = postFeeAll.add(goodsPost0);
			}else{
            	postFeeAll = postFeeAll.add(goodsPost1);
			}
		}
		// selectShareConfig results are read by position below (0 to 6 in the order added here),
		// so a missing row shifts every later setting onto the wrong key unless the mapper returns
		// one entry per id in this order.
		List<String> configList = new ArrayList<String>();
		configList.add("67");
		configList.add("68");
		configList.add("71");
		configList.add("72");
		configList.add("87");
		configList.add("101");
		configList.add("134");
		List<WConfig> configs = wConfigMapper.selectShareConfig(configList);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("decList", decList);
		map.put("amountsum", amountsum);
		map.put("vipconsignee", vipconsignee);
		map.put("store_county", store_county);
		map.put("guide", guide);
		map.put("usableTickets", usableTickets.size());
		map.put("usableTickets_json", JSON.toJSONString(usableTickets));
		map.put("exchangeRate", exchangeRate.doubleValue());
		map.put("ttDept", ttDept);
		map.put("takeseft", takeseft);
		map.put("fullcut", fullcut.doubleValue());
		map.put("postType", JSON.toJSONString(goodsPostMap));
		map.put("isRecom", "0");
		map.put("amt_ticket", amt_ticket);
		// Keeps the integer part of the point balance by cutting at the decimal point. usablepoint
		// must not be null.
		map.put("point", vip.getUsablepoint().toString().split("\\.")[0]);
		map.put("integralSum", integralSum);
		map.put("byVipDept", byVipDept);
		// Default share is 10%. The config value is a percentage, so "20" gives 0.2.
		double pointPer = 0.1;
		if (configs != null && configs.size() > 0) {
			if (configs.size() >= 1  && configs.get(0) != null) {
				map.put("usedDA", configs.get(0).getItemvalue().toString() == null ? "1"
						: configs.get(0).getItemvalue().toString().equals("") ? "1"
								: configs.get(0).getItemvalue().toString());
			}else{
				map.put("usedDA", "1");
			}

			if (configs.size() >= 2  && configs.get(1) != null) {
				map.put("usedPoint", configs.get(1).getItemvalue().toString() == null ? "1"
					: configs.get(1).getItemvalue().toString().equals("") ? "1"
							: configs.get(1).getItemvalue().toString());
			}else{
				map.put("usedPoint", "1");
			}

			if (configs.size() >= 3  && configs.get(2) != null) {
				map.put("usedGuide", configs.get(2).getItemvalue().toString() == null ? "1"
					: configs.get(2).getItemvalue().toString().equals("") ? "1"
							: configs.get(2).getItemvalue().toString());
			}else{
				map.put("usedGuide", "1");
			}

			if (configs.size() >= 4 && configs.get(3) != null) {
				map.put("usedMemo", configs.get(3).getItemvalue().toString() == null ? "1"
					: configs.get(3).getItemvalue().toString().equals("") ? "1"
							: configs.get(3).getItemvalue().toString());
			}else{
				map.put("usedMemo", "1");
			}

			if (configs.size() >= 5  && configs.get(4) != null) {
				//判断下金额是不是包邮
				if (configs.get(4).getItemvalue().toString() != null && !configs.get(4).getItemvalue().toString().equals("")) {
					BigDecimal free = new BigDecimal(configs.get(4).getItemvalue().toString());
					// An order at or above the free-post threshold has its postage zeroed.
					if (amountsum.compareTo(free) >= 0) {
						postFeeAll = BigDecimal.ZERO;
						map.put("isFreePost", "true");
						map.put("freePostLimit", free);
					}else{
						map.put("isFreePost", "false");
						map.put("freePostLimit", 0);
					}
				}else{
					map.put("isFreePost", "false");
					map.put("freePostLimit", 0);
				}
			}else{
				map.put("isFreePost", "false");
				map.put("freePostLimit", 0);
			}

			//商品类型分了两种，不能进行自提
			if(goodsPostMap.size()>1){
				map.put("useTakeSeft", "0");
			}else if(goodsPostMap.containsKey(0)){
				if (configs.size() >= 6  && configs.get(5) != null) {
					map.put("useTakeSeft", configs.get(5).getItemvalue().toString() == null ? "1"
							: configs.get(5).getItemvalue().toString().equals("") ? "1"
							: configs.get(5).getItemvalue().toString());
				}else{
					map.put("useTakeSeft", "1");
				}
			}else{
				map.put("useTakeSeft", "0");
			}
			if (configs.size() >= 7  && configs.get(6) != null) {
				pointPer =configs.get(6).getItemvalue().toString() == null ? 0.1: configs.get(6).getItemvalue().toString().equals("") ? 0.1:Double.valueOf(configs.get(6).getItemvalue().toString())/100;
			}
		} else {
			map.put("usedDA", "1");
			map.put("usedPoint", "1");
			map.put("usedGuide", "1");
			map.put("usedMemo", "1");
			map.put("useTakeSeft", "1");
		}


		map.put("postfee", postFeeAll);
		map.put("pointPer", pointPer);

		// Deposit usable is capped at goods total plus postage, and is 0.0 when there is no
		// deposit.
		map.put("usabledepositamount", vip.getUsabledepositamount() == null ? 0.0: vip.getUsabledepositamount().compareTo(amountsum.add(postFeeAll)) >=0 ? amountsum.add(postFeeAll).doubleValue(): vip.getUsabledepositamount().doubleValue());
		//计算可使用积分金额
		BigDecimal usablepointamount =amountsum;
		for(int i=0;i<decList.size();i++){
			WGoods wGoods = (WGoods) decList.get(i).get("goods");
			String price=decList.get(i).get("price").toString();
			String qty=decList.get(i).get("qty").toString();
			// Lines flagged nousepoint are excluded from the amount that points may cover.
			if (wGoods.getNousepoint()==1) {
				usablepointamount=usablepointamount.subtract(new BigDecimal(price).multiply(new BigDecimal(qty)));
			}
		}
		map.put("usablepointamount", usablepointamount);
		//计算可用积分
		if (payByPoint.equals("1")) {
			// Full point payment: the offer is the smaller of points needed and the balance,
			// floored. Example: (100 + 10) × 100 needs 11000 points.
			BigDecimal usablePoint = usablepointamount.add(postFeeAll).multiply(exchangeRate);
			map.put("usablepoint", vip.getUsablepoint().compareTo(usablePoint) == 1 ? Math.floor(usablePoint.doubleValue())
					: Math.floor(vip.getUsablepoint().doubleValue()));
			map.put("enoughtouse", vip.getUsablepoint().compareTo(usablePoint) >= 0 ? "enough": "noenough");
		}else {
			// Partial payment: points may cover only pointPer of the amount. Example: 110 × 0.1 ×
			// 100 = 1100 points at most.
			BigDecimal usablePointPer = usablepointamount.add(postFeeAll).multiply(BigDecimal.valueOf(pointPer)).multiply(exchangeRate);
			BigDecimal usablePoint = vip.getUsablepoint() == null ? BigDecimal.ZERO :usablePointPer.compareTo(vip.getUsablepoint()) >= 0 ? vip.getUsablepoint() : usablePointPer ;
			map.put("usablepoint", Math.floor(usablePoint.doubleValue()));
			map.put("enoughtouse","enough");
		}
		// distribute is matched as an employee vipid. Only the first active guide found is
		// returned.
		String distribute=request.getParameter("distribute");
		if (distribute!=null&&!distribute.equals("")) {
			EmployeeExample employeeExample=new EmployeeExample();
			employeeExample.createCriteria().andVipidEqualTo(distribute).andIsguideEqualTo(true).andStopflagEqualTo(false);
			List<Employee> employees = employeeMapper.selectByExample(employeeExample);
			if (employees!=null&&employees.size()>0) {
				for (Employee employee : employees) {
					map.put("employee", employee);
					break;
				}
				map.put("dIsGuide", "1");
			}else {
				map.put("dIsGuide", "0");
			}
		}else {
			map.put("dIsGuide", "0");
		}

		return map;
	}
}
