/*
 * Records a member's lucky-draw result for a promotion and delivers the prize. getprize first
 * updates the member's draw counters. Then, holding a lock on the class, it checks and increments
 * the prize row's given-out count. Finally it stores a gift row, and for coupon, points and
 * stored-value prizes sendgift's result code decides whether that row is marked received. sendgift
 * picks a delivery route from the active outbound-interface rows and falls back to local ledger
 * inserts when none are active. myGifts pages a member's goods prizes with hand-built SQL, and the
 * CRUD methods pass straight through to the gift mapper.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.api.IMyRegentApiService;
import com.telmedor.ws.api.IZhxApiService;
import com.telmedor.ws.api.IZhxF100ApiService;
import com.telmedor.ws.api.impl.BaisonApiService;
import com.telmedor.ws.base.MultipleDataSource;
import com.telmedor.ws.data.dao.DeductsalespointMapper;
import com.telmedor.ws.data.dao.DepartmentMapper;
import com.telmedor.ws.data.dao.VipMapper;
import com.telmedor.ws.data.dao.VipdepositlogMapper;
import com.telmedor.ws.data.dao.WConfigMapper;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.dao.WLuckyMapper;
import com.telmedor.ws.data.dao.WLuckyenterMapper;
import com.telmedor.ws.data.dao.WStoreMapper;
import com.telmedor.ws.data.dao.WTicketMapper;
import com.telmedor.ws.data.dao.WVipgiftMapper;
import com.telmedor.ws.data.dao.WVipticketMapper;
import com.telmedor.ws.data.entity.Deductsalespoint;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.Vipdepositlog;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.data.entity.WLucky;
import com.telmedor.ws.data.entity.WLuckyKey;
import com.telmedor.ws.data.entity.WLuckyenter;
import com.telmedor.ws.data.entity.WLuckyenterExample;
import com.telmedor.ws.data.entity.WStore;
import com.telmedor.ws.data.entity.WStoreExample;
import com.telmedor.ws.data.entity.WTicket;
import com.telmedor.ws.data.entity.WVipgift;
import com.telmedor.ws.data.entity.WVipgiftExample;
import com.telmedor.ws.data.entity.WVipticket;
import com.telmedor.ws.data.entity.WVipticketExample;
import com.telmedor.ws.service.IWVipGiftService;
import com.telmedor.ws.util.DBUtil;
import com.telmedor.ws.util.PagingView;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.stereotype.Service;

/**
 * Registered under an explicit bean name; every collaborator below is field-injected, and the
 * class holds no other state.
 */
@Service("WVipGiftService")
public class WVipGiftService implements IWVipGiftService
{

	@Autowired
	WVipgiftMapper wVipgiftMapper;
	
	@Autowired
	WLuckyenterMapper wLuckyenterMapper;
	
	@Autowired
    VipMapper vipMapper;
	
	@Autowired
	WVipticketMapper wVipticketMapper;
	
	@Autowired
	WTicketMapper wTicketMapper;
	
	/**
	 * Delivers coupons in sendgift; an exception thrown there is turned into result code 3 instead
	 * of propagating.
	 */
	@Autowired
	WTicketService wTicketService;
	
	@Autowired
	BaisonApiService baisonApiService;
	
	@Autowired
	WInterfaceoutMapper wInterfaceoutMapper;
	
	@Autowired
	DeductsalespointMapper deductsalespointMapper;
	
	@Autowired
	VipdepositlogMapper vipdepositlogMapper;
	
	@Autowired
	WLuckyMapper wLuckyMapper;
	
	@Autowired
	WStoreMapper wStoreMapper;
	
	/**
	 * Used only by the points route that writes straight into another data source instead of
	 * calling a remote interface.
	 */
	@Autowired
	DBUtil dbUtil;
	
	/**
	 * Used by the points and stored-value routes that authenticate with the interface row's URL,
	 * key and password.
	 */
	@Autowired
	IMyRegentApiService iMyRegentApiService;
	
	@Autowired
	IZhxApiService iZhxApiService;
	
	@Autowired
	IZhxF100ApiService iZhxF100ApiService;
	
	/**
	 * Together with departmentMapper, resolves the department code for stored-value prizes on the
	 * version-specific route: config row 30 holds the department id.
	 */
	@Autowired
	WConfigMapper wConfigMapper;
	
	@Autowired
	DepartmentMapper departmentMapper;
	
	/**
	 * The CRUD methods down to updateByPrimaryKey delegate unchanged to the gift mapper and return
	 * its result.
	 */
	@Override
	public int countByExample(WVipgiftExample example)
	{
		return wVipgiftMapper.countByExample(example);
	}

	@Override
	public int deleteByPrimaryKey(Integer vipgiftid)
	{
		return wVipgiftMapper.deleteByPrimaryKey(vipgiftid);
	}

	@Override
	public int insert(WVipgift record)
	{
		return wVipgiftMapper.insert(record);
	}
	
	@Override
    public int insertSelective(WVipgift record)
    {
    	return wVipgiftMapper.insertSelective(record);
    }
	
	@Override
    public List<WVipgift> selectByExample(WVipgiftExample example)
    {
        return wVipgiftMapper.selectByExample(example);
    }	
	
	@Override
    public WVipgift selectByPrimaryKey(Integer vipgiftid)
    {
    	return wVipgiftMapper.selectByPrimaryKey(vipgiftid);
    }
    
	@Override
    public int updateByPrimaryKeySelective(WVipgift record)
    {
		return wVipgiftMapper.updateByPrimaryKeySelective(record);
    }
    
	@Override
    public int updateByPrimaryKey(WVipgift record)
	{
		return wVipgiftMapper.updateByPrimaryKey(record);
	}
	
	/**
	 * After a call that returns normally, Spring removes the cached entry keyed by this promotion
	 * id, so the next read of the promotion reloads it; if the method throws, the entry stays.
	 */
	@Override
	@CacheEvict(value = "myCache", key="'promotionsid'+#promotionsid")
	public JsonMessage getprize(String promotionsid,String vipid,String luckyid,String luckytype,String ticketid,String luckynum,String goodsid,String promotionstype)
	{
		JsonMessage jsonMessage = new JsonMessage();
		Date date = new Date();
		WLuckyenterExample luckyenterExample = new WLuckyenterExample();
		// At most one entry row per promotion and member is expected; only the first match is
		// updated.
		luckyenterExample.createCriteria().andPromotionsidEqualTo(Integer.valueOf(promotionsid)).andVipidEqualTo(vipid);
		List<WLuckyenter> luckyenterslist = wLuckyenterMapper.selectByExample(luckyenterExample);
		if(luckyenterslist.size()>0)
		{
			WLuckyenter wLuckyenter = luckyenterslist.get(0);
			// Every draw is counted, and any non-zero type also counts as a win, before stock is
			// checked, so a draw later refused as exhausted is still counted.
			wLuckyenter.setDrawtimes(wLuckyenter.getDrawtimes() + 1);
			if(!"0".equals(luckytype))
			{
				wLuckyenter.setWinningtime(wLuckyenter.getWinningtime() + 1);
			}
			Calendar c1 = Calendar.getInstance();
			Calendar c2 = Calendar.getInstance();
			c1.setTime(wLuckyenter.getLasttime());
			c2.setTime(date);
			// Same calendar day means equal day-of-year and equal year. Last draw on 5 March and
			// now 5 March adds one to currenttime. A last draw on 4 March resets it to 1 when
			// promotionstype is 1, so for that type currenttime counts today's draws, while other
			// types keep adding.
			int day1=c1.get(Calendar.DAY_OF_YEAR);
			int day2=c2.get(Calendar.DAY_OF_YEAR);
			int between = day2-day1;
			between = Math.abs(between);
			if(between==0 && c1.get(Calendar.YEAR)==c2.get(Calendar.YEAR))
			{
				wLuckyenter.setCurrenttime(wLuckyenter.getCurrenttime() + 1);
			}
			else
			{
				if("1".equals(promotionstype))
				{
					wLuckyenter.setCurrenttime(1);
				}
				else
				{
					wLuckyenter.setCurrenttime(wLuckyenter.getCurrenttime() + 1);
				}
			}
			// lasttime must be written after the comparison above, since it is the reference for
			// the next call's same-day test.
			wLuckyenter.setLasttime(date);
			wLuckyenterMapper.updateByPrimaryKeySelective(wLuckyenter);
		}
		else
		{
			// First draw for this member in this promotion: every counter starts at 1, except the
			// win count, which starts at 0 on a miss.
			WLuckyenter wLuckyenter = new WLuckyenter();
			wLuckyenter.setPromotionsid(Integer.valueOf(promotionsid));
			wLuckyenter.setVipid(vipid);
			wLuckyenter.setDrawtimes(1);
			if(!"0".equals(luckytype))
			{
				wLuckyenter.setWinningtime(1);
			}
			else
			{
				wLuckyenter.setWinningtime(0);
			}
			
			wLuckyenter.setFirstentertime(date);
			wLuckyenter.setLasttime(wLuckyenter.getFirstentertime());
			wLuckyenter.setCurrenttime(1);
			
			wLuckyenterMapper.insertSelective(wLuckyenter);
		}
		
		WLuckyKey key = new WLuckyKey();
		key.setPromotionsid(Integer.valueOf(promotionsid));
		key.setLuckyid(Byte.valueOf(luckyid));
		// The class-level lock makes the read, stock check and increment of the prize row one step
		// for threads of this JVM, so two draws cannot both take the last unit; the promotion and
		// luckyid must name an existing prize row.
		synchronized (WVipGiftService.class)
		{
		WLucky wLucky = wLuckyMapper.selectByPrimaryKey(key);
		
		// Null counters read as 0, and a lucktotal of 0 means no cap, because the limit check
		// below runs only when lucktotal is positive.
		int luckgiveout = wLucky.getLuckgiveout() == null ? 0 : wLucky.getLuckgiveout();
		int lucktotal = wLucky.getLucktotal() == null ? 0 : wLucky.getLucktotal();
		
		int num = lucktotal - luckgiveout;
		
		// Goods prizes also need store stock: quantities across every store row of the prize's
		// goods are summed, and a total of 0 or less returns code 4 without touching the given-out
		// count.
		if("4".equals(luckytype))
		{
			WStoreExample wStoreExample = new WStoreExample();
			wStoreExample.createCriteria().andGoodsidEqualTo(wLucky.getGoodsid());
			List<WStore> wStoreslist = wStoreMapper.selectByExample(wStoreExample);
			
			int allstore = 0;
			
			for(int i=0;i<wStoreslist.size();i++)
			{
				allstore += wStoreslist.get(i).getQuantity();
			}
			
			if(allstore<=0)
			{
				jsonMessage.setCode("4");
				jsonMessage.setMessage("奖品数量已抽完");
				return jsonMessage;
			}
		}
		
		// Example: lucktotal 10 and luckgiveout 10 give num 0, so the draw is refused with code 4,
		// or code 1 for a miss; with luckgiveout 9, num is 1 and the count goes to 10.
		if(lucktotal>0)
		{
			if(num<=0)
			{
				if(!"0".equals(luckytype))
				{
					jsonMessage.setCode("4");
					jsonMessage.setMessage("奖品数量已抽完");
				}
				else
				{
					jsonMessage.setCode("1");
					jsonMessage.setMessage("没抽中");
				}
				
				return jsonMessage;
			}
		}
		
		// Reached for misses as well, so a miss also increments the given-out count.
		wLucky.setLuckgiveout(luckgiveout + 1);
		
		wLuckyMapper.updateByPrimaryKeySelective(wLucky);
		}
		
		// The gift row is built after the lock is released; size and color are fixed to 0 for
		// every kind.
		WVipgift wVipgift = new WVipgift();
		wVipgift.setPromotionsid(Integer.valueOf(promotionsid));
		wVipgift.setVipid(vipid);
		wVipgift.setLuckytype(Byte.valueOf(luckytype));
		wVipgift.setSizeid("0");
		wVipgift.setColorid("0");
		// A miss returns before any gift row is stored.
		if("0".equals(luckytype))
		{
			jsonMessage.setCode("1");
			jsonMessage.setMessage("没抽中");
			return jsonMessage;
			
		}else if("1".equals(luckytype))
		{
			wVipgift.setGoodsid("0");
			wVipgift.setTicketid(Long.valueOf(ticketid));
			wVipgift.setLuckynum(BigDecimal.ZERO);
			wVipgift.setLuckytime(date);
			// The gift row is inserted whether or not delivery worked; received is 1 only when
			// sendgift returned code 1, and sendgift's own code and message become this method's
			// result.
			jsonMessage = sendgift(vipid, luckytype, ticketid, luckynum);
			if("1".equals(jsonMessage.getCode()))
			{
				wVipgift.setReceived(Byte.valueOf("1"));
			}
			else
			{
				wVipgift.setReceived(Byte.valueOf("0"));
			}
			wVipgiftMapper.insertSelective(wVipgift);
		}else if("2".equals(luckytype))
		{
			// new BigDecimal rejects a malformed amount before anything is delivered; no ticket id
			// is stored for this kind.
			wVipgift.setLuckynum(new BigDecimal(luckynum));
			wVipgift.setGoodsid("0");
			wVipgift.setLuckytime(date);
			jsonMessage = sendgift(vipid, luckytype, ticketid, luckynum);
			if("1".equals(jsonMessage.getCode()))
			{
				wVipgift.setReceived(Byte.valueOf("1"));
			}
			else
			{
				wVipgift.setReceived(Byte.valueOf("0"));
			}
			wVipgiftMapper.insertSelective(wVipgift);
		}else if("3".equals(luckytype))
		{
			wVipgift.setGoodsid("0");
			wVipgift.setLuckynum(new BigDecimal(luckynum));
			wVipgift.setLuckytime(date);
			jsonMessage = sendgift(vipid, luckytype, ticketid, luckynum);
			if("1".equals(jsonMessage.getCode()))
			{
				wVipgift.setReceived(Byte.valueOf("1"));
			}
			else
			{
				wVipgift.setReceived(Byte.valueOf("0"));
			}
			wVipgiftMapper.insertSelective(wVipgift);
		}
		else
		{
			// Any type outside 0 to 3 is stored as an unreceived goods prize and reported as a win
			// with code 1; nothing is delivered here.
			wVipgift.setGoodsid(goodsid);
			wVipgift.setLuckynum(BigDecimal.ZERO);
			wVipgift.setLuckytime(date);
			wVipgift.setReceived(Byte.valueOf("0"));
			wVipgiftMapper.insertSelective(wVipgift);
			jsonMessage.setCode("1");
			jsonMessage.setMessage("中奖啦");
		}
		
		return jsonMessage;
	}
	
	/**
	 * Delivers a coupon, points or stored value and reports the outcome as code 1 delivered, 2
	 * coupon limit or stock reached, or 3 delivery failed. For any other luckytype nothing is done
	 * and the message is returned as constructed. The member's fields are read directly, so vipid
	 * must name an existing member.
	 */
	public JsonMessage sendgift(String vipid,String luckytype,String ticketid,String luckynum)
	{
		JsonMessage jsonMessage = new JsonMessage();
		Vip vip = vipMapper.selectByPrimaryKey(vipid);
		if("1".equals(luckytype))
		{
			WTicket wTicket = wTicketMapper.selectByPrimaryKey(Long.valueOf(ticketid));
			WVipticketExample vipticketExample = new WVipticketExample();
			// The member's existing rows for this ticket show how many of it they already hold.
			vipticketExample.createCriteria().andTicketidEqualTo(Long.valueOf(ticketid)).andVipidEqualTo(vip.getVipid());
			List<WVipticket> wViptickets = wVipticketMapper.selectByExample(vipticketExample);
			if(wViptickets.size()>0)
			{
				// A member who already holds some must stay under the per-member limit parvip:
				// with parvip 2 and two held, code 2 is returned; a member holding none skips this
				// test.
				if(wTicket.getParvip()>wViptickets.size())
				{
					// A printed count not above the sent count means none are left, so nothing is
					// sent.
					if(wTicket.getPringting()<=wTicket.getSendout())
					{
						jsonMessage.setCode("2");
						jsonMessage.setMessage("此优惠券已被领完！");
					}
					else
					{
						//给会员优惠卷
						try
						{
							// Any exception from sending becomes code 3 rather than reaching
							// getprize.
							wTicketService.couponsend(vip, Long.valueOf(ticketid), "", 1);
							jsonMessage.setCode("1");
							jsonMessage.setMessage("抽中优惠券");
						}
						catch (Exception e)
						{
							jsonMessage.setCode("3");
							jsonMessage.setMessage("领取优惠券失败");
						}
					}
				}
				else
				{
					jsonMessage.setCode("2");
					jsonMessage.setMessage("您已超过此优惠券的每人限领数！");
				}
			}
			else
			{
				if(wTicket.getPringting()<=wTicket.getSendout())
				{
					jsonMessage.setCode("2");
					jsonMessage.setMessage("此优惠券已被领完！");
				}
				else
				{
					//给会员优惠卷
					try
					{
						wTicketService.couponsend(vip, Long.valueOf(ticketid), "", 1);
						jsonMessage.setCode("1");
						jsonMessage.setMessage("抽中优惠券");
					}
					catch (Exception e)
					{
						jsonMessage.setCode("3");
						jsonMessage.setMessage("领取优惠券失败");
					}
				}
			}
		}else if("2".equals(luckytype))
		{
			WInterfaceoutExample interfaceoutExample = new WInterfaceoutExample();
			// Only interface rows flagged active take part in choosing a delivery route.
			interfaceoutExample.createCriteria().andActiveEqualTo(Byte.valueOf("1"));
			List<WInterfaceout> interfaceouts = wInterfaceoutMapper.selectByExample(interfaceoutExample); 
			if(interfaceouts.size()>0)
			{
				WInterfaceout wInterfaceout = new WInterfaceout();
				// Each of the three subsystem checks overwrites the choice, so the last active row
				// in list order whose subsystem matches any of them wins. If none matches, the
				// chosen object is blank, no branch below sets a code, and the message is returned
				// without one.
				for(int i=0;i<interfaceouts.size();i++)
				{
					if("VIP".equals(interfaceouts.get(i).getSubsystem()))
					{
						wInterfaceout = interfaceouts.get(i);
					}
					if("REGENT".equals(interfaceouts.get(i).getSubsystem()))
					{
						wInterfaceout = interfaceouts.get(i);
					}
					if("Zhx".equals(interfaceouts.get(i).getSubsystem()))
					{
						wInterfaceout = interfaceouts.get(i);
					}
				}
				if(wInterfaceout!=null)
				{
					// Success is judged by the status field being 1; a null reply or any other
					// status gives code 3.
					if("VIP".equals(wInterfaceout.getSubsystem()))
					{
						//给会员分数
						JSONObject jsonObject = baisonApiService.givepoint("幸运抽奖赠送", vip.getVipno(), "", luckynum, wInterfaceout);
						if(jsonObject!=null)
						{
							String status = jsonObject.getString("status");
							if("1".equals(status))
							{
								jsonMessage.setCode("1");
								jsonMessage.setMessage("抽中积分");
							}
							else
							{
								jsonMessage.setCode("3");
								jsonMessage.setMessage("赠送积分失败");
							}
						}	
						else
						{
							jsonMessage.setCode("3");
							jsonMessage.setMessage("赠送积分失败");
						}
					}
					else if("REGENT".equals(wInterfaceout.getSubsystem()) && wInterfaceout.getUrlsup()!=null && !"".equals(wInterfaceout.getUrlsup()) && wInterfaceout.getKeysup()!=null && !"".equals(wInterfaceout.getKeysup()) && wInterfaceout.getPassword()!=null && !"".equals(wInterfaceout.getPassword()))
					{
						//给会员分数---通过接口
						JSONObject jsonObject = iMyRegentApiService.VIPAddIntegral(wInterfaceout.getUrlsup(),wInterfaceout.getKeysup(),wInterfaceout.getPassword(), vip.getVipno(), luckynum, "幸运抽奖赠送");
						// Reached only when URL, key and password on the row are all non-empty;
						// success is a flag of 1 in the reply.
						if(jsonObject!=null)
						{
							String flag1 = jsonObject.getString("flag");
							if("1".equals(flag1))
							{
								jsonMessage.setCode("1");
								jsonMessage.setMessage("抽中积分");
							}
							else
							{
								jsonMessage.setCode("3");
								jsonMessage.setMessage("赠送积分失败");
							}
						}	
						else
						{
							jsonMessage.setCode("3");
							jsonMessage.setMessage("赠送积分失败");
						}
					}
					else if("REGENT".equals(wInterfaceout.getSubsystem()))
					{
						// Same subsystem without full credentials: points are written straight
						// into a second data source. The key is switched back in both the normal
						// and the exception path so later queries use the default source again.
						// The code is set to 1 whether or not the write threw.
						try
						{
							//给会员分数---连直管店数据库
							MultipleDataSource.setDataSourceKey("dataSource3");//根据key,切换到指定的数据源
							dbUtil.fx_VIPPoint_add(vip.getVipno(), new BigDecimal(luckynum), "幸运抽奖赠送");
							MultipleDataSource.setDataSourceKey("dataSource");//根据key,切换到指定的数据源
						}
						catch (Exception e)
						{
							e.printStackTrace();
							MultipleDataSource.setDataSourceKey("dataSource");//根据key,切换到指定的数据源
						}
						
						jsonMessage.setCode("1");
						jsonMessage.setMessage("抽中积分");
					}
					else if("Zhx".equals(wInterfaceout.getSubsystem()))
					{
						// The version field chooses between two services whose replies differ, a
						// boolean Success here and a string success of 1 in the other branch; a
						// null or empty reply is a failure either way.
						if("F100".equals(wInterfaceout.getVersion()))
						{
							JSONObject jsonObject = iZhxF100ApiService.ChangeVipPoint(wInterfaceout, vip, new BigDecimal(luckynum), "幸运抽奖赠送", "");
							if(null!=jsonObject&&!jsonObject.isEmpty())
							{
								boolean success = jsonObject.getBoolean("Success");
								if(success)
								{
									jsonMessage.setCode("1");
									jsonMessage.setMessage("抽中积分");
								}
								else
								{
									jsonMessage.setCode("3");
									jsonMessage.setMessage("赠送积分失败");
								}
							}
							else
							{
								jsonMessage.setCode("3");
								jsonMessage.setMessage("赠送积分失败");
							}
						}
						else
						{
							JSONObject jsonObject = iZhxApiService.ChangeVipPoint(wInterfaceout, vip, new BigDecimal(luckynum), "幸运抽奖赠送", "");
							if(null!=jsonObject&&!jsonObject.isEmpty())
							{
								String success = jsonObject.getString("success");
								if("1".equals(success))
								{
									jsonMessage.setCode("1");
									jsonMessage.setMessage("抽中积分");
								}
								else
								{
									jsonMessage.setCode("3");
									jsonMessage.setMessage("赠送积分失败");
								}
							}
							else
							{
								jsonMessage.setCode("3");
								jsonMessage.setMessage("赠送积分失败");
							}
						}
					}
				}
			}
			else
			{
				// With no active interface at all, the points are recorded locally as a deduction
				// of the negated amount with style 3: a luckynum of 50 is stored as -50.
				Deductsalespoint deductsalespoint = new Deductsalespoint();
				deductsalespoint.setVipid(vipid);
				deductsalespoint.setDeductsalespoint(new BigDecimal(luckynum).multiply(new BigDecimal(-1)));
				deductsalespoint.setDeductreason("幸运抽奖赠送");
				deductsalespoint.setDeductdate(new Date());
				deductsalespoint.setEditor("系统管理员");
				deductsalespoint.setStyle(Byte.valueOf("3"));
				deductsalespointMapper.insertSelective(deductsalespoint);
				jsonMessage.setCode("1");
				jsonMessage.setMessage("抽中积分");
			}
		}
		else if("3".equals(luckytype))
		{
			WInterfaceoutExample interfaceoutExample = new WInterfaceoutExample();
			interfaceoutExample.createCriteria().andActiveEqualTo(Byte.valueOf("1"));
			List<WInterfaceout> interfaceouts = wInterfaceoutMapper.selectByExample(interfaceoutExample); 
			// Route selection works as in the points branch, with the same last-match rule.
			if(interfaceouts.size()>0)
			{
				WInterfaceout wInterfaceout = new WInterfaceout();
				for(int i=0;i<interfaceouts.size();i++)
				{
					if("VIP".equals(interfaceouts.get(i).getSubsystem()))
					{
						wInterfaceout = interfaceouts.get(i);
					}
					if("REGENT".equals(interfaceouts.get(i).getSubsystem()))
					{
						wInterfaceout = interfaceouts.get(i);
					}
					if("Zhx".equals(interfaceouts.get(i).getSubsystem()))
					{
						wInterfaceout = interfaceouts.get(i);
					}
				}
				if(wInterfaceout!=null)
				{
					if("VIP".equals(wInterfaceout.getSubsystem()))
					{
						//给会员储值
						JSONObject jsonObject = baisonApiService.changemoney(vip.getCode(), luckynum, wInterfaceout);
						if(jsonObject!=null)
						{
							// Success here is recognised only by the fixed value checked in the
							// code field, not by a status field.
							String status = jsonObject.getString("code");
							if("A00006".equals(status))
							{
								jsonMessage.setCode("1");
								jsonMessage.setMessage("抽中储值");
							}
							else
							{
								jsonMessage.setCode("3");
								jsonMessage.setMessage("赠送储值失败");
							}
						}	
						else
						{
							jsonMessage.setCode("3");
							jsonMessage.setMessage("赠送储值失败");
						}
					}
					else if("REGENT".equals(wInterfaceout.getSubsystem()) && wInterfaceout.getUrlsup()!=null && !"".equals(wInterfaceout.getUrlsup()) && wInterfaceout.getKeysup()!=null && !"".equals(wInterfaceout.getKeysup()) && wInterfaceout.getPassword()!=null && !"".equals(wInterfaceout.getPassword()))
					{
						//给会员储值---通过接口
						JSONObject jsonObject = iMyRegentApiService.getRetailPayment(wInterfaceout.getUrlsup(),wInterfaceout.getKeysup(),wInterfaceout.getPassword());
						// Two calls are needed: the first lists payment methods and the second
						// adds the amount. If the first reply is null, its flag is not 1, or its
						// data is empty, no code is set.
						if(jsonObject!=null)
						{
							String flag1 = jsonObject.getString("flag");
							if("1".equals(flag1))
							{
								// Only the first listed payment's paymentID is used, and the
								// amount is sent with spaces stripped as a single-entry array.
								JSONArray data = jsonObject.getJSONArray("data");
								if(data!=null && data.size()>0)
								{
									JSONObject jsonObject2 = data.getJSONObject(0);
									String paymentID = jsonObject2.getString("paymentID");
									JSONObject jb = new JSONObject();
									jb.put("paymentID",paymentID);
									jb.put("amount", luckynum.replace(" ", ""));
									JSONArray jsonArray = new JSONArray();
									jsonArray.add(jb);
									JSONObject jb2 = iMyRegentApiService.VIPAddAmount(wInterfaceout.getUrlsup(),wInterfaceout.getKeysup(),wInterfaceout.getPassword(),jsonArray, vip.getVipno(), "幸运抽奖赠送");
									if(jb2!=null && "1".equals(jb2.getString("flag")))
									{
										jsonMessage.setCode("1");
										jsonMessage.setMessage("抽中储值");
									}
									else
									{
										jsonMessage.setCode("3");
										jsonMessage.setMessage("赠送储值失败");
									}
								}
							}
						}
					}
					else if("REGENT".equals(wInterfaceout.getSubsystem()))
					{
						// Without full credentials the stored value is only written to the local
						// deposit log and reported as delivered.
						Vipdepositlog vipdepositlog = new Vipdepositlog();
						vipdepositlog.setVipid(vipid);
						vipdepositlog.setDate(new Date());
						vipdepositlog.setDepositamount(new BigDecimal(luckynum));
						vipdepositlog.setMemo("幸运抽奖赠送");
						vipdepositlogMapper.insertSelective(vipdepositlog);
						jsonMessage.setCode("1");
						jsonMessage.setMessage("抽中储值");
					}
					else if("Zhx".equals(wInterfaceout.getSubsystem()))
					{
						if("F100".equals(wInterfaceout.getVersion()))
						{
							// Config row 30 must hold a department id that resolves to a
							// department, otherwise code 3; the department's trimmed code is then
							// passed along with a zero second amount.
							WConfig wConfig = wConfigMapper.selectByPrimaryKey(Short.valueOf("30"));
							if(wConfig!=null && wConfig.getItemvalue()!=null && !"".equals(wConfig.getItemvalue().trim()))
							{
								Department department = departmentMapper.selectByPrimaryKey(wConfig.getItemvalue().trim());
								if(department!=null && department.getDepartmentid()!=null && !"".equals(department.getDepartmentid().trim()))
								{
									JSONObject jsonObject = iZhxF100ApiService.ChangeVipAmount(wInterfaceout, vip, new BigDecimal(luckynum), BigDecimal.ZERO, department.getCode().trim()+"", "");
									if(null!=jsonObject&&!jsonObject.isEmpty())
									{
										boolean success = jsonObject.getBoolean("Success");
										if(success)
										{
											jsonMessage.setCode("1");
											jsonMessage.setMessage("抽中储值");
										}
										else
										{
											jsonMessage.setCode("3");
											jsonMessage.setMessage("赠送储值失败");
										}
									}
									else
									{
										jsonMessage.setCode("3");
										jsonMessage.setMessage("赠送储值失败");
									}
								}
								else
								{
									jsonMessage.setCode("3");
									jsonMessage.setMessage("赠送储值失败");
								}
							}
							else
							{
								jsonMessage.setCode("3");
								jsonMessage.setMessage("赠送储值失败");
							}
						}
						else
						{
							// This version takes no department argument and reports success as the
							// string 1 in success.
							JSONObject jsonObject = iZhxApiService.ChangeVipAmount(wInterfaceout, vip, new BigDecimal(luckynum), BigDecimal.ZERO, "");
							if(null!=jsonObject&&!jsonObject.isEmpty())
							{
								String success = jsonObject.getString("success");
								if("1".equals(success))
								{
									jsonMessage.setCode("1");
									jsonMessage.setMessage("抽中储值");
								}
								else
								{
									jsonMessage.setCode("3");
									jsonMessage.setMessage("赠送储值失败");
								}
							}
							else
							{
								jsonMessage.setCode("3");
								jsonMessage.setMessage("赠送储值失败");
							}
						}
					}
				}
			}
			else
			{
				// No active interface: the amount goes to the local deposit log and counts as
				// delivered.
				Vipdepositlog vipdepositlog = new Vipdepositlog();
				vipdepositlog.setVipid(vipid);
				vipdepositlog.setDate(new Date());
				vipdepositlog.setDepositamount(new BigDecimal(luckynum));
				vipdepositlog.setMemo("幸运抽奖赠送");
				vipdepositlogMapper.insertSelective(vipdepositlog);
				jsonMessage.setCode("1");
				jsonMessage.setMessage("抽中储值");
			}
		}
		return jsonMessage;
	}
	
	@Override
	public HashMap<String, Object> myGifts(String vipid, String type,String pageNo,int pageSize)
	{
		// Lists only goods prizes (type 4) whose received flag equals type, newest first. The
		// inner join requires a goods row, while color and size may be missing. Both values are
		// spliced into the literals after escapeSql doubles their quotes.
		String sql = "select a.VipGiftID,a.GoodsID,a.ColorID,a.SizeID,b.GoodName,b.ImgPath,b.TakeSelf,b.ViewColor,b.ViewSize,c.Color,d.Size from W_VipGift a join W_Goods b on a.GoodsID=b.GoodsID left join Color c on a.ColorID=c.ColorID left join Size d on a.SizeID=d.SizeID where a.LuckyType=4 and a.Received='"+escapeSql(type)+"' and a.Vipid='"+escapeSql(vipid)+"' order by a.LuckyTime desc";
		// pageNo must be numeric or Integer.valueOf throws; the same page object goes to the
		// mapper with the SQL and is returned under page next to the rows under list.
		PagingView page = new PagingView(pageSize,Integer.valueOf(pageNo));
		List<LinkedHashMap<String, Object>> list = wVipgiftMapper.myGifts(sql, page);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("list", list);
		map.put("page", page);
		return map;
	}
	
	// doubles single quotes so the value stays inside its SQL string literal
	private static String escapeSql(String value)
	{
		// A null value stays null, and concatenating it yields the text null inside the quotes, so
		// a null vipid is compared against that literal text.
		return value == null ? null : value.replace("'", "''");
	}
	
}
