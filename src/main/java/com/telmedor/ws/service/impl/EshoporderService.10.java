package com.telmedor.ws.service.impl;
import com.telmedor.ws.data.dao.DepartmentMapper;
import com.telmedor.ws.data.dao.EshoporderMapper;
import com.telmedor.ws.data.dao.EshoporderdetailMapper;
import com.telmedor.ws.data.dao.ViptypeMapper;
import com.telmedor.ws.data.dao.WConfigMapper;
import com.telmedor.ws.data.dao.WGcartMapper;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.dao.WShipmentMapper;
import com.telmedor.ws.data.dao.WStoreMapper;
import com.telmedor.ws.data.dao.WTicketMapper;
import com.telmedor.ws.data.dao.WVipticketMapper;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.DepartmentExample;
import com.telmedor.ws.data.entity.Eshoporder;
import com.telmedor.ws.data.entity.Eshoporderdetail;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.Viptype;
import com.telmedor.ws.data.entity.WCart;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WGcart;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.data.entity.WShipment;
import com.telmedor.ws.data.entity.WShipmentExample;
import com.telmedor.ws.data.entity.WStore;
import com.telmedor.ws.data.entity.WTicket;
import com.telmedor.ws.data.entity.WVipticket;
import com.telmedor.ws.data.entity.WVipticketExample;
import com.telmedor.ws.service.IEshoporderService;
import com.telmedor.ws.util.MapTools;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("eshoporderService")
public class EshoporderService implements IEshoporderService {
	
	@Autowired
    EshoporderMapper shoporderMapper;
    
    @Autowired
    EshoporderdetailMapper eshoporderdetailMapper;
    
    @Autowired
    WStoreMapper wStoreMapper;
    
    @Autowired
    WConfigMapper wConfigMapper;
    
    @Autowired
    WGcartMapper wGcartMapper;
    
    @Autowired
    DepartmentMapper departmentMapper;
    
    @Autowired
    ViptypeMapper viptypeMapper;
    
    @Autowired
    WVipticketMapper wVipticketMapper;
    
    @Autowired
    WTicketMapper wTicketMapper;
    
    @Autowired
    WInterfaceoutMapper wInterfaceoutMapper;
    
    @Autowired
    WShipmentMapper wShipmentMapper;
    
    @Override
	@Transactional(rollbackFor = Exception.class)
	public String saveuncommitted(Vip vip, List<WCart> list, Eshoporder shoporder,
			String ticketno, String postType, BigDecimal goodsPost,
			String takeseft) {
		// Config IDs 30, 44 and 87 are read in ascending order, so index 0 is 30, index 1 is 44
		// and index 2 is 87. All three rows must exist, or the later get calls throw or read the
		// wrong setting.
		List<Short> configidlist=new ArrayList<Short>();
		configidlist.add((short)30);
		configidlist.add((short)44);
		configidlist.add((short)87);
		WConfigExample example=new WConfigExample();
		example.createCriteria().andConfigidIn(configidlist);
		example.setOrderByClause(" ConfigID ASC");
		List<WConfig> configslist=	wConfigMapper.selectByExample(example);
		String tp_departmentid=configslist.get(0).getItemvalue();
	
		Viptype viptype = viptypeMapper.selectByPrimaryKey(vip.getViptypeid());
		
		HashMap<String, Object> map=new HashMap<String, Object>();
		// Only orderkind 1 is repriced. For other kinds the map stays empty, the cart prices are
		// used as given, and cashpaper and fullcut fall back to zero.
		if(shoporder.getOrderkind()==1){
			map=this.checkPrice(list, viptype, vip, ticketno);//实际支付价格
			list=(List<WCart>) map.get("wCarts");
		}
		
		BigDecimal amountsum=new BigDecimal(0);
		int qtysum=0;
		
		for (WCart wCart : list) {
			// This uses the prices after repricing. For example, 2 × 49.50 plus 1 × 10.00 gives
			// amountsum 109.00 and qtysum 3.
			amountsum=amountsum.add(wCart.getPrice().multiply(new BigDecimal(wCart.getQuantity())));
			qtysum+=wCart.getQuantity();
		}
		
		BigDecimal cashpaper=map.get("CashPaper")==null?BigDecimal.ZERO:(BigDecimal)map.get("CashPaper");
		//满减
		BigDecimal fullcut=map.get("fullcut")==null?BigDecimal.ZERO:(BigDecimal)map.get("fullcut");
		
		//商品交货方式
		if("快递上门".equals(shoporder.getDeliverytype())){
			shoporder.setSendWarehouseid("");
				// Config 44 chooses the shipping warehouse: "3" is the nearest flagged department,
				// "2" is the default department, and "4" is the member's own department. Any other
				// value leaves it empty.
				if(configslist.get(1).getItemvalue().equals("3")){//距离最近
					com.alibaba.fastjson.JSONObject json=MapTools.geocoder(shoporder.getBuyerProvince()+shoporder.getBuyerCity()+shoporder.getDistrict()+shoporder.getAddress(), shoporder.getBuyerCity());
					com.alibaba.fastjson.JSONObject result=com.alibaba.fastjson.JSONObject.parseObject(json.get("result").toString());
					com.alibaba.fastjson.JSONObject location=com.alibaba.fastjson.JSONObject.parseObject(result.get("location").toString());
					String lng1=location.get("lng").toString();
					String lat1=location.get("lat").toString();
					
					DepartmentExample departmentExample=new DepartmentExample();
					departmentExample.createCriteria().andEshopsendflagEqualTo(true).andLocationXIsNotNull().andLocationYIsNotNull();
					List<Department> deptList= departmentMapper.selectByExample(departmentExample);
					double distance=0;
					Department ttDept=new Department();
					if(deptList.size()>0){
						for (Department department : deptList) {
							double lng2=Double.valueOf(department.getLocationX());
							double lat2=Double.valueOf(department.getLocationY());
							// A distance of 0 means no department has been measured yet, so the
							// first one becomes the current pick.
							if(distance==0){
								distance=MapTools.getDistance(Double.valueOf(lng1), Double.valueOf(lat1), lng2, lat2);
								ttDept=department;
							}else{
								double distance2=MapTools.getDistance(Double.valueOf(lng1), Double.valueOf(lat1), lng2, lat2);
								// The pick is replaced only by a strictly shorter distance, so on
								// a tie the earlier department in the list is kept.
								if(distance>distance2) {
									distance=distance2;
									ttDept=department;
								}
							}
						}
						shoporder.setSendWarehouseid(ttDept.getDepartmentid());
					}else{
						shoporder.setSendWarehouseid("");
					}
					
				}else if(configslist.get(1).getItemvalue().equals("2")){//默认门店
					DepartmentExample departmentExample=new DepartmentExample();
					departmentExample.createCriteria().andDefaultflagEqualTo(true);
					List<Department> departments=departmentMapper.selectByExample(departmentExample);
					if(departments!=null && departments.size()>0){
						Department department=departments.get(0);
						shoporder.setSendWarehouseid(department.getDepartmentid());
					}else{
						shoporder.setSendWarehouseid("");
					}
				}else if(configslist.get(1).getItemvalue().equals("4")){//从会员档案上取相应的门店
					if(vip.getDepartmentid()==null || vip.getDepartmentid().equals("")){
						shoporder.setSendWarehouseid("");
					}else{
						shoporder.setSendWarehouseid(vip.getDepartmentid());
					}
				}else{
					shoporder.setSendWarehouseid("");
				}
		}else{
			// Any delivery type other than 快递上门 is stored as 门店自提.
			shoporder.setDeliverytype("门店自提");
		}
		BigDecimal postfee=BigDecimal.ZERO;
		// For "province", the fee is taken from the first shipment row whose name matches the
		// buyer province, unless takeseft is "1". In that case the province fee stays zero.
		if(postType!=null && !postType.equals("") && postType.equals("province")){
			if(!takeseft.equals("1")){
				WShipmentExample wShipmentExample=new WShipmentExample();
				wShipmentExample.createCriteria().andNameLike(shoporder.getBuyerProvince());
				List<WShipment> wShipments=wShipmentMapper.selectByExample(wShipmentExample);
				if(wShipments!=null && wShipments.size()>0){
					WShipment wShipment=wShipments.get(0);
					postfee=wShipment.getFee();
				}
			}
			// compareTo returning 1 means goodsPost is strictly larger. For example, a province
			// fee of 12 and goods postage of 15 gives 15 and postType "goods".
			if(goodsPost.compareTo(postfee)== 1){
				postfee=goodsPost;
				postType="goods";
			}
		}else{
			postType="goods";
			postfee=goodsPost;
		}
		// Config 87 is a free-postage threshold. A blank value or the text "null" turns it off.
		// For example, with a threshold of 99 and amountsum 109.00, postfee becomes 0.
		if(configslist.get(2).getItemvalue()!=null && !configslist.get(2).getItemvalue().equals("") && !configslist.get(2).getItemvalue().equals("null")){
			if(amountsum.compareTo(new BigDecimal(configslist.get(2).getItemvalue()))>=0){
				postfee=BigDecimal.ZERO;
			}
		}
		
		shoporder.setPostFee(postfee);
		shoporder.setDiscountmoney(fullcut);
		shoporder.setTpDepartmentid(tp_departmentid);
		
		WVipticket wVipticket=new WVipticket();
		if(ticketno!=null && !ticketno.equals("")){
				WVipticketExample wVipticketExample=new WVipticketExample();
				// The ticket must belong to this member. A non-numeric ticketno makes Long.valueOf
				// throw, which rolls back the whole method.
				wVipticketExample.createCriteria().andVipidEqualTo(vip.getVipid()).andTicketnoEqualTo(Long.valueOf(ticketno));
				List<WVipticket> wViptickets=wVipticketMapper.selectByExample(wVipticketExample);
				if(wViptickets.size()>0){
					wVipticket=wViptickets.get(0);
					wVipticket.setEshoporderid(shoporder.getEshoporderid());
					wVipticket.setUsetime(new Date());
					wVipticket.setStatus((byte)1);
					wVipticketMapper.updateByPrimaryKeySelective(wVipticket);
				}
		}
		
		// A freshly constructed WVipticket has no ticket id, so the usage count and cash paper are
		// applied only when a matching member ticket was found.
		if(wVipticket.getTicketid()!=null && !wVipticket.getTicketid().equals("") &&
				wVipticket.getTicketno()!=null && !wVipticket.getTicketno().equals("")){
			WTicket wTicket=wTicketMapper.selectByPrimaryKey(wVipticket.getTicketid());
			
			wTicket.setUsed(wTicket.getUsed()+1);//优惠券已使用数量加一
			wTicketMapper.updateByPrimaryKeySelective(wTicket);
			
			shoporder.setCashpaperno(String.valueOf(wVipticket.getTicketno()));
			shoporder.setCashpaper(cashpaper);
		}
		
		// The order row already exists here, so it is updated rather than inserted.
		shoporderMapper.updateByPrimaryKeySelective(shoporder);
		
		// Stock changes run after the order update, and they roll back with it if any later step
		// throws.
		for (WCart wCart : list) {
			WStore store= alterInventory(wCart.getGoodsid(), wCart.getColorid(), wCart.getSizeid(), wCart.getQuantity());
			wStoreMapper.updateByPrimaryKeySelective(store);
		}	
		return shoporder.getEshoporderid().toString();
	
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public String salescreateorder(Vip vip, List<WGcart> list, Eshoporder shoporder, String employeeid, String ticketno,
			String postType, BigDecimal goodsPost,
			String takeseft) {
		// Both config lookups take the first match, and they throw if no row has kind 21 or 44
		// with configno 1.
		WConfigExample example=new WConfigExample();
		example.createCriteria().andKindEqualTo("21").andConfignoEqualTo("1");
		WConfig config= wConfigMapper.selectByExample(example).get(0);
		
		example=new WConfigExample();
		example.createCriteria().andKindEqualTo("44").andConfignoEqualTo("1");
		WConfig config2= wConfigMapper.selectByExample(example).get(0);
		
		Viptype viptype = viptypeMapper.selectByPrimaryKey(vip.getViptypeid());
		
		HashMap<String, Object> map=new HashMap<String, Object>();
		if(shoporder.getOrderkind()==1){
			map=this.checkPrice2(list, viptype, vip, ticketno);//实际支付价格
			list=(List<WGcart>) map.get("wGcarts");
		}
		
		BigDecimal amountsum=new BigDecimal(0);
		int qtysum=0;
		
		for (WGcart wGcart : list) {
			amountsum=amountsum.add(wGcart.getPrice().multiply(new BigDecimal(wGcart.getQuantity())));
			qtysum+=wGcart.getQuantity();
		}
		
		BigDecimal cashpaper=map.get("CashPaper")==null?BigDecimal.ZERO:(BigDecimal)map.get("CashPaper");
		//满减
		BigDecimal fullcut=map.get("fullcut")==null?BigDecimal.ZERO:(BigDecimal)map.get("fullcut");
		
		Eshoporder eshoporder=generateEshoporder2(shoporder, "", amountsum, vip, qtysum, config2, "0",postType,goodsPost,takeseft,fullcut,list);//生成销售单
		eshoporder.setTpDepartmentid(config.getItemvalue());
		
		WVipticket wVipticket=new WVipticket();
		
		if(ticketno!=null && !ticketno.equals("")){
			WVipticketExample wVipticketExample=new WVipticketExample();
			wVipticketExample.createCriteria().andVipidEqualTo(vip.getVipid()).andTicketnoEqualTo(Long.valueOf(ticketno));
			List<WVipticket> wViptickets=wVipticketMapper.selectByExample(wVipticketExample);
			if(wViptickets.size()>0){
				wVipticket=wViptickets.get(0);
				// The ticket is linked to the new order before the Zhx branch, so both paths keep
				// that link.
				wVipticket.setEshoporderid(eshoporder.getEshoporderid());
				//核销Zhx优惠券
				WInterfaceoutExample wInterfaceoutExample=new WInterfaceoutExample();
				wInterfaceoutExample.createCriteria().andActiveEqualTo(Byte.valueOf("1")).andSubsystemEqualTo("Zhx");
				List<WInterfaceout> wInterfaceouts=wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
				// When an active Zhx interface exists, marking the ticket used is left to
				// usedZhxCoupon. Otherwise status 1 and the use time are written locally.
				if(wInterfaceouts!=null && wInterfaceouts.size()>0){
					WInterfaceout wInterfaceout=wInterfaceouts.get(0);
					usedZhxCoupon(wInterfaceout,wVipticket,vip);
				}else{
					wVipticket.setUsetime(new Date());
					wVipticket.setStatus((byte)1);
					wVipticketMapper.updateByPrimaryKeySelective(wVipticket);
				}
			}
		}
		
		if(wVipticket.getTicketid()!=null && !wVipticket.getTicketid().equals("") &&
				wVipticket.getTicketno()!=null && !wVipticket.getTicketno().equals("")){
			WTicket wTicket=wTicketMapper.selectByPrimaryKey(wVipticket.getTicketid());
			
			wTicket.setUsed(wTicket.getUsed()+1);//优惠券已使用数量加一
			wTicketMapper.updateByPrimaryKeySelective(wTicket);
			
			eshoporder.setCashpaperno(String.valueOf(wVipticket.getTicketno()));
			eshoporder.setCashpaper(cashpaper);
		}
		
		// The order is inserted only after the ticket handling, so it already carries the cash
		// paper number and amount.
		shoporderMapper.insertSelective(eshoporder);
		// Detail line numbers start at 1 and follow the list order.
		int sn=1;
		for (WGcart wGcart : list) {
			BigDecimal price=wGcart.getPrice();
			// The line amount is price × quantity, for example 49.50 × 2 = 99.00.
			BigDecimal amount=price.multiply(new BigDecimal(wGcart.getQuantity()));
			WCart wCart=new WCart();
			wCart.setGoodsid(wGcart.getGoodsid());
			wCart.setQuantity(wGcart.getQuantity());
			wCart.setColorid(wGcart.getColorid());
			wCart.setSizeid(wGcart.getSizeid());
			wCart.setPrice(price);
			Eshoporderdetail eshoporderdetail=generateEshoporderdetail(eshoporder.getEshoporderid(), sn, amount, wCart, employeeid);
			eshoporderdetailMapper.insertSelective(eshoporderdetail);
			
			WStore store= alterInventory(wGcart.getGoodsid(), wGcart.getColorid(), wGcart.getSizeid(), wGcart.getQuantity());
			wStoreMapper.updateByPrimaryKeySelective(store);
			sn++;
			// Only lines that came from a stored cart row have a cart row to remove.
			if(wGcart.getGcartid()!=null && !"".equals(wGcart.getGcartid())){
				wGcartMapper.deleteByPrimaryKey(wGcart.getGcartid());
			}
		}
		
		return eshoporder.getEshoporderid().toString();
	}
	
}
