/*
 * Stores and lists shop promotions through MyBatis-style mappers, and after a purchase picks one
 * coupon or lottery reward for the order. The promotion types handled here are spend tiers,
 * recommended gifts, prize wheels, flash sales and ticket sets. Reads of a single promotion are
 * cached under the key 'promotionsid' plus the id, and the write methods evict that key or clear
 * the whole cache. Several save methods first look for promotions whose time range clashes, and
 * take new ids from the table-id procedure. sendWelfare runs checkActivity to find a reward, then
 * sendcoupon to issue it and push it to an outside interface, then a background thread to send the
 * member a notice.
 */
package com.telmedor.ws.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telmedor.ws.base.MultipleDataSource;
import com.telmedor.ws.data.dao.DepartmentMapper;
import com.telmedor.ws.data.dao.EshoporderMapper;
import com.telmedor.ws.data.dao.EshoporderdetailMapper;
import com.telmedor.ws.data.dao.VipMapper;
import com.telmedor.ws.data.dao.WConfigMapper;
import com.telmedor.ws.data.dao.WGoodsMapper;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.dao.WLuckyMapper;
import com.telmedor.ws.data.dao.WLuckyenterMapper;
import com.telmedor.ws.data.dao.WPaymentsMapper;
import com.telmedor.ws.data.dao.WPaymentsdeptMapper;
import com.telmedor.ws.data.dao.WPromotionsMapper;
import com.telmedor.ws.data.dao.WPromotionsdtlMapper;
import com.telmedor.ws.data.dao.WPromotionstickMapper;
import com.telmedor.ws.data.dao.WSupplierMapper;
import com.telmedor.ws.data.dao.WTicketMapper;
import com.telmedor.ws.data.dao.WTicketdeptMapper;
import com.telmedor.ws.data.dao.WVipticketMapper;
import com.telmedor.ws.data.dao.impl.ProcedureDao;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.Eshoporder;
import com.telmedor.ws.data.entity.EshoporderExample;
import com.telmedor.ws.data.entity.Eshoporderdetail;
import com.telmedor.ws.data.entity.EshoporderdetailExample;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.PromotionExt;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WGoods;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.data.entity.WLucky;
import com.telmedor.ws.data.entity.WLuckyenter;
import com.telmedor.ws.data.entity.WLuckyenterExample;
import com.telmedor.ws.data.entity.WPayments;
import com.telmedor.ws.data.entity.WPaymentsExample;
import com.telmedor.ws.data.entity.WPaymentsKey;
import com.telmedor.ws.data.entity.WPaymentsdeptExample;
import com.telmedor.ws.data.entity.WPromotions;
import com.telmedor.ws.data.entity.WPromotionsExample;
import com.telmedor.ws.data.entity.WPromotionsdtl;
import com.telmedor.ws.data.entity.WPromotionsdtlExample;
import com.telmedor.ws.data.entity.WPromotionsdtlKey;
import com.telmedor.ws.data.entity.WPromotionstick;
import com.telmedor.ws.data.entity.WSupplier;
import com.telmedor.ws.data.entity.WSupplierExample;
import com.telmedor.ws.data.entity.WTicket;
import com.telmedor.ws.data.entity.WTicketdept;
import com.telmedor.ws.data.entity.WTicketdeptExample;
import com.telmedor.ws.data.entity.WVipticket;
import com.telmedor.ws.data.entity.WVipticketExample;
import com.telmedor.ws.service.IWPromotionsDtlService;
import com.telmedor.ws.service.IWPromotionsService;
import com.telmedor.ws.service.IWVipTicketService;
import com.telmedor.ws.util.Common;
import com.telmedor.ws.util.DBUtil;
import com.telmedor.ws.util.ExcelFile;
import com.telmedor.ws.util.PagingView;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@Service("WPromotionsService")
public class WPromotionsService implements IWPromotionsService{
	
	/**
	 * Mapper for promotion header rows. The cached selectByPrimaryKey and most of the paged
	 * listings go through it.
	 */
	@Autowired
	WPromotionsMapper wPromotionsMapper;
	@Autowired
	WPromotionstickMapper wPromotionstickMapper;
	/**
	 * Mapper for per-goods promotion detail rows. Besides inserts, its updategoodsPromID call also
	 * writes the promotion id onto the goods record.
	 */
	@Autowired
	WPromotionsdtlMapper dtlmMapper;
	/**
	 * Serves the tier rows in listings and in savepayment and delpayment. wPaymentsMapper below
	 * has the same type and is the one checkActivity uses.
	 */
	@Autowired
	WPaymentsMapper paymentsMapper;
	/**
	 * Supplies new PromotionsID values through generateTableID.
	 */
	@Autowired
	ProcedureDao procedureDao;
	@Autowired
	ExcelFile excelFile;
	@Autowired
	WGoodsMapper goodsMapper;
	@Autowired
	WLuckyenterMapper wLuckyenterMapper;
	@Autowired
	WLuckyMapper	wLuckyMapper;
	/**
	 * Writes audit rows when spend-tier promotions are edited or deleted.
	 */
	@Autowired
	WLogsService logsService;
	/**
	 * delpayment uses it to refuse deletion while orders reference the promotion. eshoporderMapper
	 * below has the same type and serves sendWelfare.
	 */
	@Autowired
	EshoporderMapper orderMapper;
	@Autowired
	IWPromotionsDtlService promotionsDtlService;
	@Autowired
	WSupplierMapper supplierMapper;
	

	@Autowired
	EshoporderMapper eshoporderMapper;
	@Autowired
	EshoporderdetailMapper eshoporderdetailMapper;
	
	@Autowired
	WPaymentsMapper wPaymentsMapper;
	@Autowired
	WTicketMapper wTicketMapper;
	
	@Autowired
	VipMapper vipMapper;
	@Autowired
	WVipticketMapper wVipticketMapper;
	/**
	 * getVipTicket creates the member's coupon in sendcoupon and returns its number.
	 */
	@Autowired
	IWVipTicketService iWVipTicketService;
	
	/**
	 * Its active rows decide which outside subsystem a newly issued coupon is pushed to.
	 */
	@Autowired 
	WInterfaceoutMapper wInterfaceoutMapper;
	@Autowired
	DepartmentMapper departmentMapper;
	@Autowired
	WTicketdeptMapper wTicketdeptMapper;
	@Autowired
	WConfigMapper wConfigMapper;
	/**
	 * Runs the stored call that records a coupon in the other data source; see sendRegentCoupon.
	 */
	@Autowired
	DBUtil myBatisUtil;
	/**
	 * The sendThread worker calls it to send the member notice.
	 */
	@Autowired
	WechatService wechatService;
	/**
	 * Lists which departments may use a promotion whose Useshop is 2. checkActivity drops any such
	 * promotion that does not list the member's department.
	 */
	@Autowired
	WPaymentsdeptMapper wPaymentsdeptMapper;

	@Override
	public int countByExample(WPromotionsExample example) {
		return wPromotionsMapper.countByExample(example);
	}

	/**
	 * Evicts the cached promotion for this id once the header row is deleted. This method deletes
	 * only the header; it issues no deletes for detail, tier or ticket rows.
	 */
	@CacheEvict(value= "myCache", key="'promotionsid'+#promotionsid")
	@Override
	public int deleteByPrimaryKey(Integer promotionsid) {
		return wPromotionsMapper.deleteByPrimaryKey(promotionsid);
	}

	@CacheEvict(value= "myCache", key="'promotionsid'+#record.getPromotionsid()")
	@Override
	public int insert(WPromotions record) {
		return wPromotionsMapper.insert(record);
	}

	@CacheEvict(value= "myCache", key="'promotionsid'+#record.getPromotionsid()")
	@Override
	public int insertSelective(WPromotions record) {
		return wPromotionsMapper.insertSelective(record);
	}

	@Override
	public List<WPromotions> selectByExample(WPromotionsExample example) {
		return wPromotionsMapper.selectByExample(example);
	}

	/**
	 * Results are cached in myCache under 'promotionsid' plus the id, so repeat lookups skip the
	 * mapper until a write evicts that key. Calls made through this from inside the class bypass
	 * the cache.
	 */
	@Cacheable(value = "myCache", key = "'promotionsid'+#promotionsid")
	@Override
	public WPromotions selectByPrimaryKey(Integer promotionsid) {
		return wPromotionsMapper.selectByPrimaryKey(promotionsid);
	}

	@CacheEvict(value = "myCache", key = "'promotionsid'+#record.getPromotionsid()")
	@Override
	public int updateByPrimaryKeySelective(WPromotions record) {
		return wPromotionsMapper.updateByPrimaryKeySelective(record);
	}

	@CacheEvict(value = "myCache", key = "'promotionsid'+#record.getPromotionsid()")
	@Override
	public int updateByPrimaryKey(WPromotions record) {		
		return wPromotionsMapper.updateByPrimaryKey(record);
	}

	@Override
	public List<LinkedHashMap<String, Object>> getpromotioning(Integer promotionsid,Date begintime, Date endtime) {
		return wPromotionsMapper.getpromotioning(promotionsid,begintime,endtime);
	}

	/**
	 * On edit, updates the header, deletes every ticket link of the promotion and re-inserts one
	 * link per JSON element. On add, inserts the header and then the links. Each element needs
	 * promotionsid, ticketid and winrate, and the link's promotion id comes from the element, not
	 * from wPromotions. A winrate outside -128 to 127 fails Byte.valueOf, and the exception rolls
	 * back the whole save, header included.
	 */
	@CacheEvict(value = "myCache", key="'promotionsid'+#wPromotions.getPromotionsid()")
	@Override
	@Transactional(rollbackFor = Exception.class)
	public void savepromotions(String type, WPromotions wPromotions,String ticketJson) {
		JSONArray jsonList = JSONArray.parseArray(ticketJson);
		if("edit".equals(type)) {
			wPromotionsMapper.updateByPrimaryKeySelective(wPromotions);
			// The JSON becomes the complete new set of links, because the old links are deleted
			// first; any link left out of the JSON is dropped.
			wPromotionstickMapper.delpromotions(wPromotions.getPromotionsid());
			Iterator iterator = jsonList.iterator();
			Object object = null;
			JSONObject tickJSON = null;
	 		while (iterator.hasNext()) {
	 			object = iterator.next();
	 			tickJSON = JSONObject.parseObject(object.toString());
	 			WPromotionstick promotionstick = new WPromotionstick();
	 			promotionstick.setPromotionsid(Integer.valueOf(tickJSON.get("promotionsid").toString()));
	 			promotionstick.setTicketid(Long.valueOf(tickJSON.get("ticketid").toString()));
	 			promotionstick.setWinrate(Byte.valueOf(tickJSON.get("winrate").toString()));
	 			wPromotionstickMapper.insertSelective(promotionstick);
	 		}
		} else {
			wPromotionsMapper.insertSelective(wPromotions);
			Iterator iterator = jsonList.iterator();
			Object object = null;
			JSONObject tickJSON = null;
	 		while (iterator.hasNext()) {
	 			object = iterator.next();
	 			tickJSON = JSONObject.parseObject(object.toString());
	 			WPromotionstick promotionstick = new WPromotionstick();
	 			promotionstick.setPromotionsid(Integer.valueOf(tickJSON.get("promotionsid").toString()));
	 			promotionstick.setTicketid(Long.valueOf(tickJSON.get("ticketid").toString()));
	 			promotionstick.setWinrate(Byte.valueOf(tickJSON.get("winrate").toString()));
	 			wPromotionstickMapper.insertSelective(promotionstick);
	 		}
		}
		
	}

	/**
	 * Clears the whole cache, not just this id, then removes the header and its ticket links in
	 * one transaction.
	 */
	@CacheEvict(value = "myCache",allEntries = true)
	@Override
	@Transactional(rollbackFor = Exception.class)
	public void delredenvelope(Integer promotionsid) {
		wPromotionsMapper.deleteByPrimaryKey(promotionsid);
		wPromotionstickMapper.delpromotions(promotionsid);
		
	}

		/**
		 * Pages promotions by type and status. An empty status becomes "-1" before it reaches the
		 * mapper. Each row on the page gets a PayContent text from getpaymentDec. Its numeric
		 * PaymentType is replaced by a text label, so callers receive the label, not the code.
		 */
		@Override
		public HashMap<String, Object> promotionsdata(int pageno, int pagesize, String promottype, String status) {
			if(status.equals("")) {
				status="-1";
			}
			// The same PagingView goes into the mapper's parameter map and back out in the result,
			// so paging state set on it during the query reaches the caller.
			PagingView pv=new PagingView(pageno);
			pv.setPageSize(pagesize);
			HashMap<String, Object> map1 = new HashMap<String, Object> ();
			map1.put("promottype", promottype);
			map1.put("status", status);
			map1.put("page", pv);
			List<LinkedHashMap<String, Object>> promt = wPromotionsMapper.promotionsdata(map1);
			if(promt.size() > 0) {
				List<Integer> pid = new ArrayList<>();
				for(LinkedHashMap<String, Object> map : promt) {
					pid.add(Integer.valueOf(map.get("PromotionsID").toString()));
				}
				// One IN query fetches the tiers of every promotion on the page, instead of one
				// query per row. getpaymentDec then filters this shared list by promotion id.
				WPaymentsExample example = new WPaymentsExample();
				example.createCriteria().andPromotionsidIn(pid);
				List<WPayments> pays = paymentsMapper.selectByExample(example);
				for(LinkedHashMap<String, Object> map : promt) {
					String paystr ="";
					// Any code other than 2 to 5, including 1, keeps this first label.
					String paytype="满金额减";
					if(map.get("PaymentType").toString().equals("2")) {
						paytype ="满件折扣";
					}else if(map.get("PaymentType").toString().equals("3")) {
						paytype ="满金额送券";
					}else if(map.get("PaymentType").toString().equals("4")) {
						paytype ="满金额抽奖";
					}else if(map.get("PaymentType").toString().equals("5")) {
						paytype ="满金额送最低价";
					}
					paystr = getpaymentDec(map.get("PaymentType").toString(),pays,map.get("PromotionsID").toString());
					
					map.put("PayContent",paystr);//描述
					map.put("PaymentType",paytype);//转中文类型
				}
			}
			// The input map is reused for the result; only the payment and page keys remain.
			map1.clear();
			map1.put("payment",promt);
			map1.put("page",pv);
			return map1;
		}

		/**
		 * Pages goods for selection, passing the search text and the date range to the mapper, and
		 * returns the goods together with the same PagingView.
		 */
		@Override
		public HashMap<String, Object> goodsList(String conditions, int pageno, int pagesize,String bDate,String eDate) {
			PagingView pv=new PagingView(pageno);
			pv.setPageSize(pagesize);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("conditions", conditions);
			map.put("page",pv);
			map.put("begintime",bDate);
			map.put("endtime",eDate);
			List<LinkedHashMap<String, Object>> goods = wPromotionsMapper.goodsList(map);
			map.clear();
			map.put("goods",goods);
			map.put("page", pv);
			return map;
		}
		/**
		 * Saves a spend-tier promotion with its tiers and goods, or returns code 0 with a clash
		 * message and writes nothing. getpromotioning supplies the promotions that overlap this
		 * one's time range. Without goods, the first such promotion is a clash. With goods, each
		 * detail row is checked on its own and all clashes go into one message. On success the
		 * code is 1 and data holds the promotion id.
		 */
		@CacheEvict(value= "myCache", key="'promotionsid'+#promotionExt.getwPromotions().getPromotionsid()")
		@Override
		@Transactional(rollbackFor = Exception.class)
		public JsonMessage savepayment(PromotionExt promotionExt, String userno,Integer userid,String usName) {
			JsonMessage json=new JsonMessage();
			WPromotions promotions = promotionExt.getwPromotions();
			List<WPromotionsdtl> promotionsdtl=promotionExt.getwPromotionsdtl();
			List<WPayments> payments=promotionExt.getwPayments();
			int id=promotions.getPromotionsid();
			String msg = "";
			// id is 0 when the promotion is new, and it is passed here as is.
			List<LinkedHashMap<String, Object>> list=this.getpromotioning(id,promotions.getBegintime(),promotions.getEndtime());
			if(promotions.getNeedgoods().intValue()==0) {//不包含商品
				msg=this.checkPromotion(list,"");
				if(!msg.equals("")) {
					json.setCode("0");
					json.setMessage("活动与“"+msg+"”活动商品冲突。");
					return json;
				}
			}else {//包含商品
				String str = "";
				// Clash messages are joined with <br/>, and the first one gets no separator.
				// Example: clashes on the 2nd and 5th goods give two lines, each naming the
				// display index and the other promotion.
				for(WPromotionsdtl prm:promotionsdtl) {
					msg=checkPromotion(list,prm.getGoodsid());
					if(!msg.equals("")) {
						if(str.equals("")) {
							str += "";
						}else {
							str +="<br/>";
						}
						str +="第 "+prm.getShowindex().toString()+" 个商品与“"+msg+"”活动的商品冲突。";
					}
				}
				if(!str.equals("")) {
					json.setCode("0");
					json.setMessage(str);
					return json;
				}
			}
			// Values set regardless of input: an empty photo, type 3 and the unescaped promotion
			// text. Type 1 is also forced to not combinable.
			promotions.setPhotourl("");
			promotions.setPromottype(Byte.valueOf("3"));
			if(promotions.getPaymenttype().intValue()==1) {
				promotions.setMuchable(Byte.valueOf("0"));//满金额减没有额外优惠
			}
			promotions.setPromotions(Common.unescape(promotions.getPromotions()));
			// id 0 means a new promotion. If the generator returns 1, a second id is drawn and
			// used instead.
			if(id==0) {
				id=Integer.valueOf(procedureDao.generateTableID("W_Promotions","PromotionsID"));
				if(id==1) {
					id=Integer.valueOf(procedureDao.generateTableID("W_Promotions","PromotionsID"));
				}
				promotions.setPromotionsid(id);
				promotions.setCreated(new Date());
				promotions.setCreater(userno);
				wPromotionsMapper.insertSelective(promotions);
				// For a new promotion, tiers with a payment of zero or less are not stored.
				for(WPayments pay:payments) {
					if(pay.getPayment().doubleValue()>0) {
						pay.setPromotionsid(id);
						paymentsMapper.insertSelective(pay);
					}
				}
				// Each detail row is bound to the new id, and its goods record gets the same
				// promotion id.
				for(WPromotionsdtl dtl:promotionsdtl) {
					dtl.setPromotionsid(id);
					dtlmMapper.insertSelective(dtl);
					//更新商品主表的活动ID
					dtlmMapper.updategoodsPromID(dtl.getPromotionsid(), dtl.getGoodsid());
					
				}
			}else {
				promotions.setModified(new Date());
				promotions.setModifier(userno);
				wPromotionsMapper.updateByPrimaryKeySelective(promotions);
				// On edit, a tier with a payment above zero is updated, or inserted when the
				// update matches no row. A tier with zero or less is deleted by its promotion and
				// payment ids, so clearing the amount on the form removes that tier.
				for(WPayments pay:payments) {
					if(pay.getPayment().doubleValue()>0) {
						int i=paymentsMapper.updateByPrimaryKeySelective(pay);
						if(i==0) {
							paymentsMapper.insertSelective(pay);
						}
					}else {
						WPaymentsKey key = new WPaymentsKey();
						key.setPromotionsid(pay.getPromotionsid());
						key.setPaymentid(pay.getPaymentid());
						paymentsMapper.deleteByPrimaryKey(key);
					}
				}
				// The log text joins start time, end time, name and tier description with slashes,
				// with times formatted as yyyy-MM-dd HH:mm:ss.
				String logdec=getpaymentDec(promotions.getPaymenttype().toString(),payments,promotions.getPromotionsid().toString());
				SimpleDateFormat t = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String stime = t.format(promotions.getBegintime().getTime());
				String etime = t.format(promotions.getEndtime().getTime());
				logsService.insert(new Date(),Byte.valueOf("1"), userid, usName, 305, "满减优惠", 305002, "修改", stime+"/"+etime+"/"+promotions.getPromotions()+"/"+logdec);
				
				// Details are upserted the same way: update first, then insert when no row
				// matched.
				for(WPromotionsdtl dtl:promotionsdtl) {
					int i=dtlmMapper.updateByPrimaryKeySelective(dtl);
					if(i==0) {
						dtlmMapper.insert(dtl);
					}
					//更新商品主表的活动ID
					dtlmMapper.updategoodsPromID(dtl.getPromotionsid(), dtl.getGoodsid());
				}
			}
			
			json.setCode("1");
			json.setData(promotions.getPromotionsid().toString());
			json.setMessage("提交成功。");
			return json;
		}

		/**
		 * Refuses while any order carries this promotion id. Otherwise it deletes the header,
		 * clears the promotion id on its goods and logs the tiers as they were. Code 1 means
		 * deleted; code 0 carries the reason, including a promotion that does not exist.
		 */
		@CacheEvict(value= "myCache", key="'promotionsid'+#promid")
		@Override
		@Transactional(rollbackFor = Exception.class)
		public JsonMessage delpayment(Integer promid,String userno, Integer userid, String usName) {
			JsonMessage jsonMessage = new JsonMessage();
			EshoporderExample  eexp = new EshoporderExample();
			eexp.createCriteria().andPromotionsidEqualTo(promid);
			List<Eshoporder> orders = orderMapper.selectByExample(eexp);
			if(orders.size() > 0) {
				jsonMessage.setCode("0");
				jsonMessage.setMessage("已经有下单的活动不能删除。");
			}else {
				// This call goes through this, not through the Spring proxy. So the @Cacheable
				// lookup here, and the @CacheEvict on deleteByPrimaryKey below, do not take
				// effect; the @CacheEvict on delpayment itself clears the cached promotion.
				WPromotions promotionso =this.selectByPrimaryKey(promid);
				if(promotionso!=null) {
					WPaymentsExample example  = new WPaymentsExample();
					example.createCriteria().andPromotionsidEqualTo(promid);
					deleteByPrimaryKey(promid);
					promotionsDtlService.cleargoodsPromID(promid);
					// The tiers are read after the header delete, and the log entry is written
					// only when tiers exist.
					List<WPayments> paymentso = paymentsMapper.selectByExample(example);
					if(paymentso.size()>0) {
						String logdec0=getpaymentDec(promotionso.getPaymenttype().toString(),paymentso,promid.toString());
						SimpleDateFormat t = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						String stime = t.format(promotionso.getBegintime().getTime());
						String etime = t.format(promotionso.getEndtime().getTime());
						logsService.insert(new Date(),Byte.valueOf("1"), userid, usName, 305, "满减优惠", 305003, "删除", "删前："+stime+"/"+etime+"/"+promotionso.getPromotions()+"/"+logdec0);
					}
					
					jsonMessage.setCode("1");
					jsonMessage.setMessage("删除成功。");
				}else {
					jsonMessage.setCode("0");
					jsonMessage.setMessage("系统找不到要删除的活动。");
				}
			}
			return jsonMessage;
		}

		/**
		 * Builds a readable tier text for one promotion out of a shared tier list. Tiers of other
		 * promotions are skipped, and the tiers kept are joined with "  ｜  ". The words around
		 * each payment depend on the type. For type 3 a tier reads 满, the payment, 元送, the ticket
		 * name from the ticket table, then 券. Type 4 puts in the name of the promotion referenced
		 * by Billid instead. Type 5 puts nothing between the payment and its closing words. Types
		 * outside 2 to 5 use the type 1 words, but only types 1 and 2 add the Discount value.
		 */
		private String getpaymentDec(String Paymenttype,List<WPayments> payments,String PromotionsID) {
			String paystr="";
			String miStr = "元减";//满减数
			String edStr = "元"; // 可优惠数
			if(Paymenttype.equals("2")) {
				miStr = "件打";
				edStr = "折";
			}else if(Paymenttype.equals("3")) {
				miStr = "元送";
				edStr = "券";
			}else if(Paymenttype.equals("4")) {
				miStr = "元抽";
				edStr = "奖";
			}
			else if(Paymenttype.equals("5")) {
				miStr = "件";
				edStr = "送最低价";
			}
			for(WPayments pay:payments) {
				if(pay.getPromotionsid().toString().equals(PromotionsID)) {
					//如果支付方式为 1 或 2 则加特使字段
					if(!paystr.equals("")) {
						paystr +="  ｜  ";
					}
					paystr += "满"+Common.removeZeroOfNum(pay.getPayment().toString())+miStr;
					// Types 3 and 4 run one lookup per tier, so the cost grows with the number of
					// tiers.
					if(Paymenttype.equals("1")||Paymenttype.equals("2")){//满金额减，满件打
						paystr += Common.removeZeroOfNum(pay.getDiscount().toString());
					} else if("3".equals(Paymenttype)){
						WTicket wTicket = wTicketMapper.selectByPrimaryKey(pay.getBillid());//满额送券
						paystr += wTicket.getTicketname();
					} else if("4".equals(Paymenttype)) {
						WPromotions wPromotions = wPromotionsMapper.selectByPrimaryKey(Integer.valueOf(pay.getBillid().toString()));
						paystr += wPromotions.getPromotions();
					}
					paystr +=edStr;
				}
			}
			return paystr;
		}

		/**
		 * 满金额减，满件打，满件送券，满金额送券，满金额抽奖 验证规则
		 */
		@Override
		public String checkPromotion(List<LinkedHashMap<String, Object>> list,String goodsid) {
			// Returns the name of the first row in list that clashes, or "" when none does or the
			// list is empty. When goodsid is "", the first row always clashes. Otherwise a row
			// clashes when its GoodsID is AllGoods or equals goodsid.
			if(list.size()>0) {
				if(goodsid.equals("")) {//不包含商品
					return list.get(0).get("Promotions").toString();
				}else {
					for(LinkedHashMap<String, Object> gd:list) {
						if(gd.get("GoodsID").toString().equals("AllGoods")) {//如果是保存或修改的商品包含有活动的all，则返回活动名称
						   return gd.get("Promotions").toString();
						}else if(goodsid.equals(gd.get("GoodsID"))){
							return gd.get("Promotions").toString();
						}
					}
				}
				return "";
			}else {
				return "";
			}
			
		}


		/**
		 * Imports goods rows from the uploaded Excel sheet 商品信息 into the promotion named by the
		 * promotionid request parameter. The columns 商品编号, 供应商编号 and 供应商名称 map to fields. Returns
		 * "" when every row is stored, or a message naming the first unknown supplier or goods
		 * number. In that case the transaction is marked rollback-only, so rows written earlier in
		 * this call are undone even though the method returns normally. The whole cache is
		 * evicted.
		 */
		@CacheEvict(value = {"myCache"}, allEntries = true)
		@Override
		@Transactional(rollbackFor = Exception.class)
		public String inputGoods(HttpServletRequest request) throws Exception {
			HashMap<String, Object> fieldMap = new HashMap<String, Object>();	
			fieldMap.put("商品编号", "goodsid");
			fieldMap.put("供应商编号", "supplierno");
			fieldMap.put("供应商名称", "suppliername");		
			String excelFileName = request.getParameter("excelfile");			
			List<Object> excelobj =excelFile.ExcelToClass(request,excelFileName,"商品信息","com.telmedor.ws.data.entity.WPromotionsdtl",fieldMap);
			int ShowIndex = 1;
			Integer supplierid = 0;
			String supplierno = "";
			Iterator iterator = excelobj.iterator();
	 		Object object = null;
	 		while (iterator.hasNext()) {
	 			object = iterator.next();
				WPromotionsdtl dtl = (WPromotionsdtl) object ;
				if(dtl.getSupplierno()!=null && !dtl.getSupplierno().equals("")) {
					// The supplier lookup is reused while consecutive rows share a supplier
					// number, and only a change triggers a query. Example: rows with S1, S1, S2
					// query twice.
					if(!supplierno.equals(dtl.getSupplierno())) {
						WSupplierExample example = new WSupplierExample();
						example.createCriteria().andSuppliernoEqualTo(dtl.getSupplierno());
						List<WSupplier> sups=supplierMapper.selectByExample(example);
						if(sups.size()>0) {
							supplierid = sups.get(0).getSupplierid();
							supplierno = dtl.getSupplierno();
						}else {
							TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
							return "供应商编号“"+dtl.getSupplierno()+"”不存在。";
						}
					}
				}else {
					// A blank supplier number resets the supplier to 0 for the goods lookup, and
					// the next non-blank number is queried again.
					supplierid = 0;
					supplierno = "";
				}
				// Goods are found by goods number and supplier id, and the goods price is copied
				// into the promotion price.
				WGoods wGoods =	goodsMapper.selectallwgoods(dtl.getGoodsid(), supplierid);
				if(wGoods!=null) {
					dtl.setPromotionsid(Integer.valueOf(request.getParameter("promotionid")));
					dtl.setGoodsid(wGoods.getGoodsid());
					dtl.setPromotprice(wGoods.getPrice());
					dtl.setShowindex(ShowIndex);
					// Update first, then insert when no row matched, so importing the same file
					// again updates rows instead of duplicating them.
					int i=dtlmMapper.updateByPrimaryKeySelective(dtl);
					if(i==0) {
						dtlmMapper.insertSelective(dtl);
					}
				}else {
					TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
					return  "商品编号“"+dtl.getGoodsid()+"”不存在。";
				}
			}
			
			
			return "";
		}
		/**
		 * 获取商品参与活动 类型
		 */
		@Override
		public List<LinkedHashMap<String, Object>> getPromotionsIDs(String goodsid,String promottype) {
			// Returns the promotions of the given type that include the goods, straight from the
			// mapper.
			return wPromotionsMapper.getPromotionsIDs( goodsid,promottype);
		}

		@Override
		public List<LinkedHashMap<String, Object>> getPromotionsIDs2(List<String> param, String promottype) {
			return wPromotionsMapper.getPromotionsIDs2( param,promottype);
		}

		@Override
		public HashMap<String, Object> recomgiftdata(int pageno, int pagesize) {
			// Pages recommended-gift promotions and returns them together with the same
			// PagingView.
			PagingView pv=new PagingView(pageno);
			pv.setPageSize(pagesize);
			HashMap<String, Object> map1 = new HashMap<String, Object> ();
			map1.put("page", pv);
			List<LinkedHashMap<String, Object>> recom = wPromotionsMapper.recomgiftdata(map1);
			map1.clear();
			map1.put("recom",recom);
			map1.put("page", pv);
			return map1;
		}
		/**
		 * Saves a recommended-gift promotion (type 5). It returns code 0 when another type 5
		 * promotion overlaps the time range; on success the code is 1 and data holds the id.
		 */
		@CacheEvict(value= "myCache", key="'promotionsid'+#promotionExt.getwPromotions().getPromotionsid()")
		@Override
		@Transactional(rollbackFor = Exception.class)
		public JsonMessage saverecomgift(PromotionExt promotionExt,String baseurl, String userno) {
			JsonMessage json=new JsonMessage();
			WPromotions promotions = promotionExt.getwPromotions();
			List<WPromotionsdtl> promotionsdtl=promotionExt.getwPromotionsdtl();
			int id=promotions.getPromotionsid();
			WPromotionsExample example = new WPromotionsExample();
			// A clash is another type 5 promotion whose range overlaps the new one.
			// Example: an existing run from day 10 to 20 clashes with a new run from day 5 to 25.
			example.createCriteria().andPromottypeEqualTo(Byte.valueOf("5"))
									.andBegintimeLessThan(promotions.getEndtime())
									.andEndtimeGreaterThan(promotions.getBegintime())
									.andPromotionsidNotEqualTo(id);
			List<WPromotions> list = wPromotionsMapper.selectByExample(example);
			if(list.size()>0) {
				json.setCode("0");
				json.setMessage("活动与“"+list.get(0).getPromotions()+"”活动时间重叠。");
				return json;
			}
			promotions.setPromottype(Byte.valueOf("5"));
			// Image, name and share texts are stored after Common.unescape.
			promotions.setPhotourl(Common.unescape(promotions.getPhotourl()));
			promotions.setShareimage(Common.unescape(promotions.getShareimage()));
			promotions.setPromotions(Common.unescape(promotions.getPromotions()));
			promotions.setSharetitle(Common.unescape(promotions.getSharetitle()));
			promotions.setSharesummary(Common.unescape(promotions.getSharesummary()));
			
			if(id==0) {
				// A new id is generated; if it comes back 1, a second one is drawn and used.
				id=Integer.valueOf(procedureDao.generateTableID("W_Promotions","PromotionsID"));
				if(id==1) {
					id=Integer.valueOf(procedureDao.generateTableID("W_Promotions","PromotionsID"));
				}
				promotions.setPromotionsid(id);
				promotions.setCreated(new Date());
				promotions.setCreater(userno);
				// baseurl is joined directly, so for id 42 the model URL ends with
				// mall/recomgift.html?promotionsid=42 after the base.
				promotions.setModelurl(baseurl+"mall/recomgift.html?promotionsid="+id);
				wPromotionsMapper.insertSelective(promotions);
				
				for(WPromotionsdtl dtl:promotionsdtl) {
					dtl.setPromotionsid(id);
					dtlmMapper.insertSelective(dtl);
					//更新商品主表的活动ID
					dtlmMapper.updategoodsPromID(dtl.getPromotionsid(), dtl.getGoodsid());
				}
			}else {
				promotions.setModified(new Date());
				promotions.setModifier(userno);
				wPromotionsMapper.updateByPrimaryKeySelective(promotions);
				WPromotionsdtlExample dExample = new WPromotionsdtlExample();
				dExample.createCriteria().andPromotionsidEqualTo(id);
				List<WPromotionsdtl> rowList = dtlmMapper.selectByExample(dExample);
				// On edit, only the first detail row counts. If the stored first row's goods
				// differ from the submitted first row, the stored row is deleted and the submitted
				// one inserted; otherwise details stay as they are. Example: stored G1 and
				// submitted G2 remove G1 and insert G2. The submitted row is inserted as given,
				// and its promotion id is not set here.
				if(rowList.size()>0 && promotionsdtl!=null && promotionsdtl.size()>0 && !rowList.get(0).getGoodsid().equals(promotionsdtl.get(0).getGoodsid())) {
					WPromotionsdtlKey key = new WPromotionsdtlKey();
					key.setPromotionsid(id);
					key.setGoodsid(rowList.get(0).getGoodsid());
					dtlmMapper.deleteByPrimaryKey(key);
					dtlmMapper.insert(promotionsdtl.get(0));
				}
			}
			
			json.setCode("1");
			json.setData(promotions.getPromotionsid().toString());
			json.setMessage("提交成功。");
			return json;
		}

		@Override
		public HashMap<String, Object> rotarylist(String status, int pageno, int pagesize) {
			// Pages prize-wheel promotions ordered by latest end time first, then begin time, then
			// name.
			PagingView page = new PagingView(Integer.valueOf(pageno));
			page.setPageSize(pagesize);
			page.setOrderBy("order by a.EndTime desc,a.BeginTime desc,a.Promotions asc");
			HashMap<String,Object> map=new HashMap<String, Object>();
			map.put("status", status);
			map.put("page",page);
			List<LinkedHashMap<String,Object>> rotarys= wPromotionsMapper.rotarylist(map);
			HashMap<String,Object> map1=new HashMap<String, Object>();
			map1.put("rotarys",rotarys);
			map1.put("page",page);
			return map1;
		}

		 @Override
		public List<LinkedHashMap<String, Object>> rotarydetail(Integer promotionsid) {
			return wPromotionsMapper.rotarydetail(promotionsid);
		}
		/**
		 * Refuses deletion once any member has an entry for this promotion. Otherwise it removes
		 * the header and its prize rows through delrotary. A message string is returned either
		 * way.
		 */
		@CacheEvict(value= "myCache", key="'promotionsid'+#promotionsid")
		@Override
		@Transactional(rollbackFor = Exception.class)
		public String delrotary(Integer promotionsid) {
			String result = "";
			WLuckyenterExample example = new WLuckyenterExample();
			example.createCriteria().andPromotionsidEqualTo(promotionsid);
			List<WLuckyenter> list = wLuckyenterMapper.selectByExample(example);
			if(list.size()>0) {
				result="删除失败！已有会员参与抽奖";
			}else {
				wPromotionsMapper.deleteByPrimaryKey(promotionsid);
				wLuckyMapper.delrotary(promotionsid);
				result="删除成功！";
			}
			return result;
		}
		
		/*
		 * 保存大转盘抽奖活动
		 */
		@CacheEvict(value= "myCache", key="'promotionsid'+#promotionsid")
		@Override
		@Transactional(rollbackFor = Exception.class)
		public String saverotary(String promotionsid, String bgimg,Date begintime, Date endtime, String promotionsname,
				String rotarytype, String leadnum, String promotionsurl,String username,String rotaryJson,String shareimg,String sharetittle,String sharedec,String deduction) {
			// Creates or updates a prize-wheel promotion (type 6) and its prizes. An empty
			// promotionsid means new: an id is generated, and if it comes back 1 a second one is
			// used. rotarytype, leadnum and deduction must parse as a byte, an int and a decimal;
			// a parse failure throws and rolls the save back.
			String result = "";
			//保存活动信息
			WPromotions promotions = new WPromotions();
			promotions.setBegintime(begintime);
			promotions.setEndtime(endtime);
			promotions.setPromotions(promotionsname);
			promotions.setPromottype((byte)6);
			promotions.setPhotourl(bgimg);
			promotions.setLucky(Byte.valueOf(rotarytype));
			promotions.setLeadnum(Integer.valueOf(leadnum));
			promotions.setShareimage(shareimg);
			promotions.setSharetitle(sharetittle);
			promotions.setSharesummary(sharedec);
			promotions.setDeduction(new BigDecimal(deduction));
			int id = 0;
			if(promotionsid !=null && !"".equals(promotionsid)) {
				id = Integer.valueOf(promotionsid);
				promotions.setModifier(username);
				promotions.setModified(new Date());
			}else {
				id=Integer.valueOf(procedureDao.generateTableID("W_Promotions","PromotionsID"));
				if(id==1) {
					id=Integer.valueOf(procedureDao.generateTableID("W_Promotions","PromotionsID"));
				}
				promotions.setCreater(username);
				promotions.setCreated(new Date());
			}
			promotions.setPromotionsid(id);
			// The literal PROMOTIONSID in the URL template is replaced by the id. Example: a
			// template ending promotionsid=PROMOTIONSID becomes promotionsid=57 for id 57.
			promotionsurl = promotionsurl.replace("PROMOTIONSID", String.valueOf(id));
			promotions.setModelurl(promotionsurl);
			// Update first, then insert when no row matched. This serves both branches, because a
			// new id has no row yet.
			int u = wPromotionsMapper.updateByPrimaryKeySelective(promotions);
			if(u<1) {
				wPromotionsMapper.insertSelective(promotions);
			}
			//保存奖项设置
			JSONArray jsonList = JSONArray.parseArray(rotaryJson);
			Iterator iterator = jsonList.iterator();
	 		Object object = null;
	 		JSONObject jsonObject = null;
	 		while (iterator.hasNext()) {
	 			object = iterator.next();
	 			jsonObject = JSONObject.parseObject(object.toString());
	 			WLucky wLucky = new WLucky();
	 			wLucky.setPromotionsid(id);
	 			wLucky.setLuckyid(Byte.valueOf(jsonObject.get("luckyid").toString()));
	 			wLucky.setLuckytype(Byte.valueOf(jsonObject.get("luckytype").toString()));
	 			if(jsonObject.get("ticketid")!=null && !"".equals(jsonObject.get("ticketid").toString())) {
	 				wLucky.setTicketid(Long.valueOf(jsonObject.get("ticketid").toString()));
	 			}else {
	 				wLucky.setTicketid(Long.valueOf("0"));
	 			}
	 			if(jsonObject.get("luckynum")!=null && !"".equals(jsonObject.get("luckynum").toString())) {
	 				wLucky.setLuckynum(new BigDecimal(jsonObject.get("luckynum").toString()));
	 			}else {
	 				wLucky.setLuckynum(BigDecimal.ZERO);
	 			}
	 			wLucky.setGoodsid(jsonObject.get("goodsid").toString());
	 			wLucky.setBackground(jsonObject.get("background").toString());
	 			wLucky.setForeground(jsonObject.get("foreground").toString());
	 			wLucky.setLuckyname(jsonObject.get("luckyname").toString());
	 			wLucky.setWinrate(new BigDecimal(jsonObject.get("winrate").toString()));
	 			if(jsonObject.get("lucktotal")!=null && !"".equals(jsonObject.get("lucktotal").toString())) {
	 				wLucky.setLucktotal(Integer.valueOf(jsonObject.get("lucktotal").toString()));
	 			}else {
	 				wLucky.setLucktotal(Integer.valueOf("0"));
	 			}
	 			
	 			int uu = wLuckyMapper.updateByPrimaryKeySelective(wLucky);
	 			if(uu<1) {
	 				wLuckyMapper.insertSelective(wLucky);
	 			}
	 		}
			result="提交成功";
			return result;
		}

		@Override
		public HashMap<String, Object> seckilllist(String status, int pageno, int pagesize) {
			// Pages flash-sale promotions filtered by status.
			PagingView page = new PagingView(Integer.valueOf(pageno));
			page.setPageSize(pagesize);
			HashMap<String,Object> map=new HashMap<String, Object>();
			map.put("status", status);
			map.put("page",page);
			List<LinkedHashMap<String,Object>> seckills= wPromotionsMapper.seckilllist(map);
			HashMap<String,Object> map1=new HashMap<String, Object>();
			map1.put("seckills",seckills);
			map1.put("page",page);
			return map1;
		}
		/**
		 * Refuses once the start time is now or earlier. Otherwise it removes the header and calls
		 * delrotary with the same id.
		 */
		@CacheEvict(value= "myCache", key="'promotionsid'+#promotionsid")
		@Override
		@Transactional(rollbackFor = Exception.class)
		public String delseckill(Integer promotionsid) {
			String result = "";
			Date date = new Date();//现在时间
			WPromotions wPromotions = wPromotionsMapper.selectByPrimaryKey(promotionsid);
			if(wPromotions.getBegintime().getTime()<=date.getTime()) {
				result="活动已开始，删除失败！";
			}else {
				wPromotionsMapper.deleteByPrimaryKey(promotionsid);
				wLuckyMapper.delrotary(promotionsid);
				result="删除成功！";
			}
			return result;
		}
		/**
		 * Sets the stop flag of one promotion. Starting, with flag "0", first looks for unstopped
		 * type 1 promotions running right now; any it finds block the start with code 0 and their
		 * names. Stopping skips this check.
		 */
		@CacheEvict(value= "myCache", key="'promotionsid'+#promotionsid")
		@Override
		@Transactional(rollbackFor = Exception.class)
		public JsonMessage stopseckill(Integer promotionsid, String stopflag) {
			JsonMessage jsonMessage = new JsonMessage();
			String stopString = "停止";
			if("0".equals(stopflag)) {
				stopString = "开始";
			}
			if("0".equals(stopflag)) {
				WPromotionsExample example = new WPromotionsExample();
				example.createCriteria().andBegintimeLessThan(new Date())
										.andEndtimeGreaterThan(new Date())
										.andPromottypeEqualTo((byte)1)
										.andStopflagEqualTo((byte)0);
				List<WPromotions> list = wPromotionsMapper.selectByExample(example);
				if(list.size()>0) {
					String name = "";
					for(int i=0;i<list.size();i++) {
						name=name+"、“"+list.get(i).getPromotions()+"”";
					}
					// Names are joined as 、“A”、“B”, and substring(1) drops the leading 、 to give
					// “A”、“B”.
					name = name.substring(1, name.length());
					jsonMessage.setCode("0");
					jsonMessage.setMessage(stopString+"失败！同一时间段不能有多个秒杀活动，与活动"+name+"时间冲突");
					return jsonMessage;
				}
			}
			WPromotions wPromotions = new WPromotions();
			wPromotions.setPromotionsid(promotionsid);
			// Only the id and the flag are set, so the selective update changes just the flag.
			wPromotions.setStopflag(Byte.valueOf(stopflag));
			wPromotionsMapper.updateByPrimaryKeySelective(wPromotions);
			jsonMessage.setCode("1");
			jsonMessage.setMessage("");
			return jsonMessage;
		}
		
		/**
		 * 保存秒杀
		 */
		@CacheEvict(value= "myCache", allEntries = true)
		@Override
		@Transactional(rollbackFor = Exception.class)
		public Map<String, String> saveseckill(String promotionsid, String photo, Date begintime, Date endtime,
				String promotionsname,String stopflag,String endlink,String username, String shareimage,String sharetitle,String sharedec) {
			// Saves a flash-sale promotion (type 1) with fixed rules: goods required, no spend
			// limit, a quantity limit of 1 and not combinable. The clash check covers unstopped
			// type 1 promotions with overlapping times. The result map always has result, and
			// promotionsid only on success; the whole cache is evicted.
			Map<String, String> map = new HashMap<String, String>();
			WPromotionsExample example = new WPromotionsExample();
			// A clash is an unstopped seckill whose range overlaps the new one. On edit,
			// the promotion itself is left out.
			if(promotionsid !=null && !"".equals(promotionsid)) {
				example.createCriteria().andBegintimeLessThan(endtime)
										.andEndtimeGreaterThan(begintime)
										.andPromottypeEqualTo((byte)1)
										.andStopflagEqualTo((byte)0)
										.andPromotionsidNotEqualTo(Integer.valueOf(promotionsid));
			}else {
				example.createCriteria().andBegintimeLessThan(endtime)
										.andEndtimeGreaterThan(begintime)
										.andPromottypeEqualTo((byte)1)
										.andStopflagEqualTo((byte)0);
			}
			List<WPromotions> list = wPromotionsMapper.selectByExample(example);
			if(list.size()>0) {
				String name = "";
				for(int i=0;i<list.size();i++) {
					name=name+"、“"+list.get(i).getPromotions()+"”";
				}
				name = name.substring(1, name.length());
				map.put("result", "提交失败！同一时间段不能有多个秒杀活动，与活动"+name+"时间冲突");
				return map;
			}
			WPromotions promotions = new WPromotions();
			promotions.setPhotourl(photo);
			promotions.setBegintime(begintime);
			promotions.setEndtime(endtime);
			promotions.setPromotions(promotionsname);
			promotions.setPromottype((byte)1);
			promotions.setNeedgoods((byte)1);//包含商品
			promotions.setLimntmoney(BigDecimal.ZERO);//无购买限额
			promotions.setLimntqty(BigDecimal.ONE);//一单一商品一次
			promotions.setMuchable((byte)0);//不可叠加
			promotions.setFinishurl(endlink);
			promotions.setShareimage(shareimage);
			promotions.setSharetitle(sharetitle);
			promotions.setSharesummary(sharedec);
			// "true" stops the promotion and "false" runs it. Any other value leaves the flag
			// unset, so an edit keeps the stored flag.
			if(stopflag.equals("true")) {
				promotions.setStopflag((byte)1);
			}else if(stopflag.equals("false")) {
				promotions.setStopflag((byte)0);
			}
			if(promotionsid !=null && !"".equals(promotionsid)) {
				promotions.setPromotionsid(Integer.valueOf(promotionsid));
				promotions.setModified(new Date());
				promotions.setModifier(username);
				wPromotionsMapper.updateByPrimaryKeySelective(promotions);
			}else {
				// New ids come straight from the generator here, with no second draw.
				int id=Integer.valueOf(procedureDao.generateTableID("W_Promotions","PromotionsID"));
				promotions.setPromotionsid(id);
				promotions.setCreated(new Date());
				promotions.setCreater(username);
				wPromotionsMapper.insertSelective(promotions);
			}
			map.put("result", "提交成功");
			map.put("promotionsid", String.valueOf(promotions.getPromotionsid()));
			return map;
		}
		/*
		 * 停止大转盘
		 */
		@CacheEvict(value= "myCache", key="'promotionsid'+#promotionsid")
		@Override
		@Transactional(rollbackFor = Exception.class)
		public JsonMessage stoprotary(Integer promotionsid, String stopflag) {
			// Writes only the stop flag, which must parse as a byte. Unlike stopseckill, there is
			// no clash check.
			JsonMessage jsonMessage = new JsonMessage();
			WPromotions wPromotions = new WPromotions();
			wPromotions.setPromotionsid(promotionsid);
			wPromotions.setStopflag(Byte.valueOf(stopflag));
			wPromotionsMapper.updateByPrimaryKeySelective(wPromotions);
			jsonMessage.setCode("1");
			jsonMessage.setMessage("");
			return jsonMessage;
		}

		@Override
		public HashMap<String, Object> redenvelopelist(String status, int pageno, int pagesize) {
			// Pages ticket-set promotions and adds Tickets, Diff1 and Diff2 to each row.
			PagingView page = new PagingView(Integer.valueOf(pageno));
			page.setPageSize(pagesize);
			HashMap<String,Object> map=new HashMap<String, Object>();
			map.put("status", status);
			map.put("page",page);
			List<LinkedHashMap<String,Object>> redenvelopelist= wPromotionstickMapper.redenvelopelist(map);
			// All ticket rows are read once and matched to each page row by PromotionsID, so the
			// work grows with page rows times ticket rows.
			List<LinkedHashMap<String,Object>> redenvelopetickets= wPromotionstickMapper.redenvelopetickets();
			
			Date nowDate = new Date();
			for(int i=0;i<redenvelopelist.size();i++) {
				String tickets = "";
				for(int j=0;j<redenvelopetickets.size();j++) {
					if(redenvelopelist.get(i).get("PromotionsID").toString().equals(redenvelopetickets.get(j).get("PromotionsID").toString())) {
						// Each matching ticket adds " 满<MinConsumption>元减<Parvalue>元 |". After
						// trimming, the last "|" is cut. Example: tickets 100/10 and 200/30 give
						// "满100元减10元 | 满200元减30元 ", with the trailing space kept.
						tickets=tickets+" 满"+redenvelopetickets.get(j).get("MinConsumption").toString()+"元减"+redenvelopetickets.get(j).get("Parvalue").toString()+"元 |";
					}
				}
				tickets = tickets.trim();
				if(!tickets.equals("")) {
					tickets = tickets.substring(0, tickets.length()-1);
				}
				redenvelopelist.get(i).put("Tickets",tickets);
				
				//过期和未开始
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					Date d1 = df.parse(redenvelopelist.get(i).get("EndTime").toString());
					Date d2 = df.parse(redenvelopelist.get(i).get("BeginTime").toString());
					// Diff1 is now minus the end time and Diff2 is now minus the begin time, in
					// milliseconds. Diff1 above 0 means ended, and Diff2 below 0 means not yet
					// started. If either time fails to parse, the stack trace is printed and
					// neither key is set for that row.
					long diff1 = nowDate.getTime() - d1.getTime();
					long diff2 = nowDate.getTime() - d2.getTime();
					redenvelopelist.get(i).put("Diff1",diff1);
					redenvelopelist.get(i).put("Diff2",diff2);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			HashMap<String,Object> map1=new HashMap<String, Object>();
			map1.put("redenvelopelist",redenvelopelist);
			map1.put("page",page);
			return map1;
		}
		
		//购买完成后发放的福利(满金额优惠,优惠券)
		@Override
		public net.sf.json.JSONObject sendWelfare(Integer eshoporderid,String vipid) {
			// Loads the order, asks checkActivity for a reward, and returns that entry, or an
			// empty object when none applies. checkActivity gives at most one entry, either a
			// coupon or a lottery. For a coupon, the ticket in billid is issued to the member at
			// once. A notice is sent on a separate thread only when issuing returned text. A
			// lottery entry is only returned, for the caller to handle.
			net.sf.json.JSONObject jObject = new net.sf.json.JSONObject();
			Eshoporder eshoporder = eshoporderMapper.selectByPrimaryKey(eshoporderid);
			net.sf.json.JSONArray jsonArray = checkActivity(eshoporder);
			net.sf.json.JSONObject couponJson = new net.sf.json.JSONObject();
			net.sf.json.JSONObject lotteryJson = new net.sf.json.JSONObject();
			for(int i=0;i<jsonArray.size();i++) {
				net.sf.json.JSONObject jsonObject=jsonArray.getJSONObject(i);
				String type = jsonObject.getString("type");
				if("coupon".equals(type) && (couponJson==null||couponJson.isEmpty())) {
					couponJson=jsonObject;
				}
				if("lottery".equals(type) && (lotteryJson==null||lotteryJson.isEmpty())) {
					lotteryJson=jsonObject;
				}
			}
			if(couponJson!=null && !couponJson.isEmpty()) {
				jObject = couponJson;
				String context = sendcoupon(Long.valueOf(couponJson.getString("billid")),vipid);
				if(!"".equals(context)){
					try {
						Vip vip = vipMapper.selectByPrimaryKey(vipid);
						// Four config rows are read in ascending ConfigID order and used by
						// position, so their order decides which value fills each notice field.
						// With fewer rows, get throws, the empty catch drops the notice, and the
						// coupon stays issued.
						List<Short> configlist = new ArrayList<>();
						configlist.add(Short.valueOf((short) 6));
						configlist.add(Short.valueOf((short) 10));
						configlist.add(Short.valueOf((short) 69));
						configlist.add(Short.valueOf((short) 120));
						WConfigExample example = new WConfigExample();
						example.createCriteria().andConfigidIn(configlist);
						example.setOrderByClause(" ConfigID ASC");
						List<WConfig> list = wConfigMapper.selectByExample(example);
						
						String appid = list.get(0).getItemvalue();
						String servicetel = list.get(1).getItemvalue();
						String targeturl =list.get(2).getItemvalue();
						String templateid =list.get(3).getItemvalue();
						// A null Configtype becomes "" rather than the text null.
						String configtype = String.valueOf(list.get(3).getConfigtype()==null?"":list.get(3).getConfigtype());
						
						sendThread sThread = new sendThread();
						sThread.setAppid(appid);
						sThread.setConfigtype(configtype);
						sThread.setContext("您已获得"+context);
						sThread.setKey(list.get(2).getItemvalue());
						sThread.setMobile(vip.getMobilephone());
						sThread.setServicetel(servicetel);
						sThread.setTargeturl(targeturl);
						sThread.setTemplateid(templateid);
						sThread.setVipname(vip.getVip());
						sThread.setWxid(vip.getWxid());
						
						// The thread is started and not joined. sendWelfare returns before the
						// notice goes out, and failures inside run() never reach the caller.
						Thread t = new Thread(sThread);
						t.start();
					}catch(Exception e) {
					}
				}
			}else if(lotteryJson!=null && !lotteryJson.isEmpty()) {
				
				jObject = lotteryJson;
			}
			return jObject;
		}
		
		/**
		 * Runnable carrying one member notice. It is a non-static inner class so that run() can
		 * reach the outer service's wechatService. Its fields are filled through the setters
		 * before start and passed unchanged to VipAccountChanged.
		 */
		public class sendThread implements Runnable{
			private String vipname;
			private String mobile;
			private String context;
			private String servicetel;
			private String targeturl;
			private String wxid;
			private String key;
			private String appid;
			private String templateid;
			private String configtype;
			@Override
			public void run() {
				wechatService.VipAccountChanged(vipname, mobile, context, servicetel, targeturl, wxid, key, appid,templateid,configtype);
			}
			public String getTemplateid() {
				return templateid;
			}
			public void setTemplateid(String templateid) {
				this.templateid = templateid;
			}
			public String getVipname() {
				return vipname;
			}
			public void setVipname(String vipname) {
				this.vipname = vipname;
			}
			public String getMobile() {
				return mobile;
			}
			public void setMobile(String mobile) {
				this.mobile = mobile;
			}
			public String getContext() {
				return context;
			}
			public void setContext(String context) {
				this.context = context;
			}
			public String getServicetel() {
				return servicetel;
			}
			public void setServicetel(String servicetel) {
				this.servicetel = servicetel;
			}
			public String getTargeturl() {
				return targeturl;
			}
			public void setTargeturl(String targeturl) {
				this.targeturl = targeturl;
			}
			public String getWxid() {
				return wxid;
			}
			public void setWxid(String wxid) {
				this.wxid = wxid;
			}
			public String getKey() {
				return key;
			}
			public void setKey(String key) {
				this.key = key;
			}
			public String getAppid() {
				return appid;
			}
			public void setAppid(String appid) {
				this.appid = appid;
			}
			public String getConfigtype() {
				return configtype;
			}
			public void setConfigtype(String configtype) {
				this.configtype = configtype;
			}
		}
		
		/**
		 * Finds one post-purchase reward for an order. It collects the order's distinct goods and
		 * loads type "3" promotions for them. It drops those with Useshop 2 that do not list the
		 * member's department, then compares tiers, sorted by PromotionsID and then Payment high
		 * to low, with the spend. Only when no coupon is found does it repeat the same steps for
		 * type "4" as a lottery. The result holds at most one object with type and billid.
		 */
		public net.sf.json.JSONArray checkActivity(Eshoporder eshoporder) {
			net.sf.json.JSONArray jsonArray = new net.sf.json.JSONArray();
			EshoporderdetailExample eshoporderdetailExample = new EshoporderdetailExample();
			eshoporderdetailExample.createCriteria().andEshoporderidEqualTo(eshoporder.getEshoporderid());
			List<Eshoporderdetail> eshoporderdetailsList = eshoporderdetailMapper.selectByExample(eshoporderdetailExample);
			List<String> goodsList = new ArrayList<>();
			for(int i=0;i<eshoporderdetailsList.size();i++) {
				if(!goodsList.contains(eshoporderdetailsList.get(i).getGoodsid())) {
					goodsList.add(eshoporderdetailsList.get(i).getGoodsid());
				}
			}
			// The member comes from the order's Vipid, and its department is needed for the shop
			// filter below.
			Vip vip = vipMapper.selectByPrimaryKey(eshoporder.getVipid());
			List<LinkedHashMap<String, Object>> wPromotionsL = wPromotionsMapper.getPromotionsIDs2(goodsList,"3");
			List<Integer> pids = new ArrayList<>();
			for(LinkedHashMap<String, Object> linkedHashMap:wPromotionsL) {
				if(!pids.contains(linkedHashMap.get("PromotionsID").toString())) {
					pids.add(Integer.valueOf(linkedHashMap.get("PromotionsID").toString()));
				}
			}
			// Walking from the end lets remove(i) drop an index without shifting the entries still
			// to be visited.
			for(int i=pids.size()-1;i>=0;i--) {
				WPromotions wPromotions = wPromotionsMapper.selectByPrimaryKey(pids.get(i));
				if(wPromotions.getUseshop()==(byte)2) {
					WPaymentsdeptExample example = new WPaymentsdeptExample();
					example.createCriteria().andPromotionsidEqualTo(wPromotions.getPromotionsid()).andDepartmentidEqualTo(vip.getDepartmentid());
					int count = wPaymentsdeptMapper.countByExample(example);
					if(count==0) {
						pids.remove(i);
					}
				}
			}
			
			// With no promotions left after the shop filter, this pass adds nothing and the
			// lottery pass runs.
			if(wPromotionsL!=null && wPromotionsL.size()>0 && pids.size()>0) {
				WPaymentsExample wPaymentsExample = new WPaymentsExample();
				wPaymentsExample.createCriteria().andPromotionsidIn(pids);
				wPaymentsExample.setOrderByClause(" PromotionsID,Payment desc");
				List<WPayments> wPayments = wPaymentsMapper.selectByExample(wPaymentsExample);
				// Store-wide case: only when the single row has GoodsID "all" is the whole order
				// amount compared. Tiers run from the highest payment down, so the first met tier
				// with a Billid above 0 is the largest. Example: tiers 200, 100 and 50 with an
				// order of 150 skip 200 and pick 100.
				if(wPromotionsL.size()==1 && wPromotionsL.get(0).get("GoodsID").toString().equals("all")) {
					//全场三类活动只取最大金额一项
					if(wPayments.size()>0) {
						Long billid = Long.valueOf("0");
						for(WPayments wPayments2:wPayments) {
							if(wPayments2.getPayment().compareTo(eshoporder.getAmountsum())<=0 && wPayments2.getBillid().intValue()>0) {
								billid = wPayments2.getBillid();
								break;
							}
						}
						if(billid.intValue()>0) {
							net.sf.json.JSONObject jsonObject = new net.sf.json.JSONObject();
							jsonObject.put("type", "coupon");
							jsonObject.put("billid", billid);
							jsonArray.add(jsonObject);
						}
					}
				}else {
					// Per-goods case: p sums, for each promotion, the amounts of the order lines
					// whose goods belong to it. Example: lines A for 30 and B for 50, both in
					// promotion 7, give p {7: 80}. A line matching two promotions counts in both.
					HashMap<String, Object> p = new HashMap<>();
					for(LinkedHashMap<String, Object> map:wPromotionsL) {
						for(int i=0;i<eshoporderdetailsList.size();i++) {
							BigDecimal amount = eshoporderdetailsList.get(i).getAmount();
							String promotionsid = map.get("PromotionsID").toString();
							if(map.get("GoodsID").toString().equals(eshoporderdetailsList.get(i).getGoodsid()) ){
								if(p.size()==0) {
									p.put(promotionsid, amount);
								}else {
									if(p.containsKey(map.get("PromotionsID").toString())) {
										p.put(promotionsid, new BigDecimal(p.get(promotionsid).toString()).add(amount) );
									}else {
										p.put(promotionsid, amount);
									}
								}
							}
						}
					}
					// Promotions are tried in the HashMap's key order. The first met tier in any
					// of them ends the search, so at most one coupon is added even when several
					// promotions qualify.
					for(String pid:p.keySet()) {
						boolean break_flag = false;
						for(WPayments wPayment2:wPayments) {
							if(pid.equals(wPayment2.getPromotionsid().toString())) {
								BigDecimal fullAmount = new BigDecimal(p.get(pid).toString());
								if(wPayment2.getPayment().compareTo(fullAmount)<=0 && wPayment2.getBillid().intValue()>0) {
									net.sf.json.JSONObject jsonObject = new net.sf.json.JSONObject();
									jsonObject.put("type", "coupon");
									jsonObject.put("billid", wPayment2.getBillid());
									jsonArray.add(jsonObject);
									break_flag =true;
									break;
								}
							}
						}
						if(break_flag) {
							break;
						}
					}
				}
			}
			//三类满金额优惠没有或都没达到，继续判断四类
			if(jsonArray==null||jsonArray.isEmpty()) {
				// The lottery pass mirrors the coupon pass with type 4, reusing goodsList and the
				// member, and tags its entry as lottery.
				wPromotionsL = wPromotionsMapper.getPromotionsIDs2(goodsList,"4");
				pids = new ArrayList<>();
				for(LinkedHashMap<String, Object> linkedHashMap:wPromotionsL) {
					if(!pids.contains(linkedHashMap.get("PromotionsID").toString())) {
						pids.add(Integer.valueOf(linkedHashMap.get("PromotionsID").toString()));
					}
				}
				for(int i=pids.size()-1;i>=0;i--) {
					WPromotions wPromotions = wPromotionsMapper.selectByPrimaryKey(pids.get(i));
					if(wPromotions.getUseshop()==(byte)2) {
						WPaymentsdeptExample example = new WPaymentsdeptExample();
						example.createCriteria().andPromotionsidEqualTo(wPromotions.getPromotionsid()).andDepartmentidEqualTo(vip.getDepartmentid());
						int count = wPaymentsdeptMapper.countByExample(example);
						if(count==0) {
							pids.remove(i);
						}
					}
				}
				if(wPromotionsL!=null && wPromotionsL.size()>0 && pids.size()>0) {
					WPaymentsExample wPaymentsExample = new WPaymentsExample();
					wPaymentsExample.createCriteria().andPromotionsidIn(pids);
					wPaymentsExample.setOrderByClause(" PromotionsID,Payment desc");
					List<WPayments> wPayments = wPaymentsMapper.selectByExample(wPaymentsExample);
					if(wPromotionsL.size()==1 && wPromotionsL.get(0).get("GoodsID").toString().equals("all")) {
						//全场四类活动只取最大金额一项
						if(wPayments.size()>0) {
							for(WPayments wPayments2:wPayments) {
								if(wPayments2.getPayment().compareTo(eshoporder.getAmountsum())<=0 && wPayments2.getBillid().intValue()>0) {
									net.sf.json.JSONObject jsonObject = new net.sf.json.JSONObject();
									jsonObject.put("type", "lottery");
									jsonObject.put("billid", wPayments2.getBillid());
									jsonArray.add(jsonObject);
									break;
								}
							}
						}
					}else {
						HashMap<String, Object> p = new HashMap<>();
						for(LinkedHashMap<String, Object> map:wPromotionsL) {
							for(int i=0;i<eshoporderdetailsList.size();i++) {
								BigDecimal amount = eshoporderdetailsList.get(i).getAmount();
								String promotionsid = map.get("PromotionsID").toString();
								if(map.get("GoodsID").toString().equals(eshoporderdetailsList.get(i).getGoodsid()) ){
									if(p.size()==0) {
										p.put(promotionsid, amount);
									}else {
										if(p.containsKey(map.get("PromotionsID").toString())) {
											p.put(promotionsid, new BigDecimal(p.get(promotionsid).toString()).add(amount) );
										}else {
											p.put(promotionsid, amount);
										}
									}
								}
							}
						}
						for(String pid:p.keySet()) {
							boolean break_flag = false;
							for(WPayments wPayment2:wPayments) {
								if(pid.equals(wPayment2.getPromotionsid().toString())) {
									BigDecimal fullAmount = new BigDecimal(p.get(pid).toString());
									if(wPayment2.getPayment().compareTo(fullAmount)<=0 && wPayment2.getBillid().intValue()>0) {
										net.sf.json.JSONObject jsonObject = new net.sf.json.JSONObject();
										jsonObject.put("type", "lottery");
										jsonObject.put("billid", wPayment2.getBillid());
										jsonArray.add(jsonObject);
										break_flag = true;
										break;
									}
								}
							}
							if(break_flag) {
								break;
							}
						}
					}
				}
			}
			
			return jsonArray;
		}

		@Override
		public HashMap<String, Object> shopsList(String conditions, int pageno, int pagesize) {
			// Pages shops matching the search text and returns them together with the same
			// PagingView.
			PagingView pv=new PagingView(pageno);
			pv.setPageSize(pagesize);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("conditions", conditions);
			map.put("page",pv);
			List<LinkedHashMap<String, Object>> shops = wPromotionsMapper.shopsList(map);
			map.clear();
			map.put("shops",shops);
			map.put("page", pv);
			return map;
		}

		/**
		 * Issues one coupon of the ticket to the member and returns "<Parvalue>元优惠券". It returns
		 * "" when the ticket has ended, the member already holds Parvip or more of it, or the
		 * issued count has reached the print run. Any exception is printed and the text built so
		 * far is returned. So a failure before the coupon is created gives "", and a failure while
		 * pushing it out still reports the coupon.
		 */
		public String sendcoupon(Long ticketid, String vipid) {
			String context="";
			try {
				WTicket wTicket = wTicketMapper.selectByPrimaryKey(ticketid);
				Vip vip = vipMapper.selectByPrimaryKey(vipid);
				WVipticketExample example = new WVipticketExample();
				example.createCriteria().andVipidEqualTo(vip.getVipid()).andTicketidEqualTo(wTicket.getTicketid());
				List<WVipticket> viptickets=wVipticketMapper.selectByExample(example);
				Date now = new Date();
				// Parvip, Pringting and Sendout are unboxed to int, so a null in any of them
				// throws and the method returns "".
				int ParVIP =wTicket.getParvip();//每个会员最多拥有几张
				int Pringting =wTicket.getPringting();//总发行量
				int SendOut =wTicket.getSendout();//已经发出量
				if(wTicket.getEndtime().getTime()<now.getTime()) {//过期了
					return context;
				}
				if(viptickets!=null && viptickets.size()>=ParVIP) {
					return context;
				}
				if(Pringting<=SendOut) {
					return context;
				}
				String ticketno = iWVipTicketService.getVipTicket(wTicket,vip);
				context = wTicket.getParvalue().toString()+"元优惠券";
				
				WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
				wInterfaceoutExample.createCriteria().andActiveEqualTo((byte)1);
				// Among the active interface rows, the last one whose subsystem matches one of the
				// three values below is kept.
				List<WInterfaceout> interfaceouts = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
				if(interfaceouts.size()>0) {
					WInterfaceout interfaceout = new WInterfaceout();
					for(int i=0;i<interfaceouts.size();i++) {
						if("VIP".equals(interfaceouts.get(i).getSubsystem())) {
							interfaceout = interfaceouts.get(i);
						}
						if("REGENT".equals(interfaceouts.get(i).getSubsystem())) {
							interfaceout = interfaceouts.get(i);
						}
						if("Zhx".equals(interfaceouts.get(i).getSubsystem())) {
							interfaceout = interfaceouts.get(i);
						}
						
					}
					if(interfaceout!=null&&"REGENT".equals(interfaceout.getSubsystem())) {
						if(interfaceout.getUrlsup()!=null && !"".equals(interfaceout.getUrlsup()) 
								&& interfaceout.getKeysup()!=null && !"".equals(interfaceout.getKeysup()) 
								&& interfaceout.getPassword()!=null && !"".equals(interfaceout.getPassword())) {
						}else {
							if("REGENT".equals(interfaceout.getSubsystem())) {
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								String enddate = sdf.format(wTicket.getEndtime());
								// The end date is the ticket's end time unless Effectiveday is
								// nonzero. In that case it is counted from now, or from the begin
								// time if that is still ahead. Example: a begin time 3 days ahead
								// and 7 effective days give an end 10 days from now.
								if(wTicket.getEffectiveday()!=0) {//有效天
									Calendar c = Calendar.getInstance();  
						            //未到开始时间则从开始时间算起  
						            if (now.getTime() < wTicket.getBegintime().getTime()) {  
						                c.setTime(wTicket.getBegintime());  
						            }  						    
						            c.add(Calendar.DATE, wTicket.getEffectiveday());  						    
						        	enddate = sdf.format(c.getTime());  
								}
								String CustLst ="";
								// Useshop 1 sends 全部. Otherwise the codes of the ticket's
								// departments are joined with commas, skipping departments without
								// a code. Example: ",A1,B2" loses its leading comma and becomes
								// "A1,B2".
								if(wTicket.getUseshop()==(byte)1) {//全部门数据
									CustLst = "全部";
								}else {
									WTicketdeptExample wTicketdeptExample = new WTicketdeptExample();
									wTicketdeptExample.createCriteria().andTicketidEqualTo(wTicket.getTicketid());
									List<WTicketdept> wTicketdeptslist = wTicketdeptMapper.selectByExample(wTicketdeptExample);
									for(int i=0;i<wTicketdeptslist.size();i++) {
										Department department = departmentMapper.selectByPrimaryKey(wTicketdeptslist.get(i).getDepartmentid());
										if(department!=null&&department.getCode()!=null&&!"".equals(department.getCode())) {
											CustLst = CustLst+","+department.getCode();
										}
									}
									if(CustLst!=null&&!"".equals(CustLst)) {
										CustLst = CustLst.substring(1, CustLst.length());
									}
								}
								String SendCust="";
								// The sending department comes from config row 30 and stays ""
								// when that row is unset or its department has no code.
								WConfig wConfig = wConfigMapper.selectByPrimaryKey((short)30);//发券部门
								if(wConfig!=null&&wConfig.getItemvalue()!=null&&!"".equals(wConfig.getItemvalue())) {
									Department department = departmentMapper.selectByPrimaryKey(wConfig.getItemvalue());
									if(department!=null&&department.getCode()!=null&&!"".equals(department.getCode())) {
										SendCust = department.getCode();
									}
								}
								String Remark = "";
								// Parvalue is cut to its integer part before sending, so 5.50 is
								// sent as 5.
								sendRegentCoupon(vip.getVipno(), ticketno, new BigDecimal(wTicket.getParvalue().intValue()), enddate, CustLst, SendCust, Remark);
							}else if("Zhx".equals(interfaceout.getSubsystem())) {
								
							}
						}
					}
					
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
			return context;
		}
		/**
		 * Switches the thread's data-source key to dataSource3 for one stored call, then back to
		 * dataSource. The catch also switches back, so later queries on this thread do not stay on
		 * the other source. The error is only printed, and the caller is not told.
		 */
		public void sendRegentCoupon(String vipno,String ticketno,BigDecimal Parvalue,String EndDate,String CustLst,String SendCust,String Remark) {
			try {
				MultipleDataSource.setDataSourceKey("dataSource3");
				myBatisUtil.fx_VIPTicket_add(vipno, ticketno, Parvalue, EndDate, CustLst, SendCust, Remark);
				MultipleDataSource.setDataSourceKey("dataSource");
			}catch(Exception e) {
				e.printStackTrace();
				MultipleDataSource.setDataSourceKey("dataSource");
			}
		}
}
