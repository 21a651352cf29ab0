package com.telmedor.ws.service.impl;
import com.telmedor.ws.data.dao.WGoodsMapper;
import com.telmedor.ws.data.dao.WPaymentsMapper;
import com.telmedor.ws.data.dao.WPromotionsMapper;
import com.telmedor.ws.data.dao.WStoreMapper;
import com.telmedor.ws.data.dao.WTicketMapper;
import com.telmedor.ws.data.dao.WVipticketMapper;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.Viptype;
import com.telmedor.ws.data.entity.WGcart;
import com.telmedor.ws.data.entity.WGoods;
import com.telmedor.ws.data.entity.WPayments;
import com.telmedor.ws.data.entity.WPaymentsExample;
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
 * Prices a shopping cart for a member in this order: the member discount, then promotion types "1"
 * (full cut), "2" (discount) and "5" (buy one get one), then an optional coupon.
 */
@Service("eshoporderService")
public class EshoporderService implements IEshoporderService{

    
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

    /**
     * 查看商品及优惠券金额
     */
    public HashMap<String, Object> checkPrice2(List<WGcart> wGcarts,Viptype viptype,Vip vip,String ticketno) {
        // An empty cart returns an empty map. Otherwise the map holds the cart lines with their
        // prices overwritten and the cut total under "fullcut". "CashPaper" is present only when a
        // coupon number was given. The caller's cart objects are modified in place.
        HashMap<String, Object> checkMap=new HashMap<String, Object>();
        if(wGcarts.size()>0){
            List<String> goodsList=new ArrayList<>();
            // Rates are on a scale of ten, so 8.5 means 85% of the price. Null or zero becomes 10,
            // which leaves prices unchanged. Example: 100 × 8.5 / 10 = 85.
            BigDecimal vipdiscount=viptype.getDiscountrate()==null?BigDecimal.TEN:viptype.getDiscountrate().compareTo(new BigDecimal(0))==0?BigDecimal.TEN:viptype.getDiscountrate();//会员折扣率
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
        	// Looks up the stock row for this goods, colour and size. Its own price, when set,
        	// wins over the goods price.
        	WStore wStore=wStoreMapper.selectByPrimaryKey(key);
        	BigDecimal price=BigDecimal.ZERO;
        	if(wStore.getPrice()!=null){
        	    //有独立价格
        	    price=wStore.getPrice();
        	} else{
        	  WGoods goods=wGoodsMapper.selectByPrimaryKey(wCart.getGoodsid());
        	  price=goods.getPrice();
        	}
        	// From here on getPrice holds the retail unit price. Later steps overwrite it with
        	// discounted prices.
        	wCart.setPrice(price); //零售价
        	// Keeps a running total at member prices. Example: 99.90 at rate 8 with quantity 2
        	// gives 99.90 × 8 / 10 × 2 = 159.84.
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
                // The tiers of one promotion come highest threshold first, so the first tier that
                // is met is the best one and the loops stop there.
                wPaymentsExample.setOrderByClause(" PromotionsID,Payment desc");
                List<WPayments> wPayments=wPaymentsMapper.selectByExample(wPaymentsExample);
                //计算满减
                if(wPromotionsL.size()==1&&wPromotionsL.get(0).get("GoodsID").toString().equals("all")){
                    // With one store-wide promotion, the threshold is compared with the
                    // member-price total and the cut comes off the total at once. Example: tiers
                    // 300→50 and 200→20 with a total of 250 give a cut of 20.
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
                    // Sums the member-price value of the matching lines per promotion id, rounding
                    // each line to 2 places half up. Example: 3 × 33.33 × 8.5 / 10 = 84.9915,
                    // which becomes 84.99.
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
            // For discount promotions, Payment is a piece count rather than an amount, and
            // Discount is a rate on the scale of ten.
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
                    if(wPayments.size()>0){
                	int goodsCount=0;
                	for (WGcart wCart : wGcarts) {
                	    goodsCount=goodsCount+wCart.getQuantity();
                	}
                	for (WPayments wPayments2 : wPayments) {
                	    if(wPayments2.getPayment().compareTo(new BigDecimal(goodsCount))<=0){
                		amountsum=amountsum.multiply(wPayments2.getDiscount()).divide(BigDecimal.TEN);
                		break;
                	    }
                	}
                	// A missing or blank MuchAble counts as "0", meaning the promotion does not
                	// stack with the member discount.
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
                	    // Takes the member discount back out. Example: retail 300 at member rate 8
                	    // gives 240, promotion rate 9 gives 216, and 216 / 8 × 10 = 270, which is
                	    // 300 at 90%.
                	    amountsum=amountsum.divide(vipdiscount).multiply(BigDecimal.TEN);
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
                		// A line matched by several promotions keeps the tag of the last one.
                		wCart.setPromotionsid(promotionsid);
                		wCart.setMuchable(map.get("MuchAble").toString());
                	    }
                	}
                    }
                    //计算折扣
                    HashMap<String, Object> discountMap=new HashMap<String, Object>();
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
                    // The total is rebuilt from the prices now in the cart, so the member-price
                    // total above is dropped. fullcut is taken off at the end.
                    amountsum=BigDecimal.ZERO;
                    for (WGcart wCart : wGcarts) {
                	BigDecimal price=wCart.getPrice();//零售价
                	int qty=wCart.getQuantity();//商品数量
                	String muchable=wCart.getMuchable()==null?"0":wCart.getMuchable().equals("")?"0":wCart.getMuchable();//是否多重叠加
                	for (String pid : discountMap.keySet()) {
                	    if(wCart.getPromotionsid()!=null&&wCart.getPromotionsid().equals(pid)){
                		double discount=Double.valueOf(discountMap.get(pid).toString());
                		// Example: 100 at promotion rate 9 gives 90. With MuchAble "1" and member
                		// rate 8 it becomes 72.
                		price=price.multiply(new BigDecimal(discount)).divide(BigDecimal.TEN);
                		if(muchable.equals("1")){
                		    //允许多重优惠 乘上会员折扣
                		    price=price.multiply(vipdiscount).divide(BigDecimal.TEN);
                		}
                	    } else{
                		//未参与该折扣活动 只走会员折扣
                		price=price.multiply(vipdiscount).divide(BigDecimal.TEN);
                	    }
                	    wCart.setPrice(price);
                	}
                	amountsum=amountsum.add(price.multiply(new BigDecimal(qty)));
                    }
                    amountsum=amountsum.subtract(fullcut);
                }
            }
            //买一送一
            wPromotionsL=wPromotionsMapper.getPromotionsIDs2(goodsList,"5");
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
  			  	// The comparison keeps the larger price, so minIndex ends on the last line holding
  			  	// the highest unit price. No tier threshold is checked on this store-wide path.
  			  	for (int i = 0; i < wGcarts.size(); i++) {
  				  BigDecimal price=wGcarts.get(i).getPrice();
  				  if(i==0){minPrice=price;}
  				  if(minPrice.compareTo(price)<=0){
  						minPrice=price;
  						minIndex=i;
  				  }
  			  	}
  			  	if(wGcarts.get(minIndex).getQuantity()>1){
  				  //多个商品中的一个
  				  WGcart wCart=wGcarts.get(minIndex);
  				  // All units of that line but one go into the cut. Example: price 50, rate 10,
  				  // quantity 3 gives 150 − 50 = 100.
  				  BigDecimal cutmoney=wCart.getPrice().multiply(vipdiscount).divide(BigDecimal.TEN).multiply(new BigDecimal(wCart.getQuantity()));
  				  cutmoney=cutmoney.subtract(wCart.getPrice().multiply(vipdiscount).divide(BigDecimal.TEN));
  				  fullcut=fullcut.add(cutmoney);
  			  	}else{
  				  //单个商品金额设置为0
  				  WGcart cart=wGcarts.get(minIndex);
  				  // A single unit is given free by zeroing its price.
  				  cart.setPrice(BigDecimal.ZERO);
  				  wGcarts.set(minIndex, cart);
  			  	}
  			  	amountsum=BigDecimal.ZERO;
   			  	for (WGcart wCart : wGcarts) {
   			        // Each line's price is multiplied by the member rate and written back.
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
		  	HashMap<String, Object> g=new HashMap<String, Object>();
		  	for (LinkedHashMap<String, Object> map : wPromotionsL) {
		  		String promotionsid=map.get("PromotionsID").toString();
		  		BigDecimal minPrice=BigDecimal.ZERO;
			  	int minIndex=0;
			  	// minPrice starts from the first cart line's price, whatever its goods. A matching
			  	// line replaces it only when it is no dearer, so later lines win ties.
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
            	  // At most one free item is given per cart. The first promotion id in map order
            	  // with a met threshold applies, and the flag ends both loops.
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
                for (WGcart wCart : wGcarts) {
                    BigDecimal price=wCart.getPrice();//显示单价

                    wCart.setPrice(price.multiply(vipdiscount).divide(BigDecimal.TEN));//计算会员折扣后单价
                }
            }
            List<HashMap<String, Object>> ticketGoods=new ArrayList<>();//优惠券用
            List<String> ticketGoodsStr=new ArrayList<>();//优惠券用
            for (WGcart wCart : wGcarts) {
		HashMap<String, Object> ticketGoosMap=new HashMap<>();
		ticketGoosMap.put("goodsid", wCart.getGoodsid());
		// Line totals use the unit prices as left above; fullcut is not spread over them.
		ticketGoosMap.put("amountsum", wCart.getPrice().multiply(new BigDecimal(wCart.getQuantity())));
		ticketGoods.add(ticketGoosMap);
		ticketGoodsStr.add(wCart.getGoodsid());
		
    	    }
            //优惠券处理-- 获取可用优惠券
            if(ticketno==null||ticketno.equals("")||ticketno.equals("null")){
        	//不使用优惠券
            } else{
        	// A coupon is looked up only for a non-blank number other than the text "null", and
        	// vip must then be non-null.
        	List<HashMap<String, Object>> usableTickets=iwVipTicketService.usableTickets(ticketGoodsStr, vip.getVipid(), ticketGoods);
        	//所有可用的优惠券
        	BigDecimal CashPaper=BigDecimal.ZERO;//优选券面额
			for (HashMap<String, Object> hashMap : usableTickets) {
			    String no=hashMap.get("ticketno").toString();
			    String amount=hashMap.get("amountsum").toString();
			    if(ticketno.equals(no)){
				WVipticket wVipticket=wVipticketMapper.selectByPrimaryKey(Long.valueOf(no));
				WTicket wTicket=wTicketMapper.selectByPrimaryKey(wVipticket.getTicketid());
				// The coupon is worth its face value capped at the eligible amount: face 50
				// against 30 of goods gives 30. A number not among the usable coupons leaves the
				// value at 0.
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

}
