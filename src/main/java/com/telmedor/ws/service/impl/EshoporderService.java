/*
 * Creates, prices, cancels and settles e-shop orders over the EShopOrder and detail tables,
 * together with the stock, promotion, coupon and member tables they touch. Each creation path
 * reprices the lines with a checkPrice variant, builds the header with a generateEshoporder
 * variant that picks the send warehouse and postage, inserts the header before its detail rows,
 * then lowers stock through alterInventory, whose returned row the caller must save. Coupons are
 * redeemed through usedZhxCoupon when an active Zhx interface row exists and locally otherwise,
 * and cancelOrder reverses stock, promotion quantities and coupons. The two ordercalculation
 * methods refresh the member's balances from the active subsystem and split the amount due into
 * points, stored value and cash. The remaining methods pass list, report and chart queries
 * straight to the order mappers.
 */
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
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.WCartKey;
import com.telmedor.ws.data.entity.WGcart;
import net.sf.json.JSONObject;
import com.telmedor.ws.data.entity.DepartmentExample;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.EmployeeExample;
import com.telmedor.ws.data.entity.WGuide;
import com.telmedor.ws.data.entity.WGuideExample;
import com.telmedor.ws.data.entity.WGuideKey;
import com.telmedor.ws.data.entity.WPayments;
import com.telmedor.ws.data.entity.WPaymentsExample;
import com.telmedor.ws.data.entity.WPromotions;
import com.telmedor.ws.util.MapTools;
import net.sf.json.JSONArray;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import com.telmedor.ws.data.entity.EshoporderdetailExample;
import com.telmedor.ws.data.entity.WInterfaceconfigExample;
import com.telmedor.ws.data.entity.WPromotionsExample;
import com.telmedor.ws.util.PagingView;
import com.alibaba.fastjson.JSON;
import com.telmedor.ws.data.entity.Vipconsignee;
import com.telmedor.ws.data.entity.WPaymentsdeptExample;
import javax.servlet.http.HttpServletRequest;
import com.telmedor.ws.base.MultipleDataSource;
import com.telmedor.ws.data.entity.Barcode;
import com.telmedor.ws.data.entity.BarcodeExample;
import com.telmedor.ws.data.entity.WConfigcorp;

@Service("eshoporderService")
public class EshoporderService implements IEshoporderService {
	
	/**
	 * Used only by createorder, to load the interface row keyed "Zhx" through a mapper class and
	 * method named at the call, instead of through wInterfaceoutMapper directly.
	 */
	@Autowired
	IBaseService iBaseService;
	
	@Autowired
	WStoreService wStoreService;
	
	
	/**
	 * This mapper and eshoporderMapper below are injected with the same mapper type and both read
	 * and write the EShopOrder table; the methods of this class use either one, so a change to
	 * that mapper affects both fields.
	 */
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
	
	/**
	 * Supplies the next EShopOrderID through generateTableID; every generateEshoporder variant
	 * takes a fresh id from it before the header is inserted, and the detail rows reuse that id.
	 */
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
	
	/**
	 * Called for balance, point and stored-value operations only when the winning active interface
	 * row has subsystem "VIP".
	 */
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
	
	/**
	 * Queried for member points when the winning interface row is "REGENT"; the calls run while
	 * the data source key is switched to "dataSource3".
	 */
	@Autowired
	IRegentApiService iRegentApiService;
	
	@Autowired
	WSupplierMapper wSupplierMapper;
	

	/**
	 * The two Zhx clients are chosen the same way throughout this class: the F100 one when the
	 * interface row's version equals "F100", this one for any other version. Their replies differ,
	 * F100 reporting a boolean "Success" and this one a "success" string of "1".
	 */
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
	
	/**
	 * Runs a hand-built SQL string in configOrder to fetch store-manager rows as plain maps.
	 */
	@Autowired
	BaseMapper baseMapper;
	
	
	/**
	 * Used by sendMsg to push a text notice to employees by their user id.
	 */
	@Autowired
	IQYWeiXinService iqyWeiXinService;
	
	/**
	 * sendMsg reads the appid from the first row of this table; with no row or a blank appid no
	 * notice is sent.
	 */
	@Autowired
	WConfigcorpMapper wConfigcorpMapper;
	
	
	
	
    /**
     * The logger category is the LogInterceptor class, so the messages written here appear under
     * that class's logger name rather than this service's.
     */
    static Logger logger = Logger.getLogger(LogInterceptor.class);
	
	
	
	/**
	 * The CRUD methods down to updateByPrimaryKey pass straight through to the generated mapper;
	 * they return its affected-row counts or rows unchanged and add no checks of their own.
	 */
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
	

	/**
	 * Returns the mapper's per-member order counts as one map, with whatever column names the
	 * mapper query produces.
	 */
	@Override
	public Map<String, Object> selectOrderCount(String vipid) {

		return shoporderMapper.selectOrderCount(vipid);
	}



	/**
	 * Returns the rows of the mapper's orderList query for one order id as ordered maps;
	 * ordercalculation also reads the PayByPoint column from this query.
	 */
	@Override
	public List<LinkedHashMap<String, Object>> orderList(String orderId) {

		return 	shoporderMapper.orderList(orderId);
		
	
	}
	
	

	/**
	 * Places a single-line order. Orders with a usable promotionsid take the unit price from the
	 * promotion's store row and value a coupon directly; other orders first refresh the member
	 * from Zhx when that interface is active, then reprice through checkPrice. Postage comes from
	 * the goods, a free-shipping threshold or a province fee, and generateEshoporder builds the
	 * header. The coupon is consumed, the header and one detail row (sn 1) are inserted, and stock
	 * or promotion quantity is reduced. The result is the order time in milliseconds followed by
	 * "_1".
	 */
	@Override
	@Transactional(rollbackFor={Exception.class})
	public String createorder(Eshoporder eshoporder, Eshoporderdetail eshoporderdetail, Vip vip, 
			String wxid,String ticketno,String isRecom,String promotionsid,String amt_ticket,String postType,
			WGoods wGoods) {


		// A negative quantity is made positive before any amount is computed, so -2 is ordered as
		// 2 and every later total uses the positive value.
		if(eshoporderdetail.getQuantity() < 0){
			eshoporderdetail.setQuantity(eshoporderdetail.getQuantity() * -1);			
		}
		BigDecimal fullcut = BigDecimal.ZERO;
		BigDecimal cashpaper = BigDecimal.ZERO;
		// The goods row is loaded here by id, while the wGoods argument is used separately below
		// for postage, self-pickup, supplier and points, so both are expected to describe the same
		// goods.
		WGoods goods = wGoodsMapper.selectByPrimaryKey(eshoporderdetail.getGoodsid());
		// A null or inactive Zhx row only skips the member refresh in the non-promotion branch;
		// coupon redemption below looks up the active Zhx row again on its own.
		WInterfaceout wInterfaceout = (com.telmedor.ws.data.entity.WInterfaceout) iBaseService.selectByPrimaryKey("Zhx", WInterfaceoutMapper.class, "selectByPrimaryKey");
    	WSupplier supplier = null;
		// A supplier is looked up only for a non-null, non-zero supplier id; otherwise supplier
		// stays null, which later sends the warehouse choice through configuration and skips the
		// settlement fields on the detail row.
		if(goods.getSupplierid() != null && goods.getSupplierid() != 0){
			supplier = wSupplierMapper.selectByPrimaryKey(goods.getSupplierid());
		}
		// carts stays empty in the promotion branch and is still passed to generateEshoporder,
		// where the list only matters for the stock-based warehouse rule "5".
		List<WCart> carts = new ArrayList<WCart>();
		//限时抢购和特卖的需要取所有者表的售价
		if(promotionsid != null && !"".equals(promotionsid) && promotionsid.indexOf("null") < 0){
			// Reached only when promotionsid is non-null, non-empty and does not contain the text
			// "null", so a literal "null" from a request takes the ordinary branch. The key is
			// promotion, goods, colour and size; promotionsid must parse as an integer.
			WPromotionsstoreKey promotionsstoreKey = new WPromotionsstoreKey();
			promotionsstoreKey.setPromotionsid(Integer.valueOf(promotionsid));
			promotionsstoreKey.setGoodsid(eshoporderdetail.getGoodsid());
			promotionsstoreKey.setColorid(eshoporderdetail.getColorid());
			promotionsstoreKey.setSizeid(eshoporderdetail.getSizeid());
			WPromotionsstore promotionsstore = wPromotionsstoreMapper.selectByPrimaryKey(promotionsstoreKey);
			// If no promotion store row matches, the unit price stays whatever came in on
			// eshoporderdetail; a matching row with no promotion price falls back to the goods
			// list price.
			if(promotionsstore != null){
				if(promotionsstore.getPromotprice() == null)
					eshoporderdetail.setUnitprice(goods.getPrice());
				else
					eshoporderdetail.setUnitprice(promotionsstore.getPromotprice());
			}
			//特卖使用纸券
			if(ticketno != null && !ticketno.equals("") && !ticketno.equals("null")){
				// In the promotion branch the coupon is valued here rather than by checkPrice,
				// against a one-line basket whose amount is unit price times quantity, e.g. 45 × 2
				// = 90.
				List<HashMap<String, Object>> list = new ArrayList<HashMap<String,Object>>();
				List<String> goodslist= new ArrayList<String>();
				HashMap<String, Object> ht = new HashMap<String, Object>();
				ht.put("goodsid", eshoporderdetail.getGoodsid());
				ht.put("amountsum", eshoporderdetail.getUnitprice().multiply(BigDecimal.valueOf(eshoporderdetail.getQuantity())));
				list.add(ht);
				goodslist.add(eshoporderdetail.getGoodsid());
				
				// usableTickets returns the member's tickets that apply to these goods, each with
				// its number and the amount it may cover.
				List<HashMap<String, Object>> listTicket = iwVipTicketService.usableTickets(goodslist, vip.getVipid(), list);
				BigDecimal CashPaper = BigDecimal.ZERO;
				for(HashMap<String,Object> h : listTicket){
					String no = h.get("ticketno").toString();
					String amt = h.get("amountsum").toString();
					// Only the ticket whose number equals ticketno is valued: the discount is the
					// smaller of its face value and the eligible amount, e.g. face 50 against 30
					// eligible gives 30 and face 20 gives 20. If that ticket is not in the list,
					// CashPaper stays zero.
					if(ticketno.equals(no)){
						WVipticket wVipticket = wVipticketMapper.selectByPrimaryKey(Long.valueOf(no));
						WTicket wTicket = wTicketMapper.selectByPrimaryKey(wVipticket.getTicketid());
						int Parvalue = wTicket.getParvalue();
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
			
			// Ordinary branch: when the Zhx row exists and is active, the member is updated
			// through the F100 or the other Zhx client before the member type is read, so the type
			// reflects the external system.
			Viptype vipt = new Viptype();
			if(wInterfaceout != null && wInterfaceout.getActive() == 1){
				if("F100".equals(wInterfaceout.getVersion())){
					iZhxF100ApiService.updateVip(wInterfaceout, vip);
				}else{
					iZhxApiService.updateVip(wInterfaceout, vip);
				}
				
			}
			
			
			
			vipt = viptypeMapper.selectByPrimaryKey(vip.getViptypeid());
			// A one-line cart is built from the requested line so that checkPrice reprices it
			// exactly as it would a full cart, including promotions for this goods.
			WCart cart = new WCart();
			cart.setGoodsid(eshoporderdetail.getGoodsid());
			cart.setColorid(eshoporderdetail.getColorid());
			cart.setSizeid(eshoporderdetail.getSizeid());
			cart.setQuantity(eshoporderdetail.getQuantity());
			cart.setBarcode(eshoporderdetail.getBarcode());
			carts.add(cart);
			// checkPrice rewrites price and discount on the same WCart objects it receives and
			// returns that list under "wCarts", so cart and carts.get(0) are one object here and
			// cart.getDiscount() below reads the repriced rate.
			HashMap<String, Object> map = checkPrice(carts, vipt, vip, ticketno);
			carts = (List<WCart>) map.get("wCarts");
			if(carts.size() > 0){
				BigDecimal price = carts.get(0).getPrice();
				// A missing or zero discount rate is read as 10, meaning full price; rates are in
				// tenths, so 8 charges 80%.
				BigDecimal d = cart.getDiscount() == null || cart.getDiscount().compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.TEN : cart.getDiscount();
				eshoporderdetail.setUnitprice(price);
				eshoporderdetail.setDiscountrate(d);
				// The stored discount is the full price rebuilt from the rate minus the charged
				// price: price 80 at rate 8 gives 80/8 = 10.00, times 10 = 100, minus 80 = 20. The
				// division is rounded to 2 places half-up. Since d is never zero here, the else
				// branch is reached only for a negative rate.
				if(d.doubleValue() >0){
					eshoporderdetail.setDiscount(price.divide(d, 2, BigDecimal.ROUND_HALF_UP).multiply(BigDecimal.TEN).subtract(price));
				}else{
					eshoporderdetail.setDiscount(BigDecimal.TEN);
				}
			}
			// fullcut is the full-reduction amount found by checkPrice. checkPrice adds CashPaper
			// only when a ticket number was passed, so cashpaper can be null at this point; it is
			// read further down only when a ticket was actually found for this member.
			fullcut = (BigDecimal) map.get("fullcut");
			cashpaper = (BigDecimal) map.get("CashPaper");
		}
		
		//查找配置中有的配送部门
		WConfigExample example = new WConfigExample();
		// Config kind 21, number 1: its item value becomes the header's TpDepartmentid further
		// down. get(0) needs at least one such row, otherwise the order fails before anything is
		// written.
		example.createCriteria().andKindEqualTo("21").andConfignoEqualTo("1");
		WConfig config = wConfigMapper.selectByExample(example).get(0);
		
		//专柜销售的导购
		 example = new WConfigExample();
        // Config kind 44, number 1 is handed to generateEshoporder, where its item value selects
        // the warehouse rule: "3", "2", "4", "5", or the guide's department for any other value.
        example.createCriteria().andKindEqualTo("44").andConfignoEqualTo("1");
        WConfig config2 = wConfigMapper.selectByExample(example).get(0);
		// Amount is the repriced unit price times quantity; it feeds the free-shipping check, the
		// header total and the detail amount.
		BigDecimal Amount = eshoporderdetail.getUnitprice().multiply(BigDecimal.valueOf(eshoporderdetail.getQuantity()));
		
		BigDecimal unitPrice = eshoporderdetail.getUnitprice();

			//配送商品的运费     标志1的时候是包邮的  不需经过地区运费配置
			BigDecimal postage = wGoods.getPostage();
			// The goods' self-pickup flag is used as text and must be set; "1" exempts the goods
			// from the province fee below.
			String takeseft = wGoods.getTakeself().toString();
			WConfig wConfig_87 = wConfigMapper.selectByPrimaryKey((short) 87);
        	// Postage starts from the goods' own postage. Config 87's item value acts as a
        	// threshold: when Amount reaches it and the goods is not payable by points (paybypoint
        	// 0), postage becomes zero, e.g. threshold 99 and Amount 120 give 0. A blank value, or
        	// the text "null", disables the check.
        	if(wConfig_87.getItemvalue() != null && !wConfig_87.getItemvalue().equals("") && !wConfig_87.getItemvalue().equals("null") && Amount.compareTo(new BigDecimal(wConfig_87.getItemvalue())) >= 0 && goods.getPaybypoint() == 0){
        		postage = BigDecimal.ZERO;
        	}else if(postType != null && !postType.equals("") &&  postType.equals("province")  && !takeseft.equals("1")){
        		
    			// Province rule for goods that are not self-pickup: the first shipment row whose
    			// name matches the buyer's province through LIKE replaces the goods postage,
    			// higher or lower; with no match the goods postage stays.
    			WShipmentExample shipmentExample = new WShipmentExample();
    			shipmentExample.createCriteria().andNameLike(eshoporder.getBuyerProvince());
    			List<WShipment> shipments = wShipmentMapper.selectByExample(shipmentExample);
    			if(shipments != null && shipments.size() > 0){			
			    	postage = shipments.get(0).getFee();			
			   }
        	}
			
			// generateEshoporder returns a new header built from a copy of eshoporder with its own
			// id, delivery, warehouse, postage and status fields, and that result replaces
			// eshoporder from here on. The quantity passed as the header's total is this one
			// line's quantity.
			eshoporder = generateEshoporder(eshoporder, wxid,Amount, vip, eshoporderdetail.getQuantity(),config2,isRecom,postage,takeseft,fullcut,promotionsid,supplier,carts);
	
			
			// One timestamp serves as order No, order date, ComOrderNo and the returned reference,
			// so the caller can find the order from what it gets back.
			Date date = new Date();
			eshoporder.setNo(String.valueOf((date).getTime()));
			eshoporder.setDate(date);
			eshoporder.setComorderno(String.valueOf((date).getTime()));
			// The header's supplier id is taken from the wGoods argument, not from the goods row
			// loaded at the start.
			eshoporder.setSupplierid(wGoods.getSupplierid());
			//设置积分
			if(eshoporder.getPointorder() != null && eshoporder.getPointorder() == 1){
				// Sales points on point orders: with rate 0 they are the goods integral times
				// quantity, or 0 when the goods has none; with a rate, a set integral times
				// quantity is used, else price times rate times quantity, e.g. price 20, rate 100
				// and quantity 2 give 4000.
				Viptype vt = viptypeMapper.selectByPrimaryKey(vip.getViptypeid());
				Integer exchangerate = vt.getExchangerate();
				if(exchangerate == 0){
					eshoporder.setThissalespoint(wGoods.getIntegral() == null ? BigDecimal.ZERO : new BigDecimal(wGoods.getIntegral() * eshoporderdetail.getQuantity()));
				}else{
					eshoporder.setThissalespoint(wGoods.getIntegral() == null ? wGoods.getPrice().multiply(new BigDecimal(exchangerate)).multiply(new BigDecimal(eshoporderdetail.getQuantity())) : new BigDecimal(wGoods.getIntegral() * eshoporderdetail.getQuantity()));
				}
				
			}
		
			// Overwrites the TpDepartmentid that generateEshoporder copied from the template with
			// the kind-21 config value read above.
			eshoporder.setTpDepartmentid(config.getItemvalue());
			//新增订单
			WCart cart = new WCart();
			// A fresh cart line carries the repriced unit price captured before the header was
			// built, so the detail row stores the charged price.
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
				// Per-unit return points on a point order are the goods integral, or price times
				// the member type's rate truncated to an int when the goods has no integral.
				orderdetail.setIntegral(wGoods.getIntegral() == null ? wGoods.getPrice().multiply(
						new BigDecimal(viptypeMapper.selectByPrimaryKey(vip.getViptypeid()).getExchangerate())).intValue() : wGoods.getIntegral());
			}
			
			// Supplier settlement: type 1 records the supplier's discount as the deduction point,
			// type 2 records the goods' supplier price as the purchase amount; other types, or no
			// supplier, leave both unset.
			if(supplier!= null && supplier.getSettletype() == 1){
				orderdetail.setDeductionpoint(supplier.getDiscount());
			}else if(supplier!= null && supplier.getSettletype() == 2){
				orderdetail.setPurchaseamount(goods.getSupprice());
			}

			// The ticket must belong to this member. Its order id is set in memory; with an active
			// Zhx row usedZhxCoupon redeems it and saves the row only on success, otherwise it is
			// marked used here with status 1 and the current time.
			WVipticket wVipticket = new WVipticket();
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
				// A ticket that was found carries its ticket id and number, so its ticket
				// definition's used count rises by one and the header records the ticket number
				// and the cash value computed above. This does not depend on the outcome of the
				// remote redemption.
				WTicket wTicket = wTicketMapper.selectByPrimaryKey(wVipticket.getTicketid());
			 	wTicket.setUsed(wTicket.getUsed() + 1);
				wTicketMapper.updateByPrimaryKeySelective(wTicket);
				//表示该商品使用了套票
			 	eshoporder.setCashpaperno(String.valueOf(wVipticket.getTicketno()));
				eshoporder.setCashpaper(cashpaper);
			}	
			
			eshoporder.setSendtimes(BigDecimal.ZERO);
			logger.info("导购员ID：" + eshoporder.getDepartmentid());
			
			
			// The header is inserted before its detail row, and both before stock is touched, all
			// inside the method's transaction, so an exception in the stock update also removes
			// them.
			shoporderMapper.insertSelective(eshoporder);
			eshoporderdetailMapper.insertSelective(orderdetail);
			//限时抢购和特卖数量操作 
			if(eshoporder.getOrderkind() == 2){
				// generateEshoporder keeps kind 2 only when the incoming header had kind 2. For
				// kind 2 the promotion's remaining quantity drops by the ordered quantity and the
				// store's total sold rises, while store quantity itself is not changed. Every
				// other kind goes through alterInventory, which lowers quantity and raises total
				// sold, and the returned row is saved here. The kind-2 path needs a numeric
				// promotionsid and existing promotion store and store rows.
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
			// isRecom must not be null for the check above. A recommendation order records the
			// gift as received now for this member, promotion and line, so promotionsid must then
			// parse as an integer.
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
		// Returns the same timestamp used for No and ComOrderNo, followed by "_1", whichever
		// branch was taken.
		return String.valueOf((date).getTime()) + "_" + "1";
	}



    /**
     * Redeems a member ticket. Config 30's item value names a department whose code is sent with a
     * remote redemption, so that config row and department are read first. A ticket whose
     * definition has online flag 1 is marked used locally with no remote call. Otherwise the
     * remote reply decides: only a successful reply marks the ticket used, and on any other reply
     * the row is not saved here.
     */
    public void usedZhxCoupon(WInterfaceout wInterfaceout, WVipticket wVipticket,Vip vip) {
        WConfig wConfig = wConfigMapper.selectByPrimaryKey(Short.valueOf("30"));
        Department department = departmentMapper.selectByPrimaryKey(wConfig.getItemvalue());

        WTicket wTicket = wTicketMapper.selectByPrimaryKey(wVipticket.getTicketid());
        // updateByPrimaryKey writes every column, so the order id that the caller set on
        // wVipticket is saved together with status 1 and the use time.
        if(wTicket!=null && wTicket.getOnlineflag()!=null && wTicket.getOnlineflag()==1){
            // 线上优惠券
            wVipticket.setStatus(Byte.valueOf("1"));
            wVipticket.setUsetime(new Date());
            wVipticketMapper.updateByPrimaryKey(wVipticket);
        }else if(wTicket.getOnlineflag()!=null && wTicket.getOnlineflag()==1){
            wVipticket.setStatus(Byte.valueOf("1"));
            wVipticket.setUsetime(new Date());
            wVipticketMapper.updateByPrimaryKey(wVipticket);
        }else if("F100".equals(wInterfaceout.getVersion())) {
            // F100 interfaces reply with a boolean "Success"; the other Zhx client, used for every
            // other version, replies with a "success" string that must be "1". The ticket number,
            // department code, member and face value are sent in both cases.
            JSONObject jsonObject = iZhxF100ApiService.TakeVipTicket(wInterfaceout,String.valueOf(wVipticket.getTicketno()), department.getCode(),vip.getVip(),wTicket.getParvalue());
            if (jsonObject != null) {
                boolean success = jsonObject.getBoolean("Success");
                if (success){
                    wVipticket.setStatus(Byte.valueOf("1"));
                    wVipticket.setUsetime(new Date());
                    wVipticketMapper.updateByPrimaryKey(wVipticket);
                }
            }
        }else{
            JSONObject jsonObject = iZhxApiService.TakeVipTicket(wInterfaceout, String.valueOf(wVipticket.getTicketno()), department.getCode(),vip.getVip(),wTicket.getParvalue());
            if (jsonObject != null) {
                String success = jsonObject.getString("success");
                if ("1".equals(success)){
                    wVipticket.setStatus(Byte.valueOf("1"));
                    wVipticket.setUsetime(new Date());
                    wVipticketMapper.updateByPrimaryKey(wVipticket);
                }
            }
        }
    }

    /**
     * Checks out a multi-line cart as one order per supplier. Kind-1 orders are repriced with
     * checkPrice; lines are grouped by supplier id, and the full-reduction and coupon amounts are
     * split between the groups in proportion to their subtotals plus postage. Each group gets its
     * own header from generateEshoporder, all sharing one ComOrderNo, followed by its detail rows,
     * stock changes and cart deletions. The coupon is redeemed and counted once, with the first
     * group. Returns the shared timestamp followed by "_1".
     */
    @Override
    @Transactional(rollbackFor=Exception.class)
    public String createorder2(Vip vip, List<WCart> wCarts, Eshoporder eshoporder, String wxid, String employeeid , String ticketno ,
                               String amt_ticket ,String postType,BigDecimal goodsPost ,String takeseft,String promotionsid) {

        // This one date is the ComOrderNo and order date of every supplier order created below,
        // which ties them together as one checkout; the return value is built from it too.
        Date date = new Date();

        WConfigExample wConfigExample = new WConfigExample();
        wConfigExample.createCriteria().andKindEqualTo("21").andConfignoEqualTo("1");
        // Same configuration rows as createorder: kind 21 supplies TpDepartmentid, kind 44 the
        // warehouse rule and config 87 the free-shipping threshold; each kind query needs at least
        // one row.
        WConfig config = wConfigMapper.selectByExample(wConfigExample).get(0);

        wConfigExample = new WConfigExample();
        wConfigExample.createCriteria().andKindEqualTo("44").andConfignoEqualTo("1");
        WConfig config2 = wConfigMapper.selectByExample(wConfigExample).get(0);
        WConfig wConfig_87 = wConfigMapper.selectByPrimaryKey(Short.valueOf("87"));
        Viptype viptype = viptypeMapper.selectByPrimaryKey(vip.getViptypeid());
        HashMap<String, Object> amt = new HashMap<>();
        // Only ordinary orders (kind 1) are repriced; other kinds keep the cart prices as given,
        // and amt stays empty so fullcut and cashpaper become zero below.
        if (eshoporder.getOrderkind() == 1) {//抵价-检测是否合法
            amt = checkPrice(wCarts,viptype,vip,ticketno);
            wCarts = (List<WCart>) amt.get("wCarts");
        }
        //根据供应商分组
        HashMap<Integer,List<WCart>> m = new HashMap<>();
        // amountsum and post_all cover the whole cart and form the denominator of the split below.
        // Lines are grouped by supplier id into m; HashMap accepts a null key, so lines without a
        // supplier id form a group of their own.
        BigDecimal amountsum = BigDecimal.ZERO;
        BigDecimal post_all = BigDecimal.ZERO;
        for(WCart wCart:wCarts){
            amountsum = amountsum.add(wCart.getPrice().multiply(new BigDecimal(wCart.getQuantity())));

            post_all  = post_all.add(wCart.getPostFee()==null?BigDecimal.ZERO:wCart.getPostFee());

            if(m.containsKey(wCart.getSupplierid())){
                List<WCart> l =  m.get(wCart.getSupplierid());
                l.add(wCart);
                m.put(wCart.getSupplierid(),l);
            }else{
                List<WCart> l = new ArrayList<>();
                l.add(wCart);
                m.put(wCart.getSupplierid(),l);
            }
        }

        // Missing map entries, as when nothing was repriced or no ticket was given, count as zero.
        BigDecimal cashpaper = amt.get("CashPaper")==null?BigDecimal.ZERO:(BigDecimal) amt.get("CashPaper");
        BigDecimal fullcut = amt.get("fullcut")==null?BigDecimal.ZERO:(BigDecimal) amt.get("fullcut");
        int count =0 ;
        BigDecimal fullcut_sup_all = BigDecimal.ZERO;
        BigDecimal cashpaper_sup_all = BigDecimal.ZERO;
        // count numbers the groups in HashMap key order, and that order alone decides which group
        // is first (coupon redemption) and which is last (remainder of the split).
        for(Integer x: m.keySet()){
            WSupplier wSupplier = null;
            // A supplier id of null or 0 leaves wSupplier null, so generateEshoporder chooses the
            // warehouse by configuration instead of shipping from the supplier's department.
            if(x!=null && x!=0) {
                 wSupplier = wSupplierMapper.selectByPrimaryKey(x);
            }
            count++;
            List<WCart> l = m.get(x);
            BigDecimal amountsum_sup = new  BigDecimal(0);
            int qtysum_sup = 0;
            // The goodsPost and postType arguments are overwritten for each group: postage starts
            // at zero and is rebuilt from this group's own lines.
            goodsPost = BigDecimal.ZERO;
            postType = "";
            int integralSum = 0;
            for(WCart wCart:l){
                amountsum_sup = amountsum_sup.add(wCart.getPrice().multiply(new BigDecimal(wCart.getQuantity())));
                qtysum_sup +=wCart.getQuantity();
                // A line with post type 1 puts the group on the province rule; lines with post
                // type 0 raise the group's postage to their own fee when it is larger, so fees 5
                // and 8 give 8.
                if(wCart.getPostType()!=null && wCart.getPostType()==(byte)1){
                    postType = "province";
                }
                if(wCart.getPostType()!=null && wCart.getPostType()==(byte)0 && wCart.getPostFee().compareTo(goodsPost)==1){
                    goodsPost = wCart.getPostFee();
                }
                // On point orders each line adds the goods integral times quantity, or truncated
                // price times the member type's rate times quantity when the goods has no
                // integral.
                if(eshoporder.getPointorder()!=null && eshoporder.getPointorder() == 1 ){
                    WGoods wGoods = wCart.getwGoods();
                    integralSum += wGoods.getIntegral()==null?wGoods.getPrice().intValue()*viptype.getExchangerate().intValue()*wCart.getQuantity():(wGoods.getIntegral()*wCart.getQuantity());
                }
            }
            // The threshold is compared with the whole cart's amountsum, not this group's
            // subtotal, so a cart that reaches it frees the postage of every group.
            if(wConfig_87.getItemvalue()!=null && !wConfig_87.getItemvalue().equals("") && !wConfig_87.getItemvalue().equals("null") && amountsum.compareTo(new BigDecimal(wConfig_87.getItemvalue()))>=0 ){//满额包邮
                goodsPost = BigDecimal.ZERO;
            }else if(postType !=null && !postType.equals("") && postType.equals("province") &&  !takeseft .equals("1")) {//地区
                // Province rule, skipped for self-pickup: the first shipment row matching the
                // buyer's province replaces the group's postage only when its fee is higher, e.g.
                // province 12 against goods 8 gives 12.
                WShipmentExample wShipmentExample = new WShipmentExample();
                wShipmentExample.createCriteria().andNameLike(eshoporder.getBuyerProvince());

                List<WShipment>  wShipments = wShipmentMapper.selectByExample(wShipmentExample);
                if(wShipments!=null&&wShipments.size()>0&& wShipments.get(0).getFee().compareTo(goodsPost)==1){
                    goodsPost=wShipments.get(0).getFee();
                }
            }
            BigDecimal fullcut_sup = BigDecimal.ZERO;
            BigDecimal cashpaper_sup = BigDecimal.ZERO;
            // Every supplier but the last gets its share of the order-wide full-cut and coupon
            // amounts: (subtotal + its postage) × total ÷ (cart amount + cart post fees), rounded
            // to 2 places half-up. The last supplier takes the total minus what was
            // already handed out, so the shares always add up to the total. For example, a fullcut
            // of 10 over three equal suppliers gives 3.33, 3.33 and 3.34.
            if(m.size()>count) {

                fullcut_sup = ((amountsum_sup.add(goodsPost)).multiply(fullcut)).divide(amountsum.add(post_all),2,BigDecimal.ROUND_HALF_UP);

                fullcut_sup_all = fullcut_sup_all.add(fullcut_sup);

                cashpaper_sup = ((amountsum_sup.add(goodsPost)).multiply(cashpaper)).divide(amountsum.add(post_all),2,BigDecimal.ROUND_HALF_UP);

                cashpaper_sup_all = cashpaper_sup_all.add((cashpaper_sup));

            }else{

                fullcut_sup = fullcut.subtract(fullcut_sup_all);//总额-小计（其他）   除最后一个供应商外按比例分


                cashpaper_sup = cashpaper.subtract(cashpaper_sup_all);//总额-小计（其他）   除最后一个供应商外按比例分
            }
            // The same template header is passed for every group; generateEshoporder works on a
            // clone, so each group starts from the same buyer fields. isRecom is "0", and
            // fullcut_sup becomes the group's discount money only when the template's kind is 1.
            Eshoporder eshoporder_sup = generateEshoporder(eshoporder, wxid, amountsum_sup, vip, qtysum_sup, config2, "0",goodsPost,takeseft,fullcut_sup,promotionsid,wSupplier,l);
            // With several groups each order takes its No from the current time; with a single
            // group No equals ComOrderNo.
            if(m.size()>1){
                Date date2 = new Date();
                eshoporder_sup.setNo(String.valueOf(date2.getTime()));
            }else{
                eshoporder_sup.setNo(String.valueOf(date.getTime()));
            }
            eshoporder_sup.setDate(date);
            eshoporder_sup.setComorderno(String.valueOf(date.getTime()));
            //供应商编号
            eshoporder_sup.setSupplierid(x);
          // On point orders the group's summed points replace whatever sales points
          // generateEshoporder set.
          if(eshoporder.getPointorder()!=null && eshoporder.getPointorder() == 1){
                eshoporder_sup.setThissalespoint(new BigDecimal(integralSum));
          }
            //发货部门

            eshoporder_sup.setTpDepartmentid(config.getItemvalue());

            // The ticket is looked up again for every group, and each group's header records the
            // ticket number and its own share of the coupon value, but only the first group
            // redeems it, so the saved ticket row points at the first group's order. Later groups
            // neither call Zhx nor save the ticket.
            WVipticket wVipticket = new WVipticket();
            if(ticketno!=null && !ticketno.equals("")) {
                WVipticketExample wVipticketExample = new WVipticketExample();
                wVipticketExample.createCriteria().andVipidEqualTo(vip.getVipid()).andTicketnoEqualTo(Long.valueOf(ticketno));
                List<WVipticket> wViptickets = wVipticketMapper.selectByExample(wVipticketExample);
                if (wViptickets.size() > 0) {
                    wVipticket = wViptickets.get(0);
                    wVipticket.setEshoporderid(eshoporder_sup.getEshoporderid());
                    WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
                    wInterfaceoutExample.createCriteria().andActiveEqualTo(Byte.valueOf("1")).andSubsystemEqualTo("Zhx");
                    List<WInterfaceout> wInterfaceouts = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
                    if (count > 1) {
                        // 优惠券已随第一个供应商订单核销
                    } else if (wInterfaceouts != null && wInterfaceouts.size() > 0) {
                        usedZhxCoupon(wInterfaceouts.get(0), wVipticket,vip);
                    } else {
                        wVipticket.setUsetime(new Date());
                        wVipticket.setStatus((byte) 1);
                        wVipticketMapper.updateByPrimaryKeySelective(wVipticket);
                    }

                }
            }
            if (wVipticket.getTicketid() != null && !wVipticket.getTicketid().equals("") && wVipticket.getTicketno() != null && !wVipticket.getTicketno().equals("")) {
                // The ticket definition's used count rises once, with the first group, however
                // many supplier orders share the coupon.
                if (count == 1) {
                    WTicket wTicket = wTicketMapper.selectByPrimaryKey(wVipticket.getTicketid());
                    wTicket.setUsed(wTicket.getUsed() + 1);
                    wTicketMapper.updateByPrimaryKeySelective(wTicket);
                }
                eshoporder_sup.setCashpaperno(String.valueOf(wVipticket.getTicketno()));
                eshoporder_sup.setCashpaper(cashpaper_sup);
            }

            // The group header is inserted before its detail rows; sn numbers the lines from 1
            // within each group.
            shoporderMapper.insertSelective(eshoporder_sup);
            int sn = 1;
            for (WCart wCart : l) {
                // Promotion orders (kind 2) price each line at the promotion price times cart
                // quantity, but the quantity taken from the promotion and added to total sold is
                // the "qty" field of the line's JSON description; store quantity itself is not
                // changed.
                if(eshoporder_sup.getOrderkind()==2){
                    com.alibaba.fastjson.JSONObject des_json = com.alibaba.fastjson.JSONObject.parseObject(wCart.getDec());
                    WPromotionsstoreKey wPromotionsstoreKey = new WPromotionsstoreKey();
                    wPromotionsstoreKey.setGoodsid(wCart.getGoodsid());
                    wPromotionsstoreKey.setColorid(wCart.getColorid());
                    wPromotionsstoreKey.setSizeid(wCart.getSizeid());
                    wPromotionsstoreKey.setPromotionsid(Integer.valueOf(promotionsid));
                    WPromotionsstore wPromotionsstore = wPromotionsstoreMapper.selectByPrimaryKey(wPromotionsstoreKey);
                    BigDecimal amount = wPromotionsstore.getPromotprice().multiply(new BigDecimal(wCart.getQuantity()));
                    wCart.getPrice();
                    Eshoporderdetail eshoporderdetail = generateEshoporderdetail(eshoporder_sup.getEshoporderid(),sn,amount,wCart,employeeid);
                    eshoporderdetail.setBarcode(wCart.getBarcode());
                    eshoporderdetailMapper.insertSelective(eshoporderdetail);
                    wPromotionsstore.setPromotqty(wPromotionsstore.getPromotqty() - Integer.valueOf(des_json.get("qty").toString()));
                    wPromotionsstoreMapper.updateByPrimaryKeySelective(wPromotionsstore);
                    WStoreKey wStoreKey = new WStoreKey();
                    wStoreKey.setGoodsid(wCart.getGoodsid());
                    wStoreKey.setColorid(wCart.getColorid());
                    wStoreKey.setSizeid(wCart.getSizeid());
                    WStore wStoreTmp = wStoreMapper.selectByPrimaryKey(wStoreKey);
                    wStoreTmp.setTotalsell(wStoreTmp.getTotalsell()+Integer.valueOf(des_json.get("qty").toString()));
                    wStoreMapper.updateByPrimaryKeySelective(wStoreTmp);
                    sn++;
                }else {
                    // Other kinds: the line amount is cart price times quantity, and a missing
                    // discount rate counts as 10.
                    BigDecimal price = wCart.getPrice();
                    BigDecimal amount = price.multiply(new BigDecimal(wCart.getQuantity()));
                    BigDecimal discount = wCart.getDiscount() == null ? BigDecimal.TEN : wCart.getDiscount();
                    WGoods wGoods =  wCart.getwGoods();
                    int integral = 0;
                    // Per-unit return points are recorded only on ordinary (kind 1) orders: the
                    // goods integral, or truncated price times the member type's rate.
                    if(eshoporder_sup.getOrderkind() == 1){
                        integral = wGoods.getIntegral()==null?wGoods.getPrice().intValue()*viptype.getExchangerate().intValue():(wGoods.getIntegral());
                    }
                    Eshoporderdetail eshoporderdetail = generateEshoporderdetail(eshoporder_sup.getEshoporderid(),sn,amount,wCart,employeeid);
                    eshoporderdetail.setDiscountrate(discount);
                    // A zero rate records a zero discount (price minus itself). Otherwise the same
                    // formula as in createorder applies: price 72 at rate 9 gives 72/9 = 8.00,
                    // times 10 = 80, minus 72 = 8.
                    if(discount.compareTo(BigDecimal.ZERO)==0){
                        eshoporderdetail.setDiscount(wCart.getPrice().subtract(wCart.getPrice()));
                    }else{
                        eshoporderdetail.setDiscount((wCart.getPrice().divide(discount,2,BigDecimal.ROUND_HALF_UP).multiply(BigDecimal.TEN)).subtract(wCart.getPrice()));
                    }
                    eshoporderdetail.setIntegral(integral);
                    // Supplier settlement fields follow the same rule as in createorder: type 1
                    // stores the supplier discount, type 2 the goods' supplier price.
                    if(wSupplier!=null && wSupplier.getSettletype() ==  1){
                        eshoporderdetail.setDeductionpoint(wSupplier.getDiscount());
                    }else if(wSupplier!=null && wSupplier.getSettletype() == 2){
                        eshoporderdetail.setPurchaseamount(wGoods.getSupprice());
                    }
                    eshoporderdetailMapper.insertSelective(eshoporderdetail);
                    //库存变化
                    WStore wStore = alterInventory(wCart.getGoodsid(), wCart.getColorid(), wCart.getSizeid(), wCart.getQuantity());
                    // alterInventory only computes the new quantity and total sold; this update is
                    // what saves them.
                    wStoreMapper.updateByPrimaryKeySelective(wStore);
                    sn++;
                }
                //购物车删除
                WCartKey wCartKey = new WCartKey();
                // The cart row is deleted by member, goods, colour, size and a buy kind equal to
                // the order kind, so only the matching cart row of that kind is removed.
                wCartKey.setVipid(vip.getVipid());
                wCartKey.setGoodsid(wCart.getGoodsid());
                wCartKey.setColorid(wCart.getColorid());
                wCartKey.setSizeid(wCart.getSizeid());
                wCartKey.setBuykind(eshoporder_sup.getOrderkind());
                wCartMapper.deleteByPrimaryKey(wCartKey);
            }
        }
        // The returned reference is the shared ComOrderNo timestamp with "_1", not the No of any
        // single supplier order.
        return String.valueOf(date.getTime()) + "_" + "1";
    }

    /**
     * Orders a guide's saved cart rows for self-pickup. Each row is reloaded by its id, so only
     * the ids of the passed rows matter. The first row decides the employee, and its member unless
     * blank; the employee's department becomes the send warehouse. salescreateorder then prices,
     * inserts and reserves stock.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public String createorder3(List<WGcart> wGcarts,Vip vip) {
        // 导购购物车下单：按保存的购物车行取导购和购物车绑定的会员（未绑定时为当前会员），门店自提
        List<WGcart> list = new ArrayList<WGcart>();
        for (WGcart wGcart : wGcarts) {
            list.add(wGcartMapper.selectByPrimaryKey(wGcart.getGcartid()));
        }
        String vipid = list.get(0).getVipid();
        Vip buyer = vipMapper.selectByPrimaryKey(vipid == null || vipid.equals("") ? vip.getVipid() : vipid);
        Eshoporder eshoporder = new Eshoporder();
        eshoporder.setVipid(buyer.getVipid());
        eshoporder.setEmployeeid(list.get(0).getEmployeeid());
        eshoporder.setOrderkind((byte) 1);
        eshoporder.setPointorder((byte) 0);
        eshoporder.setDeliverytype("门店自提");
        eshoporder.setSendWarehouseid(employeeMapper.selectByPrimaryKey(eshoporder.getEmployeeid()).getDepartmentid());
        // An empty ticket, empty post type, zero postage and takeseft "0" are passed; the order
        // kind is 1, so checkPrice2 reprices the rows.
        salescreateorder(buyer, list, eshoporder, eshoporder.getEmployeeid(), "", "", BigDecimal.ZERO, "0");
        // generateEshoporder2 sets No on the header it receives and returns that same object, so
        // eshoporder here already holds the No assigned during creation.
        return eshoporder.getNo() + "_" + "1";
    }


	
	
	
	
	
	
	
	





	

	/**
	 * Builds a new, unsaved header from a template for one group of lines. It geocodes the buyer
	 * address, clones the template, assigns a fresh id and a payment label, chooses delivery type,
	 * send warehouse and postage, sets status fields by order kind, makes sure the member is
	 * linked to the guide or assigns a store manager, and fills discount, promotion description
	 * and department. The template's own fields are only read.
	 */
	public Eshoporder generateEshoporder(Eshoporder shoporder, String wxid, BigDecimal amountsum,
			Vip vip, int qtysum, WConfig config, String isRecom, BigDecimal goodsPost, String takeseft, 
			BigDecimal fullcut, String promotionsid, WSupplier wSupplier, List<WCart> list) {
		
		// The member is reloaded so that the department used by rule "4" and the guide lookups are
		// current.
		vip = vipMapper.selectByPrimaryKey(vip.getVipid());

		// The geocoder reply must contain result.location with lng and lat; they are the buyer
		// coordinates for the nearest-warehouse rules, and this lookup runs for every order,
		// whatever its delivery type.
		com.alibaba.fastjson.JSONObject json =  MapTools.geocoder(shoporder.getBuyerProvince() + shoporder.getBuyerCity() + shoporder.getDistrict() + shoporder.getAddress(), shoporder.getBuyerCity());
		com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(json.get("result").toString());
		com.alibaba.fastjson.JSONObject location = com.alibaba.fastjson.JSONObject.parseObject(result.get("location").toString());
		String lng1=location.get("lng").toString();
		String lat1=location.get("lat").toString();

		Eshoporder eshoporder = new Eshoporder();
		// Working on a clone lets createorder2 reuse one template for every supplier group.
		eshoporder = (Eshoporder)shoporder.clone();
		// The new id is generated before anything is inserted; callers use
		// eshoporder.getEshoporderid() from the returned header for detail rows and tickets.
		String EShopOrderID = dbUtil.generateTableID("EShopOrder", "EShopOrderID");
		eshoporder.setEshoporderid(Integer.valueOf(EShopOrderID));
		eshoporder.setType("微店订单");
		
		// Payment type code "0" becomes the WeChat payment label and any other code the Alipay
		// label; the template's code must be set.
		if(shoporder.getPaymenttype().equals("0")){
			eshoporder.setPaymenttype("微信支付");
		}else {
			eshoporder.setPaymenttype("支付宝支付");
		}

		// postfee starts as the caller's postage and is zeroed below for self-pickup,
		// recommendation orders and kind-3 orders.
		BigDecimal postfee = goodsPost;

		// Without a supplier the delivery rules below apply; with one, the order ships by express
		// from the supplier's department.
		if(wSupplier == null){
			// Point orders: delivery type "0" ships by express from the first default department,
			// or with an empty warehouse id when there is none; any other value is self-pickup
			// with no postage.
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
					// Ordinary orders with delivery type "0" ship by express, and config kind 44's
					// item value picks the warehouse: "3" nearest, "2" the default department, "4"
					// the member's department, "5" a stock-holding depot through Zhx, anything
					// else the guide's department.
					eshoporder.setDeliverytype("快递上门");
					eshoporder.setSendWarehouseid("");
					//最近仓发货（系统）
					if(config.getItemvalue().equals("3")){
						// Candidates are e-shop sending departments with both coordinates and
						// route flag 1. Distance 0 marks "nothing chosen yet"; each closer
						// department replaces the choice, and blank coordinates are skipped. With
						// no candidates the warehouse id stays empty.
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
						// Rule "5" applies only with an active Zhx row. The cart barcodes are
						// joined with commas, e.g. A1,B2, and sent to the F100 or the other Zhx
						// stock query according to the interface version.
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
												String oldDept = deptList.get(j).toString();
												boolean isExist = false;
												for(int k=0;k<tempDeptList.size();k++){
													String tempDept = tempDeptList.get(k);
													if(oldDept.equals(tempDept)){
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
									// Among the surviving codes that match a route-flag-1
									// department, the lowest grade wins. A tie at that grade
									// resets sendDepartment to an empty Department while
									// grade_count counts the tie, and the next loop breaks it by
									// distance to the buyer. Grade 0 also stands for "nothing
									// chosen yet".
									int grade = 0;
									int grade_count = 0;
									for(int i=0;i<deptList.size();i++){
										String code = deptList.get(i).toString();
										DepartmentExample example = new DepartmentExample();
										example.createCriteria().andCodeEqualTo(code).andRouteflagEqualTo((byte)1);
										List<Department> departments = departmentMapper.selectByExample(example);
										if(departments != null && departments.size() > 0){
											Department department = departments.get(0);
											// The list entry is replaced by its Department so that
											// the tie-break loop can read grade and coordinates.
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
									// sendDepartment is never null here; when nothing qualified it
									// is the empty Department created above and the warehouse id
									// becomes its null department id.
									eshoporder.setSendWarehouseid(sendDepartment == null ? null : sendDepartment.getDepartmentid());
								}
							}
						}else{
							eshoporder.setSendWarehouseid("");
						}
					} else{
						//导购仓发货
						if(shoporder.getEmployeeid() != null && !"".equals(shoporder.getEmployeeid())){
							// Fallback rule: the guide's own department ships the order when the
							// guide exists and has a department id; otherwise the warehouse id is
							// empty.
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
						// A recommendation order on express delivery pays no postage, whichever
						// warehouse rule ran.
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
			// With a supplier the order always ships by express from the supplier's department,
			// and postage stays as passed in, even for point orders.
			eshoporder.setSendWarehouseid(wSupplier.getDepartmentid());
		}
		eshoporder.setPostFee(postfee);
		eshoporder.setQuantitysum(qtysum);


		// A new header starts not posted, not sent and not locked, and is marked as coming from
		// the "wx" platform with the caller's wxid.
		eshoporder.setTallyflag(false); //过账标志
		eshoporder.setVipid(vip.getVipid());
		eshoporder.setCarriermen(shoporder.getCarriermen()); //配送人
		eshoporder.setSendFlag(false);
		eshoporder.setLockFlag(false);
		eshoporder.setFromPlatform("wx");
		eshoporder.setWxid(wxid);
		// Recommendation orders and kind-3 orders are stored finished, audited and paid, with
		// buyer memo "FINISH" and every amount, postage and point field zero, so nothing remains
		// to pay. Otherwise kind 2 stays 2, anything else becomes 1, and the order waits for
		// payment (flag 3, audit 0, unpaid) with amountsum as its total.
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

		// With a guide on the template, a WGuide link between member and guide is created when
		// missing, as the default when the member had no guide before. Without a guide, the first
		// employee of config 30's department whose position equals the store-manager value becomes
		// the order's guide.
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
		// Only kind-1 orders carry the full reduction as discount money; other kinds keep whatever
		// the template had.
		if(shoporder.getOrderkind().byteValue() == 1){
			eshoporder.setDiscountmoney(fullcut);
		}
		// For a type-3 promotion the description lists its tiers by payment descending, each
		// written as the full-reduction phrase with whole numbers, joined with a full-width comma;
		// substring(1) drops the leading comma. Tiers 200/30 and 100/10 thus give two phrases, the
		// larger first.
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
		// Config 267 sets the order's department: "1" the guide's department when both exist, "2"
		// the chosen send warehouse; any other value leaves the department copied from the
		// template.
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

	/**
	 * Builds an unsaved detail row from a cart line: quantity, unit price, ids, barcode and guide
	 * come from the arguments, the amount is whatever the caller computed, and the package count
	 * is the goods' value or 1 when unset. The goods row must exist.
	 */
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
		// Returns the stock row with quantity lowered and total sold raised by buyQty, e.g. 10 on
		// hand and 3 bought give 7 on hand; nothing is written here, so every caller saves the
		// returned row itself. The row for goods, colour and size must exist.
		WStoreKey key = new WStoreKey();
		key.setGoodsid(goodsid);
		key.setColorid(colorid);
		key.setSizeid(sizeid);
		WStore store= wStoreMapper.selectByPrimaryKey(key);
		store.setQuantity(store.getQuantity() - buyQty);
		store.setTotalsell(store.getTotalsell() + buyQty);
		return store;
	}
	
	/**
	 * Moves the order's exchanged points from the member's usable points to frozen points, in
	 * memory only; if any of the three values is null the member is returned unchanged.
	 */
	public Vip Freeze(Eshoporder eshoporder, Vip vip) {
		if(vip.getUsablepoint() != null && eshoporder.getExchangedpoint() != null && vip.getFreezepoint() != null){
			vip.setUsablepoint(vip.getUsablepoint().subtract(eshoporder.getExchangedpoint()));
			vip.setFreezepoint(vip.getFreezepoint().add(eshoporder.getExchangedpoint()));
		}
		return vip;
	}




    /**
     * Cancels an order and undoes what creation did. When orders are kept in Zhx, the remote order
     * must be cancelled first; only then is the local order saved as cancelled, its stock or
     * promotion quantities restored and its tickets released locally and remotely. When the remote
     * side does not confirm, nothing is written.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void cancelOrder(String orderid, Vip vip) {

        Eshoporder eshoporder = shoporderMapper.selectByPrimaryKey(Integer.valueOf(orderid));

        // Flag 1 and the cancel time stay in memory until the cancel decision below; they are
        // saved only when cancel ends up true.
        eshoporder.setOrderFlag((short) 1);     //订单作废
        eshoporder.setConceltime(new Date());   //作废时间

        //退货库存调整
        EshoporderdetailExample example = new EshoporderdetailExample();
        example.createCriteria().andEshoporderidEqualTo(eshoporder.getEshoporderid());
        List<Eshoporderdetail> list = eshoporderdetailMapper.selectByExample(example);


        WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
        wInterfaceoutExample.createCriteria()
                .andSubsystemEqualTo("Zhx")
                .andActiveEqualTo((byte) 1);
        List<WInterfaceout> wInterfaceouts = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);

        WInterfaceconfigExample wInterfaceconfigExample = new WInterfaceconfigExample();
        // A Zhx interface config row with parameter 1 set to "2" means orders are kept in Zhx.
        // Without such a row, or without an active Zhx interface, the order is cancelled locally
        // straight away.
        wInterfaceconfigExample.createCriteria().andSubsystemEqualTo("Zhx").andParamidEqualTo((short) 1).andParamvalueEqualTo("2");
        int count2 = wInterfaceconfigMapper.countByExample(wInterfaceconfigExample);

        // 对接Zhx订单时，需外部系统取消成功后才允许本地取消
        boolean cancel = false;
        if (wInterfaceouts == null || !CollectionUtils.isNotEmpty(wInterfaceouts) || count2 <= 0) {
            cancel = true;
        } else {
            // The remote order is looked up by No. It is cancelled remotely only when its status
            // is present and is neither "30" nor "40"; a cancel reply whose "success" is "1"
            // allows the local cancel.
            JSONObject obj = iZhxApiService.ECQueryOrderStatus(wInterfaceouts.get(0), eshoporder.getNo());
            String success = obj.getString("success");
            if ("1".equals(success)) {
                JSONArray ord = obj.getJSONArray("obj");
                if (ord != null && !ord.isEmpty()) {
                    String status = ord.getJSONObject(0).getString("order_sys_status");
                    if (StringUtils.isNotBlank(status) && !status.equals("30") && !status.equals("40")) {
                        obj = iZhxApiService.ECOrderCancel(wInterfaceouts.get(0), eshoporder.getNo());
                        if (obj != null && !obj.isEmpty()) {
                            String result = obj.getString("success");
                            if ("1".equals(result)) {
                                cancel = true;
                            }
                        }
                    }
                }
            }
        }

        if (cancel) {
            shoporderMapper.updateByPrimaryKeySelective(eshoporder);
            // Kind-2 orders reserved no store quantity, so only promotion quantity and total sold
            // are given back. The promotion used is the first running, not stopped, type-1
            // promotion; when none is running the line gets nothing back.
            if (eshoporder.getOrderkind().intValue() == 2) {
                for (Eshoporderdetail eshoporderdetail : list) {
                    int qty = eshoporderdetail.getQuantity();
                    Date date = new Date();
                    // 修改表w_promotionsstore的促销数量
                    WPromotionsExample promotionsExample = new WPromotionsExample();
                    promotionsExample.createCriteria().andBegintimeLessThanOrEqualTo(date)
                            .andEndtimeGreaterThanOrEqualTo(date).andPromottypeEqualTo((byte) 1).andStopflagEqualTo((byte) 0);
                    List<WPromotions> promotionslist = wPromotionsMapper.selectByExample(promotionsExample);
                    if (promotionslist.size() > 0) {
                        WPromotionsstoreKey key = new WPromotionsstoreKey();
                        key.setPromotionsid(promotionslist.get(0).getPromotionsid());
                        key.setGoodsid(eshoporderdetail.getGoodsid());
                        key.setColorid(eshoporderdetail.getColorid());
                        key.setSizeid(eshoporderdetail.getSizeid());

                        WPromotionsstore promotionsstore = wPromotionsstoreMapper.selectByPrimaryKey(key);
                        promotionsstore.setPromotqty(promotionsstore.getPromotqty() + qty);
                        wPromotionsstoreMapper.updateByPrimaryKeySelective(promotionsstore);

                        //修改表w_store的已销售数量
                        WStoreKey key2 = new WStoreKey();
                        key2.setGoodsid(eshoporderdetail.getGoodsid());
                        key2.setColorid(eshoporderdetail.getColorid());
                        key2.setSizeid(eshoporderdetail.getSizeid());

                        WStore store = wStoreMapper.selectByPrimaryKey(key2);
                        store.setTotalsell(store.getTotalsell() - qty);
                        wStoreMapper.updateByPrimaryKeySelective(store);
                    }

                }
            } else {
                // Other kinds reverse alterInventory: quantity goes back up and total sold down by
                // the line quantity, e.g. 7 on hand and 3 cancelled give 10.
                for (Eshoporderdetail eshoporderdetail : list) {
                    int qty = eshoporderdetail.getQuantity();

                    WStoreKey key = new WStoreKey();
                    key.setGoodsid(eshoporderdetail.getGoodsid());
                    key.setColorid(eshoporderdetail.getColorid());
                    key.setSizeid(eshoporderdetail.getSizeid());
                    WStore store = wStoreMapper.selectByPrimaryKey(key);

                    store.setQuantity(store.getQuantity() + qty);
                    store.setTotalsell(store.getTotalsell() - qty);
                    wStoreMapper.updateByPrimaryKeySelective(store);
                }
            }

            //取消订单后将该订单使用的卡券重置为可用状态
            WVipticketExample wVipticketExample = new WVipticketExample();
            // Every ticket attached to this order becomes usable again (status 0, no use time, no
            // order), its definition's used count drops by one but not below 0, and
            // resetZhxVipTicket informs Zhx.
            wVipticketExample.createCriteria()
                    .andEshoporderidEqualTo(eshoporder.getEshoporderid());
            List<WVipticket> wViptickets = wVipticketMapper.selectByExample(wVipticketExample);
            for (WVipticket wVipticket : wViptickets) {
                wVipticket.setUsetime(null);
                wVipticket.setEshoporderid(null);
                wVipticket.setStatus((byte) 0);
                wVipticketMapper.updateByPrimaryKeySelective(wVipticket);
                //回退w_ticket的已使用数量
                WTicket wTicket = wTicketMapper.selectByPrimaryKey(wVipticket.getTicketid());
                wTicket.setUsed(wTicket.getUsed() == 0 ? 0 : (wTicket.getUsed() - 1));
                wTicketMapper.updateByPrimaryKeySelective(wTicket);
                // 通过Zhx接口重置卡券
                resetZhxVipTicket(wVipticket.getTicketno());
            }

        }
    }

    /**
     * 通过Zhx接口重置已取消订单的卡券
     *
     * @param ticketNo 卡券号
     */
    public void resetZhxVipTicket(Long ticketNo) {

        try {
            WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
            wInterfaceoutExample.createCriteria().andActiveEqualTo((byte) 1);
            List<WInterfaceout> list = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
            // Among the active interface rows, each VIP, REGENT or Zhx row overwrites the choice,
            // so the last of them in list order wins; the remote reset happens only when that row
            // is Zhx. Any exception is printed and swallowed, so a failed reset leaves the local
            // cancel in place.
            if (list.size() > 0) {
                WInterfaceout wInterfaceout = new WInterfaceout();
                for (int i = 0; i < list.size(); i++) {
                    if ("VIP".equals(list.get(i).getSubsystem())) {
                        wInterfaceout = list.get(i);
                    }
                    if ("REGENT".equals(list.get(i).getSubsystem())) {
                        wInterfaceout = list.get(i);
                    }
                    if ("Zhx".equals(list.get(i).getSubsystem())) {
                        wInterfaceout = list.get(i);
                    }
                }
                if (wInterfaceout != null && "Zhx".equals(wInterfaceout.getSubsystem())) {
                    JSONObject jsonObject = iZhxApiService.resetVipTicket(wInterfaceout, String.valueOf(ticketNo));
                    if (jsonObject != null && !jsonObject.isEmpty()) {
                        String success = jsonObject.getString("success");
                        if ("1".equals(success)) {
                            System.out.println("取消券使用成功！");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives back the points and stored value an order used, through the subsystem chosen by the
     * same last-match rule as resetZhxVipTicket. For VIP, points return when paypointmemo is 3, or
     * 2 on a cancelled order, and stored value when paydepositmemo is 1 or that same condition
     * holds. For Zhx, points return when paypointmemo is 2 and stored value when paydepositmemo is
     * 2, each through the F100 or the other client. Errors are printed and swallowed.
     */
    public void returnbaisonpointandamt(Eshoporder eshoporder, boolean returnPointORAmount) {
        try {
            Date date = new Date();
            WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
            wInterfaceoutExample.createCriteria().andActiveEqualTo((byte) 1);
            List<WInterfaceout> list = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
            if (list.size() > 0) {
                WInterfaceout wInterfaceout = new WInterfaceout();
                for (int i = 0; i < list.size(); i++) {
                    if ("VIP".equals(list.get(i).getSubsystem()))
                        wInterfaceout = list.get(i);
                    if ("REGENT".equals(list.get(i).getSubsystem()))
                        wInterfaceout = list.get(i);
                    if ("Zhx".equals(list.get(i).getSubsystem()))
                        wInterfaceout = list.get(i);
                }
                JSONObject jObject = null;
                boolean result = false;
                Vip vip = vipMapper.selectByPrimaryKey(eshoporder.getVipid());
                if (wInterfaceout != null && "VIP".equals(wInterfaceout.getSubsystem())) {
                    if (eshoporder.getPaypointmemo() == 3 || (eshoporder.getPaypointmemo() == 2 && eshoporder.getOrderFlag() == 1)) {//判断积分使用情况
                        //返还积分
                        jObject = baisonApiService.usepoint(vip.getVipno(), eshoporder.getNo(), eshoporder.getPaypointnum()
                                , "2");
                        if (jObject != null) {
                            String status = jObject.getString("status");
                            if ("1".equals(status)) {
                                result = true;
                            }
                        }

                    }
                    if (eshoporder.getPaydepositmemo() == 1 || (eshoporder.getPaypointmemo() == 2 && eshoporder.getOrderFlag() == 1)) {//余额
                        jObject = baisonApiService.useamount(vip.getCode(), String.valueOf(eshoporder.getPaydepositnum()),
                                eshoporder.getTpDepartmentid());
                        String code = jObject.getString("code");
                        if ("A00006".equals(code)) {
                            result = true;
                        }
                    }
                } else if (wInterfaceout != null && "Zhx".equals(wInterfaceout.getSubsystem())) {
                    if (eshoporder.getPaypointmemo() == 2 || (eshoporder.getPaypointmemo() == 2 && eshoporder.getOrderFlag() == 1)) {//判断积分使用情况
                        // The reference sent with the change is "RE_" plus the current time in
                        // milliseconds when returnPointORAmount is true, else the order No.
                        if ("F100".equals(wInterfaceout.getVersion())) {
                            //返还积分
                            JSONObject jsonObject = iZhxF100ApiService.ChangeVipPoint(wInterfaceout,
                                    vip, eshoporder.getPaypointnum(), "取消订单返还", (returnPointORAmount ? ("RE_" + String.valueOf(date.getTime())) : eshoporder.getNo()));
                            if (jsonObject != null && !jsonObject.isEmpty()) {
                                boolean success = jsonObject.getBoolean("Success");
                                if (success) {
                                    result = true;
                                }
                            }
                        } else {
                            //返还积分
                            JSONObject jsonObject = iZhxApiService.ChangeVipPoint(wInterfaceout,
                                    vip, eshoporder.getPaypointnum(), "取消订单返还", (returnPointORAmount ? ("RE_" + String.valueOf(date.getTime())) : eshoporder.getNo()));
                            if (jsonObject != null && !jsonObject.isEmpty()) {
                                String success = jsonObject.getString("success");
                                if ("1".equals(success)) {
                                    result = true;
                                }
                            }
                        }
                    }
                    if (eshoporder.getPaydepositmemo() == 2 || (eshoporder.getPaypointmemo() == 2 && eshoporder.getOrderFlag() == 1)) {//余额
                        if ("F100".equals(wInterfaceout.getVersion())) {
                            //返还余额，部门取自配置项30
                            WConfig wConfig = wConfigMapper.selectByPrimaryKey((short) 30);
                            // The F100 stored-value return needs config 30 to name an existing
                            // department; that department's trimmed code is sent, and without it
                            // nothing is returned.
                            if (wConfig != null && wConfig.getItemvalue() != null && !"".equals(wConfig.getItemvalue().trim())) {
                                Department department = departmentMapper.selectByPrimaryKey(wConfig.getItemvalue().trim());
                                if (department != null && department.getDepartmentid() != null && !"".equals(department.getDepartmentid().trim())) {
                                    JSONObject jsonObject = iZhxF100ApiService.ChangeVipAmount(wInterfaceout, vip, eshoporder.getPaydepositnum(), BigDecimal.ZERO, department.getCode().trim(), (returnPointORAmount ? ("RE_" + String.valueOf(date.getTime())) : eshoporder.getNo()));
                                    if (jsonObject != null && !jsonObject.isEmpty()) {
                                        boolean success = jsonObject.getBoolean("Success");
                                        if (success) {
                                            result = true;
                                        }
                                    }
                                }
                            }
                        } else {
                            //返还余额
                            JSONObject jsonObject = iZhxApiService.ChangeVipAmount(wInterfaceout,
                                    vip, eshoporder.getPaydepositnum(), BigDecimal.ZERO, (returnPointORAmount ? ("RE_" + String.valueOf(date.getTime())) : eshoporder.getNo()));
                            if (jsonObject != null && !jsonObject.isEmpty()) {
                                String success = jsonObject.getString("success");
                                if ("1".equals(success)) {
                                    result = true;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }





	

	/**
	 * Lists a guide's orders one page of 10 at a time and returns [rows, details keyed by order
	 * number, page]. type picks the status filter: "pay" flag 3, "send" 4 and 8, "get" 5, anything
	 * else 3, 4, 5, 7 and 8.
	 */
	@Override
	public List<Object> orders(String employeeid, int pageNo, String type, String search, String source) {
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
		String employeeidSql = employeeid == null ? null : employeeid.replace("'", "''");
		// A non-empty search matches order number, member name or mobile phone by substring;
		// employeeid must not be null for the store query below.
		String searchStr = "";
		if(search != null && !search.equals("")){
			String searchSql = search.replace("'", "''");
			searchStr = " and (tt.No1 like '%"+searchSql+"%' or tt.VIP like '%"+searchSql+"%' or tt.MobilePhone like '%"+searchSql+"%')";
		}

		String sql = "";
		// With source "store" the guide sees other employees' orders that ship from the guide's
		// department, or that were transferred (TranOrderFlag 1) into it; otherwise only the
		// guide's own orders. Unpaid orders (flag 3 or below) appear once per ComOrderNo with
		// amounts and points summed; later ones appear one by one with No written as
		// "EShopOrderID_No". The employee row must exist for the store query.
		if (StringUtils.isNotBlank(source) && source.equals("store")) {
				Employee employee = employeeMapper.selectByPrimaryKey(employeeid);
				sql = "select * from (select distinct a.ComOrderNo No,a.ComOrderNo No1,Convert(varchar(19),a.Date,121) " + "Date,a.order_flag,t.AmountSum,a.Vipid,a.PaymentType,a.OrderKind,"
				+ "a.PointOrder,t.ThisSalesPoint,a.send_warehouseid,d.DepartmentID,"
				+ "c.VIP,c.PhotoUrl,c.MobilePhone,case when a.deliverytype='门店自提' then 1 else 0 end deliverytype,a.tranorderflag,"
				+ "a.EShopOrderID,d.Department from EShopOrder a join (select ComOrderNo,"
				+ "SUM(AmountSum) AmountSum,SUM(ThisSalesPoint) ThisSalesPoint from EShopOrder where order_flag<=3 group by "
				+ "ComOrderNo)t on a.ComOrderNo=t.ComOrderNo join Employee b on a.EmployeeID=b.EmployeeID left join VIP c on "
				+ "a.VIPID=c.VIPID join Department d on b.DepartmentID=d.DepartmentID where "
				+ "a.order_flag<=3 and a.EmployeeID<>'"+employeeidSql+"' and (a.send_warehouseid='"+employee.getDepartmentid()+"' or (a.departmentid='"+employee.getDepartmentid()+"' and a.TranOrderFlag=1))"
				+ "union select Cast(a.EShopOrderID as varchar)+'_'+a.No No,a.No No1,Convert(varchar(19),a.Date,121) Date,a.order_flag,a.AmountSum,a.Vipid,"
				+ "a.PaymentType,a.OrderKind,a.PointOrder,a.ThisSalesPoint,a.send_warehouseid,d.DepartmentID,c.VIP,c.PhotoUrl,c.MobilePhone,case when a.deliverytype='门店自提' then 1 else 0 end deliverytype,"
				+ "a.tranorderflag,a.EShopOrderID,d.Department from EShopOrder a join Employee b on a.EmployeeID=b.EmployeeID left join "
				+ "VIP c on a.VIPID=c.VIPID join Department d on b.DepartmentID=d.DepartmentID  where order_flag>3 and a.EmployeeID<>'"+employeeidSql+"' and "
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
				+ "a.order_flag<=3 and a.EmployeeID='"+employeeidSql+"'"
				+ "union select Cast(a.EShopOrderID as varchar)+'_'+a.No No,a.No No1,Convert(varchar(19),a.Date,121) Date,a.order_flag,a.AmountSum,a.Vipid,"
				+ "a.PaymentType,a.OrderKind,a.PointOrder,a.ThisSalesPoint,a.send_warehouseid,d.DepartmentID,c.VIP,c.PhotoUrl,c.MobilePhone,case when a.deliverytype='门店自提' then 1 else 0 end deliverytype,"
				+ "a.tranorderflag,a.EShopOrderID,d.Department from EShopOrder a join Employee b on a.EmployeeID=b.EmployeeID left join "
				+ "VIP c on a.VIPID=c.VIPID join Department d on b.DepartmentID=d.DepartmentID  where order_flag>3 and a.EmployeeID='"+employeeidSql+"') tt where tt.order_flag in ("
				+ flag + ")" + searchStr + " order by tt.Date desc";
		}
		List<LinkedHashMap<String, Object>> orderList = shoporderMapper.gorders(sql, page);

		LinkedHashMap<String, Object> orderDetailMap = new LinkedHashMap<String, Object>();
		// Details for a grouped row are fetched by ComOrderNo; for a single row the part after the
		// underscore is used, so "57_1700000000000" gives "1700000000000". The detail map is keyed
		// by that number.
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
	
	/**
	 * Passes the member id to the mapper's uncommitted-order query and returns its rows unchanged.
	 */
	@Override
	public List<LinkedHashMap<String, Object>> uncommittedorder(String vipid){
		return eshoporderMapper.uncommittedorder(vipid);
	}

	/**
	 * The same PagingView goes to the mapper inside the parameter map and comes back beside the
	 * rows under "page".
	 */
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
		return shoporderMapper.SelecteOrderOut(map);
	}

	/**
	 * Wraps the first row of the order query under "order"; the query must return at least one
	 * row.
	 */
	@Override
	public HashMap<String, Object> SelecteShopOrder(String eshoporderid) {
		HashMap<String, Object> map =new HashMap<String, Object>();
		map.put("eshoporderid",eshoporderid);
		List<LinkedHashMap<String, Object>> order = shoporderMapper.SelecteShopOrder(map);
		HashMap<String, Object> map1 =new HashMap<String, Object>();
		map1.put("order", order.get(0));
		return map1;
	}

	/**
	 * Wraps all detail rows of the order under "orderdtl".
	 */
	@Override
	public HashMap<String, Object> eShopOrderdtl(String eshoporderid) {
		HashMap<String, Object> map =new HashMap<String, Object>();
		map.put("eshoporderid",eshoporderid);
		List<LinkedHashMap<String, Object>> orderdtl = shoporderMapper.eShopOrderdtl(map);
		HashMap<String, Object> map1 =new HashMap<String, Object>();
		map1.put("orderdtl", orderdtl);
		return map1;
	}

	/**
	 * Same shape as eShopOrderlist for the delivery query: rows under "orders" and the page under
	 * "page".
	 */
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

	/**
	 * Wraps the first delivery row under "delivery"; the query must return at least one row.
	 */
	@Override
	public HashMap<String, Object> SelecteDelivery(String eshoporderid) {
		HashMap<String, Object> map =new HashMap<String, Object>();
		map.put("eshoporderid",eshoporderid);
		List<LinkedHashMap<String, Object>> delivery = shoporderMapper.SelecteDelivery(map);
		HashMap<String, Object> map1 =new HashMap<String, Object>();
		map1.put("delivery", delivery.get(0));
		return map1;
	}

	/**
	 * The export methods below pass only the condition text to their mapper queries, without
	 * paging, and return the rows unchanged.
	 */
	@Override
	public List<LinkedHashMap<String, Object>> deliveryOut(String conditions) {
		HashMap<String, Object> map =new HashMap<String, Object>();
		map.put("conditions",conditions);
		return shoporderMapper.deliveryOut(map);
	}

	@Override
	public List<LinkedHashMap<String, Object>> eShopOrderdtlOut(String conditions) {
		HashMap<String, Object> map =new HashMap<String, Object>();
		map.put("conditions",conditions);
		return shoporderMapper.eShopOrderdtlOut(map);
	}

	@Override
	public List<LinkedHashMap<String, Object>> deliverydtlOut(String conditions) {
		HashMap<String, Object> map =new HashMap<String, Object>();
		map.put("conditions",conditions);
		return shoporderMapper.deliverydtlOut(map);
	}

	/**
	 * Page size comes from the caller here, while profitsharsum below keeps PagingView's default
	 * size.
	 */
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

	/**
	 * Reuses the profitsharsum mapper query with only the conditions in the map, so no page entry
	 * is passed.
	 */
	@Override
	public List<LinkedHashMap<String, Object>> profitsharout(String conditions) {
		HashMap<String, Object> map =new HashMap<String, Object>();
		map.put("conditions",conditions);
		return shoporderMapper.profitsharsum(map);
	}
	
	/**
	 * Dashboard figures between d1 and d2; each of these methods passes the dates straight to the
	 * mapper query of the same name.
	 */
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


	/**
	 * Writes the seller memo for one order through the mapper's update by key.
	 */
	@Override
	public void sellmemo(Integer orderid,String sellmemo){
		shoporderMapper.updateMemoByKey(orderid, sellmemo);
	}


	
	/**
	 * Prepares the checkout page data for a cart. It works out points per line, the delivery
	 * address, the guide (and the pickup store on self-pickup), the member's usable coupons, the
	 * full-reduction, quantity-discount and gift promotions applied to decList and amountsum,
	 * postage per postage group, switches from shared config, and how much stored value and how
	 * many points may be used. decList entries are changed in place: "price", "integral" and
	 * promotion keys are written into them. Everything is returned in one map keyed by name.
	 */
	@Override
	public HashMap<String, Object> configOrder(HttpServletRequest request,Viptype viptype,
			List<Vipconsignee> addrList, Vip vip, String takeseft,
			List<String> ticketGoodsStr,
			List<HashMap<String, Object>> ticketGoods, List<String> goodsList,
			List<HashMap<String, Object>> decList, BigDecimal amountsum,BigDecimal amt_ticket,
			HashMap<Integer, HashMap<String, Object>> goodsPostMap,String payByPoint) {
		// Member discount rate in tenths: null or zero means 10, no discount, while 9 charges 90%
		// of the price.
		BigDecimal vipdiscount = viptype.getDiscountrate() == null ? BigDecimal.TEN 
				: viptype.getDiscountrate().compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.TEN : viptype.getDiscountrate();
		//获取换算比率
		BigDecimal exchangeRate = new BigDecimal(
				viptype.getExchangerate() == null ? 100 : viptype.getExchangerate()
						.intValue());
		// Points per currency unit default to 100 when the member type has none. Each line's
		// points are the goods integral, or unit price times that rate truncated, e.g. 19.99 × 100
		// = 1999, and their sum is integralSum.
		int  integralSum = 0;
        for (HashMap<String, Object> map : decList) {
        	int integral;
        	WGoods wGoods = (WGoods) map.get("goods");
        	BigDecimal unitprice = (BigDecimal)map.get("unitprice");
        	integral = wGoods.getIntegral() == null ? unitprice.multiply(exchangeRate).intValue(): wGoods.getIntegral().intValue();
            integralSum = integralSum + integral;
            map.put("integral", integral);
        }
		// The first saved address is used; with none, an empty consignee leaves every address
		// field null and the geocoding below is skipped.
		Vipconsignee vipconsignee = addrList.size() != 0 ? addrList.get(0) : new Vipconsignee();
		DepartmentExample example2 = new DepartmentExample();
		example2.createCriteria().andEshopsendflagEqualTo(true);
		int store_county = departmentMapper.countByExample(example2);
		WConfig onlyOneDepartmentConfig = wConfigMapper.selectByPrimaryKey((short)205);
		// Config 205 defaults to "0" when missing or blank and is passed to getAllGuider; with "0"
		// the first guider returned is taken as the guide.
		String onlyOneDepartment = onlyOneDepartmentConfig == null ? "0" : onlyOneDepartmentConfig.getItemvalue() == null ? "0" :onlyOneDepartmentConfig.getItemvalue().equals("") ? "0" : onlyOneDepartmentConfig.getItemvalue();
		List<LinkedHashMap<String, Object>> list = employeeMapper.getAllGuider(vip.getVipid(),vip.getDepartmentid(),onlyOneDepartment);
		String lng = "";
		String lat = "";
		LinkedHashMap<String, Object> guide = new LinkedHashMap<String, Object>();
		Department ttDept=new Department();
		boolean byVipDept=false;
		// Delivery, not self-pickup: the member's default guide wins. Without one, the address is
		// geocoded when all four parts are present; then either the first guider is taken, or with
		// several stores allowed the nearest guider location is picked by the loop below, falling
		// back to the first guider when no coordinates are known.
		if (!takeseft.equals("1")) {
			//从配送地址获取理论上的相应导购员。
			//获取该会员的默认导购员
			WGuideExample example = new WGuideExample();
			example.createCriteria().andVipidEqualTo(vip.getVipid()).andIsdefaultEqualTo((byte)1);
			List<WGuide> guides = wGuideMapper.selectByExample(example);
			if (guides != null && guides.size() > 0) {
				Employee employee = employeeMapper.selectByPrimaryKey(guides.get(0).getEmployeeid());

				guide.put("EmployeeID", guides.get(0).getEmployeeid());
				guide.put("Name", employee.getName());
			}else{
				if (StringUtils.isNotBlank(vipconsignee.getProvinces()) && 
						StringUtils.isNotBlank(vipconsignee.getCity()) && 
						StringUtils.isNotBlank(vipconsignee.getCounty())
						&& StringUtils.isNotBlank(vipconsignee.getAddr())) {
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
							double minDistance = 0;

							for (LinkedHashMap<String, Object> linkedHashMap : list) {
								if (linkedHashMap.get("location_x") != null && !linkedHashMap.get("location_x").toString().equals("") && linkedHashMap.get("location_y") != null && !linkedHashMap.get("location_y").toString().equals("")) {
									double distance = MapTools.getDistance(Double.valueOf(lng), Double.valueOf(lat), Double.valueOf(linkedHashMap.get("location_x").toString()), Double.valueOf(linkedHashMap.get("location_y").toString()));
									// minDistance == 0.0 means no guider has been chosen yet. Only entries
									// under 10*1000, in getDistance units, are taken; if none
									// qualifies, guide stays empty.
									if ((minDistance == 0.0 || minDistance > distance)) {
										if (distance < 10*1000) {
											minDistance = distance;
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
			     // Self-pickup: with config 44 set to "4" the member's own department is the
			     // pickup store, and byVipDept is set only when config 255 (default "1") equals
			     // "1". Otherwise the store is the nearest e-shop sending department to the
			     // lng/lat request parameters, where a missing, "null" or empty value counts as 0.
			     WConfig wConfig=wConfigMapper.selectByPrimaryKey((short)44);
				 //直接给商城使用的网点
			     WConfig taketheirConfig=wConfigMapper.selectByPrimaryKey((short)255);
			     //自提距离
			     WConfig wConfig_256 = wConfigMapper.selectByPrimaryKey((short)256);
			     // Config 256 is the largest accepted distance, 0 when missing or blank. The first
			     // department with coordinates sets the reference distance whether or not it is
			     // within that limit; later ones replace the choice only when they are within the
			     // limit and closer than the reference.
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
				// A default guide still wins. Otherwise, with a store chosen and no guide yet, the
				// first employee of that store whose position equals the store-manager value is
				// copied into guide column by column.
				example.createCriteria().andVipidEqualTo(vip.getVipid()).andIsdefaultEqualTo((byte)1);
				List<WGuide> guides = wGuideMapper.selectByExample(example);
				if (CollectionUtils.isNotEmpty(guides)) {
						Employee employee = employeeMapper.selectByPrimaryKey(guides.get(0).getEmployeeid());
						guide.put("EmployeeID", guides.get(0).getEmployeeid());
						guide.put("Name", employee.getName());
				}else if(guide==null || guide.isEmpty()){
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
		// The usable tickets fetched above are only counted and serialised into the result; the
		// choice of ticket is made later, when the order is created.
		BigDecimal fullcut = BigDecimal.ZERO;
		// Promotion type "1", full reduction. Promotions limited to listed shops (useshop 2) are
		// dropped unless the member's department is listed; pids.remove(i--) keeps the loop on the
		// next id after a removal.
		if (goodsList.size() > 0) {
			List<LinkedHashMap<String, Object>> wPromotionsL = wPromotionsMapper.getPromotionsIDs2(goodsList, "1");
			List<Integer> pids = new ArrayList<Integer>();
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
			
			// 如果查出来有关于减价的优惠条例，并且全部货物金额满足其中之一，就收取其中优惠力度最大的减免
			if (wPromotionsL != null && wPromotionsL.size() > 0 && pids.size() > 0) {
				WPaymentsExample wPaymentsExample = new WPaymentsExample();
				wPaymentsExample.createCriteria().andPromotionsidIn(pids);
				wPaymentsExample.setOrderByClause(" PromotionsID,Payment desc");
				List<WPayments> wPayments = wPaymentsMapper.selectByExample(wPaymentsExample);
				// 当是满多少优惠的时候，
				if (wPromotionsL.size() == 1 && wPromotionsL.get(0).get("GoodsID").toString().equals("all")) {
					// 优惠金额
					if (wPayments.size() > 0) {
						// For a single all-goods promotion the tiers arrive by payment descending,
						// so the first tier the total reaches is the largest, e.g. tiers 300/50
						// and 200/30 with a total of 250 give 30.
						for (WPayments wPayments2 : wPayments) {
							if (wPayments2.getPayment().compareTo(amountsum) <= 0) {
								fullcut = fullcut.add(wPayments2.getDiscount());
								break;
							}
						}
					}
				} else { // 满X元优惠
					// Per-goods promotions: each promotion's qualifying amount is the sum of
					// quantity × price of its goods, at member discount rounded to 2 places unless
					// the goods is no-discount. The largest reachable tier then adds its discount
					// to fullcut, capped at that qualifying amount.
					HashMap<String, BigDecimal> p = new HashMap<String, BigDecimal>();
					for (LinkedHashMap<String, Object> map : wPromotionsL) {
						for (HashMap<String, Object> map2 : decList) {
							WGoods goods = (WGoods) map2.get("goods");
							String promotionsid = map.get("PromotionsID").toString();
							String qty=map2.get("qty").toString();
							String price=map2.get("price").toString();
							if (map.get("GoodsID").toString().equals(goods.getGoodsid()))	{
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
			// Promotion type "2", quantity discount, with the same shop filter.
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
				
				// For all goods the total quantity picks the first reachable tier rate, default
				// 10. Every line price becomes price × rate / 10, also × member rate / 10 when
				// MuchAble is "1" and the goods allows discount, rounded to 2 places: 100 at rate
				// 8 and member rate 9 gives 72. amountsum is rebuilt from those prices.
				if (wPromotionsL.size() == 1 && wPromotionsL.get(0).get("GoodsID").toString().equals("all")) {
					if (wPayments.size() > 0) {
						int goodsCount = 0;
						for (HashMap<String, Object> map2 : decList) {
							goodsCount += Integer.valueOf(map2.get("qty").toString());
						}
						BigDecimal discount = BigDecimal.TEN;
						for (WPayments wPayments2 : wPayments) {
							if (wPayments2.getPayment().compareTo(
									new BigDecimal(goodsCount)) <= 0) {
								discount = wPayments2.getDiscount();
								break;
							}
						}
						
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
							map2.put("price", price);
							map2.put("muchable", muchAble);
						}
					}
				} else {
					// 按件数查看有没有满足优惠。
					HashMap<String, Object> p = new HashMap<String, Object>();
					// Per goods: quantities are summed per promotion and each matching line is
					// tagged with its promotion and MuchAble. A promotion whose quantity reaches a
					// tier discounts its lines as above; amountsum is rebuilt from every line and
					// the full reduction subtracted.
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
								map2.put("promotionsid", promotionsid);
								map2.put("muchable", map.get("MuchAble").toString());
							}
						}
					}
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
						amountsum = amountsum.add(new BigDecimal(new Double(price).toString()).multiply(new BigDecimal(qty)));
					}
					amountsum = amountsum.subtract(fullcut);
				}
			}
			// Promotion type "5", buy-and-get, with the same shop filter.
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
								// For all goods the cheapest line is found, the later one on equal
								// prices. Once total quantity reaches a tier, a line with more
								// than one unit adds one unit at member discount to fullcut, while
								// a single-unit line gets price "0". Every price is then put at
								// member discount (2 places) and amountsum rebuilt less fullcut.
								BigDecimal minPrice = BigDecimal.ZERO;
								int minIndex = 0;
								for (int i = 0; i < decList.size(); i++) {
									HashMap<String, Object> hashMap = decList.get(i);
									// 找到购物车里最便宜的这一项 
									BigDecimal price = new BigDecimal(hashMap.get("price").toString());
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
										if (Integer.valueOf(decList.get(minIndex).get("qty")
												.toString()) > 1) {
											BigDecimal price = new BigDecimal(
													decList.get(minIndex)
															.get("price")
															.toString());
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
						// Per goods: quantities are summed per promotion, and g keeps for each
						// promotion the index of its cheapest matching line. Only the first
						// promotion that reaches a tier gives its unit, in the same way as for all
						// goods, after which every line is put at member price.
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
										if (map.get("GoodsID").toString().equals(goods.getGoodsid()) && minPrice.compareTo(price) >= 0)
										{
											minPrice = price;
											minIndex = i;
										}

								}
								g.put(promotionsid, minIndex);
						}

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
				// With no type-5 promotion the full reduction is subtracted, and lines never
				// tagged with MuchAble get the member rate on their price, rounded to 2 places
				// first, unless the goods is no-discount.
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
            // goodsPostMap has one entry per postage group with flags postType_0 and postType_1
            // and fees goodsPost_0 and goodsPost_1. A province-rule group takes the fee of the
            // first shipment row matching the address province, unless the order is self-pickup.
            HashMap<String,Object> m = goodsPostMap.get(id);
		    boolean postType1 = (boolean)m.get("postType_1");
            BigDecimal postfee = BigDecimal.ZERO;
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
		// A group pays the higher of its two fees when it has both kinds of line, otherwise the
		// fee of the kind it has, e.g. 8 and 12 give 12; the groups are then added up.
		for(Integer id : goodsPostMap.keySet()) {
            HashMap<String,Object> m = goodsPostMap.get(id);
		    boolean postType0 = (boolean)m.get("postType_0");
		    boolean postType1 = (boolean)m.get("postType_1");
            BigDecimal goodsPost0 = (BigDecimal)m.get("goodsPost_0");
            BigDecimal goodsPost1= (BigDecimal)m.get("goodsPost_1");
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
		List<String> configList = new ArrayList<String>();
		configList.add("67");
		configList.add("68");
		configList.add("71");
		configList.add("72");
		configList.add("87");
		configList.add("101");
		configList.add("134");
		// The shared config rows are read by position in the order returned: 0 usedDA, 1
		// usedPoint, 2 usedGuide, 3 usedMemo, 4 free-shipping threshold, 5 useTakeSeft, 6 point
		// percentage. Missing or blank switches default to "1".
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
		// Usable points are shown without decimals by cutting the text at the decimal point; the
		// member must have a usable-point value.
		map.put("point", vip.getUsablepoint().toString().split("\\.")[0]);
		map.put("integralSum", integralSum);
		map.put("byVipDept", byVipDept);
		// pointPer is the share of the bill payable by points: 0.1 by default, or the config value
		// divided by 100, so "20" gives 0.2.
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

			// When amountsum reaches the threshold, all postage is waived and the threshold is
			// returned; a blank threshold means no waiver.
			if (configs.size() >= 5  && configs.get(4) != null) {
				//判断下金额是不是包邮
				if (configs.get(4).getItemvalue().toString() != null && !configs.get(4).getItemvalue().toString().equals("")) {
					BigDecimal free = new BigDecimal(configs.get(4).getItemvalue().toString());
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
				// Self-pickup is offered only when every line falls in postage group 0, and then
				// the config value decides; two groups, or only group 1, turn it off.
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

		// Usable stored value is the member's balance capped at amount plus postage; a member with
		// no balance gets 0.0.
		map.put("usabledepositamount", vip.getUsabledepositamount() == null ? 0.0: vip.getUsabledepositamount().compareTo(amountsum.add(postFeeAll)) >=0 ? amountsum.add(postFeeAll).doubleValue(): vip.getUsabledepositamount().doubleValue());
		//计算可使用积分金额
		BigDecimal usablepointamount =amountsum;
		// The amount payable by points leaves out the lines whose goods forbid points (nousepoint
		// 1), at their current price times quantity.
		for(int i=0;i<decList.size();i++){
			WGoods wGoods = (WGoods) decList.get(i).get("goods");
			String price=decList.get(i).get("price").toString();
			String qty=decList.get(i).get("qty").toString();
			if (wGoods.getNousepoint()==1) {
				usablepointamount=usablepointamount.subtract(new BigDecimal(price).multiply(new BigDecimal(qty)));
			}
		}
		map.put("usablepointamount", usablepointamount);
		//计算可用积分
		if (payByPoint.equals("1")) {
			// With payByPoint "1" the whole of that amount plus postage may be paid in points: 50
			// + 10 at rate 100 is 6000, capped at the member's points and floored. "enough" tells
			// whether the member holds all of it.
			BigDecimal usablePoint = usablepointamount.add(postFeeAll).multiply(exchangeRate);
			map.put("usablepoint", vip.getUsablepoint().compareTo(usablePoint) == 1 ? Math.floor(usablePoint.doubleValue())
					: Math.floor(vip.getUsablepoint().doubleValue()));
			map.put("enoughtouse", vip.getUsablepoint().compareTo(usablePoint) >= 0 ? "enough": "noenough");
		}else {
			// Otherwise only pointPer of it may be: 60 × 0.1 × 100 = 600 points, capped by the
			// member's points and floored, and the result is always reported as enough.
			BigDecimal usablePointPer = usablepointamount.add(postFeeAll).multiply(BigDecimal.valueOf(pointPer)).multiply(exchangeRate);
			BigDecimal usablePoint = vip.getUsablepoint() == null ? BigDecimal.ZERO :usablePointPer.compareTo(vip.getUsablepoint()) >= 0 ? vip.getUsablepoint() : usablePointPer ;
			map.put("usablepoint", Math.floor(usablePoint.doubleValue()));
			map.put("enoughtouse","enough");
		}
		// A distribute parameter names a member; the first active guide employee linked to that
		// member is returned with dIsGuide "1", otherwise dIsGuide is "0".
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





	








    /**
     * Works out how a combined order, all headers sharing comorderno, would be paid, without
     * saving the orders. It refreshes the member's balance and points from the active subsystem,
     * sums the group's amounts, then splits the amount due between points, stored value and cash.
     * Returns null when no order has that number, when any order is already paid, or on any error.
     */
    @Override
    public HashMap<String, Object> ordercalculation(String comorderno,Vip vip) {
        HashMap<String, Object> map=new HashMap<String, Object>();
        try
        {
			//获取会员
			EshoporderExample eshoporderExample=new EshoporderExample();
			eshoporderExample.createCriteria().andComordernoEqualTo(comorderno);
			List<Eshoporder> eshoporderslist=eshoporderMapper.selectByExample(eshoporderExample);//当前订单号下的订单
			if(eshoporderslist!=null&&eshoporderslist.size()>0)
			{
				// The member is taken from the first order of the group, replacing whatever member
				// was passed in.
				vip=vipMapper.selectByPrimaryKey(eshoporderslist.get(0).getVipid());
				// 查询财务详情
				WInterfaceoutExample wInterfaceoutExample=new WInterfaceoutExample();
				wInterfaceoutExample.createCriteria().andActiveEqualTo((byte)1);
				List<WInterfaceout> interfaceouts=wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
				// The interface row is chosen by last match among VIP, REGENT and Zhx rows, as
				// elsewhere in this class.
				if(interfaceouts.size()>0)//有接口信息 获取财务详情
				{
					WInterfaceout interfaceout=new WInterfaceout();
					for (int i=0;i<interfaceouts.size();i++)
					{
						//百胜会员接口
						if("VIP".equals(interfaceouts.get(i).getSubsystem()))
						{
							interfaceout=interfaceouts.get(i);
						}
						//雷蒙特系产品
						if ("REGENT".equals(interfaceouts.get(i).getSubsystem())) {
							interfaceout=interfaceouts.get(i);
						}
						if ("Zhx".equals(interfaceouts.get(i).getSubsystem())) {
							interfaceout=interfaceouts.get(i);
						}
					}
					//获取远端的会员信息
					if(interfaceout!=null&& "VIP".equals(interfaceout.getSubsystem()))//百胜会员接口
					{
						// VIP subsystem: a status "1" reply supplies balance, points and password
						// from the first data entry, blank values counting as zero, and the member
						// row is updated. A null reply falls back to the stored member values.
						JSONObject jsonObject=
								baisonApiService.getvipbytel(vip.getVipno(),vip.getMobilephone(),interfaceout);
						if(jsonObject!=null)
						{
							String status=jsonObject.getString("status");
							if("1".equals(status))
							{
								JSONArray jsonArray=jsonObject.getJSONArray("data");
								JSONObject jb = (JSONObject) jsonArray.get(0);
								String left_money=jb.getString("money");//余额
								String vip_integral=jb.getString("customer_integral");//积分
								String baisonpwd=jb.getString("password");
								vip.setVippassword(baisonpwd);
								if (left_money != null && !"".equals(left_money))
								{
									vip.setUsabledepositamount(new BigDecimal(left_money));
								}
								else {
									vip.setUsabledepositamount(BigDecimal.ZERO);
								}
								if (vip_integral != null && !"".equals(vip_integral) && !"null".equals(vip_integral)) {
									vip.setUsablepoint(new BigDecimal(vip_integral));
								}
								else {
									vip.setUsablepoint(BigDecimal.ZERO);
								}
								//修改会员信息
								vipMapper.updateByPrimaryKeySelective(vip);
							}
						}
						else {
							Vip vip2=vipMapper.selectByPrimaryKey(vip.getVipid());
							vip.setUsabledepositamount(vip2.getUsabledepositamount());
							vip.setUsablepoint(vip2.getUsablepoint());
						}
					}
					else if("REGENT".equals(interfaceout.getSubsystem()))//雷蒙特系产品
					{
						//取本地会员余额与积分
						Vip vip2=vipMapper.selectByPrimaryKey(vip.getVipid());
						// REGENT: stored balance and points first, then points from the external
						// system read on "dataSource3". The data source key is set back to
						// "dataSource" on both success and failure, so later queries run on the
						// main database.
						vip.setUsabledepositamount(vip2.getUsabledepositamount());
						vip.setUsablepoint(vip2.getUsablepoint());
						List<LinkedHashMap<String, Object>> CustomerVIPlist = null;
						try {
							//从自己接口
							MultipleDataSource.setDataSourceKey("dataSource3");
							CustomerVIPlist = iRegentApiService.getCustomerVIPPoint_by_code(vip.getVipno());
							MultipleDataSource.setDataSourceKey("dataSource");
						}catch (Exception ee)
						{
							ee.printStackTrace();
							MultipleDataSource.setDataSourceKey("dataSource");
						}
						if (CustomerVIPlist != null && CustomerVIPlist.size() > 0) {
							vip.setUsablepoint(new BigDecimal( String.valueOf(CustomerVIPlist.get(0).get("Point"))));
						}
					}
					else if ("Zhx".equals(interfaceout.getSubsystem())) {
						// Zhx: the member is updated in place through the F100 or the other
						// client; nothing is read back here.
						if ("F100".equals(interfaceout.getVersion())) {
							//更新会员信息
							iZhxF100ApiService.updateVip(interfaceout, vip);
						}
						else {
							//更新会员信息
							iZhxApiService.updateVip(interfaceout, vip);
						}
					}
					else//没绑定接口的会员 直接运算
					{
						Vip vip2=vipMapper.selectByPrimaryKey(vip.getVipid());
						vip.setUsabledepositamount(vip2.getUsabledepositamount());
						vip.setUsablepoint(vip2.getUsablepoint());
					}
				}
				else//没绑定接口的会员 直接运算
				{
					Vip vip2=vipMapper.selectByPrimaryKey(vip.getVipid());
					vip.setUsabledepositamount(vip2.getUsabledepositamount());
					vip.setUsablepoint(vip2.getUsablepoint());
				}

				//应付金额
				BigDecimal payed=BigDecimal.ZERO;
				//金额总计
				BigDecimal amountsum =BigDecimal.ZERO;
				//邮费
				BigDecimal postFee =BigDecimal.ZERO;
				//满减金额
				BigDecimal discountMoney =BigDecimal.ZERO;
				//买赠金额
				BigDecimal cashpaper =BigDecimal.ZERO;
				//可以使用储值点
				boolean useAmount=true;
				//可以使用积分点
				boolean usePoint=true;
				//记录 订单组中的其中一个订单
				Eshoporder order=null;
				//记录是否有积分兑换订单 同时只能存在一个 存在后只能是积分兑换订单
				boolean PointOrderFlag=false;
				//记录积分兑换订单的积分 同时只能存在一个 存在后只能是积分兑换订单
				BigDecimal pointOrderPoint=BigDecimal.ZERO;

				//取订单信息
				for (int i=0;i<eshoporderslist.size();i++)
				{
					// A group containing any order already paid (buyer memo SUCCESS or FINISH, or
					// flag above 3) raises an exception, which the catch below turns into a null
					// result. Each order adds amount + postage − discount − coupon to the amount
					// due, e.g. 100 + 10 − 5 − 20 = 85.
					Eshoporder o=eshoporderslist.get(i);
					//判断是否已付款
					if (
							(
									o.getBuyerPayMemo() != null
											&&
											("SUCCESS".equals(o.getBuyerPayMemo()) || "FINISH".equals(o.getBuyerPayMemo()))
							)
									||
									o.getOrderFlag() > 3
							)
					{

						throw new Exception("订单已付款");
					}

					//检测是否积分兑换
					if(o.getPointorder()!=null&&o.getPointorder()==1)
					{
						//存在积分兑换订单 同时只能是积分兑换订单
						PointOrderFlag=true;
						// Point-exchange orders add their sales points to the group's total need;
						// one such order puts the whole group on the exchange path below.
						pointOrderPoint=pointOrderPoint.add(o.getThissalespoint()==null?BigDecimal.ZERO:o.getThissalespoint());
					}

					//计算
					payed=payed.add(o.getAmountsum().add(o.getPostFee()==null?BigDecimal.ZERO:o.getPostFee()).subtract(o.getDiscountmoney()==null?BigDecimal.ZERO:o.getDiscountmoney()).subtract(o.getCashpaper()==null?BigDecimal.ZERO:o.getCashpaper()));
					amountsum=amountsum.add(o.getAmountsum()==null?BigDecimal.ZERO:o.getAmountsum());
					postFee=postFee.add(o.getPostFee()==null?BigDecimal.ZERO:o.getPostFee());
					discountMoney=discountMoney.add(o.getDiscountmoney()==null?BigDecimal.ZERO:o.getDiscountmoney());
					cashpaper=cashpaper.add(o.getCashpaper()==null?BigDecimal.ZERO:o.getCashpaper());
					if(order==null)
					{
						order=o;
					}
				}

				BigDecimal DepositAmount=vip.getUsabledepositamount()==null?BigDecimal.ZERO:vip.getUsabledepositamount();//可用储值点
				BigDecimal UsablePoint=vip.getUsablepoint()==null?BigDecimal.ZERO:vip.getUsablepoint();//可用积分点

				//获取会员等级的兑换比例
				Viptype viptype=viptypeMapper.selectByPrimaryKey(vip.getViptypeid());
				// The rate defaults to 100 when the member type has none, and a zero or negative
				// rate is also replaced by 100, so the divisions below never divide by zero.
				BigDecimal exchangeRate=new BigDecimal(viptype.getExchangerate()==null?100:viptype.getExchangerate().intValue());
				exchangeRate=exchangeRate.compareTo(BigDecimal.ZERO)<1?new BigDecimal("100"):exchangeRate;

				//使用积分点
				BigDecimal useEP=BigDecimal.ZERO;
				//使用储值点
				BigDecimal useDA=BigDecimal.ZERO;
				//销售积分（积分兑换使用）
				BigDecimal salesPoint=BigDecimal.ZERO;


				/**
				 * 无兑换订单时
				 */
				if(!PointOrderFlag)
				{
					//运算应付金额等 start
					useAmount=order.getUseamount();//储值点使用标记
					// The first order's switches decide whether stored value and points may be
					// used for the whole group.
					usePoint=order.getUsepoint();//积分点使用标记
					// Any detail line marked PayByPoint "1" makes the whole group payable by
					// points.
					List<LinkedHashMap<String, Object>> orderDetailList=eshoporderdetailMapper.getOrderGoodsList("ComOrderNo",comorderno,(order.getOrderFlag()+""));
					boolean payByPoint = false;
					for (LinkedHashMap<String, Object> linkedHashMap : orderDetailList) {
						if (linkedHashMap.get("PayByPoint") != null && linkedHashMap.get("PayByPoint").toString().equals("1") ) {
							payByPoint = true;
							break;
						}
					}

					// pointPer starts at 1 and is replaced from the third shared config row,
					// divided by 100, or 0.1 when that value is blank.
					double pointPer=1;
					List<String> configList=new ArrayList<String>();
					configList.add("67");//是否启用储值
					configList.add("68");//是否启用积分
					configList.add("134");//积分消费比例
					List<WConfig> configs=wConfigMapper.selectShareConfig(configList);
					if(configs!=null&&configs.size()>0)
					{
						if (configs.get(0) != null) {
							//是否使用储值点
							map.put("usedDA",configs.get(0).getItemvalue().toString() == null ? "1" : (configs.get(0).getItemvalue().toString().equals("") ? "1" : configs.get(0).getItemvalue().toString()));
						}
						else {
							//是否使用储值点
							map.put("usedDA","1");
						}
						if (configs.get(1) != null) {
							//是否使用积分点
							map.put("usedPoint",configs.get(1).getItemvalue().toString() == null ? "1" : (configs.get(1).getItemvalue().toString().equals("") ? "1" : configs.get(1).getItemvalue().toString()));
						}
						else {
							//是否使用积分点
							map.put("usedPoint","1");
						}
						if (configs.get(2) != null) {
							//积分消费比例
							pointPer=configs.get(2).getItemvalue().toString() == null ? 0.1 : (configs.get(2).getItemvalue().toString().equals("") ? 0.1 : Double.valueOf(configs.get(2).getItemvalue().toString()) / 100);
						}
					}

					//判断商品是否允许积分兑换
					if (payByPoint) {
						// Pay-by-point groups move the whole amount due into useEP, a money value,
						// and leave nothing to pay; member points are not compared here.
						useEP = payed;
						payed =  BigDecimal.ZERO;
					}else {
						//使用积分点
						if (usePoint && exchangeRate.compareTo(BigDecimal.ZERO) == 1) {
							// Points may cover (amount allowed for points + postage − discount −
							// coupon) × pointPer, capped at the member's points divided by the
							// rate: 100 allowed at 0.1 gives 10, and 500 points at rate 100 cap it
							// at 5.00.
							if (pointPer > 0) {
								//可以使用积分的金额总计（剔除不可使用积分的金额）
								BigDecimal useableamountsum = amountsum;

								//从订单列表中获取允许使用积分的金额总计
								for (int i = 0; i < eshoporderslist.size(); i++) {
									Eshoporder eshoporder = eshoporderslist.get(i);
									EshoporderdetailExample eshoporderdetailExample = new EshoporderdetailExample();
									eshoporderdetailExample.createCriteria().andEshoporderidEqualTo(eshoporder.getEshoporderid());
									List<Eshoporderdetail> eshoporderdetailsList = eshoporderdetailMapper.selectByExample(eshoporderdetailExample);
									for (int j = 0; j < eshoporderdetailsList.size(); j++) {
										WGoods wGoods = wGoodsMapper.selectByPrimaryKey(eshoporderdetailsList.get(j).getGoodsid());
										//商品不允许使用积分
										if (wGoods != null && wGoods.getNousepoint() != null && wGoods.getNousepoint() == 1) {
											BigDecimal amt = eshoporderdetailsList.get(j).getAmount() == null ? BigDecimal.ZERO : eshoporderdetailsList.get(j).getAmount();
											useableamountsum = useableamountsum.subtract(amt);
										}
									}
								}

								//积分点 = （可以使用积分点的金额+邮费-满减-买赠）*积分比例
								useEP = useableamountsum
										.add(postFee == null ? BigDecimal.ZERO : postFee)//邮费
										.subtract(discountMoney == null ? BigDecimal.ZERO : discountMoney)//满减金额
										.subtract(cashpaper == null ? BigDecimal.ZERO : cashpaper)//买赠减现
										.multiply(BigDecimal.valueOf(pointPer));//积分比例（兑换比例）
								//限制积分点最大使用量
								useEP = useEP.compareTo(UsablePoint.divide(exchangeRate, 2, BigDecimal.ROUND_HALF_UP)) == 1 ? UsablePoint.divide(exchangeRate, 2, BigDecimal.ROUND_HALF_UP) : useEP;
								//应付金额减去积分使用
								payed = payed.subtract(useEP);
							}
						} else {
							useEP = BigDecimal.ZERO;
						}

						//使用储值点
						if (useAmount) {
							// Stored value then covers what remains, up to the balance; the rest
							// stays as cash to pay.
							if (payed.compareTo(DepositAmount) == 1) {
								payed = payed.subtract(DepositAmount);
								useDA = DepositAmount;
							} else {
								useDA = payed;
								payed = BigDecimal.ZERO;
							}

						} else {
							useDA = BigDecimal.ZERO;
						}
					}


					// salesPoint turns the money value back into points rounded up, e.g. 10.005 ×
					// 100 = 1000.5 gives 1001.
					if (useEP.compareTo(BigDecimal.ZERO) > 0 && exchangeRate.compareTo(BigDecimal.ZERO) > 0) {
						salesPoint = new BigDecimal(Math.ceil(useEP.multiply(exchangeRate).doubleValue()));
					}
					//运算应付金额等 end


					map.put("amountsum",amountsum);//金额总计
					map.put("postFee",postFee);//邮费
					map.put("discountMoney",discountMoney);//满减金额
					map.put("cashpaper",cashpaper);//买赠金额
					map.put("payed",payed);//应付金额
					map.put("useDA",useDA);//使用储值点
					map.put("useEP",useEP);//使用积分点
					map.put("salesPoint",salesPoint);//销售积分（积分兑换使用）
					map.put("exchangeRate",exchangeRate);//每元对应的积分
					map.put("payByPoint",payByPoint);//是积分兑换
				}
				else //存在兑换订单时
				{
					//设置销售积分
					salesPoint=pointOrderPoint;
					//应付金额
					payed=BigDecimal.ZERO;
					//使用储值点
					useDA=BigDecimal.ZERO;
					//积分不够，部分积分兑换
					if(salesPoint.compareTo(UsablePoint)>0)
					{
						//不足的积分
						BigDecimal point=salesPoint.subtract(UsablePoint);
						// Point-exchange groups need salesPoint points. When the member holds
						// fewer, the shortfall is paid in cash and all usable points are used:
						// 3000 needed, 2000 held, rate 100 gives 10.00 to pay and useEP 20.00.
						// Otherwise useEP is the full need divided by the rate.
						payed=point.divide(exchangeRate,2,BigDecimal.ROUND_HALF_UP);
						//使用积分点
						useEP=UsablePoint.divide(exchangeRate,2,BigDecimal.ROUND_HALF_UP);

					}
					else//全部积分点兑换
					{
						//使用积分点 = 所需积分点 （销售积分/兑换比例）
						useEP=salesPoint.divide(exchangeRate,2,BigDecimal.ROUND_HALF_UP);

					}


					map.put("amountsum",amountsum);//金额总计
					map.put("postFee",postFee);//邮费
					map.put("discountMoney",discountMoney);//满减金额
					map.put("cashpaper",cashpaper);//买赠金额
					map.put("payed",payed);//应付金额
					map.put("useDA",useDA);//使用储值点
					map.put("useEP",useEP);//使用积分点
					map.put("salesPoint",salesPoint);//销售积分（积分兑换使用）
					map.put("exchangeRate",exchangeRate);//每元对应的积分
					map.put("payByPoint",true);//是积分兑换

				}

			}
			else
			{
				map=null;
			}
        }
        catch (Exception e)
        {
            e.printStackTrace();
            map=null;
        }

        return map;
    }





    //根据传入的订单包含的商品和商品数量计算订单金额
    //计算支付金额、使用积分和定金
    @Override
    public Eshoporder ordercalculation(Integer orderid, Vip vip, HttpServletRequest request) {
        // Computes, without saving, how one order will be paid: it refreshes the member's balances
        // like the combined version, takes points first and then stored value off the amount due,
        // and writes payed, deposit, sales points and exchanged points onto the returned header.
        // Returns null for an order with a quantity below 1 or a negative amount.
        Eshoporder eshoporder =eshoporderMapper.selectByPrimaryKey(orderid);
        //合计金额
        // 合计数量
        if(eshoporder.getQuantitysum().intValue() < 1 || eshoporder.getAmountsum().compareTo(BigDecimal.ZERO)<0){
            return null;
        }

        //获取，根据VIPID。返回VIP 实体
        vip=vipMapper.selectByPrimaryKey(eshoporder.getVipid());

            // The member refresh below follows the same last-match selection and per-subsystem
            // rules as the combined ordercalculation.
            WInterfaceoutExample wInterfaceoutExample=new WInterfaceoutExample();
            wInterfaceoutExample.createCriteria().andActiveEqualTo((byte)1);
            List<WInterfaceout> interfaceouts=wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
            if(interfaceouts.size()>0){
                WInterfaceout interfaceout =new WInterfaceout();
                for(int i=0;i<interfaceouts.size();i++){
                    if("VIP".equals(interfaceouts.get(i).getSubsystem()))
                    {
                        interfaceout = interfaceouts.get(i);
                    }
                    if("REGENT".equals(interfaceouts.get(i).getSubsystem()))
                    {
                        interfaceout = interfaceouts.get(i);
                    }
                    if("Zhx".equals(interfaceouts.get(i).getSubsystem()))
                    {
                        interfaceout = interfaceouts.get(i);
                    }
                }
                if(interfaceout!=null&&"VIP".equals(interfaceout.getSubsystem())) {
                    JSONObject jsonObject=baisonApiService.getvipbytel(vip.getVipno(),vip.getMobilephone(),interfaceout);
                    if(jsonObject!=null)
                    {
                        String status=jsonObject.getString("status");

                        if("1".equals(status))
                        {
                            JSONArray jsonArray =jsonObject.getJSONArray("data");
                            JSONObject jb = (JSONObject)jsonArray.get(0);
                            String left_money= jb.getString("money");
                            String vip_integral=jb.getString("customer_integral");
                            String baisonpwd=jb.getString("password");
                            vip.setVippassword(baisonpwd);

                            if(left_money!=null&&!"".equals(left_money))
                            {
                                vip.setUsabledepositamount(new BigDecimal(left_money));
                            }else
                            {
                                vip.setUsabledepositamount(BigDecimal.ZERO);
                            }
                            if(vip_integral!=null&&!"".equals(vip_integral)&&!"null".equals(vip_integral))
                            {
                                vip.setUsablepoint(new BigDecimal(vip_integral));
                            }else
                            {
                                vip.setUsablepoint(BigDecimal.ZERO);
                            }
                            vipMapper.updateByPrimaryKeySelective(vip);
                        }
                    }else {
                        Vip vip2=vipMapper.selectByPrimaryKey(vip.getVipid());
                        vip.setUsabledepositamount(vip2.getUsabledepositamount());
                        vip.setUsablepoint(vip2.getUsablepoint());
                    }
                }
                else if("REGENT".equals(interfaceout.getSubsystem()))
                {
                    Vip vip2=vipMapper.selectByPrimaryKey(vip.getVipid());
                    vip.setUsabledepositamount(vip2.getUsabledepositamount());
                    vip.setUsablepoint(vip2.getUsablepoint());
                    List<LinkedHashMap<String,Object>> CustomerVIPlist = null;
                    try {
                        //切换到外部系统数据源
                        MultipleDataSource.setDataSourceKey("dataSource3");
                        CustomerVIPlist = iRegentApiService.getCustomerVIPPoint_by_code(vip.getVipno());
                        MultipleDataSource.setDataSourceKey("dataSource");
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                        MultipleDataSource.setDataSourceKey("dataSource");
                    }

                    if(CustomerVIPlist!=null&&CustomerVIPlist.size()>0)
                    {
                        vip.setUsablepoint(new BigDecimal(String.valueOf(CustomerVIPlist.get(0).get("Point"))));
                    }
                }
                else if(interfaceout!=null&&"Zhx".equals(interfaceout.getSubsystem()))
                {
                    if("F100".equals(interfaceout.getVersion()))
                    {
                        iZhxF100ApiService.updateVip(interfaceout, vip);
                    }else {
                        //查找积分余额
                        iZhxApiService.updateVip(interfaceout, vip);
                    }
                }
                else
                {
                    Vip vip2=vipMapper.selectByPrimaryKey(vip.getVipid());
                    vip.setUsabledepositamount(vip2.getUsabledepositamount());
                    vip.setUsablepoint(vip2.getUsablepoint());
                }

            }else
            {
                Vip vip2=vipMapper.selectByPrimaryKey(vip.getVipid());
                vip.setUsabledepositamount(vip2.getUsabledepositamount());
                vip.setUsablepoint(vip2.getUsablepoint());
            }

        //优惠金额
        BigDecimal DiscountMoney=eshoporder.getDiscountmoney()==null?BigDecimal.ZERO:eshoporder.getDiscountmoney();
        //此次应支付金额
        BigDecimal payamount=eshoporder.getAmountsum().add(eshoporder.getPostFee()==null?BigDecimal.ZERO:eshoporder.getPostFee()).subtract(DiscountMoney).subtract(eshoporder.getCashpaper()==null?BigDecimal.ZERO:eshoporder.getCashpaper());
        //可用余额
        BigDecimal usabledepositamount=vip.getUsabledepositamount()==null?BigDecimal.ZERO:vip.getUsabledepositamount().setScale(2, BigDecimal.ROUND_DOWN);
        //可用积分
        BigDecimal usablepoint= vip.getUsablepoint()==null?BigDecimal.ZERO:vip.getUsablepoint().setScale(0, BigDecimal.ROUND_DOWN);
        //此次使用积分
        BigDecimal usepoint= BigDecimal.ZERO;
        //此次使用余额
        BigDecimal useamount= BigDecimal.ZERO;
        // Config 134 gives the share payable by points as a percentage, "10" when missing or
        // blank, and the rate comes from the member type, 100 by default. The amount due is amount
        // + postage − discount − coupon; balance is cut to cents and points to whole units before
        // use.
        List<Short> cList = new ArrayList<>();
        cList.add((short)134);
        WConfigExample wConfigExample = new WConfigExample();
        wConfigExample.createCriteria().andConfigidIn(cList);
        wConfigExample.setOrderByClause(" ConfigID ASC");
        List<WConfig> wConfigslist = wConfigMapper.selectByExample(wConfigExample);
        //积分兑换比例
        String exchangeRate="0";
        //返点消费的比例（百分比），默认10
        String pointPer="10";

        //返点消费的比例（百分比），默认10
        if(wConfigslist!=null&&wConfigslist.size()>0)
        {
            pointPer=wConfigslist.get(0).getItemvalue()==null ?"10":"".equals(wConfigslist.get(0).getItemvalue())?"10":wConfigslist.get(0).getItemvalue();
        }
        //积分兑换比例
        Viptype viptype=viptypeMapper.selectByPrimaryKey(vip.getViptypeid());
        // The rate is kept as text and converted at each use; a rate of 0 skips every point
        // calculation below.
        exchangeRate=String.valueOf(viptype.getExchangerate()==null?100:viptype.getExchangerate().intValue());
        //使用积分抵扣
        if(eshoporder.getUsepoint())
        {
            // Requested points (paypointmemo 2): the smaller of the request and the usable points
            // is used. If their value, points ÷ rate rounded up to cents, is below the amount due
            // it is subtracted, e.g. 3000 points at 100 take 30.00 off 50.00; otherwise just
            // enough points are used, amount × rate rounded up, and nothing is left to pay.
            if(eshoporder.getPaypointmemo()==2&&eshoporder.getPaypointnum().compareTo(BigDecimal.ZERO)>0)
            {
                //实际积分兑换为0，放弃积分支付
                if(Double.valueOf(exchangeRate)>0)
                {
                    BigDecimal paypointnum=eshoporder.getPaypointnum().min(usablepoint.max(BigDecimal.ZERO));
                    //定向支付
                    if(payamount.compareTo(paypointnum.divide(new BigDecimal(exchangeRate),2,BigDecimal.ROUND_UP))>0){
                        payamount=payamount.subtract(paypointnum.divide(new BigDecimal(exchangeRate),2,BigDecimal.ROUND_UP));
                        //消耗指定的积分
                        usepoint=paypointnum.setScale(0, BigDecimal.ROUND_UP);

                    }else{//积分足够抵扣，按应付金额折算积分，实际应付0元
                        usepoint=payamount.multiply(new BigDecimal(exchangeRate)).setScale(0, BigDecimal.ROUND_UP);
                        payamount=BigDecimal.ZERO;
                    }
                }
            }
            else{
                //用户指定不指定积分支付
                //有可用积分，并且应付不为0
                if(usablepoint.compareTo(BigDecimal.ZERO)>0&&payamount.compareTo(BigDecimal.ZERO)>0&&Double.valueOf(exchangeRate)>0)
                {
                    //查询订单明细中是否有可积分支付的商品
                    List<LinkedHashMap<String,Object>> orderDetailList=shoporderMapper.orderList(String.valueOf(eshoporder.getEshoporderid()));
                    // Automatic points, only with points held, an amount due and a positive rate:
                    // a pay-by-point order may use points up to its whole amount plus postage less
                    // discount, others up to pointPer percent of it, e.g. 200 at rate 100 and 10
                    // percent allows 2000 points. The capped points are then applied like
                    // requested ones.
                    boolean payByPoint=false;
                    for( LinkedHashMap<String,Object> linkedHashMap:orderDetailList)
                    {
                        if(linkedHashMap.get("PayByPoint")!=null&&"1".equals(linkedHashMap.get("PayByPoint").toString()))
                        {
                            payByPoint=true;
                            break;
                        }
                    }
                    BigDecimal  paypoint=BigDecimal.ZERO;
                    //订单可全额积分抵扣
                    if(payByPoint)
                    {
                        paypoint=eshoporder.getAmountsum().add(eshoporder.getPostFee()==null?BigDecimal.ZERO:eshoporder.getPostFee()).subtract(eshoporder.getDiscountmoney()==null?BigDecimal.ZERO:eshoporder.getDiscountmoney()).multiply(new BigDecimal(exchangeRate)).setScale(0, BigDecimal.ROUND_UP);
                        if(paypoint.compareTo(usablepoint)<0) {
                            usablepoint=paypoint;
                        }
                    }
                    //按比例限制可用积分
                    else
                    {
                        //按返点消费比例计算可用积分
                        if(Double.valueOf(pointPer)>0) {
                            paypoint=eshoporder.getAmountsum().add(eshoporder.getPostFee()==null?BigDecimal.ZERO:eshoporder.getPostFee()).subtract(eshoporder.getDiscountmoney()==null?BigDecimal.ZERO:eshoporder.getDiscountmoney()).multiply(new BigDecimal(exchangeRate)).multiply(new BigDecimal(pointPer).divide(new BigDecimal(100))).setScale(0, BigDecimal.ROUND_UP);
                            if(paypoint.compareTo(usablepoint)<0) {
                                usablepoint=paypoint;
                            }
                        }
                    }
                    //应付大于积分可抵金额时全部可用积分作为支付
                    if(payamount.compareTo(usablepoint.divide(new BigDecimal(exchangeRate),2,BigDecimal.ROUND_UP))>0)
                    {
                        payamount=payamount.subtract(usablepoint.divide(new BigDecimal(exchangeRate),2,BigDecimal.ROUND_UP));
                        usepoint=usablepoint;
                    }else{//否则按应付金额折算积分，实际应付0元
                        usepoint=payamount.multiply(new BigDecimal(exchangeRate)).setScale(0, BigDecimal.ROUND_UP);
                        payamount=BigDecimal.ZERO;
                    }
                }
            }
        }else{
            usepoint=BigDecimal.ZERO;
        }

        // Stored value: a requested amount (paydepositmemo 2) is capped at the balance, otherwise
        // the whole balance is offered; either way it covers at most what is still due.
        if(eshoporder.getUseamount()){
            if(eshoporder.getPaydepositmemo()==2&&eshoporder.getPaydepositnum().compareTo(BigDecimal.ZERO)>0){
                BigDecimal paydepositnum=eshoporder.getPaydepositnum().min(usabledepositamount.max(BigDecimal.ZERO));
                if(payamount.compareTo(paydepositnum)==1){
                    payamount=payamount.subtract(paydepositnum);
                    useamount=paydepositnum;
                }else{
                    useamount=payamount;
                    payamount=BigDecimal.ZERO;
                }
            }else{
                if(payamount.compareTo(usabledepositamount)==1){
                    payamount=payamount.subtract(usabledepositamount);
                    useamount=usabledepositamount;
                }else{
                    useamount=payamount;
                    payamount=BigDecimal.ZERO;
                }
            }

        }


        // The remaining cash and the stored value used are written onto the header object only;
        // the database row is untouched here.
        eshoporder.setPayed(payamount);
        eshoporder.setDepositamount(useamount);

        // Points used are recorded as sales points, rounded up, and their money value as exchanged
        // points rounded up to cents: 2000 points at rate 100 give 20.00.
        if(usepoint.compareTo(BigDecimal.ZERO)>0){
            eshoporder.setThissalespoint(usepoint.setScale(0, BigDecimal.ROUND_UP));
            if(Double.valueOf(exchangeRate)>0)
            {
                eshoporder.setExchangedpoint(usepoint.divide(new BigDecimal(exchangeRate),2,BigDecimal.ROUND_UP));
            }else{
                eshoporder.setExchangedpoint(BigDecimal.ZERO);
            }

        }else{
            eshoporder.setThissalespoint(BigDecimal.ZERO);
            eshoporder.setExchangedpoint(BigDecimal.ZERO);
        }

        // The refreshed member, with balances read from the active subsystem, is stored in the
        // HTTP session under "vip".
        request.getSession().setAttribute("vip",vip);
        return eshoporder;
    }






	/**
	 * 计算订单最后的价格。
	 * 算法顺序： 促销，折扣，益达券
	 */
	public HashMap<String, Object> checkPrice(List<WCart> wCarts, Viptype viptype , Vip vip, String ticketno) {
		// An empty cart gives an empty map, so callers then read null for every key. Otherwise the
		// map holds the repriced carts ("wCarts"), the full-reduction total ("fullcut") and, when
		// a ticket number was given, the coupon value ("CashPaper"). Prices and discounts are
		// written onto the passed WCart objects.
		HashMap<String, Object> checkMap = new HashMap<>();
		if (wCarts.size()>0){
			//记录goodsid
			List<String> goodsList = new ArrayList<>();
			//以商品为单位计算 店铺指定折扣
			BigDecimal vipdiscount = viptype.getDiscountrate() == null ? BigDecimal.TEN : viptype.getDiscountrate().compareTo(BigDecimal.ZERO) == 0?BigDecimal.TEN:viptype.getDiscountrate();
			BigDecimal amountsum = BigDecimal.ZERO;
			BigDecimal fullcut = BigDecimal.ZERO;
			for (WCart wCart: wCarts) {
				if(!goodsList.contains(wCart.getGoodsid())){
					goodsList.add(wCart.getGoodsid());
				}
				// A store row price for goods, colour and size overrides the goods price, and the
				// store row must exist. amountsum starts as the member-discounted total, e.g. 100
				// at rate 9 and quantity 2 gives 180, with no-discount goods at full price.
				WGoods goods = wGoodsMapper.selectByPrimaryKey(wCart.getGoodsid());
				WStoreKey key = new WStoreKey();
				key.setGoodsid(wCart.getGoodsid());
				key.setColorid(wCart.getColorid());
				key.setSizeid(wCart.getSizeid());
				WStore wStore = wStoreMapper.selectByPrimaryKey(key);
				BigDecimal price = BigDecimal.ZERO;
				if (wStore.getPrice()!=null){
					price = wStore.getPrice();
				}else {
					price = goods.getPrice();
				}
				wCart.setPrice(price);
				wCart.setNodiscount(goods.getNodiscount());
				if (goods.getNodiscount() == 0){
					amountsum = amountsum.add((price.multiply(vipdiscount).divide(BigDecimal.TEN)).multiply(new BigDecimal(wCart.getQuantity())));
				}else {
					amountsum = amountsum.add((price.multiply(BigDecimal.valueOf(wCart.getQuantity().intValue()))));
				}

			}


			//根据商品取出所有的 全场满减促销
			List<LinkedHashMap<String, Object>> wPromotionsL = wPromotionsMapper.getPromotionsIDs2(goodsList, "1");
			List<Integer> pids = new ArrayList<>();
			for (LinkedHashMap<String, Object> linkedHashMap : wPromotionsL) {
				if(!pids.contains(Integer.valueOf(linkedHashMap.get("PromotionsID").toString()))){
					pids.add( Integer.valueOf(linkedHashMap.get("PromotionsID").toString()));
				}
			}
			// Shop filter: a promotion limited to listed shops (useshop 2) is dropped unless the
			// member's department is listed, and i-- keeps the loop on the next id.
			for (int i=0;i<pids.size();i++){
				WPromotions wPromotions = wPromotionsMapper.selectByPrimaryKey(pids.get(i));
				if(wPromotions.getUseshop() == 2){
					WPaymentsdeptExample example = new WPaymentsdeptExample();
					example.createCriteria().andPromotionsidEqualTo(wPromotions.getPromotionsid()).andDepartmentidEqualTo(vip.getDepartmentid());
					int count = wPaymentsdeptMapper.countByExample(example);
					if (count == 0){
						pids.remove(i);
						i--;
					}
				}
			}


			if (wPromotionsL!= null && wPromotionsL.size()>0 && pids.size()>0){
				//符合促销条件的 全场满减
				//迭代 把金额最大的折扣扣除，
				WPaymentsExample wPaymentsExample = new WPaymentsExample();
				wPaymentsExample.createCriteria().andPromotionsidIn(pids);
				wPaymentsExample.setOrderByClause(" PromotionsID,Payment desc");
				List<WPayments> wPayments = wPaymentsMapper.selectByExample(wPaymentsExample);
				// For a single all-goods promotion the largest reachable tier is taken off
				// amountsum and added to fullcut.
				if(wPromotionsL.size() == 1 && wPromotionsL.get(0).get("GoodsID").toString().equals("all")){
					if(wPayments.size() > 0) {
						for (WPayments wPayments2 : wPayments) {
							if (wPayments2.getPayment().compareTo(amountsum) <= 0) {
								amountsum = amountsum.subtract(wPayments2.getDiscount());
								fullcut = fullcut.add(wPayments2.getDiscount());
								break;
							}
						}
					}
				}else{
					// Per goods: each promotion's amount at member discount, rounded to 2 places,
					// is summed over its goods, and its largest reachable tier adds its discount
					// to fullcut, capped at that amount.
					HashMap<String, BigDecimal> p = new HashMap<>();
					for (LinkedHashMap<String, Object> map : wPromotionsL) {
						for (WCart wCart : wCarts) {
							String promotionsid = map.get("PromotionsID").toString();
							int qty = wCart.getQuantity();
							BigDecimal price = wCart.getPrice();
							if (map.get("GoodsID").toString().equals(wCart.getGoodsid())) {
								BigDecimal m = BigDecimal.valueOf(qty).multiply(price);

								if (wCart.getNodiscount() == 0){
									m = m.multiply(vipdiscount).divide(BigDecimal.TEN).setScale(2,BigDecimal.ROUND_HALF_UP);
								}

								if (p.size() == 0) {
									p.put(promotionsid, m);
								} else {
									if (p.containsKey(map.get("PromotionsID").toString())) {
										m = m.add(new BigDecimal(p.get(promotionsid).toString()));
										p.put(promotionsid, m);
									} else {
										p.put(promotionsid, m);
									}
								}
							}

						}
					}
					for (String pid : p.keySet()) {
						for (WPayments wPayment2 : wPayments) {
							if (pid.equals(wPayment2.getPromotionsid().toString())) {
								BigDecimal fullAmount = new BigDecimal(p.get(pid).toString());
								if (wPayment2.getPayment().compareTo(fullAmount) <= 0) {
									if (fullAmount.compareTo(wPayment2.getDiscount()) >= 0){
										fullcut = fullcut.add(wPayment2.getDiscount());
									}else {
										fullcut = fullcut.add(fullAmount);
									}
									break;
								}
							}
						}
					}
				}
			}


			//根据商品取出所有的 限时打折
			wPromotionsL = wPromotionsMapper.getPromotionsIDs2(goodsList, "2");
			// Promotion type "2", quantity discount; ids are collected and shop-filtered as above.
			pids = new ArrayList<>();
			for (LinkedHashMap<String, Object> linkedHashMap : wPromotionsL) {
				if(!pids.contains(Integer.valueOf(linkedHashMap.get("PromotionsID").toString()))){
					pids.add( Integer.valueOf(linkedHashMap.get("PromotionsID").toString()));
				}
			}
			for (int i=0;i<pids.size();i++){
				WPromotions wPromotions = wPromotionsMapper.selectByPrimaryKey(pids.get(i));
				if(wPromotions.getUseshop() == 2){
					WPaymentsdeptExample example = new WPaymentsdeptExample();
					example.createCriteria().andPromotionsidEqualTo(wPromotions.getPromotionsid()).andDepartmentidEqualTo(vip.getDepartmentid());
					int count = wPaymentsdeptMapper.countByExample(example);
					if (count == 0){
						pids.remove(i);
						i--;
					}
				}
			}


			if (wPromotionsL!= null && wPromotionsL.size()>0 && pids.size()>0){
				WPaymentsExample wPaymentsExample = new WPaymentsExample();
				wPaymentsExample.createCriteria().andPromotionsidIn(pids);
				wPaymentsExample.setOrderByClause(" PromotionsID,Payment desc");
				List<WPayments> wPayments = wPaymentsMapper.selectByExample(wPaymentsExample);
				//如果计算的商品id 为全场
				if(wPromotionsL.size() == 1 && wPromotionsL.get(0).get("GoodsID").toString().equals("all")){
					// Quantity discount for all goods: total quantity picks the tier rate, default
					// 10. With MuchAble "1" and a discountable goods the line rate is combined
					// with the member rate, 8 and 9 giving 7.2; the price becomes price × rate /
					// 10 at 2 places, and the rate is stored on the line for the caller's discount
					// amount.
					if(wPayments.size()>0){
						int goodsCount = 0;
						for (WCart wCart : wCarts) {
							goodsCount = goodsCount + wCart.getQuantity();
						}
						BigDecimal discount = BigDecimal.TEN;
						//判断 打折条件
						for (WPayments wPayments2 : wPayments) {
							if (wPayments2.getPayment().compareTo(new BigDecimal(goodsCount)) <= 0) {
								discount  = wPayments2.getDiscount();
								break;
							}
						}
						//判断 折上是否折
						String muchAble = wPromotionsL.get(0).get("MuchAble") == null?"0":(wPromotionsL.get(0).get("MuchAble").toString().equals("")? "0":wPromotionsL.get(0).get("MuchAble").toString());
						amountsum = BigDecimal.ZERO;
						for (WCart wCart : wCarts) {
							BigDecimal price = wCart.getPrice();
							int qty = wCart.getQuantity();
							BigDecimal lineDiscount = discount;
							if (muchAble !=null && muchAble.equals("1") && wCart.getNodiscount() == 0){
								lineDiscount = (discount.multiply(vipdiscount)).divide(BigDecimal.TEN);
							}
							price = (price.multiply(lineDiscount)).divide(BigDecimal.TEN,2,BigDecimal.ROUND_HALF_UP);
							amountsum = amountsum.add((price.multiply(BigDecimal.valueOf(qty))));
							wCart.setPrice(price);
							wCart.setDiscount(lineDiscount);
						}
					}
				}else {
					// Per goods: lines are tagged with their promotion and MuchAble, quantities
					// summed per promotion, and a promotion reaching a tier reprices its lines
					// without rounding, the stored rate combined with the member rate when
					// MuchAble is "1". amountsum is rebuilt less fullcut.
					HashMap<String, Object> p = new HashMap<>();
					for (LinkedHashMap<String, Object> map : wPromotionsL) {
						for (WCart wCart : wCarts) {
							int qty = wCart.getQuantity();
							String promotionsid = map.get("PromotionsID").toString();
							if (map.get("GoodsID").toString().equals(wCart.getGoodsid())) {
								if (p.size() == 0) {
									p.put(promotionsid, qty);
								} else {
									if (p.containsKey(map.get("PromotionsID").toString())) {
										p.put(promotionsid, Integer.valueOf(p.get(promotionsid).toString()) + qty);
									} else {
										p.put(promotionsid, qty);
									}
								}
								wCart.setPromotionsid(promotionsid);
								wCart.setMuchable(map.get("MuchAble").toString());
							}
						}
					}

					HashMap<String, Object> discountMap = new HashMap<>();
					for (String pid : p.keySet()) {
						for (WPayments wPayment2 : wPayments) {
							if (pid.equals(wPayment2.getPromotionsid().toString())) {
								BigDecimal count = new BigDecimal(p.get(pid).toString());
								if (wPayment2.getPayment().compareTo(count) <= 0) {
									discountMap.put(pid, wPayment2.getDiscount());
									break;
								}
							}
						}
					}

					amountsum = BigDecimal.ZERO;
					for (WCart wCart : wCarts) {
						BigDecimal price = wCart.getPrice();
						int qty = wCart.getQuantity();
						String muchable = wCart.getMuchable() == null?"0":(wCart.getMuchable().equals("")?"0":wCart.getMuchable());
						for (String pid : discountMap.keySet()) {
							double discount = Double.valueOf(discountMap.get(pid).toString());
							if (wCart.getPromotionsid() != null && wCart.getPromotionsid().equals(pid)) {
								price = price.multiply(BigDecimal.valueOf(discount)).divide(BigDecimal.TEN);
								if (muchable.equals("1") && wCart.getNodiscount() == 0){
									price = price.multiply(vipdiscount).divide(BigDecimal.TEN);
									discount = discount * vipdiscount.doubleValue() / 10;
								}
								wCart.setMuchable(muchable);
								wCart.setPrice(price);
								wCart.setDiscount(BigDecimal.valueOf(discount));
							}
						}
						amountsum = amountsum.add(price.multiply(BigDecimal.valueOf(qty)));
					}
					amountsum = amountsum.subtract(fullcut);
				}
			}


			//根据商品取出所有的 第5类促销
			wPromotionsL = wPromotionsMapper.getPromotionsIDs2(goodsList, "5");
			// Promotion type "5", buy-and-get, collected and shop-filtered the same way.
			pids = new ArrayList<>();
			for (LinkedHashMap<String, Object> linkedHashMap : wPromotionsL) {
				if(!pids.contains(Integer.valueOf(linkedHashMap.get("PromotionsID").toString()))){
					pids.add( Integer.valueOf(linkedHashMap.get("PromotionsID").toString()));
				}
			}
			for (int i=0;i<pids.size();i++){
				WPromotions wPromotions = wPromotionsMapper.selectByPrimaryKey(pids.get(i));
				if(wPromotions.getUseshop() == 2){
					WPaymentsdeptExample example = new WPaymentsdeptExample();
					example.createCriteria().andPromotionsidEqualTo(wPromotions.getPromotionsid()).andDepartmentidEqualTo(vip.getDepartmentid());
					int count = wPaymentsdeptMapper.countByExample(example);
					if (count == 0){
						pids.remove(i);
						i--;
					}
				}
			}
			if (wPromotionsL!= null && wPromotionsL.size()>0 && pids.size()>0){
				WPaymentsExample wPaymentsExample = new WPaymentsExample();
				wPaymentsExample.createCriteria().andPromotionsidIn(pids);
				wPaymentsExample.setOrderByClause(" PromotionsID,Payment desc");
				List<WPayments> wPayments = wPaymentsMapper.selectByExample(wPaymentsExample);
				//如果计算的商品id 为全场
				if(wPromotionsL.size() == 1 && wPromotionsL.get(0).get("GoodsID").toString().equals("all")){
					// Buy-and-get for all goods: once total quantity reaches a tier, the cheapest
					// line (the later one on ties) adds one unit at member price to fullcut when
					// it has several units, or has its price set to zero when it has one. Then
					// every line price is multiplied by the member rate / 10, and a missing or
					// non-positive stored rate becomes 10.
					if (wPayments.size() > 0) {
						int goodsCount = 0;
						for (WCart wCart : wCarts) {
							goodsCount += wCart.getQuantity();
						}
						BigDecimal minPrice = BigDecimal.ZERO;
						int minIndex = 0;
						for (int i = 0; i < wCarts.size(); i++) {
							WCart cart = wCarts.get(i);
							BigDecimal pr = cart.getPrice();
							if (i == 0) {
								minPrice = pr;
							}
							if (minPrice.compareTo(pr) >= 0) {
								minPrice = pr;
								minIndex = i;
							}
						}
						for (WPayments wPayments2 : wPayments) {
							if (wPayments2.getPayment().compareTo(new BigDecimal(goodsCount)) <= 0) {
								if (wCarts.get(minIndex).getQuantity()>1){
									WCart wCart = wCarts.get(minIndex);
									BigDecimal cutmoney =  (wCart.getPrice().multiply(vipdiscount)).divide(BigDecimal.TEN);
									fullcut = fullcut.add(cutmoney);
								}else {
									WCart cart = wCarts.get(minIndex);
									cart.setPrice(BigDecimal.ZERO);
									wCarts.set(minIndex, cart);
								}
								break;
							}
						}
						amountsum = BigDecimal.ZERO;
						for (WCart wCart : wCarts) {
							BigDecimal price = (wCart.getPrice().multiply(vipdiscount))
									.divide(BigDecimal.TEN);
							int qty = wCart.getQuantity();
							amountsum = amountsum.add(price.multiply(BigDecimal.valueOf(qty)));
							wCart.setPrice(price);
							if (wCart.getDiscount() != null){
								if (wCart.getDiscount().compareTo(BigDecimal.ZERO)<= 0){
									wCart.setDiscount(BigDecimal.TEN);
								}
							}else {
								wCart.setDiscount(BigDecimal.TEN);
							}
						}
					}
				}else {
					// Per goods: g holds each promotion's cheapest matching line; only the first
					// promotion that reaches a tier gives its unit, after which every line is put
					// at member price, the stored rate defaulted to 10, and fullcut subtracted.
					HashMap<String, Object> p = new HashMap<>();
					for (LinkedHashMap<String, Object> map : wPromotionsL) {
						for (WCart wCart : wCarts) {
							int qty = wCart.getQuantity();
							String promotionsid = map.get("PromotionsID").toString();
							if (map.get("GoodsID").toString().equals(wCart.getGoodsid())) {
								if (p.size() == 0) {
									p.put(promotionsid, qty);
								} else {
									if (p.containsKey(map.get("PromotionsID").toString())) {
										p.put(promotionsid, Integer.valueOf(p.get(promotionsid).toString()) + qty);
									} else {
										p.put(promotionsid, qty);
									}
								}

								wCart.setPromotionsid(promotionsid);
								wCart.setMuchable(map.get("MuchAble").toString());
							}
						}
					}

					HashMap<String, Object> g = new HashMap<>();
					for (LinkedHashMap<String, Object> map : wPromotionsL) {
						String promotionsid = map.get("PromotionsID").toString();
						BigDecimal minPrice = BigDecimal.ZERO;
						int minIndex = 0;
						for (int i = 0; i < wCarts.size(); i++) {
							WCart wCart = wCarts.get(i);
							BigDecimal price = wCart.getPrice();
							if (i == 0) {
								minPrice = price;
							}
							if (map.get("GoodsID").toString().equals(wCart.getGoodsid())) {
								if (minPrice.compareTo(price) >= 0) {
									minPrice = price;
									minIndex = i;
								}

							}
						}
						g.put(promotionsid, minIndex);
					}
					boolean break_flag = false;
					for (String pid : p.keySet()) {
						for (WPayments wPayment2 : wPayments) {
							if (pid.equals(wPayment2.getPromotionsid().toString())) {
								BigDecimal count = new BigDecimal(p.get(pid).toString());
								if (wPayment2.getPayment().compareTo(count) <= 0) {
									int minIdx = 0;
									for (String mid : g.keySet()) {
										if (pid.equals(mid)) {
											minIdx = Integer.valueOf(g.get(mid).toString());
										}
									}
									if (wCarts.get(minIdx).getQuantity()>1){
										WCart wCart = wCarts.get(minIdx);
										BigDecimal cutmoney =  (wCart.getPrice().multiply(vipdiscount)).divide(BigDecimal.TEN);
										fullcut = fullcut.add(cutmoney);
									}else {
										WCart cart = wCarts.get(minIdx);
										cart.setPrice(BigDecimal.ZERO);
										wCarts.set(minIdx, cart);
									}
									break_flag = true;
									break;
								}
							}
						}
						if (break_flag) {
							break;
						}
					}

					amountsum = BigDecimal.ZERO;
					//根据订单信息 重新计算 每个商品的价格和折扣。
					for (WCart wCart : wCarts) {
						BigDecimal price = (wCart.getPrice().multiply(vipdiscount))
								.divide(BigDecimal.TEN);
						int qty = wCart.getQuantity();
						amountsum = amountsum.add(price.multiply(BigDecimal.valueOf(qty)));
						wCart.setPrice(price);
						if (wCart.getDiscount() != null){
							if (wCart.getDiscount().compareTo(BigDecimal.ZERO)<= 0){
								wCart.setDiscount(BigDecimal.TEN);
							}
						}else {
							wCart.setDiscount(BigDecimal.TEN);
						}
					}

					amountsum = amountsum.subtract(fullcut);
				}
			}else {

				amountsum = amountsum.subtract(fullcut);
				// With no buy-and-get promotion fullcut is subtracted, and lines without a
				// MuchAble tag that allow discount get the member rate on their price and as their
				// stored rate.
				for (WCart wCart : wCarts) {
					if (wCart.getMuchable() == null) {
						if (wCart.getNodiscount() == 0){
							BigDecimal price = wCart.getPrice();
							//未参与促销的商品按会员折扣计价
							wCart.setPrice((price.multiply(vipdiscount)).divide(BigDecimal.TEN));
							wCart.setDiscount(vipdiscount);
						}else {
							wCart.setDiscount(BigDecimal.ONE);
						}
					}
				}
			}

			//判断 已有的优惠券
			List<HashMap<String,Object>> ticketGoods = new ArrayList<>();
			// The coupon is valued on the final line prices: each line offers price × quantity for
			// its goods, and the chosen ticket gives the smaller of its face value and its
			// eligible amount, or 0 when the ticket is not among the usable ones.
			List<String> ticketGoodsStr = new ArrayList<>();
			for (WCart wCart: wCarts) {
				HashMap<String, Object> ticketGoosMap = new HashMap<>();
				ticketGoosMap.put("goodsid", wCart.getGoodsid());
				ticketGoosMap.put("amountsum", wCart.getPrice().multiply(BigDecimal.valueOf(wCart.getQuantity())));
				ticketGoods.add(ticketGoosMap);
				ticketGoodsStr.add(wCart.getGoodsid());
			}
			if (ticketno !=null && !ticketno.equals("") && !ticketno.equals("null")){
				//这个是查询 用户的可以使用的优惠券
				List<HashMap<String,Object>> usableTickets = iwVipTicketService.usableTickets(ticketGoodsStr, vip.getVipid(), ticketGoods);
				BigDecimal CashPaper = BigDecimal.ZERO;
				for (HashMap<String,Object> hashMap : usableTickets) {
					String no = hashMap.get("ticketno").toString();
					String amount = hashMap.get("amountsum").toString();
					if (ticketno.equals(no) ){
						WVipticket wVipticket = wVipticketMapper.selectByPrimaryKey(Long.valueOf(no));
						WTicket wTicket =wTicketMapper.selectByPrimaryKey(wVipticket.getTicketid());
						int Parvalue = wTicket.getParvalue();
						if (Parvalue > Double.valueOf(amount)){
							CashPaper = new BigDecimal(amount);
						}else {
							CashPaper = new BigDecimal(Parvalue);
						}
					}
				}
				checkMap.put("CashPaper", CashPaper);
			}

			checkMap.put("wCarts", wCarts);
			checkMap.put("fullcut", fullcut);
		}
		return checkMap;
	}


	
    
    
    
    
    
    
    
    
    
    
    
    /**
     * Completes an order that already exists as a header: the passed header is repriced and given
     * warehouse, postage, discount and coupon, then updated rather than inserted, and stock is
     * reserved for each cart line. No detail rows are written here. Returns the order id.
     */
    @Override
	@Transactional(rollbackFor = Exception.class)
	public String saveuncommitted(Vip vip, List<WCart> list, Eshoporder shoporder,
			String ticketno, String postType, BigDecimal goodsPost,
			String takeseft) {
		List<Short> configidlist=new ArrayList<Short>();
		configidlist.add((short)30);
		configidlist.add((short)44);
		configidlist.add((short)87);
		WConfigExample example=new WConfigExample();
		example.createCriteria().andConfigidIn(configidlist);
		example.setOrderByClause(" ConfigID ASC");
		// Configs 30, 44 and 87 are read in ConfigID order, so index 0 is 30 (TpDepartmentid), 1
		// is 44 (warehouse rule) and 2 is 87 (free-shipping threshold); all three rows must exist.
		List<WConfig> configslist=	wConfigMapper.selectByExample(example);
		String tp_departmentid=configslist.get(0).getItemvalue();
	
		Viptype viptype = viptypeMapper.selectByPrimaryKey(vip.getViptypeid());
		
		HashMap<String, Object> map=new HashMap<String, Object>();
		// Only ordinary orders are repriced; for other kinds the cart prices are used as given and
		// the map stays empty.
		if(shoporder.getOrderkind()==1){
			map=this.checkPrice(list, viptype, vip, ticketno);//实际支付价格
			list=(List<WCart>) map.get("wCarts");
		}
		
		BigDecimal amountsum=BigDecimal.ZERO;
		
		for (WCart wCart : list) {
			// This uses the prices after repricing. For example, 2 × 49.50 plus 1 × 10.00 gives
			// amountsum 109.00.
			amountsum=amountsum.add(wCart.getPrice().multiply(new BigDecimal(wCart.getQuantity())));
		}
		
		// cashpaper and fullcut are zero when the order was not repriced or no ticket was given.
		BigDecimal cashpaper=map.get("CashPaper")==null?BigDecimal.ZERO:(BigDecimal)map.get("CashPaper");
		//满减
		BigDecimal fullcut=map.get("fullcut")==null?BigDecimal.ZERO:(BigDecimal)map.get("fullcut");
		
		//商品交货方式
		if("快递上门".equals(shoporder.getDeliverytype())){
			// Express orders restart with an empty warehouse: rule "3" takes the nearest e-shop
			// sending department with coordinates (the address must geocode), "2" the default
			// department, "4" the member's department, anything else leaves it empty. Non-express
			// orders become self-pickup.
			shoporder.setSendWarehouseid("");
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
							if(distance==0){
								distance=MapTools.getDistance(Double.valueOf(lng1), Double.valueOf(lat1), lng2, lat2);
								ttDept=department;
							}else{
								double distance2=MapTools.getDistance(Double.valueOf(lng1), Double.valueOf(lat1), lng2, lat2);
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
			shoporder.setDeliverytype("门店自提");
		}
		// Province rule: the province's shipment fee unless self-pickup, replaced by the goods
		// postage when that is higher, e.g. 10 against 8 gives 10; any other rule uses the goods
		// postage. Config 87 then waives postage when amountsum reaches it.
		BigDecimal postfee=BigDecimal.ZERO;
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
			if(goodsPost.compareTo(postfee)== 1){
				postfee=goodsPost;
				postType="goods";
			}
		}else{
			postType="goods";
			postfee=goodsPost;
		}
		if(configslist.get(2).getItemvalue()!=null && !configslist.get(2).getItemvalue().equals("") && !configslist.get(2).getItemvalue().equals("null")){
			if(amountsum.compareTo(new BigDecimal(configslist.get(2).getItemvalue()))>=0){
				postfee=BigDecimal.ZERO;
			}
		}
		
		shoporder.setPostFee(postfee);
		shoporder.setDiscountmoney(fullcut);
		shoporder.setTpDepartmentid(tp_departmentid);
		
		// The ticket is marked used locally with this order's id, without the Zhx redemption used
		// by the other creation paths; its definition's used count then rises and the header
		// records the ticket number and value.
		WVipticket wVipticket=new WVipticket();
		if(ticketno!=null && !ticketno.equals("")){
				WVipticketExample wVipticketExample=new WVipticketExample();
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
		
		if(wVipticket.getTicketid()!=null && !wVipticket.getTicketid().equals("") &&
				wVipticket.getTicketno()!=null && !wVipticket.getTicketno().equals("")){
			WTicket wTicket=wTicketMapper.selectByPrimaryKey(wVipticket.getTicketid());
			
			wTicket.setUsed(wTicket.getUsed()+1);//优惠券已使用数量加一
			wTicketMapper.updateByPrimaryKeySelective(wTicket);
			
			shoporder.setCashpaperno(String.valueOf(wVipticket.getTicketno()));
			shoporder.setCashpaper(cashpaper);
		}
		
		// The existing header is updated selectively, so fields left null on shoporder keep their
		// stored values.
		shoporderMapper.updateByPrimaryKeySelective(shoporder);
		
		// Stock is reserved for every line after the header update, through alterInventory and a
		// save per line.
		for (WCart wCart : list) {
			WStore store= alterInventory(wCart.getGoodsid(), wCart.getColorid(), wCart.getSizeid(), wCart.getQuantity());
			wStoreMapper.updateByPrimaryKeySelective(store);
		}	
		return shoporder.getEshoporderid().toString();
	
	}

	/**
	 * Creates an order from guide cart rows: kind-1 orders are repriced with checkPrice2, the
	 * header is filled by generateEshoporder2 on the passed object, a ticket is redeemed as in
	 * createorder, then the header, the detail rows (sn from 1) and the stock changes are written
	 * and the cart rows that have an id are deleted. Returns the new order id.
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public String salescreateorder(Vip vip, List<WGcart> list, Eshoporder shoporder, String employeeid, String ticketno,
			String postType, BigDecimal goodsPost,
			String takeseft) {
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
		
		BigDecimal amountsum=BigDecimal.ZERO;
		int qtysum=0;
		
		for (WGcart wGcart : list) {
			amountsum=amountsum.add(wGcart.getPrice().multiply(new BigDecimal(wGcart.getQuantity())));
			qtysum+=wGcart.getQuantity();
		}
		
		BigDecimal cashpaper=map.get("CashPaper")==null?BigDecimal.ZERO:(BigDecimal)map.get("CashPaper");
		//满减
		BigDecimal fullcut=map.get("fullcut")==null?BigDecimal.ZERO:(BigDecimal)map.get("fullcut");
		
		// wxid is empty and isRecom "0"; the kind-44 config decides the warehouse inside
		// generateEshoporder2 and the kind-21 config the TpDepartmentid set next.
		Eshoporder eshoporder=generateEshoporder2(shoporder, "", amountsum, vip, qtysum, config2, "0",postType,goodsPost,takeseft,fullcut,list);//生成销售单
		eshoporder.setTpDepartmentid(config.getItemvalue());
		
		WVipticket wVipticket=new WVipticket();
		
		if(ticketno!=null && !ticketno.equals("")){
			WVipticketExample wVipticketExample=new WVipticketExample();
			wVipticketExample.createCriteria().andVipidEqualTo(vip.getVipid()).andTicketnoEqualTo(Long.valueOf(ticketno));
			List<WVipticket> wViptickets=wVipticketMapper.selectByExample(wVipticketExample);
			if(wViptickets.size()>0){
				wVipticket=wViptickets.get(0);
				wVipticket.setEshoporderid(eshoporder.getEshoporderid());
				//核销Zhx优惠券
				WInterfaceoutExample wInterfaceoutExample=new WInterfaceoutExample();
				wInterfaceoutExample.createCriteria().andActiveEqualTo(Byte.valueOf("1")).andSubsystemEqualTo("Zhx");
				List<WInterfaceout> wInterfaceouts=wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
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
		
		// The header is inserted before its detail rows so that each detail refers to an existing
		// order id.
		shoporderMapper.insertSelective(eshoporder);
		int sn=1;
		for (WGcart wGcart : list) {
			BigDecimal price=wGcart.getPrice();
			BigDecimal amount=price.multiply(new BigDecimal(wGcart.getQuantity()));
			// Detail rows are built through a temporary WCart carrying the repriced price, since
			// generateEshoporderdetail takes a WCart.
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
			// Only rows that carry a cart id are deleted; rows built without one leave nothing to
			// remove.
			if(wGcart.getGcartid()!=null && !"".equals(wGcart.getGcartid())){
				wGcartMapper.deleteByPrimaryKey(wGcart.getGcartid());
			}
		}
		
		return eshoporder.getEshoporderid().toString();
	}



    
    
    
    
    
    
    

    /**
     * 查看商品及优惠券金额
     */
    public HashMap<String, Object> checkPrice2(List<WGcart> wGcarts,Viptype viptype,Vip vip,String ticketno) {
        // Guide-cart version of checkPrice for WGcart lines. Prices start from the store row price
        // or the goods price, promotions are not filtered by shop, and the carts come back under
        // "wGcarts" with "fullcut" and, when a ticket number was given, "CashPaper". An empty cart
        // gives an empty map.
        HashMap<String, Object> checkMap=new HashMap<String, Object>();
        if(wGcarts.size()>0){
            List<String> goodsList=new ArrayList<>();
            BigDecimal vipdiscount=viptype.getDiscountrate()==null?BigDecimal.TEN:viptype.getDiscountrate().compareTo(BigDecimal.ZERO)==0?BigDecimal.TEN:viptype.getDiscountrate();//会员折扣率
            // amountsum starts as the member-discounted total of all lines, e.g. 100 at member
            // rate 9 and quantity 3 gives 270.
            BigDecimal amountsum=BigDecimal.ZERO;//总金额 -- 只有会员折扣
            BigDecimal fullcut=BigDecimal.ZERO;//满减金额
            for (WGcart wCart : wGcarts) {
        	if(!goodsList.contains(wCart.getGoodsid())){
        	    goodsList.add(wCart.getGoodsid());
        	}
        	WStoreKey key=new WStoreKey();
        	key.setGoodsid(wCart.getGoodsid());
        	key.setColorid(wCart.getColorid());
        	key.setSizeid(wCart.getSizeid());
        	WStore wStore=wStoreMapper.selectByPrimaryKey(key);
        	BigDecimal price=BigDecimal.ZERO;
        	if(wStore.getPrice()!=null){
        	    //有独立价格
        	    price=wStore.getPrice();
        	} else{
        	  WGoods goods=wGoodsMapper.selectByPrimaryKey(wCart.getGoodsid());
        	  price=goods.getPrice();
        	}
        	wCart.setPrice(price); //零售价
        	amountsum=amountsum.add(price.multiply(vipdiscount).divide(BigDecimal.TEN).multiply(new BigDecimal(wCart.getQuantity())));
            }
            //计算优惠
            List<LinkedHashMap<String, Object>> wPromotionsL=wPromotionsMapper.getPromotionsIDs2(goodsList,"1");

            List<Integer> pids=new ArrayList<Integer>();
            for (LinkedHashMap<String, Object> linkedHashMap : wPromotionsL) {
        	if(!pids.contains(linkedHashMap.get("PromotionsID").toString())){
        	    pids.add(Integer.valueOf(linkedHashMap.get("PromotionsID").toString()));
        	}
            }
            if(wPromotionsL!=null&&wPromotionsL.size()>0){
                WPaymentsExample wPaymentsExample=new WPaymentsExample();
                wPaymentsExample.createCriteria().andPromotionsidIn(pids);
                wPaymentsExample.setOrderByClause(" PromotionsID,Payment desc");
                List<WPayments> wPayments=wPaymentsMapper.selectByExample(wPaymentsExample);
                //计算满减
                if(wPromotionsL.size()==1&&wPromotionsL.get(0).get("GoodsID").toString().equals("all")){
                    // For a single all-goods full-reduction promotion the largest reachable tier
                    // is taken off amountsum and added to fullcut.
                    if(wPayments.size()>0){
                	for (WPayments wPayments2 : wPayments) {
                	    if(wPayments2.getPayment().compareTo(amountsum)<=0){
                		amountsum=amountsum.subtract(wPayments2.getDiscount());
                		fullcut=fullcut.add(wPayments2.getDiscount());
                		break;
                	    }
                	}
                    }
                } else{
                    //符合条件的商品
                    HashMap<String, BigDecimal> p=new HashMap<String, BigDecimal>();
                    // Per goods: amounts at member discount, rounded to 2 places, are summed per
                    // promotion, and the largest reachable tier adds its discount to fullcut,
                    // capped at that amount.
                    for (LinkedHashMap<String, Object> map : wPromotionsL) {
                	for (WGcart wCart : wGcarts) {
                	    String promotionsid=map.get("PromotionsID").toString();
                	    int qty=wCart.getQuantity();//商品数量
                	    BigDecimal price=wCart.getPrice();//零售价
                	    if(map.get("GoodsID").toString().equals(wCart.getGoodsid())){
                		    BigDecimal m=new BigDecimal(qty).multiply(price);
                		    m=m.multiply(vipdiscount).divide(BigDecimal.TEN).setScale(2, BigDecimal.ROUND_HALF_UP);
                		    if(p.size()==0){
                			    p.put(promotionsid, m);
                		    } else{
                			if(p.containsKey(map.get("PromotionsID").toString())){
                			    m=m.add(new BigDecimal(p.get(promotionsid).toString()));
                			    p.put(promotionsid, m);
                			} else{
                			    p.put(promotionsid, m);
                			}
                		    }
                		}
                	}
                    }
                    for (String pid : p.keySet()) {
                	for (WPayments wPayment2 : wPayments) {
                	    if(pid.equals(wPayment2.getPromotionsid().toString())){
                		BigDecimal fullAmount=new BigDecimal(p.get(pid).toString());
                		if(wPayment2.getPayment().compareTo(fullAmount)<=0){
                		    //满 减 计算 
                		    if(fullAmount.compareTo(wPayment2.getDiscount())>=0){
                			fullcut=fullcut.add(wPayment2.getDiscount());
                		    } else{
                			fullcut=fullcut.add(fullAmount);
                		    }
                		    break;
                		}
                	    }
                	}
                    }
                }
            }
            // Promotion type "2", quantity discount.
            wPromotionsL=wPromotionsMapper.getPromotionsIDs2(goodsList,"2");
            pids=new ArrayList<Integer>();
            for (LinkedHashMap<String, Object> linkedHashMap : wPromotionsL) {
        	if(!pids.contains(linkedHashMap.get("PromotionsID").toString())){
        	    pids.add(Integer.valueOf(linkedHashMap.get("PromotionsID").toString()));
        	}
            }
            if(wPromotionsL!=null&&wPromotionsL.size()>0){
                WPaymentsExample wPaymentsExample=new WPaymentsExample();
                wPaymentsExample.createCriteria().andPromotionsidIn(pids);
                wPaymentsExample.setOrderByClause(" PromotionsID,Payment desc");
                List<WPayments> wPayments=wPaymentsMapper.selectByExample(wPaymentsExample);
                //计算折扣
                if(wPromotionsL.size()==1&&wPromotionsL.get(0).get("GoodsID").toString().equals("all")){
                    // Quantity discount for all goods: the first reachable tier scales amountsum
                    // and every line price by rate / 10. When MuchAble is "0" the member discount
                    // already inside amountsum is taken back out: 200 at member rate 9 is 180, at
                    // tier rate 8 it is 144, and 144 × 10 / 9 gives 160.00.
                    if(wPayments.size()>0){
                	int goodsCount=0;
                	for (WGcart wCart : wGcarts) {
                	    goodsCount=goodsCount+wCart.getQuantity();
                	}
                	for (WPayments wPayments2 : wPayments) {
                	    if(wPayments2.getPayment().compareTo(new BigDecimal(goodsCount))<=0){
                		amountsum=amountsum.multiply(wPayments2.getDiscount()).divide(BigDecimal.TEN);
                		for (WGcart wCart : wGcarts) {
                		    wCart.setPrice(wCart.getPrice().multiply(wPayments2.getDiscount()).divide(BigDecimal.TEN));
                		}
                		break;
                	    }
                	}
                	String muchAble="0";
                	if(wPromotionsL.get(0).get("MuchAble")==null){
                	    muchAble="0";
                	} else{
                	    if(wPromotionsL.get(0).get("MuchAble").toString().equals("")){
                		muchAble="0";
                	    } else{
                		muchAble=wPromotionsL.get(0).get("MuchAble").toString();
                	    }
                	}
                	if(muchAble!=null&&muchAble.equals("0")){
                	    amountsum=amountsum.multiply(BigDecimal.TEN).divide(vipdiscount,2,BigDecimal.ROUND_HALF_UP);
                	}
                    }
                } else{
                    //符合条件的商品
                    HashMap<String, Object> p=new HashMap<String, Object>();
                    for (LinkedHashMap<String, Object> map : wPromotionsL) {
                	for (WGcart wCart : wGcarts) {
                	    int qty=wCart.getQuantity();//商品数量
                	    String promotionsid=map.get("PromotionsID").toString();
                	    if(map.get("GoodsID").toString().equals(wCart.getGoodsid())){
                		if(p.size()==0){
                		    p.put(promotionsid, qty);
                		} else{
                		    if(p.containsKey(map.get("PromotionsID").toString())){
                			p.put(promotionsid, Integer.valueOf(p.get(promotionsid).toString())+qty);
                		    } else{
                			p.put(promotionsid, qty);
                		    }
                		}
                		wCart.setPromotionsid(promotionsid);
                		wCart.setMuchable(map.get("MuchAble").toString());
                	    }
                	}
                    }
                    //计算折扣
                    HashMap<String, Object> discountMap=new HashMap<String, Object>();
                    // discountMap holds, for each promotion whose summed quantity reaches a tier,
                    // the rate of the largest such tier.
                    for (String pid : p.keySet()) {
                	for (WPayments wPayment2 : wPayments) {
                	    if(pid.equals(wPayment2.getPromotionsid().toString())){
                		BigDecimal count=new BigDecimal(p.get(pid).toString());
                		if(wPayment2.getPayment().compareTo(count)<=0){
                		    discountMap.put(pid, wPayment2.getDiscount());
                		    break;
                		}
                	    }
                	}
                    }
                    amountsum=BigDecimal.ZERO;
                    for (WGcart wCart : wGcarts) {
                	BigDecimal price=wCart.getPrice();//零售价
                	int qty=wCart.getQuantity();//商品数量
                	for (String pid : discountMap.keySet()) {
                	    if(wCart.getPromotionsid()!=null&&wCart.getPromotionsid().equals(pid)){
                		double discount=Double.valueOf(discountMap.get(pid).toString());
                		// Example: 100 at promotion rate 9 gives 90. The member rate is applied
                		// once to every line in the next step, so with MuchAble "1" and member
                		// rate 8 it becomes 72.
                		price=price.multiply(new BigDecimal(discount)).divide(BigDecimal.TEN);
                		wCart.setPrice(price);
                	    }
                	}
                	amountsum=amountsum.add(price.multiply(new BigDecimal(qty)));
                    }
                    amountsum=amountsum.subtract(fullcut);
                }
            }
            //买一送一
            wPromotionsL=wPromotionsMapper.getPromotionsIDs2(goodsList,"5");
            // Promotion type "5", buy-and-get.
            pids=new ArrayList<Integer>();
            for (LinkedHashMap<String, Object> linkedHashMap : wPromotionsL) {
        	if(!pids.contains(linkedHashMap.get("PromotionsID").toString())){
        	    pids.add(Integer.valueOf(linkedHashMap.get("PromotionsID").toString()));
        	}
            }
            if(wPromotionsL!=null&&wPromotionsL.size()>0){
        	WPaymentsExample wPaymentsExample=new WPaymentsExample();
                wPaymentsExample.createCriteria().andPromotionsidIn(pids);
                wPaymentsExample.setOrderByClause(" PromotionsID,Payment desc");
                List<WPayments> wPayments=wPaymentsMapper.selectByExample(wPaymentsExample);
                if(wPromotionsL.size()==1&&wPromotionsL.get(0).get("GoodsID").toString().equals("all")){
                    //重新计算
                    if(wPayments.size()>0){
                	int goodsCount=0;
                	for (WGcart wCart : wGcarts) {
                    	    goodsCount=goodsCount+wCart.getQuantity();
                    	}
                    	BigDecimal minPrice=BigDecimal.ZERO;
  			  	int minIndex=0;
  			  	// The comparison keeps the smaller price, so minIndex ends on the last line holding
  			  	// the lowest unit price. The gift is given only when a tier threshold is reached.
  			  	for (int i = 0; i < wGcarts.size(); i++) {
  				  BigDecimal price=wGcarts.get(i).getPrice();
  				  if(i==0){minPrice=price;}
  				  if(minPrice.compareTo(price)>=0){
  						minPrice=price;
  						minIndex=i;
  				  }
  			  	}
  			  	boolean reached=false;
  			  	for (WPayments wPayments2 : wPayments) {
  			  	    if(wPayments2.getPayment().compareTo(new BigDecimal(goodsCount))<=0){reached=true;break;}
  			  	}
  			  	if(reached&&wGcarts.get(minIndex).getQuantity()>1){
  				  //多个商品中的一个
  				  WGcart wCart=wGcarts.get(minIndex);
  				  // With more than one unit the cut is the member unit price times quantity less
  				  // one unit: unit 50 and quantity 2 give 100 − 50 = 50. A single unit has its
  				  // price set to zero instead.
  				  BigDecimal cutmoney=wCart.getPrice().multiply(vipdiscount).divide(BigDecimal.TEN).multiply(new BigDecimal(wCart.getQuantity()));
  				  cutmoney=cutmoney.subtract(wCart.getPrice().multiply(vipdiscount).divide(BigDecimal.TEN));
  				  fullcut=fullcut.add(cutmoney);
  			  	}else if(reached){
  				  //单个商品金额设置为0
  				  WGcart cart=wGcarts.get(minIndex);
  				  cart.setPrice(BigDecimal.ZERO);
  				  wGcarts.set(minIndex, cart);
  			  	}
  			  	// Every line price is then put at member discount and amountsum rebuilt; fullcut
  			  	// stays as a separate amount on this path.
  			  	amountsum=BigDecimal.ZERO;
   			  	for (WGcart wCart : wGcarts) {
   			        BigDecimal price=wCart.getPrice().multiply(vipdiscount).divide(BigDecimal.TEN);//计算会员折扣后单价
   			        int qty=wCart.getQuantity();
   			        amountsum=amountsum.add(price.multiply(BigDecimal.valueOf(qty)));
   			        wCart.setPrice(price);
                        }
                    }
                } else{
                    //符合条件的商品
                    HashMap<String, Object> p=new HashMap<String, Object>();
                    for (LinkedHashMap<String, Object> map : wPromotionsL) {
                	for (WGcart wCart : wGcarts) {
                	    int qty=wCart.getQuantity();//商品数量
                	    String promotionsid=map.get("PromotionsID").toString();
                	    if(map.get("GoodsID").toString().equals(wCart.getGoodsid())){
                		if(p.size()==0){
                		    p.put(promotionsid, qty);
                		} else{
                		    if(p.containsKey(map.get("PromotionsID").toString())){
                			p.put(promotionsid, Integer.valueOf(p.get(promotionsid).toString())+qty);
                		    } else{
                			p.put(promotionsid, qty);
                		    }
                		}
                		wCart.setPromotionsid(promotionsid);
                		wCart.setMuchable(map.get("MuchAble").toString());
                	    }
                	}
                    }
		  	// g keeps each promotion's cheapest matching line; only the first promotion that
		  	// reaches a tier gives its cut, then every line is put at member price and fullcut is
		  	// subtracted from amountsum.
		  	HashMap<String, Object> g=new HashMap<String, Object>();
		  	for (LinkedHashMap<String, Object> map : wPromotionsL) {
		  		String promotionsid=map.get("PromotionsID").toString();
		  		BigDecimal minPrice=BigDecimal.ZERO;
			  	int minIndex=0;
			  	for (int i = 0; i < wGcarts.size(); i++) {
			  			WGcart wCart=wGcarts.get(i);
			  			BigDecimal price=wCart.getPrice();//显示单价
			  			if(i==0){minPrice=price;}
			  			if(map.get("GoodsID").toString().equals(wCart.getGoodsid())){
			  				if(minPrice.compareTo(price)>=0){
		  						minPrice=price;
		  						minIndex=i;
		    		  		}
			  			}
			  	}
			  	g.put(promotionsid, minIndex);
		  	}
            	  boolean break_flag=false;
            	  for (String pid : p.keySet()) {
                	for (WPayments wPayment2 : wPayments) {
                	    if(!pid.equals(wPayment2.getPromotionsid().toString())) continue; 
                	    
            		    BigDecimal count=new BigDecimal(p.get(pid).toString());
        		    if(wPayment2.getPayment().compareTo(count)>0) continue;
        		    //符合
        		    int minIdx=0; //取最便宜的
        		    for (String mid : g.keySet()) {
					if(pid.equals(mid)){
						minIdx=Integer.valueOf(g.get(mid).toString()); //设置最小关联ID
					}
				    }
        		    if(wGcarts.get(minIdx).getQuantity()>1){
		  				  //多个商品中的一个
		  				  WGcart wCart=wGcarts.get(minIdx);
		  				BigDecimal cutmoney=wCart.getPrice().multiply(vipdiscount).divide(BigDecimal.TEN).multiply(new BigDecimal(wCart.getQuantity()));
		  				  cutmoney=cutmoney.subtract(wCart.getPrice().multiply(vipdiscount).divide(BigDecimal.TEN));
		  				  fullcut=fullcut.add(cutmoney);
		  			  	}else{
		  				  //单个商品金额设置为0
		  				  WGcart cart=wGcarts.get(minIdx);
		  				  cart.setPrice(BigDecimal.ZERO);
		  				  wGcarts.set(minIdx, cart);
		  			  	}
        		    break_flag=true;
        		    break;
                	    }
                	    if(break_flag) break; 
                    }
  			  	//计算实付金额
  			  	amountsum=BigDecimal.ZERO;
   			  	for (WGcart wCart : wGcarts) {
   			        BigDecimal price=wCart.getPrice().multiply(vipdiscount).divide(BigDecimal.TEN);//计算会员折扣后单价
   			        int qty=wCart.getQuantity();
   			        amountsum=amountsum.add(price.multiply(BigDecimal.valueOf(qty)));
   			        wCart.setPrice(price);
                    }
  			  	amountsum=amountsum.subtract(fullcut);
                }
            } else{
                //为配置参与折扣 和 满赠 , 只走 会员折扣
                amountsum=amountsum.subtract(fullcut);
                // With no buy-and-get promotion fullcut is subtracted and every line gets the
                // member discount on its price.
                for (WGcart wCart : wGcarts) {
                    BigDecimal price=wCart.getPrice();//显示单价

                    wCart.setPrice(price.multiply(vipdiscount).divide(BigDecimal.TEN));//计算会员折扣后单价
                }
            }
            List<HashMap<String, Object>> ticketGoods=new ArrayList<>();//优惠券用
            List<String> ticketGoodsStr=new ArrayList<>();//优惠券用
            // The coupon is valued on the final line prices in the same way as in checkPrice.
            for (WGcart wCart : wGcarts) {
		HashMap<String, Object> ticketGoosMap=new HashMap<>();
		ticketGoosMap.put("goodsid", wCart.getGoodsid());
		ticketGoosMap.put("amountsum", wCart.getPrice().multiply(new BigDecimal(wCart.getQuantity())));
		ticketGoods.add(ticketGoosMap);
		ticketGoodsStr.add(wCart.getGoodsid());
		
    	    }
            //优惠券处理-- 获取可用优惠券
            if(ticketno==null||ticketno.equals("")||ticketno.equals("null")){
        	//不使用优惠券
            } else{
        	List<HashMap<String, Object>> usableTickets=iwVipTicketService.usableTickets(ticketGoodsStr, vip.getVipid(), ticketGoods);
        	//所有可用的优惠券
        	BigDecimal CashPaper=BigDecimal.ZERO;//优选券面额
			for (HashMap<String, Object> hashMap : usableTickets) {
			    String no=hashMap.get("ticketno").toString();
			    String amount=hashMap.get("amountsum").toString();
			    if(ticketno.equals(no)){
				WVipticket wVipticket=wVipticketMapper.selectByPrimaryKey(Long.valueOf(no));
				WTicket wTicket=wTicketMapper.selectByPrimaryKey(wVipticket.getTicketid());
				int Parvalue=wTicket.getParvalue();
				if(Parvalue>Double.valueOf(amount)){
				    CashPaper=new BigDecimal(amount);
				}else{
				    CashPaper=new BigDecimal(Parvalue);
				}
			    }
			}
			checkMap.put("CashPaper", CashPaper);//优惠券金额
        	}
            checkMap.put("wGcarts", wGcarts);//返回商品（更新后价格）
            checkMap.put("fullcut", fullcut);//满减优惠金额
        }
        return checkMap;
    }



    /**
     * 生成EshopOrder实体类，按配置选择发货仓库并计算邮费
     */
    public Eshoporder generateEshoporder2(Eshoporder shoporder, String wxid, BigDecimal amountsum, Vip vip, int qtysum, WConfig config, String isRecom, String postType, BigDecimal goodsPost, String takeseft, BigDecimal fullcut,List<WGcart> list) {
        // Unlike generateEshoporder, this fills the header passed in and returns it, so the
        // caller's object gains the id, the date and the same timestamp as both No and ComOrderNo.
        Date date = new Date();
        String EShopOrderID = dbUtil.generateTableID("EShopOrder", "EShopOrderID");
        String No = String.valueOf(date.getTime());
        shoporder.setEshoporderid(Integer.valueOf(EShopOrderID));
        shoporder.setNo(No);
        shoporder.setComorderno(No);
        shoporder.setType("微店订单");
        String lng1 = "0";
        String lat1 = "0";
        // A failed geocode leaves the buyer at coordinates 0,0 instead of stopping the order;
        // distances are then measured from that point.
        try{
            com.alibaba.fastjson.JSONObject json = MapTools.geocoder(shoporder.getBuyerProvince()+shoporder.getBuyerCity()+shoporder.getDistrict()+shoporder.getAddress(),shoporder.getBuyerCity());
            com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(json.get("result").toString());
            com.alibaba.fastjson.JSONObject location = com.alibaba.fastjson.JSONObject.parseObject(result.get("location").toString());
            lng1 = location.get("lng").toString();
            lat1 = location.get("lat").toString();
        }catch (Exception e){}
        shoporder.setDate(date);
        // Only express orders get a warehouse here: rule "3" the nearest e-shop sending department
        // with coordinates, "2" the default department, "4" the member's department, "5" a
        // stock-holding depot through Zhx, anything else the guide's department. Other delivery
        // types keep the warehouse passed in.
        if ("快递上门".equals(shoporder.getDeliverytype())){//拣货方式为快递的情况下
            shoporder.setSendWarehouseid("");
           if(config.getItemvalue().equals("3")){
                //判断是否获取过距离最近的仓库
                if (shoporder.getSendWarehouseid() == null || "".equals(shoporder.getSendWarehouseid())) {
                    DepartmentExample example = new DepartmentExample();
                    example.createCriteria().andEshopsendflagEqualTo(true).andLocationXIsNotNull().andLocationYIsNotNull();
                    List<Department> deptList = departmentMapper.selectByExample(example);
                    double distance = 0;
                    Department ttDept = new Department();
                    if (deptList.size() > 0) {
                        for (Department department : deptList) {
                            double lng2 = Double.valueOf(department.getLocationX());
                            double lat2 = Double.valueOf(department.getLocationY());
                            if (distance == 0){
                                distance = MapTools.getDistance(Double.valueOf(lng1), Double.valueOf(lat1), lng2, lat2);
                                ttDept = department;
                            }else{
                                double distance2 = MapTools.getDistance(Double.valueOf(lng1), Double.valueOf(lat1), lng2, lat2);
                                if(distance > distance2){
                                    distance = distance2;
                                    ttDept = department;
                                }
                            }
                        }
                        shoporder.setSendWarehouseid(ttDept.getDepartmentid());
                    }
                }
            }else if(config.getItemvalue().equals("2")){
                DepartmentExample departmentExample = new DepartmentExample();
                departmentExample.createCriteria().andDefaultflagEqualTo(true);
                List<Department> departments = departmentMapper.selectByExample(departmentExample);
                if (departments != null && departments.size() > 0) {
                    Department department = departments.get(0);
                    shoporder.setSendWarehouseid(department.getDepartmentid());
                }
            }else if(config.getItemvalue().equals("4")){
               if (vip.getDepartmentid() != null && !vip.getDepartmentid().equals("")) {
                   shoporder.setSendWarehouseid(vip.getDepartmentid());
               }
            }else if(config.getItemvalue().equals("5")){//库存优先
                WInterfaceout wInterfaceout = wInterfaceoutMapper.selectByPrimaryKey("Zhx");//获取扣减的方向
                if (wInterfaceout != null && wInterfaceout.getActive() == 1) {
                   double distance = 0;
                   String barCodes = "";
                   for(int i = 0; i < list.size(); i++){
                       WGcart wCart = list.get(i);
                       // Barcodes come from the barcode table, the first row for goods, colour and
                       // size; lines without a barcode add nothing to the query.
                       BarcodeExample example = new BarcodeExample();
                       example.createCriteria().andGoodsidEqualTo(wCart.getGoodsid()).andColoridEqualTo(wCart.getColorid()).andSizeidEqualTo(wCart.getSizeid());
                       List<Barcode> barcodesList = barcodeMapper.selectByExample(example);
                       if (barcodesList != null && barcodesList.size() > 0) {
                           barCodes += ","+barcodesList.get(0).getBarcode();
                       }
                   }
                   barCodes = barCodes.length() > 0 ? barCodes.substring(1):"";
                   if(barCodes == null || barCodes.equals("")){
                       shoporder.setSendWarehouseid("");
                   }else{
                       JSONArray  jsonArray = new JSONArray();
                       if("F100".equals(wInterfaceout.getVersion())){
                           jsonArray = iZhxF100ApiService.skuStockInDepotList(barCodes);//走F100接口
                       }else{
                           jsonArray = iZhxApiService.skuStockInDepotList(barCodes);//走macro接口
                       }
                       if(jsonArray != null && jsonArray.size() > 0){
                           // Same depot intersection and grade-then-distance choice as in
                           // generateEshoporder, except that departments are matched by code
                           // without a route-flag condition.
                           List<Object> deptList = new ArrayList<>();//所有商品库存都足够的部门列表
                           for(int i =0; i < list.size(); i++){
                               String barCode = "";
                               BarcodeExample example = new BarcodeExample();
                               example.createCriteria().andGoodsidEqualTo(list.get(i).getGoodsid()).andColoridEqualTo(list.get(i).getColorid()).andSizeidEqualTo(list.get(i).getSizeid());
                               List<Barcode> barcodesList = barcodeMapper.selectByExample(example);
                               if (barcodesList != null && barcodesList.size() > 0) {
                                   barCode = barcodesList.get(0).getBarcode();
                               }
                               int qty = list.get(i).getQuantity();//购物车中的商品数量
                               List<String> tempDeptList = new ArrayList<>();
                               for(int j=0; j < jsonArray.size(); j++){//当前接口返回的部门以及当前商品的库存
                                   JSONObject jsonObject = jsonArray.getJSONObject(j);
                                   String sku = jsonObject.getString("sku");
                                   String dept = jsonObject.getString("depotid");
                                   int kNum = jsonObject.getString("k_num").toString().equals("null") ? 0:jsonObject.getInt("k_num");
                                   if(sku.equals(barCode) && kNum >= qty){
                                       tempDeptList.add(dept);
                                   }
                               }
                               if(deptList.size() == 0){//首次进来，正常存入
                                   deptList.addAll(tempDeptList);
                               }else{
                                   for(int j = 0; j < deptList.size(); j++){
                                       String oldDept = deptList.get(j).toString();//已有的部门编码
                                       boolean isExist = false;
                                       for(int k = 0; k < tempDeptList.size(); k++){
                                           String tempDept = tempDeptList.get(k);
                                           if(oldDept.equals(tempDept)){//如果新旧部门列表有相等，那么存入
                                               isExist = true;
                                               break;
                                           }
                                       }
                                       if(!isExist){
                                           deptList.remove(j);//新的部门列表不存在已有的部门列表中，就移除
                                           j --;
                                       }
                                   }
                               }
                           }
                           Department sendDepartment = new Department();
                           int grade = 0;
                           int grade_count = 0;
                           for(int i = 0; i < deptList.size(); i++){//根据部门编码查找部门里面的等级大小
                               String code = deptList.get(i).toString();
                               DepartmentExample example = new DepartmentExample();
                               example.createCriteria().andCodeEqualTo(code);
                               List<Department> departments = departmentMapper.selectByExample(example);
                               if (departments != null && departments.size() > 0) {
                                   Department department = departments.get(0);
                                   deptList.set(i,department);
                                   if(grade == 0){
                                       grade = department.getGrade();
                                       grade_count = 1;
                                       sendDepartment = department;
                                   }else if(grade > department.getGrade()){
                                       grade = department.getGrade();
                                       grade_count = 1;
                                       sendDepartment = department;
                                   }else if(grade == department.getGrade()){
                                       grade_count ++;
                                       sendDepartment = new Department();
                                   }
                               }
                           }
                           if(grade_count > 1){
                               for(int i = 0; i < deptList.size(); i++){
                                   Department department = (Department)deptList.get(i);
                                   if(department.getGrade() == grade && department.getLocationX() != null && department.getLocationY() != null){
                                       double lng2 = Double.valueOf(department.getLocationX());
                                       double lat2 = Double.valueOf(department.getLocationY());
                                       if (distance == 0){
                                           distance = MapTools.getDistance(Double.valueOf(lng1), Double.valueOf(lat1), lng2, lat2);
                                           sendDepartment = department;
                                       }else{
                                           double distance2 = MapTools.getDistance(Double.valueOf(lng1), Double.valueOf(lat1), lng2, lat2);
                                           if(distance > distance2){
                                               distance = distance2;
                                               sendDepartment = department;
                                           }
                                       }
                                   }
                               }
                           }
                           shoporder.setSendWarehouseid(sendDepartment == null ? null : sendDepartment.getDepartmentid());

                       }
                   }
               }else{
                   shoporder.setSendWarehouseid("");
               }
           }else if(shoporder.getEmployeeid() != null && !"".equals(shoporder.getEmployeeid())) {
                Employee employee = employeeMapper.selectByPrimaryKey(shoporder.getEmployeeid());
                if (employee != null && employee.getDepartmentid() != null && !"".equals(employee.getDepartmentid())) {
                    shoporder.setSendWarehouseid(employee.getDepartmentid());
                }else{
                    shoporder.setSendWarehouseid("");
                }
           }else{
                shoporder.setSendWarehouseid("");
            }
        }
        shoporder.setQuantitysum(qtysum);
        shoporder.setTallyflag(false);
        shoporder.setSendFlag(false);
        shoporder.setLockFlag(false);
        shoporder.setFromPlatform("wx");
        shoporder.setWxid(wxid);
        shoporder.setAmountsum(amountsum);
        shoporder.setOrderFlag((short) 3);
        shoporder.setAuditflag((short) 0);
        shoporder.setPayFlag(false);
        // Postage applies to express orders only: the province fee unless self-pickup, raised to
        // the goods postage when that is higher, or the goods postage alone; then zero at the
        // config 87 threshold or for kind-3 orders. Config 87 must exist.
        BigDecimal postfee = BigDecimal.ZERO;
        if("快递上门".equals(shoporder.getDeliverytype())){
            if(postType != null && !postType.equals("") && postType.equals("province")){
                if(!takeseft.equals("1")){
                    WShipmentExample wShipmentExample = new WShipmentExample();
                    wShipmentExample.createCriteria().andNameLike(shoporder.getBuyerProvince());
                    List<WShipment> wShipments = wShipmentMapper.selectByExample(wShipmentExample);
                    if (wShipments != null && wShipments.size()>0) {
                        postfee = wShipments.get(0).getFee();
                    }
                }
                if(goodsPost.compareTo(postfee) == 1){
                    postfee = goodsPost;
                    postType = "goods";
                }
            }else{
                postType = "goods";
                postfee = goodsPost;
            }
            WConfig wConfig = wConfigMapper.selectByPrimaryKey((short) 87);
            if(wConfig.getItemvalue()!=null && !wConfig.getItemvalue().equals("") && !wConfig.getItemvalue().equals("null")){
                if(amountsum.compareTo(new BigDecimal(wConfig.getItemvalue())) >= 0){
                    postfee = BigDecimal.ZERO;
                }
            }
            //额度类订单赠送邮费
            if(shoporder.getOrderkind().byteValue() == 3){
                postfee = BigDecimal.ZERO;
            }
        }
        shoporder.setPostFee(postfee);
        shoporder.setDiscountmoney(fullcut);
        return shoporder;
    }
    /**
     * 生成EshopOrder实体类，按库存选择发货仓库时排除导购所在部门
     */
	public Eshoporder generateEshoporder3(Eshoporder shoporder, String wxid, BigDecimal amountsum, Vip vip, int qtysum,
			WConfig config, String isRecom, String postType, BigDecimal goodsPost, String takeseft, BigDecimal fullcut,
			List<WGcart> list) {
		// Same header filling as generateEshoporder2, but the warehouse is always chosen by stock
		// through Zhx, whatever the delivery type and configuration, and the guide's own
		// department code is left out of the candidate depots. The order's employee must exist.
		Date date = new Date();
        String EShopOrderID = dbUtil.generateTableID("EShopOrder", "EShopOrderID");
        String No = String.valueOf(date.getTime());
        shoporder.setEshoporderid(Integer.valueOf(EShopOrderID));
        shoporder.setNo(No);
        shoporder.setComorderno(No);
        shoporder.setType("微店订单");
        String lng1 = "0";
        String lat1 = "0";
        try{
            com.alibaba.fastjson.JSONObject json = MapTools.geocoder(shoporder.getBuyerProvince()+shoporder.getBuyerCity()+shoporder.getDistrict()+shoporder.getAddress(),shoporder.getBuyerCity());
            com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(json.get("result").toString());
            com.alibaba.fastjson.JSONObject location = com.alibaba.fastjson.JSONObject.parseObject(result.get("location").toString());
            lng1 = location.get("lng").toString();
            lat1 = location.get("lat").toString();
        }catch (Exception e){}
        shoporder.setDate(date);
        shoporder.setSendWarehouseid("");
         WInterfaceout wInterfaceout = wInterfaceoutMapper.selectByPrimaryKey("Zhx");//获取扣减的方向
         if (wInterfaceout != null && wInterfaceout.getActive() == 1) {
            double distance = 0;
            String barCodes = "";
            for(int i = 0; i < list.size(); i++){
                WGcart wCart = list.get(i);
                BarcodeExample example = new BarcodeExample();
                example.createCriteria().andGoodsidEqualTo(wCart.getGoodsid()).andColoridEqualTo(wCart.getColorid()).andSizeidEqualTo(wCart.getSizeid());
                List<Barcode> barcodesList = barcodeMapper.selectByExample(example);
                if (barcodesList != null && barcodesList.size() > 0) {
                    barCodes += ","+barcodesList.get(0).getBarcode();
                }
            }
            barCodes = barCodes.length() > 0 ? barCodes.substring(1):"";
            if(barCodes == null || barCodes.equals("")){
                shoporder.setSendWarehouseid("");
            }else{
                JSONArray  jsonArray = new JSONArray();
                if("F100".equals(wInterfaceout.getVersion())){
                    jsonArray = iZhxF100ApiService.skuStockInDepotList(barCodes);//走F100接口
                }else{
                    jsonArray = iZhxApiService.skuStockInDepotList(barCodes);//走macro接口
                }
                // deptcode stays empty when the guide's department row is missing, and then no
                // depot is left out.
                String deptcode = "";
                Employee employee = employeeMapper.selectByPrimaryKey(shoporder.getEmployeeid());
                Department edepartment = departmentMapper.selectByPrimaryKey(employee.getDepartmentid());
                if(edepartment != null){
                    deptcode = edepartment.getCode();
                }
                if(jsonArray != null && jsonArray.size() > 0){
                    List<Object> deptList = new ArrayList<>();//所有商品库存都足够的部门列表
                    for(int i =0; i < list.size(); i++){
                        String barCode = "";
                        BarcodeExample example = new BarcodeExample();
                        example.createCriteria().andGoodsidEqualTo(list.get(i).getGoodsid()).andColoridEqualTo(list.get(i).getColorid()).andSizeidEqualTo(list.get(i).getSizeid());
                        List<Barcode> barcodesList = barcodeMapper.selectByExample(example);
                        if (barcodesList != null && barcodesList.size() > 0) {
                            barCode = barcodesList.get(0).getBarcode();
                        }
                        int qty = list.get(i).getQuantity();//购物车中的商品数量
                        List<String> tempDeptList = new ArrayList<>();
                        for(int j=0; j < jsonArray.size(); j++){//当前接口返回的部门以及当前商品的库存
                            JSONObject jsonObject = jsonArray.getJSONObject(j);
                            String sku = jsonObject.getString("sku");
                            String dept = jsonObject.getString("depotid");
                            // A depot whose trimmed code equals the guide's department code is
                            // skipped, so stock is never taken from the guide's own store.
                            if(dept != null && dept.trim().equals(deptcode)){
                               continue;
                            }
                            int kNum = jsonObject.getString("k_num").toString().equals("null") ? 0:jsonObject.getInt("k_num");
                            if(sku.equals(barCode) && kNum >= qty){
                                tempDeptList.add(dept);
                            }
                        }
                        if(deptList.size() == 0){//首次进来，正常存入
                            deptList.addAll(tempDeptList);
                        }else{
                            for(int j = 0; j < deptList.size(); j++){
                                String oldDept = deptList.get(j).toString();//已有的部门编码
                                boolean isExist = false;
                                for(int k = 0; k < tempDeptList.size(); k++){
                                    String tempDept = tempDeptList.get(k);
                                    if(oldDept.equals(tempDept)){//如果新旧部门列表有相等，那么存入
                                        isExist = true;
                                        break;
                                    }
                                }
                                if(!isExist){
                                    deptList.remove(j);//新的部门列表不存在已有的部门列表中，就移除
                                    j --;
                                }
                            }
                        }
                    }
                    Department sendDepartment = new Department();
                    int grade = 0;
                    int grade_count = 0;
                    for(int i = 0; i < deptList.size(); i++){//根据部门编码查找部门里面的等级大小
                        String code = deptList.get(i).toString();
                        DepartmentExample example = new DepartmentExample();
                        example.createCriteria().andCodeEqualTo(code);
                        List<Department> departments = departmentMapper.selectByExample(example);
                        if (departments != null && departments.size() > 0) {
                            Department department = departments.get(0);
                            deptList.set(i,department);
                            if(grade == 0){
                                grade = department.getGrade();
                                grade_count = 1;
                                sendDepartment = department;
                            }else if(grade > department.getGrade()){
                                grade = department.getGrade();
                                grade_count = 1;
                                sendDepartment = department;
                            }else if(grade == department.getGrade()){
                                grade_count ++;
                                sendDepartment = new Department();
                            }
                        }
                    }
                    if(grade_count > 1){
                        for(int i = 0; i < deptList.size(); i++){
                            Department department = (Department)deptList.get(i);
                            if(department.getGrade() == grade && department.getLocationX() != null && department.getLocationY() != null){
                                double lng2 = Double.valueOf(department.getLocationX());
                                double lat2 = Double.valueOf(department.getLocationY());
                                if (distance == 0){
                                    distance = MapTools.getDistance(Double.valueOf(lng1), Double.valueOf(lat1), lng2, lat2);
                                    sendDepartment = department;
                                }else{
                                    double distance2 = MapTools.getDistance(Double.valueOf(lng1), Double.valueOf(lat1), lng2, lat2);
                                    if(distance > distance2){
                                        distance = distance2;
                                        sendDepartment = department;
                                    }
                                }
                            }
                        }
                    }
                    shoporder.setSendWarehouseid(sendDepartment == null ? null : sendDepartment.getDepartmentid());

                }
            }
        }else{
            shoporder.setSendWarehouseid("");
        }
        
        shoporder.setQuantitysum(qtysum);
        shoporder.setTallyflag(false);
        shoporder.setSendFlag(false);
        shoporder.setLockFlag(false);
        shoporder.setFromPlatform("wx");
        shoporder.setWxid(wxid);
        shoporder.setAmountsum(amountsum);
        shoporder.setOrderFlag((short) 3);
        shoporder.setAuditflag((short) 0);
        shoporder.setPayFlag(false);
        // Postage follows the same express-only rules as in generateEshoporder2, including the
        // config 87 threshold and kind 3.
        BigDecimal postfee = BigDecimal.ZERO;
        if("快递上门".equals(shoporder.getDeliverytype())){
            if(postType != null && !postType.equals("") && postType.equals("province")){
                if(!takeseft.equals("1")){
                    WShipmentExample wShipmentExample = new WShipmentExample();
                    wShipmentExample.createCriteria().andNameLike(shoporder.getBuyerProvince());
                    List<WShipment> wShipments = wShipmentMapper.selectByExample(wShipmentExample);
                    if (wShipments != null && wShipments.size()>0) {
                        postfee = wShipments.get(0).getFee();
                    }
                }
                if(goodsPost.compareTo(postfee) == 1){
                    postfee = goodsPost;
                    postType = "goods";
                }
            }else{
                postType = "goods";
                postfee = goodsPost;
            }
            WConfig wConfig = wConfigMapper.selectByPrimaryKey((short) 87);
            if(wConfig.getItemvalue()!=null && !wConfig.getItemvalue().equals("") && !wConfig.getItemvalue().equals("null")){
                if(amountsum.compareTo(new BigDecimal(wConfig.getItemvalue())) >= 0){
                    postfee = BigDecimal.ZERO;
                }
            }
            if(shoporder.getOrderkind().byteValue() == 3){ //额度类订单赠送邮费
                postfee = BigDecimal.ZERO;
            }
        }
        shoporder.setPostFee(postfee);
        shoporder.setDiscountmoney(fullcut);
		return shoporder;
	}











    /**
     * A null sum from the mapper, as for a member with no matching rows, is returned as 0.
     */
    @Override
    public double SumAllotSales(String vipid) {
        Double salses = eshoporderMapper.SumAllotSales(vipid);
        return salses == null ? Double.valueOf("0") : salses;
    }

    /*
    #region 交易记录查询
     */
    @Override
    public HashMap<String, Object> transaction(String conditions, PagingView page) {
        // Builds one list of money movements from five sources sharing one column set, with
        // OrderType 1 to 5: paid orders, finished returns (status 6), repairs past status 3,
        // recharges and gift cards with non-zero status. conditions is inserted as-is after the
        // derived table's alias and before "order by", so it must be empty or a clause ending in a
        // space.
        HashMap<String, Object> map = new HashMap<>();
        String sql = "select * from (" +
                "select CONVERT(varchar(10),a.pay_time, 121) AS Date1," +
                "CONVERT(varchar(13),a.pay_time, 108) as Date2,a.pay_time as Time,1 as OrderType,'订单' as Type,No,a.EShopOrderID as ID,a.pay_no as PayNo," +
                "CASE WHEN a.PaymentType like '%微信%' then ISNULL(a.Payed,0) else 0 end as WXPay,CASE WHEN a.PaymentType like '%支付宝%' then ISNULL(a.Payed,0) else 0 end as ALPay," +
                "ISNULL(a.DepositAmount,0) as Amount,ISNULL(a.ThisSalesPoint,0) as Point,ISNULL(a.CashPaper,0) as CashPaper,ISNULL(a.Memo,'') as Memo,CASE WHEN b.Parvalue>0 THEN ROUND(ISNULL(a.CashPaper,0)*b.BuyPrice/b.Parvalue,2) ELSE 0 END as CashPaper2,a.Vipid,c.VIP,c.MobilePhone " +
                "from EShopOrder as a (nolock) left join (select a.TicketNo,ISNULL(b.BuyPrice,0) as BuyPrice,ISNULL(b.Parvalue,0) as Parvalue from W_VipTicket as a (nolock) inner join W_Ticket as b (nolock) on a.TicketID=b.TicketID where b.TicketType=3) as b on a.CashPaperNo=b.TicketNo left join VIP as c (nolock) on a.Vipid=c.Vipid " +
                "where a.pay_time is not null " +
                "union all " +
                "select CONVERT(varchar(10),a.FinishDate, 121) AS Date1," +
                "CONVERT(varchar(13),a.FinishDate, 108) as Date2," +
                "a.FinishDate as Time,2 as OrderType,'退货单' as Type,a.ReturnNo as No,ReturnID as ID,b.pay_no as PayNo,CASE WHEN a.PaymentType like '%微信%' then ISNULL(a.Payed,0) else 0 end as WXPay,CASE WHEN a.PaymentType like '%支付宝%' then ISNULL(a.Payed,0) else 0 end as ALPay," +
                "ISNULL(a.DepositAmount,0) as Amount,ISNULL(a.ReturnPoint,0) as Point,ISNULL(a.TicketMony,0) as CashPaper,'' as Memo,CASE WHEN c.Parvalue>0 THEN ROUND(ISNULL(a.TicketMony,0)*c.BuyPrice/c.Parvalue,2) ELSE 0 END as CashPaper2,a.VIPID,d.VIP,d.MobilePhone " +
                "from W_Return as a (nolock) inner join EShopOrder as b (nolock) on a.EShopOrderID=b.EShopOrderID " +
                "left join (select a.TicketNo,ISNULL(b.BuyPrice,0) as BuyPrice,ISNULL(b.Parvalue,0) as Parvalue from W_VipTicket as a (nolock) inner join W_Ticket as b (nolock) on a.TicketID=b.TicketID where b.TicketType=3) as c on b.CashPaperNo=c.TicketNo " +
                "left join VIP as d (nolock) on a.VIPID=d.VIPID " +
                "where a.Status=6 " +
                "union all " +
                "select CONVERT(varchar(10),a.PayTime, 121) AS Date1," +
                "CONVERT(varchar(13),a.PayTime, 108) as Date2," +
                "a.PayTime as Time,3 as OrderType,'维修单' as Type,a.RepairNo as No,a.RepairID as ID,a.PayNo," +
                "CASE WHEN a.PaymentType like '%微信%' then ISNULL(a.Payed,0) else 0 end as WXPay,CASE WHEN a.PaymentType like '%支付宝%' then ISNULL(a.Payed,0) else 0 end as ALPay," +
                "ISNULL(a.DepositAmount,0) as Amount,ISNULL(a.ThisSalesPoint,0) as Point,0 as CashPaper,'' as Memo,0 as CashPaper2,a.Vipid,b.VIP,b.MobilePhone " +
                "from W_Repair as a (nolock) left join VIP as b (nolock) on a.Vipid=b.VIPID " +
                "where Status>3 " +
                "union all " +
                "select CONVERT(varchar(10),a.Created, 121) AS Date1," +
                "CONVERT(varchar(13),a.Created, 108) as Date2," +
                "a.Created as Time,4 as OrderType,'充值' as Type,'' as No,0 as ID,a.PayNo," +
                "a.RechargeNum as WXPay,0 as ALPay,0 as Amount,0 as Point,0 as CashPaper,'' as Memo,0 as CashPaper2,a.Vipid,b.VIP,b.MobilePhone " +
                "from W_Recharge as a (nolock) left join VIP as b (nolock) on a.Vipid=b.VIPID " +
                "union all " +
                "select CONVERT(varchar(10),a.BuyTime, 121) AS Date1," +
                "CONVERT(varchar(13),a.BuyTime, 108) as Date2," +
                "a.BuyTime as Time,5 as OrderType,'礼品卡' as Type,'' as No,0 as ID,a.PayNo," +
                "ISNULL(b.CardValue,0) as WXPay,0 as ALPay,0 as Amount,0 as Point,0 as CashPaper,b.CardName as Memo,0 as CashPaper2,a.Vipid,c.VIP,c.MobilePhone " +
                "from W_GiftCardVip as a (nolock) inner join W_GiftCard as b (nolock) on a.GiftCardID=b.GiftCardID left join VIP as c (nolock) on a.Vipid=c.VIPID " +
                "where a.Status<>0 " +
                ") as tb  " + conditions + "order by Time desc";
        // CashPaper2 scales the coupon value by purchase price over face value for type-3 tickets,
        // e.g. 50 at buy price 30 and face 50 gives 30.00; other tickets give 0. The page object
        // goes to the mapper with the SQL.
        List<LinkedHashMap<String, Object>> transactions = eshoporderMapper.transaction(sql, page);

        map.put("transactions", transactions);
        map.put("page", page);
        return map;
    }
    /**
     * Same query as transaction, with the same rule for conditions, returned without paging for
     * export.
     */
    @Override
    public List<LinkedHashMap<String, Object>> transactionOutput(String conditions) {
        String sql = "select * from (" +
                "select CONVERT(varchar(10),a.pay_time, 121) AS Date1," +
                "CONVERT(varchar(13),a.pay_time, 108) as Date2,a.pay_time as Time,1 as OrderType,'订单' as Type,No,a.EShopOrderID as ID,a.pay_no as PayNo," +
                "CASE WHEN a.PaymentType like '%微信%' then ISNULL(a.Payed,0) else 0 end as WXPay,CASE WHEN a.PaymentType like '%支付宝%' then ISNULL(a.Payed,0) else 0 end as ALPay," +
                "ISNULL(a.DepositAmount,0) as Amount,ISNULL(a.ThisSalesPoint,0) as Point,ISNULL(a.CashPaper,0) as CashPaper,ISNULL(a.Memo,'') as Memo,CASE WHEN b.Parvalue>0 THEN ROUND(ISNULL(a.CashPaper,0)*b.BuyPrice/b.Parvalue,2) ELSE 0 END as CashPaper2,a.Vipid,c.VIP,c.MobilePhone " +
                "from EShopOrder as a (nolock) left join (select a.TicketNo,ISNULL(b.BuyPrice,0) as BuyPrice,ISNULL(b.Parvalue,0) as Parvalue from W_VipTicket as a (nolock) inner join W_Ticket as b (nolock) on a.TicketID=b.TicketID where b.TicketType=3) as b on a.CashPaperNo=b.TicketNo left join VIP as c (nolock) on a.Vipid=c.Vipid " +
                "where a.pay_time is not null " +
                "union all " +
                "select CONVERT(varchar(10),a.FinishDate, 121) AS Date1," +
                "CONVERT(varchar(13),a.FinishDate, 108) as Date2," +
                "a.FinishDate as Time,2 as OrderType,'退货单' as Type,a.ReturnNo as No,ReturnID as ID,b.pay_no as PayNo,CASE WHEN a.PaymentType like '%微信%' then ISNULL(a.Payed,0) else 0 end as WXPay,CASE WHEN a.PaymentType like '%支付宝%' then ISNULL(a.Payed,0) else 0 end as ALPay," +
                "ISNULL(a.DepositAmount,0) as Amount,ISNULL(a.ReturnPoint,0) as Point,ISNULL(a.TicketMony,0) as CashPaper,'' as Memo,CASE WHEN c.Parvalue>0 THEN ROUND(ISNULL(a.TicketMony,0)*c.BuyPrice/c.Parvalue,2) ELSE 0 END as CashPaper2,a.VIPID,d.VIP,d.MobilePhone " +
                "from W_Return as a (nolock) inner join EShopOrder as b (nolock) on a.EShopOrderID=b.EShopOrderID " +
                "left join (select a.TicketNo,ISNULL(b.BuyPrice,0) as BuyPrice,ISNULL(b.Parvalue,0) as Parvalue from W_VipTicket as a (nolock) inner join W_Ticket as b (nolock) on a.TicketID=b.TicketID where b.TicketType=3) as c on b.CashPaperNo=c.TicketNo " +
                "left join VIP as d (nolock) on a.VIPID=d.VIPID " +
                "where a.Status=6 " +
                "union all " +
                "select CONVERT(varchar(10),a.PayTime, 121) AS Date1," +
                "CONVERT(varchar(13),a.PayTime, 108) as Date2," +
                "a.PayTime as Time,3 as OrderType,'维修单' as Type,a.RepairNo as No,a.RepairID as ID,a.PayNo," +
                "CASE WHEN a.PaymentType like '%微信%' then ISNULL(a.Payed,0) else 0 end as WXPay,CASE WHEN a.PaymentType like '%支付宝%' then ISNULL(a.Payed,0) else 0 end as ALPay," +
                "ISNULL(a.DepositAmount,0) as Amount,ISNULL(a.ThisSalesPoint,0) as Point,0 as CashPaper,'' as Memo,0 as CashPaper2,a.Vipid,b.VIP,b.MobilePhone " +
                "from W_Repair as a (nolock) left join VIP as b (nolock) on a.Vipid=b.VIPID " +
                "where Status>3 " +
                "union all " +
                "select CONVERT(varchar(10),a.Created, 121) AS Date1," +
                "CONVERT(varchar(13),a.Created, 108) as Date2," +
                "a.Created as Time,4 as OrderType,'充值' as Type,'' as No,0 as ID,a.PayNo," +
                "a.RechargeNum as WXPay,0 as ALPay,0 as Amount,0 as Point,0 as CashPaper,'' as Memo,0 as CashPaper2,a.Vipid,b.VIP,b.MobilePhone " +
                "from W_Recharge as a (nolock) left join VIP as b (nolock) on a.Vipid=b.VIPID " +
                "union all " +
                "select CONVERT(varchar(10),a.BuyTime, 121) AS Date1," +
                "CONVERT(varchar(13),a.BuyTime, 108) as Date2," +
                "a.BuyTime as Time,5 as OrderType,'礼品卡' as Type,'' as No,0 as ID,a.PayNo," +
                "ISNULL(b.CardValue,0) as WXPay,0 as ALPay,0 as Amount,0 as Point,0 as CashPaper,b.CardName as Memo,0 as CashPaper2,a.Vipid,c.VIP,c.MobilePhone " +
                "from W_GiftCardVip as a (nolock) inner join W_GiftCard as b (nolock) on a.GiftCardID=b.GiftCardID left join VIP as c (nolock) on a.Vipid=c.VIPID " +
                "where a.Status<>0 " +
                ") as tb  " + conditions + "order by Time desc";
        return eshoporderMapper.transactionOutput(sql);
    }

    /*
    #region 顾客下单
     */
    @Override
    @Transactional(rollbackFor =Exception.class )
    public String transferCreateorder(Vip vip,
                                      List<WGcart> list,
                                      Eshoporder shoporder,
                                      String employeeid,
                                      String ticketno,
                                      String postType,
                                      BigDecimal goodsPost,
                                      String takeseft) {
        // Records an order that a guide places for a customer as already paid: the cart is priced
        // with checkPrice3 from its own prices, the header is filled by generateEshoporder3,
        // marked flag 4, transferred and paid, then saved with its detail rows and stock changes.
        // The cart rows are deleted, a pick order is created through the F100 client and the send
        // store's managers are notified. Returns the order No.
        WConfigExample example = new WConfigExample();
        example.createCriteria().andKindEqualTo("21").andConfignoEqualTo("1");
        WConfig config = wConfigMapper.selectByExample(example).get(0);//接收方的门店参数



        example = new WConfigExample();
        example.createCriteria().andKindEqualTo("44").andConfignoEqualTo("1");
        WConfig config2 = wConfigMapper.selectByExample(example).get(0);// 顾客微信支付零售单参数



        // A member with no type keeps an empty Viptype, whose null discount rate checkPrice3 reads
        // as no member discount.
        Viptype viptype = new Viptype();
        if (vip.getViptypeid() != null) {
            viptype = viptypeMapper.selectByPrimaryKey(vip.getViptypeid());
        }
        HashMap<String, Object> map = new HashMap<>();
        // Only retail orders (kind 1) are repriced; other kinds keep their cart prices and zero
        // discounts.
        if (shoporder.getOrderkind() == 1) {  //零售
            map = checkPrice3(list, viptype, vip, ticketno);
            list = (List<WGcart>) map.get("wGcarts");
        }

        BigDecimal amountsum = BigDecimal.ZERO;
        int qtysum = 0;
        for (WGcart wGcart : list) {
            amountsum = amountsum.add(wGcart.getPrice().multiply(new BigDecimal(wGcart.getQuantity())));
            qtysum +=wGcart.getQuantity();
        }

        BigDecimal cashpaper = map.get("CashPaper") == null ? BigDecimal.ZERO : (BigDecimal) map.get("CashPaper");
        BigDecimal fullcut = map.get("fullcut") == null ? BigDecimal.ZERO : (BigDecimal) map.get("fullcut");

        // generateEshoporder3 returns shoporder itself, so the later calls on shoporder and on
        // eshoporder change the same header.
        Eshoporder eshoporder = generateEshoporder3(shoporder,"",amountsum,vip,qtysum,config2,"0",postType,goodsPost,takeseft,fullcut,list);

        eshoporder.setTpDepartmentid(config.getItemvalue());
        // The guide must exist; its department becomes the order's department.
        Employee employee = employeeMapper.selectByPrimaryKey(eshoporder.getEmployeeid());
        Department department = departmentMapper.selectByPrimaryKey(employee.getDepartmentid());
        eshoporder.setDepartmentid(employee.getDepartmentid());

        // For self-pickup the guide department's province, city, county and address replace the
        // buyer address.
        if("门店自提".equals(eshoporder.getDeliverytype())){
            eshoporder.setBuyerProvince(department.getProvince());
            eshoporder.setBuyerCity(department.getCity());
            eshoporder.setDistrict(department.getCounty());
            eshoporder.setAddress(department.getAddr());
        }

        // Flag 4 with TranOrderFlag 1 and paid status makes this order appear as a transferred
        // order in the store view of orders().
        eshoporder.setOrderFlag(Short.valueOf("4")); //顾客微信下单
        eshoporder.setTranorderflag(Byte.valueOf("1"));
        shoporder.setPaymenttype("微信支付");
        eshoporder.setPointorder(Byte.valueOf("0"));
        eshoporder.setPayFlag(true);

        shoporder.setPayTime(new Date());
        // Payed is amount plus postage less the full reduction, e.g. 200 + 10 − 20 = 190, with no
        // stored value or points used.
        shoporder.setPayed(shoporder.getAmountsum().add(shoporder.getPostFee()).subtract(fullcut));
        shoporder.setDepositamount(BigDecimal.ZERO);
        shoporder.setExchangedpoint(BigDecimal.ZERO);
        shoporder.setThissalespoint(BigDecimal.ZERO);

        // The ticket is redeemed as in createorder: through usedZhxCoupon with an active Zhx row,
        // locally otherwise, and counted once on its definition.
        WVipticket wVipticket = new WVipticket();

        if (ticketno != null && !ticketno.equals("")) {
            WVipticketExample wVipticketExample = new WVipticketExample();
            wVipticketExample.createCriteria().andVipidEqualTo(vip.getVipid()).andTicketnoEqualTo(Long.valueOf(ticketno));
            List<WVipticket> wViptickets = wVipticketMapper.selectByExample(wVipticketExample);
            if (wViptickets.size() > 0) {
                wVipticket = wViptickets.get(0);
                wVipticket.setEshoporderid(eshoporder.getEshoporderid());
                WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
                wInterfaceoutExample.createCriteria().andActiveEqualTo((byte) 1).andSubsystemEqualTo("Zhx");
                List<WInterfaceout> wInterfaceouts = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
                if (wInterfaceouts != null && wInterfaceouts.size() > 0) {
                    //调用Zhx接口给该券核销
                    usedZhxCoupon(wInterfaceouts.get(0), wVipticket, vip);
                } else {
                    wVipticket.setUsetime(new Date());
                    wVipticket.setStatus((byte) 1); //已使用
                    wVipticketMapper.updateByPrimaryKeySelective(wVipticket);
                }
            }
        }

        if (wVipticket.getTicketid() != null && !wVipticket.getTicketid().equals("") && wVipticket.getTicketno() != null && !wVipticket.getTicketno().equals("")){
            WTicket wTicket = wTicketMapper.selectByPrimaryKey(wVipticket.getTicketid());
            wTicket.setUsed(wTicket.getUsed() + 1);
            wTicketMapper.updateByPrimaryKeySelective(wTicket);
            eshoporder.setCashpaperno(String.valueOf(wVipticket.getTicketno()));
            eshoporder.setCashpaper(cashpaper);

        }

        // The header is inserted before the detail rows and stock changes that depend on its id.
        shoporderMapper.insertSelective(eshoporder);

        // 最后生成新的详单，保存新订单
        int sn = 1;
        // Each cart line becomes a detail row numbered from 1 and lowers stock through
        // alterInventory.
        for (WGcart wGcart : list) {
            BigDecimal price = wGcart.getPrice();

            BigDecimal amount = price.multiply(new BigDecimal(wGcart.getQuantity()));

            WCart wCart = new WCart();
            wCart.setGoodsid(wGcart.getGoodsid());
            wCart.setQuantity(wGcart.getQuantity());
            wCart.setColorid(wGcart.getColorid());
            wCart.setSizeid(wGcart.getSizeid());
            wCart.setPrice(price);

            Eshoporderdetail eshoporderdetail = generateEshoporderdetail(eshoporder.getEshoporderid(), sn, amount, wCart, employeeid);
            eshoporderdetailMapper.insertSelective(eshoporderdetail);

            // 改变库存
            WStore store = alterInventory(wGcart.getGoodsid(), wGcart.getColorid(), wGcart.getSizeid(), wGcart.getQuantity());

            // 提交库存
            wStoreMapper.updateByPrimaryKeySelective(store);

            sn++;
            // Only cart rows carrying an id are deleted.
            if(wGcart.getGcartid() != null && ! "".equals(wGcart.getGcartid())){
                wGcartMapper.deleteByPrimaryKey(wGcart.getGcartid());
            }

        }

        // 创建拣货单
        createF100SellPick(eshoporder.getNo().toString());

        // 发送门店或导购通知消息
        if(! (eshoporder.getSendWarehouseid() == null || "".equals(eshoporder.getSendWarehouseid())) ){
            // Managers are notified only when a send warehouse was chosen; the pick order above is
            // created either way.
            sendMsg(eshoporder);
        }

        return eshoporder.getNo().toString();
    }


	
	
	/**
	 * Sends a notice with the order No to every manager of the send warehouse who has a user id,
	 * through iqyWeiXinService with the appid of the first corp config row. With no row, a blank
	 * appid or an unknown department nothing is sent.
	 */
	private void sendMsg(Eshoporder eshoporder) {
		List<WConfigcorp>  wConfigcorpslist = wConfigcorpMapper.selectByExample(null);
	  	if(wConfigcorpslist!=null&&wConfigcorpslist.size()>0) {
			   String appid = wConfigcorpslist.get(0).getAppid();
			   if(appid!=null&&!"".equals(appid.trim())) {
					Department department = departmentMapper.selectByPrimaryKey(eshoporder.getSendWarehouseid());
					if(department!=null&&department.getDepartmentid()!=null&&!"".equals(department.getDepartmentid())) {
						EmployeeExample example = new EmployeeExample();
						example.createCriteria().andDepartmentidEqualTo(department.getDepartmentid()).andZwEqualTo("店长");
						example.setOrderByClause(" userid desc");
						List<Employee> list = employeeMapper.selectByExample(example);
						if(list!=null) {
							String content ="您有一张调拨单"+eshoporder.getNo()+"，请注意查收";
							for (Employee employee : list) {
								if(employee.getUserid()!=null&&!"".equals(employee.getUserid())) {
									iqyWeiXinService.qysendmsg(employee.getUserid().trim(),appid,content);
								}
							}
						}
					}
			   }
	  	  }
	}
	
	/**
	 * Passes the order No to the F100 client's createSellPick; its result is not read.
	 */
	private void  createF100SellPick(String orderno) {
		iZhxF100ApiService.createSellPick(orderno);
	}
	
	/**
	 * Repricing for customer orders placed by a guide. It mirrors checkPrice2 but starts from the
	 * price already on each cart line, null counting as 0, instead of the store or goods price,
	 * and it does not filter promotions by shop. Results come back under "wGcarts", "fullcut" and,
	 * with a ticket, "CashPaper".
	 */
	@Override
	public HashMap<String, Object> checkPrice3(List<WGcart> wGcarts,Viptype viptype,Vip vip,String ticketno) {
		HashMap<String, Object> checkMap = new HashMap<String, Object>();
		if (wGcarts.size()>0) {
			List<String> goodsList=new ArrayList<String>();
			// Member discount rate in tenths: null or zero means 10, so no member discount is
			// applied.
			BigDecimal vipdiscount =BigDecimal.TEN;
			if (viptype.getDiscountrate() == null) {
				vipdiscount=BigDecimal.TEN;
			}else {
				int r = viptype.getDiscountrate().compareTo(BigDecimal.ZERO);//0相等，-1小于，1大于
				if (r==0) {
					vipdiscount=BigDecimal.TEN;
				}else {
					vipdiscount=viptype.getDiscountrate();
				}
			}
			BigDecimal amountsum=BigDecimal.ZERO;
			BigDecimal fullcut = BigDecimal.ZERO;
			//计算总金额
			for (WGcart wCart : wGcarts) {
				if (!goodsList.contains(wCart.getGoodsid())) {
					goodsList.add(wCart.getGoodsid());
				}
				// A line with no price is treated as free and its price set to 0 on the cart,
				// which the later steps keep.
				BigDecimal price = wCart.getPrice()==null?BigDecimal.ZERO:wCart.getPrice();
				wCart.setPrice(price);
				amountsum = amountsum.add(price.multiply(vipdiscount).divide(BigDecimal.TEN).multiply(new BigDecimal(wCart.getQuantity())));
			}
			
			// Promotion type "1", full reduction: a single all-goods promotion takes its largest
			// reachable tier off amountsum; per-goods ones add their tier discount to fullcut,
			// capped at the promotion's amount at member discount.
			List<LinkedHashMap<String, Object>> wPromotionsL = wPromotionsMapper.getPromotionsIDs2(goodsList,"1");
			List<Integer>pids = new ArrayList<Integer>();
			for (LinkedHashMap<String, Object> linkedHashMap : wPromotionsL) {
				if (!pids.contains(linkedHashMap.get("PromotionsID").toString())) {
					pids.add(Integer.valueOf(linkedHashMap.get("PromotionsID").toString()));
				}
			}
			//满减满送
			if (wPromotionsL!=null&&wPromotionsL.size()>0) {
				//查询该促销下的所有优惠条件
				WPaymentsExample wPaymentsExample = new WPaymentsExample();
				wPaymentsExample.createCriteria().andPromotionsidIn(pids);
				wPaymentsExample.setOrderByClause(" PromotionsID,Payment desc");
				List<WPayments>wPayments = wPaymentsMapper.selectByExample(wPaymentsExample);
				if (wPromotionsL.size()==1&&wPromotionsL.get(0).get("GoodsID").toString().equals("all")) {
					//都是全场  是否有可用优惠
					//  商品总价折扣后是否满足优惠条件
					if (wPayments.size()>0) {
						for (WPayments wPayments2 : wPayments) {
							if (wPayments2.getPayment().compareTo(amountsum) <= 0) {
								amountsum=amountsum.subtract(wPayments2.getDiscount());
								fullcut = fullcut.add(wPayments2.getDiscount());
								break;
							}
						}
					}
				}else {
					
					HashMap<String, BigDecimal>p = new HashMap<String, BigDecimal>();//金额累计
					for (LinkedHashMap<String, Object> map : wPromotionsL) {// 同一商品多促销
						for (WGcart wCart : wGcarts) {
							String promotionsid = map.get("PromotionsID").toString();
							int qty = wCart.getQuantity();
							BigDecimal price = wCart.getPrice();
							if (map.get("GoodsID").toString().equals(wCart.getGoodsid())) {
								BigDecimal m = new BigDecimal(qty);
								m = m.multiply(price);
								m = m.multiply(vipdiscount).divide(BigDecimal.TEN).setScale(2, BigDecimal.ROUND_HALF_UP);
								if (p.size() == 0) {
									p.put(promotionsid, m);
								}else {
									if(p.containsKey(map.get("PromotionsID").toString())){
										m = m.add(new BigDecimal(p.get(promotionsid).toString()));
										p.put(promotionsid,m);
					                }else{
					                    p.put(promotionsid, m);
					                }
								}
							}
						}
					}
					for (String pid : p.keySet()) {
						for (WPayments wPayment:wPayments) {
							if(pid.equals(wPayment.getPromotionsid().toString())){
		                        //当前优惠的满额
								BigDecimal fullAmount = new BigDecimal(p.get(pid).toString());
								//判断金额是否满足满额优惠
								//当前优惠可用
								if(wPayment.getPayment().compareTo(fullAmount) <= 0 ){
									//判断当前优惠金额  是否大于商品总金额
		                            if( fullAmount.compareTo(wPayment.getDiscount()) >= 0){
		                                 fullcut = fullcut.add(wPayment.getDiscount());
									}else{
										 fullcut = fullcut.add(fullAmount);
									}
									break;
								}
							}
						}
						} 
				}
				
				
				
			}
			
			// Promotion type "2", quantity discount.
			wPromotionsL = wPromotionsMapper.getPromotionsIDs2(goodsList, "2");
			 pids = new ArrayList<Integer>();
			for (LinkedHashMap<String, Object> linkedHashMap : wPromotionsL) {
				if (!pids.contains(linkedHashMap.get("PromotionsID").toString())) {
					pids.add(Integer.valueOf(linkedHashMap.get("PromotionsID").toString()));
				}
			}
             //件折
            if (wPromotionsL!=null&&wPromotionsL.size()>0) {
              //查询该促销下的所有优惠条件
				WPaymentsExample wPaymentsExample = new WPaymentsExample(); wPaymentsExample.createCriteria().andPromotionsidIn(pids);
				wPaymentsExample.setOrderByClause(" PromotionsID,Payment desc");
				List<WPayments>wPayments = wPaymentsMapper.selectByExample(wPaymentsExample);
                //都是全场  是否有可用优惠
				if (wPromotionsL.size()==1&&wPromotionsL.get(0).get("GoodsID").toString().equals("all")) {
					// For all goods the first reachable tier scales amountsum and each line price
					// by rate / 10, and with MuchAble "0" the member discount is taken back out of
					// amountsum: 200 at member rate 8 is 160, at tier rate 9 it is 144, and 144 ×
					// 10 / 8 gives 180.00.
					if (wPayments.size()> 0) {
						 int goodsCount = 0;
						  for (WGcart wCart : wGcarts) {
							  goodsCount+=wCart.getQuantity(); 
							  }
						  for (WPayments wPayments2:wPayments) { //判断该折扣商品总数量是否满足此折扣 
							  if(wPayments2.getPayment().compareTo(new BigDecimal(goodsCount)) <= 0 ) {
								  amountsum = amountsum.multiply(wPayments2.getDiscount()).divide(BigDecimal.TEN);
								  for (WGcart wCart : wGcarts) {
									  wCart.setPrice(wCart.getPrice().multiply(wPayments2.getDiscount()).divide(BigDecimal.TEN));
								  }
								  break; 
							  } 
						  }
						  String muchAble = wPromotionsL.get(0).get("MuchAble")==null?"0":wPromotionsL.get(0).get("MuchAble").toString().equals("")?"0":wPromotionsL.get(0).get("MuchAble").toString();
							if (muchAble!=null&&muchAble.equals("0")) {
								amountsum=amountsum.multiply(BigDecimal.TEN).divide(vipdiscount,2,BigDecimal.ROUND_HALF_UP);
							} 
					}
				}else {
					// Per goods: quantities are summed per promotion and each matching line is
					// tagged with its promotion and MuchAble.
					HashMap<String, Object>p = new HashMap<String, Object>();//数量累计
					for (LinkedHashMap<String, Object> map : wPromotionsL) {
									 for (WGcart wCart : wGcarts) {
										int qty = wCart.getQuantity();
										String promotionsid = map.get("PromotionsID").toString();
										if (map.get("GoodsID").toString().equals(wCart.getGoodsid())) {
											if (p.size() == 0) {
												p.put(promotionsid, qty);
											}else {
												if(p.containsKey(map.get("PromotionsID").toString())){
										              p.put(promotionsid,Integer.valueOf(p.get(promotionsid).toString())+qty);
									                }else{
									                    p.put(promotionsid, qty);
									                }
											}
									 wCart.setPromotionsid(promotionsid);
									 wCart.setMuchable(map.get("MuchAble").toString());
								 	}
					     }
					}
					// discountMap keeps, for each promotion whose summed quantity reaches a tier,
					// the rate of the largest such tier.
					HashMap<String,Object>discountMap = new HashMap<String, Object>();
					for (String pid : p.keySet()) {
						 for (WPayments wPayment:wPayments) {
							 if(pid.equals(wPayment.getPromotionsid().toString())){
			                           //当前优惠的条件
									BigDecimal count = new BigDecimal( p.get(pid).toString());
									//判断该折扣商品总数量是否满足此折扣
									if( wPayment.getPayment().compareTo(count) <= 0) {
										discountMap.put(pid,wPayment.getDiscount());break;
				                         }
							}
							 }
					}
					amountsum = BigDecimal.ZERO;
					for (WGcart wCart : wGcarts) {
						//计算单个商品可用促销折扣
					    BigDecimal price = wCart.getPrice();
						int qty = wCart.getQuantity();
						for (String pid : discountMap.keySet()) {
							if (wCart.getPromotionsid() != null&&wCart.getPromotionsid().equals(pid)) { //是否可用当前促销
								 double discount = Double.valueOf(discountMap.get(pid).toString());
								 // When the line's promotion reached a tier, the price becomes
								 // price*discount/10; the VIP rate is applied once to every line
								 // in the next step, e.g. 100 at discount 8 and rate 9 gives 72.
								 price = price.multiply(new BigDecimal(discount)).divide(BigDecimal.TEN);
								 wCart.setPrice(price);
								}
						}
						amountsum = amountsum.add(price.multiply(new BigDecimal(qty)));
					   }
					 amountsum=amountsum.subtract(fullcut);
				   } 
				}
        
             //满件赠
            wPromotionsL = wPromotionsMapper.getPromotionsIDs2(goodsList, "5");
            // Promotion type "5", buy-and-get.
            pids = new ArrayList<Integer>();
            for (LinkedHashMap<String, Object> linkedHashMap : wPromotionsL) {
				if (!pids.contains(linkedHashMap.get("PromotionsID").toString())) {
					pids.add(Integer.valueOf(linkedHashMap.get("PromotionsID").toString()));
				}
			}
           if (wPromotionsL!=null&&wPromotionsL.size()>0) {
            //查询该促销下的所有优惠条件
            	 WPaymentsExample wPaymentsExample = new WPaymentsExample();
                 wPaymentsExample.createCriteria().andPromotionsidIn(pids); 
                 wPaymentsExample.setOrderByClause(" PromotionsID,Payment desc");
                 List<WPayments>wPayments = wPaymentsMapper.selectByExample(wPaymentsExample);
            //都是全场  是否有可用优惠 判断商品总数量
            if (wPromotionsL.size()==1&&wPromotionsL.get(0).get("GoodsID").toString().equals("all")) {
            	// The gift applies to the cheapest line, the later one on equal prices, found over
            	// all lines.
            	if (wPayments.size()>0) {
            		int goodsCount = 0;
            		for (WGcart wCart : wGcarts) {
            			goodsCount+=wCart.getQuantity();
            		}
            		//全场按价格最小
            		BigDecimal minPrice = BigDecimal.ZERO;
            		int minIndex = 0;
            		for (int i = 0; i < wGcarts.size(); i++) {
            			BigDecimal price = wGcarts.get(i).getPrice();
            			if (i == 0) {
            				minPrice = price;
            			}
            			if (minPrice.compareTo(price)>=0) {
            				minPrice = price;
            				minIndex = i;
            			}
            		}
            		// With more than one unit, the cut is the VIP unit price times quantity less
            		// one unit; e.g. unit 40 and quantity 3 give 80. A single unit instead has its
            		// price set to zero. Either only when a tier threshold is reached.
            		boolean reached = false;
            		for (WPayments wPayments2 : wPayments) {
            			if (wPayments2.getPayment().compareTo(new BigDecimal(goodsCount)) <= 0) {reached = true; break;}
            		}
            		if(reached&&wGcarts.get(minIndex).getQuantity()>1){
            			WGcart wCart = wGcarts.get(minIndex);
            			BigDecimal cutmoney= wCart.getPrice().multiply(vipdiscount).divide(BigDecimal.TEN).multiply(
            					new BigDecimal(wCart.getQuantity())).subtract( wCart.getPrice().multiply(vipdiscount).divide(BigDecimal.TEN));
            			fullcut= fullcut.add(cutmoney);
            		}else if(reached){
            			WGcart cart = wGcarts.get(minIndex);
            			cart.setPrice(BigDecimal.ZERO); wGcarts.set(minIndex,cart);
            		}
            		amountsum = BigDecimal.ZERO;
            		for (WGcart wCart : wGcarts) {
            			BigDecimal price = wCart.getPrice().multiply(vipdiscount).divide(BigDecimal.TEN);
            			int qty = wCart.getQuantity();
            			amountsum = amountsum.add(price.multiply(BigDecimal.valueOf(qty)));
            			wCart.setPrice(price);
            		}
            	}
            }else {
            	
            	// Per goods: quantities are summed per promotion and lines tagged, as for the
            	// quantity discount.
            	HashMap<String, Object>p = new HashMap<String, Object>();//数量累计  同一商品多促销
                for (LinkedHashMap<String, Object> map : wPromotionsL) {
                   for (WGcart wCart : wGcarts) {
                        int qty = wCart.getQuantity();
                        String promotionsid = map.get("PromotionsID").toString();
                        if (map.get("GoodsID").toString().equals(wCart.getGoodsid())) {
                            if (p.size() == 0) {
									p.put(promotionsid, qty);
								}else {
									if(p.containsKey(map.get("PromotionsID").toString())){
							              p.put(promotionsid,Integer.valueOf(p.get(promotionsid).toString())+qty);
						                }else{
						                    p.put(promotionsid, qty);
						                }
								}
							 wCart.setPromotionsid(promotionsid);
							 wCart.setMuchable(map.get("MuchAble").toString());
                        }
                        }
                    }
                //不同商品相同促销按价格最小
                HashMap<String, Object>g = new HashMap<String, Object>();
                // g keeps, for each promotion, the index of its cheapest matching line; the
                // reference price starts from the first line of the cart.
                for (LinkedHashMap<String, Object> map : wPromotionsL) {
                    String promotionsid = map.get("PromotionsID").toString();
                    BigDecimal minPrice = BigDecimal.ZERO;
                    int minIndex = 0;
                    for (int i = 0; i < wGcarts.size(); i++) {
                        WGcart wCart = wGcarts.get(i);
                        BigDecimal price = wCart.getPrice();
                        if (i == 0) {
                            minPrice = price;
                        }
                        if (map.get("GoodsID").toString().equals(wCart.getGoodsid())&&minPrice.compareTo(price)>=0) {
                            minPrice = price;
                            minIndex = i;
                        }
                    }
                    g.put(promotionsid, minIndex);
                }
                // Only the first promotion that reaches a tier gives its cut; break_flag ends both
                // loops after it.
                boolean break_flag = false;
               
                for (String pid : p.keySet()) {
                    for (WPayments wPayment:wPayments) {
                        if(pid.equals(wPayment.getPromotionsid().toString())){
                            //当前优惠的条件
							BigDecimal count = new BigDecimal(p.get(pid).toString());
							//判断该促销商品总数量是否满足此折扣
							if( wPayment.getPayment().compareTo(count) <= 0) {
								int minIdx = 0;
                                for (String mid : g.keySet()) {
                                    if(pid.equals(mid)){
                                        minIdx = (int)g.get(mid);
                                    }
                                } 
                               if(wGcarts.get(minIdx).getQuantity()>1){
                            	   WGcart wCart = wGcarts.get(minIdx); 
                            	   BigDecimal cutmoney= wCart.getPrice().multiply(vipdiscount).divide(BigDecimal.TEN).multiply(
                            			   new BigDecimal(wCart.getQuantity())).subtract( wCart.getPrice().multiply(vipdiscount).divide(BigDecimal.TEN));
                            	   fullcut= fullcut.add(cutmoney);  }else { 
                            		   WGcart cart = wGcarts.get(minIdx);
                            		   cart.setPrice(BigDecimal.ZERO); wGcarts.set(minIdx,cart);
                            		   } 
                               break_flag=true;
                               break;
                             }
							}
						}
                    if (break_flag) {
						break;
					}
                    }
                amountsum = BigDecimal.ZERO;
	                for (WGcart wCart : wGcarts) {
	                    BigDecimal price = wCart.getPrice().multiply(vipdiscount).divide(BigDecimal.TEN);
	                    int qty = wCart.getQuantity();
	                    amountsum = amountsum.add(price.multiply(BigDecimal.valueOf(qty)));
	                    wCart.setPrice(price);
	                }
	            amountsum = amountsum.subtract(fullcut);
            }
        }else {
            // With no buy-and-get promotion fullcut is subtracted and every line gets the member
            // discount on its price.
            amountsum = amountsum.subtract(fullcut);
            for (WGcart wCart : wGcarts) {
				BigDecimal price = wCart.getPrice(); wCart.setPrice(price.multiply(vipdiscount).divide(BigDecimal.TEN));
            }
        }
        // The coupon is valued on the final line prices: each line offers price × quantity for its
        // goods, and the chosen ticket gives the smaller of its face value and its eligible
        // amount.
        List<HashMap<String, Object>> ticketGoods = new ArrayList<HashMap<String, Object>>();
        List<String> ticketGoodsStr = new ArrayList<String>();
        for (WGcart wCart : wGcarts) {
            HashMap<String, Object> ticketGoosMap = new HashMap<String, Object>();
            ticketGoosMap.put("goodsid",wCart.getGoodsid());
            ticketGoosMap.put("amountsum", wCart.getPrice().multiply(new BigDecimal(wCart.getQuantity())));
            ticketGoods.add(ticketGoosMap);
            ticketGoodsStr.add(wCart.getGoodsid());
        }
       // A ticket number of null, empty or the text "null" means no coupon, and CashPaper is then
       // left out of the map.
       if (ticketno!=null&&!ticketno.equals("")&&!ticketno.equals("null")) {
         List<HashMap<String, Object>> usableTickets = iwVipTicketService.usableTickets(ticketGoodsStr,vip.getVipid(),ticketGoods);
         BigDecimal CashPaper = BigDecimal.ZERO;
         for (HashMap<String, Object> hashMap : usableTickets) {
             String no = hashMap.get("ticketno").toString();
             String amount = hashMap.get("amountsum").toString();
             if (ticketno.equals(no)) {
            	 WVipticket wVipticket = wVipticketMapper.selectByPrimaryKey(Long.valueOf(no));
            	 WTicket wTicket = wTicketMapper.selectByPrimaryKey(wVipticket.getTicketid());
            	 int Parvalue = wTicket.getParvalue();
            	 if (Parvalue>Double.valueOf(amount)) {
            		 CashPaper =new BigDecimal(amount);
				}else {
					CashPaper =new BigDecimal(Parvalue);
				}
             }
         }
         checkMap.put("CashPaper", CashPaper);//现金抵用卷金额
	  }
	  checkMap.put("wGcarts", wGcarts);
	  checkMap.put("fullcut",fullcut); 
	
	  
  }
 // An empty cart skips everything above and returns an empty map.
 return checkMap; 
 }
}
