package com.telmedor.ws.service.impl;
import com.telmedor.ws.api.IZhxApiService;
import com.telmedor.ws.api.IZhxF100ApiService;
import com.telmedor.ws.data.dao.DepartmentMapper;
import com.telmedor.ws.data.dao.EmployeeMapper;
import com.telmedor.ws.data.dao.VipMapper;
import com.telmedor.ws.data.dao.WConfigMapper;
import com.telmedor.ws.data.dao.WGoodsMapper;
import com.telmedor.ws.data.dao.WGuideMapper;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.dao.WPaymentsMapper;
import com.telmedor.ws.data.dao.WPromotionsMapper;
import com.telmedor.ws.data.dao.WStoreMapper;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.DepartmentExample;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.EmployeeExample;
import com.telmedor.ws.data.entity.Eshoporder;
import com.telmedor.ws.data.entity.Eshoporderdetail;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.WCart;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WGoods;
import com.telmedor.ws.data.entity.WGuide;
import com.telmedor.ws.data.entity.WGuideExample;
import com.telmedor.ws.data.entity.WGuideKey;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WPayments;
import com.telmedor.ws.data.entity.WPaymentsExample;
import com.telmedor.ws.data.entity.WPromotions;
import com.telmedor.ws.data.entity.WStore;
import com.telmedor.ws.data.entity.WStoreKey;
import com.telmedor.ws.data.entity.WSupplier;
import com.telmedor.ws.service.IEshoporderService;
import com.telmedor.ws.system.log.LogInterceptor;
import com.telmedor.ws.util.DBUtil;
import com.telmedor.ws.util.MapTools;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("eshoporderService")
public class EshoporderService implements IEshoporderService {
	
	@Autowired
	WStoreMapper wStoreMapper;
	
	@Autowired
	DBUtil dbUtil;
	
	@Autowired
	WConfigMapper wConfigMapper;
	
	@Autowired
	VipMapper vipMapper;
	
	@Autowired
	EmployeeMapper employeeMapper;
	
	@Autowired
	DepartmentMapper departmentMapper;
	
	@Autowired
	WGuideMapper wGuideMapper;
	
	@Autowired
	WGoodsMapper wGoodsMapper;

	@Autowired
	WInterfaceoutMapper wInterfaceoutMapper;

	@Autowired
	WPromotionsMapper wPromotionsMapper;

	@Autowired
	WPaymentsMapper wPaymentsMapper;

	@Autowired
	IZhxApiService iZhxApiService;

	@Autowired
	IZhxF100ApiService iZhxF100ApiService;
	
	static Logger logger = Logger.getLogger(LogInterceptor.class);

	public Eshoporder generateEshoporder(Eshoporder shoporder, String wxid, BigDecimal amountsum,
			Vip vip, int qtysum, WConfig config, String isRecom, BigDecimal goodsPost, String takeseft, 
			BigDecimal fullcut, String promotionsid, WSupplier wSupplier, List<WCart> list) {
		
		vip = vipMapper.selectByPrimaryKey(vip.getVipid());

		com.alibaba.fastjson.JSONObject json =  MapTools.geocoder(shoporder.getBuyerProvince() + shoporder.getBuyerCity() + shoporder.getDistrict() + shoporder.getAddress(), shoporder.getBuyerCity());
		com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(json.get("result").toString());
		com.alibaba.fastjson.JSONObject location = com.alibaba.fastjson.JSONObject.parseObject(result.get("location").toString());
		String lng1=location.get("lng").toString();
		String lat1=location.get("lat").toString();

		Eshoporder eshoporder = new Eshoporder();
		eshoporder = (Eshoporder)shoporder.clone();
		String EShopOrderID = dbUtil.generateTableID("EShopOrder", "EShopOrderID");
		eshoporder.setEshoporderid(Integer.valueOf(EShopOrderID));
		eshoporder.setType("微店订单");
		
		if(shoporder.getPaymenttype().equals("0")){
			eshoporder.setPaymenttype("微信支付");
		}else {
			eshoporder.setPaymenttype("支付宝支付");
		}

		BigDecimal postfee = goodsPost;

		if(wSupplier == null){
			if(shoporder.getPointorder() != null && shoporder.getPointorder().byteValue() == 1){
				//用户选择的是 邮寄
				if(shoporder.getDeliverytype().equals("0")){
					eshoporder.setDeliverytype("快递上门");
					DepartmentExample departmentExample = new DepartmentExample();
					departmentExample.createCriteria().andDefaultflagEqualTo(true);
					List<Department> departments = departmentMapper.selectByExample(departmentExample);
					if(departments != null && departments.size() > 0){
						Department department = departments.get(0);
						eshoporder.setSendWarehouseid(department.getDepartmentid());
					}else{
						eshoporder.setSendWarehouseid("");
					}
				}else{
					//用户选择的是 门店自提
					eshoporder.setDeliverytype("门店自提");
					postfee = BigDecimal.ZERO;

				}
			}else{
				//快递上门
				if(shoporder.getDeliverytype().equals("0")){
					eshoporder.setDeliverytype("快递上门");
					eshoporder.setSendWarehouseid("");
					//最近仓发货（系统）
					if(config.getItemvalue().equals("3")){
						DepartmentExample example = new DepartmentExample();
						example.createCriteria().andEshopsendflagEqualTo(true).andLocationXIsNotNull().andLocationYIsNotNull()
								.andRouteflagEqualTo((byte)1);
						List<Department> deptList = departmentMapper.selectByExample(example);
						double distance = 0;
						Department ttDept = new Department();
						if(deptList.size() > 0){
							for (Department department:deptList) {
								if(department.getLocationX()!=null && !department.getLocationX().equals("")
										&& department.getLocationY()!=null && !department.getLocationY().equals("")){
									double lng2=Double.valueOf(department.getLocationX());
									double lat2=Double.valueOf(department.getLocationY());
									if(distance==0){
										distance=MapTools.getDistance(Double.valueOf(lng1), Double.valueOf(lat1), lng2,lat2);
										ttDept=department;
									}else{
										double ds = MapTools.getDistance(Double.valueOf(lng1), Double.valueOf(lat1), lng2,lat2);
										if(distance>ds){
											distance= ds;
											ttDept=department;
										}
									}
								}
							}
							eshoporder.setSendWarehouseid(ttDept.getDepartmentid());
						}else{
							eshoporder.setSendWarehouseid("");
						}
					}else if (config.getItemvalue().equals("2")){
						//默认仓发货
						DepartmentExample departmentExample = new DepartmentExample();
						departmentExample.createCriteria().andDefaultflagEqualTo(true);
						List<Department> departments = departmentMapper.selectByExample(departmentExample);
						if(departments != null && departments.size() > 0){
							Department department = departments.get(0);
							eshoporder.setSendWarehouseid(department.getDepartmentid());
						}else{
							eshoporder.setSendWarehouseid("");
						}
					}else if (config.getItemvalue().equals("4")){
						//客户默认仓发货
						if(vip.getDepartmentid() != null && !vip.getDepartmentid().equals("")){
							eshoporder.setSendWarehouseid(vip.getDepartmentid());
						}else{
							eshoporder.setSendWarehouseid("");
						}
					} else if (config.getItemvalue().equals("5")){
						//智慧仓接口外仓
						WInterfaceout wInterfaceout = wInterfaceoutMapper.selectByPrimaryKey("Zhx");
						if(wInterfaceout != null && wInterfaceout.getActive().byteValue() == 1){
							double distance = 0;
							String barCodes = "";
							for(int i=0;i<list.size();i++){
								WCart wCart = list.get(i);
								barCodes+= ","+wCart.getBarcode();
							}
							barCodes = barCodes.length()>0? barCodes.substring(1):"";
							if(barCodes == null || barCodes.equals("")){
								eshoporder.setSendWarehouseid("");
							}else{
								JSONArray jsonArray = new JSONArray();
								if("F100".equals(wInterfaceout.getVersion())){
									jsonArray = iZhxF100ApiService.skuStockInDepotList(barCodes);
								}else {
									jsonArray = iZhxApiService.skuStockInDepotList(barCodes);
								}
								if(jsonArray != null && jsonArray.size() > 0){
									List<Object> deptList = new ArrayList();
									for(int i=0;i<list.size();i++){
										String barCode = list.get(i).getBarcode();
										int qty = list.get(i).getQuantity();
										List<String> tempDeptList = new ArrayList<String>();
										for(int j=0;j<jsonArray.size();j++){
											JSONObject jsonObject = jsonArray.getJSONObject(j);
											String sku = jsonObject.getString("sku");
											String dept = jsonObject.getString("depotid");
											int kNum = jsonObject.getString("k_num").toString().equals("null") ? 0:jsonObject.getInt("k_num");
											if(sku.equals(barCode) && kNum >= qty){
												tempDeptList.add(dept);
											}
										}
										if(deptList.size() == 0){
											deptList.addAll(tempDeptList);
										}else{
											for(int j=0;j<deptList.size();j++){
												String oldBarcode = deptList.get(j).toString();
												boolean isExist = false;
												for(int k=0;k<tempDeptList.size();k++){
													String tempBarcode = tempDeptList.get(k);
													if(oldBarcode.equals(tempBarcode)){
														isExist = true;
														break;
													}
												}
												if(!isExist){
													deptList.remove(j);
													j--;
												}
											}
										}
									}
									//在根据规则取库存的发货仓

									Department sendDepartment = new Department();
									int grade = 0;
									int grade_count = 0;
									for(int i=0;i<deptList.size();i++){
										String code = deptList.get(i).toString();
										DepartmentExample example = new DepartmentExample();
										example.createCriteria().andCodeEqualTo(code).andRouteflagEqualTo((byte)1);
										List<Department> departments = departmentMapper.selectByExample(example);
										if(departments != null && departments.size() > 0){
											Department department = departments.get(0);
											deptList.set(i,department);
											//在根据规则取库存的发货仓
											if(grade == 0){
												grade = department.getGrade();
												grade_count = 1;
												sendDepartment = department;
											}else{
												if(grade > department.getGrade()){
													grade = department.getGrade();
													grade_count = 1;
													sendDepartment = department;
												}else if(grade == department.getGrade()){
													grade_count++;
													sendDepartment = new Department();
												}
											}
										}
									}
									if(CollectionUtils.isNotEmpty(deptList) && grade_count > 1){
										for(int i=0;i<deptList.size();i++){
											Department department = (Department)deptList.get(i);
											if(department.getGrade() == grade && department.getLocationX()!=null && department.getLocationY()!=null){
												double lng2=Double.valueOf(department.getLocationX());
												double lat2=Double.valueOf(department.getLocationY());
												if(distance==0){
													distance=MapTools.getDistance(Double.valueOf(lng1), Double.valueOf(lat1), lng2,lat2);
													sendDepartment=department;
												}else{
													double ds = MapTools.getDistance(Double.valueOf(lng1), Double.valueOf(lat1), lng2,lat2);
													if(distance>ds){
														distance= ds;
														sendDepartment=department;
													}
												}
											}
										}
									}
									eshoporder.setSendWarehouseid(sendDepartment == null ? null : sendDepartment.getDepartmentid());
								}
							}
						}else{
							eshoporder.setSendWarehouseid("");
						}
					} else{
						//导购仓发货
						if(shoporder.getEmployeeid() != null && !"".equals(shoporder.getEmployeeid())){
							Employee employee = employeeMapper.selectByPrimaryKey(shoporder.getEmployeeid());
							if(employee != null && employee.getDepartmentid() != null && !"".equals(employee.getDepartmentid())){
								eshoporder.setSendWarehouseid(employee.getDepartmentid());
							}else{
								eshoporder.setSendWarehouseid("");
							}
						}else{
							eshoporder.setSendWarehouseid("");
						}
					}
					//推荐订单免运费
					if("1".equals(isRecom)){
						postfee = BigDecimal.ZERO;
					}
				}else{
					//如果用户选择的是 门店自提
					eshoporder.setDeliverytype("门店自提");
					postfee = BigDecimal.ZERO;
				}
			}
		}else {//由指定的供应商完成打包和发货
			//快递上门
			eshoporder.setDeliverytype("快递上门");
			eshoporder.setSendWarehouseid(wSupplier.getDepartmentid());
		}
		eshoporder.setPostFee(postfee);
		eshoporder.setQuantitysum(qtysum);


		eshoporder.setTallyflag(false); //过账标志
		eshoporder.setVipid(vip.getVipid());
		eshoporder.setCarriermen(shoporder.getCarriermen()); //配送人
		eshoporder.setSendFlag(false);
		eshoporder.setLockFlag(false);
		eshoporder.setFromPlatform("wx");
		eshoporder.setWxid(wxid);
		if((isRecom != null && isRecom.equals("1")) || shoporder.getOrderkind().byteValue() == 3){
			eshoporder.setOrderkind((byte)3);
			eshoporder.setBuyerPayMemo("FINISH");
			eshoporder.setOrderFlag((short)4); //已完成
			eshoporder.setAuditflag((short)1); //已审核
			eshoporder.setPayTime(new Date());
			eshoporder.setPayFlag(true);
			eshoporder.setPayed(BigDecimal.ZERO);
			eshoporder.setAmountsum(BigDecimal.ZERO);
			eshoporder.setPostFee(BigDecimal.ZERO);
			eshoporder.setDepositamount(BigDecimal.ZERO);
			eshoporder.setExchangedpoint(BigDecimal.ZERO);
			eshoporder.setThissalespoint(BigDecimal.ZERO);
		}else{
			if(shoporder.getOrderkind().byteValue() == 2){
				eshoporder.setOrderkind((byte)2);
			}else{
				eshoporder.setOrderkind((byte)1);
			}
			eshoporder.setAmountsum(amountsum);
			eshoporder.setOrderFlag((short)3);
			eshoporder.setAuditflag((short)0);
			eshoporder.setPayFlag(false);
		}

		if(shoporder.getEmployeeid()!=null){
			WGuideKey key = new WGuideKey();
			key.setVipid(eshoporder.getVipid());
			key.setEmployeeid(eshoporder.getEmployeeid());
			WGuide guide = wGuideMapper.selectByPrimaryKey(key);
			WGuideExample example = new WGuideExample();
			example.createCriteria().andVipidEqualTo(vip.getVipid());
			List<WGuide> guides = wGuideMapper.selectByExample(example);
			if(guide==null){
				guide = new WGuide();
				guide.setEmployeeid(eshoporder.getEmployeeid());
				guide.setVipid(eshoporder.getVipid());
				guide.setCreated(new Date());
				if(guides.size()==0){
					guide.setIsdefault((byte)1);
				}
				wGuideMapper.insertSelective(guide);
			}
		}else{
		     WConfig wConfig = wConfigMapper.selectByPrimaryKey((short)30);
		     if(wConfig!=null&&StringUtils.isNotBlank(wConfig.getItemvalue())){
		    	 EmployeeExample employeeExample = new EmployeeExample();
				 employeeExample.createCriteria().andDepartmentidEqualTo(wConfig.getItemvalue()).andZwEqualTo("店长");
				 List<Employee> employees = employeeMapper.selectByExample(employeeExample);
		    	 if(employees!=null&&employees.size()>0){
		    		 Employee employee = employees.get(0);
		    		 eshoporder.setEmployeeid(employee.getEmployeeid());// 不让导购空
		    		 logger.info("导购员ID："+employee.getEmployeeid());
		    	 }
		     } 
		}
		if(shoporder.getOrderkind().byteValue() == 1){
			eshoporder.setDiscountmoney(fullcut);
		}
		if(promotionsid!=null&&!"".equals(promotionsid)&&promotionsid.indexOf("null")<0){
			WPromotions wPromotions=wPromotionsMapper.selectByPrimaryKey(Integer.valueOf(promotionsid));
			if(wPromotions!=null){
				eshoporder.setPromotionsid(Integer.valueOf(promotionsid));
				if(wPromotions.getPromottype().byteValue()==3){
					WPaymentsExample example = new WPaymentsExample();
					example.createCriteria().andPromotionsidEqualTo(Integer.valueOf(promotionsid));
					example.setOrderByClause(" Payment DESC");
					List<WPayments> wPaymentsL= wPaymentsMapper.selectByExample(example);
					String PromotDec="";
					for (WPayments wPayments : wPaymentsL) {
						PromotDec+="，满"+wPayments.getPayment().intValue()+"减"+wPayments.getDiscount().intValue();
					}
					if(PromotDec.length()>0){
				    	eshoporder.setPromotdec(PromotDec.substring(1));
				    }
				}
			}
		}
		WConfig wConfig_267 = wConfigMapper.selectByPrimaryKey((short)267);
		if(wConfig_267!= null && StringUtils.isNotBlank(wConfig_267.getItemvalue())){
			if(wConfig_267.getItemvalue().equals("1") && StringUtils.isNotBlank(eshoporder.getEmployeeid())){
				Employee employee = employeeMapper.selectByPrimaryKey(eshoporder.getEmployeeid());
				if(employee != null && StringUtils.isNotBlank(employee.getDepartmentid())){
					eshoporder.setDepartmentid(employee.getDepartmentid());
				}
			}else if(wConfig_267.getItemvalue().equals("2")){
				eshoporder.setDepartmentid(eshoporder.getSendWarehouseid());
			}
		}
		return eshoporder;
	}

	public Eshoporderdetail generateEshoporderdetail(int eshoporderid, int sn, BigDecimal amount, WCart wCart,String employeeid){
		Eshoporderdetail eshoporderdetail = new Eshoporderdetail();
		eshoporderdetail.setEshoporderid(eshoporderid);

		eshoporderdetail.setSn(sn);
		eshoporderdetail.setQuantity(wCart.getQuantity());
		eshoporderdetail.setUnitprice(wCart.getPrice());
		eshoporderdetail.setAmount(amount);  //购物车中 产品*数量
		eshoporderdetail.setGoodsid(wCart.getGoodsid());
		eshoporderdetail.setColorid(wCart.getColorid());
		eshoporderdetail.setSizeid(wCart.getSizeid());
		eshoporderdetail.setBarcode(wCart.getBarcode());
		eshoporderdetail.setEmployeeid(employeeid);
		WGoods wGoods = wGoodsMapper.selectByPrimaryKey(wCart.getGoodsid());
		eshoporderdetail.setPackagenum(wGoods.getPackagenum()==null?1:wGoods.getPackagenum().intValue());
		return eshoporderdetail;
	}

	//库存预扣 操作
	public WStore alterInventory(String goodsid, String colorid, String sizeid, int buyQty) {
		WStoreKey key = new WStoreKey();
		key.setGoodsid(goodsid);
		key.setColorid(colorid);
		key.setSizeid(sizeid);
		WStore store= wStoreMapper.selectByPrimaryKey(key);
		store.setQuantity(store.getQuantity() - buyQty);
		store.setTotalsell(store.getTotalsell() + buyQty);
		return store;
	}
	
	public Vip Freeze(Eshoporder eshoporder, Vip vip) {
		if(vip.getUsablepoint() != null && eshoporder.getExchangedpoint() != null && vip.getFreezepoint() != null){
			vip.setUsablepoint(vip.getUsablepoint().subtract(eshoporder.getExchangedpoint()));
			vip.setFreezepoint(vip.getFreezepoint().add(eshoporder.getExchangedpoint()));
		}
		return vip;
	}
 }
