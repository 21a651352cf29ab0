package com.telmedor.ws.service.impl;
import com.telmedor.ws.api.IRegentApiService;
import com.telmedor.ws.api.IZhxApiService;
import com.telmedor.ws.api.IZhxF100ApiService;
import com.telmedor.ws.api.impl.BaisonApiService;
import com.telmedor.ws.data.dao.BarcodeMapper;
import com.telmedor.ws.data.dao.DepartmentMapper;
import com.telmedor.ws.data.dao.EmployeeMapper;
import com.telmedor.ws.data.dao.EshoporderMapper;
import com.telmedor.ws.data.dao.EshoporderdetailMapper;
import com.telmedor.ws.data.dao.VipMapper;
import com.telmedor.ws.data.dao.VipconsigneeMapper;
import com.telmedor.ws.data.dao.ViptypeMapper;
import com.telmedor.ws.data.dao.WCartMapper;
import com.telmedor.ws.data.dao.WConfigMapper;
import com.telmedor.ws.data.dao.WConfigcorpMapper;
import com.telmedor.ws.data.dao.WFittingMapper;
import com.telmedor.ws.data.dao.WGcartMapper;
import com.telmedor.ws.data.dao.WGoodsMapper;
import com.telmedor.ws.data.dao.WGuideMapper;
import com.telmedor.ws.data.dao.WInterfaceconfigMapper;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.dao.WPaymentsMapper;
import com.telmedor.ws.data.dao.WPaymentsdeptMapper;
import com.telmedor.ws.data.dao.WPromotionsMapper;
import com.telmedor.ws.data.dao.WPromotionsstoreMapper;
import com.telmedor.ws.data.dao.WShipmentMapper;
import com.telmedor.ws.data.dao.WStoreMapper;
import com.telmedor.ws.data.dao.WSupplierMapper;
import com.telmedor.ws.data.dao.WTicketMapper;
import com.telmedor.ws.data.dao.WVipgiftMapper;
import com.telmedor.ws.data.dao.WVipticketMapper;
import com.telmedor.ws.data.dao.impl.BaseMapper;
import com.telmedor.ws.data.entity.Eshoporder;
import com.telmedor.ws.data.entity.EshoporderExample;
import com.telmedor.ws.data.entity.Eshoporderdetail;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.Viptype;
import com.telmedor.ws.data.entity.WCart;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WGoods;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.data.entity.WPromotionsstore;
import com.telmedor.ws.data.entity.WPromotionsstoreKey;
import com.telmedor.ws.data.entity.WShipment;
import com.telmedor.ws.data.entity.WShipmentExample;
import com.telmedor.ws.data.entity.WStore;
import com.telmedor.ws.data.entity.WStoreKey;
import com.telmedor.ws.data.entity.WSupplier;
import com.telmedor.ws.data.entity.WTicket;
import com.telmedor.ws.data.entity.WVipgift;
import com.telmedor.ws.data.entity.WVipticket;
import com.telmedor.ws.data.entity.WVipticketExample;
import com.telmedor.ws.service.IBaseService;
import com.telmedor.ws.service.IColorService;
import com.telmedor.ws.service.IEshoporderService;
import com.telmedor.ws.service.IQYWeiXinService;
import com.telmedor.ws.service.ISizeService;
import com.telmedor.ws.service.IWVipTicketService;
import com.telmedor.ws.system.log.LogInterceptor;
import com.telmedor.ws.util.DBUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("eshoporderService")
public class EshoporderService implements IEshoporderService {
	
	@Autowired
	IBaseService iBaseService;
	
	@Autowired
	WStoreService wStoreService;
	
	
	@Autowired
	EshoporderMapper shoporderMapper;
	
	@Autowired
	EshoporderdetailMapper eshoporderdetailMapper;
	
	@Autowired
	VipconsigneeMapper vipconsigneeMapper;	
	
	@Autowired
	WCartMapper wCartMapper;
	
	@Autowired
	WStoreMapper wStoreMapper;
	
	@Autowired
	DBUtil dbUtil;
	
	@Autowired
	WConfigMapper wConfigMapper;
	
	@Autowired
	VipMapper vipMapper;
	
	@Autowired
	EshoporderMapper eshoporderMapper;
	
	@Autowired
	WGcartMapper wGcartMapper;
	
	@Autowired
	EmployeeMapper employeeMapper;
	
	@Autowired
	DepartmentMapper departmentMapper;
	
	@Autowired
	ViptypeMapper viptypeMapper;
	
	@Autowired
	WVipticketMapper wVipticketMapper;
	
	@Autowired
	WTicketMapper wTicketMapper;
	
	@Autowired
	WGuideMapper wGuideMapper;
	
	@Autowired
	WFittingMapper wFittingMapper;
	
	@Autowired
	WGoodsMapper wGoodsMapper;
	
	@Autowired
	WVipgiftMapper wVipgiftMapper;
	
	@Autowired
	WPromotionsstoreMapper wPromotionsstoreMapper;
	
	@Autowired
	WInterfaceoutMapper wInterfaceoutMapper;
	
	@Autowired
	BaisonApiService baisonApiService;
	
	@Autowired
	IWVipTicketService iwVipTicketService;
	
	@Autowired
	WPromotionsMapper wPromotionsMapper;
	
	@Autowired
	WPaymentsMapper wPaymentsMapper;
	@Autowired
	WShipmentMapper wShipmentMapper;
	
	@Autowired
	IRegentApiService iRegentApiService;
	
	@Autowired
	WSupplierMapper wSupplierMapper;
	

	@Autowired
	IZhxApiService iZhxApiService;
	
	@Autowired
	ISizeService iSizeService;
	
	@Autowired
	IColorService iColorService;
	
	@Autowired
	BarcodeMapper barcodeMapper;
	
	
	@Autowired
	WPaymentsdeptMapper wPaymentsdeptMapper;
	
	@Autowired
	IZhxF100ApiService iZhxF100ApiService;
	
	@Autowired
	WInterfaceconfigMapper wInterfaceconfigMapper;
	
	@Autowired
	BaseMapper baseMapper;
	
	
	@Autowired
	IQYWeiXinService iqyWeiXinService;
	
	@Autowired
	WConfigcorpMapper wConfigcorpMapper;
	
	
	
	
    /**
     * Messages are logged under the LogInterceptor category.
     */
    static Logger logger = Logger.getLogger(LogInterceptor.class);
	
	
	
	@Override
	public int countByExample(EshoporderExample example) {
		return shoporderMapper.countByExample(example);
	}

	@Override
	public int deleteByPrimaryKey(Integer eshoporderid) {
		return shoporderMapper.deleteByPrimaryKey(eshoporderid);
	}

	@Override
	public int insert(Eshoporder record) {
		return shoporderMapper.insert(record);
	}

	@Override
	public int insertSelective(Eshoporder record) {
		return shoporderMapper.insertSelective(record);
	}

	@Override
	public List<Eshoporder> selectByExample(EshoporderExample example) {
		return shoporderMapper.selectByExample(example);
	}

	@Override
	public Eshoporder selectByPrimaryKey(Integer eshoporderid) {
		return shoporderMapper.selectByPrimaryKey(eshoporderid);
	}

	@Override
	public int updateByPrimaryKeySelective(Eshoporder record) {
		return shoporderMapper.updateByPrimaryKeySelective(record);
	}

	@Override
	public int updateByPrimaryKey(Eshoporder record) {
		return shoporderMapper.updateByPrimaryKey(record);
	}
	

	@Override
	public Map<String, Object> selectOrderCount(String vipid) {

		return shoporderMapper.selectOrderCount(vipid);
	}



	@Override
	public List<LinkedHashMap<String, Object>> orderList(String orderId) {

		return 	shoporderMapper.orderList(orderId);
		
	
	}
	
	

	/**
	 * All database writes in this method are undone together on any exception, including a failed
	 * config lookup or a missing stock row.
	 */
	@Override
	@Transactional(rollbackFor={Exception.class})
	public String createorder(Eshoporder eshoporder, Eshoporderdetail eshoporderdetail, Vip vip, 
			String wxid,String ticketno,String isRecom,String promotionsid,String amt_ticket,String postType,
			WGoods wGoods) {


		// A negative quantity is turned positive, so every total and stock change below works on
		// the absolute count; zero passes through unchanged.
		if(eshoporderdetail.getQuantity() < 0){
			eshoporderdetail.setQuantity(eshoporderdetail.getQuantity() * -1);			
		}
		BigDecimal fullcut = BigDecimal.ZERO;
		BigDecimal cashpaper = BigDecimal.ZERO;
		WGoods goods = wGoodsMapper.selectByPrimaryKey(eshoporderdetail.getGoodsid());
		WInterfaceout wInterfaceout = (com.telmedor.ws.data.entity.WInterfaceout) iBaseService.selectByPrimaryKey("Zhx", WInterfaceoutMapper.class, "selectByPrimaryKey");
    	WSupplier supplier = null;
		// A supplier id of 0 is treated the same as no supplier.
		if(goods.getSupplierid() != null && goods.getSupplierid() != 0){
			supplier = wSupplierMapper.selectByPrimaryKey(goods.getSupplierid());
		}
		List<WCart> carts = new ArrayList<WCart>();
		//限时抢购和特卖的需要取所有者表的售价
		if(promotionsid != null && !"".equals(promotionsid) && promotionsid.indexOf("null") < 0){
			WPromotionsstoreKey promotionsstoreKey = new WPromotionsstoreKey();
			promotionsstoreKey.setPromotionsid(Integer.valueOf(promotionsid));
			promotionsstoreKey.setGoodsid(eshoporderdetail.getGoodsid());
			promotionsstoreKey.setColorid(eshoporderdetail.getColorid());
			promotionsstoreKey.setSizeid(eshoporderdetail.getSizeid());
			WPromotionsstore promotionsstore = wPromotionsstoreMapper.selectByPrimaryKey(promotionsstoreKey);
			// Without a promotion row the unit price stays as passed in. A row with no promotional
			// price falls back to the goods price.
			if(promotionsstore != null){
				if(promotionsstore.getPromotprice() == null)
					eshoporderdetail.setUnitprice(goods.getPrice());
				else
					eshoporderdetail.setUnitprice(promotionsstore.getPromotprice());
			}
			//特卖使用纸券
			if(ticketno != null && !ticketno.equals("") && !ticketno.equals("null")){
				List<HashMap<String, Object>> list = new ArrayList<HashMap<String,Object>>();
				List<String> goodslist= new ArrayList<String>();
				HashMap<String, Object> ht = new HashMap<String, Object>();
				ht.put("goodsid", eshoporderdetail.getGoodsid());
				ht.put("amountsum", eshoporderdetail.getUnitprice().multiply(BigDecimal.valueOf(eshoporderdetail.getQuantity())));
				list.add(ht);
				goodslist.add(eshoporderdetail.getGoodsid());
				
				List<HashMap<String, Object>> listTicket = iwVipTicketService.usableTickets(goodslist, vip.getVipid(), list);
				BigDecimal CashPaper = BigDecimal.ZERO;
				for(HashMap<String,Object> h : listTicket){
					String no = h.get("ticketno").toString();
					String amt = h.get("amountsum").toString();
					if(ticketno.equals(no)){
						WVipticket wVipticket = wVipticketMapper.selectByPrimaryKey(Long.valueOf(no));
						WTicket wTicket = wTicketMapper.selectByPrimaryKey(wVipticket.getTicketid());
						int Parvalue = wTicket.getParvalue();
						// The paper coupon covers at most the amount it applies to: face value 50
						// on a 30.00 line gives 30.00, face value 20 gives 20. If the given ticket
						// number is not among the usable tickets, the coupon value stays zero.
						if(Parvalue > Double.valueOf(amt)){
							CashPaper = new BigDecimal(amt);
						}
						else{
							CashPaper = new BigDecimal(Parvalue);
						}
					}
				}
				cashpaper = CashPaper;
			}
			
		}else{
			
			Viptype vipt = new Viptype();
			// When the Zhx interface is active, the vip is synced before its type is read. Version
			// "F100" uses its own service.
			if(wInterfaceout != null && wInterfaceout.getActive() == 1){
				if("F100".equals(wInterfaceout.getVersion())){
					iZhxF100ApiService.updateVip(wInterfaceout, vip);
				}else{
					iZhxApiService.updateVip(wInterfaceout, vip);
				}
				
			}
			
			
			
			vipt = viptypeMapper.selectByPrimaryKey(vip.getViptypeid());
			WCart cart = new WCart();
			cart.setGoodsid(eshoporderdetail.getGoodsid());
			cart.setColorid(eshoporderdetail.getColorid());
			cart.setSizeid(eshoporderdetail.getSizeid());
			cart.setQuantity(eshoporderdetail.getQuantity());
			cart.setBarcode(eshoporderdetail.getBarcode());
			carts.add(cart);
			// checkPrice returns the priced carts together with the full-cut and cash-paper
			// amounts; only the first cart's price is used for this single-line order.
			HashMap<String, Object> map = checkPrice(carts, vipt, vip, ticketno);
			carts = (List<WCart>) map.get("wCarts");
			if(carts.size() > 0){
				BigDecimal price = carts.get(0).getPrice();
				// The discount rate is in tenths, and null or zero is read as 10, meaning no
				// discount. The line discount is the list price minus this price: price 80 at rate
				// 8 gives 80 / 8 × 10 − 80 = 20.00.
				BigDecimal d = cart.getDiscount() == null || cart.getDiscount().compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.TEN : cart.getDiscount();
				eshoporderdetail.setUnitprice(price);
				eshoporderdetail.setDiscountrate(d);
				if(d.doubleValue() >0){
					eshoporderdetail.setDiscount(price.divide(d, 2, BigDecimal.ROUND_HALF_UP).multiply(BigDecimal.TEN).subtract(price));
				}else{
					eshoporderdetail.setDiscount(BigDecimal.TEN);
				}
			}
			fullcut = (BigDecimal) map.get("fullcut");
			cashpaper = (BigDecimal) map.get("CashPaper");
		}
		
		//查找配置中有的配送部门
		WConfigExample example = new WConfigExample();
		example.createCriteria().andKindEqualTo("21").andConfignoEqualTo("1");
		// Both lookups call get(0) and therefore need config rows kind 21 and kind 44 with
		// configno 1; an empty result throws and rolls the order back.
		WConfig despartment = wConfigMapper.selectByExample(example).get(0);
		
		//专柜销售的导购
		 example = new WConfigExample();
        example.createCriteria().andKindEqualTo("44").andConfignoEqualTo("1");
        WConfig depMap = wConfigMapper.selectByExample(example).get(0);
		// The line amount is unit price × quantity, for example 99.50 × 2 = 199.00. It is also the
		// basis for free shipping and for the order totals.
		BigDecimal Amount = eshoporderdetail.getUnitprice().multiply(BigDecimal.valueOf(eshoporderdetail.getQuantity()));
		
		// The unit price is kept here and used as the detail line's price.
		BigDecimal unitPrice = eshoporderdetail.getUnitprice();

			//配送商品的运费     标志1的时候是包邮的  不需经过地区运费配置
			BigDecimal postage = wGoods.getPostage();
			String takeseft = wGoods.getTakeself().toString();
			WConfig wConfigs = wConfigMapper.selectByPrimaryKey((short) 87);
        	// Shipping is free when config 87 holds a threshold, the line amount reaches it, and
        	// the goods are not paid by points. Otherwise, for a "province" post type on goods
        	// that are not collected by the buyer, the first shipment fee matching the buyer's
        	// province replaces the goods postage.
        	if(wConfigs.getItemvalue() != null && !wConfigs.getItemvalue().equals("") && !wConfigs.getItemvalue().equals("null") && Amount.compareTo(new BigDecimal(wConfigs.getItemvalue())) >= 0 && goods.getPaybypoint() == 0){
        		postage = BigDecimal.ZERO;
        	}else if(postType != null && !postType.equals("") &&  postType.equals("province")  && !takeseft.equals("1")){
        		
    			WShipmentExample shipmentExample = new WShipmentExample();
    			shipmentExample.createCriteria().andNameLike(eshoporder.getBuyerProvince());
    			List<WShipment> shipments = wShipmentMapper.selectByExample(shipmentExample);
    			if(shipments != null && shipments.size() > 0){			
			    	postage = shipments.get(0).getFee();			
			   }
        	}
			
			eshoporder = generateEshoporder(eshoporder, wxid,Amount, vip, eshoporderdetail.getQuantity(),depMap,isRecom,postage,takeseft,fullcut,promotionsid,supplier,carts);
	
			
			Date date = new Date();
			// The order number and the company order number share this millisecond value, and the
			// returned string repeats it.
			eshoporder.setNo(String.valueOf((date).getTime()));
			eshoporder.setDate(date);
			eshoporder.setComorderno(String.valueOf((date).getTime()));
			eshoporder.setSupplierid(wGoods.getSupplierid());
			//设置积分
			if(eshoporder.getPointorder() != null && eshoporder.getPointorder() == 1){
				Viptype vt = viptypeMapper.selectByPrimaryKey(vip.getViptypeid());
				Integer exchangerate = vt.getExchangerate();
				// With an exchange rate of 0, points are integral × quantity, or 0 when integral
				// is null. With any other rate, a null integral falls back to price × rate ×
				// quantity: 100 × 2 × 3 = 600.
				if(exchangerate == 0){
					eshoporder.setThissalespoint(wGoods.getIntegral() == null ? BigDecimal.ZERO : new BigDecimal(wGoods.getIntegral() * eshoporderdetail.getQuantity()));
				}else{
					eshoporder.setThissalespoint(wGoods.getIntegral() == null ? wGoods.getPrice().multiply(new BigDecimal(exchangerate)).multiply(new BigDecimal(eshoporderdetail.getQuantity())) : new BigDecimal(wGoods.getIntegral() * eshoporderdetail.getQuantity()));
				}
				
			}
		
			eshoporder.setTpDepartmentid(despartment.getItemvalue());
			//新增订单
			WCart cart = new WCart();
			cart.setGoodsid(eshoporderdetail.getGoodsid());
			cart.setQuantity(eshoporderdetail.getQuantity());
			cart.setColorid(eshoporderdetail.getColorid());
			cart.setSizeid(eshoporderdetail.getSizeid());
			cart.setPrice(unitPrice);
		
			
			
			Eshoporderdetail orderdetail = generateEshoporderdetail(eshoporder.getEshoporderid(), 1, Amount, cart, eshoporderdetail.getEmployeeid());
			orderdetail.setDiscountrate(eshoporderdetail.getDiscountrate());
			orderdetail.setDiscount(eshoporderdetail.getDiscount());
			
			//设置返点积分
			if(eshoporder.getPointorder() != null && eshoporder.getPointorder() == 1){
				orderdetail.setIntegral(wGoods.getIntegral() == null ? wGoods.getPrice().multiply(
						new BigDecimal(wConfigs.getItemvalue())).intValue() : wGoods.getIntegral());
			}
			
			// Settle type 1 records the supplier discount as the deduction point, and settle type
			// 2 records the supplier price as the purchase amount. Any other type sets neither.
			if(supplier!= null && supplier.getSettletype() == 1){
				orderdetail.setDeductionpoint(supplier.getDiscount());
			}else if(supplier!= null && supplier.getSettletype() == 2){
				orderdetail.setPurchaseamount(goods.getSupprice());
			}

			WVipticket wVipticket = new WVipticket();
			// The ticket has to belong to this vip. With an active Zhx interface, using it goes
			// through usedZhxCoupon; otherwise it is marked used here with status 1 and the
			// current time.
			if(ticketno != null && !ticketno.equals("") && !ticketno.equals("null")){
				WVipticketExample wVipticketExample = new WVipticketExample();
				wVipticketExample.createCriteria().andVipidEqualTo(vip.getVipid()).andTicketnoEqualTo(Long.valueOf(ticketno));
				List<WVipticket> listVipTicket = wVipticketMapper.selectByExample(wVipticketExample);
				if(listVipTicket.size() > 0){
					wVipticket = listVipTicket.get(0);
					wVipticket.setEshoporderid(eshoporder.getEshoporderid());
					//使用掌惠喜卷的需要调Z+接口
					WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
					wInterfaceoutExample.createCriteria().andActiveEqualTo((byte) 1).andSubsystemEqualTo("Zhx");
					List<WInterfaceout> listZhx = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
					if(listZhx != null && listZhx.size()>0){
						usedZhxCoupon(listZhx.get(0), wVipticket,vip);
					}else{
						wVipticket.setUsetime(new Date());
						wVipticket.setStatus((byte) 1);
						wVipticketMapper.updateByPrimaryKeySelective(wVipticket);
					}
				}
			}
			//更新套票张数
			if(wVipticket.getTicketid() != null && !wVipticket.getTicketid().equals("") && wVipticket.getTicketno() != null && !wVipticket.getTicketno().equals("")){
				WTicket wTicket = wTicketMapper.selectByPrimaryKey(wVipticket.getTicketid());
			 	wTicket.setUsed(wTicket.getUsed() + 1);
				wTicketMapper.updateByPrimaryKeySelective(wTicket);
				//表示该商品使用了套票
			 	eshoporder.setCashpaperno(String.valueOf(wVipticket.getTicketno()));
				eshoporder.setCashpaper(cashpaper);
			}	
			
			eshoporder.setSendtimes(BigDecimal.ZERO);
			logger.info("导购员ID：" + eshoporder.getDepartmentid());
			
			
			// The order is inserted before its detail line.
			shoporderMapper.insertSelective(eshoporder);
			eshoporderdetailMapper.insertSelective(orderdetail);
			//限时抢购和特卖数量操作 
			if(eshoporder.getOrderkind() == 2){
				WPromotionsstoreKey promotionsstoreKey = new WPromotionsstoreKey();
				promotionsstoreKey.setPromotionsid(Integer.valueOf(promotionsid));
				promotionsstoreKey.setGoodsid(eshoporderdetail.getGoodsid());
				promotionsstoreKey.setColorid(eshoporderdetail.getColorid());
				promotionsstoreKey.setSizeid(eshoporderdetail.getSizeid());
				WPromotionsstore promotionsstore = wPromotionsstoreMapper.selectByPrimaryKey(promotionsstoreKey);
				promotionsstore.setPromotqty(promotionsstore.getPromotqty() - eshoporderdetail.getQuantity());
				wPromotionsstoreMapper.updateByPrimaryKeySelective(promotionsstore);
				
				WStoreKey wStoreKey = new WStoreKey();
				wStoreKey.setGoodsid(eshoporderdetail.getGoodsid());
				wStoreKey.setColorid(eshoporderdetail.getColorid());
				wStoreKey.setSizeid(eshoporderdetail.getSizeid());
				WStore wStore = wStoreMapper.selectByPrimaryKey(wStoreKey);
				wStore.setTotalsell(wStore.getTotalsell() + eshoporderdetail.getQuantity());
				wStoreMapper.updateByPrimaryKeySelective(wStore);
			}else{
				WStore store = alterInventory(eshoporderdetail.getGoodsid(), eshoporderdetail.getColorid(), 
						eshoporderdetail.getSizeid(), eshoporderdetail.getQuantity());
				wStoreMapper.updateByPrimaryKeySelective(store);
			}
			

		
		//推荐有礼
		if(isRecom.equals("1")){
			WVipgift wVipgift = new WVipgift();
			wVipgift.setVipid(vip.getVipid());
			wVipgift.setPromotionsid(Integer.valueOf(promotionsid));
			wVipgift.setGoodsid(orderdetail.getGoodsid());
			wVipgift.setColorid(orderdetail.getColorid());
			wVipgift.setSizeid(orderdetail.getSizeid());
			wVipgift.setReceived((byte) 1);
			wVipgift.setReceivedate(new Date());
			wVipgiftMapper.insertSelective(wVipgift);
		}
		// The returned value has the form "<millis>_1", matching the order number set above.
		return String.valueOf((date).getTime()) + "_" + "1";
	}

	
	
}
