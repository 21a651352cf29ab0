package com.telmedor.ws.service.impl;
import com.telmedor.ws.data.dao.WGoodsMapper;
import com.telmedor.ws.data.dao.WPaymentsMapper;
import com.telmedor.ws.data.dao.WPaymentsdeptMapper;
import com.telmedor.ws.data.dao.WPromotionsMapper;
import com.telmedor.ws.data.dao.WStoreMapper;
import com.telmedor.ws.data.dao.WTicketMapper;
import com.telmedor.ws.data.dao.WVipticketMapper;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.Viptype;
import com.telmedor.ws.data.entity.WCart;
import com.telmedor.ws.data.entity.WGoods;
import com.telmedor.ws.data.entity.WPayments;
import com.telmedor.ws.data.entity.WPaymentsExample;
import com.telmedor.ws.data.entity.WPaymentsdeptExample;
import com.telmedor.ws.data.entity.WPromotions;
import com.telmedor.ws.data.entity.WStore;
import com.telmedor.ws.data.entity.WStoreKey;
import com.telmedor.ws.data.entity.WTicket;
import com.telmedor.ws.data.entity.WVipticket;
import com.telmedor.ws.service.IEshoporderService;
import com.telmedor.ws.service.IWVipTicketService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Prices a cart for the e-shop: member discount, then promotion types 1, 2 and 5, then an optional
 * voucher.
 */
@Service("eshoporderService")
public class EshoporderService implements IEshoporderService {



	@Autowired
	WStoreMapper wStoreMapper;
	@Autowired
	WVipticketMapper wVipticketMapper;
	@Autowired
	WTicketMapper wTicketMapper;
	@Autowired
	WGoodsMapper wGoodsMapper;
	@Autowired
	IWVipTicketService iwVipTicketService;
	@Autowired
	WPromotionsMapper wPromotionsMapper;
	@Autowired
	WPaymentsMapper wPaymentsMapper;
	@Autowired
	WPaymentsdeptMapper wPaymentsdeptMapper;

	/**
	 * 计算订单最后的价格。
	 * 算法顺序： 促销，折扣，益达券
	 */
	public HashMap<String, Object> checkPrice(List<WCart> wCarts, Viptype viptype , Vip vip, String ticketno) {
		// Keys are "wCarts" (the same list, with each line's price and discount overwritten),
		// "fullcut" and, only when a ticket number is given, "CashPaper". An empty cart returns an
		// empty map.
		HashMap<String, Object> checkMap = new HashMap<>();
		if (wCarts.size()>0){
			//记录goodsid
			List<String> goodsList = new ArrayList<>();
			//以商品为单位计算 店铺指定折扣
			BigDecimal vipdiscount = viptype.getDiscountrate() == null ? BigDecimal.TEN : viptype.getDiscountrate().compareTo(new BigDecimal(0)) == 0?BigDecimal.TEN:viptype.getDiscountrate();
			// vipdiscount counts in tenths: a rate of 8 turns 100 into 100 * 8 / 10 = 80. A null
			// or zero rate becomes 10, which leaves prices unchanged.
			BigDecimal amountsum = BigDecimal.ZERO;
			BigDecimal fullcut = BigDecimal.ZERO;
			for (WCart wCart: wCarts) {
				if(!goodsList.contains(wCart.getGoodsid())){
					goodsList.add(wCart.getGoodsid());
				}
				WGoods goods = wGoodsMapper.selectByPrimaryKey(wCart.getGoodsid());
				WStoreKey key = new WStoreKey();
				key.setGoodsid(wCart.getGoodsid());
				key.setColorid(wCart.getColorid());
				key.setSizeid(wCart.getSizeid());
				WStore wStore = wStoreMapper.selectByPrimaryKey(key);
				BigDecimal price = BigDecimal.ZERO;
				// The price for the goods, colour and size overrides the goods' own price.
				if (wStore.getPrice()!=null){
					price = wStore.getPrice();
				}else {
					price = goods.getPrice();
				}
				// Later phases read and overwrite this price, so their order decides the result.
				wCart.setPrice(price);
				wCart.setNodiscount(goods.getNodiscount());
				if (goods.getNodiscount() == 0){
					// Dividing by TEN always terminates, so the unscaled divide cannot throw
					// ArithmeticException.
					amountsum = amountsum.add((price.multiply(vipdiscount).divide(BigDecimal.TEN)).multiply(new BigDecimal(wCart.getQuantity())));
				}else {
					amountsum = amountsum.add((price.multiply(BigDecimal.valueOf(wCart.getQuantity().intValue()))));
				}

			}


			//根据商品取出所有的 全场满减促销
			List<LinkedHashMap<String, Object>> wPromotionsL = wPromotionsMapper.getPromotionsIDs2(goodsList, "1");
			List<Integer> pids = new ArrayList<>();
			for (LinkedHashMap<String, Object> linkedHashMap : wPromotionsL) {
				// The mapper can return one row per goods for the same promotion, so IDs are
				// de-duplicated.
				if(!pids.contains(Integer.valueOf(linkedHashMap.get("PromotionsID").toString()))){
					pids.add( Integer.valueOf(linkedHashMap.get("PromotionsID").toString()));
				}
			}
			for (int i=0;i<pids.size();i++){
				WPromotions wPromotions = wPromotionsMapper.selectByPrimaryKey(pids.get(i));
				// Useshop 2 limits a promotion to the departments listed for it. Such a promotion
				// is dropped when the member's department is not listed.
				if(wPromotions.getUseshop() == 2){
					WPaymentsdeptExample example = new WPaymentsdeptExample();
					example.createCriteria().andPromotionsidEqualTo(wPromotions.getPromotionsid()).andDepartmentidEqualTo(vip.getDepartmentid());
					int count = wPaymentsdeptMapper.countByExample(example);
					if (count == 0){
						pids.remove(i);
						// Step back after remove(i), or the element that shifts into slot i would
						// be skipped.
						i--;
					}
				}
			}


			if (wPromotionsL!= null && wPromotionsL.size()>0 && pids.size()>0){
				//符合促销条件的 全场满减
				//迭代 把金额最大的折扣扣除，
				WPaymentsExample wPaymentsExample = new WPaymentsExample();
				wPaymentsExample.createCriteria().andPromotionsidIn(pids);
				// Tiers are sorted by highest threshold first, so the first tier that is met is
				// the best one. With tiers 300→50 and 200→30 and a total of 250, the cut is 30.
				wPaymentsExample.setOrderByClause(" PromotionsID,Payment desc");
				List<WPayments> wPayments = wPaymentsMapper.selectByExample(wPaymentsExample);
				// A single row with GoodsID "all" marks a promotion over the whole order.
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
					HashMap<String, BigDecimal> p = new HashMap<>();
					for (LinkedHashMap<String, Object> map : wPromotionsL) {
						for (WCart wCart : wCarts) {
							String promotionsid = map.get("PromotionsID").toString();
							int qty = wCart.getQuantity();
							BigDecimal price = wCart.getPrice();
							if (map.get("GoodsID").toString().equals(wCart.getGoodsid())) {
								BigDecimal m = BigDecimal.valueOf(qty).multiply(price);

								if (wCart.getNodiscount() == 0){
									// Rounding mode 4 is ROUND_HALF_UP, to two decimals.
									m = m.multiply(vipdiscount).divide(BigDecimal.TEN).setScale(2,4);
								}

								// Adds up the eligible subtotal of each promotion across its cart
								// lines.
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
					// In this branch the cut is only collected in fullcut. It is subtracted from
					// amountsum in a later phase.
					for (String pid : p.keySet()) {
						for (WPayments wPayment2 : wPayments) {
							if (pid.equals(wPayment2.getPromotionsid().toString())) {
								BigDecimal fullAmount = new BigDecimal(p.get(pid).toString());
								if (wPayment2.getPayment().compareTo(fullAmount) <= 0) {
									// The cut never exceeds the promotion's subtotal.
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
					if(wPayments.size()>0){
						int goodsCount = 0;
						for (WCart wCart : wCarts) {
							goodsCount = goodsCount + wCart.getQuantity();
						}
						BigDecimal discount = BigDecimal.TEN;
						//判断 打折条件
						for (WPayments wPayments2 : wPayments) {
							// Here Payment is an item count and Discount is in tenths. With tiers
							// 3→8 and 2→9, three items get 8.
							if (wPayments2.getPayment().compareTo(new BigDecimal(goodsCount)) <= 0) {
								discount  = wPayments2.getDiscount();
								break;
							}
						}
						//判断 折上是否折
						String muchAble = wPromotionsL.get(0).get("MuchAble") == null?"0":(wPromotionsL.get(0).get("MuchAble").toString().equals("")? "0":wPromotionsL.get(0).get("MuchAble").toString());
						// The total is rebuilt from the discounted line prices and replaces the
						// earlier one.
						amountsum = BigDecimal.ZERO;
						for (WCart wCart : wCarts) {
							BigDecimal price = wCart.getPrice();
							int qty = wCart.getQuantity();
							// MuchAble "1" lets the promotion discount stack with the member
							// discount.
							if (muchAble !=null && muchAble.equals("1") && wCart.getNodiscount() == 0){
								discount = (discount.multiply(vipdiscount)).divide(BigDecimal.TEN);
							}
							// The price is rounded half-up to two decimals: 99.99 at 8 gives
							// 79.992, which becomes 79.99.
							price = (price.multiply(discount)).divide(BigDecimal.TEN,2,4);
							amountsum = amountsum.add((price.multiply(BigDecimal.valueOf(qty))));
							wCart.setPrice(price);
							wCart.setDiscount(discount);
						}
					}
				}else {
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
								// The promotion ID and MuchAble are stored on the line. A null
								// MuchAble later means the line joined no per-goods promotion.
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
							// The BigDecimal goes through a double here, and BigDecimal.valueOf
							// turns it back from its decimal string.
							double discount = Double.valueOf(discountMap.get(pid).toString());
							if (wCart.getPromotionsid() != null && wCart.getPromotionsid().equals(pid)) {
								price = price.multiply(BigDecimal.valueOf(discount)).divide(BigDecimal.TEN);
								if (muchable.equals("1") && wCart.getNodiscount() == 0){
									price = price.multiply(vipdiscount).divide(BigDecimal.TEN);
									discount *= vipdiscount.doubleValue();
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
					if (wPayments.size() > 0) {
						int goodsCount = 0;
						for (WCart wCart : wCarts) {
							goodsCount += wCart.getQuantity();
						}
						// The ">=" makes ties pick the last cheapest line.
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
								// A line with more than one unit gets the member-discounted price
								// of one unit added to fullcut. A single-unit line has its price
								// set to zero instead.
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
						// The total is rebuilt after applying vipdiscount to every line price.
						amountsum = BigDecimal.ZERO;
						for (WCart wCart : wCarts) {
							BigDecimal price = (wCart.getPrice().multiply(vipdiscount))
									.divide(BigDecimal.TEN);
							int qty = wCart.getQuantity();
							amountsum = amountsum.add(price.multiply(BigDecimal.valueOf(qty)));
							wCart.setPrice(price);
							// A missing or non-positive discount is stored as 10, meaning no
							// discount.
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
						// This finds the cheapest matching line for each promotion. If no line
						// matches, the index stays 0.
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
					// Only the first qualifying promotion gives its reward. Iteration over the
					// HashMap keys decides which one that is.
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

				// Without a type-5 promotion, the collected cut is subtracted here. Lines that
				// joined no per-goods promotion get the member price; lines with nodiscount set
				// get discount ONE.
				amountsum = amountsum.subtract(fullcut);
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
			List<String> ticketGoodsStr = new ArrayList<>();
			for (WCart wCart: wCarts) {
				HashMap<String, Object> ticketGoosMap = new HashMap<>();
				ticketGoosMap.put("goodsid", wCart.getGoodsid());
				// The voucher check uses line totals after all promotion pricing.
				ticketGoosMap.put("amountsum", wCart.getPrice().multiply(BigDecimal.valueOf(wCart.getQuantity())));
				ticketGoods.add(ticketGoosMap);
				ticketGoodsStr.add(wCart.getGoodsid());
			}
			// The literal "null" is treated the same as no ticket number.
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
						// The voucher never pays more than the eligible amount. With a par value
						// of 50 against 30, it pays 30.
						if (Parvalue > Double.valueOf(amount)){
							CashPaper = new BigDecimal(amount);
						}else {
							CashPaper = new BigDecimal(Parvalue);
						}
					}
				}
				// CashPaper stays zero when the given number is not among the usable tickets.
				checkMap.put("CashPaper", CashPaper);
			}

			checkMap.put("wCarts", wCarts);
			checkMap.put("fullcut", fullcut);
		}
		return checkMap;
	}

}
