package com.telmedor.ws.service.impl;
import com.telmedor.ws.api.IZhxF100ApiService;
import com.telmedor.ws.data.dao.DepartmentMapper;
import com.telmedor.ws.data.dao.EmployeeMapper;
import com.telmedor.ws.data.dao.WConfigcorpMapper;
import com.telmedor.ws.data.dao.WPaymentsMapper;
import com.telmedor.ws.data.dao.WPromotionsMapper;
import com.telmedor.ws.data.dao.WTicketMapper;
import com.telmedor.ws.data.dao.WVipticketMapper;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.EmployeeExample;
import com.telmedor.ws.data.entity.Eshoporder;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.Viptype;
import com.telmedor.ws.data.entity.WConfigcorp;
import com.telmedor.ws.data.entity.WGcart;
import com.telmedor.ws.data.entity.WPayments;
import com.telmedor.ws.data.entity.WPaymentsExample;
import com.telmedor.ws.data.entity.WTicket;
import com.telmedor.ws.data.entity.WVipticket;
import com.telmedor.ws.service.IEshoporderService;
import com.telmedor.ws.service.IQYWeiXinService;
import com.telmedor.ws.service.IWVipTicketService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Prices a cart by applying the VIP rate, full-cut, piece-discount and piece-gift promotions, then
 * a cash voucher, in that order.
 */
@Service("eshoporderService")
public class EshoporderService implements IEshoporderService{
	
	@Autowired
	EmployeeMapper employeeMapper;
	@Autowired
	DepartmentMapper departmentMapper;
	@Autowired
	WVipticketMapper wVipticketMapper;
	@Autowired
	WTicketMapper wTicketMapper;
	@Autowired
	IWVipTicketService iwVipTicketService;
	@Autowired
	WPromotionsMapper wPromotionsMapper;
	@Autowired
	WPaymentsMapper wPaymentsMapper;
	@Autowired
	IZhxF100ApiService iZhxF100ApiService;
	@Autowired
	IQYWeiXinService iqyWeiXinService;
	@Autowired
	WConfigcorpMapper wConfigcorpMapper;
	
	/**
	 * Notifies every shop manager ("店长") of the order's sending department. Only the first config
	 * row's appid is used; nothing is sent when there is no config row, the appid is blank, or the
	 * department or its id is missing.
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
								// Employees with a null or empty user id are skipped, and ids are
								// trimmed before sending.
								if(employee.getUserid()!=null&&!"".equals(employee.getUserid())) {
									iqyWeiXinService.qysendmsg(employee.getUserid().trim(),appid,content);
								}
							}
						}
					}
			   }
	  	  }
	}
	
	private void  createF100SellPick(String orderno) {
		iZhxF100ApiService.createSellPick(orderno);
	}
	
	/**
	 * Promotion types "1", "2" and "5" are applied in that order, each stage working on the cart
	 * prices left by the one before. viptype must not be null when the cart has lines.
	 */
	@Override
	public HashMap<String, Object> checkPrice3(List<WGcart> wGcarts,Viptype viptype,Vip vip,String ticketno) {
		HashMap<String, Object> checkMap = new HashMap<String, Object>();
		if (wGcarts.size()>0) {
			List<String> goodsList=new ArrayList<String>();
			// Discount rates are in tenths, with 10 meaning full price; a null or zero rate counts
			// as 10, so rate 8 turns 100 into 80.
			BigDecimal vipdiscount =BigDecimal.TEN;
			if (viptype.getDiscountrate() == null) {
				vipdiscount=BigDecimal.TEN;
			}else {
				int r = viptype.getDiscountrate().compareTo(new BigDecimal(0));//0相等，-1小于，1大于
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
				BigDecimal price = wCart.getPrice()==null?BigDecimal.ZERO:wCart.getPrice();
				wCart.setPrice(price);
				amountsum = amountsum.add(price.multiply(vipdiscount).divide(BigDecimal.TEN).multiply(new BigDecimal(wCart.getQuantity())));
			}
			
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
				// Tiers come back highest Payment first within each promotion, so the first tier
				// whose threshold is met is the largest one reached; e.g. tiers 300→50 and 200→20
				// with 250 spent give a cut of 20.
				wPaymentsExample.setOrderByClause(" PromotionsID,Payment desc");
				List<WPayments>wPayments = wPaymentsMapper.selectByExample(wPaymentsExample);
				// A single row with GoodsID "all" marks a storewide promotion judged on the whole
				// total; otherwise each promotion is judged only on the goods it lists.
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
								// Each promotion's matching lines are summed after the VIP rate
								// and rounded to cents; e.g. 3 at 19.99 with rate 9 gives 53.973,
								// kept as 53.97.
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
					if (wPayments.size()> 0) {
						 int goodsCount = 0;
						  for (WGcart wCart : wGcarts) {
							  goodsCount+=wCart.getQuantity(); 
							  }
						  // The storewide piece discount is judged on total quantity across all
						  // lines, and its discount, in tenths, multiplies the whole total.
						  for (WPayments wPayments2:wPayments) { //判断该折扣商品总数量是否满足此折扣 
							  if(wPayments2.getPayment().compareTo(new BigDecimal(goodsCount)) <= 0 ) {
								  amountsum = amountsum.multiply(wPayments2.getDiscount()).divide(BigDecimal.TEN);
								  break; 
							  } 
						  }
						  // A missing or empty MuchAble counts as "0", meaning the piece discount
						  // may not stack with the VIP rate, so the VIP rate is divided back out;
						  // e.g. 80 at rate 8 and piece discount 9 gives 72, then 72/8*10 = 90.
						  String muchAble = wPromotionsL.get(0).get("MuchAble")==null?"0":wPromotionsL.get(0).get("MuchAble").toString().equals("")?"0":wPromotionsL.get(0).get("MuchAble").toString();
							if (muchAble!=null&&muchAble.equals("0")) {
								amountsum=amountsum.divide(vipdiscount).multiply(BigDecimal.TEN);
							} 
					}
				}else {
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
									 // A line matched by several promotions keeps the id and
									 // MuchAble of the last row read, and the per-line pricing
									 // below uses only that one.
									 wCart.setPromotionsid(promotionsid);
									 wCart.setMuchable(map.get("MuchAble").toString());
								 	}
					     }
					}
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
					// The total is rebuilt from per-line prices that are written back to the cart,
					// so later stages start from these discounted unit prices; the cut collected
					// earlier comes off at the end of this branch.
					amountsum = BigDecimal.ZERO;
					for (WGcart wCart : wGcarts) {
						//计算单个商品可用促销折扣
					    BigDecimal price = wCart.getPrice();
						int qty = wCart.getQuantity();
						String muchable = wCart.getMuchable()==null?"0":wCart.getMuchable().equals("")?"0":wCart.getMuchable();
						for (String pid : discountMap.keySet()) {
							if (wCart.getPromotionsid() != null&&wCart.getPromotionsid().equals(pid)) { //是否可用当前促销
								 double discount = Double.valueOf(discountMap.get(pid).toString());
								 // When the line's promotion reached a tier, the price becomes
								 // price*discount/10, and with MuchAble "1" also takes the VIP
								 // rate; e.g. 100 at discount 8 and rate 9 gives 72.
								 price = price.multiply(new BigDecimal(discount)).divide(BigDecimal.TEN);
								 //是否可同时享受会员折扣
								 if (muchable.equals("1")) {//可以
									 price=price.multiply(vipdiscount).divide(BigDecimal.TEN); 
								 }
								} else {//会员折扣
									price = price.multiply(vipdiscount).divide(BigDecimal.TEN);
								}
							wCart.setPrice(price);
						}
						amountsum = amountsum.add(price.multiply(new BigDecimal(qty)));
					   }
					 amountsum=amountsum.subtract(fullcut);
				   } 
				}
        
             //满件赠
            wPromotionsL = wPromotionsMapper.getPromotionsIDs2(goodsList, "5");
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
            			// Ties go to the later line because of >=.
            			if (minPrice.compareTo(price)>=0) {
            				minPrice = price;
            				minIndex = i;
            			}
            		}
            		// With more than one unit, the cut is the VIP unit price times quantity less
            		// one unit; e.g. unit 40 and quantity 3 give 80. A single unit instead has its
            		// price set to zero.
            		if(wGcarts.get(minIndex).getQuantity()>1){
            			WGcart wCart = wGcarts.get(minIndex);
            			BigDecimal cutmoney= wCart.getPrice().multiply(vipdiscount).divide(BigDecimal.TEN).multiply(
            					new BigDecimal(wCart.getQuantity())).subtract( wCart.getPrice().multiply(vipdiscount).divide(BigDecimal.TEN));
            			fullcut= fullcut.add(cutmoney);
            		}else {
            			WGcart cart = wGcarts.get(minIndex);
            			cart.setPrice(BigDecimal.ZERO); wGcarts.set(minIndex,cart);
            		}
            		// Each cart price is set to its VIP unit price, so the cart leaves holding
            		// final unit prices.
            		amountsum = BigDecimal.ZERO;
            		for (WGcart wCart : wGcarts) {
            			BigDecimal price = wCart.getPrice().multiply(vipdiscount).divide(BigDecimal.TEN);
            			int qty = wCart.getQuantity();
            			amountsum = amountsum.add(price.multiply(BigDecimal.valueOf(qty)));
            			wCart.setPrice(price);
            		}
            	}
            }else {
            	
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
                // g maps each promotion id to the cart index chosen as its cheapest line; the
                // index stays 0 when no line matches.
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
                // Only one gift is granted: after the first promotion that qualifies, both loops
                // stop. p is a HashMap, so when several promotions qualify, which one wins is not
                // fixed.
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
            // With no type "5" promotion, the collected cut comes off the total here and each
            // line's price takes the VIP rate.
            amountsum = amountsum.subtract(fullcut);
            for (WGcart wCart : wGcarts) {
				BigDecimal price = wCart.getPrice(); wCart.setPrice(price.multiply(vipdiscount).divide(BigDecimal.TEN));
            }
        }
        // Each line's amount for the voucher check is its final unit price times quantity.
        List<HashMap<String, Object>> ticketGoods = new ArrayList<HashMap<String, Object>>();
        List<String> ticketGoodsStr = new ArrayList<String>();
        for (WGcart wCart : wGcarts) {
            HashMap<String, Object> ticketGoosMap = new HashMap<String, Object>();
            ticketGoosMap.put("goodsid",wCart.getGoodsid());
            ticketGoosMap.put("amountsum", wCart.getPrice().multiply(new BigDecimal(wCart.getQuantity())));
            ticketGoods.add(ticketGoosMap);
            ticketGoodsStr.add(wCart.getGoodsid());
        }
       // The literal text "null" counts as no ticket number. vip is needed only in this branch.
       if (ticketno!=null&&!ticketno.equals("")&&!ticketno.equals("null")) {
         List<HashMap<String, Object>> usableTickets = iwVipTicketService.usableTickets(ticketGoodsStr,vip.getVipid(),ticketGoods);
         BigDecimal CashPaper = BigDecimal.ZERO;
         for (HashMap<String, Object> hashMap : usableTickets) {
             String no = hashMap.get("ticketno").toString();
             String amount = hashMap.get("amountsum").toString();
             if (ticketno.equals(no)) {
            	 // Only a ticket found among the usable ones is looked up, and its number must
            	 // parse as a long key.
            	 WVipticket wVipticket = wVipticketMapper.selectByPrimaryKey(Long.valueOf(no));
            	 WTicket wTicket = wTicketMapper.selectByPrimaryKey(wVipticket.getTicketid());
            	 int Parvalue = wTicket.getParvalue();
            	 // The voucher is worth its face value capped at the amount returned for that
            	 // ticket; e.g. face 50 on 30 gives 30.
            	 if (Parvalue>Double.valueOf(amount)) {
            		 CashPaper =new BigDecimal(amount);
				}else {
					CashPaper =new BigDecimal(Parvalue);
				}
             }
         }
         // This key is present only when a ticket number was given, so callers must allow for it
         // being absent.
         checkMap.put("CashPaper", CashPaper);//现金抵用卷金额
	  }
	  // The cart list comes back with its prices overwritten, not as it was passed in.
	  checkMap.put("wGcarts", wGcarts);
	  checkMap.put("fullcut",fullcut); 
	
	  
  }
 // An empty cart returns an empty map with none of the keys.
 return checkMap; 
 }

}
