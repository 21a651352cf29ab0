/*
 * Manages gift cards: defining card types with their bundled coupons, selling, buying and
 * activating numbered cards, and rewarding recommenders and shop guides. A card definition
 * (WGiftcard) owns numbered cards (WGiftcardvip) and coupon links (WGiftcardticket); savegiftcard
 * and delGiftCard keep each coupon's issued count (sendout) within its printed stock. Purchase and
 * activation both call sendcoupon and then upgradetype, and purchase also credits a recommender
 * through reward and rewardcoupon. Coupon and balance operations pick the last active
 * WInterfaceout row whose subsystem is VIP, REGENT or Zhx and call that external system, or write
 * only locally when no interface row is active.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.api.IMyRegentApiService;
import com.telmedor.ws.api.IZhxApiService;
import com.telmedor.ws.api.IZhxF100ApiService;
import com.telmedor.ws.base.MultipleDataSource;
import com.telmedor.ws.data.dao.DepartmentMapper;
import com.telmedor.ws.data.dao.IProcedureDao;
import com.telmedor.ws.data.dao.SysLogMapper;
import com.telmedor.ws.data.dao.VipMapper;
import com.telmedor.ws.data.dao.VipdepositlogMapper;
import com.telmedor.ws.data.dao.ViptypeMapper;
import com.telmedor.ws.data.dao.WConfigMapper;
import com.telmedor.ws.data.dao.WGiftcardMapper;
import com.telmedor.ws.data.dao.WGiftcardticketMapper;
import com.telmedor.ws.data.dao.WGiftcardvipMapper;
import com.telmedor.ws.data.dao.WInterfaceconfigMapper;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.dao.WTicketMapper;
import com.telmedor.ws.data.dao.WTicketdeptMapper;
import com.telmedor.ws.data.dao.WVipticketMapper;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.Giftcardetd;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.SysLog;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.Vipdepositlog;
import com.telmedor.ws.data.entity.Viptype;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WGiftcard;
import com.telmedor.ws.data.entity.WGiftcardExample;
import com.telmedor.ws.data.entity.WGiftcardticket;
import com.telmedor.ws.data.entity.WGiftcardticketExample;
import com.telmedor.ws.data.entity.WGiftcardvip;
import com.telmedor.ws.data.entity.WGiftcardvipExample;
import com.telmedor.ws.data.entity.WInterfaceconfig;
import com.telmedor.ws.data.entity.WInterfaceconfigExample;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.data.entity.WTicket;
import com.telmedor.ws.data.entity.WTicketdept;
import com.telmedor.ws.data.entity.WTicketdeptExample;
import com.telmedor.ws.data.entity.WUser;
import com.telmedor.ws.data.entity.WVipticket;
import com.telmedor.ws.service.IWGiftCardService;
import com.telmedor.ws.service.IWLogsService;
import com.telmedor.ws.util.CommonUtil;
import com.telmedor.ws.util.DBUtil;
import com.telmedor.ws.util.Encryption;
import com.telmedor.ws.util.ExcelFile;
import com.telmedor.ws.util.FunctionTextMd5;
import com.telmedor.ws.util.MD5Util;
import com.telmedor.ws.util.PagingView;
import com.ibm.icu.util.Calendar;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.ThreadLocalRandom;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

/**
 * 礼品卡
 */
@Service("WGiftCardService")
public class WGiftCardService implements IWGiftCardService {

	/**
	 * Card definitions: sendnum and activenum counters, deposit reward, share coupon ids, validity
	 * and target VIP type are read and written back through this mapper.
	 */
	@Autowired
	WGiftcardMapper wGiftcardMapper;
	
	/**
	 * Links between a card definition and the coupons it grants, each with a quantity per card.
	 */
	@Autowired
	WGiftcardticketMapper wGiftcardticketMapper;
	
	@Autowired
	WTicketMapper wTicketMapper;
	
	/**
	 * Numbered cards keyed by card number; the code here uses status 0 for unsold, 1 for sold and
	 * 2 for activated.
	 */
	@Autowired
	WGiftcardvipMapper wGiftcardvipMapper;
	
	/**
	 * Rows with Active=1 choose the external system; every caller scans them and keeps the last
	 * VIP, REGENT or Zhx match.
	 */
	@Autowired
	WInterfaceoutMapper wInterfaceoutMapper;
	
	@Autowired
	WVipticketMapper wVipticketMapper;
	
	@Autowired
	WTicketdeptMapper wTicketdeptMapper;
	
	@Autowired
	DepartmentMapper departmentMapper;
	
	/**
	 * Config row 30 holds a department id used as the issuing shop and as sbs_id in changemoney;
	 * rows 6, 10, 69 and 120 feed the WeChat messages.
	 */
	@Autowired
	WConfigMapper wConfigMapper;
	
	@Autowired
	VipMapper vipMapper;
	
	/**
	 * Runs the coupon stored procedure while the data source key points at dataSource3, see
	 * sendRegentCoupon.
	 */
	@Autowired
	DBUtil dbUtil;
	
	@Autowired
	VipdepositlogMapper vipdepositlogMapper;
	
	@Autowired
	WInterfaceconfigMapper wInterfaceconfigMapper;
	
	@Autowired
	SysLogMapper sysLogMapper;
	
	/**
	 * Supplies new primary keys for W_GiftCard in savegiftcard.
	 */
	@Autowired
	IProcedureDao procedureDao;
	
	@Autowired
	ViptypeMapper viptypeMapper;
	
	@Autowired
	WechatService wechatService;
	
	@Autowired
	ExcelFile excelFile;
	
	@Autowired
	IWLogsService logsService;
	
	@Autowired
	IMyRegentApiService iMyRegentApiService;
	
	@Autowired
	IZhxApiService iZhxApiService;
	
	@Autowired
	IZhxF100ApiService iZhxF100ApiService;
	/**
	 * These eight methods delegate straight to the card-definition mapper with no checks or side
	 * effects; coupon stock is adjusted only by savegiftcard and delGiftCard.
	 */
	@Override
	public int countByExample(WGiftcardExample example){
		return wGiftcardMapper.countByExample(example);
	}
	@Override
	public int deleteByPrimaryKey(Integer giftcardid){
		return wGiftcardMapper.deleteByPrimaryKey(giftcardid);
	}
	@Override
	public int insert(WGiftcard record){
		return wGiftcardMapper.insert(record);
	}
	@Override
	public int insertSelective(WGiftcard record){
		return wGiftcardMapper.insertSelective(record);
	}
	@Override
	public List<WGiftcard> selectByExample(WGiftcardExample example){
		return wGiftcardMapper.selectByExample(example);
	}
	@Override
	public WGiftcard selectByPrimaryKey(Integer giftcardid){
		return wGiftcardMapper.selectByPrimaryKey(giftcardid);
	}
	@Override
	public int updateByPrimaryKey(WGiftcard record){
		return wGiftcardMapper.updateByPrimaryKey(record);
	}
	@Override
	public int updateByPrimaryKeySelective(WGiftcard record){
		return wGiftcardMapper.updateByPrimaryKeySelective(record);
	}
	
	/**
	 * 礼品卡列表
	 * @param status 0：未设置发行或激活，1:已设置发行或激活
	 * @param pageno
	 * @param pagesize
	 * @return
	 */
	@Override
	public HashMap<String,Object> giftcardlist(String status, int pageno, int pagesize){
		// The PagingView carries page number and size into the mapper query, and the same object
		// is returned so the caller reads its paging data.
		PagingView pv = new PagingView(pageno);
		pv.setPageSize(pagesize);
		HashMap<String,Object> map = new HashMap<>();
		map.put("status", status);
		map.put("page", pv);
		List<LinkedHashMap<String,Object>> giftcards = wGiftcardMapper.giftcardlist(map);
		// The map is reused: cleared after the query so the result holds only the rows and the
		// page.
		map.clear();
		map.put("giftcards", giftcards);
		map.put("page", pv);
		return map;
	}
	@Override
	public HashMap<String,Object> giftcardviplist(String conditions, int pageno, int pagesize){
		PagingView pv = new PagingView(pageno);
		pv.setPageSize(pagesize);
		HashMap<String,Object> map = new HashMap<>();
		// The condition string is handed to the mapper exactly as the caller gave it.
		map.put("conditions", conditions);
		map.put("page", pv);
		List<LinkedHashMap<String,Object>> giftcardvips = wGiftcardMapper.giftcardviplist(map);
		// savegiftcard stores passwords encrypted; each row is decrypted in place for display,
		// which needs ActivePWD to be non-null on every row or toString throws.
		for (LinkedHashMap<String, Object> car : giftcardvips) {
			car.put("ActivePWD", Encryption.decrypt(car.get("ActivePWD").toString()));
		}
		map.clear();
		map.put("giftcardvips", giftcardvips);
		map.put("page", pv);
		return map;
	}
	
	@Override
	public List<LinkedHashMap<String,Object>> outputgiftcard(String conditions){
		// Export variant without paging; the mapper rows are returned unchanged.
		HashMap<String,Object> map = new HashMap<>();
		map.put("conditions", conditions);
		return wGiftcardMapper.outputgiftcard(map);
	}
	
	/**
	 * 导购奖励列表
	 * @param month
	 * @param pageno
	 * @param pagesize
	 * @return
	 */
	@Override
	public HashMap<String,Object> guidgainlist(String month, int pageno, int pagesize){
		PagingView pv = new PagingView(pageno);
		pv.setPageSize(pagesize);
		HashMap<String,Object> map = new HashMap<>();
		// Builds a SQL Server month range: BuyTime from the first day of the month up to but
		// excluding the first day of the next month, so a month given as yyyy-MM becomes the
		// literal yyyy-MM-01. escapeSql doubles single quotes so the value stays inside the string
		// literal.
		String conditions = " a.BuyTime>=convert(datetime,'"+escapeSql(month)+"-01') and a.BuyTime<dateadd(m,1,convert(datetime,'"+escapeSql(month)+"-01'))";
		map.put("conditions", conditions);
		map.put("page", pv);
		List<LinkedHashMap<String,Object>> guidgains = wGiftcardMapper.guidgainlist(map);
		map.clear();
		map.put("guidgains", guidgains);
		map.put("page", pv);
		return map;
	}
	
	@Override
	public List<LinkedHashMap<String,Object>> outputguidgain(String month){
		HashMap<String,Object> map = new HashMap<>();
		// Same month range as guidgainlist, but no PagingView is put in the map, for export of the
		// whole month.
		String conditions = " a.BuyTime>=convert(datetime,'"+escapeSql(month)+"-01') and a.BuyTime<dateadd(m,1,convert(datetime,'"+escapeSql(month)+"-01'))";
		map.put("conditions", conditions);
		return wGiftcardMapper.guidgainlist(map);
	}
	
	/**
	 * 购买礼品卡
	 * @param cardcode 礼品卡号
	 * @param recommendvip 推荐人会员号
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public void buy(String cardcode,String recommendvip,String payno){
		// One timestamp is shared by buy time, activation time and the recommender coupon dates,
		// so all of them match exactly.
		Date date = new Date();
		String cardno = cardcode;
		// A card code may carry a suffix after an underscore; only the part before it is the card
		// number key, while the full code is kept in Wxpayno below.
		if(cardno.indexOf("_")>-1){
			cardno = cardno.substring(0, cardno.indexOf("_"));
		}
		// A card number with no row gives null here and the next line throws, rolling back the
		// whole purchase.
		WGiftcardvip wGiftcardvip = wGiftcardvipMapper.selectByPrimaryKey(cardno);
		WGiftcard wGiftcard = wGiftcardMapper.selectByPrimaryKey(wGiftcardvip.getGiftcardid());
		//设置卡发行量、激活量
		Integer sendnum = wGiftcard.getSendnum()==null?0:wGiftcard.getSendnum();
		Integer activenum = wGiftcard.getActivenum()==null?0:wGiftcard.getActivenum();
		// A direct purchase both sells and activates the card, so both counters grow by one,
		// unlike salesgiftcard (sold only) and activation (activated only).
		wGiftcard.setActivenum(activenum+1);
		wGiftcard.setSendnum(sendnum+1);
		wGiftcardMapper.updateByPrimaryKeySelective(wGiftcard);
		BigDecimal reward = BigDecimal.ZERO;
		// Recommender rewards run before this card is marked activated below, so rewardcoupon
		// counts only the recommender's earlier activated cards. The reward is the deposit
		// credited plus the face value of the share coupon.
		if(recommendvip!=null&&!"".equals(recommendvip)){
			reward = reward(wGiftcard, recommendvip);
			System.out.println(reward);
			reward = reward.add(rewardcoupon(wGiftcard, recommendvip, date));
		}
		//礼品卡信息设置
		wGiftcardvip.setWxpayno(cardcode);
		// The buyer and guide recorded at prepayment become the card's owner and selling employee.
		wGiftcardvip.setVipid(wGiftcardvip.getPrepayvip());
		wGiftcardvip.setEmployeeid(wGiftcardvip.getPrepayemployee());
		wGiftcardvip.setRecomvipid(recommendvip);
		wGiftcardvip.setPaytype((byte)0);
		wGiftcardvip.setBuytime(date);
		wGiftcardvip.setActivetime(date);
		wGiftcardvip.setStatus((byte)2);
		// Gain accumulates: a null earlier value counts as none, otherwise the new reward is added
		// to it.
		if(wGiftcardvip.getGainvalue()==null){
			wGiftcardvip.setGainvalue(reward);
		}else{
			wGiftcardvip.setGainvalue(reward.add(wGiftcardvip.getGainvalue()));
		}
		wGiftcardvip.setPayno(payno);
		// Guide commission is copied from the definition only when a selling employee is set.
		if(wGiftcardvip.getEmployeeid()!=null&&!"".equals(wGiftcardvip.getEmployeeid())){
			wGiftcardvip.setGuidgain(wGiftcard.getGuidgain());
		}
		// The card row is saved before coupons are issued; sendcoupon and upgradetype take the
		// owner id assigned above, so they must follow it.
		wGiftcardvipMapper.updateByPrimaryKeySelective(wGiftcardvip);
		sendcoupon(wGiftcardvip.getGiftcardid(), wGiftcardvip.getVipid(), date, wGiftcardvip.getGiftcardno());
		upgradetype(wGiftcardvip.getVipid(), wGiftcard.getViptype());
	}
	
	/**
	 * 升级VIP类型
	 * @param vipid
	 * @param viptypeid
	 */
	@Override
	public void upgradetype(String vipid,String viptypeid){
		// A null or empty vipid does nothing; otherwise the VIP, its current type and the target
		// type must all exist, or the lookups below throw.
		if(vipid!=null&&!"".equals(vipid)){
			Vip vip = vipMapper.selectByPrimaryKey(vipid);
			Viptype viptype = viptypeMapper.selectByPrimaryKey(vip.getViptypeid());
			Viptype newviptype = viptypeMapper.selectByPrimaryKey(viptypeid);
			// A missing discount rate counts as 1 and a missing grade as 0.
			BigDecimal Discountrate =viptype.getDiscountrate()==null?BigDecimal.ONE:viptype.getDiscountrate();
			BigDecimal newDiscountrate = newviptype.getDiscountrate()==null?BigDecimal.ONE:newviptype.getDiscountrate();
			Byte this_grade = viptype.getGrade()==null?0:viptype.getGrade();
			Byte new_gradeByte = newviptype.getGrade()==null?0:newviptype.getGrade();
			// Upgrades only when the new grade is not lower and the new rate is strictly lower.
			// Example: grade 1 at rate 0.95 moving to grade 2 at 0.90 upgrades; equal rates leave
			// the VIP unchanged.
			if(this_grade<=new_gradeByte&&Discountrate.compareTo(newDiscountrate)>0){
				vip.setViptypeid(newviptype.getViptypeid());
				vipMapper.updateByPrimaryKey(vip);
				// The type change is then mirrored to the active external system.
				WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
				wInterfaceoutExample.createCriteria().andActiveEqualTo((byte)1);
				List<WInterfaceout> list = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
				WInterfaceout wInterfaceout = new WInterfaceout();			
				// Each match overwrites the one before, so the last VIP, REGENT or Zhx row in
				// query order wins; the variable starts as an empty object and is never null, so
				// no match means no sync.
				for(int i=0;i<list.size();i++){
					if("VIP".equals(list.get(i).getSubsystem())){
						wInterfaceout = list.get(i);
					}
					if("REGENT".equals(list.get(i).getSubsystem())){
						wInterfaceout = list.get(i);
					}
					if("Zhx".equals(list.get(i).getSubsystem())){
						wInterfaceout = list.get(i);
					}
				}
				if(wInterfaceout!=null&&"REGENT".equals(wInterfaceout.getSubsystem())){
					try{
						// REGENT receives the rate as a fraction: a null or non-positive rate
						// becomes 100, then it is divided by 100, so 90 becomes 0.9 and null
						// becomes 1.
						BigDecimal newDiscountrate1 = newviptype.getDiscountrate()==null?new BigDecimal(100):newviptype.getDiscountrate();
						if(newDiscountrate1.compareTo(BigDecimal.ZERO)<1){
							newDiscountrate1 = new BigDecimal(100);
						}
						newDiscountrate1=newDiscountrate1.divide(new BigDecimal(100));
						String sql = "update CustomerVIP set VipGrade='"+newviptype.getViptype()+"',Discount="+newDiscountrate1+" where VIP='"+vip.getVipno()+"'";
						// The update runs on dataSource3, and the key is set back to dataSource on
						// both success and failure so later mapper calls use the main database
						// again.
						MultipleDataSource.setDataSourceKey("dataSource3");
						vipMapper.getRegentData(sql);
						MultipleDataSource.setDataSourceKey("dataSource");
					}catch(Exception e){
						e.printStackTrace();
						MultipleDataSource.setDataSourceKey("dataSource");
					}
				}else if(wInterfaceout!=null&&"Zhx".equals(wInterfaceout.getSubsystem())){
					// Zhx picks its API by version: F100 or the older one.
					if("F100".equals(wInterfaceout.getVersion())){//F100版本
						iZhxF100ApiService.updateVipInfo(wInterfaceout,vip);
					}else{//旧版本
						iZhxApiService.updateVipInfo(wInterfaceout,vip);
					}					
				}
			}
		}
	}
	
	/**
	 * 激活 礼品卡
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public JsonMessage activation(WGiftcardvip wGiftcardvip, String vipid) {
		// Activates a card that was already sold: coupons are issued to vipid first, then the card
		// is set to status 2 and only the activation counter grows.
		JsonMessage jsonMessage = new JsonMessage();
		Date now = new Date();
		// The definition must exist; it supplies guide commission and the target VIP type.
		WGiftcard wGiftcard = wGiftcardMapper.selectByPrimaryKey(wGiftcardvip.getGiftcardid());
		sendcoupon(wGiftcardvip.getGiftcardid(), vipid, now, wGiftcardvip.getGiftcardno());
		wGiftcardvip.setStatus((byte)2);
		wGiftcardvip.setActivetime(now);
		if(wGiftcardvip.getEmployeeid()!=null&&!"".equals(wGiftcardvip.getEmployeeid())){
			wGiftcardvip.setGuidgain(wGiftcard.getGuidgain());
		}
		wGiftcardvipMapper.updateByPrimaryKeySelective(wGiftcardvip);
		// A null activenum counts as 0.
		Integer activenum = wGiftcard.getActivenum()==null?0:wGiftcard.getActivenum();
		wGiftcard.setActivenum(activenum+1);
		wGiftcardMapper.updateByPrimaryKeySelective(wGiftcard);	
		upgradetype(vipid, wGiftcard.getViptype());
		// Success is reported whenever no exception occurs; any exception rolls the transaction
		// back.
		jsonMessage.setCode("1");
		jsonMessage.setMessage("激活成功");
		return jsonMessage;
	}
	
	//支付完成赠送推荐人储值
	@Transactional(propagation = Propagation.SUPPORTS)
	public BigDecimal reward(WGiftcard wGiftcard,String recommendvip){
		// Returns the deposit credited to the recommender, or zero when the deposit is zero or
		// negative; a null deposit throws at the comparison.
		BigDecimal reward = BigDecimal.ZERO;
		BigDecimal deposit = wGiftcard.getDeposit();
		if(deposit.compareTo(BigDecimal.ZERO)>0){
			reward = give(deposit,recommendvip);
		}
		return reward;
	}
	
	//优惠券赠送
	public BigDecimal rewardcoupon(WGiftcard wGiftcard,String recommendvip,Date date){
		// Picks which share coupon to give from how many activated cards of this definition the
		// recommender already has.
		BigDecimal reward = BigDecimal.ZERO;
		try{
			Long first = wGiftcard.getFirstshareid();
			Long second = wGiftcard.getSecondshareid();
			Long third = wGiftcard.getThirdshareid();		
			WGiftcardvipExample example = new WGiftcardvipExample();		
			// Counts status-2 cards of this definition with this recommender; buy calls this
			// before setting the current card to status 2, so that card is not counted.
			example.createCriteria().andGiftcardidEqualTo(wGiftcard.getGiftcardid()).andRecomvipidEqualTo(recommendvip).andStatusEqualTo((byte)2);
			List<WGiftcardvip> list = wGiftcardvipMapper.selectByExample(example);
			// No earlier cards gives the first share coupon, one gives the second, two or more the
			// third; a recommender with three earlier activations gets the third. A null coupon id
			// at the chosen level gives zero.
			if(list.size()==0){
				if(first!=null){
					reward = sendVipTicket(first, recommendvip, date);
				}				
			}else if(list.size()==1){
				if(second!=null){
					reward = sendVipTicket(second, recommendvip, date);
				}
			}else{
				if(third!=null){
					reward = sendVipTicket(third, recommendvip, date);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return reward;
	}
	
	
	//赠送优惠券
	public BigDecimal sendVipTicket(Long ticketid,String vipid,Date date){
		// Issues one coupon of ticketid to vipid through the active external system and returns
		// its face value as the recommender reward.
		BigDecimal reward = BigDecimal.ZERO;
		Calendar ca = Calendar.getInstance();
		ca.setTime(date);
		// nextyear is date plus one year; the VIP, Zhx and no-interface branches use it as the end
		// time.
		ca.add(Calendar.YEAR, 1);
		Date nextyear =null;
		nextyear =  ca.getTime();
		WTicket wTicket = wTicketMapper.selectByPrimaryKey(ticketid);
		Vip vip = vipMapper.selectByPrimaryKey(vipid);
		// The issued count is raised before sending; only the VIP branch lowers it again when the
		// remote call fails.
		wTicket.setSendout(wTicket.getSendout()+1);
		wTicketMapper.updateByPrimaryKeySelective(wTicket);
		String ticketno = "";
		WVipticket wVipticket = new WVipticket();
		
		WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
		wInterfaceoutExample.createCriteria().andActiveEqualTo((byte)1);
		List<WInterfaceout> interfaceouts = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
		// With no active interface rows, the final else branch creates the coupon only locally.
		if(interfaceouts.size()>0){
			WInterfaceout interfaceout = new WInterfaceout();			
			for(int i=0;i<interfaceouts.size();i++){
				if("VIP".equals(interfaceouts.get(i).getSubsystem())){
					interfaceout = interfaceouts.get(i);
				}
				if("REGENT".equals(interfaceouts.get(i).getSubsystem())){
					interfaceout = interfaceouts.get(i);
				}
				if("Zhx".equals(interfaceouts.get(i).getSubsystem())){
					interfaceout = interfaceouts.get(i);
				}
			}
			// Full REGENT API path, taken only when URL, key and password are all non-empty; a
			// REGENT row lacking any of them falls to the stored-procedure path below.
			if(interfaceout!=null&&"REGENT".equals(interfaceout.getSubsystem())&&interfaceout.getUrlsup()!=null&&!"".equals(interfaceout.getUrlsup())
					&&interfaceout.getKeysup()!=null&&!"".equals(interfaceout.getKeysup())&&interfaceout.getPassword()!=null&&!"".equals(interfaceout.getPassword())){	// 蓝晶接口
				boolean result = true;
				// Draws numbers until one ends the loop: a number already in the local table is
				// redrawn; a free one is checked with ReadVipCoupon, where a reply with code 1
				// also redraws, and any other code or no reply ends the loop.
				while(result){
					// The first digit is 1 to 8, so the number never starts with zero and
					// Long.valueOf keeps every digit.
					String one = String.valueOf((ThreadLocalRandom.current().nextInt(8)+1));
					String two = String.valueOf( ThreadLocalRandom.current().nextInt(999999999));
					if(two.length()<9){
						for(int j=0;j<10-two.length();j++){
							two = "0"+two;
						}
					}
					ticketno = one + two;
					wVipticket = wVipticketMapper.selectByPrimaryKey(Long.valueOf(ticketno));
					if(wVipticket==null){
						JSONObject jObject = this.getVipCoupon(interfaceout.getUrlsup(), interfaceout.getKeysup(), interfaceout.getPassword(), vip.getVipno(), ticketno, "1", "20");
						if(jObject!=null){
							String code = jObject.getString("code");
							if ("1".equals(code)) {

							}else{
								result = false;
							}
						}else{
							result = false;
						}
					}
				}
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String enddate = sdf.format(wTicket.getEndtime());
				String begindate = sdf.format(wTicket.getBegintime());
				String today = sdf.format(date);
				JSONArray jsonArray = new JSONArray();
				// A useshop value of 1 means all shops; otherwise each linked department with a
				// non-empty code becomes one customer_ID entry.
				if(wTicket.getUseshop()!=1){
					WTicketdeptExample wTicketdeptExample = new WTicketdeptExample();
					wTicketdeptExample.createCriteria().andTicketidEqualTo(wTicket.getTicketid());
					List<WTicketdept> wTicketdeptslist = wTicketdeptMapper.selectByExample(wTicketdeptExample);
					for(int i=0;i<wTicketdeptslist.size();i++){
						Department department = departmentMapper.selectByPrimaryKey(wTicketdeptslist.get(i).getDepartmentid());
						if(department!=null){
							if(department.getCode()!=null&&!"".equals(department.getCode())){
								JSONObject jsonObject = new JSONObject();
								jsonObject.put("customer_ID", department.getCode());
								jsonArray.add(jsonObject);
							}
						}
					}
				} 
				// When no shop entry results, one entry with an empty customer_ID is sent.
				if(jsonArray==null||jsonArray.size()<1){
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("customer_ID", "");
					jsonArray.add(jsonObject);
				}
				// Payment type defaults to C; the last retail payment whose name contains 券
				// replaces it.
				String paymentID = "C";
				JSONObject jObject = this.getRetailPayment(interfaceout.getUrlsup(),interfaceout.getKeysup(),interfaceout.getPassword());
				if(jObject!=null){
					String flag1 = jObject.getString("flag");
					if ("1".equals(flag1)) {
						JSONArray data1 = jObject.getJSONArray("data");
						if(data1!=null&&data1.size()>0){
							for(int ii=0;ii<data1.size();ii++){
								JSONObject jsonObject2 = data1.getJSONObject(ii);
								String paymentName = jsonObject2.getString("paymentName");
								if(paymentName.indexOf("券")>-1){
									paymentID = jsonObject2.getString("paymentID");
								}
							}
						}
					}
				}
				// The issuing shop defaults to OTWX001 unless config 30 names an existing
				// department, whose code is then used.
				String SendCardCust = "OTWX001";
				WConfig wConfig = wConfigMapper.selectByPrimaryKey((short)30);
				if(wConfig!=null&&wConfig.getItemvalue()!=null&&!"".equals(wConfig.getItemvalue())){
					Department department = departmentMapper.selectByPrimaryKey(wConfig.getItemvalue().trim());
					if(department!=null){
						SendCardCust = department.getCode();
					}
				}
				// LowerLimit is the ticket's minimum consumption, 0 when unset.
				Integer LowerLimit = wTicket.getMinconsumption()==null?0:wTicket.getMinconsumption();
				JSONObject jsonObject = this.AddTokenCoil(interfaceout.getUrlsup(), interfaceout.getKeysup(), interfaceout.getPassword(), ticketno, String.valueOf(wTicket.getParvalue()), begindate, enddate, today, vip.getVipno(), paymentID, SendCardCust, LowerLimit, jsonArray);
				if(jsonObject!=null){
					String flag = jsonObject.getString("flag");
					// The local coupon row is written only when the remote call returns flag 1,
					// and it takes the ticket's own begin and end times.
					if ("1".equals(flag)) {
						wVipticket = new WVipticket();
						wVipticket.setTicketno(Long.valueOf(ticketno));
						wVipticket.setVipid(vip.getVipid());
						wVipticket.setTicketid(wTicket.getTicketid());
						wVipticket.setGettime(new Date());
						wVipticket.setStatus((byte)0);
						wVipticket.setBegintime(wTicket.getBegintime());
						wVipticket.setEndtime(wTicket.getEndtime());
						wVipticketMapper.insertSelective(wVipticket);		
					
					}
				}
			}else if("REGENT".equals(interfaceout.getSubsystem())){	// 快乐接口
				// REGENT without API credentials: the number only has to be free locally, the
				// local row is written first and the coupon is then pushed through the stored
				// procedure.
				boolean result = true;
				while (result) {
					String one = String.valueOf(ThreadLocalRandom.current().nextInt(8) + 1);
					String two = String.valueOf(ThreadLocalRandom.current().nextInt(999999999));
					if (two.length() < 9) {
						for (int j = 0; j < 10 - two.length(); j++) {
							two = "0" + two;
						}
					}
					ticketno = one + two;
					wVipticket = wVipticketMapper.selectByPrimaryKey(Long.valueOf(ticketno));
					if (wVipticket == null) {
						result = false;
					}
				}
				wVipticket = new WVipticket();
				wVipticket.setTicketno(Long.valueOf(ticketno));
				wVipticket.setVipid(vip.getVipid());
				wVipticket.setTicketid(wTicket.getTicketid());
				wVipticket.setGettime(new Date());
				wVipticket.setStatus((byte)0);
				// Starts at the issue time and ends at the ticket's end time.
				wVipticket.setBegintime(date);
				wVipticket.setEndtime(wTicket.getEndtime());
				wVipticketMapper.insertSelective(wVipticket);		

				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String enddate = sdf.format(wTicket.getEndtime());
				String CustLst = "";
				// CustLst is 全部 for all-shop tickets, otherwise department codes joined by commas
				// with the leading comma cut off, so ",A,B" becomes "A,B".
				if (wTicket.getUseshop().byteValue() == 1) {
					CustLst = "全部";
				} else {
					WTicketdeptExample wTicketdeptExample = new WTicketdeptExample();
					wTicketdeptExample.createCriteria().andTicketidEqualTo(wTicket.getTicketid());
					List<WTicketdept> wTicketdeptslist = wTicketdeptMapper.selectByExample(wTicketdeptExample);
					for (int i = 0; i < wTicketdeptslist.size(); i++) {
						Department department = departmentMapper
								.selectByPrimaryKey(wTicketdeptslist.get(i).getDepartmentid());
						if (department != null) {
							if (department.getCode() != null && !"".equals(department.getCode())) {
								CustLst += "," + department.getCode();
							}
						}
					}
					if (CustLst != null && !"".equals(CustLst)) {
						CustLst = CustLst.substring(1, CustLst.length());
					}
				}
				// SendCust stays empty unless config 30 names a department that has a code.
				String SendCust = "";
				WConfig wConfig = wConfigMapper.selectByPrimaryKey((short) 30);
				if (wConfig != null && wConfig.getItemvalue() != null && !"".equals(wConfig.getItemvalue())) {
					Department department = departmentMapper.selectByPrimaryKey(wConfig.getItemvalue());
					if (department != null) {
						if (department.getCode() != null && !"".equals(department.getCode())) {
							SendCust = department.getCode();
						}
					}
				}
				sendRegentCoupon(vip.getVipno(), ticketno, new BigDecimal(wTicket.getParvalue()), enddate, CustLst,
						SendCust, "");
				sendTemplate(vip, wTicket);
			} else if ("VIP".equals(interfaceout.getSubsystem())) { // 昊信接口
				// VIP subsystem: the remote system assigns the coupon number; with no reply the
				// issued count is restored and zero is returned, so no reward is granted.
				JSONObject jsonObject = this.getcoupon(vip.getVipno(), wTicket.getTicketno(), interfaceout);
				if(jsonObject==null){
					wTicket.setSendout(wTicket.getSendout()-1);
					wTicketMapper.updateByPrimaryKeySelective(wTicket);
					return reward;
				}
				// The returned coupon_code must parse as a long to become the local key.
				ticketno = jsonObject.getJSONObject("data").getString("coupon_code").toString();
				wVipticket = new WVipticket();
				wVipticket.setTicketno(Long.valueOf(ticketno));
				wVipticket.setVipid(vip.getVipid());
				wVipticket.setTicketid(wTicket.getTicketid());
				wVipticket.setGettime(new Date());
				wVipticket.setStatus((byte) 0);
				wVipticket.setEmployeeid("");
				wVipticket.setBegintime(date);
				wVipticket.setEndtime(nextyear);
				wVipticketMapper.insertSelective(wVipticket);
				sendTemplate(vip, wTicket);
			}else if("Zhx".equals(interfaceout.getSubsystem())){	// 百胜接口
				// Zhx here writes only the local row with one-year validity; unlike sendcoupon,
				// nothing is pushed to Zhx.
				boolean result = true;
				while (result) {
					ticketno = String.valueOf((ThreadLocalRandom.current().nextInt(8) + 1))+String.valueOf(ThreadLocalRandom.current().nextInt(999999999));
					wVipticket = wVipticketMapper.selectByPrimaryKey(Long.valueOf(ticketno));
					if (wVipticket == null) {
						result = false;
					}
				}
				wVipticket = new WVipticket();
				wVipticket.setTicketno(Long.valueOf(ticketno));
				wVipticket.setVipid(vip.getVipid());
				wVipticket.setTicketid(wTicket.getTicketid());
				wVipticket.setGettime(new Date());
				wVipticket.setStatus((byte) 0);
				wVipticket.setBegintime(date);
				wVipticket.setEndtime(nextyear);
				wVipticketMapper.insertSelective(wVipticket);
				sendTemplate(vip, wTicket);
			}
		}else{
			// No active interface: locally unique number and one-year validity.
			boolean result = true;
			while(result){
				ticketno = String.valueOf((ThreadLocalRandom.current().nextInt(8)+1))+String.valueOf( ThreadLocalRandom.current().nextInt(999999999));
				wVipticket = wVipticketMapper.selectByPrimaryKey(Long.valueOf(ticketno));
				if(wVipticket==null){
					result = false;
				}
			}
			wVipticket = new WVipticket();
			wVipticket.setTicketno(Long.valueOf(ticketno));
			wVipticket.setVipid(vip.getVipid());
			wVipticket.setTicketid(wTicket.getTicketid());
			wVipticket.setGettime(new Date());
			wVipticket.setStatus((byte)0);
			wVipticket.setBegintime(date);
			wVipticket.setEndtime(nextyear);
			wVipticketMapper.insertSelective(wVipticket);
			sendTemplate(vip, wTicket);
		}
		// Every path that does not return early reports the coupon's face value as the reward.
		reward = new BigDecimal(wTicket.getParvalue());
		return reward;
	}
	
	/**
	 * 发送优惠券微信模板
	 * @param vip
	 * @param wTicket
	 */
	public void sendTemplate(Vip vip,WTicket wTicket){
		try{
		    // Loads config 6, 10, 69 and 120 sorted by id, so index 0 is the appid, 1 the service
		    // phone, 2 the OAuth base URL and 3 the template; all four rows must exist or the
		    // index access throws, which the outer catch swallows.
		    List<Short> configlist = new ArrayList<>();
		    configlist.add((short)6);//appid
		    configlist.add((short)10);//接待人员手机
		    configlist.add((short)69);//oauth的url
		    configlist.add((short)120);//模板id
		    WConfigExample e = new WConfigExample();	
		    e.createCriteria().andConfigidIn(configlist);
		    e.setOrderByClause(" ConfigID ASC");
		    List<WConfig> list = wConfigMapper.selectByExample(e);

		    long interactiontime = 0;
		    if (vip != null && vip.getInteractiontime() != null)
		        interactiontime = vip.getInteractiontime().getTime();
		    Date time = new Date(); //当前时间
		    // Within 48 hours of the VIP's last interaction (172,800,000 ms) a customer-service
		    // news message is pushed; otherwise a template message is sent. A missing interaction
		    // time gives 0 and always takes the template path.
		    if (interactiontime > 0 && (time.getTime() - interactiontime < 48 * 60 * 60 * 1000)) {
		        //图文客服消息
		        String appid = list.get(0).getItemvalue();
		        String oauthurl = list.get(2).getItemvalue()+"/OAuthController.do";
		        // The link sends the user through WeChat OAuth to OAuthController.do with state
		        // mycoupon.
		        String url = "https://open.weixin.qq.com/connect/oauth2/authorize?appid="+appid+"&redirect_uri="+URLEncoder.encode(oauthurl)+"&response_type=code&scope=snsapi_base&state=mycoupon#wechat_redirect";
		        JSONObject jObject = new JSONObject();
		        jObject.put("touser", vip.getWxid());
		        jObject.put("msgtype","news");
		        JSONObject jObject2 = new JSONObject();
		        jObject2.put("title","您已获得"+wTicket.getParvalue().toString()+"元优惠券");
		        jObject2.put("description", "");
		        jObject2.put("url",url);
		        jObject2.put("picurl",wTicket.getCover());
		        JSONArray jsonArray = new JSONArray();
		        jsonArray.add(jObject2);
		        JSONObject jObject3 = new JSONObject();
		        jObject3.put("articles",jsonArray);
		        jObject.put("news", jObject3);
		        wechatService.customsend_map(jObject.toString());
		    }
		    else {
		        String appid = list.get(0).getItemvalue();
		        String servicetel = list.get(1).getItemvalue() ;
		        String templateid = list.get(3).getItemvalue() ;//消费模板
		        String configtype = String.valueOf(list.get(3).getConfigtype()==null?"":list.get(3).getConfigtype());
		        String key = list.get(2).getItemvalue();//oauth的url
		        String targeturl =  "mycoupon";
		        String context = "您已获得"+wTicket.getParvalue().toString()+"元优惠券";
		        // The template path passes the bare OAuth base URL as key, whereas sendmsg appends
		        // /OAuthController.do.
		        wechatService.VipAccountChanged(vip.getVip(), vip.getMobilephone(), context, servicetel, targeturl, vip.getWxid(), key, appid, templateid, configtype);
		    }
		    }catch(Exception e1){
		    	e1.printStackTrace();
		    }
	}
	
	//赠送储值
	public BigDecimal give(BigDecimal amount,String vipid){
		// context stays empty when the chosen branch sends no message, and then sendmsg is
		// skipped.
		String context = "";
		String url = "";
		WInterfaceoutExample example = new WInterfaceoutExample();
		example.createCriteria().andActiveEqualTo((byte)1);
		List<WInterfaceout> list = wInterfaceoutMapper.selectByExample(example);
		if(list!=null&&list.size()>0){
			WInterfaceout wInterfaceout = new WInterfaceout();			
			for(int i=0;i<list.size();i++){
				if("VIP".equals(list.get(i).getSubsystem())){
					wInterfaceout = list.get(i);
				}
				if("REGENT".equals(list.get(i).getSubsystem())){
					wInterfaceout = list.get(i);
				}
				if("Zhx".equals(list.get(i).getSubsystem())){
					wInterfaceout = list.get(i);
				}
			}	
			// VIP: the balance is changed remotely through changemoney using the VIP's code.
			if(wInterfaceout!=null&&"VIP".equals(wInterfaceout.getSubsystem())){
				Vip vip = vipMapper.selectByPrimaryKey(vipid);
				changemoney(vip.getCode(),amount.toString(),wInterfaceout);			
				context = amount.doubleValue()+"元储值";
				url = "myamount";
			}else if(wInterfaceout!=null&&"REGENT".equals(wInterfaceout.getSubsystem())){
				Vipdepositlog vipdepositlog=new Vipdepositlog();
				vipdepositlog.setVipid(vipid);
				vipdepositlog.setDate(new Date());
				vipdepositlog.setDepositamount(amount);
				vipdepositlog.setMemo("推荐购买礼品卡赠送");
				vipdepositlogMapper.insertSelective(vipdepositlog);
				context = amount.doubleValue()+"元储值";
				url = "myamount";
			}else if(wInterfaceout!=null&&"Zhx".equals(wInterfaceout.getSubsystem())){
				Vip vip = vipMapper.selectByPrimaryKey(vipid);
				if("F100".equals(wInterfaceout.getVersion())){//F100版本
					WConfig wConfig = wConfigMapper.selectByPrimaryKey(Short.valueOf("30"));
					if(wConfig!=null&&wConfig.getItemvalue()!=null&&!"".equals(wConfig.getItemvalue().trim())){
						Department department = departmentMapper.selectByPrimaryKey(wConfig.getItemvalue().trim());
						if(department!=null&&department.getDepartmentid()!=null&&!"".equals(department.getDepartmentid().trim())){
							iZhxF100ApiService.ChangeVipAmount(wInterfaceout,vip,amount,BigDecimal.ZERO,department.getCode().trim(),"");
						}
					}					
				}else{
					iZhxApiService.ChangeVipAmount(wInterfaceout,vip,amount,BigDecimal.ZERO,"");
				}	
			} 
		}else{
			// No active interface: a local deposit log entry, with the message amount rounded
			// half-up to two decimals, so 12.345 shows as 12.35.
			Vipdepositlog vipdepositlog=new Vipdepositlog();
			vipdepositlog.setVipid(vipid);
			vipdepositlog.setDate(new Date());
			vipdepositlog.setDepositamount(amount);
			vipdepositlog.setMemo("推荐购买礼品卡赠送");
			vipdepositlogMapper.insertSelective(vipdepositlog);
			context = amount.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()+"元储值";
			url = "myamount";
		}		
		// A notification failure is printed and does not change the credited amount.
		try{
		if(context!=null&&!"".equals(context)){
			sendmsg(vipid, context, url);
		}
		}catch(Exception e){
			e.printStackTrace();
		}
		// Returns the requested amount whatever the remote result was.
		return amount;
	}
	
	
	/**
	 * Sends a WeChat template message about an account change, using the same config rows and
	 * index order as sendTemplate; here exceptions reach the caller.
	 */
	public void sendmsg(String vipid,String context,String targeturl){
		Vip vip = vipMapper.selectByPrimaryKey(vipid);
	    List<Short> configlist = new ArrayList<Short>();
	    configlist.add((short)6);// 公众号appid
	    configlist.add((short)10);// 服务电话
	    configlist.add((short)69);// oauth认证的url
	    configlist.add((short)120);// 模板id
	    WConfigExample e = new WConfigExample();
	    e.createCriteria().andConfigidIn(configlist);
	    e.setOrderByClause(" ConfigID ASC");
	    List<WConfig> list = wConfigMapper.selectByExample(e);
	    String appid = list.get(0).getItemvalue();
	    String servicetel = list.get(1).getItemvalue() ;
	    String templateid = list.get(3).getItemvalue() ;//消费模板
	    String configtype = String.valueOf(list.get(3).getConfigtype()==null?"":list.get(3).getConfigtype());
	    String oauthurl = list.get(2).getItemvalue()+"/OAuthController.do";
	    wechatService.VipAccountChanged(vip.getVip(), vip.getMobilephone(), context, servicetel, targeturl, vip.getWxid(), oauthurl, appid, templateid, configtype);

	}
	
	/**
	 * Despite the name, this performs a GET through URL.openStream and ignores str; the body is
	 * read one character at a time with the platform default charset, and an IOException prints
	 * the URL and yields an empty string.
	 */
	public static String postHttp(String urlStr, String str) {
		String ret = "";
		try {
			URL url = new URL(urlStr);
			try (BufferedReader r = new BufferedReader(new InputStreamReader(url.openStream()))) {
				int c;
				while ((c = r.read()) != -1) {
					ret += (char) c;
				}
			}
		} catch (IOException e) {
			System.out.println("连接失败:" + urlStr);
		}
		return ret;
	}
	
	/**
	 * 改变储值余额
	 * @param card_no
	 * @param money
	 * @param interfaceout
	 */
	public JSONObject changemoney(String card_no,String money, WInterfaceout interfaceout) {
		JSONObject jsonObject = null;
		try{		
			// Reads this subsystem's interface config; the first row gives the endpoint URL and
			// the second the API key, so at least two rows must match.
			WInterfaceconfigExample example = new WInterfaceconfigExample();
			example.createCriteria().andSubsystemEqualTo(interfaceout.getSubsystem()).andParamnameEqualTo("1");	
			example.setOrderByClause(" ParamName ASC");
			List<WInterfaceconfig> list = wInterfaceconfigMapper.selectByExample(example);		
			String url = list.get(0).getParamvalue();
			String APIKey = list.get(1).getParamvalue();
			Date date = new Date();
			SimpleDateFormat time=new SimpleDateFormat("yyyyMMddHHmmss");
			Random random=new Random();
			// The order number is the 14-digit yyyyMMddHHmmss timestamp followed by a random 1000
			// to 9998, 18 characters in all.
			Integer randomCode=random.nextInt(8999)+1000;
			String order_number=time.format(date) + String.valueOf(randomCode);
			String t = time.format(date);
			String sbs_id = wConfigMapper.selectByPrimaryKey((short)30).getItemvalue();
			// The signature is an MD5 of sbs_id, card number, amount, order number, timestamp and
			// API key joined in this order; the same values go into the query string.
			String signString = sbs_id + card_no + money+ order_number + t+ APIKey;
			String sign = MD5Util.sign(signString, "", "UTF-8");		
			url += "?sbs_id="+sbs_id+"&card_no="+card_no+"&amount="+money+"&order_number="+order_number+"&t="+t+"&sign="+sign;
			String ret = postHttp(url, "");
			jsonObject = JSONObject.fromObject(ret.toString());
			String code = jsonObject.getString("code");
			// Any code other than A00006 is logged to SysLog, and the reply is still returned.
			if(!"A00006".equals(code)){
				SysLog sysLog = new SysLog();
				sysLog.setMemo("百胜接口生成订单更新余额失败："+jsonObject.toString());
				sysLog.setModelname("");
				sysLog.setTime(new Date());
				sysLogMapper.insertSelective(sysLog);
			}
		}catch(Exception e){
			// On any exception the error is logged to SysLog and null is returned.
			e.printStackTrace();
			jsonObject = null;
			SysLog sysLog = new SysLog();
			sysLog.setMemo("百胜接口生成订单更新余额异常："+e.getMessage());
			sysLog.setModelname("");
			sysLog.setTime(new Date());
			sysLogMapper.insertSelective(sysLog);	
		}
		return jsonObject;
	}
	
	/**
	 * 发送优惠券
	 * @param giftcardid
	 * @param vipid
	 * @param now
	 * @param giftCardCode
	 */
	public void sendcoupon(Integer giftcardid,String vipid,Date now, String giftCardCode){
		// Issues every coupon linked to the definition, qty copies each, to vipid, and tags each
		// local row with the card number.
		WInterfaceout interfaceout = new WInterfaceout();
		Vip vip = vipMapper.selectByPrimaryKey(vipid);
		WGiftcardticketExample example = new WGiftcardticketExample();
		example.createCriteria().andGiftcardidEqualTo(giftcardid);
		List<WGiftcardticket> wGiftcardtickets = wGiftcardticketMapper.selectByExample(example);
		
		WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
		wInterfaceoutExample.createCriteria().andActiveEqualTo((byte)1);
		List<WInterfaceout> interfaceouts = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
		if(interfaceouts!=null&&interfaceouts.size()>0){
			for(int i=0;i<interfaceouts.size();i++){
				if("VIP".equals(interfaceouts.get(i).getSubsystem())){
					interfaceout = interfaceouts.get(i);
				}
				if("REGENT".equals(interfaceouts.get(i).getSubsystem())){
					interfaceout = interfaceouts.get(i);
				}
				if("Zhx".equals(interfaceouts.get(i).getSubsystem())){
					interfaceout = interfaceouts.get(i);
				}
			}
		}
		// validity 1 forces a one-year window starting now; a null value on an existing definition
		// becomes 2, and 1 stays only when the definition is missing.
		int validity = 1;
		WGiftcard wGiftcard = wGiftcardMapper.selectByPrimaryKey(giftcardid);
		if(wGiftcard!=null) {
			validity = wGiftcard.getValidity()== null? 2 : wGiftcard.getValidity();
		}	
		for(int i=0;i<wGiftcardtickets.size();i++){
			WTicket wTicket = wTicketMapper.selectByPrimaryKey(wGiftcardtickets.get(i).getTicketid());
			String ticketno = "";
			WVipticket wVipticket = new WVipticket();
			WGiftcardticket wGiftcardticket = wGiftcardtickets.get(i);
			// A null qty issues no copies of that coupon.
			int qty = wGiftcardticket.getQty()==null?0:wGiftcardticket.getQty();
			if(interfaceout!=null&&"REGENT".equals(interfaceout.getSubsystem())&&interfaceout.getUrlsup()!=null&&!"".equals(interfaceout.getUrlsup())
					&&interfaceout.getKeysup()!=null&&!"".equals(interfaceout.getKeysup())&&interfaceout.getPassword()!=null&&!"".equals(interfaceout.getPassword())){ // 蓝晶接口
				for(int k=0;k<qty;k++){
					boolean result = true;
					while(result){
						String one = String.valueOf((ThreadLocalRandom.current().nextInt(8)+1));
						String two = String.valueOf( ThreadLocalRandom.current().nextInt(999999999));
						if(two.length()<9){
							for(int j=0;j<10-two.length();j++){
								two = "0"+two;
							}
						}
						ticketno = one + two;
						wVipticket = wVipticketMapper.selectByPrimaryKey(Long.valueOf(ticketno));
						if(wVipticket==null){
							JSONObject jObject = this.getVipCoupon(interfaceout.getUrlsup(), interfaceout.getKeysup(), interfaceout.getPassword(), vip.getVipno(), ticketno, "1", "20");
							if(jObject!=null){
								String code = jObject.getString("code");
								if ("1".equals(code)) {

								}else{
									result = false;
								}
							}else{
								result = false;
							}
						}
					}
					Date date = new Date();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String enddate = sdf.format(wTicket.getEndtime());
					String begindate = sdf.format(wTicket.getBegintime());
					String today = sdf.format(date);
					JSONArray jsonArray = new JSONArray();
					// With a non-zero effectiveday the window starts at now or at the ticket
					// begin, whichever is later, and ends effectiveday days after that start: 30
					// days with a past begin gives now to now plus 30 days. validity 1, applied
					// afterwards, overrides both dates.
					if(wTicket.getEffectiveday()!=0){
					Calendar c = Calendar.getInstance();
					if(date.getTime()<wTicket.getBegintime().getTime()){
						c.setTime(wTicket.getBegintime());
						begindate = sdf.format(wTicket.getBegintime());
					}else{
						begindate = sdf.format(date);
					}
					c.add(Calendar.DATE, wTicket.getEffectiveday());
					enddate = sdf.format(c.getTime());
					}
					if(validity==1){
						Calendar c = Calendar.getInstance();
						c.add(Calendar.YEAR, 1);
						begindate = sdf.format(date);
						enddate = sdf.format(c.getTime());
					}
					if(wTicket.getUseshop()!=1){
						WTicketdeptExample wTicketdeptExample = new WTicketdeptExample();
						wTicketdeptExample.createCriteria().andTicketidEqualTo(wTicket.getTicketid());
						List<WTicketdept> wTicketdeptslist = wTicketdeptMapper.selectByExample(wTicketdeptExample);
						for(int ii=0;ii<wTicketdeptslist.size();ii++){
							Department department = departmentMapper.selectByPrimaryKey(wTicketdeptslist.get(ii).getDepartmentid());
							if(department!=null){
								if(department.getCode()!=null&&!"".equals(department.getCode())){
									JSONObject jsonObject = new JSONObject();
									jsonObject.put("customer_ID", department.getCode());
									jsonArray.add(jsonObject);
								}
							}
						}
					}	 
					if(jsonArray==null||jsonArray.size()<1){
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("customer_ID", "");
						jsonArray.add(jsonObject);
					}
					String paymentID = "C";
					JSONObject jObject = this.getRetailPayment(interfaceout.getUrlsup(),interfaceout.getKeysup(),interfaceout.getPassword());
					if(jObject!=null){
						String flag1 = jObject.getString("flag");
						if ("1".equals(flag1)) {
							JSONArray data1 = jObject.getJSONArray("data");
							if(data1!=null&&data1.size()>0){
								for(int ii=0;ii<data1.size();ii++){
									JSONObject jsonObject2 = data1.getJSONObject(ii);
									String paymentName = jsonObject2.getString("paymentName");
									if(paymentName.indexOf("券")>-1){
										paymentID = jsonObject2.getString("paymentID");
									}
								}
							}
						}
					}
					String SendCardCust = "OTWX001";
					WConfig wConfig = wConfigMapper.selectByPrimaryKey((short)30);
					if(wConfig!=null&&wConfig.getItemvalue()!=null&&!"".equals(wConfig.getItemvalue())){
						Department department = departmentMapper.selectByPrimaryKey(wConfig.getItemvalue().trim());
						if(department!=null){
							SendCardCust = department.getCode();
						}
					}
					Integer LowerLimit = wTicket.getMinconsumption()==null?0:wTicket.getMinconsumption();
					JSONObject jsonObject = this.AddTokenCoil(interfaceout.getUrlsup(), interfaceout.getKeysup(), interfaceout.getPassword(), ticketno, String.valueOf(wTicket.getParvalue()), begindate, enddate, today, vip.getVipno(), paymentID,SendCardCust ,LowerLimit, jsonArray);
					// The local row is stored only on flag 1, and its dates follow the same rules
					// as the values sent.
					if(jsonObject!=null){
						String flag = jsonObject.getString("flag");
						if ("1".equals(flag)) {
							wVipticket = new WVipticket();
							wVipticket.setTicketno(Long.valueOf(ticketno));
							wVipticket.setVipid(vip.getVipid());
							wVipticket.setTicketid(wTicket.getTicketid());
							wVipticket.setGettime(date);
							wVipticket.setStatus((byte)0);
							wVipticket.setBegintime(wTicket.getBegintime());
							wVipticket.setEndtime(wTicket.getEndtime());
							wVipticket.setGiftcardno(giftCardCode);
							if(wTicket.getEffectiveday()!=0){
								Calendar c = Calendar.getInstance();
								if(date.getTime()<wTicket.getBegintime().getTime()){
									c.setTime(wTicket.getBegintime());
									wVipticket.setBegintime(wTicket.getBegintime());
								}else{
									wVipticket.setBegintime(date);
								}
								c.add(Calendar.DATE, wTicket.getEffectiveday());
								wVipticket.setEndtime(c.getTime());
							}
							if(validity==1){
								Calendar c = Calendar.getInstance();
								c.add(Calendar.YEAR, 1);
								wVipticket.setBegintime(date);
								wVipticket.setEndtime(c.getTime());
							}
							wVipticketMapper.insertSelective(wVipticket);							
						}
					}
				}
			}else if(interfaceout!=null&&"REGENT".equals(interfaceout.getSubsystem())){ // 快乐接口
				for(int k=0;k<qty;k++){
					boolean result = true;
					while(result){
						String one = String.valueOf((ThreadLocalRandom.current().nextInt(8)+1));
						String two = String.valueOf( ThreadLocalRandom.current().nextInt(999999999));
						if(two.length()<9){
							for(int j=0;j<10-two.length();j++){
								two = "0"+two;
							}
						}
						ticketno = one + two;
						wVipticket = wVipticketMapper.selectByPrimaryKey(Long.valueOf(ticketno));
						if(wVipticket==null){
							result = false;
						}
					}
					wVipticket = new WVipticket();
					wVipticket.setTicketno(Long.valueOf(ticketno));
					wVipticket.setVipid(vip.getVipid());
					wVipticket.setTicketid(wTicket.getTicketid());
					wVipticket.setGettime(now);
					wVipticket.setStatus((byte)0);
					wVipticket.setBegintime(now);
					wVipticket.setEndtime(wTicket.getEndtime());
					wVipticket.setGiftcardno(giftCardCode);
					if(wTicket.getEffectiveday()!=0){
						Calendar c = Calendar.getInstance();
						if(now.getTime()<wTicket.getBegintime().getTime()){
							c.setTime(wTicket.getBegintime());
							wVipticket.setBegintime(wTicket.getBegintime());
						}else{
							wVipticket.setBegintime(now);
						}
						c.add(Calendar.DATE, wTicket.getEffectiveday());
						wVipticket.setEndtime(c.getTime());
					}
					if(validity==1){
						Calendar c = Calendar.getInstance();
						c.add(Calendar.YEAR, 1);
						wVipticket.setBegintime(now);
						wVipticket.setEndtime(c.getTime());
					}
					wVipticketMapper.insertSelective(wVipticket);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String enddate = sdf.format(wVipticket.getEndtime());
					String CustLst = "";
					if(wTicket.getUseshop().byteValue()==1){
						CustLst = "全部";
					}else{
						WTicketdeptExample wTicketdeptExample = new WTicketdeptExample();
						wTicketdeptExample.createCriteria().andTicketidEqualTo(wTicket.getTicketid());
						List<WTicketdept> wTicketdeptslist = wTicketdeptMapper.selectByExample(wTicketdeptExample);
						for(int j=0;j<wTicketdeptslist.size();j++){
							Department department = departmentMapper.selectByPrimaryKey(wTicketdeptslist.get(j).getDepartmentid());
							if(department!=null){
								if(department.getCode()!=null&&!"".equals(department.getCode())){
									CustLst += ","+department.getCode();
								}
							}
						}
						if(CustLst!=null&&!"".equals(CustLst)){
							CustLst = CustLst.substring(1, CustLst.length());
						}
					}
					String SendCust = "";
					WConfig wConfig = wConfigMapper.selectByPrimaryKey((short)30);
					if(wConfig!=null&&wConfig.getItemvalue()!=null&&!"".equals(wConfig.getItemvalue())){
						Department department = departmentMapper.selectByPrimaryKey(wConfig.getItemvalue());
						if(department!=null){
							if(department.getCode()!=null&&!"".equals(department.getCode())){
								SendCust = department.getCode();
							}
						}
					}
					sendRegentCoupon(vip.getVipno(), ticketno, new BigDecimal(wTicket.getParvalue()), enddate, CustLst, SendCust, "");
				}
			}else if(interfaceout!=null&&"VIP".equals(interfaceout.getSubsystem())){ // 昊信接口
				for(int k=0;k<qty;k++){
					JSONObject jsonObject = this.getcoupon(vip.getVipno(), wTicket.getTicketno(), interfaceout);
					if(jsonObject==null){
						continue;
					}
					ticketno = jsonObject.getJSONObject("data").getString("coupon_code").toString();
					wVipticket = new WVipticket();
					wVipticket.setTicketno(Long.valueOf(ticketno));
					wVipticket.setVipid(vip.getVipid());
					wVipticket.setTicketid(wTicket.getTicketid());
					wVipticket.setGettime(now);
					wVipticket.setStatus((byte)0);
					wVipticket.setEmployeeid("");
					wVipticket.setBegintime(now);
					wVipticket.setEndtime(wTicket.getEndtime());
					wVipticket.setGiftcardno(giftCardCode);
					if(wTicket.getEffectiveday()!=0){
						Calendar c = Calendar.getInstance();
						if(now.getTime()<wTicket.getBegintime().getTime()){
							c.setTime(wTicket.getBegintime());
							wVipticket.setBegintime(wTicket.getBegintime());
						}else{
							wVipticket.setBegintime(now);
						}
						c.add(Calendar.DATE, wTicket.getEffectiveday());
						wVipticket.setEndtime(c.getTime());
					}
					if(validity==1){
						Calendar c = Calendar.getInstance();
						c.add(Calendar.YEAR, 1);
						wVipticket.setBegintime(now);
						wVipticket.setEndtime(c.getTime());
					}
					wVipticketMapper.insertSelective(wVipticket);
				}
			}else if(interfaceout!=null&&"Zhx".equals(interfaceout.getSubsystem())){	// 百胜接口
				// Zhx: the local row is written first and then pushed to Zhx; the remote ticket
				// number that comes back is not stored.
				for(int k=0;k<qty;k++){
					boolean result = true;
					while(result){
						String one = String.valueOf((ThreadLocalRandom.current().nextInt(8)+1));//1~8
						String two = String.valueOf( ThreadLocalRandom.current().nextInt(999999999));//9位数字
						if(two.length()<9){
							for(int j=0;j<10-two.length();j++){
								two = "0"+two;
							}
						}
						ticketno = one + two;
						wVipticket = wVipticketMapper.selectByPrimaryKey(Long.valueOf(ticketno));
						if(wVipticket==null){
							result = false;
						}
					}
					Date date = new Date();
					wVipticket = new WVipticket();
					wVipticket.setTicketno(Long.valueOf(ticketno));
					wVipticket.setVipid(vip.getVipid());
					wVipticket.setTicketid(wTicket.getTicketid());
					wVipticket.setGettime(date);
					wVipticket.setStatus((byte)0);
					wVipticket.setBegintime(wTicket.getBegintime());
					wVipticket.setEndtime(wTicket.getEndtime());
					wVipticket.setGiftcardno(giftCardCode);
					if(wTicket.getEffectiveday()!=0){
						Calendar c = Calendar.getInstance();
						if(date.getTime()<wTicket.getBegintime().getTime()){
							c.setTime(wTicket.getBegintime());
							wVipticket.setBegintime(wTicket.getBegintime());
						}else{
							wVipticket.setBegintime(date);
						}
						c.add(Calendar.DATE, wTicket.getEffectiveday());
						wVipticket.setEndtime(c.getTime());
					}
					if(validity==1){
						Calendar c = Calendar.getInstance();
						c.add(Calendar.YEAR, 1);
						wVipticket.setBegintime(now);
						wVipticket.setEndtime(c.getTime());
					}
					wVipticketMapper.insertSelective(wVipticket);
					this.zhxSendCoupon(interfaceout,wTicket,wVipticket, vip,ticketno);
				}
			}else{
				for(int k=0;k<qty;k++){
					boolean result = true;
					while(result){
						ticketno = String.valueOf((ThreadLocalRandom.current().nextInt(8)+1))+String.valueOf( ThreadLocalRandom.current().nextInt(999999999));
						wVipticket = wVipticketMapper.selectByPrimaryKey(Long.valueOf(ticketno));
						if(wVipticket==null){
							result = false;
						}
					}
					wVipticket = new WVipticket();
					wVipticket.setTicketno(Long.valueOf(ticketno));
					wVipticket.setVipid(vip.getVipid());
					wVipticket.setTicketid(wTicket.getTicketid());
					wVipticket.setGettime(now);
					wVipticket.setStatus((byte)0);
					wVipticket.setBegintime(now);
					wVipticket.setEndtime(wTicket.getEndtime());
					wVipticket.setGiftcardno(giftCardCode);
					if(wTicket.getEffectiveday()!=0){
						Calendar c = Calendar.getInstance();
						if(now.getTime()<wTicket.getBegintime().getTime()){
							c.setTime(wTicket.getBegintime());
							wVipticket.setBegintime(wTicket.getBegintime());
						}else{
							wVipticket.setBegintime(now);
						}
						c.add(Calendar.DATE, wTicket.getEffectiveday());
						wVipticket.setEndtime(c.getTime());
					}
					if(validity==1){
						Calendar c = Calendar.getInstance();
						c.add(Calendar.YEAR, 1);
						wVipticket.setBegintime(now);
						wVipticket.setEndtime(c.getTime());
					}
					wVipticketMapper.insertSelective(wVipticket);
				}
			}
		}
	}
	
	/**
	 * 百胜优惠券下发
	 * @param wTicket
	 * @param wVipticket
	 * @param vip
	 * @return
	 */
	public String zhxSendCoupon(WInterfaceout wInterfaceout,WTicket wTicket,WVipticket wVipticket,Vip vip,String ticketno){
		// Returns the Zhx-side ticket number or null. F100 replies with a boolean Success and
		// Data.zhx_ticket; the older API replies with success 1 and obj.TicketNO.
		String TicketNO = null;
		if("F100".equals(wInterfaceout.getVersion())){//F100接口		
			JSONObject jo = iZhxF100ApiService.AddVipTicket(wInterfaceout, wVipticket,wTicket, vip);
			if (jo != null) {
				boolean success = jo.getBoolean("Success");
				if(success){
					JSONObject jsonObject = JSONObject.fromObject(jo.get("Data"));
					TicketNO = jsonObject.getString("zhx_ticket");
				}
			}
		}else{// 旧版本
			JSONObject jo = iZhxApiService.AddVipTicket(wInterfaceout, wVipticket,wTicket, vip);
			if (jo != null) {
				String success = jo.getString("success");
				if("1".equals(success)){
					JSONObject jsonObject = jo.getJSONObject("obj");
					TicketNO = jsonObject.getString("TicketNO");
				}
			}
		}
		return TicketNO;
	}
	
	/**
	 * 快乐接口 VIP卡优惠券信息
	 */
	public JSONObject getVipCoupon(String domainname,String userno ,String password, String VIP_Card,String TokenCoilID ,String page,String pagesize){//ReadVipCoupon
		// Logs in for a fresh token on every call, then queries ReadVipCoupon for the card and
		// coupon number; returns null when the login or the request fails.
		JSONObject jsonObject = null;
		try{
			String requestUrl = domainname+"/api/ReadVipCoupon"+"?VIP_Card="+VIP_Card+"&TokenCoilID="+TokenCoilID+"&pageSize="+pagesize+"&page="+page;
			String token = iMyRegentApiService.gettoken(domainname, userno, password);//登录
			if(token!=null){
				jsonObject = iMyRegentApiService.httpRequest(requestUrl, "GET",null,token);
			}
		}catch(Exception e){
			e.printStackTrace();
		}	
		return jsonObject;
	}
	
	/**
	 * 快乐接口 零售付款方式
	 * @param domainname
	 * @param userno
	 * @param password
	 * @return
	 */
	public JSONObject getRetailPayment(String domainname,String userno ,String password){
		// Logs in for a fresh token, then fetches the retail payment types; null on failure.
		JSONObject jsonObject = null;
		try{
			String requestUrl = domainname+"/api/RetailPayment";
			String token = iMyRegentApiService.gettoken(domainname, userno, password);//登录
			if(token!=null){
				jsonObject = iMyRegentApiService.httpRequest(requestUrl, "GET",null,token);
			}
		}catch(Exception e){
			e.printStackTrace();
		}		
		return jsonObject;
	}
	
	/**
	 * 新建VIP礼票
	 * @param domainname api地址
	 * @param userno api登录用户名
	 * @param password api登录密码
	 * @param couponno 券号
	 * @param amount 面值
	 * @param TakeEffectDt 开始日期
	 * @param LapseDate 结束日期
	 * @param vipno VIP卡号（会员号）
	 * @param PaymentID 礼票种类
	 * @param SendCardCust 发卡公司编号
	 * @param LowerLimit 礼票下限 
	 * @param jsonArray 发卡公司集合
	 * @return JSONObject
	 */
	public JSONObject AddTokenCoil(String domainname,String userno,String password,String couponno,String amount,String TakeEffectDt,String LapseDate,String Input_Date,
			String vipno,String PaymentID,String SendCardCust,Integer LowerLimit,JSONArray jsonArray){
		// The coupon is created only for a VIP that REGENT knows (flag 1) and that has a mobile
		// number there; otherwise null is returned and callers write no local row.
		JSONObject jsonObject = null;
		try{
			JSONObject jb = iMyRegentApiService.getCustomerVIP(domainname,userno,password,vipno);
			if(jb!=null){
				String flag = jb.getString("flag");
				if ("1".equals(flag)) {	//查询VIP卡信息
					JSONObject data = jb.getJSONObject("data");
					String lj_mobileTel = data.getString("mobileTel");
					if(lj_mobileTel!=null&&!"".equals(lj_mobileTel)){
						String requestUrl = domainname+"/api/AddTokenCoil";
						String token = iMyRegentApiService.gettoken(domainname, userno, password);//登录
						JSONObject jObject = new JSONObject();
						jObject.put("tokenCoilID", couponno);
						jObject.put("paymentID", PaymentID);
						jObject.put("amount", amount);
						jObject.put("takeEffectDt", TakeEffectDt);
						jObject.put("lapseDate", LapseDate);
						jObject.put("input_Date", Input_Date);
						// The coupon number also serves as manual_ID, and Input_Date is reused as
						// PostedDate.
						jObject.put("manual_ID", couponno);
						jObject.put("vip", vipno);
						jObject.put("tokenCoilCustList", jsonArray);
						jObject.put("SendCardCust", SendCardCust);
						jObject.put("Remarks", "WX发券VIP:"+vipno);
						jObject.put("Operator", "wxsys");
						jObject.put("PostUser", "wxsys");
						jObject.put("PostedDate", Input_Date);
						jObject.put("LowerLimit", LowerLimit);
						jObject.put("IsOverlay", "0");
						if(token!=null){
							jsonObject = iMyRegentApiService.httpRequest(requestUrl, "POST",jObject.toString(),token);
						}
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}	
		return jsonObject;
	}
	
	
	//发快乐接口优惠券
	public void sendRegentCoupon(String vipno,String ticketno,BigDecimal Parvalue,String EndDate,String CustLst,String SendCust,String Remark){
		try{
			// Switches to dataSource3 only for the procedure call, then back to dataSource on both
			// success and failure; failures are printed, not rethrown.
			MultipleDataSource.setDataSourceKey("dataSource3");
			dbUtil.fx_VIPTicket_add(vipno, ticketno, Parvalue, EndDate, CustLst, SendCust, Remark);
			MultipleDataSource.setDataSourceKey("dataSource");
		}catch(Exception e){
			e.printStackTrace();
			MultipleDataSource.setDataSourceKey("dataSource");
		}
	}
	
	//昊信接口领取优惠券
	public JSONObject getcoupon(String customer_code,String record_code, WInterfaceout interfaceout){
		JSONObject jsonObject = null;
		try{	
			// Only the Retail interface type is handled; any other type returns null.
			if("Retail".equals(interfaceout.getInterfacesup())){//昊信接口
				String app_act  = "crm/coupon/get";//领取优惠券
				String url = interfaceout.getUrlsup();
				String app_key = interfaceout.getKeysup();
				String app_secret = interfaceout.getPassword();
				long time = new Date().getTime();//13位
				String sign = "";
				// Parameters sorted by name come out as customer_code, key, record_code,
				// timestamp; each name and value are joined, wrapped as app_key plus that plus
				// app_secret, and hashed with md5_3.
				Map<String ,String> map = new TreeMap<String, String>(new Comparator<String>() {
					@Override
					public int compare(String obj1, String obj2) {
						// 升序排序
						return obj1.compareTo(obj2);
					}
				});
				map.put("timestamp", String.valueOf(time));
				map.put("key", app_key);	
				map.put("customer_code", customer_code);	
				map.put("record_code", record_code);	
				for (Map.Entry<String, String> entry : map.entrySet()) {	
					sign += entry.getKey() + entry.getValue();
				}	
				sign=new FunctionTextMd5().md5_3(app_key+sign+app_secret);
				url += "?app_act="+app_act+"&timestamp="+time+"&key="+app_key+"&sign="+sign+"&customer_code="+customer_code+"&record_code="+record_code ;
				try {
					String ret = "";
					URL urllink = new URL(url);	
					URLConnection uc = urllink.openConnection();
					// setDoOutput turns the request into a POST with an empty body, and all
					// parameters travel in the query string.
					uc.setDoOutput(true);
					OutputStream raw = uc.getOutputStream();
					OutputStream buf = new BufferedOutputStream(raw);
					OutputStreamWriter out = new OutputStreamWriter(buf, "utf-8");
					out.write("");
					out.flush();
					out.close();
					try (InputStream in = new BufferedInputStream(uc.getInputStream())) {
					Reader r = new InputStreamReader(in, "utf-8");
					int c;		  
					while ((c = r.read()) != -1) {
						ret += (char)c;
					}
					in.close();	
					}
					jsonObject = JSONObject.fromObject(ret.toString());
					// Reading status checks the reply: when the key is missing, net.sf.json throws
					// and the catch below makes the result null.
					jsonObject.getString("status");
				} catch (Exception  e) {
					jsonObject = null;
				}
			}		
		}catch(Exception e){
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}
	
	/**
	 * 保存礼品卡信息，增加优惠券发行张数
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public String savegiftcard(Giftcardetd giftcard,String userno) throws Exception{
		WGiftcard card = giftcard.getWgiftcard();
		// A begin time after the end time is rejected; equal times pass.
		if(card.getBegintime().getTime()>card.getEndtime().getTime()){
			throw new Exception("结束时间不能小于开始时间。");
		}
		List<WGiftcardticket> tickets = giftcard.getGiftcardtickets();
		// A giftcardid of 0 means a new definition; any other value edits the existing one.
		if(card.getGiftcardid()==0){//insert		
			String giftcardid = procedureDao.generateTableID("W_GiftCard", "GiftCardID");
			card.setGiftcardid(Integer.valueOf(giftcardid));
			card.setCreated(new Date());
			card.setCreater(userno);
			wGiftcardMapper.insertSelective(card);
			for(WGiftcardticket ticket:tickets){	
				// A link key of 0 is cleared so the insert does not use it.
				if(ticket.getGiftcardticketid()!=null&&ticket.getGiftcardticketid()==0){//主键为0
					ticket.setGiftcardticketid(null);
				}
				// Links without a positive ticket id are ignored.
				if(ticket.getTicketid()!=null&&ticket.getTicketid()>0){	//优惠券id不为空
					WTicket ticket2 = wTicketMapper.selectByPrimaryKey(ticket.getTicketid());
					if(ticket2==null){
						throw new Exception("优惠券信息有误。");
					}
					// Each coupon's issued count grows by cards times qty, with a null qty
					// counting as 1, and must not exceed its printed stock: sendout 100 with 50
					// cards at qty 2 gives 200, rejected if pringting is 150.
					int num = ticket2.getSendout()+card.getPringnum()*(ticket.getQty()==null?1:ticket.getQty());
					if(ticket2.getPringting()<num){//优惠券剩余数量不足
						throw new Exception("优惠券“"+ticket2.getTicketname()+"”的数量不够，提交失败。");
					}
					ticket2.setSendout(num);
					wTicketMapper.updateByPrimaryKeySelective(ticket2);
					ticket.setGiftcardid(Integer.valueOf(giftcardid));
					wGiftcardticketMapper.insertSelective(ticket);
				}
			}		
			
			// One numbered card per printed card, created unsold (status 0).
			for(int i=1;i<=card.getPringnum();i++){
				WGiftcardvip vipcard = new WGiftcardvip();
				vipcard.setGiftcardid(Integer.valueOf(giftcardid));
				vipcard.setStatus(Byte.valueOf("0"));
				//生成激活码以及激活密码
				String pwd = String.valueOf(CommonUtil.getRandom(8));
				pwd = Encryption.encrypt(pwd);
				String cardno = "";
				// Random 10-digit card number; a failed insert is retried with a new number only
				// when that number already exists, and any other failure is rethrown and rolls
				// everything back.
				while(true){
					try{
						cardno = String.valueOf(CommonUtil.getRandom(10));							
						vipcard.setGiftcardno(cardno);
						vipcard.setActivepwd(pwd);
						wGiftcardvipMapper.insertSelective(vipcard);
						break;
					}catch(Exception ex){
						WGiftcardvip vp = wGiftcardvipMapper.selectByPrimaryKey(cardno);
						if(vp==null) {
							throw ex;
						}
					}
				}
			}
		}else{//edit
			Integer giftcardid = card.getGiftcardid();
			// The old state is read before the update so count differences can be worked out.
			WGiftcard scard = wGiftcardMapper.selectByPrimaryKey(giftcardid);
			wGiftcardMapper.updateByPrimaryKeySelective(card);
			for(WGiftcardticket ticket:tickets){
				if(ticket.getGiftcardticketid()!=null&&ticket.getGiftcardticketid()==0){//主键为零
					ticket.setGiftcardticketid(null);
				}
				ticket.setGiftcardid(giftcardid);
				// No link key but a ticket id: a new link, with stock reserved as on insert.
				if(ticket.getGiftcardticketid()==null){
					if(ticket.getTicketid()!=null){//新增优惠券
						WTicket ticket2 = wTicketMapper.selectByPrimaryKey(ticket.getTicketid());
						if(ticket2==null){
							throw new Exception("优惠券信息有误。");
						}
						int num = ticket2.getSendout() + card.getPringnum()*(ticket.getQty()==null?1:ticket.getQty());
						if(ticket2.getPringting()<num){
							throw new Exception("优惠券“"+ticket2.getTicketname()+"”的数量不够，提交失败。");
						}
						ticket2.setSendout(num);
						wTicketMapper.updateByPrimaryKeySelective(ticket2);
						wGiftcardticketMapper.insertSelective(ticket);
					}
				}else{
					// Link key without a ticket id: the link is deleted and its old reservation of
					// old card count times qty is released.
					if(ticket.getTicketid()==null&&ticket.getGiftcardticketid()!=null){//删除优惠券
						WGiftcardticket giftcardticket = wGiftcardticketMapper.selectByPrimaryKey(ticket.getGiftcardticketid());
						if(giftcardticket!=null){
							WTicket ticket2 = wTicketMapper.selectByPrimaryKey(giftcardticket.getTicketid());
							if(ticket2!=null){
								ticket2.setSendout(ticket2.getSendout()-scard.getPringnum()*(giftcardticket.getQty()==null?1:giftcardticket.getQty()));
								wTicketMapper.updateByPrimaryKeySelective(ticket2);
							}
						}						
						wGiftcardticketMapper.deleteByPrimaryKey(ticket.getGiftcardticketid());
					}else{//修改礼品卡优惠券
						WTicket ticket2 = wTicketMapper.selectByPrimaryKey(ticket.getTicketid());
						if(ticket2==null){
							throw new Exception("优惠券信息有误。");
						}
						WGiftcardticket giftcardticket = wGiftcardticketMapper.selectByPrimaryKey(ticket.getGiftcardticketid());
						if(giftcardticket==null){
							throw new Exception("礼品卡的优惠券信息有误，请刷新重试。");
						}
						// Same coupon: only a change of card count moves the reservation, by the
						// difference times the stored qty; 50 to 80 cards at qty 2 with sendout
						// 100 gives 160.
						if(giftcardticket.getTicketid().longValue()==ticket.getTicketid().longValue()){//券种类没变
							if(scard.getPringnum().intValue()!=card.getPringnum().intValue()){//发行数量变了
								int num = (card.getPringnum() - scard.getPringnum())*(giftcardticket.getQty()==null?1:giftcardticket.getQty()) + ticket2.getSendout();
								if(ticket2.getPringting()<num){
									throw new Exception("优惠券“"+ticket2.getTicketname()+"”的数量不够，提交失败。");
								}
								ticket2.setSendout(num);
								wTicketMapper.updateByPrimaryKeySelective(ticket2);
							}
						}else{//券种类变了
							ticket2.setSendout(ticket2.getSendout()+card.getPringnum()*(ticket.getQty()==null?1:ticket.getQty()));
							wTicketMapper.updateByPrimaryKeySelective(ticket2);	
							WTicket ticket3 = wTicketMapper.selectByPrimaryKey(giftcardticket.getTicketid());
							if(ticket3!=null){
								ticket3.setSendout(ticket3.getSendout()-scard.getPringnum()*(giftcardticket.getQty()==null?1:giftcardticket.getQty()));
								wTicketMapper.updateByPrimaryKeySelective(ticket3);
							}
						}	
						wGiftcardticketMapper.updateByPrimaryKeySelective(ticket);
					}
				}
			}
			// Fewer cards: refused when more cards are already sold or activated than the new
			// count; otherwise unsold cards are deleted in query order until the difference is
			// gone.
			if(scard.getPringnum()>card.getPringnum()){//减数量
				WGiftcardvipExample example = new WGiftcardvipExample();				
				example.createCriteria().andGiftcardidEqualTo(giftcardid);
				List<WGiftcardvip> cards = wGiftcardvipMapper.selectByExample(example);
				int i = 0;
				for(WGiftcardvip vp:cards){
					if(vp.getStatus()>0) i++;
				}
				if(i>card.getPringnum()) throw new Exception("已售出卡的数量大于发行数量，修改失败。");//已经销售出卡不能删除
				int delnum = scard.getPringnum() - card.getPringnum();
				for(WGiftcardvip vp:cards){
					if(vp.getStatus()==0){
						wGiftcardvipMapper.deleteByPrimaryKey(vp.getGiftcardno());
						if(--delnum==0) break;
					}
				}
				
			}else if(scard.getPringnum()<card.getPringnum()){//加数量
				int addnum = card.getPringnum() - scard.getPringnum();
				for(int i=1;i<=addnum;i++){
					WGiftcardvip vipcard = new WGiftcardvip();
					vipcard.setGiftcardid(giftcardid);
					vipcard.setStatus(Byte.valueOf("0"));
					//生成激活码以及激活密码
					String pwd = String.valueOf(CommonUtil.getRandom(8));
					pwd = Encryption.encrypt(pwd);
					String cardno = "";
					while(true){
						try{
							cardno = String.valueOf(CommonUtil.getRandom(10));							
							vipcard.setGiftcardno(cardno);
							vipcard.setActivepwd(pwd);
							wGiftcardvipMapper.insertSelective(vipcard);
							break;
						}catch(Exception ex){
							WGiftcardvip vp = wGiftcardvipMapper.selectByPrimaryKey(cardno);
							if(vp==null) {
								throw ex;
							}
						}
					}
				}
			}
		}
		// Always an empty string; failures surface as exceptions.
		return "";
	}
	
	@Override
	@Transactional(rollbackFor = Exception.class)
	public JsonMessage delGiftCard(String giftcardid){
		// Deletes a definition only when no card was sold or activated, releasing each linked
		// coupon's reservation of card count times qty.
		JsonMessage jsonMessage = new JsonMessage();
		try{
			WGiftcard card = selectByPrimaryKey(Integer.valueOf(giftcardid));//根据id查询礼品卡信息
			if(card!=null){
				if(card.getSendnum()<=0&&card.getActivenum()<=0){//没有已售出的卡并且没有已激活的卡					
					WGiftcardticketExample example = new WGiftcardticketExample();
					example.createCriteria().andGiftcardidEqualTo(Integer.valueOf(giftcardid));
					List<WGiftcardticket> tickets = wGiftcardticketMapper.selectByExample(example);
					for(WGiftcardticket tk:tickets){
						WTicket ticket2 = wTicketMapper.selectByPrimaryKey(tk.getTicketid());
						if(ticket2!=null){
							ticket2.setSendout(ticket2.getSendout()-card.getPringnum()*(tk.getQty()==null?1:tk.getQty()));
							wTicketMapper.updateByPrimaryKeySelective(ticket2);
						}
					}								
					// Only the definition row is removed here.
					deleteByPrimaryKey(Integer.valueOf(giftcardid));
					jsonMessage.setCode("1");
					jsonMessage.setMessage("删除成功。");
				}else{
					jsonMessage.setCode("0");
					jsonMessage.setMessage("已有销售的卡不能删除。");
				}
			}else{
				jsonMessage.setCode("0");
				jsonMessage.setMessage("卡信息有误，删除失败。");
			}			
		}catch(Exception e){				
			// Any exception, including an id string that is not a number, marks the transaction
			// rollback-only and reports failure instead of rethrowing.
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			jsonMessage.setCode("0");
			jsonMessage.setMessage("删除失败。");
		}
		return jsonMessage;
	}
	
	/**
	 * Clears every entry of myCache after the import returns normally.
	 */
	@CacheEvict(value="myCache",allEntries=true)
	@Override
	public String inputCards(HttpServletRequest request,String excelFileName,WUser aUser) throws Exception {
		// Reads Sheet1 of the upload, mapping column 卡号 to giftcardno, and records each card as
		// sold through salesgiftcard.
		HashMap<String,Object> fieldMap = new HashMap<String, Object>();
		fieldMap.put("卡号", "giftcardno");
		List<Object> excelobj = excelFile.ExcelToClass(request, excelFileName,"Sheet1", "com.telmedor.ws.data.entity.WGiftcardvip",fieldMap);
		// Counting starts at 2, so the first data row is reported as row 2.
		int rowid=2;
		String returnmsg = "";
		for(Object object: excelobj){
			WGiftcardvip cd = (WGiftcardvip) object;
			String msg = salesgiftcard(cd.getGiftcardno());
			if(!msg.equals("")){
				// Messages are appended, separated by <br/>, while the text is under 300
				// characters; after that a single <br/>…… marker is added once and later errors
				// are dropped.
				if(returnmsg.length()<300){
					if(!returnmsg.equals("")){
						returnmsg = returnmsg + "<br/>";
					}
					returnmsg = returnmsg + "第" + String.valueOf(rowid) + "行：" + msg + "；";
				}else{
					if(!returnmsg.endsWith("……")){
						returnmsg = returnmsg + "<br/>……";
					}
				}				
			}
			rowid++;
		}
		// The import is logged once, whatever the per-row results.
		logsService.insert(new Date(), (byte)1, aUser.getUserid(), aUser.getUsername(), 308, "礼品卡", 308006, "导入礼品卡","");
		return returnmsg;
	}
	
	/**
	 * 销售礼品卡（接口或导入）
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public String salesgiftcard(String cardno){
		// Returns an empty string on success or a message otherwise, and never throws, because
		// every exception becomes a failure message.
		String result = "";
		try{
			WGiftcardvip wGiftcardvip = wGiftcardvipMapper.selectByPrimaryKey(cardno);
			// Only unsold cards (status 0) can be sold; status 1 is reported as already sold and
			// any other status as already activated.
			if(wGiftcardvip.getStatus()==(byte)0){
				Date date = new Date();
				wGiftcardvip.setPaytype((byte)3);
				wGiftcardvip.setBuytime(date);
				wGiftcardvip.setStatus((byte)1);
				WGiftcard wGiftcard = wGiftcardMapper.selectByPrimaryKey(wGiftcardvip.getGiftcardid());
				// Only type 2 definitions may be imported; the return comes before any update, so
				// the card stays unsold.
				if(wGiftcard.getType()!=(byte)2){
					return "非实物卡["+cardno+"]不能导入 ";
				}
				wGiftcardvipMapper.updateByPrimaryKeySelective(wGiftcardvip);
				//设置卡发行量
				Integer sendnum = wGiftcard.getSendnum()==null?0:wGiftcard.getSendnum();
				// Selling raises only sendnum; activation raises activenum later.
				wGiftcard.setSendnum(sendnum+1);
				wGiftcardMapper.updateByPrimaryKeySelective(wGiftcard);	
				result = "";
			}else{
				result = "卡号["+cardno+"]导入前"+(wGiftcardvip.getStatus()==(byte)1?"已售出":"已激活")+"，不能重复导入";
			}
		}catch(Exception e){
			// A card number with no row fails on the status read and ends here with the failure
			// message.
			e.printStackTrace();
			result = "卡号["+cardno+"]导入失败";
		}
		return result;
	}
	
	@Override
	public void guidgainchk(String month){
		// Same month range as guidgainlist but on unaliased BuyTime, passed straight to the
		// mapper.
		String conditions = " BuyTime>=convert(datetime,'"+escapeSql(month)+"-01') and BuyTime<dateadd(m,1,convert(datetime,'"+escapeSql(month)+"-01'))";
		wGiftcardMapper.guidgainchk(conditions);
	}
	
	@Override
	public Integer guidgainCount(String month){
		// Counts rows in the same month range, again with unaliased BuyTime.
		String conditions = " BuyTime>=convert(datetime,'"+escapeSql(month)+"-01') and BuyTime<dateadd(m,1,convert(datetime,'"+escapeSql(month)+"-01'))";
		return wGiftcardMapper.guidgainCount(conditions);
	}
	
	//SQL字符串常量中的单引号转义
	private static String escapeSql(String value){
		// Doubles every single quote so the value stays one SQL string literal, so a'b becomes
		// a''b; null stays null.
		return value==null?null:value.replace("'", "''");
	}
}
